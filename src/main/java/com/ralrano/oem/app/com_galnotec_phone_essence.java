/*
 * On construction, applies a fixed package name, tenant domain, API host and the default main,
 * message-center and notice themes.
 */
package com.ralrano.oem.app;

import com.galnotec.phone.huawei.R;
import com.ralrano.oem.AppConfig;

public class com_galnotec_phone_essence extends BaseConfig {

	public com_galnotec_phone_essence(){
		initConfig();
	}

	@Override
	public void initConfig() {
		setAppPackageName(AppConfig.ESSENCE_PACKAGE);
		// Has to agree with the tenant label inside the host literal below, since neither is
		// derived from the other.
		setAppDomain("tenant10");
		//docking web-service backstage host address
		setAppHost("http://tenant10.platform.example/api/v1/");

		setMainThemeResId(R.style.ManagerTheme_defaut);
		setMsgCenterThemeResId(R.style.MessegeCenter_defaut);
		setNoticeThemeResId(R.style.NoticeTheme_defaut);
	}

}
