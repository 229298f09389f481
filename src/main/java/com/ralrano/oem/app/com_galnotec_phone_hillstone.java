/*
 * Fixed tenant configuration set up in the constructor: the AppConfig package constant, the
 * domain, the API host for that domain and the default theme resource ids.
 */
package com.ralrano.oem.app;

import com.galnotec.phone.huawei.R;
import com.ralrano.oem.AppConfig;

/**
 * APP配置文件
 *
 */
public class com_galnotec_phone_hillstone extends BaseConfig{

	public com_galnotec_phone_hillstone(){
		initConfig();
	}


	@Override
	public void initConfig() {
		setAppPackageName(AppConfig.HILL_STONE_PACKAGE);
		// This label appears again as the host's first label; only convention keeps the two equal.
		setAppDomain("tenant16");
		//docking web-service backstage host address
		setAppHost("http://tenant16.platform.example/api/v1/");
		
		setMainThemeResId(R.style.ManagerTheme_defaut);
		setMsgCenterThemeResId(R.style.MessegeCenter_defaut);
		setNoticeThemeResId(R.style.NoticeTheme_defaut);
	}

}
