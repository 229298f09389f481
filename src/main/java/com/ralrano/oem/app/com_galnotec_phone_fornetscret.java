/*
 * Fixed configuration applied on construction; unlike the others here, it assigns the host by
 * writing the inherited appHost field rather than calling setAppHost, and that host sits under a
 * different base domain.
 */
package com.ralrano.oem.app;

import com.galnotec.phone.huawei.R;
import com.ralrano.oem.AppConfig;

public class com_galnotec_phone_fornetscret extends BaseConfig {
    public com_galnotec_phone_fornetscret(){
        initConfig();
    }

    /**
     * APP配置文件
     *
     */
    @Override
    public void initConfig() {
        setAppPackageName(AppConfig.FORNET_SCRET_PACKAGE);
        setAppDomain("tenant12");
        //docking web-service backstage host address
        appHost="http://tenant12.staging-platform.example/api/v1/";

        setMainThemeResId(R.style.ManagerTheme_defaut);
        setMsgCenterThemeResId(R.style.MessegeCenter_defaut);
        setNoticeThemeResId(R.style.NoticeTheme_defaut);
    }


}
