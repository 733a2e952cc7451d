/*
 * Decodes standard Base64, turning the IllegalArgumentException for malformed input into the
 * checked exception b, which g catches.
 */
package com.unity3d.player.b;

import android.util.Base64;

public final class a
{
	public static byte[] a(String data) throws b
	{
		try
		{
			return Base64.decode(data, Base64.DEFAULT);
		}
		catch (IllegalArgumentException ex)
		{
			throw new b(ex);
		}
	}
}
