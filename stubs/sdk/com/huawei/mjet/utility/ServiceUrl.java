// Stand-in for the Huawei MJet SDK's ServiceUrl (not served by any registry): the base address of the MJet proxy.
package com.huawei.mjet.utility;

import android.content.Context;

public class ServiceUrl {

    private static final String PROXY = "https://mjet-proxy.example";

    public static String getProxy(Context context) {
        return PROXY;
    }
}
