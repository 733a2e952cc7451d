/*
 * Holds one licence request's policy, callback, nonce and package name, and turns the service's
 * answer into one callback call. The answer is verified and downgraded to NOT_LICENSED when
 * verification fails. It is then recorded in the policy, and the policy's a() chooses callback a()
 * or b().
 */
package com.unity3d.player.a;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;

final class g
{
	static final int LICENSED = 0;
	static final int NOT_LICENSED = 1;

	private final i policy;
	private final f callback;
	private final int nonce;
	private final String packageName;

	g(i policy, b unused, f callback, int nonce, String packageName, String versionCode)
	{
		this.policy = policy;
		this.callback = callback;
		this.nonce = nonce;
		this.packageName = packageName;
	}

	f a()
	{
		return this.callback;
	}

	int b()
	{
		return this.nonce;
	}

	String c()
	{
		return this.packageName;
	}

	// Any answer but "not licensed" counts only when signed by the key's owner for this request: "code|nonce|package"
	void a(PublicKey key, int responseCode, String signedData, String signature)
	{
		int response = responseCode;
		// NOT_LICENSED skips verification, since downgrading it would change nothing.
		if (response != NOT_LICENSED && !b(key, response, signedData, signature))
		{
			response = NOT_LICENSED;
		}
		// The policy receives the possibly downgraded code, so an unsigned 0 is recorded as 1.
		this.policy.a(response, signedData);
		if (this.policy.a())
		{
			this.callback.a();
		}
		else
		{
			this.callback.b();
		}
	}

	private boolean b(PublicKey key, int responseCode, String signedData, String signature)
	{
		if (signedData == null || signature == null)
		{
			return false;
		}
		try
		{
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(signedData.getBytes("UTF-8"));
			// A malformed Base64 signature makes b.a.a throw b, which ends in false.
			if (!verifier.verify(com.unity3d.player.b.a.a(signature)))
			{
				return false;
			}
		}
		catch (GeneralSecurityException ex)
		{
			return false;
		}
		catch (UnsupportedEncodingException ex)
		{
			return false;
		}
		catch (com.unity3d.player.b.b ex)
		{
			return false;
		}
		// The regex escapes "|", which is regex alternation. With nonce 42 and package com.x,
		// "0|42|com.x|..." for code 0 passes and "0|41|com.x" fails; fields after the third are
		// ignored.
		String[] fields = signedData.split("\\|");
		return fields.length >= 3 && fields[0].equals(String.valueOf(responseCode))
				&& fields[1].equals(String.valueOf(this.nonce)) && fields[2].equals(this.packageName);
	}
}
