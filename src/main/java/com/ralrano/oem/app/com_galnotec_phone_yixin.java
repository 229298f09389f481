/*
 * Configuration preset whose constructor fills the package name, the domain "caifu", the API host
 * and the three default theme styles through initConfig.
 */
package com.ralrano.oem.app;

import com.galnotec.phone.huawei.R;
import com.ralrano.oem.AppConfig;

public class com_galnotec_phone_yixin extends BaseConfig {

    public com_galnotec_phone_yixin() {
        // initConfig runs inside the constructor, so every setter has been applied by the time the
        // object is returned.
        initConfig();
    }

    @Override
    public void initConfig() {
    	setAppPackageName(AppConfig.YIXIN_PACKAGE);
        setAppDomain("caifu");
        setAppHost("http://portal-one.learning.example/api/v1/");
        setMainThemeResId(R.style.ManagerTheme_defaut);
        setMsgCenterThemeResId(R.style.MessegeCenter_defaut);
        setNoticeThemeResId(R.style.NoticeTheme_defaut);
        
    }

}
