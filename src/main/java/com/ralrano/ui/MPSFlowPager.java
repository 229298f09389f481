/*
 * Launch router that picks the first screen from the app package and the is_first_login
 * preference, then finishes itself. The BANKCOMM and SIMO packages show a splash background and
 * route after a 2-second delay; the Huawei packages and all others route at once. Every
 * non-first-launch branch except the Huawei one starts LoginService before opening the main
 * screen.
 */
package com.ralrano.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.InstrumentedActivity;

import com.android.gikoomlp.phone.service.LoginService;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.ui.PYCF_MainPager;
import com.ralrano.oem.ui.RYBBABY_MPSLoginPager;

/**
 * 程序启动后的首页，判断用户是否是第一次进入程序
 */
public class MPSFlowPager extends InstrumentedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GeneralTools.updateLanguageConfiguration(this);
		// The flag defaults to true when absent, so a fresh install counts as a first launch; this
		// class only reads it.
		final boolean firstLaunch = Preferences.getBoolean("is_first_login",true);
		if (AppConfig.getPackage().equals(AppConfig.BANKCOMM_PACKAGE) || AppConfig.getPackage().equals(AppConfig.SIMO_PACKAGE)) {
			// The splash branch is chosen by getConfig(), not getPackage(); any config other than
			// BANKCOMM_PACKAGE takes the second branch.
			if(AppConfig.getConfig().equals(AppConfig.BANKCOMM_PACKAGE)){
				getWindow().setBackgroundDrawableResource(R.drawable.loading);
				if (firstLaunch) {
					// The 2000 ms delay keeps the splash visible; finish() after startActivity
					// keeps the splash out of the back stack.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							Intent intent = new Intent(MPSFlowPager.this,
									AuthenticationActivity.class);
							startActivity(intent);
							finish();
						}
					}, 2000L);
				} else {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							startService(new Intent(MPSFlowPager.this,
									LoginService.class));
							Intent intent = new Intent(MPSFlowPager.this,
									MPSMainPager.class);
							startActivity(intent);
							finish();
						}
					}, 2000L);
				}
			}else{
				getWindow().setBackgroundDrawableResource(R.drawable.simo_logo_bg);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if(firstLaunch){
							Intent intent = new Intent(MPSFlowPager.this,
									MPSLoginPager.class);
							startActivity(intent);
						}else{
							startService(new Intent(MPSFlowPager.this, LoginService.class));
							Intent intent = new Intent(MPSFlowPager.this, MPSMainPager.class);
							startActivity(intent);
						}
						finish();
					}
				}, 2000L);
			}

		}else if(AppConfig.getPackage().equals(AppConfig.HUA_WEI_PACKAGE)|| AppConfig.getPackage().equals(AppConfig.HUAWEI_VGA_PACKAGE) || AppConfig.HUAWEI_TE_PACKAGE .equals(AppConfig.getPackage())){
			if (firstLaunch) {
				// 首次启动，跳转到登录页
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The Huawei login page is opened with if_login_out set to false.
				bundle.putBoolean("if_login_out", false);
				intent.putExtras(bundle);
				intent.setClass(MPSFlowPager.this,
						MPSHuaWeiLoginPager.class);
				startActivity(intent);
			} else {
				startActivity(new Intent(this, MPSHuaWeiMainPager.class));
			}
			finish();
		} else {
			if (firstLaunch) {
				// 首次启动，跳转到登录页
				if(AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)){
					// For the MIDH package, a first launch also sets the is_metro_style preference
					// before the login page opens.
					Preferences.putBoolean("is_metro_style", true);
				}
				if(AppConfig.getPackage().equals(AppConfig.RYBBABY_PACKAGE)){
					//启动跳转到新的登录页（定制）
					startActivity(new Intent(this, RYBBABY_MPSLoginPager.class));
				}else{
					startActivity(new Intent(this, MPSLoginPager.class));
				}
			} else {
				// 非首次启动，跳转到主页
				startService(new Intent(this, LoginService.class));
				// Only the PYCF package gets its own main page; other packages use MPSMainPager.
				if(AppConfig.getPackage().equals(AppConfig.PYCF_PACKAGE)){
					//启动跳转到定制主页
					startActivity(new Intent(this, PYCF_MainPager.class));
				}else{
					startActivity(new Intent(this, MPSMainPager.class));
				}
			}
			finish();
		}
	}
}
