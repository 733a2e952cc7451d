/*
 * Two-method callback: g calls a() when the policy allows and b() otherwise.
 */
package com.unity3d.player.a;

public interface f
{
	void a();

	void b();

	enum a
	{
		MISSING_PERMISSION
	}
}
