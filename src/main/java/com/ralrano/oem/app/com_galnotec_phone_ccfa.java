/*
 * Constructing it applies a fixed configuration; its API host sits under a different base domain
 * from the one the other tenant configs here use, with the usual default themes.
 */
package com.ralrano.oem.app;

import com.galnotec.phone.huawei.R;
import com.ralrano.oem.AppConfig;

public class com_galnotec_phone_ccfa extends BaseConfig{

	public com_galnotec_phone_ccfa(){
		// initConfig runs here, so every setting is in place once the constructor returns.
		initConfig();
	}


	@Override
	public void initConfig() {
		setAppPackageName(AppConfig.CCFA_PACKAGE);
		setAppDomain("tenant05");
		//docking web-service backstage host address
		setAppHost("http://tenant05.qc-platform.example/api/v1/");
		
		setMainThemeResId(R.style.ManagerTheme_defaut);
		setMsgCenterThemeResId(R.style.MessegeCenter_defaut);
		setNoticeThemeResId(R.style.NoticeTheme_defaut);
	}

}
