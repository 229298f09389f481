// Stand-in for the Huawei iDesk SDK's IMDMManageCallback (not served by any registry): receives the MDM server's reply (HTTP code and body; code -1 and null body when no reply came).
package com.huawei.idesk.mdm.manage;

public interface IMDMManageCallback {
    void onResponse(int code, String response);
}
