// Stand-in for the Huawei iDesk SDK's IMDMManagerProvider (not served by any registry): gives the MDM query/report manager.
package com.huawei.idesk.mdm.manage;

import android.content.Context;

public interface IMDMManagerProvider {
    IMDMManager iDeskMDMManager(Context context);
}
