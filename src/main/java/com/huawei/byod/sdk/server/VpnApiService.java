/*
 * Adapts the IVpnApiService interface onto the static SvnApiService API. Each public method
 * forwards its arguments to the SvnApiService method of the same name and returns that result
 * unchanged. Building an instance starts the access agent through AccAgentStub with the given
 * Context, so that side effect comes before any VPN call. initWithoutLogin and the three login
 * overloads first record the username with AccAgentStub.setUserLogin and only then forward, so the
 * agent holds the name even when the login call fails. The class keeps no fields of its own; any
 * state sits behind the static services.
 */
package com.huawei.byod.sdk.server;

import android.content.Context;

import com.base.AccAgentStub;
import com.huawei.idesk.sdk.server.IVpnApiService;
import com.huawei.idesk.sdk.server.IVpnCallBack;
import com.huawei.svn.sdk.server.CertificateInfo;
import com.huawei.svn.sdk.server.SvnApiService;
import com.huawei.svn.sdk.server.SvnCallBack;

class VpnApiService implements IVpnApiService {

	VpnApiService(Context context) {

		// This runs on each construction, and VpnServiceProvider builds a new instance per
		// getiDeskVpnApi call, so the agent start is called again for each one.
		AccAgentStub.startAccAgent(context);
	}

	/* 解密接口 */
	public byte[] decryptContent(byte[] encContent) {

		return SvnApiService.decryptContent(encContent);
	}

	/* CA证书密钥校验接口 */
	public int doCAChecking() {

		return SvnApiService.doCAChecking();
	}

	/* 加密接口 */
	public byte[] encryptContent(byte[] oriContent) {

		return SvnApiService.encryptContent(oriContent);
	}

	/* 退出VPN接口 */
	public void exitEnv() {
		
		SvnApiService.exitEnv();
	}

	/* 获取HW VPN 分配的ip地址 */
	public String getIpAddress() {

		return SvnApiService.getIpAddress();
	}

	/* 获取VPN状态 */
	public int getVPNStatus() {

		return SvnApiService.getVPNStatus();
	}

	public int initWithoutLogin(String username, String passwd,
			String gateway, String strPackagePath) {
		
		// The user is recorded before the init call and regardless of the code it returns.
		AccAgentStub.setUserLogin(username);
		
		return SvnApiService.initWithoutLogin(username, passwd, gateway,
				strPackagePath);
	}

	/* 登录接口 */
	public int login(String username, String passwd, String gateway,
			String strPackagePath) {

		AccAgentStub.setUserLogin(username);
		
		return SvnApiService.login(username, passwd, gateway, strPackagePath);
	}

	/* 登录接口 */
	public int login(String username, String passwd, String gateway,
			String strPackagePath, String cerFilename) {

		AccAgentStub.setUserLogin(username);
		
		return SvnApiService.login(username, passwd, gateway, strPackagePath, cerFilename);
	}

	/* 登录接口 */
	public int login(String username, String passwd, String gateway,
			String strPackagePath, String appName, String deviceId) {

		AccAgentStub.setUserLogin(username);
		
		return SvnApiService.login(username, passwd, gateway, strPackagePath, appName, deviceId);
	}

	/* 登出接口 */
	public int logout() {

		return SvnApiService.logout();
	}

	/* 设置接口回调对象 */
	public void setCallBack(final IVpnCallBack vpnCallBack) {

		// Wraps the caller's IVpnCallBack in an SvnCallBack so that the SVN layer's status and log
		// notifications reach it. A null vpnCallBack is accepted here and would only fail with a
		// NullPointerException once a notification arrives.
		SvnCallBack callBack = new SvnCallBack() {

			public void statusNotify(int iStatus, int iErrorCode) {

				// The status and error code pass through unchanged; no mapping between SVN and
				// iDesk codes happens in this wrapper.
				vpnCallBack.statusNotify(iStatus, iErrorCode);
			}

			public void writeLog(String strLog, int iLevel) {

				vpnCallBack.writeLog(strLog, iLevel);
			}
		};
		SvnApiService.setCallBack(callBack);
	}

	/* 设置证书接口 */
	public void setCertContent(byte[] certContent) {

		SvnApiService.setCertContent(certContent);
	}

	/* 设置证书路径 */
	public void setCertPath(String certPath) {

		SvnApiService.setCertPath(certPath);
	}

	/* 设置文件加密 */
	@Override
	public void setFileEnable(String deviceId, String fileEncDir, boolean loginGatewayFlag) {
		// The deviceId, directory and gateway flag are handed over as given; this wrapper does not
		// check them.
		SvnApiService.setFileEnable(deviceId, fileEncDir, loginGatewayFlag);
	}

	/**
	 * The int result comes straight from SvnApiService with no interpretation here.
	 */
	public int undoCAChecking() {

		return SvnApiService.undoCAChecking();
	}
	
	/* 设置netext链路网关Port */
	public void setGatewayPort(short port) {

		SvnApiService.setGatewayPort(port);
	}

	/* 设置netext隧道模式 */
	public void setTunnelMode(short tunnelMode) {

		SvnApiService.setTunnelMode(tunnelMode);
	}

	/* 设置WebView是否使用VPN */
	public void setWebViewUseVpn(boolean isUse) {

		SvnApiService.setWebViewUseVpn(isUse);
	}

	/* 清空沙箱文件 */
	public int clearSandbox() {

		return SvnApiService.clearSandbox();
	}

	/* 删除沙箱文件 */
	public int eraseSandboxFile(String appIdentifier) {

		return SvnApiService.eraseSandboxFile(appIdentifier);
	}

	/* 导入证书 */
	public void importClientCert(String clientCertPath,
			String clientkeyPath, String clientPassword) {

		SvnApiService.importClientCert(clientCertPath, clientkeyPath,
				clientPassword);
	}

	/* 初始化沙箱文件 */
	public int initSandbox(String appIdentifier) {

		return SvnApiService.initSandbox(appIdentifier);
	}

	/* 设置网络状态 */
	public void setNetworkAvailable(boolean iNetState) {

		SvnApiService.setNetworkAvailable(iNetState);
	}

	/* 解析URL */
	public String[] parseURL(String strURL) {

		return SvnApiService.parseURL(strURL);
	}

	/* 重置文件安全路径 */
	public void resetFileEncPath(String safePath) {
		SvnApiService.resetFileEncPath(safePath);
	}

	/* 清除文件加密环境 */
	public void cleanFileEncEnv() {
		SvnApiService.cleanFileEncEnv();
	}

	/* 获取vpn账号 */
	public String getAccountName() {
		return SvnApiService.getAccountName();
	}

	/**
	 * Returns the CertificateInfo object produced by SvnApiService for the username, with no null
	 * check or copy made in this method.
	 */
	public CertificateInfo getCertificate(String username) {
		return SvnApiService.getCertificate(username);
	}

	/* 初始化VPN环境 */
	@Override
	public void initEnv(String strPackagePath) {
		SvnApiService.initEnv(strPackagePath);
	}

	@Override
	public void initFsmEnv(String fileEncDir) {
		SvnApiService.initFsmEnv(fileEncDir);
	}

}
