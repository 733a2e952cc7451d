/*
 * Prepares the Robolectric application so that code under test sees a connected Wi-Fi network,
 * four declared network permissions and a fixed Android id, and gives tests helpers that drive the
 * main looper and fetch URLs. prepare must run before any code that checks the network or the
 * permissions. await and idle let other threads make progress while the main-looper work they post
 * still gets run. get turns any I/O failure into a test failure.
 */
package com.valdaria.weme.broker;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PermissionInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The host's part for the bridge's tests: a network, the SDK's permissions, a device id, waiting, the servers' stand-in. */
public final class Host {
	public static Application prepare() {
		Application app = RuntimeEnvironment.getApplication();
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		// newInstance takes no type name, so the field is set by reflection and getTypeName
		// answers "WIFI".
		org.robolectric.util.ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		// Each short name gets the "android.permission." prefix, so "INTERNET" is registered as
		// android.permission.INTERNET with the shadow package manager.
		for (String name : new String[] { "INTERNET", "ACCESS_WIFI_STATE", "CHANGE_WIFI_STATE", "ACCESS_NETWORK_STATE" }) {
			PermissionInfo info = new PermissionInfo();
			info.name = "android.permission." + name;
			shadowOf(app.getPackageManager()).addPermissionInfo(info);
		}
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		return app;
	}

	/** idles the main looper until the value is there (10 s at most) */
	public static <T> T await(Supplier<T> value) {
		// Up to 1000 rounds of about 10 ms each. The loop stops at the first non-null read, and
		// the value is read twice more afterwards, so the supplier must keep answering non-null
		// once it has.
		for (int i = 0; i < 1000 && value.get() == null; i++) {
			idle(10);
		}
		assertNotNull("no answer", value.get());
		return value.get();
	}

	public static void idle(long ms) {
		// Runs every task queued on the main looper first, so callbacks that other threads have
		// posted get run. The sleep then gives those threads time to post more.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interrupt becomes a test failure rather than being swallowed.
			throw new AssertionError(e);
		}
	}

	/** a GET to the servers' stand-in; the body, null when it answers no 200 */
	public static String get(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			// getResponseCode sends the request. On any code other than 200 the body is never
			// read.
			if (c.getResponseCode() != 200) {
				return null;
			}
			try (InputStream in = c.getInputStream()) {
				// The whole body is read and decoded as UTF-8. A bad URL or an I/O error lands in
				// the catch.
				return new String(in.readAllBytes(), "UTF-8");
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
