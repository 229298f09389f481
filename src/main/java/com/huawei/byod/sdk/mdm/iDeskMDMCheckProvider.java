/*
 * Returns a new iDeskMDMCheck on every call.
 */
package com.huawei.byod.sdk.mdm;

import com.huawei.idesk.mdm.IMDMCheck;
import com.huawei.idesk.mdm.IMDMCheckProvider;

public class iDeskMDMCheckProvider implements IMDMCheckProvider {

    @Override
    public IMDMCheck iDeskMDMCheck() {
        IMDMCheck deskMDMCheck = new iDeskMDMCheck();
        return deskMDMCheck;
    }
}
