package example;

import static org.robolectric.Shadows.shadowOf;

import com.android.vending.billing.StandInBillingService;
import com.brarolix.InAppBilling.BillingManager;
import com.brarolix.pushnotification.Manager;
import com.brarolix.pushnotification.PushService;
import com.kakao.api.Kakao;
import com.lorvonix.VikingCraft.AuthView;
import com.lorvonix.VikingCraft.InAppPurchase;
import com.lorvonix.VikingCraft.VikingLib;
import com.unity3d.player.UnityPlayer;
import com.valdaria.weme.WmAuthData;
import com.valdaria.weme.WmCommonTypes;
import com.valdaria.weme.WmConfiguration;
import com.valdaria.weme.WmCore;
import com.valdaria.wememanager.WemeManagerActivity;

import fi.ralvino.mortimer.util.AndroidKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewRootImpl;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * The host's part: plays Unity under Robolectric. It starts WemeManagerActivity as Unity's main activity,
 * calls the plug-ins' public methods by name as a game script does, and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = test.ImplicitServiceIntents.class)
public class Example
{
	@Test
	public void run()
	{
		// Android's part: this device's id
		android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID, "5e1f3a2b9c7d4e60");
		Robolectric.buildActivity(WemeManagerActivity.class).setup();
		System.out.println("main activity: " + UnityPlayer.currentActivity);
		licence();
		keyboard();
		brarolix();
		viking();
		weme();
		bridge();
	}

	private void keyboard()
	{
		AndroidKeyboard.open("Ragnar");
		EditText edit = (EditText) ShadowDialog.getLatestDialog().getWindow().getDecorView().findFocus();
		System.out.println("keyboard: visible=" + AndroidKeyboard.isVisible() + " text=" + AndroidKeyboard.getText());
		// Android's part: the dialog's window takes the focus, and the soft keyboard types and presses Done.
		idle();
		((ShadowViewRootImpl) Shadow.extract(edit.getViewRootImpl())).callWindowFocusChanged(true);
		InputConnection keys = edit.onCreateInputConnection(new EditorInfo());
		keys.commitText(" Lodbrok", 1);
		keys.performEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		System.out.println("keyboard: visible=" + AndroidKeyboard.isVisible() + " done=" + AndroidKeyboard.isDone()
				+ " canceled=" + AndroidKeyboard.isCanceled() + " text=" + AndroidKeyboard.getText());
	}

	/** Google Play purchase (unpaid), then push registration and a push message. */
	private void brarolix()
	{
		Application app = RuntimeEnvironment.getApplication();
		StandInBillingService play = new StandInBillingService(app);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), play);
		BillingManager billing = BillingManager.instance();
		billing.StartBillingService("key", app.getPackageName());
		idle();
		billing.Buy("gem100", "order-1");
		Intent data = new Intent();
		int resultCode = play.finishBuy(data); // the buy screen ends: the stand-in answers unpaid
		ShadowActivity main = shadowOf(UnityPlayer.currentActivity);
		main.callOnActivityResult(main.getLastIntentSenderRequest().requestCode, resultCode, data);
		idle();
		billing.EndBillingService();

		Manager push = Manager.instance();
		push.RegisterMethod("Push", "OnPush");
		push.NotificationInit("42");
		runPushService(app);
		System.out.println("push: token=" + push.GetToken());
		push.SetRunning(false);
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("message", Base64.encodeToString("Hi&Sale".getBytes(), Base64.DEFAULT)));
		runPushService(app);
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		System.out.println("push: notification " + shown.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
				+ shown.extras.getCharSequence(Notification.EXTRA_TEXT) + ", GetPushMessage=" + push.GetPushMessage());
	}

	/** The game bridge: device info, Kakao sign-in with a friend, a message, and a T store purchase (unpaid). */
	private void viking()
	{
		VikingLib lib = VikingLib.instance();
		ShadowActivity main = shadowOf(UnityPlayer.currentActivity);
		System.out.println("viking: GetDeviceInfo=" + lib.GetDeviceInfo());
		Kakao.addFriend(11, "Ann", true);
		lib.PlatformInit("{\"platform\":\"1\",\"id\":\"cid\",\"secret\":\"sec\",\"redirect\":\"kakaocid://exec\"}");
		lib.PlatformLogin01();
		Robolectric.buildActivity(AuthView.class, main.getNextStartedActivity()).setup();
		lib.PlatformRefreshInfo();
		System.out.println("viking: PlatformGetInfo=" + lib.PlatformGetInfo() + " friend=" + lib.PlatformGetFriendList(1, 0));
		lib.SendMessage("11", "Hei");
		lib.RequestItemBuy(1, "app1", "gem10", "T1");
		Robolectric.buildActivity(InAppPurchase.class, main.getNextStartedActivity()).setup();
	}

	/** The platform SDK against its servers' stand-in: start in the kr_beta zone, Kakao sign-in, a game server request, logout. */
	private void weme()
	{
		Application app = RuntimeEnvironment.getApplication();
		// Android's part: a connected network and the framework permissions that the SDK checks
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		for (String name : new String[] { "INTERNET", "ACCESS_WIFI_STATE", "CHANGE_WIFI_STATE", "ACCESS_NETWORK_STATE" })
		{
			android.content.pm.PermissionInfo permission = new android.content.pm.PermissionInfo();
			permission.name = "android.permission." + name;
			shadowOf(app.getPackageManager()).addPermissionInfo(permission);
		}
		final java.util.List<Object> answers = new java.util.Vector<Object>();
		WmCore.start(app, new WmConfiguration(WmCommonTypes.WmServerZone.WM_SERVER_ZONE_KR_BETA, "vikingcraft", "1.0",
				WmCommonTypes.WmDomain.KAKAO, WmCommonTypes.WmMarketCode.GOOGLE_PLAY), answers::add);
		await(answers, 1);
		WmCore core = WmCore.getInstance();
		System.out.println("weme: start " + answers.get(0) + " sdk=" + WmCore.getSdkVersion(app) + " gameId=" + core.getGameId()
				+ " client=" + core.getGateInfo().getClient().getStatus());
		core.login(WmAuthData.createKakaoAuthData("cid", "1.0", "kakao-token", "1001"), answers::add);
		await(answers, 2);
		System.out.println("weme: login " + answers.get(1) + " authorized=" + core.isAuthorized() + " playerKey=" + core.getPlayerKey());
		core.request("player/info", null, null, (result, uri, header, response) -> answers.add(uri + " " + result + " " + response));
		await(answers, 3);
		System.out.println("weme: request " + answers.get(2));
		try (java.io.InputStream in = new java.net.URL("http://localhost:8080/admin/player?gameId=" + core.getGameId() + "&signInId=kakao:1001").openStream())
		{
			System.out.println("weme: the server's record " + new String(in.readAllBytes(), "UTF-8"));
		}
		catch (java.io.IOException e)
		{
			throw new IllegalStateException(e);
		}
		core.logout(answers::add);
		await(answers, 4);
		System.out.println("weme: logout " + answers.get(3) + " authorized=" + core.isAuthorized());
	}

	/** The game's door into the platform SDK (WemeManager's broker), with the Facebook sign-in dialog and a platform push. */
	private void bridge()
	{
		broker("start?serverZone=kr_beta&gameCode=vikingcraft&gameVersion=1.0&domain=kakao&marketCode=google");
		int sent = UnityPlayer.messages.size();
		com.valdaria.wememanager.WemeManager.requestAsyncBroker(UnityPlayer.currentActivity,
				"wmbroker:///loginFacebook?appId=fb-app&redirectUri=" + android.net.Uri.encode("http://localhost/fb"), "Weme", "OnBroker");
		// the user signs in on the dialog's page (the servers' stand-in), whose redirect the host's part hands to the dialog
		android.webkit.WebView web = (android.webkit.WebView) ShadowDialog.getLatestDialog().getWindow().getDecorView()
				.findViewWithTag("wemesdk_oauth_login_dialog_webview");
		String page = shadowOf(web).getLastLoadedUrl() + "&user=ragnar";
		try (java.io.InputStream in = new java.net.URL(page).openStream())
		{
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new String(in.readAllBytes(), "UTF-8"));
		}
		catch (java.io.IOException e)
		{
			throw new IllegalStateException(e);
		}
		for (int i = 0; i < 30 && UnityPlayer.messages.size() == sent; i++)
		{
			idle();
		}
		String signedIn = UnityPlayer.messages.get(sent);
		java.util.Map<?, ?> authData = (java.util.Map<?, ?>) ((java.util.Map<?, ?>) org.json.simple.JSONValue.parse(signedIn.substring(signedIn.indexOf('{'))))
				.get("authData");
		broker("login?authProvider=facebook&accessToken=" + authData.get("accessToken") + "&fbUserId=" + authData.get("fbUserId"));
		System.out.println("bridge: " + com.valdaria.wememanager.WemeManager.requestSyncBroker(UnityPlayer.currentActivity, "wmbroker:///getPlayerKey"));
		broker("request?uri=player/info");
		broker("logout");
		broker("fly");

		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("contentTitle", "Raid")
				.putExtra("contentText", "The dragon is awake").putExtra("ticker", "Raid!"));
		idle();
		for (Notification shown : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
		{
			System.out.println("bridge: notification " + shown.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + shown.tickerText);
		}
	}

	/** A game script's call of WemeManager.requestAsyncBroker; the host waits for the answer (printed by UnitySendMessage). */
	private static void broker(String call)
	{
		int sent = UnityPlayer.messages.size();
		com.valdaria.wememanager.WemeManager.requestAsyncBroker(UnityPlayer.currentActivity, "wmbroker:///" + call, "Weme", "OnBroker");
		for (int i = 0; i < 30 && UnityPlayer.messages.size() == sent; i++)
		{
			idle();
		}
	}

	/** The licence check (Unity's part: a policy, a public key, a callback) against the licensing service's stand-in, which refuses. */
	private void licence()
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("licensing", "LicensingService"), new licensing.LicensingService());
		final java.util.List<Object> answers = new java.util.Vector<Object>();
		com.unity3d.player.a.i policy = new com.unity3d.player.a.i()
		{
			private int last = -1;

			public void a(int response, String signedData)
			{
				last = response;
				answers.add("policy recorded " + response);
			}

			public boolean a()
			{
				return last == 0; // allowed only after a licensed answer (code 0) that g verified
			}
		};
		String key;
		try
		{
			java.security.KeyPairGenerator keys = java.security.KeyPairGenerator.getInstance("RSA");
			keys.initialize(1024);
			key = Base64.encodeToString(keys.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
		}
		catch (java.security.NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
		com.unity3d.player.a.e check = new com.unity3d.player.a.e(app, policy, key);
		check.a(new com.unity3d.player.a.f()
		{
			public void a()
			{
				answers.add("allowed");
			}

			public void b()
			{
				answers.add("not allowed");
			}
		});
		await(answers, 2);
		check.a();
		System.out.println("licence: " + answers);
	}

	/** The host waits, running the main looper, until the SDK's callbacks gave count answers. */
	private static void await(java.util.List<Object> answers, int count)
	{
		for (int i = 0; i < 30 && answers.size() < count; i++)
		{
			idle();
		}
	}

	/** Android's part: runs the main looper and what background threads post to it. */
	private static void idle()
	{
		for (int i = 0; i < 30; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}

	/** Android's part: runs the PushService starts that the GCM receiver asked for. */
	private static void runPushService(Application app)
	{
		idle();
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null)
		{
			if (new ComponentName(app, PushService.class).equals(started.getComponent()))
			{
				Robolectric.buildIntentService(PushService.class, started).create().handleIntent().destroy();
			}
		}
	}
}
