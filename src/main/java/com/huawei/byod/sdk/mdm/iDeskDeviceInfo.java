/*
 * Exposes the device ID from a DeviceIdInfo that is built once from the given Context and reused.
 */
package com.huawei.byod.sdk.mdm;

import android.content.Context;

import com.huawei.idesk.mdm.IDeviceInfo;
import com.huawei.svn.sdk.mdm.DeviceIdInfo;

public class iDeskDeviceInfo implements IDeviceInfo {
    private DeviceIdInfo deviceIdInfo =null;

    iDeskDeviceInfo(Context context) {
        deviceIdInfo = new DeviceIdInfo(context);
    }
    @Override
    public String getDeviceId()
    {
        return deviceIdInfo.getDeviceId();
    }
}
