/*
 * Runs the licence check end to end under Robolectric. Each test hands the helper a service
 * binder, which it registers for the component the check binds to, then reads what the policy
 * recorded and what the callback heard. The three binders refuse, never answer, or answer LICENSED
 * with a signature the generated key never made, and all three must end with the callback told not
 * allowed. Answers can arrive on other threads, so the shared fields are volatile and the helper
 * polls them.
 */
package com.unity3d.player.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.Base64;

import licensing.LicensingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import test.ImplicitServiceIntents;

/** The licence check as the host runs it, against the refusing stand-in and the host's own answers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImplicitServiceIntents.class)
public class LicenceCheckTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Boxed so that null means nothing has been recorded yet. Volatile because the policy and the
	 * callback can run on threads other than the test's.
	 */
	private volatile Integer recorded; // what the host's policy recorded
	private volatile String heard; // what the host's callback heard

	@Test
	public void refusalIsNotAllowed() throws Exception
	{
		// wait is false because the refusal comes back without advancing the main looper's clock.
		e check = check(new LicensingService(), false);
		assertEquals(Integer.valueOf(g.NOT_LICENSED), recorded);
		assertEquals("not allowed", heard);
		// check is itself the ServiceConnection it binds with, so finding it among the unbound
		// connections shows the check unbound after the answer.
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(check));
		// Read through reflection before a() is called, so the handler's thread can still be
		// joined afterwards.
		Thread thread = ((android.os.Handler) org.robolectric.util.ReflectionHelpers.getField(check, "h")).getLooper().getThread(); // e's thread
		check.a();
		// Waits at most 5 seconds; the next assertion then requires that a() ended the thread.
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void noAnswerTimesOut() throws Exception
	{
		// This binder ignores every call, so no answer ever comes and the outcome rests on the
		// check's own timeout. wait=true advances the main looper's clock by 10 seconds so that
		// timeout can fire.
		check(new d.a()
		{
			public void a(int nonce, String packageName, c listener)
			{
			}
		}, true).a();
		// The recorded value differs from the NOT_LICENSED that a refusal records, so the policy
		// can tell a timeout from a refusal.
		assertEquals(Integer.valueOf(-1), recorded);
		assertEquals("not allowed", heard);
	}

	@Test
	public void licensedAnswerThatDoesNotVerifyIsNotAllowed() throws Exception
	{
		check(new d.a()
		{
			public void a(int nonce, String packageName, c listener) throws android.os.RemoteException
			{
				// These 128 bytes were never signed by the key pair made in check, so verification
				// must fail even though the code, nonce and package in the data match the request.
				String forged = Base64.getEncoder().encodeToString(new byte[128]);
				listener.a(g.LICENSED, g.LICENSED + "|" + nonce + "|" + packageName, forged);
			}
		}, false).a();
		assertEquals(Integer.valueOf(g.NOT_LICENSED), recorded);
		assertEquals("not allowed", heard);
	}

	/** The host's part: registers the service for e's bind, hands e a policy, a key and a callback, waits for the answer. */
	private e check(d.a service, boolean wait) throws Exception
	{
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("licensing", "LicensingService"), service);
		// A fresh 1024-bit RSA pair is made on each call. Only its public half, as Base64 of its
		// X.509 encoding, goes to the check.
		KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
		keys.initialize(1024);
		i policy = new i()
		{
			public void a(int response, String signedData)
			{
				recorded = response;
			}

			public boolean a()
			{
				// The null check avoids unboxing a null before any response has been recorded.
				return recorded != null && recorded == g.LICENSED;
			}
		};
		e check = new e(app, policy, Base64.getEncoder().encodeToString(keys.generateKeyPair().getPublic().getEncoded()));
		check.a(new f()
		{
			public void a()
			{
				heard = "allowed";
			}

			public void b()
			{
				heard = "not allowed";
			}
		});
		// Runs the bind and any callbacks already posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		if (wait)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		}
		// Polls the wall clock for up to 5 seconds because the answer may be delivered on another
		// thread. It returns with heard still null if nothing comes.
		for (long end = System.currentTimeMillis() + 5000; heard == null && System.currentTimeMillis() < end; )
		{
			Thread.sleep(10);
		}
		return check;
	}
}
