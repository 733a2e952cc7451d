/*
 * Robolectric tests of VikingLib's calls for platform login and stored tokens, friends and
 * messages, photo picking, purchases, device details, local notifications, zip extraction, web
 * pages and opening other apps. Each test resets the singleton, the shared message list and the
 * friend list, then builds the main activity. It calls VikingLib and checks the "Object.Method:
 * text" messages posted to UnityPlayer together with the activities that were started. Helpers
 * turn a started Intent into a live activity, register an installed app for a link, and run the
 * login that several tests need first.
 */
package com.lorvonix.VikingCraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brarolix.pushnotification.Manager;
import com.feelingk.iap.IAPActivity;
import com.kakao.api.Kakao;
import com.lorvonix.VikingIsland.platform.PlatformManager;
import com.unity3d.player.UnityPlayer;
import com.valdaria.wememanager.WemeManagerActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VikingLibTest {
	/**
	 * Platform "1" with a client id, secret and redirect. PlatformInit returns 0 for it, -2 for
	 * platform "2" and -1 for text that is not JSON, as signInAndProfile checks.
	 */
	static final String INIT = "{\"platform\":\"1\",\"id\":\"cid\",\"secret\":\"sec\",\"redirect\":\"kakaocid://exec\"}";
	Activity main;
	VikingLib lib;

	@Before
	public void setUp() {
		// Clearing the static instance makes instance() build a new one, so its state does not
		// carry over between tests.
		VikingLib._instance = null;
		UnityPlayer.messages.clear();
		Kakao.clearFriends();
		main = Robolectric.buildActivity(WemeManagerActivity.class).setup().get();
		lib = VikingLib.instance();
	}

	private String last() {
		return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
	}

	/** The activity that from started last, built as Android would start it. */
	private <T extends Activity> T started(Activity from, Class<T> type) {
		// Takes the next started Intent, checks that it targets type, and builds that activity
		// from it so its onCreate runs as after a real start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private Uri startedUri(Activity from) {
		return shadowOf(from).getNextStartedActivity().getData();
	}

	/** The host's part: an installed app takes this link. */
	private void handles(String uri) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "other.app";
		info.activityInfo.name = "other.app.Main";
		// Registers other.app.Main as the ACTION_VIEW handler for this exact uri, so lookups see
		// an installed app. Without it, the calls in these tests open market pages instead.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
	}

	private void login() {
		// PlatformInit must return 0. Building the AuthView that PlatformLogin01 starts completes
		// the login and posts OnLogin 0.
		assertEquals(0, lib.PlatformInit(INIT));
		lib.PlatformLogin01();
		started(main, AuthView.class);
		assertEquals("EtceteraManager.OnLogin: 0", last());
	}

	@Test
	public void photoPicker() throws Exception {
		// These fields come back unchanged in the result, which is checked below as "2/77/1/3".
		String json = "{\"type\":2,\"uidx\":77,\"index\":1,\"CurrentPicCount\":3}";
		lib.OpenPhotoPicker(json, "Camera", "Album", "Cancel");
		lib.OpenPhotoPicker(json, "Camera", "Album", "Cancel");
		// The second open, made while the first dialog still shows, adds no dialog.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// Item 0 starts CameraActivity, which asks for a result with ACTION_PICK.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		CameraActivity camera = started(main, CameraActivity.class);
		Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		// This picker answers with a bitmap in the "data" extra.
		shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		String msg = last();
		assertTrue(msg, msg.startsWith("EtceteraManager.OnSaveFinishPhoto: "));
		JSONObject sent = new JSONObject(msg.substring(msg.indexOf(' ') + 1));
		assertEquals("2/77/1/3", sent.get("type") + "/" + sent.get("uidx") + "/" + sent.get("index") + "/"
				+ sent.get("CurrentPicCount"));
		// A PNG file has "PNG" in bytes 1 to 3, so this shows the photo is sent as Base64 PNG.
		assertEquals("PNG", new String(Base64.decode(sent.getString("data"), Base64.DEFAULT), 1, 3));
		assertTrue(camera.isFinishing());

		// a choice of the photo dialog opens the gallery too, whose picker may answer with the photo's address only
		UnityPlayer.messages.clear();
		// Choice 1 goes through the listener directly. This time the result carries only a content
		// uri, which is read through the content resolver.
		new PhotoChoiceListener(lib).onClick(null, 1);
		camera = started(main, CameraActivity.class);
		pick = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri address = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The content resolver serves the PNG bytes for that uri.
		shadowOf(main.getContentResolver()).registerInputStream(address, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(address));
		assertTrue(last(), last().startsWith("EtceteraManager.OnSaveFinishPhoto: {"));

		lib.OpenPhotoPicker("{\"type\":1,\"uidx\":5,\"index\":0}", "Camera", "Album", "Cancel");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		camera = started(main, CameraActivity.class);
		shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		// A cancelled pick sends "Not".
		assertEquals("EtceteraManager.OnSaveFinishPhoto: Not", last());

		lib.OpenPhotoPicker(json, "Camera", "Album", "Cancel");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(main.getMainLooper()).idle();
		lib.OpenPhotoPicker(json, "Camera", "Album", "Cancel");
		// One dialog for the first two opens and one each for the later three, because the
		// negative button dismissed the dialog before the last open.
		assertEquals(4, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void savedTokens() throws Exception {
		File dir = Files.createTempDirectory("viking").toFile();
		// Tokens are stored under this path, where the checks below find ac.dat and re.dat.
		VikingLib.SetPersistentDataPath(dir.getPath());
		// The key passed here is the one that encrypts the stored tokens.
		lib.PlatformSendMsg("secret-key");
		login();
		assertTrue(lib.ExistToken());
		lib.PlatformRefreshInfo();
		String access = new JSONObject(lib.PlatformGetInfo()).getString("accessToken");
		byte[] stored = Files.readAllBytes(new File(dir, "ac.dat").toPath());
		// The stored file does not contain the token as text, yet it decrypts back to the token
		// with the same key.
		assertFalse(new String(stored).contains(access));
		assertEquals(access, VikingLib.decryptBlowfish(stored, "secret-key"));
		// Decrypting with another key gives null.
		assertNull(VikingLib.decryptBlowfish(VikingLib.encryptBlowfish("abc-token", "secret-key"), "other-key"));

		// the next start: same key, no login
		VikingLib._instance = null;
		UnityPlayer.messages.clear();
		VikingLib.instance().PlatformSendMsg("secret-key");
		assertEquals(0, VikingLib.instance().PlatformInit(INIT));
		assertEquals("EtceteraManager.OnInfo: 0", last());
		assertEquals(0, VikingLib.instance().PlatformIsLogin());
		assertEquals(access, new JSONObject(VikingLib.instance().PlatformGetInfo()).getString("accessToken"));

		VikingLib.instance().PlatformLogout();
		assertEquals("EtceteraManager.OnLogout: 0", last());
		assertFalse(VikingLib.instance().ExistToken());
		// Logout clears the token and deletes re.dat.
		assertFalse(new File(dir, "re.dat").exists());
	}

	@Test
	public void signInAndProfile() throws Exception {
		ReflectionHelpers.setStaticField(PlatformManager.class, "platform", null); // a new run of the game
		// A result for request 1 then posts ReqAuthSet with empty text.
		PlatformManager.onActivityResult(1, Activity.RESULT_OK, null);
		assertEquals("EtceteraManager.ReqAuthSet: ", last());
		// Sets the id that the login reports; user_id comes back as the string "4242".
		Kakao.userId = 4242;
		login();
		assertEquals(0, lib.PlatformIsLogin());
		lib.PlatformRefreshInfo();
		assertEquals("EtceteraManager.OnInfo: 0", last());
		JSONObject user = new JSONObject(lib.PlatformGetInfo());
		assertEquals("4242", user.get("user_id"));
		assertFalse(user.getString("refreshToken").isEmpty());

		lib.PlatformLogout();
		// After logout, PlatformIsLogin is -1 and refreshing info posts 1.
		assertEquals(-1, lib.PlatformIsLogin());
		lib.PlatformRefreshInfo();
		assertEquals("EtceteraManager.OnInfo: 1", last());

		login();
		lib.PlatformUnRegister();
		// After a fresh login, unregistering posts "Successed".
		assertEquals("EtceteraManager.Unregister: Successed", last());
		assertEquals(-2, lib.PlatformInit("{\"platform\":\"2\"}"));
		assertEquals(-1, lib.PlatformInit("not json"));
	}

	@Test
	public void friendsAndMessages() throws Exception {
		Kakao.addFriend(11, "ann", false);
		Kakao.addFriend(12, "bob", false);
		// Ids 11 and 12 are added with false and 21 with true. The counts below put the false ones
		// under list 0 and the true one under list 1.
		Kakao.addFriend(21, "cid", true);
		login();
		lib.PlatformRefreshInfo();
		assertEquals(2, lib.PlatofrmFreindCount(0));
		assertEquals(1, lib.PlatofrmFreindCount(1));
		// PlatformGetFriendList(list, index) gives one friend's JSON, here index 1 of list 0, and
		// "" past the end of the list.
		assertEquals("bob", new JSONObject(lib.PlatformGetFriendList(0, 1)).getString("nickname"));
		assertEquals("cid", new JSONObject(lib.PlatformGetFriendList(1, 0)).getString("nickname"));
		assertEquals("", lib.PlatformGetFriendList(0, 2));
		assertEquals("", lib.PlatformGetFriendList(1, 1));
		Kakao.addFriend(13, "dag", false);
		// A friend added after the first load appears only after PlatformRefreshFriends.
		lib.PlatformRefreshFriends();
		assertEquals(3, lib.PlatofrmFreindCount(0));
		assertEquals("dag", new JSONObject(lib.PlatformGetFriendList(0, 2)).getString("nickname"));

		lib.SendMessage("21", "hi");
		assertEquals("EtceteraManager.OnKakaoSendMessage: 0", last());
		lib.SendMessage("99", "hi");
		// Sending to 21, a known friend, posts 0; sending to 99, which is unknown, posts 1.
		assertEquals("EtceteraManager.OnKakaoSendMessage: 1", last());
		// No message is checked here; this call only has to return without throwing.
		lib.SendPaymentInfo("tstore", 1.5f, "KRW");

		lib.PlatformLogout();
		lib.PlatformRefreshFriends(); // refused: tried again a few times only
		// The list loaded before logout stays at 3.
		assertEquals(3, lib.PlatofrmFreindCount(0));
	}

	@Test
	public void kakaoLinkAndPlusFriend() {
		lib.sendKakaoLink();
		KakaoTalkActivity talk = started(main, KakaoTalkActivity.class);
		// With no app handling kakaolink, the link activity opens the market page instead and
		// finishes.
		assertEquals("market://details?id=com.kakao.talk", startedUri(talk).toString());
		assertTrue(talk.isFinishing());

		handles("kakaolink://sendurl");
		lib.sendKakaoLink();
		talk = started(main, KakaoTalkActivity.class);
		Uri link = startedUri(talk);
		assertEquals("kakaolink://sendurl", link.toString().substring(0, 19));
		// The link starts with the registered scheme and carries the app name, version and id as
		// query parameters.
		assertEquals("VikingCraft 1.0 com.lorvonix.VikingCraft", link.getQueryParameter("appname") + " "
				+ link.getQueryParameter("appver") + " " + link.getQueryParameter("appid"));

		assertTrue(lib.kakaoPlusFriend("a"));
		lib.kakaoPlusFriend("b");
		assertEquals("kakaolink://friend/@examplefriend", startedUri(main).toString());
		// kakaoPlusFriend returns true and opens the plus-friend link. The values passed, "a" and
		// "b", appear joined by '|' as device info field 8.
		assertEquals("a|b", lib.GetDeviceInfo().split("/")[8]);
	}

	@Test
	public void tStorePurchase() {
		lib.RequestItemBuy(5, "app1", "item1", "T100");
		InAppPurchase buy = started(main, InAppPurchase.class);
		assertTrue(buy.isFinishing());
		// Without payNextPurchase, the purchase activity finishes at once and posts only these two
		// messages.
		assertEquals("[EtceteraManager.dismissingViewController: , EtceteraManager.sendInfomation: ]",
				UnityPlayer.messages.toString());

		IAPActivity.payNextPurchase();
		lib.RequestItemBuy(5, "app1", "", "T101");
		assertTrue(started(main, InAppPurchase.class).isFinishing());
		// A buy with an empty item id posts no OnRequestPurchaseTStore message.
		assertFalse(UnityPlayer.messages.toString().contains("OnRequestPurchaseTStore"));

		UnityPlayer.messages.clear();
		lib.RequestItemBuy(5, "app1", "item1", "T102");
		assertTrue(started(main, InAppPurchase.class).isFinishing());
		// A buy with an item id posts OnRequestPurchaseTStore with its tid, here T102, as the
		// first message.
		assertEquals("EtceteraManager.OnRequestPurchaseTStore: T102", UnityPlayer.messages.get(0));
	}

	@Test
	public void deviceAndSettings() {
		Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		lib.SetSoundInfo(0, 1, 0);
		lib.SetMinorInfo("k9", "tk");
		String[] info = lib.GetDeviceInfo().split("/");
		// split drops trailing empty strings, so this count of 10 also depends on the last field,
		// k9, being non-empty.
		assertEquals(10, info.length);
		// Field 0 is the name-based UUID of the ANDROID_ID string's bytes.
		assertEquals(UUID.nameUUIDFromBytes("a1b2c3".getBytes()).toString(), info[0]);
		assertEquals(Build.MODEL, info[1]);
		assertEquals("android 15", info[2]);
		// Fields 4 to 9 are the bundle version, the three SetSoundInfo(0, 1, 0) flags shown as
		// true, false and false, an empty field 8, and k9 from SetMinorInfo.
		assertEquals("1.0|true|false|false||k9", info[4] + "|" + info[5] + "|" + info[6] + "|" + info[7] + "|"
				+ info[8] + "|" + info[9]);

		lib.SetAlbaData("alba");
		assertEquals("alba", lib.GetAlbaData());
		assertEquals("1.0", lib.GetBundleVersion());
		assertEquals(1, lib.getScreenDensity());
		assertEquals("English", lib.GetDisplayLanguage());
		shadowOf(AccountManager.get(main)).addAccount(new Account("a@x", "com.google"));
		shadowOf(AccountManager.get(main)).addAccount(new Account("k", "com.kakao"));
		shadowOf(AccountManager.get(main)).addAccount(new Account("b@x", "com.google"));
		// Returns the names of accounts of that type in the order they were added, each one
		// followed by ';'.
		assertEquals("a@x;b@x;", lib.GetAccounts("com.google"));
		assertEquals("SKT", lib.GetTelecom());
		assertEquals(1, lib.NetworkStatus());
		ShadowBuild.setVersionRelease("4.4.2");
		// The version field is "android" plus the major number only, so 4.4.2 gives 4.
		assertEquals("android 4", lib.GetDeviceInfo().split("/")[2]);
	}

	@Test
	public void localNotifications() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		NotificationManager notes = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// at is in seconds, and the alarm is checked for at * 1000 milliseconds.
		long at = System.currentTimeMillis() / 1000 + 60;
		Manager.instance().SetRunning(false);
		// Entries are split by '&' into comma fields with the time second. The entry with time 0
		// schedules no alarm, which leaves one.
		lib.addNotification("1," + at + ",Go,Hello&2,0,No,None");
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(at * 1000, alarms.getScheduledAlarms().get(0).triggerAtTime);
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		shadowOf(main.getMainLooper()).idle();
		// Firing the alarm while the game is not running shows one notification.
		assertEquals(1, shadowOf(notes).size());

		lib.Resume(0);
		// Resume(0) clears the notifications that are showing.
		assertEquals(0, shadowOf(notes).size());
		Manager.instance().SetRunning(true);
		lib.addNotification("3," + at + ",Go,Again");
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		shadowOf(main.getMainLooper()).idle();
		// While the game is running, a fired alarm shows nothing.
		assertEquals(0, shadowOf(notes).size());
	}

	@Test
	public void unzip() throws Exception {
		File dir = Files.createTempDirectory("zip").toFile();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "a.zip")));
		// Each entry's content is its own name, so the reads below show which entry landed where.
		for (String name : new String[] { "d/", "d/x.txt", "../evil.txt", "keep.txt", "e/y.txt" }) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(name.getBytes());
		}
		zip.close();
		new File(dir, "out").mkdir();
		Files.write(new File(dir, "out/keep.txt").toPath(), "old".getBytes());

		// keep.txt already exists in out with "old" in it.
		assertTrue(lib.unzip(dir.getPath(), "a.zip", "out"));
		assertEquals("d/x.txt", new String(Files.readAllBytes(new File(dir, "out/d/x.txt").toPath())));
		// "../evil.txt" would resolve to dir, outside out, and nothing is written there.
		assertFalse(new File(dir, "evil.txt").exists());
		assertEquals("e/y.txt", new String(Files.readAllBytes(new File(dir, "out/e/y.txt").toPath()))); // no entry for e/
		// The existing file keeps its old content rather than being overwritten.
		assertEquals("old", new String(Files.readAllBytes(new File(dir, "out/keep.txt").toPath())));
		// A missing archive returns false.
		assertFalse(lib.unzip(dir.getPath(), "missing.zip", "out"));
	}

	/**
	 * A depth-first search of the view tree for the first WebView.
	 */
	private WebView findWebView(View view) {
		if (view instanceof WebView)
			return (WebView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void webView() {
		lib.showWebView("http://localhost/notice");
		WebViewActivity page = started(main, WebViewActivity.class);
		WebView web = findWebView(page.getWindow().getDecorView());
		assertEquals("http://localhost/notice", shadowOf(web).getLastLoadedUrl());
		assertFalse(web.getSettings().getSavePassword());
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/next"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "close://"));
		assertTrue(page.isFinishing());

		lib.showWebView("http://localhost/notice");
		page = started(main, WebViewActivity.class);
		page.onBackPressed();
		// Back posts webViewCancelled to EtceteraAndroidManager and finishes the page.
		assertEquals("EtceteraAndroidManager.webViewCancelled: ", last());
		assertTrue(page.isFinishing());
	}

	@Test
	public void otherAppsAndScreens() {
		lib.OpenWemeApp("weme://open?x=1");
		assertEquals("market://details?id=com.valdaria.weme", startedUri(main).toString());
		assertFalse(lib.OpenLineApp("line://msg/text/hi"));
		// With no handlers registered yet, both calls open market pages, and OpenLineApp returns
		// false.
		assertEquals("market://details?id=jp.naver.line.android", startedUri(main).toString());
		handles("weme://excute");
		handles("line://msg/text");
		lib.OpenWemeApp("weme://open?x=1");
		assertEquals("weme://open?x=1", startedUri(main).toString());
		assertTrue(lib.OpenLineApp("line://msg/text/hi"));
		assertEquals("line://msg/text/hi", startedUri(main).toString());

		lib.OpenNetworkManager();
		Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_SETTINGS, settings.getAction());
		shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
		// The settings screen is started for a result, and its return posts OnCloseNetworkStatus
		// even when cancelled.
		assertEquals("EtceteraManager.OnCloseNetworkStatus: ", last());

		lib.SetScreenOrientation(1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, main.getRequestedOrientation());
		lib.SetScreenOrientation(3);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());
		lib.SetScreenOrientation(1);
		lib.SetScreenOrientation(0);
		// 1 gives sensor portrait and 3 sensor landscape; 0 also gives sensor landscape, replacing
		// the portrait just set.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());

		lib.ReqAuthSet();
		assertEquals("EtceteraManager.ReqAuthSet: ", last());
		lib.dismissingViewController();
		assertEquals("EtceteraManager.dismissingViewController: ", last());
		lib.KillProcess();
		// KillProcess starts the home screen and finishes the main activity.
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(main.isFinishing());
	}
}
