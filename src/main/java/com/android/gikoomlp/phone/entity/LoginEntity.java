/*
 * Has no fields or methods, so only its type carries meaning.
 */
package com.android.gikoomlp.phone.entity;

import java.io.Serializable;

/**
 * 登录结果（MPSApplication.storeLoginParams 只记录其类型）。
 */
public class LoginEntity implements Serializable {

	private static final long serialVersionUID = 1L;
}
