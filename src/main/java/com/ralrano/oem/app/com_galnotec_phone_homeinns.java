/*
 * Sets a fixed package name, tenant domain and API host on construction, and it is the one config
 * here that picks its own main, message-center and notice styles instead of the _defaut ones.
 */
package com.ralrano.oem.app;

import com.galnotec.phone.huawei.R;
import com.ralrano.oem.AppConfig;

/**
 * APP配置文件
 *
 */
public class com_galnotec_phone_homeinns extends BaseConfig{

	public com_galnotec_phone_homeinns(){
		initConfig();
	}


	@Override
	public void initConfig() {
		setAppPackageName(AppConfig.HOMEINNS_PACKAGE);
		setAppDomain("tenant18");
		//docking web-service backstage host address
		setAppHost("http://tenant18.platform.example/api/v1/");
				
		// All three theme ids point at this config's own style set, so those styles must exist in
		// R.style for this to compile.
		setMainThemeResId(R.style.ManagerTheme_homeinns);
		setMsgCenterThemeResId(R.style.MessegeCenter_homeinns);
		setNoticeThemeResId(R.style.NoticeTheme_homeinns);
	}

}
