// Stand-in for the licensing service that the licence check binds (a licence server): always refuses.
package licensing;

import com.unity3d.player.a.c;
import com.unity3d.player.a.d;

import android.os.RemoteException;

/** Answers every request "not licensed" for its nonce and package, unsigned: no key can be had. */
public class LicensingService extends d.a
{
	static final int NOT_LICENSED = 1;

	@Override
	public void a(int nonce, String packageName, c listener) throws RemoteException
	{
		listener.a(NOT_LICENSED, NOT_LICENSED + "|" + nonce + "|" + packageName, null);
	}
}
