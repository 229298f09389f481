// Stand-in for the Huawei MJet SDK's MPDealInternetLogin (not served by any registry): the callbacks of a login, which the app overrides.
package com.huawei.mjet.login.multiform.internet;

import android.content.Context;

import com.huawei.mjet.login.multiform.model.MPLoginErrorInfo;
import com.huawei.mjet.login.multiform.model.MPLoginResult;

public class MPDealInternetLogin {

    protected final Context context;

    public MPDealInternetLogin(Context context) {
        this.context = context;
    }

    public void loginSuccess(MPLoginResult result) {
    }

    public void dealNameOrPasswordError(MPLoginErrorInfo error) {
    }

    public void dealOtherError(MPLoginResult result) {
    }
}
