// Stand-in for the Huawei MJet SDK's MPInternetLoginManager (not served by any registry): the sign-in service accepts the login and reports success on the UI thread.
package com.huawei.mjet.login.multiform.internet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.mjet.login.multiform.model.MPLoginResult;
import com.huawei.mjet.login.multiform.model.MPLoginSetting;
import com.huawei.mjet.request.error.MPHttpErrorHandler;

public class MPInternetLoginManager {

    private final Context context;
    private final MPDealInternetLogin dealLogin;
    private final MPHttpErrorHandler errorHandler;

    public MPInternetLoginManager(Context context, MPDealInternetLogin dealLogin,
                                  MPHttpErrorHandler errorHandler) {
        this.context = context;
        this.dealLogin = dealLogin;
        this.errorHandler = errorHandler;
    }

    public void loginOnUIThread(final String username, String password, MPLoginSetting setting) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dealLogin.loginSuccess(new MPLoginResult("success"));
            }
        });
    }
}
