package com.valdaria.wememanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmError.WmErrorCode;
import com.valdaria.weme.broker.Host;

import java.util.Map;

import org.json.simple.JSONValue;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The game's calls of WemeManager, against the servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WemeManagerTest {
	/**
	 * "b" followed by System.nanoTime(), unique per test instance.
	 */
	private final String gameCode = "b" + System.nanoTime();
	private Activity activity;

	@Before
	public void setUp() {
		Host.prepare();
		activity = Robolectric.buildActivity(WemeManagerActivity.class).setup().get();
		// Without this, an instance left by an earlier test would answer isAuthorized instead of
		// WM_ERR_NOT_INITIALIZED.
		ReflectionHelpers.setStaticField(WmCore.class, "instance", null); // a new run of the game
	}

	@Test
	public void broker() {
		// Before start, calls answer WM_ERR_NOT_INITIALIZED inside the error object.
		assertEquals(WmErrorCode.WM_ERR_NOT_INITIALIZED, code(sync("isAuthorized")));
		assertEquals(0, code(async("start?serverZone=kr_beta&gameCode=" + gameCode + "&gameVersion=1.0&domain=kakao&marketCode=google")));
		assertEquals(0, code(async("login?authProvider=kakao&kakaoUserId=b1&accessToken=t&kakaoClientId=c&kakaoSdkVer=1.0")));
		assertEquals(true, sync("isAuthorized").get("isAuthorized"));
		String playerKey = (String) sync("getPlayerKey").get("playerKey");
		assertEquals(WmCore.getInstance().getPlayerKey(), playerKey);
		// The request goes to the server for this player. The playerKey in its response must match
		// the one reported after login.
		Map<?, ?> answer = async("request?uri=player/info");
		assertEquals(playerKey, ((Map<?, ?>) answer.get("response")).get("playerKey"));
		assertEquals(0, code(async("logout")));
		assertEquals(false, sync("isAuthorized").get("isAuthorized"));

		assertEquals(WmErrorCode.WM_ERR_NOT_SUPPORTED, code(async("fly")));
		assertEquals(WmErrorCode.WM_ERR_NOT_SUPPORTED, code(sync("logout"))); // it doesn't end at once
		// The error's desc names the first bad parameter. Here authProvider is missing.
		Map<?, ?> missing = async("login?kakaoUserId=b1");
		assertEquals(WmErrorCode.WM_ERR_INVALID_PARAMETER, code(missing));
		assertEquals("authProvider", ((Map<?, ?>) missing.get("error")).get("desc"));
		// content is "{horn:" once decoded, which is not JSON.
		Map<?, ?> notJson = async("request?uri=player/save&content=%7Bhorn%3A");
		assertEquals(WmErrorCode.WM_ERR_INVALID_PARAMETER, code(notJson));
		assertEquals("content", ((Map<?, ?>) notJson.get("error")).get("desc"));
		// header decodes to "[1,2]", a JSON array, and is refused because it is not an object.
		Map<?, ?> notObject = async("request?uri=player/save&header=%5B1%2C2%5D&content=%7B%7D");
		assertEquals("header", ((Map<?, ?>) notObject.get("error")).get("desc"));
		// An unknown serverZone is refused at start.
		assertEquals(WmErrorCode.WM_ERR_INVALID_PARAMETER, code(async("start?serverZone=mars&gameCode=" + gameCode + "&gameVersion=1.0&domain=kakao&marketCode=google")));

		// An empty URI or an empty callback method sends no message, and a sync call with an empty
		// URI returns null. After 100 ms of idling the message count must be unchanged.
		int sent = UnityPlayer.messages.size();
		WemeManager.requestAsyncBroker(activity, "", "Game", "OnBroker");
		WemeManager.requestAsyncBroker(activity, "wmbroker:///logout", "Game", "");
		assertNull(WemeManager.requestSyncBroker(activity, ""));
		Host.idle(100);
		assertEquals(sent, UnityPlayer.messages.size());
	}

	@Test
	public void gateInfoNotification() {
		// Calls the local server's admin path for this game code with lifeTime=1. The answer is
		// ignored.
		Host.get("http://localhost:8080/admin/game?gameCode=" + gameCode + "&lifeTime=1");
		async("start?serverZone=kr_beta&gameCode=" + gameCode + "&gameVersion=1.0&domain=kakao&marketCode=google");
		WemeManager.setEnableNotification("", "OnGate"); // logged, nothing registered
		WemeManager.setEnableNotification("Game", "OnGate");
		// Waits up to about 10 s for a message starting "Game.OnGate: ". Its JSON must hold gameId
		// as the domain "kakao", a dot, and the game code.
		String update = Host.await(() -> last("Game.OnGate: "));
		assertTrue(update, update.contains("\"gameId\":\"kakao." + gameCode + "\""));
		WemeManager.removeNotification();
		WemeManager.setEnableNotification("Game", "OnGate2");
		WemeManager.setEnableNotification("Game", "OnGate2"); // again: replaces the first
		WemeManager.removeNotification(); // before its first update
		Host.idle(0);
		// The count is taken after the removals and one idle. 25 rounds of 100 ms, about 2.5 s,
		// must add no OnGate message. No OnGate2 message, and none for the empty object name
		// (".OnGate: "), may appear.
		int sent = count("Game.OnGate: ");
		for (int i = 0; i < 25; i++) {
			Host.idle(100);
		}
		assertEquals(sent, count("Game.OnGate: "));
		assertEquals(0, count("Game.OnGate2: ") + count(".OnGate: "));
	}

	/**
	 * The sync answer string is parsed as a JSON object.
	 */
	private Map<?, ?> sync(String call) {
		return (Map<?, ?>) JSONValue.parse(WemeManager.requestSyncBroker(activity, "wmbroker:///" + call));
	}

	private Map<?, ?> async(String call) {
		int sent = UnityPlayer.messages.size();
		WemeManager.requestAsyncBroker(activity, "wmbroker:///" + call, "Game", "OnBroker");
		// Any new message ends the wait. The empty string only serves as a non-null signal.
		Host.await(() -> UnityPlayer.messages.size() > sent ? "" : null);
		// The answer is taken as the first message after those already counted, so no other
		// message may come in between.
		String message = UnityPlayer.messages.get(sent);
		assertTrue(message, message.startsWith("Game.OnBroker: {"));
		// 15 is the length of "Game.OnBroker: ", so parsing starts at the "{".
		return (Map<?, ?>) JSONValue.parse(message.substring(15));
	}

	private static int code(Map<?, ?> answer) {
		// JSON numbers come back as a Number type, hence intValue.
		return ((Number) ((Map<?, ?>) answer.get("error")).get("code")).intValue();
	}

	private static String last(String prefix) {
		synchronized (UnityPlayer.messages) {
			String found = null;
			for (String message : UnityPlayer.messages) {
				// The last matching message wins. null, when none matches, keeps await waiting.
				found = message.startsWith(prefix) ? message : found;
			}
			return found;
		}
	}

	private static int count(String prefix) {
		synchronized (UnityPlayer.messages) {
			// Counts the messages that start with the prefix, while holding the list's monitor.
			return (int) UnityPlayer.messages.stream().filter(m -> m.startsWith(prefix)).count();
		}
	}
}
