/*
 * Takes a nonce, a package name and a c callback. a.a(IBinder) only casts, so the binder must
 * itself implement d.
 */
package com.unity3d.player.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface d
{
	void a(int nonce, String packageName, c listener) throws RemoteException;

	abstract class a extends Binder implements d
	{
		public static d a(IBinder binder)
		{
			return (d)binder;
		}
	}
}
