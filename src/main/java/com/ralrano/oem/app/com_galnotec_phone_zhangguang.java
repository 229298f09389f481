/*
 * Configuration preset whose constructor fills the package name, the domain "zhangguang101", the
 * API host and the default main, message-center and notice themes through initConfig.
 */
package com.ralrano.oem.app;

import com.galnotec.phone.huawei.R;
import com.ralrano.oem.AppConfig;

public class com_galnotec_phone_zhangguang extends BaseConfig {

    public com_galnotec_phone_zhangguang() {
        // Configuration is complete as soon as the constructor returns, because initConfig is
        // called here.
        initConfig();
    }

    @Override
    public void initConfig() {
    	setAppPackageName(AppConfig.ZHANGGUANG_PACAKGE);
        setAppDomain("zhangguang101");
        setAppHost("http://portal-three.learning.example/api/v1/");
        setMainThemeResId(R.style.ManagerTheme_defaut);
        setMsgCenterThemeResId(R.style.MessegeCenter_defaut);
        setNoticeThemeResId(R.style.NoticeTheme_defaut);
        
    }

}
