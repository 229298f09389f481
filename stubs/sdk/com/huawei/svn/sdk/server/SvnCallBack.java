// Stand-in for the Huawei AnyOffice SDK's SvnCallBack (not served by any registry): receives VPN status changes and log lines from SvnApiService.
package com.huawei.svn.sdk.server;

public interface SvnCallBack {
    void statusNotify(int iStatus, int iErrorCode);

    void writeLog(String strLog, int iLevel);
}
