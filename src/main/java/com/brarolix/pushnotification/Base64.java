package com.brarolix.pushnotification;

/**
 * Standard Base64, in which push messages carry their text.
 */
public class Base64
{
	public static byte[] decode(String s)
	{
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
