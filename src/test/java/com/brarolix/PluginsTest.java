/*
 * Robolectric tests that drive the game's Android plugins and check the "Object.Method: text"
 * messages they post to UnityPlayer.messages, an ordered static list. Setup builds the main
 * activity and binds a scripted billing service for the vending billing component. The billing,
 * push and SMS tests feed in platform events such as activity results, broadcasts and service
 * starts, and then compare the messages. The await helper idles the main looper until a named
 * message appears.
 */
package com.brarolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.StandInBillingService;
import com.brarolix.InAppBilling.BillingManager;
import com.brarolix.newwesocialplugin.NewWesocialManager;
import com.brarolix.pushnotification.Manager;
import com.brarolix.pushnotification.PushService;
import com.lorvonix.VikingCraft.VikingLib;
import com.unity3d.player.UnityPlayer;
import com.valdaria.wememanager.WemeManagerActivity;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
	private Activity activity;
	private Application app;
	private StandInBillingService play;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(WemeManagerActivity.class).setup().get();
		app = RuntimeEnvironment.getApplication();
		play = new StandInBillingService(app);
		// Binding to this component returns play's binder, so BillingManager talks to the service
		// this test controls.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), play);
		// The message list is shared static state, and clearing it keeps earlier tests' messages
		// out of these assertions.
		UnityPlayer.messages.clear();
	}

	/** Idles the main looper until a message to object.method comes, and answers its text. */
	private static String await(String objectMethod) throws InterruptedException {
		// Up to 500 rounds with a 10 ms sleep, about five seconds, before failing. The list is
		// read under its lock, as the synchronized block allows other threads to add to it.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (UnityPlayer.messages) {
				for (String m : UnityPlayer.messages) {
					// Given objectMethod "InAppBilling.OnIabSetupFinished", the message
					// "InAppBilling.OnIabSetupFinished: Succeed" gives "Succeed", which is the
					// substring after length + 2 characters.
					if (m.startsWith(objectMethod + ": ")) return m.substring(objectMethod.length() + 2);
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError(objectMethod + " never came: " + UnityPlayer.messages);
	}

	/** Buys, and plays the buy screen's end as Android hands it to the main activity. */
	private String buy(BillingManager billing) throws InterruptedException {
		// Clearing first lets await find this buy's result and not an earlier one with the same
		// name.
		UnityPlayer.messages.clear();
		billing.Buy("gem", "p1");
		ShadowActivity shadow = shadowOf(activity);
		Intent data = new Intent();
		// finishBuy returns the result code and fills data for this buy, according to what
		// payNextBuy set up before it.
		int resultCode = play.finishBuy(data);
		// Uses the request code from the plugin's startIntentSenderForResult, so the result
		// reaches the pending buy.
		shadow.callOnActivityResult(shadow.getLastIntentSenderRequest().requestCode, resultCode, data);
		return await("InAppBilling.OnIabPurchaseFinished");
	}

	private String consume(BillingManager billing, String json) throws InterruptedException {
		UnityPlayer.messages.clear();
		billing.ConsumeFinish(json);
		return await("InAppBilling.OnConsumeFinished");
	}

	@Test
	public void billingBuysConsumesAndReportsOwned() throws Exception {
		KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
		KeyPair mine = keys.generateKeyPair();
		// The Base64 of the X.509-encoded public key, which is the form the billing setup is
		// given.
		String publicKey = Base64.encodeToString(mine.getPublic().getEncoded(), Base64.NO_WRAP);
		BillingManager billing = BillingManager.instance();
		billing.StartBillingService(publicKey, app.getPackageName());
		await("InAppBilling.OnQueryInventoryFinished");
		// Setup reports first and the inventory query second; nothing is owned yet, so no message
		// comes between them.
		assertEquals(Arrays.asList("InAppBilling.OnIabSetupFinished: Succeed", "InAppBilling.OnQueryInventoryFinished: Succeed"),
				UnityPlayer.messages);

		// No payment has been set up yet, so this buy reports Failure.
		assertEquals("Failure", buy(billing));
		// paid, but signed by another key or unsigned: not bought
		play.payNextBuy(keys.generateKeyPair().getPrivate());
		assertEquals("Failure", buy(billing));
		play.payNextBuy(null);
		assertEquals("Failure", buy(billing));
		play.payNextBuy(mine.getPrivate());
		String bought = buy(billing);
		// The buy result is JSON whose signedData holds the purchase as JSON text, carrying the
		// item id and the payload that were passed to Buy.
		JSONObject signed = new JSONObject(new JSONObject(bought).getString("signedData"));
		assertEquals("gem", signed.getString("productId"));
		assertEquals("p1", signed.getString("developerPayload"));

		// owned until consumed: the next start reports it before the inventory's end, and leaves out
		// the owned purchases whose signature doesn't verify
		billing.EndBillingService();
		// Ending the service unbinds the one connection that was made at start.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		UnityPlayer.messages.clear();
		billing.StartBillingService(publicKey, app.getPackageName());
		await("InAppBilling.OnQueryInventoryFinished");
		// A purchase still owned from the last session comes back as OnIabPurchaseMissingFinished
		// with the same JSON the buy returned, between setup and the inventory's end.
		assertEquals(Arrays.asList("InAppBilling.OnIabSetupFinished: Succeed", "InAppBilling.OnIabPurchaseMissingFinished: " + bought,
				"InAppBilling.OnQueryInventoryFinished: Succeed"), UnityPlayer.messages);

		// JSON without the signature consumes nothing
		UnityPlayer.messages.clear();
		billing.ConsumeFinish(new JSONObject().put("signedData", signed.toString()).toString());
		shadowOf(Looper.getMainLooper()).idle();
		// signedData without a signature gets no consume reply at all, so the list is still empty
		// after one idle.
		assertEquals(0, UnityPlayer.messages.size());
		assertEquals("Succeed", consume(billing, bought));
		// The first consume succeeds; the second fails because the purchase is no longer owned.
		assertEquals("Failure", consume(billing, bought));

		// after the end, a result for another request does not reach billing
		billing.EndBillingService();
		// The test has no assertion after this, so it fails only if delivering request code 1 with
		// a null Intent throws.
		shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, null);
	}

	@Test
	public void billingSetupFailsWithoutBillingService() throws Exception {
		// The billing bind action is made unbindable, so setup reports Failure.
		shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		BillingManager.instance().StartBillingService("key", app.getPackageName());
		assertEquals("Failure", await("InAppBilling.OnIabSetupFinished"));
	}

	/** The host's part: runs each PushService start that the GCM receiver asked for. */
	private void runPushService() {
		// Idling first delivers pending broadcasts, so their receivers can queue service starts.
		// Each queued PushService start then runs through create, handleIntent and destroy, and
		// other started services are skipped.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (new ComponentName(app, PushService.class).equals(started.getComponent())) {
				Robolectric.buildIntentService(PushService.class, started).create().handleIntent().destroy();
			}
		}
	}

	private void push(String text) {
		// A C2DM receive broadcast to this package that carries the text as Base64 in the
		// "message" extra.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("message", Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT)));
		runPushService();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void pushRegistersAndNotifies() throws Exception {
		Manager push = Manager.instance();
		// Push messages then come as "Push.OnPush: ...".
		push.RegisterMethod("Push", "OnPush");
		push.NotificationInit("42");
		// Init with sender id 42 queues registration; running the service gives a token that
		// starts with "42:".
		runPushService();
		String token = push.GetToken();
		assertTrue(token, token.startsWith("42:"));
		assertEquals(Arrays.asList("Push.OnPush: RegisterOK"), UnityPlayer.messages);

		// with a token stored: RegisterOK at once, then again with the new id
		UnityPlayer.messages.clear();
		// With a token stored, init posts RegisterOK at once and registers again in the service.
		// That gives a second message and a new token.
		push.NotificationInit("42");
		assertEquals(Arrays.asList("Push.OnPush: RegisterOK"), UnityPlayer.messages);
		runPushService();
		assertEquals(2, UnityPlayer.messages.size());
		assertNotEquals(token, push.GetToken());

		// Notifications are checked while the game is marked not running.
		push.SetRunning(false);
		// "Hi&Sale" is split at '&' into the title Hi and the text Sale.
		push("Hi&Sale");
		Notification shown = shadowOf(notifications()).getNotification(0);
		assertEquals("Hi", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals("Sale", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertEquals("server", push.GetPushMessage());
		// GetPushMessage returns "server" once after a shown notification, and then the text
		// "null".
		assertEquals("null", push.GetPushMessage());
	}

	@Test
	public void pushNoNotificationWhileRunningOrWithoutTitle() {
		// The first push is sent before SetRunning(false). The second has no '&' and so no title.
		// Neither leaves a notification.
		push("Hi&Sale");
		Manager.instance().SetRunning(false);
		push("Hello");
		assertEquals(0, shadowOf(notifications()).size());
		assertEquals("null", Manager.instance().GetPushMessage());
	}

	/** A GSM SMS-DELIVER PDU from 1234 with the body in UCS-2. */
	private static byte[] pdu(String body) {
		// UTF-16BE equals UCS-2 for characters in the basic plane, at two bytes each, so "Bye"
		// gives 6 bytes.
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		// The header's last entry is the body's byte count, and the text bytes are appended right
		// after the header.
		byte[] head = { 0, 4, 4, (byte) 0x81, 0x21, 0x43, 0, 8, 0x62, 0x21, 0x71, 0x21, 0x43, 0, 0, (byte) text.length };
		byte[] pdu = Arrays.copyOf(head, head.length + text.length);
		System.arraycopy(text, 0, pdu, head.length, text.length);
		return pdu;
	}

	@Test
	public void relaysSms() {
		NewWesocialManager sms = NewWesocialManager.instance();
		sms.RegisterMethod("Sms", "OnSms");
		sms.StartNewWesocialPlugIn();
		// Two PDUs in one broadcast; each is relayed as its own message, in order.
		Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu("Code 1234"), pdu("Bye") });
		app.sendBroadcast(received);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Sms.OnSms: Code 1234", "Sms.OnSms: Bye"), UnityPlayer.messages);

		sms.EndNewWesocialPlugIn();
		app.sendBroadcast(received);
		shadowOf(Looper.getMainLooper()).idle();
		// After the end, the same broadcast adds nothing, so the count stays at 2.
		assertEquals(2, UnityPlayer.messages.size());
		// The device UUID equals the first '/'-separated field of VikingLib's device info.
		assertEquals(VikingLib.instance().GetDeviceInfo().split("/")[0], sms.GetDeviceUUID());
	}
}
