// Stand-in for the Huawei iDesk SDK's IMDMCheckProvider (not served by any registry): gives the MDM check object.
package com.huawei.idesk.mdm;

public interface IMDMCheckProvider {
    IMDMCheck iDeskMDMCheck();
}
