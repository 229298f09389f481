// Stand-in for the Huawei iDesk SDK's IReponseResult (not served by any registry): parses the MDM server's JSON reply and gives its fields.
package com.huawei.idesk.mdm.manage;

public interface IReponseResult {
    IReponseResult getReponseResult(String in) throws Exception;

    int getResultCode();

    String getMsgcode();

    String getAction();

    String getClientVersion();

    String getResultDesc();

    String getUpdateUrl();

    double getPackageSize();

    String getApendData();

    String getPackageName();

    String getCnexplain();

    String getEnexplain();
}
