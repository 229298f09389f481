// Stand-in for the Huawei iDesk SDK's IVpnApiService (not served by any registry): the VPN gateway, secure file store and certificate API.
package com.huawei.idesk.sdk.server;

import com.huawei.svn.sdk.server.CertificateInfo;

public interface IVpnApiService {
    byte[] decryptContent(byte[] encContent);

    int doCAChecking();

    byte[] encryptContent(byte[] oriContent);

    void exitEnv();

    String getIpAddress();

    int getVPNStatus();

    int initWithoutLogin(String username, String passwd, String gateway, String strPackagePath);

    int login(String username, String passwd, String gateway, String strPackagePath);

    int login(String username, String passwd, String gateway, String strPackagePath, String cerFilename);

    int login(String username, String passwd, String gateway, String strPackagePath, String appName, String deviceId);

    int logout();

    void setCallBack(IVpnCallBack vpnCallBack);

    void setCertContent(byte[] certContent);

    void setCertPath(String certPath);

    void setFileEnable(String deviceId, String fileEncDir, boolean loginGatewayFlag);

    int undoCAChecking();

    void setGatewayPort(short port);

    void setTunnelMode(short tunnelMode);

    void setWebViewUseVpn(boolean isUse);

    int clearSandbox();

    int eraseSandboxFile(String appIdentifier);

    void importClientCert(String clientCertPath, String clientkeyPath, String clientPassword);

    int initSandbox(String appIdentifier);

    void setNetworkAvailable(boolean iNetState);

    String[] parseURL(String strURL);

    void resetFileEncPath(String safePath);

    void cleanFileEncEnv();

    String getAccountName();

    CertificateInfo getCertificate(String username);

    void initEnv(String strPackagePath);

    void initFsmEnv(String fileEncDir);
}
