/*
 * Logs in from credentials saved in Preferences each time an intent arrives, on the IntentService
 * worker thread. For three configured package constants it uses third-party login only when an
 * open id, a full name and a login type are all stored and no password is saved; otherwise it uses
 * that package's credential login. Any other package uses the standard login.
 */
package com.android.gikoomlp.phone.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.ralrano.common.LoginTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.oem.AppConfig;

public class LoginService extends IntentService {
	
	/**
	 * These fields are static, so every instance shares them; each intent overwrites them before
	 * they are used.
	 */
	private static String mUsername;
	private static String mPassword;
	
	public LoginService() {
		super("gikoo");
	}

	public LoginService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		mUsername = Preferences.getString("username", "");
		mPassword = Preferences.getString("password", "");
		VolleyRequestHelper mRequestHelper = AppConfig.getRequestHelper();
		if (AppConfig.getPackage().equals(AppConfig.HUA_WEI_PACKAGE) ||
				AppConfig.getPackage().equals(AppConfig.HUAWEI_VGA_PACKAGE) ||
				AppConfig.HUAWEI_TE_PACKAGE.equals(AppConfig.getPackage())) {
			
			String openId = Preferences.getString("third_open_id", "");
			String fullName = Preferences.getString("third_full_name", "");
			int loginType = Preferences.getInt("third_login_type", -1);
			if (TextUtils.isEmpty(openId) || 
					TextUtils.isEmpty(fullName) || 
					loginType == -1 ||
					!TextUtils.isEmpty(mPassword)) {
				LoginTools.doHuaWeiLogin(this, mRequestHelper, mUsername, mPassword, true);
			} else {
				LoginTools.thirdPlatformLogin(this, mRequestHelper, openId, fullName, loginType);
			}
		} else {
			LoginTools.doLogin(this, mRequestHelper, mUsername, mPassword, true);
		}
	}
	
}
