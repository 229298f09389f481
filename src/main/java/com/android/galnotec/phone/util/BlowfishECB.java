/*
 * Encrypts strings with Blowfish in ECB mode under a key fixed at construction and returns the
 * ciphertext as lowercase hex.
 */
package com.android.galnotec.phone.util;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish/ECB/PKCS5Padding，用于登录时加密密码；结果为小写十六进制字符串。
 * Blowfish 的密钥最长 56 字节，更长的密钥只取前 56 字节。
 */
public class BlowfishECB {

	private static final int MAX_KEY_BYTES = 56;

	private final SecretKeySpec key;

	public BlowfishECB(String key) {
		byte[] bytes = utf8(key);
		if (bytes.length > MAX_KEY_BYTES) {
			// Example: a 60-byte UTF-8 key keeps bytes 0 to 55. Shorter keys are used whole.
			bytes = Arrays.copyOf(bytes, MAX_KEY_BYTES);
		}
		this.key = new SecretKeySpec(bytes, "Blowfish");
	}

	public String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// Padding makes the output a multiple of 8 bytes, so even an empty text gives one
			// block, which is 16 hex digits.
			byte[] out = cipher.doFinal(utf8(text));
			StringBuilder hex = new StringBuilder(out.length * 2);
			for (byte b : out) {
				// The mask stops negative bytes from sign-extending, so -1 prints as "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
