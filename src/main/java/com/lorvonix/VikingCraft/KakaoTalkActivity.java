package com.lorvonix.VikingCraft;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class KakaoTalkActivity extends Activity
{
	/** Sends a KakaoLink message about this app to KakaoTalk, or opens KakaoTalk's store page, then finishes. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if( VikingLib.isAvailableIntent("kakaolink://sendurl", getApplicationContext()) )
		{
			String appName = getPackageManager().getApplicationLabel(getApplicationInfo()).toString();
			// Stays empty if the package info lookup fails, so the link is still sent.
			String appVer = "";
			try
			{
				PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
				appVer = info.versionName;
			}
			catch(PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
			// Each value is URI-encoded so that a label such as "Viking Craft" becomes
			// "Viking%20Craft" and cannot break the query.
			String link = "kakaolink://sendurl?msg=" + Uri.encode(appName)
					+ "&url=" + Uri.encode("market://details?id=" + getPackageName())
					+ "&appid=" + Uri.encode(getPackageName())
					+ "&appver=" + Uri.encode(appVer)
					+ "&appname=" + Uri.encode(appName)
					+ "&type=link&apiver=2.0";
			Log.i("viking", "sendKakaoLink: " + link);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		}
		else
		{
			Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
			marketLaunch.setData(Uri.parse("market://details?id=com.kakao.talk"));
			startActivity(marketLaunch);
		}
		// Runs in both branches, right after the activity is started.
		finish();
	}
}
