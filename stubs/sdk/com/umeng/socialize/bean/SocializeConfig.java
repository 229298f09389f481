// Stand-in for the Umeng social SDK's SocializeConfig (not served by any registry): the service settings; no SSO handler is registered.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
