/*
 * Policy in which g records each answer through a(int, String) and which it then asks, through
 * a(), whether to allow.
 */
package com.unity3d.player.a;

public interface i
{
	void a(int response, String signedData);

	boolean a();
}
