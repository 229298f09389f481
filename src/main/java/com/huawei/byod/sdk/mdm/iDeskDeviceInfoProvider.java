/*
 * Builds a new iDeskDeviceInfo for each call from the supplied Context.
 */
package com.huawei.byod.sdk.mdm;

import android.content.Context;

import com.huawei.idesk.mdm.IDeviceInfo;
import com.huawei.idesk.mdm.IDeviceInfoProvider;

public class iDeskDeviceInfoProvider implements IDeviceInfoProvider {
    @Override
    public IDeviceInfo iDeskDeviceInfo(Context context) {
        IDeviceInfo ieviceInfo = new iDeskDeviceInfo(context);
        return ieviceInfo;
    }
}
