// Stand-in for the Huawei iDesk SDK's IVpnServiceProvider (not served by any registry): gives the VPN API.
package com.huawei.idesk.sdk.server;

import android.content.Context;

public interface IVpnServiceProvider {
    IVpnApiService getiDeskVpnApi(Context context);
}
