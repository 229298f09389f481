/*
 * Configures itself when built: the AppConfig package constant, a tenant domain, the API host for
 * that tenant, and the default main, message-center and notice theme styles.
 */
package com.ralrano.oem.app;

import com.galnotec.phone.huawei.R;
import com.ralrano.oem.AppConfig;

/**
 * 配置文件
 *
 */
public class com_galnotec_phone_hr extends BaseConfig {

    public com_galnotec_phone_hr() {
        initConfig();
    }


    @Override
    public void initConfig() {
        setAppPackageName(AppConfig.HR_PACKAGE);
        // Must match the first label of the host literal below, which is written out separately
        // rather than built from this value.
        setAppDomain("tenant19");
        //docking web-service backstage host address
        setAppHost("http://tenant19.platform.example/api/v1/");

        setMainThemeResId(R.style.ManagerTheme_defaut);
        setMsgCenterThemeResId(R.style.MessegeCenter_defaut);
        setNoticeThemeResId(R.style.NoticeTheme_defaut);
    }

}
