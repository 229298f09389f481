/*
 * Returns a new iDeskMDMManager, and with it a new MDMReport, on every call with the given
 * Context.
 */
package com.huawei.byod.sdk.mdm.manage;

import android.content.Context;

import com.huawei.idesk.mdm.manage.IMDMManager;
import com.huawei.idesk.mdm.manage.IMDMManagerProvider;

public class iDeskMDMManagerProvider implements IMDMManagerProvider {
    @Override
    public IMDMManager iDeskMDMManager(Context content) {
        IMDMManager deskManager = new iDeskMDMManager(content);
        return deskManager;
    }
}
