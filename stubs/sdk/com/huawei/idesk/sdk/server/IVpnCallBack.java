// Stand-in for the Huawei iDesk SDK's IVpnCallBack (not served by any registry): receives VPN status changes and log lines.
package com.huawei.idesk.sdk.server;

public interface IVpnCallBack {
    void statusNotify(int iStatus, int iErrorCode);

    void writeLog(String strLog, int iLevel);
}
