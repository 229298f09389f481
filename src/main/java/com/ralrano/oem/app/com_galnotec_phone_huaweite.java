/*
 * Applies a fixed configuration on construction: the AppConfig package constant, a tenant domain,
 * the matching API host and the three default main, message-center and notice styles.
 */
package com.ralrano.oem.app;

import com.galnotec.phone.huawei.R;
import com.ralrano.oem.AppConfig;

public class com_galnotec_phone_huaweite extends BaseConfig {

    public com_galnotec_phone_huaweite() {
        initConfig();
    }


    @Override
    public void initConfig() {
        setAppPackageName(AppConfig.HUAWEI_TE_PACKAGE);
        // Only the host literal below carries this label too; nothing derives the host from the
        // domain, so both must be edited together.
        setAppDomain("tenant22");
        //docking web-service backstage host address
        setAppHost("http://tenant22.platform.example/api/v1/");

        setMainThemeResId(R.style.ManagerTheme_defaut);
        setMsgCenterThemeResId(R.style.MessegeCenter_defaut);
        setNoticeThemeResId(R.style.NoticeTheme_defaut);
    }

}
