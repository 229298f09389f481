// Stand-in for the Huawei iDesk SDK's IDeviceInfo (not served by any registry): the device id the MDM server knows the device by.
package com.huawei.idesk.mdm;

public interface IDeviceInfo {
    String getDeviceId();
}
