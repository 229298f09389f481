// Stand-in for the Umeng social SDK's UMSsoHandler (not served by any registry): a platform sign-in that takes back an activity result.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
