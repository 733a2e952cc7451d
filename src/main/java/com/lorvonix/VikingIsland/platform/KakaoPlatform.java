/*
 * Connects the game to the Kakao SDK. Init builds the client from the id, secret and redirect in
 * the init JSON, restores tokens saved encrypted on disk, and refreshes user info when both tokens
 * are present. The SDK reports token changes through a listener, which keeps them in memory and,
 * when VikingLib's nB string is not empty, writes them encrypted to ac.dat and re.dat under the
 * persistent data path; Logout and UnRegister delete those files on success. Most SDK calls are
 * posted to the shared activity's UI thread and report to the game through UnitySendMessage with a
 * status string. RefreshInfo fetches the local user and then the friend lists, which the getters
 * read back; Init must succeed first because every other method uses kakao.
 */
package com.lorvonix.VikingIsland.platform;

import android.app.Activity;
import android.content.Intent;

import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.lorvonix.VikingCraft.AuthView;
import com.lorvonix.VikingCraft.VikingLib;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KakaoPlatform extends PlatformInterface {

	/**
	 * Static, so the client built by the last Init is shared by every instance.
	 */
	public static Kakao kakao;
	/**
	 * Two entries, one per OS, passed with every sendMessage call.
	 */
	private ArrayList<Map<String, String>> mMetaInfo;
	private JSONObject localUserObject;
	/**
	 * This list and the next hold the raw arrays from the friends response; both are null until a
	 * successful friends call, and the getters treat null as empty.
	 */
	private JSONArray friendList;
	private JSONArray friendWithAppList;
	// A failed friends request is sent again this many times at most, so a lasting failure ends.
	private static final int FRIEND_LIST_RETRIES = 2;
	/**
	 * Counts consecutive failures; it is reset on success and after giving up, so each new fetch
	 * starts with the full retry budget.
	 */
	private int friendListRetries = 0;
	/**
	 * Used as a prefix by plain concatenation, so it has to end with a separator for ac.dat and
	 * re.dat to land inside the folder made by mkdirs.
	 */
	private String sdCardPath;
	private String accessToken;
	private String refreshToken;
	
	/**
	 * The object is stored before the try, so GetInfo returns it even if the rewrite fails.
	 * user_id is rewritten through Long as a decimal string, e.g. numeric 12345 becomes "12345",
	 * and both current tokens are added. A missing or non-numeric user_id throws, the exception is
	 * dropped, and the remaining puts are skipped.
	 */
	private void SetLocalUserInfo(JSONObject user){
		localUserObject = user;
		try{
		Long tempLong = Long.parseLong(localUserObject.get("user_id").toString());
		localUserObject.remove("user_id");
		String tempStr = tempLong.toString();
		localUserObject.put("user_id", tempStr);
		localUserObject.put("accessToken", accessToken);
		localUserObject.put("refreshToken", refreshToken);
		} catch(Exception e){

		}
	}

	/**
	 * optJSONArray returns null for a missing or non-array key, which clears that list.
	 */
	private void SetFriends(JSONObject user){
		friendList = user.optJSONArray("friends_info");
		friendWithAppList = user.optJSONArray("app_friends_info");
	}

	/**
	 * Reached through PlatformManager.LoginSuccess after a successful onActivityResult, and
	 * reports login status "0".
	 */
	@Override
	public void OnLoginSuccess(){

		VikingLib.instance().UnitySendMessage("EtceteraManager", "OnLogin", "0");
	}
	
	@Override
	public int Init(Activity argActivity, String argString) {
		// The base Init stores the activity and parses the init JSON. Kakao setup runs only when
		// it returns 0; otherwise its code is returned unchanged.
		int ret = super.Init(argActivity, argString);
		
		if ( ret == 0) {

	        try{
	        		sdCardPath  = VikingLib.GetPersistentDataPath();

	        		// getString throws JSONException for a missing id, secret or redirect, which
	        		// makes Init return -4.
	        		kakao = new Kakao(activity, initJson.getString("id"), initJson.getString("secret"), initJson.getString("redirect"));
	        		// Null tokens become "", so both fields are never null after a callback. The
	        		// folder is created before writing, and any write error is ignored, leaving
	        		// the in-memory tokens as set.
	        		Kakao.KakaoTokenListener tokenListener = new Kakao.KakaoTokenListener() {

				        @Override
				        public void onSetTokens(final String argAccessToken,
											    final String argRefreshToken) {

				        	if ( argAccessToken != null) {
				        		accessToken= argAccessToken;
				        	}
				        	else
				        		accessToken = "";

				        	if ( argRefreshToken != null) {
				        		refreshToken= argRefreshToken;
				        	}
				        	else
				        		refreshToken = "";
				        	

				        	if(VikingLib._instance.nB.isEmpty() == false){
				        		try{
				        			File tempFile = new File(sdCardPath);
				        			tempFile.mkdirs();

				        			byte[] tempByte = VikingLib.encryptBlowfish(accessToken, VikingLib._instance.nB);
				        			OutputStream os = new BufferedOutputStream(new FileOutputStream(sdCardPath + "ac.dat"));
				        			os.write(tempByte);
				        			os.close();

				        			tempByte = VikingLib.encryptBlowfish(refreshToken, VikingLib._instance.nB);
				        			os = new BufferedOutputStream(new FileOutputStream(sdCardPath + "re.dat"));
				        			os.write(tempByte);
				        			os.close();
				        		} catch(Exception e){}
				        	}

				        }		        
				        };
				        kakao.setTokenListener(tokenListener);

				        // Restore step. Any read or decrypt failure returns -4 before the meta
				        // info and log level are set. Only when both files yield non-empty tokens
				        // are they handed to the SDK; a single missing file leaves the client
				        // without tokens.
				        if( VikingLib._instance.nB.isEmpty() == false){
					        	String argAccessToken = "";
								String argRefreshToken = "";
								// A failure while reading the stored tokens fails the whole init
								try {
					        	int tempSize;
					        	File tempFile = new File(sdCardPath + "ac.dat");
				        		if(tempFile.exists() == true){
				        			 tempSize = (int)tempFile.length();
				        			 InputStream is = new BufferedInputStream(new FileInputStream(sdCardPath + "ac.dat"));
				        			 byte[] tempByte = new byte[tempSize];
				        			 is.read(tempByte, 0, tempSize);
				        			 argAccessToken = VikingLib.decryptBlowfish(tempByte, VikingLib._instance.nB);
				        			 is.close();
				        		}

				        		 tempFile = new File(sdCardPath + "re.dat");
				        		if(tempFile.exists() == true){
				        			tempSize = (int)tempFile.length();
				        			byte[] tempByte = new byte[tempSize];
				        			InputStream is = new BufferedInputStream(new FileInputStream(sdCardPath + "re.dat"));
				        			is.read(tempByte, 0, tempSize);
				        			argRefreshToken = VikingLib.decryptBlowfish(tempByte, VikingLib._instance.nB);
				        			is.close();
				        		}
								} catch (Exception e) {
									return -4;
								}

								if(argAccessToken != null && argRefreshToken!= null) {
									if(argAccessToken.isEmpty() == false && argRefreshToken.isEmpty() == false )
									{
										accessToken= argAccessToken;
										refreshToken= argRefreshToken;
										kakao.setTokens(argAccessToken, argRefreshToken);
										// RefreshInfo is posted to the UI thread, so user data
										// arrives asynchronously after Init has returned.
										RefreshInfo();
									}
								}

				        	}

	        		// Meta info attached to sent messages
	        			mMetaInfo = new ArrayList<Map<String, String>>();

			              {
			        		 // Android entry; the iOS entry below differs only in os and an empty
			        		 // executeurl.
			        		 Map<String,String> metaInfoAndroid = new HashMap<String,String>();
			        		 metaInfoAndroid.put("os", "android");
			        		 metaInfoAndroid.put("devicetype", "phone");
			        		 metaInfoAndroid.put("executeurl", "a=a&b=b");
			                 mMetaInfo.add(metaInfoAndroid);
			              }

			              	{	              	 
			        		Map<String,String> metaInfoIos = new HashMap<String,String>();
			        		metaInfoIos.put("os", "ios");
			        		metaInfoIos.put("devicetype", "phone");
			        		metaInfoIos.put("executeurl", "");
			                 mMetaInfo.add(metaInfoIos);
			                }

			              //Logger Setting
			            kakao.setLogLevel(Kakao.LogLevel.Release);

		        	} catch (JSONException e) {
						return -4;
					}
	        catch (Exception e) {
	        	// Exceptions other than JSONException are only printed, so Init still returns 0
	        	// even if setup stopped partway.
	        	e.printStackTrace();
		        }
		}

		return ret;
	}

	@Override
	public void SendMessage(String userId, String msg) 
	{
		
			// Copied into finals so the anonymous Runnable can capture them; the game receives "0"
			// on completion and "1" on error.
			final String _userID;
			final String _msg;

			_userID = userId;
			_msg = msg;

			activity.runOnUiThread( new Runnable() {
				public void run() {			
					kakao.sendMessage(activity, new KakaoResponseHandler(activity.getApplicationContext()) {

						@Override
						protected void onComplete(int httpStatus, int kakaoStatus, JSONObject response) {
							vikingLib.UnitySendMessage("EtceteraManager", "OnKakaoSendMessage", "0");

						}

						@Override
						protected void onError(int httpStatus, int kakaoStatus, JSONObject response) {
							vikingLib.UnitySendMessage("EtceteraManager", "OnKakaoSendMessage", "1");
						}

					}, _userID, false, _msg, mMetaInfo);
				}} );
	}

	@Override
	public int Login01() {
		// Only opens AuthView and returns 0 at once; this method reports no login result itself.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(activity, AuthView.class);
				activity.startActivity(intent);				
			}
		});

		return 0;
	}


	@Override
	public int Login02(){
		// Does nothing and always reports success.
		return 0;
	}

	@Override
	public int IsLogin()
	{
		// 0 when the SDK holds tokens, -1 otherwise; no network call is made.
		int ret = -1;
		if(kakao.hasTokens())
			ret = 0;

		return ret;
	}

	@Override
	public String GetInfo(){
		// Empty until RefreshInfo has stored a user, and again while a refresh is pending, because
		// the refresh clears the object first.
		String ret = "";
		if(localUserObject != null)
			ret = localUserObject.toString();
		
		return ret;
	}

	@Override
	public void RefreshInfo(){
		activity.runOnUiThread( new Runnable() {
			public void run() {	
				// Cleared first so GetInfo returns "" rather than old data until the response
				// arrives; it stays null on error.
				localUserObject = null;
					kakao.localUser(new KakaoResponseHandler(activity.getApplicationContext()) {

						@Override
						protected void onComplete(int httpStatus, int kakaoStatus, JSONObject userJson) {	
							SetLocalUserInfo(userJson);
							// Friends are fetched only after a successful user call, but OnInfo
							// "0" is sent without waiting for them, so friend counts may still be
							// old or zero when the game reacts.
							GetFriendList();
							VikingLib.instance().UnitySendMessage("EtceteraManager", "OnInfo", "0");
							
						}

						@Override
						protected void onError(int httpStatus, int kakaoStatus, JSONObject response) {
							VikingLib.instance().UnitySendMessage("EtceteraManager", "OnInfo", "1"); 
						}

					});
				}} );
	}

	//////////////////////////Kakao Friends Data///////////////////////
	public void GetFriendList(){
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				kakao.friends(new KakaoResponseHandler(activity.getApplicationContext()) {

					@Override
					protected void onComplete(int httpStatus, int kakaoStatus, JSONObject friendJson) {	
						friendListRetries = 0;
						SetFriends(friendJson);
					}

					@Override
					protected void onError(int httpStatus, int kakaoStatus, JSONObject response) {
						// Post-increment compares the old count: errors at counts 0 and 1 retry,
						// and the error at count 2 resets to 0 and stops, so three failures end
						// one fetch.
						if (friendListRetries++ < FRIEND_LIST_RETRIES)
							GetFriendList();
						else
							friendListRetries = 0;
					}

				});
			}
		});
	}

	/**
	 * Reports nothing to the game; the new lists are read through the getters below once the
	 * response arrives.
	 */
	@Override
	public void RefreshFriendList(){
		GetFriendList();
	}

	@Override
	public String GetFriendList(int flag, int index){
		// flag 0 reads all friends and 1 reads friends with the app. An unknown flag, a null list,
		// an index past the end, a negative index or a non-object entry (both of which make
		// getJSONObject throw) all give "".
		String retString = "";
		switch(flag){
			
		case 0:
			if( friendList == null ) retString = "";
			else if(friendList.length() <= index) retString = "";
			else{
				try{
					JSONObject obj;
					obj = friendList.getJSONObject(index);
				
					retString = obj.toString();
				} catch(JSONException ex){
				}
			}
			break;
		case 1:
			if( friendWithAppList == null ) retString = "";
			else if(friendWithAppList.length() <= index) retString = "";
			else{
				try{
					JSONObject obj = friendWithAppList.getJSONObject(index);
					retString = obj.toString();
				} catch(JSONException ex){}
			}
			break;
		}
		return retString;
	}

	@Override
	public int GetFriendListCount(int flag) {

		// Same flags as above; 0 for an unknown flag or a list not yet fetched.
		int Count = 0;
		switch (flag) {
		case 0:
			if (friendList != null) Count = friendList.length();
			break;
		case 1:
			if (friendWithAppList != null) Count = friendWithAppList.length();
			break;

		}
		return Count;
	}

	@Override
	public void Logout() {
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				kakao.logout(new KakaoResponseHandler(activity.getApplicationContext()) {
					@Override
					protected void onComplete(int httpStatus, int kakaoStatus, JSONObject response) {
						// Token files are removed only after the SDK confirms logout, so a failed
						// logout keeps them for the next Init.
						File tempFile;
						tempFile  = new File(sdCardPath + "ac.dat");
			    		if(tempFile.exists() == true){
			    			tempFile.delete();
			    		}
			    		tempFile  = new File(sdCardPath + "re.dat");
			    		if(tempFile.exists() == true){
			    			tempFile.delete();
			    		}
						vikingLib.UnitySendMessage("EtceteraManager", "OnLogout", "0");
					}
					
					@Override
					protected void onError(int httpStatus, int kakaoStatus, JSONObject response) {
						vikingLib.UnitySendMessage("EtceteraManager", "OnLogout", "-1");
					}
				});
			}
		});
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Unlike the other SDK calls, this one is not posted to the UI thread. An error sends
		// login status "1" to the game; success goes through PlatformManager, so OnLoginSuccess
		// sends "0".
		kakao.onActivityResult(requestCode, resultCode, data, activity, new KakaoResponseHandler(activity.getApplicationContext()) {

			@Override
			protected void onComplete(int httpStatus, int kakaoStatus, JSONObject response) {
				PlatformManager.LoginSuccess();
			}
			
			@Override
			protected void onError(int httpStatus, int kakaoStatus, JSONObject response) {
				VikingLib.instance().UnitySendMessage("EtceteraManager", "OnLogin", "1"); 
			}
		});
	
	}
	
	@Override
	public void UnRegister() {
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				kakao.unregister(new KakaoResponseHandler(activity.getApplicationContext()) {
					@Override
					protected void onComplete(int httpStatus, int kakaoStatus, JSONObject response) {
						File tempFile;
						tempFile  = new File(sdCardPath + "ac.dat");
			    		if(tempFile.exists() == true){
			    			tempFile.delete();
			    		}
			    		tempFile  = new File(sdCardPath + "re.dat");
			    		if(tempFile.exists() == true){
			    			tempFile.delete();
			    		}
						// Same file cleanup as Logout, but the game receives words here rather
						// than a numeric status.
						vikingLib.UnitySendMessage("EtceteraManager", "Unregister", "Successed");
					}
					
					@Override
					protected void onError(int httpStatus, int kakaoStatus, JSONObject response) {
						vikingLib.UnitySendMessage("EtceteraManager", "Unregister", "Failed");
					}
				});
			}
		});
	}
	
	@Override
	public void SendPaymentInfo(final String platform, final float price, final String currency) {
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				// Both callbacks are empty, so the game is never told the outcome.
				kakao.sendPaymentInfo(new KakaoResponseHandler(activity.getApplicationContext()) {
					@Override
					protected void onComplete(int httpStatus, int kakaoStatus, JSONObject response) {
					}
					
					@Override
					protected void onError(int httpStatus, int kakaoStatus, JSONObject response) {
					}
				}, platform, price, currency);
			}
		});	
	}
	
}
