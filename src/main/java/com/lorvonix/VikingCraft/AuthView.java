/*
 * Hosts the Kakao login flow and reports its outcome to the Unity object EtceteraManager through
 * OnLogin, sending 0 on success and 1 on error, then closes itself. When KakaoPlatform.kakao is
 * not set, it starts the app's own launch activity instead of logging in.
 */
package com.lorvonix.VikingCraft;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kakao.api.KakaoResponseHandler;
import com.lorvonix.VikingIsland.platform.KakaoPlatform;

import org.json.JSONObject;

public class AuthView extends Activity{

	private KakaoResponseHandler loginResponsehandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		loginResponsehandler = new KakaoResponseHandler(getApplicationContext()) {
			@Override
			protected void onComplete(int status1, int status2, JSONObject obj) {
				VikingLib.instance().UnitySendMessage("EtceteraManager", "OnLogin", "0");	
				AuthView.this.finish();
			}
		 
			@Override
			protected void onError(int status1, int status2, JSONObject obj) {
				VikingLib.instance().UnitySendMessage("EtceteraManager", "OnLogin", "1");
				AuthView.this.finish();
			}
		};	
		
		// Without a Kakao instance there is nothing to log in with, so the app's launcher intent
		// is started instead.
		if( KakaoPlatform.kakao == null )
		{

			Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationInfo().packageName); 
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(intent);
		}
		else
			KakaoPlatform.kakao.login(this, loginResponsehandler);
	}
	
	/**
	 * Activity가 다시 resume 되었을 때 호출되는 메소드.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}	 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the login screen's result to Kakao with the same handler, which then fires
		// onComplete or onError.
		KakaoPlatform.kakao.onActivityResult(requestCode, resultCode, data, this, loginResponsehandler);
	}
}
