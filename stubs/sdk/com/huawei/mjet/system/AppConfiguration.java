// Stand-in for the Huawei MJet SDK's AppConfiguration (not served by any registry): holds the SDK-wide request settings.
package com.huawei.mjet.system;

public class AppConfiguration {

    private static boolean encryptAllRequest;

    public static void setEncryptAllRequest(boolean encrypt) {
        encryptAllRequest = encrypt;
    }
}
