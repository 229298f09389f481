/*
 * Configuration preset whose constructor fills the package name, the domain "zhiding", the API
 * host and the three default theme styles through initConfig.
 */
package com.ralrano.oem.app;

import com.galnotec.phone.huawei.R;

public class com_galnotec_phone_zhiding extends BaseConfig {

    public com_galnotec_phone_zhiding() {
        initConfig();
    }

    @Override
    public void initConfig() {
    	// The package name is a literal here, not an AppConfig constant as in the sibling presets.
    	setAppPackageName("com.galnotec.phone.zhiding");
        setAppDomain("zhiding");
        setAppHost("http://portal-four.learning.example/api/v1/");
        setMainThemeResId(R.style.ManagerTheme_defaut);
        setMsgCenterThemeResId(R.style.MessegeCenter_defaut);
        setNoticeThemeResId(R.style.NoticeTheme_defaut);
        
    }

}
