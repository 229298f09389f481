/*
 * Implements IMDMManager by forwarding to one MDMReport that it creates from the Context.
 * Callbacks, request infos and the web-service URL set here are passed to that same MDMReport,
 * which also runs mdmQuery and mdmReport. So the configuration and the operations share one state.
 * The two operations return 0 no matter what MDMReport does.
 */
package com.huawei.byod.sdk.mdm.manage;

import android.content.Context;

import com.huawei.idesk.mdm.manage.IMDMManageCallback;
import com.huawei.idesk.mdm.manage.IMDMManager;
import com.huawei.idesk.mdm.manage.IRequestInfo;

public class iDeskMDMManager implements IMDMManager {
    /**
     * Kept on this object, though only the constructor uses it, to build mdmReport.
     */
    private Context context;
    private MDMReport mdmReport;

    public iDeskMDMManager(Context context){
        this.context = context;
        mdmReport = new MDMReport(context);
    }

    @Override
    public int mdmQuery(String username) {
        mdmReport.appInforQuery(username);
        // A constant 0, so any real outcome must be seen some other way, such as through the query
        // callback.
        return 0;
    }

    @Override
    public  int mdmReport(String username) {
        mdmReport.appInforReport(username);
        // As with mdmQuery, 0 is returned whatever appInforReport does.
        return 0;
    }

    @Override
    public void setQueryCallback(IMDMManageCallback queryCallback) {
        mdmReport.setQueryCallback(queryCallback);
    }

    @Override
    public void setReportCallback(IMDMManageCallback reportCallback) {
        mdmReport.setReportCallback(reportCallback);
    }

    @Override
    public void setQueryRequestInfo(IRequestInfo queryRequestInfo) {
        mdmReport.setQueryRequestInfo(queryRequestInfo);
    }

    @Override
    public void setReportRequestInfo(IRequestInfo reportRequestInfo) {
        mdmReport.setReportRequestInfo(reportRequestInfo);
    }

    @Override
    public void setWebServiceUrl(String wsurl) {
        mdmReport.setWebServiceUrl(wsurl);
    }
}
