/*
 * Sets a fixed configuration on construction: the AppConfig package constant, tenant domain, the
 * matching API host and the default theme styles.
 */
package com.ralrano.oem.app;

import com.galnotec.phone.huawei.R;
import com.ralrano.oem.AppConfig;

/**
 * APP配置文件
 *
 */
public class com_galnotec_phone_kuanxue extends BaseConfig{

	public com_galnotec_phone_kuanxue(){
		initConfig();
	}


	@Override
	public void initConfig() {
		setAppPackageName(AppConfig.KUANXUE_PACKAGE);
		// The domain is not read back to build the host; both literals must name the same tenant.
		setAppDomain("tenant26");
		//docking web-service backstage host address
		setAppHost("http://tenant26.platform.example/api/v1/");
		
		setMainThemeResId(R.style.ManagerTheme_defaut);
		setMsgCenterThemeResId(R.style.MessegeCenter_defaut);
		setNoticeThemeResId(R.style.NoticeTheme_defaut);
	}

}
