/*
 * Constructing it applies a hard-coded package constant, tenant domain, API host for that tenant
 * and the three default theme styles.
 */
package com.ralrano.oem.app;

import com.galnotec.phone.huawei.R;
import com.ralrano.oem.AppConfig;

/**
 * APP配置文件
 *
 */
public class com_galnotec_phone_haier extends BaseConfig{

	public com_galnotec_phone_haier(){
		initConfig();
	}


	@Override
	public void initConfig() {
		setAppPackageName(AppConfig.HAIER_PACKAGE);
		// Not used to form the host below, so both places carry the same tenant label and both
		// must change together.
		setAppDomain("tenant15");
		//docking web-service backstage host address
		setAppHost("http://tenant15.platform.example/api/v1/");
		
		setMainThemeResId(R.style.ManagerTheme_defaut);
		setMsgCenterThemeResId(R.style.MessegeCenter_defaut);
		setNoticeThemeResId(R.style.NoticeTheme_defaut);
	}

}
