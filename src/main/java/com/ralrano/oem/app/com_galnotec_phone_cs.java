/*
 * Configures itself in the constructor with the AppConfig package constant, a tenant domain, the
 * API host for that tenant and the default theme styles.
 */
package com.ralrano.oem.app;

import com.galnotec.phone.huawei.R;
import com.ralrano.oem.AppConfig;

public class com_galnotec_phone_cs extends BaseConfig {

	public com_galnotec_phone_cs(){
		initConfig();
	}

	/**
	 * APP配置文件
	 *
	 */
	@Override
	public void initConfig() {
		setAppPackageName(AppConfig.G_TALK_PACKAGE);
		// The domain is not read back to build the host; both literals carry the tenant label
		// separately.
		setAppDomain("tenant08");
		//docking web-service backstage host address
		setAppHost("http://tenant08.platform.example/api/v1/");

		setMainThemeResId(R.style.ManagerTheme_defaut);
		setMsgCenterThemeResId(R.style.MessegeCenter_defaut);
		setNoticeThemeResId(R.style.NoticeTheme_defaut);
	}

}
