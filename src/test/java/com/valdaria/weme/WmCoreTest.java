/*
 * Drives WmCore through its static start and its instance calls, each of which answers through a
 * callback. The helpers turn each call into a blocking one by storing the answer in an
 * AtomicReference and waiting on it with Host.await. Server-side state is set or read back through
 * admin, keyed by the per-instance game code, and device state is set through Robolectric shadows.
 * Each test but deviceUtilities calls start before getInstance.
 */
package com.valdaria.weme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.valdaria.weme.WmCommonTypes.WmServerZone;
import com.valdaria.weme.WmError.WmErrorCode;
import com.valdaria.weme.broker.Host;
import com.valdaria.weme.common.HttpManager;
import com.valdaria.weme.gate.info.WmGateInfo;
import com.valdaria.weme.util.AndroidManifestUtil;
import com.valdaria.weme.util.LocaleUtil;
import com.valdaria.weme.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** WmCore's start, session, interface server requests and gate info updates, the weme app and the device utilities, against the servers' stand-in (stubs/servers), each test with a game code of its own. */
@RunWith(RobolectricTestRunner.class)
public class WmCoreTest {
	private Application app;
	/**
	 * JUnit builds a new instance for each test method, so each test gets a fresh code and one
	 * test's server records never touch another's.
	 */
	private final String code = "t" + System.nanoTime();

	@Before
	public void setUp() {
		// The application returned here is the context every helper passes on.
		app = Host.prepare();
	}

	@Test
	public void startChecksTheGate() throws Exception {
		// Saves the runner's default handler so it can be put back before the assertions.
		Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> crashes = new ArrayList<Throwable>();
		// Installed before start. The thread below crashes after start, so the count shows whether
		// this handler is still called, and called once.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		assertEquals(0, start("kakao").getCode());
		Thread crash = new Thread(() -> { throw new IllegalStateException("crash"); });
		crash.start();
		crash.join();
		Thread.setDefaultUncaughtExceptionHandler(host);
		assertEquals(1, crashes.size()); // the app's own handler still hears it
		WmCore core = WmCore.getInstance();
		// The game id joins the domain passed to start and the game code with a dot, e.g.
		// kakao.t123 for the code t123.
		assertEquals("kakao." + code, core.getGameId());
		assertEquals(code, core.getGateInfo().getClient().getGameCode());
		assertEquals(code, core.getConfiguration().getGameCode());
		assertEquals(WmErrorCode.WM_ERR_NOT_INITIALIZED, resume().getCode()); // playable, no stored sign-in

		// start answers success and keeps the gate info; the gate's verdict comes with the sign-in
		String[][] cases = { { "maintenance=soon", "" + WmErrorCode.WM_ERR_UNDER_MAINTENANCE },
				{ "maintenance=&clientStatus=upgrade_essential", "" + WmErrorCode.WM_ERR_INVALID_VERSION },
				{ "clientStatus=finished", "" + WmErrorCode.WM_ERR_SERVICE_CLOSED } };
		// The expected codes are kept as strings in the table and parsed back to ints for the
		// assertions.
		for (String[] c : cases) {
			admin("game?gameCode=" + code + "&" + c[0]);
			assertEquals(0, start("kakao").getCode());
			// Only the first query sets maintenance=soon, so only there may the gate info carry a
			// maintenance entry.
			assertEquals(c[0].startsWith("maintenance=soon"), WmCore.getInstance().getGateInfo().getMaintenance() != null);
			// Reference comparison picks out the first row. Resume is checked only there, and it
			// fails with the gate's code rather than the earlier not-initialized one.
			if (c == cases[0]) {
				assertEquals(Integer.parseInt(c[1]), resume().getCode());
			}
			assertEquals(Integer.parseInt(c[1]), login(WmAuthData.createFacebookAuthData("t", "u")).getCode());
		}

		final AtomicReference<WmError> result = new AtomicReference<WmError>();
		// A null context and a null configuration are both rejected through the callback, not
		// thrown.
		WmCore.start(null, config("kakao"), result::set);
		assertEquals(WmErrorCode.WM_ERR_INVALID_PARAMETER, await(result).getCode());
		// Cleared so the next await waits for the new answer instead of returning the one already
		// stored.
		result.set(null);
		WmCore.start(app, null, result::set);
		assertEquals(WmErrorCode.WM_ERR_INVALID_PARAMETER, await(result).getCode());
		offline();
		assertEquals(WmErrorCode.WM_ERR_NETWORK_FAILURE, start("kakao").getCode());
	}

	@Test
	public void session() {
		start("kakao");
		WmCore core = WmCore.getInstance();
		WmAuthData kakao = WmAuthData.createKakaoAuthData("client", "1.0", "token", "k1");
		assertEquals(0, login(kakao).getCode());
		assertTrue(core.isAuthorized());
		assertEquals("kakao", core.getAuthData().getAuthProvider());
		// The player's server record, read through admin, holds the same playerKey the core
		// reports after login.
		assertEquals(core.getPlayerKey(), field(admin(player("kakao:k1")), "playerKey"));
		// Presence shows up on the server only some time after login returns, so this polls. The
		// lambda returns null to keep waiting.
		Host.await(() -> admin(player("kakao:k1")).contains("\"present\":true") ? "" : null);

		Map<String, String> custom = new java.util.HashMap<String, String>();
		custom.put("authProvider", "guest");
		custom.put("guestId", "g1");
		// The weme data's expiry is 60 seconds from now in milliseconds, so it is still valid at
		// login. The custom map names its provider under authProvider.
		WmAuthData[] others = { WmAuthData.createFacebookAuthData("t", "f1"), WmAuthData.createTwitterAuthData("ck", "cs", "t", "ts", "tw1"),
				WmAuthData.createWemeAuthData("cid", "secret", "uuid", "t", "" + (System.currentTimeMillis() + 60000), "m1"),
				WmAuthData.createAuthData(custom) };
		for (WmAuthData authData : others) {
			// The auth data's toString labels which provider failed.
			assertEquals(authData.toString(), 0, login(authData).getCode());
			assertEquals(authData.getAuthProvider(), core.getAuthData().getAuthProvider());
		}

		WmError missing = login(WmAuthData.createTwitterAuthData("ck", "cs", "t", null, "tw1"));
		assertEquals(WmErrorCode.WM_ERR_INVALID_PARAMETER, missing.getCode());
		assertEquals("accessTokenSecret", missing.getDescription());

		// permitTime is given in seconds: 2000000000 comes back below as a permit date of
		// 2000000000000 ms.
		admin("restrict?gameId=kakao." + code + "&signInId=kakao:bad&reason=cheat&code=R1&permitTime=2000000000");
		WmError restricted = login(WmAuthData.createKakaoAuthData("client", "1.0", "token", "bad"));
		assertEquals(WmErrorCode.WM_ERR_RESTRICTED_PLAYER, restricted.getCode());
		// The restriction's reason, code and permit date arrive as the error's detail object.
		WmCore.WmRestrictionInfo info = (WmCore.WmRestrictionInfo) restricted.getDetail();
		assertEquals("cheat", info.getReason());
		assertEquals("R1", info.getCode());
		assertEquals(2000000000000L, info.getPermitDate().getTime());
		// The refused login leaves the core unauthorized even though the earlier logins succeeded.
		assertFalse(core.isAuthorized());

		// resume after a new start: the expired weme token that the auth server issued is refreshed first
		// a beta server's certificate is checked too: one that doesn't name the host is refused
		assertEquals(599, HttpManager.requestGET(app, "https://beta-mirror.kr.example/", null, HttpManager.HttpResponseType.STRING).getStatusCode());
		// Host.get returns the redirect address, whose query carries the issued access token and
		// member number.
		Uri issued = Uri.parse(Host.get("https://beta-auth.kr-service.example/oauth/authorize?client_id=cid&uuid=u&redirect_uri=x&user=m"));
		String old = issued.getQueryParameter("access_token");
		// expires_in is a millisecond time, as the later comparison with currentTimeMillis shows,
		// so 1000 is long past and the token counts as expired.
		assertEquals(0, login(WmAuthData.createWemeAuthData("cid", "secret", "u", old, "1000", issued.getQueryParameter("member_number"))).getCode());
		start("kakao");
		assertEquals(0, resume().getCode());
		assertTrue(WmCore.getInstance().isAuthorized());
		// After the refresh the stored token differs from the issued one, and its expiry lies in
		// the future.
		assertFalse(old.equals(WmCore.getInstance().getAuthData().getAuthData("accessToken")));
		assertTrue(Long.parseLong(WmCore.getInstance().getAuthData().getAuthData("expires_in")) > System.currentTimeMillis());
		// a refresh that the auth server refuses (a token it never issued) ends the session and drops the stored sign-in
		assertEquals(0, login(WmAuthData.createWemeAuthData("cid", "secret", "u", "old", "1000", "m1")).getCode());
		assertTrue(resume().getCode() != 0);
		assertFalse(WmCore.getInstance().isAuthorized());
		// A new start shows the refused refresh also removed the stored sign-in: resume finds none
		// and getAuthData is null.
		start("kakao");
		assertEquals(WmErrorCode.WM_ERR_NOT_INITIALIZED, resume().getCode());
		assertNull(WmCore.getInstance().getAuthData());

		core = WmCore.getInstance();
		assertEquals(0, login(kakao).getCode());
		final AtomicReference<WmError> result = new AtomicReference<WmError>();
		// After suspend, requests fail with an auth failure until a session exists again.
		core.suspend(result::set);
		assertEquals(0, await(result).getCode());
		assertEquals(WmErrorCode.WM_ERR_AUTH_FAILURE, request(core, "player/info", 10000)[0]); // no session
		result.set(null);
		core.logout(result::set);
		assertEquals(0, await(result).getCode());
		// Logout clears the local player key and marks the server's record as logged out.
		assertFalse(core.isAuthorized());
		assertNull(core.getPlayerKey());
		assertTrue(admin(player("kakao:k1")).contains("\"loggedIn\":false"));
		assertEquals(0, login(kakao).getCode());
		result.set(null);
		core.withdraw(result::set);
		assertEquals(0, await(result).getCode());
		// admin returns null on a 404, so withdraw deleted the player's record.
		assertNull(admin(player("kakao:k1")));
	}

	@Test
	public void requestAndGateUpdates() {
		// Sets the game's gate lifeTime to 1 before start. The listener below waits for a gate
		// info update within this test.
		admin("game?gameCode=" + code + "&lifeTime=1");
		start("kakao");
		WmCore core = WmCore.getInstance();
		login(WmAuthData.createKakaoAuthData("client", "1.0", "token", "k1"));
		// 3L because json-simple parses whole numbers as Long, so the echoed value compares equal.
		Map<String, Object> content = Collections.<String, Object>singletonMap("level", 3L);
		// Index 0 is the code, 1 the request uri echoed back, and 2 the parsed response, whose
		// data field holds the saved content.
		Object[] saved = request(core, "player/save", 10000, content);
		assertEquals(0, saved[0]);
		assertEquals("player/save", saved[1]);
		assertEquals(3L, ((Map<?, ?>) ((Map<?, ?>) saved[2]).get("data")).get("level"));
		assertEquals(core.getPlayerKey(), ((Map<?, ?>) request(core, "player/info", 10000)[2]).get("playerKey"));
		assertEquals(WmErrorCode.WM_ERR_NOT_SUPPORTED, request(core, "no/such", 10000)[0]);
		// A 1 ms limit ends the request with a timeout instead of the answer.
		assertEquals(WmErrorCode.WM_ERR_TIMEOUT, request(core, "player/info", 1)[0]); // 1 ms

		final List<WmGateInfo> updates = new ArrayList<WmGateInfo>();
		// Held in a variable so the same listener object can be passed to the removal later.
		WmCore.WmGateInfoUpdateListener listener = updates::add;
		core.addGateInfoUpdateListener(listener);
		Host.await(() -> updates.isEmpty() ? null : "");
		assertEquals("kakao." + code, updates.get(0).getGameDomain().getGameId());
		core.removeGateInfoUpdateListener(listener);
		idle(); // runs what was posted before the removal
		int seen = updates.size();
		// 250 more idle rounds that add nothing show that the removal stopped further updates.
		for (int i = 0; i < 250; i++) {
			idle();
		}
		assertEquals(seen, updates.size());
	}

	@Test
	public void wemeApp() {
		assertEquals("1.0.0", WmCore.getSdkVersion(app));
		// Nothing resolves the weme intents yet, so the app counts as absent and launchHome fails.
		assertFalse(WmWemeApp.isInstalled(app));
		assertFalse(WmWemeApp.launchHome(app));
		// Registering a default activity for both view URIs makes the app look installed and lets
		// the market link open.
		for (String uri : new String[] { "weme://execute", "market://details?id=com.valdaria.weme" }) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new android.content.pm.ActivityInfo();
			info.activityInfo.packageName = "com.valdaria.weme";
			info.activityInfo.name = "Home";
			info.isDefault = true;
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
		}
		WmWemeApp.launchMarketApp(app);
		assertEquals("market://details?id=com.valdaria.weme", shadowOf(app).getNextStartedActivity().getDataString());
		start("kakao");
		login(WmAuthData.createKakaoAuthData("client", "1.0", "token", "k7"));
		assertTrue(WmWemeApp.isInstalled(app));
		assertTrue(WmWemeApp.launchGameHome(app));
		Uri launched = shadowOf(app).getNextStartedActivity().getData();
		assertEquals("wemeui://game.home?gameCode=" + code + "&platformCode=7&userId=k7&playerKey=" + WmCore.getInstance().getPlayerKey(),
				launched.getQueryParameter("uri"));
		assertTrue(WmWemeApp.launchHome(app));
		assertTrue(shadowOf(app).getNextStartedActivity().getData().getQueryParameter("uri").startsWith("wemeui://home?"));
	}

	@Test
	public void deviceUtilities() {
		com.valdaria.weme.util.DeviceUtil.setClipboardText(app, "label", "copied");
		// The clipboard is read only after idling, so any work posted to the main looper has run.
		idle();
		assertEquals("copied", ((android.content.ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
				.getItemAt(0).getText());
		android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The line number and operator name come from the TelephonyManager shadow.
		shadowOf(tm).setLine1Number("01012345678");
		shadowOf(tm).setNetworkOperatorName("KT");
		assertEquals("01012345678", com.valdaria.weme.util.TelephonyUtil.getPhoneNumber(app));
		assertEquals("KT", NetworkUtil.getNetworkOperatorName(app));
		assertTrue(NetworkUtil.isNetworkConnected(app));
		// The default shadow connectivity reports a connected WiFi network. offline() removes it,
		// and the type name then becomes unknown.
		assertEquals("WIFI", NetworkUtil.getNetworkTypeName(app));
		offline();
		assertFalse(NetworkUtil.isNetworkConnected(app));
		assertEquals("unknown", NetworkUtil.getNetworkTypeName(app));
		android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi.getConnectionInfo()).setMacAddress("02:00:00:12:34:56");
		assertEquals("02:00:00:12:34:56", NetworkUtil.getMacAddress(app));

		// The checks go through the test app's manifest and package manager, so the names expected
		// to pass must be declared there.
		assertTrue(AndroidManifestUtil.checkPermissions(app, java.util.Arrays.asList("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE")));
		assertFalse(AndroidManifestUtil.checkPermission(app, "android.permission.CAMERA")); // unknown to the device
		assertTrue(AndroidManifestUtil.checkActivities(app, Collections.singletonList("com.valdaria.wememanager.WemeManagerActivity")));
		assertFalse(AndroidManifestUtil.checkActivities(app, Collections.singletonList("com.valdaria.NoSuchActivity")));
		assertTrue(AndroidManifestUtil.checkServices(app, Collections.singletonList("com.brarolix.pushnotification.PushService")));
		assertFalse(AndroidManifestUtil.checkServices(app, Collections.singletonList("com.valdaria.NoSuchService")));
		assertTrue(AndroidManifestUtil.checkBroadcastReceivers(app, Collections.singletonList("com.valdaria.wememanager.PushBroadcastReceiver")));
		assertTrue(AndroidManifestUtil.checkBroadcastReceiverIntent(app,
				new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())));
		assertFalse(AndroidManifestUtil.checkBroadcastReceiverIntent(app, new Intent("no.such.ACTION")));
		java.util.Locale.setDefault(java.util.Locale.KOREA);
		// getCountry follows the default locale set just before it.
		assertEquals("KR", LocaleUtil.getCountry());
	}

	private WmConfiguration config(String domain) {
		// The KR beta zone and version 1.0 are shared by every test; only the domain varies.
		return new WmConfiguration(WmServerZone.WM_SERVER_ZONE_KR_BETA, code, "1.0", domain, WmCommonTypes.WmMarketCode.GOOGLE_PLAY);
	}

	private WmError start(String domain) {
		final AtomicReference<WmError> result = new AtomicReference<WmError>();
		// start, resume and login each block until their callback stores a result, then return
		// that WmError.
		WmCore.start(app, config(domain), result::set);
		return await(result);
	}

	private WmError resume() {
		final AtomicReference<WmError> result = new AtomicReference<WmError>();
		WmCore.getInstance().resume(result::set);
		return await(result);
	}

	private WmError login(WmAuthData authData) {
		final AtomicReference<WmError> result = new AtomicReference<WmError>();
		WmCore.getInstance().login(authData, result::set);
		return await(result);
	}

	/** {code, requestUri, response} */
	@SafeVarargs
	private final Object[] request(WmCore core, String uri, long timeoutMS, Map<String, Object>... content) {
		final AtomicReference<Object[]> result = new AtomicReference<Object[]>();
		// Only the first varargs map is sent. The header argument is null, and the answer's header
		// is dropped.
		core.request(uri, null, content.length > 0 ? content[0] : null, timeoutMS,
				(error, requestUri, header, response) -> result.set(new Object[] { error.getCode(), requestUri, response }));
		return await(result);
	}

	private static <T> T await(AtomicReference<T> result) {
		// Uses the reference's getter as the value to wait for, so Host.await returns the first
		// non-null result.
		return Host.await(result::get);
	}

	private static void idle() {
		Host.idle(10);
	}

	private void offline() {
		// A null active network info makes the connectivity checks see no network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private String player(String signInId) {
		return "player?gameId=kakao." + code + "&signInId=" + signInId;
	}

	private static String field(String json, String name) {
		// Parses with json-simple and returns the named value's string form.
		return ((Map<?, ?>) org.json.simple.JSONValue.parse(json)).get(name).toString();
	}

	/** the host's part: sets or reads the servers' state; null on 404 */
	static String admin(String query) {
		return Host.get("http://localhost:8080/admin/" + query);
	}
}
