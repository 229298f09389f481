// Stand-in for the Huawei AnyOffice SDK's AccAgentStub (not served by any registry): the access agent that the VPN API starts
// and tells the login user; without a gateway there is no agent to start or tell.
package com.base;

import android.content.Context;

public class AccAgentStub {
    public static void startAccAgent(Context context) {
    }

    public static void setUserLogin(String username) {
    }
}
