/*
 * Checked exception that wraps its cause; a.a throws it for malformed Base64.
 */
package com.unity3d.player.b;

public final class b extends Exception
{
	public b(Throwable cause)
	{
		super(cause);
	}
}
