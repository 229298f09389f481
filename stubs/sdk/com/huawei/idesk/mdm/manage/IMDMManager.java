// Stand-in for the Huawei iDesk SDK's IMDMManager (not served by any registry): queries the MDM server and reports the app's state to it.
package com.huawei.idesk.mdm.manage;

public interface IMDMManager {
    int mdmQuery(String username);

    int mdmReport(String username);

    void setQueryCallback(IMDMManageCallback queryCallback);

    void setReportCallback(IMDMManageCallback reportCallback);

    void setQueryRequestInfo(IRequestInfo queryRequestInfo);

    void setReportRequestInfo(IRequestInfo reportRequestInfo);

    void setWebServiceUrl(String wsurl);
}
