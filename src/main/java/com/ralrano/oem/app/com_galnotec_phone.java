/*
 * Reads the tenant domain from the stored "domain" preference, using edu when that is empty, then
 * derives the API host from the domain and sets the three default theme styles.
 */
package com.ralrano.oem.app;

import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;

public class com_galnotec_phone extends BaseConfig {

	public com_galnotec_phone(){
		// Config is complete once construction returns, but the preference is read only here, so a
		// later change to "domain" needs a new instance.
		initConfig();
	}
	/**
	 * APP配置文件
	 *
	 */
	@Override
	public void initConfig() {
		
		setAppPackageName("com.galnotec.phone");
		String myAppDomain = Preferences.getString("domain", "");
		if(GeneralTools.isEmpty(myAppDomain)){
			myAppDomain = "edu";
		}
		// Must run before the host line, which reads the domain back through getAppDomain; with
		// nothing stored, the host's first label is edu.
		setAppDomain(myAppDomain);
		//docking web-service backstage host address
		setAppHost("http://"+this.getAppDomain()+".platform.example/api/v1/");
		
		setMainThemeResId(R.style.ManagerTheme_defaut);
		setMsgCenterThemeResId(R.style.MessegeCenter_defaut);
		setNoticeThemeResId(R.style.NoticeTheme_defaut);
	}

}
