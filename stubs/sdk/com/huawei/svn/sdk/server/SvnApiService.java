// Stand-in for the Huawei AnyOffice SDK's SvnApiService (not served by any registry): the VPN gateway API. No gateway here: a login succeeds at once
// and reports "online" to the callback; logout/exit report "offline". Content "encryption" is a plain XOR with one byte.
package com.huawei.svn.sdk.server;

public class SvnApiService {
    public static final int STATUS_OFFLINE = 0;
    public static final int STATUS_ONLINE = 1;
    private static final byte CONTENT_KEY = 0x5A;

    private static SvnCallBack callBack;
    private static int status = STATUS_OFFLINE;
    private static String accountName;

    public static void setCallBack(SvnCallBack svnCallBack) {
        callBack = svnCallBack;
    }

    private static void setStatus(int newStatus) {
        status = newStatus;
        if (callBack != null) {
            callBack.statusNotify(newStatus, 0);
        }
    }

    public static int initWithoutLogin(String username, String passwd, String gateway, String strPackagePath) {
        accountName = username;
        return 0;
    }

    public static int login(String username, String passwd, String gateway, String strPackagePath) {
        accountName = username;
        setStatus(STATUS_ONLINE);
        return 0;
    }

    public static int login(String username, String passwd, String gateway, String strPackagePath, String cerFilename) {
        return login(username, passwd, gateway, strPackagePath);
    }

    public static int login(String username, String passwd, String gateway, String strPackagePath, String appName, String deviceId) {
        return login(username, passwd, gateway, strPackagePath);
    }

    public static int logout() {
        setStatus(STATUS_OFFLINE);
        return 0;
    }

    public static void exitEnv() {
        if (status != STATUS_OFFLINE) {
            setStatus(STATUS_OFFLINE);
        }
    }

    public static int getVPNStatus() {
        return status;
    }

    /** The address the gateway gave this end of the tunnel: here the loopback address while online. */
    public static String getIpAddress() {
        return status == STATUS_ONLINE ? "127.0.0.1" : "";
    }

    public static String getAccountName() {
        return accountName;
    }

    public static byte[] encryptContent(byte[] oriContent) {
        return xor(oriContent);
    }

    public static byte[] decryptContent(byte[] encContent) {
        return xor(encContent);
    }

    private static byte[] xor(byte[] content) {
        if (content == null) {
            return null;
        }
        byte[] out = new byte[content.length];
        for (int i = 0; i < content.length; i++) {
            out[i] = (byte) (content[i] ^ CONTENT_KEY);
        }
        return out;
    }

    /** Splits a URL into protocol, host, port and file; null when it does not parse. */
    public static String[] parseURL(String strURL) {
        try {
            java.net.URL url = new java.net.URL(strURL);
            int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
            return new String[]{url.getProtocol(), url.getHost(), String.valueOf(port), url.getFile()};
        } catch (java.net.MalformedURLException e) {
            return null;
        }
    }

    public static CertificateInfo getCertificate(String username) {
        return new CertificateInfo();
    }

    // The gateway's certificate, tunnel, WebView, sandbox and file-store settings: nothing to set up without a gateway.
    public static int doCAChecking() {
        return 0;
    }

    public static int undoCAChecking() {
        return 0;
    }

    public static void setCertContent(byte[] certContent) {
    }

    public static void setCertPath(String certPath) {
    }

    public static void importClientCert(String clientCertPath, String clientkeyPath, String clientPassword) {
    }

    public static void setFileEnable(String deviceId, String fileEncDir, boolean loginGatewayFlag) {
    }

    public static void setGatewayPort(short port) {
    }

    public static void setTunnelMode(short tunnelMode) {
    }

    public static void setWebViewUseVpn(boolean isUse) {
    }

    public static void setNetworkAvailable(boolean iNetState) {
    }

    public static int clearSandbox() {
        return 0;
    }

    public static int eraseSandboxFile(String appIdentifier) {
        return 0;
    }

    public static int initSandbox(String appIdentifier) {
        return 0;
    }

    public static void resetFileEncPath(String safePath) {
    }

    public static void cleanFileEncEnv() {
    }

    public static void initEnv(String strPackagePath) {
    }

    public static void initFsmEnv(String fileEncDir) {
    }
}
