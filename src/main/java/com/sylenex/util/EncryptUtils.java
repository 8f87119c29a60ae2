/*
 * Turns text into the cookie value in one pass: hash the key, encrypt the UTF-8 bytes, encode the
 * result in Base64.
 */
package com.sylenex.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts text for the "sylenex" cookie of the web pages: AES (ECB, PKCS5 padding) with the MD5
 * of the key as the 128-bit AES key, the result in Base64 without line breaks.
 */
public class EncryptUtils {

	public static String encrypt(String plain, String key) throws Exception {
		// An MD5 digest is always 16 bytes, so a key of any length gives a valid AES-128 key.
		byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
		byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}
