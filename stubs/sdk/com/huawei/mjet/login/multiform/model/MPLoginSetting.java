// Stand-in for the Huawei MJet SDK's MPLoginSetting (not served by any registry): the options of one login.
package com.huawei.mjet.login.multiform.model;

public class MPLoginSetting {

    private boolean autoLogin;
    private boolean saveUserAndPassword;
    private String loginUrl;

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void setSaveUserAndPassword(boolean saveUserAndPassword) {
        this.saveUserAndPassword = saveUserAndPassword;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }
}
