/*
 * Callback that takes a response code, the signed data and its signature; its nested abstract
 * class makes implementations Binder objects.
 */
package com.unity3d.player.a;

import android.os.Binder;
import android.os.RemoteException;

public interface c
{
	void a(int responseCode, String signedData, String signature) throws RemoteException;

	abstract class a extends Binder implements c
	{
	}
}
