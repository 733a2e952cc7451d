/*
 * Symmetric string encryption: encodeString packs a random IV and then the cipher text into one
 * Base64 string, and decodeString reads the first 16 decoded bytes back as the IV and decrypts the
 * rest. So the two methods must agree on this layout and be given the same key string.
 */
package com.valdaria.weme.util;

import android.util.Base64;

import com.valdaria.weme.WmLog;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 (CBC, PKCS5 padding) with a 32-byte key; the text is the Base64 of a random IV followed
 * by the cipher text. Both methods give null on failure.
 */
public final class AES256Cipher {

	private static final String TAG = "AES256Cipher";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private AES256Cipher() {
	}

	public static String encodeString(final String key, final String plainText) {
		try {
			byte[] iv = new byte[16];
			// A fresh IV per call means the same text and key give a different result each time.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// The key is the string's UTF-8 bytes as they are, so it must encode to 16, 24 or 32
			// bytes or init throws and null comes back; 32 bytes gives AES-256.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
			byte[] out = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			WmLog.e(TAG, "encodeString: " + e);
			return null;
		}
	}

	public static String decodeString(final String key, final String encodedText) {
		try {
			byte[] in = Base64.decode(encodedText, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// A decoded input shorter than 16 bytes makes the IV spec throw, which the catch below
			// turns into null.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(in, 0, 16));
			return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
		} catch (Exception e) {
			WmLog.e(TAG, "decodeString: " + e);
			return null;
		}
	}
}
