package com.valdaria.weme.common;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;

import com.valdaria.weme.WmLog;
import com.valdaria.weme.util.AndroidManifestUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SDK에 대한 정보를 관리하기 위한 {@code SdkManager} 클래스입니다.<br>
 * <br>
 * SDK를 사용하기 위한 초기화 및 필수 정보를 관리합니다.<br>
 * 
 */
public final class SdkManager {

	/** SDK Manager 로그 태그 */
	private static final String TAG = "SdkManager";

	private static final String DEFAULT_SDK_VERSION = "1.0.0";

	private static final String OS_NAME = "android";

	/** 전달받은 {@code Context} 객체 */
	private static Context context;

	/** SDK 버전 정보 */
	private static String sdkVersion = DEFAULT_SDK_VERSION;

	/** SdkManager 클래스를 생성할 수 없도록 합니다 */
	private SdkManager() {
	}

	/**
	 * SDK 초기화를 수행합니다.<br>
	 * <br>
	 * {@code Activity} 또는 {@code Service} 등에서 초기화를 수행해야 합니다.<br>
	 * 
	 * @param ctx {@code Activity} 또는 {@code Service}의 {@code Context} 객체
	 */
	public static void initialize(Context ctx) {

		context = ctx;
		checkAndroidVersion();
		checkPermissions(ctx);
		loadSdkVersionFile();
	}

	/**
	 * SDK 초기화 여부를 구합니다.<br>
	 * <br>
	 * 
	 * @return false(초기화되지 않은 상태), true(초기화된 상태)
	 */
	public static boolean isInitialized() {
		return (context != null);
	}

	/**
	 * OS 이름을 구합니다.<br>
	 * <br>
	 * Android의 경우 android 값이 반환됩니다.<br>
	 * <br>
	 * 
	 * @return OS 이름
	 */
	public static String getOSName() {
		return OS_NAME;
	}

	/**
	 * SDK 버전 정보를 구합니다.<br>
	 * <br>
	 * 
	 * @return SDK 버전 정보
	 */
	public static String getSdkVersion() {
		return sdkVersion;
	}

	/**
	 * 디바이스 OS 정보를 획득하여 지원 가능한 OS인지 확인합니다.<br>
	 * <br>
	 * Android OS: 2.2 버전 이상 지원<br>
	 * <br>
	 */
	private static void checkAndroidVersion() {
		// minimum version check
		int minVersion = Build.VERSION_CODES.FROYO;

		WmLog.d(TAG, "checkAndroidVersion: " + minVersion);

		if (Build.VERSION.SDK_INT < minVersion) {
			throw new IllegalStateException("Minimum SDK version: " + minVersion);
		}
	}

	/**
	 * 등록된 AndroidManifest.xml 파일의 권한 설정 정보에 SDK가 필요로 하는 권환 설정 값이 포함되어 있는 지 확인합니다.<br>
	 * <br>
	 * SDK에서 필요로 하는 권한 목록:<br>
	 * android.permission.INTERNET<br>
	 * android.permission.ACCESS_WIFI_STATE<br>
	 * android.permission.CHANGE_WIFI_STATE<br>
	 * android.permission.ACCESS_NETWORK_STATE<br>
	 * <br>
	 * 
	 * @param context {@code Activity} 또는 {@code Service}의 {@code Context} 객체
	 */
	private static void checkPermissions(Context context) {

		WmLog.d(TAG, "checkPermissions");

		// SDK에서 사용하는 권한 목록
		List<String> permissions = new ArrayList<String>();
		permissions.add(Manifest.permission.INTERNET);
		permissions.add(Manifest.permission.ACCESS_WIFI_STATE);
		permissions.add(Manifest.permission.CHANGE_WIFI_STATE);
		permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);

		boolean isValid = AndroidManifestUtil.checkPermissions(context, permissions);

		if (!isValid) {
			throw new IllegalStateException("Check Permission: " + permissions);
		}
	}
	
	/**
	 * weme_sdk_version XML 리소스에서 이름이 wemeSDK인 component의 버전을 읽어 SDK 버전으로 설정합니다.<br>
	 */
	private static void loadSdkVersionFile() {

		
		Resources resources = context.getResources();
		int resId = resources.getIdentifier("weme_sdk_version", "xml", context.getPackageName());
		
		if (resId == 0)
			return;

		XmlResourceParser parser = resources.getXml(resId);

		try {
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
					.next()) {
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equalsIgnoreCase("component")) {
						String name = parser.getAttributeValue(null, "name");
						String version = parser.getAttributeValue(null, "version");

						WmLog.d(TAG, "Version name=" + name + ", version=" + version);

						if ("wemeSDK".equalsIgnoreCase(name)) {
							sdkVersion = version;
						}
					}
				}
			}
		}
		catch (XmlPullParserException e) {
			WmLog.e(TAG, e.toString(), e);
		}
		catch (IOException e) {
			WmLog.e(TAG, e.toString(), e);
		}
		catch (Exception e) {
			WmLog.e(TAG, e.toString(), e);
		}
		finally {
			if (parser != null)
				parser.close();
		}
	}
}
