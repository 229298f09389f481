package com.android.galnotec.phone.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import android.util.Base64;

import com.ralrano.common.Preferences;

/**
 * 华为网页的身份参数：当前账号经 DES/ECB/PKCS5Padding 加密后 Base64 编码（再做 URL 编码），
 * 以及普通的 Base64 编码。
 */
public class DESUtils {

	/** DES uses the first 8 bytes of this key. */
	private static final String AUTH_KEY = "DES_KEY_PLACEHOLDER";

	/** The "Auth" value of the web pages: the encrypted account name, ready for a query string. */
	public static String getUserAuth() {
		String account = Preferences.getString("account_name", "");
		try {
			DESKeySpec spec = new DESKeySpec(AUTH_KEY.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(spec));
			byte[] out = cipher.doFinal(account.getBytes("UTF-8"));
			return URLEncoder.encode(Base64.encodeToString(out, Base64.NO_WRAP), "UTF-8");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getBase64(String text) {
		try {
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
