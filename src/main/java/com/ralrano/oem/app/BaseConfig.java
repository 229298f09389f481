package com.ralrano.oem.app;

import com.ralrano.common.Preferences;

/**
 * Base of the variant configs: package name, backend domain and host, and theme ids.
 * The system property "app.host", when set, replaces the host the variant gives.
 */
public abstract class BaseConfig {

	protected String appPackageName;
	protected String appDomain;
	protected String appHost;
	protected int mainThemeResId;
	protected int msgCenterThemeResId;
	protected int noticeThemeResId;

	public abstract void initConfig();

	public String getAppPackageName() {
		return appPackageName;
	}

	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}

	public String getAppDomain() {
		return appDomain;
	}

	public void setAppDomain(String appDomain) {
		this.appDomain = appDomain;
	}

	public String getAppHost() {
		String host = System.getProperty("app.host");
		if (host != null && host.length() > 0) {
			return host;
		}
		return appHost;
	}

	public void setAppHost(String appHost) {
		this.appHost = appHost;
	}

	/** The token the last login stored. */
	public String getAppToken() {
		return Preferences.getString("token", "");
	}

	/**
	 * Uses another company domain: the tenant part of the host (the first label after
	 * "http://", e.g. tenant21 in http://tenant21.platform.example/api/v1/) becomes the domain.
	 */
	public void changeDomainAndHost(String domain) {
		setAppDomain(domain);
		if (appHost == null) {
			return;
		}
		int start = appHost.indexOf("://");
		start = start < 0 ? 0 : start + 3;
		int end = appHost.indexOf('.', start);
		if (end > start) {
			setAppHost(appHost.substring(0, start) + domain + appHost.substring(end));
		}
	}

	public int getMainThemeResId() {
		return mainThemeResId;
	}

	public void setMainThemeResId(int mainThemeResId) {
		this.mainThemeResId = mainThemeResId;
	}

	public int getMsgCenterThemeResId() {
		return msgCenterThemeResId;
	}

	public void setMsgCenterThemeResId(int msgCenterThemeResId) {
		this.msgCenterThemeResId = msgCenterThemeResId;
	}

	public int getNoticeThemeResId() {
		return noticeThemeResId;
	}

	public void setNoticeThemeResId(int noticeThemeResId) {
		this.noticeThemeResId = noticeThemeResId;
	}
}
