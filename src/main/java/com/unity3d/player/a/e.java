/*
 * Sends requests to a bound Android service and delivers each outcome to a callback. a(f) either
 * answers at once from the checker g or builds a g request, binds the service if needed and queues
 * the request in l. Once connected, b() sends each queued request with an a callback and moves it
 * into k. Each a callback schedules a 10-second timeout on the private handler h, and the
 * service's answer is posted to h and handled only while its request is still in k. A request
 * leaves k on answer or timeout, and the service is unbound when k becomes empty.
 */
package com.unity3d.player.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

public final class e implements ServiceConnection
{
	/**
	 * Rewritten in place by the first static block: after class load each element holds the
	 * negation of the value written here.
	 */
	protected static byte a_4[] = {-99, -111, -109, -46, -97, -110, -100, -114, -111, -105, -100, -46, -118, -101, -110, -100, -105, -110, -103, -46, -108, -105, -99, -101, -110, -115, -105, -110, -103, -46, -73, -76, -105, -99, -101, -110, -115, -101, -82, -101, -115, -117, -108, -116, -76, -105, -115, -116, -101, -110, -101, -114};
	/**
	 * Filled once by the static block; a(f) turns it into the Intent action string with new
	 * String(b).
	 */
	protected static byte b[];

	static 
	{
		byte xorBytes[] = {54, 51, 22, 28, 26, 17, 12, 22, 17, 24, 44, 26, 13, 9, 22, 28, 26};
		// Decode the byte tables: negate a_4, then build b from its first 30 bytes followed by the XOR-decoded tail
		b = new byte[xorBytes.length + 30];
		// b gets 17 + 30 = 47 bytes. The loop walks all 52 bytes of a_4, and at index 0 to 16 it
		// also fills b[30] to b[46], so every slot of b is written.
		for (int index = 0; index < a_4.length; index++)
		{
			a_4[index] = (byte)(-a_4[index]);
			if (index < 30)
			{
				b[index] = a_4[index];
				if (index < xorBytes.length)
				{
					b[index + 30] = (byte)(xorBytes[index] ^ 0x7f);
				}
			}
		}
	}

	/**
	 * Source of the random int given to each new g request; assigned in the second static block.
	 */
	private static final SecureRandom c;

	/**
	 * Null until onServiceConnected and again after c() or onServiceDisconnected; a(f) binds only
	 * while it is null.
	 */
	private d d_2;
	/**
	 * Requests sent to the service and still waiting for an answer or a timeout; package-visible
	 * because e$a$2 reads it.
	 */
	final Set k = new HashSet();
	/**
	 * Requests created while unbound, waiting for b() to send them.
	 */
	private final Queue l = new LinkedList();
	private final   Context f_2;
	private final    i g;
	/**
	 * Parsed once in the constructor and passed to each request together with the service's
	 * answer.
	 */
	PublicKey e_3;
	private final String i;
	private final String j;
	/**
	 * Runs every timeout and every answer on one thread named after the package, so those never
	 * overlap each other.
	 */
	private Handler h;
	
	public e(Context context, i stateChecker, String publicKey)
	{
		this.f_2 = context;
		this.g = stateChecker;
		// The key is parsed before the thread starts, so a bad key throws without leaving a
		// running HandlerThread behind.
		this.e_3 = a(publicKey);
		this.i = this.f_2.getPackageName();
		this.j = a(context, this.i);
		HandlerThread ht = new HandlerThread(this.i);
		ht.start();
		this.h = new Handler(ht.getLooper());
	}

	private static String a(Context context, String packageName)
	{
		String versionCode = "";
		try
		{
			versionCode = String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
		}
		catch (PackageManager.NameNotFoundException ex)
		{
		}
		return versionCode;
	}

	/**
	 * Decodes the string with com.unity3d.player.b.a.a and parses the bytes as an X.509-encoded
	 * RSA key. A missing RSA algorithm becomes a RuntimeException; a decode failure or a bad key
	 * spec becomes an IllegalArgumentException.
	 */
	private static PublicKey a(String base64EncodedPublicKey)
	{
		try
		{
			byte[] decodedKey = com.unity3d.player.b.a.a(base64EncodedPublicKey);
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
		}
		catch (NoSuchAlgorithmException nsae)
		{
			throw new RuntimeException(nsae);
		}
		catch (com.unity3d.player.b.b bde)
		{
			throw new IllegalArgumentException(bde);
		}
		catch (InvalidKeySpecException ex)
		{
			throw new IllegalArgumentException(ex);
		}
	}

	/**
	 * Only k is checked, so requests still waiting in l do not keep the service bound.
	 */
	private synchronized void a(g request)
	{
		this.k.remove(request);
		if (this.k.isEmpty())
		{
			c();
		}
	}

	/**
	 * Callers hold the lock and have d_2 set. A request that throws RemoteException on sending is
	 * failed through b(g) and never enters k.
	 */
	private void b()
	{
		while (true)
		{
			g request = (g)this.l.poll();
			if (request == null)
			{
				return;
			}
			try
			{
				this.d_2.a(request.b(), request.c(), new a(request));
				this.k.add(request);
			}
			catch (RemoteException ex)
			{
				b(request);
			}
		}
	}

	static void access$3200(e client, g request)
	{
		client.a(request);
	}

	/**
	 * Reports -1 with null data to g, then runs the request's callback a() if g.a() now returns
	 * true, else its b().
	 */
	private synchronized void b(g request)
	{
		this.g.a(-1, null);
		if (this.g.a())
		{
			request.a().a();
		}
		else
		{
			request.a().b();
		}
	}

	private void c()
	{
		// unbindService throws IllegalArgumentException for a connection that is not registered,
		// which is ignored; clearing d_2 makes the next a(f) bind again.
		if (this.d_2 != null)
		{
			try
			{
				this.f_2.unbindService(this);
			}
			catch (IllegalArgumentException ex)
			{
			}
			this.d_2 = null;
		}
	}

	/**
	 * After the looper quits, timeouts and answers posted to h never run.
	 */
	public final synchronized void a()
	{
		c();
		this.h.getLooper().quit();
	}

	/**
	 * When g.a() already returns true the callback's a() runs at once and the service is never
	 * contacted; otherwise the request carries a random int, the package name and the version
	 * code.
	 */
	public final synchronized void a(f callback)
	{
		if (this.g.a())
		{
			callback.a();
		}
		else
		{
			g request = new g(this.g, new b(), callback, c.nextInt(), this.i, this.j);
			if (this.d_2 == null)
			{
				try
				{
					// Flag 1 is Context.BIND_AUTO_CREATE. If binding starts, the request waits in
					// l until onServiceConnected drains it; if bindService returns false the
					// request fails at once.
					if (this.f_2.bindService(new Intent(new String(b)), this, 1))
					{
						this.l.offer(request);
					}
					else
					{
						b(request);
					}
				}
				catch (SecurityException ex)
				{
					f.a errorCode = f.a.MISSING_PERMISSION;
				}
			}
			else
			{
				this.l.offer(request);
				b();
			}
		}
	}

	@Override
	public final synchronized void onServiceConnected(ComponentName name, IBinder service)
	{
		// Sends every request queued while the bind was pending.
		this.d_2 = d.a.a(service);
		b();
	}

	@Override
	public final synchronized void onServiceDisconnected(ComponentName name)
	{
		// Requests already in k stay there; their timeouts still fire and fail them.
		this.d_2 = null;
	}

	final class a extends c.a
	{
		final g b;
		Runnable c;

		public a(g request)
		{
			this.b = request;
			e.a receiver = this;
			this.c = new Runnable()
			{
				@Override
				public final void run()
				{
					// Timed out waiting for a result: fail the request and release it
					receiver.outer$0$().b(receiver.b);
					e.access$3200(receiver.outer$0$(), receiver.b);
				}
			};
			// 10000L ms is a 10-second limit, counted from when this callback is built, just
			// before the request is sent.
			e.this.h.postDelayed(this.c, 10000L);
		}

		@Override
		public final void a(int responseCode, String signedData, String signature)
		{
			// The answer is not handled on the calling thread but posted to h, the thread that
			// runs the timeouts.
			e.this.h.post(new e$a$2(this, responseCode, signedData, signature));
		}

		final e outer$0$()
		{
			return e.this;
		}
	}

	// The service's answer, run on e's thread: while its request is in progress, stop its time-out, check the answer and finish it
	final class e$a$2 implements Runnable
	{
		private final e.a listener;
		private final int responseCode;
		private final String signedData;
		private final String signature;

		e$a$2(e.a listener, int responseCode, String signedData, String signature)
		{
			this.listener = listener;
			this.responseCode = responseCode;
			this.signedData = signedData;
			this.signature = signature;
		}

		@Override
		public final void run()
		{
			// under e's lock: a request is in progress from when b() has sent it, which may be after the answer was posted
			synchronized (e.this)
			{
				// A request that timed out has already left k, so a late answer is dropped here
				// and the request's callback never runs twice.
				if (e.this.k.contains(this.listener.b))
				{
					// Cancel the timeout first so it cannot fail a request that already has an
					// answer.
					e.this.h.removeCallbacks(this.listener.c);
					this.listener.b.a(e.this.e_3, this.responseCode, this.signedData, this.signature);
					e.access$3200(e.this, this.listener.b);
				}
			}
		}
	}

	static
	{
		c = new SecureRandom();
	}
}
