/*
 * Lazily created singleton whose getCode() draws each of the 4 characters independently from
 * SecureRandom.
 */
package com.android.galnotec.phone.view;

import java.security.SecureRandom;

/**
 * 验证码生成器（单例）：每次 getCode() 生成一个新的 4 位字母数字验证码。
 */
public class VerificationCodeView {

	private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
	private static final int LENGTH = 4;

	private static VerificationCodeView instance;

	private final SecureRandom random = new SecureRandom();

	private VerificationCodeView() {
	}

	public static synchronized VerificationCodeView getInstance() {
		if (instance == null) {
			instance = new VerificationCodeView();
		}
		return instance;
	}

	public String getCode() {
		StringBuilder code = new StringBuilder(LENGTH);
		for (int i = 0; i < LENGTH; i++) {
			code.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return code.toString();
	}
}
