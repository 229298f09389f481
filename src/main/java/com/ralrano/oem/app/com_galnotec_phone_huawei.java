/*
 * Constructing it sets a constant package name, tenant domain, the API host for that tenant, and
 * the default themes.
 */
package com.ralrano.oem.app;

import com.galnotec.phone.huawei.R;
import com.ralrano.oem.AppConfig;

public class com_galnotec_phone_huawei extends BaseConfig{

	public com_galnotec_phone_huawei(){
		// initConfig is invoked only from here, so the values are written once per instance.
		initConfig();
	}


	@Override
	public void initConfig() {
		setAppPackageName(AppConfig.HUA_WEI_PACKAGE);
		setAppDomain("tenant21");
		//docking web-service backstage host address
		setAppHost("http://tenant21.platform.example/api/v1/");
		
		setMainThemeResId(R.style.ManagerTheme_defaut);
		setMsgCenterThemeResId(R.style.MessegeCenter_defaut);
		setNoticeThemeResId(R.style.NoticeTheme_defaut);
	}

}
