// Stand-in for the Huawei iDesk SDK's IDeviceInfoProvider (not served by any registry): gives the device information object.
package com.huawei.idesk.mdm;

import android.content.Context;

public interface IDeviceInfoProvider {
    IDeviceInfo iDeskDeviceInfo(Context context);
}
