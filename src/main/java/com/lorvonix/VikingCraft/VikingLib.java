/*
 * Bridges a Unity game to Android through a lazily created singleton. The constructor finds the
 * UnityPlayer class by reflection; getActivity reads its current activity, and UnitySendMessage
 * sends string replies to named Unity objects. Most other methods, called from the game, start
 * activities, dialogs or alarms on that activity, often posting the work through runOnUiThread.
 * Small settings live in private SharedPreferences files: sound flags, an info string, and ids
 * that GetDeviceInfo later reads back. Login and friend calls are forwarded to PlatformManager
 * once PlatformInit has handed it the activity, and preventDoubleShow is shared with the photo
 * dialog handlers.
 */
package com.lorvonix.VikingCraft;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lorvonix.VikingIsland.platform.PlatformManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class VikingLib {

	/**
	 * Set while a photo picker dialog is open; OpenPhotoPicker does nothing while it is true, and
	 * both the item handler and the cancel button reset it.
	 */
	public Boolean preventDoubleShow = false;
	/**
	 * Holds the object built by instance() on its first call.
	 */
	public static VikingLib _instance = null;
	/**
	 * Fallback returned by getActivity when the UnityPlayer field was not found or could not be
	 * read; no method in this class assigns it.
	 */
	public Activity _activity;
	/**
	 * Directory prefix for the token files, stored with a trailing slash by SetPersistentDataPath
	 * so callers can append bare file names.
	 */
	private static String persistentDataPath = "";
	/**
	 * These purchase fields are written by RequestItemBuy and read later by its UI-thread
	 * runnable, so a second call before that runs replaces the values the first one would send.
	 */
	public static double _uidx = 0;
	public String _pid = "";
	public String _itemTrans = "";
	public String _tid = "";
	public String _AppId = "";
	/**
	 * Holds the last text given to PlatformSendMsg.
	 */
	public String nB = "";
	/**
	 * Static, so the last parsed picker request is shared by every instance; if the json text
	 * fails to parse, the previous value stays.
	 */
	public static JSONObject _pictureJson;

	// meta messaging
	private Class<?> _unityPlayerClass;
	private Field _unityPlayerActivityField;
	private Method _unitySendMessageMethod;

	/**
	 * Each lookup depends on the one before, so an early failure leaves the later fields null;
	 * getActivity then falls back to _activity and UnitySendMessage only logs.
	 */
	private VikingLib() {
		// try to find UnityPlayer class to be able to send Unity messages and
		// get a reference to the current Activity
		try {
			_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			_unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
			_unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class,
					String.class);
		} catch (ClassNotFoundException e) {
			Log.i("viking", "could not find UnityPlayer class: " + e.getMessage());
		} catch (NoSuchFieldException e) {
			Log.i("viking", "could not find currentActivity field: " + e.getMessage());
		} catch (Exception e) {
			Log.i("viking", "unkown exception occurred locating UnityPlayer.currentActivity: " + e.getMessage());
		}
	}

	/**
	 * Builds the singleton on the first call, which runs the reflection lookups once; later calls
	 * return the same object.
	 */
	public static VikingLib instance() {
		if (_instance == null) {
			_instance = new VikingLib();

		}
		return _instance;
	}

	// returns the current Activity from the UnityPlayer class
	public Activity getActivity() {
		if (_unityPlayerActivityField != null) {
			try {
				// currentActivity is static, so Field.get ignores the object passed and reads the
				// class-level value.
				return (Activity) _unityPlayerActivityField.get(_unityPlayerClass);
			} catch (Exception e) {
				Log.i("viking", "error getting currentActivity: " + e.getMessage());
				Log.i("viking", "error getting currentActivity: " + e.getStackTrace());

			}
		}
		// Reached when the field is missing or reading it threw; the result may be null.
		return _activity;
	}

    public void UnitySendMessage( String go, String m, String p ) {
    	if( _unitySendMessageMethod != null ) {
	    	try {
	    		// The receiver is null because UnitySendMessage is a static method; the three
	    		// strings are passed through unchanged.
	    		_unitySendMessageMethod.invoke(null, go, m, p);
	    	} catch (IllegalArgumentException e) {
	    		Log.i( "viking", "could not find UnitySendMessage method: " + e.getMessage() );
	    	} catch (IllegalAccessException e) {
	    		Log.i( "viking", "could not find UnitySendMessage method: " + e.getMessage() );
	    	} catch (InvocationTargetException e) {
	    		Log.i( "viking", "could not find UnitySendMessage method: " + e.getMessage() );
			}
    	} else {
    		// Without the Unity player the message is only logged, so these calls still run
    		// without it.
    		Log.i( "viking", "UnitySendMessage: " + go + ", " + m + ", " + p );
    	}
    }
    
	// 현재 파일 경로 얻기
	public static String GetPersistentDataPath() {
		return persistentDataPath;
	}

	/**
	 * Appends the separator here so ExistToken can join prefix and name; for example "/data/x"
	 * becomes "/data/x/", and then "/data/x/ac.dat".
	 */
	public static void SetPersistentDataPath(String path) {
		// 저장 될 파일 경로
		persistentDataPath = path + "/";
	}
	
	// Create Dialog
	
	public void OpenPhotoPicker( final String json, final String menu1, final String menu2, final String cancelMenu )
	{
		// Ignores the call while a dialog from an earlier call is still open; only the dialog's
		// handlers clear the flag again.
		if (!preventDoubleShow) {
			preventDoubleShow = true;
			try {
				// On a parse failure the stack trace is printed, the dialog still opens, and
				// _pictureJson keeps its old value.
				_pictureJson = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The AlertDialog is built inside runOnUiThread, so view work happens on the UI thread
			// whatever thread called this method.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// The list holds one entry, menu2, so an item click arrives with which equal
					// to 0 and opens CameraActivity in PICK_FROM_FILE mode.
					new AlertDialog.Builder(getActivity())
							.setItems(new String[] { menu2 },
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
												if(which == 0)
												{
													// 사진 촬영을 선택하면 카메라 창으로 이동
													Intent intent = new Intent(getActivity(), CameraActivity.class);
													intent.putExtra("type", CameraActivity.PICK_FROM_FILE);
													getActivity().startActivity(intent);	
												}
												// Cleared after any item click, so the picker can be
												// shown again once this dialog closes.
												preventDoubleShow = false; 
							                                                 
									  }
							             }).setNegativeButton(cancelMenu, new DialogInterface.OnClickListener() {
								                // The dialog is not cancelable, so back presses and
								                // outside touches do not close it; this button or an
								                // item click is the way out, and each clears the
								                // flag.
								                public void onClick(DialogInterface dialog, int which) {	                	                                	
								                	preventDoubleShow = false;
								                }
								            }).setCancelable(false)
							                         .show();
					
				}
			});			
		}

	}

	
	/**
	 * Sends the text Not in place of a path, to the same Unity handler that cameraPhotoTaken uses
	 * for saved photos.
	 */
	public void cameraPhotoTakenCancel()
	{
		Log.i("Petz", "cameraPhotoTaken Cancel!!");
		UnitySendMessage( "EtceteraManager", "OnSaveFinishPhoto", "Not");
	}
	
	/**
	 * A null path sends no message at all.
	 */
	public void cameraPhotoTaken(String path)
	{
	    if ( path != null )
	    {
			UnitySendMessage( "EtceteraManager", "OnSaveFinishPhoto", path);
	    }
	}
	
	// AC, RE파일 존재 여부 확인
	public boolean ExistToken() {

		// 현재 경로
		String path = GetPersistentDataPath();

		// AC파일 완성
		File acFile = new File(path + "ac.dat");

		// RE파일 완성
		File reFile = new File(path + "re.dat");

		// True only when both files exist under the persistent path; with just one present the
		// result is false.
		return acFile.exists() && reFile.exists();
	}

	// 네트워크 상태 체크
	public int NetworkStatus() {
		return 1;
	}

	// 네트워크 상태 화면 보이기
	public void OpenNetworkManager() {
		Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
		getActivity().startActivityForResult(intent, 255);

	}

	// 구매요청
	public void RequestItemBuy(double uidx, String AppID, String itemID, String TransID) {
		// Stored in fields before posting so the runnable can read them later; _uidx is kept but
		// is not put on the intent.
		_AppId = AppID;
		_uidx = uidx;
		_pid = itemID;
		_tid = TransID;

		getActivity().runOnUiThread(new Runnable() {
			public void run() {

				// 다른 엑티비티 생성
				Intent intent = new Intent(getActivity(), InAppPurchase.class);
				intent.putExtra("appid", _AppId);
				intent.putExtra("pid", _pid);
				intent.putExtra("tid", _tid);
				getActivity().startActivity(intent);
			}
		});

	}

	public String GetTelecom() {
		return "SKT";
	}

	/**
	 * Sends two messages to EtceteraManager, in this order, both with an empty argument.
	 */
	public void UpdateCash() {
		UnitySendMessage( "EtceteraManager", "dismissingViewController", "");
		UnitySendMessage( "EtceteraManager", "sendInfomation", "");
	}

	public void RequestPurchaseTStore(String tid) {
		UnitySendMessage( "EtceteraManager", "OnRequestPurchaseTStore", tid);
	    // Runs after the purchase message, so Unity receives it before the two refresh messages.
	    UpdateCash();
	}
	
	public void dismissingViewController() {
		UnitySendMessage( "EtceteraManager", "dismissingViewController", "");
	}
	
	/**
	 * Joins ten fields with slashes in a fixed order: device id, model, OS major version, MAC
	 * without colons, version name, the three sound flags as true or false, the clicked-id list
	 * and kuid.
	 */
	public String GetDeviceInfo() {
		Activity activity = getActivity();
        String phoneModel = Build.MODEL;
        // Keeps only the text before the first dot: "8.1.0" gives "android 8", and "11" gives
        // "android 11".
        String osVersion = "android " + Build.VERSION.RELEASE.split("\\.")[0];
       
        String udid = getANDROID_ID();
        // getMacAddress returns an empty string when Wi-Fi is off or has no SSID, which leaves
        // this field empty.
        String macaddress = getMacAddress(activity.getBaseContext());
        macaddress = macaddress.replace(":", "");
		//version 가져오기
		String version = "";
		try {
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			// If the package lookup fails, version stays empty and the string is still built.
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		SharedPreferences soundSettings = activity.getSharedPreferences("SOUND_INFO", Context.MODE_PRIVATE);
		// Each flag defaults to true until SetSoundInfo writes these same keys.
		Boolean playBGM = soundSettings.getBoolean("playBGM", true);
		Boolean playEffect = soundSettings.getBoolean("playEffect", true);
		Boolean isPush = soundSettings.getBoolean("isPush", true);
		
		SharedPreferences settings = activity.getSharedPreferences("INFO", Context.MODE_PRIVATE);
		// Reads the plusclickedkuid key that kakaoPlusFriend writes; it is empty if that was never
		// called.
		String plusclickeduid = settings.getString("plusclickedkuid", "");
		String kuid = settings.getString("kuid", "");

        String parameter = udid + "/" + phoneModel + "/" + osVersion + "/" + macaddress + "/" + version + "/" + 
        		playBGM + "/" + playEffect + "/" + isPush + "/" + plusclickeduid + "/"+
        		kuid;
        return parameter;
	}
	
	public void SetSoundInfo(int isPush, int playBGM, int playEffect)
	{
		SharedPreferences gameSettings = getActivity().getSharedPreferences("SOUND_INFO", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = gameSettings.edit();
		
		// Any value above zero is stored as true, so 0 or a negative number means off.
		editor.putBoolean("playBGM", playBGM>0);
		editor.putBoolean("playEffect", playEffect>0);
		editor.putBoolean("isPush", isPush>0);
		// commit writes at once and blocks until the file is saved.
		editor.commit();
	}
	
	public void SetAlbaData( String arg )
	{
		SharedPreferences Albasettings = getActivity().getSharedPreferences("ALBA_INFO", Context.MODE_PRIVATE);
		Albasettings.edit().putString("info", arg).commit();
	}
	
	public String GetAlbaData()
	{
		SharedPreferences Albasettings = getActivity().getSharedPreferences("ALBA_INFO", Context.MODE_PRIVATE);
		return Albasettings.getString("info", "");
	}
	
	
	/**
	 * Stores kuid, which GetDeviceInfo appends last, together with tk, in the same INFO file.
	 */
	public void SetMinorInfo(String kuid, String tk)
	{
		SharedPreferences minorinfo = getActivity().getSharedPreferences("INFO", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = minorinfo.edit();
		
		editor.putString("kuid", kuid );
		editor.putString("tk", tk);
		editor.commit();
	}
	
	public String getANDROID_ID(){
		return DeviceUUID.getDeviceUuid(VikingLib.instance().getActivity());
	}
	
	public String getMacAddress(Context context) {
		String sMacAddress = "";
		WifiManager oWifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

		// The MAC is read only when Wi-Fi is enabled and the connection info has an SSID;
		// otherwise the empty string is returned.
		if(oWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED){
		    WifiInfo oWifiInfo = oWifiManager.getConnectionInfo();
 
		    if((oWifiInfo != null) && (oWifiInfo.getSSID() != null)){
		        sMacAddress = oWifiInfo.getMacAddress();
		    }
		} 
 
		return sMacAddress;
	}
	public int getScreenDensity() {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
	            .getMetrics(metrics);
		// The float density is truncated, so 1.5 gives 1 and 2.75 gives 2.
		return (int) metrics.density;

	}
	/**
	 * Key and text bytes use the platform default charset, and Cipher.getInstance("Blowfish")
	 * takes the provider's default mode and padding; any exception leaves the result null.
	 */
	public static byte[] encryptBlowfish(String to_encrypt, String strkey) {
		byte[] resultBytes = null;
		try {
			SecretKeySpec key = new SecretKeySpec(strkey.getBytes(),
					"Blowfish");
			Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			resultBytes = cipher.doFinal(to_encrypt.getBytes());
		} catch (Exception e) {
			
		}
		return resultBytes;
	}

	/**
	 * Uses the same key handling as encryptBlowfish and returns null if any step throws.
	 */
	public static String decryptBlowfish(byte[] to_decrypt, String strkey) {
		try {
			SecretKeySpec key = new SecretKeySpec(strkey.getBytes(), "Blowfish");
			Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] results = cipher.doFinal(to_decrypt);
			return new String(results);
		} catch (Exception e) {

		}
		return null;
	}
	public void sendKakaoLink(){
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				

				// 다른 엑티비티 생성
				Intent Intent = new Intent(getActivity(), KakaoTalkActivity.class);
				getActivity().startActivity(Intent);
			}
		});
	}
	
	public void PlatformSendMsg( String msg )
	{
		nB = msg;
	}
	
	
	/**
	 * Returns true at once, before the posted runnable opens the link or records the id.
	 */
	public boolean kakaoPlusFriend(final String kuid){
		
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("kakaolink://friend/@examplefriend"));
				getActivity().startActivity(intent);
				
				SharedPreferences settings = getActivity().getSharedPreferences("INFO", Context.MODE_PRIVATE);
				// The text "null" is the default, so the first id is stored alone and later ids
				// are appended after a bar: "a", then "a|b"; repeating an id adds it again.
				String plusclickeduid = settings.getString("plusclickedkuid", "null");
				 String tmp = "";
				 if( plusclickeduid.equalsIgnoreCase("null"))
					 tmp = kuid;
				 else
					 tmp = plusclickeduid + "|" + kuid;
					
				settings.edit().putString("plusclickedkuid", tmp ).commit();
			}
		});					
		return true;

	}
   /**
    * Gives PlatformManager the activity first, then initialises it with msg and returns its
    * result.
    */
   public int PlatformInit( String msg )
   {
       PlatformManager.SetActivity( getActivity() );
       return PlatformManager.Init( msg );
   }
   
   /**
    * Login runs later on the UI thread, so the 0 returned here does not report the login outcome.
    */
   public int PlatformLogin01()
   {
	   getActivity().runOnUiThread(new Runnable() {
		   public void run() {
			   PlatformManager.Login01();
			   }
			});
	   return 0;
   }
   
   public int PlatformLogin02()
   {
       getActivity().runOnUiThread(new Runnable() {
           public void run() {

               PlatformManager.Login02();
           }
       });
       return 0;
   }
   
   public int PlatformIsLogin()
   {
       return PlatformManager.IsLogin();
   }
   
   public String PlatformGetInfo()
   {
       return PlatformManager.GetInfo();
   }
   
   public String PlatformGetFriendList(int flag, int index)
   {
       return PlatformManager.GetFriendList(flag, index);
   }

   public void SendMessage(String userId,String msg)
   {
       PlatformManager.SendMessage(userId,msg);
   }
   
   public void PlatformRefreshInfo()
   {
	   PlatformManager.RefreshInfo();
   }
   
   public void PlatformRefreshFriends()
   {
	   PlatformManager.RefreshFriendList();
   }
   
   public int PlatofrmFreindCount(int flag)
   {
       return PlatformManager.GetFriendListCount(flag);
   }
   
   public void PlatformReqAutoLogin()
   {
   }
   
   public void PlatformLogout()
   {
       PlatformManager.Logout();
   }
   
   public void PlatformUnRegister()
   {
       PlatformManager.UnRegister();
   }
   public void SendPaymentInfo(String payment,float price,String cur)
   {
       PlatformManager.SendPaymentInfo(payment, price, cur);
   }
   
   public void addNotification(String datas) {
		// Entries are separated by "&", each in the form requestCode,seconds,action,body;
		// "3,5000,Open,Hi&4,0,x,y" schedules only the first, since a zero time is skipped.
		String[] alarm = datas.split("&");
		for(int i=0; i<alarm.length; i++) {
			SetAlarm(getActivity(), alarm[i]);
		}
   }
   
	public void SetAlarm(Context context, String alarm) {
		// Fields split on commas, so a body containing a comma is cut there; fewer than four
		// fields throw, though a zero time returns before the third and fourth fields are read.
		String[] info = alarm.split(",");
		long currentTime = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(currentTime);

		// The second field is in seconds since the epoch and is scaled to milliseconds for
		// AlarmManager.RTC; 5000 becomes 5000000.
		long fireTime = Long.valueOf(info[1])*1000;
		if (fireTime == 0) {
			return;
		}

		int requestCode = Integer.valueOf(info[0]);

		// get calendar and set alarm time by user's time setting
		calendar.setTimeInMillis(fireTime);

		// alarm receiver intent
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);

		intent.putExtra("fireDate", info[1]);
		intent.putExtra("alertAction", info[2]);
		intent.putExtra("alertBody", info[3]);
		intent.putExtra("requestCode", requestCode);
		// The request code is also the PendingIntent code, and FLAG_CANCEL_CURRENT cancels an
		// earlier one with the same code, so sending a code again reschedules rather than adds.
		PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		// when the time expired, AlarmReceiver class executed by AlarmManager
		am.set(AlarmManager.RTC, fireTime, sender);
	} 
	
	
	public void ReqAuthSet()
	{
		 UnitySendMessage( "EtceteraManager", "ReqAuthSet", "");
	}
   
   public String GetBundleVersion()
	{
		 // The text "null" is returned if the package lookup fails.
		 String bundleVersion = "null";

		try {
			Activity activity = getActivity();
			PackageManager pm = activity.getBaseContext().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
			bundleVersion = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return bundleVersion;
	}
	public void CloseNetworkStatus(){

		 UnitySendMessage( "EtceteraManager", "OnCloseNetworkStatus", "");
	}

	public void KillProcess(){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		
		// The home intent is sent before the activity finishes and the process is killed.
		getActivity().startActivity(intent);
		getActivity().finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	@SuppressWarnings("deprecation")
	public String GetAccounts( String accType )
	{
		// Collects the name of every account whose type equals accType, each followed by a
		// semicolon: two matches give "a;b;", and none gives an empty string.
		String result = "";
		
		AccountManager accountManager = AccountManager.get(getActivity().getBaseContext() ); 
		Account[] accounts = accountManager.getAccounts(); 
		int length = accounts.length;
		for (int i = 0; i < length; i++) 
		{
			Account acc = accounts[i];
			if( acc.type.compareTo(accType) == 0 )
			{
				result = result + acc.name + ";";
			}
		}
		
		return result;
	}
	
	public void Resume( int index )
	{
		
		NotificationManager NM = (NotificationManager) VikingLib.instance().getActivity().getSystemService( Context.NOTIFICATION_SERVICE ); 
		 // Cancels every notification this app has posted.
		 NM.cancelAll();
	}
	public void Pause()
	{
	}
	
	
	/**
	 * Extracts path/src into path/dest and returns true; any I/O error returns false and may leave
	 * the files already written in place.
	 */
	public boolean unzip( String path, String src, String dest )
	{
		// The streams close however unzip ends.
		try (FileInputStream fis = new FileInputStream(path+"/"+src);
				ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis))) {
			// Canonical paths resolve ".." and links: with dest "/p/out", an entry "../x" resolves
			// to "/p/x" and is skipped by the check below.
			String destPath = new File(path + "/" + dest).getCanonicalPath();
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				String filename = ze.getName();
				File f = new File(path + "/" + dest + "/" + filename);
				String entryPath = f.getCanonicalPath();
				// The separator is added so a sibling such as "/p/out2" does not pass as being
				// inside "/p/out".
				if (!entryPath.equals(destPath) && !entryPath.startsWith(destPath + File.separator)) {
					continue;
				}

				// Need to create directories if not exists, or
				// it will generate an Exception...
				if ( f.exists() ) continue;
				
				// Existing paths were skipped just above, so nothing is overwritten; a directory
				// entry only creates folders.
				if (ze.isDirectory()) {
					f.mkdirs();
					continue;
				}

				byte[] buffer = new byte[4096];
				int count;
				// A file entry may come before its directory's entry, or without one.
				f.getParentFile().mkdirs();
				try (FileOutputStream fout = new FileOutputStream(f);
						BufferedOutputStream bos = new BufferedOutputStream( fout, buffer.length )) {
					// read returns -1 at the end of the current entry, not the archive, so this
					// loop copies exactly one file.
					while ((count = zis.read(buffer, 0, buffer.length)) != -1) {
						bos.write(buffer, 0, count);
					}
				}
			}
			return true;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	public void showWebView(String _url)
	{
		// Copied into a final local so the anonymous Runnable can capture it.
		final String url = _url;
		getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				Intent proxyStarter = new Intent(getActivity(), WebViewActivity.class);
				proxyStarter.putExtra("url", url);
				VikingLib.instance().getActivity().startActivity(proxyStarter);
			}
		});
	}

	public void SetScreenOrientation( int orientation )
	{
		switch(orientation)
		{
		// Value 1 requests sensor portrait; 3 and every other value request sensor landscape.
		case 1:
			VikingLib.instance().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); 
			break;
		case 3:
			VikingLib.instance().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); 
			break;
		default :
			VikingLib.instance().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); 
		break;
		}
	}

	public String GetDisplayLanguage() {
		// The Unity player's current activity, or _activity without it.
		return instance().getActivity().getResources().getConfiguration().locale.getDisplayLanguage();
	}

	public void OpenWemeApp( String Url )
	{
		// The probe checks a fixed scheme while the launch uses Url; if nothing handles the probe,
		// the store page opens instead.
		if (isAvailableIntent("weme://excute", this.getActivity().getApplicationContext())) { 
			 //weme앱 실행 
			Intent intent = new Intent (Intent.ACTION_VIEW); 
			intent.setData(Uri.parse(Url));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    this.getActivity().startActivity(intent); 

		} else { 
			//weme앱 다운로드 페이지 
			//GoogleMarket 새창구동
			Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
			marketLaunch.setData(Uri.parse("market://details?id=com.valdaria.weme"));
			this.getActivity().startActivity(marketLaunch);	
		} 
	}

	public static boolean isAvailableIntent(String urlScheme, Context ctx) { 
		 Uri gameLinkTestUri = Uri.parse(urlScheme); 
		 Intent intent = new Intent(Intent.ACTION_VIEW, gameLinkTestUri); 
		 List<ResolveInfo> list = ctx.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY); 
		 // True when at least one activity that accepts the default category can VIEW the URI.
		 return (list != null && list.size() > 0) ? true : false; 
	}
	public boolean OpenLineApp( String Url )
	{
		Log.i("viking","OpenLineApp method: in");
		
		// Stays false when the store page is opened, so true means the app was found and launched.
		boolean flag = false;
		if (isAvailableIntent("line://msg/text", this.getActivity().getApplicationContext())) { 
			Log.i("viking","OpenLineApp method: install");
			//line앱 실행 
			Intent intent = new Intent (Intent.ACTION_VIEW); 
			intent.setData(Uri.parse(Url));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    this.getActivity().startActivity(intent); 
		    flag = true;
		} else { 
			Log.i("viking","OpenLineApp method: not install");
			//GoogleMarket 새창구동
			Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
			marketLaunch.setData(Uri.parse("market://details?id=jp.naver.line.android"));
			this.getActivity().startActivity(marketLaunch);	
			Log.i("viking","OpenLineApp method: exit");
		} 
		
		return flag;
	}
	
}
