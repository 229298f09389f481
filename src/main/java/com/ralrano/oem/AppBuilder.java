/*
 * Static helpers that adjust the login screen, side menu and watermark views to suit the app
 * package that AppConfig.getPackage() reports. Each method compares that package with fixed
 * AppConfig constants, takes the first branch that matches, and sets visibility, text, colours,
 * drawables or layout on the views the caller passes in. No state is kept between calls, so a
 * result depends only on the package, the views given and, for the watermark, names read from
 * Preferences. Most methods set visibility in every branch, but the menu helpers only hide or
 * rename, so views they skip keep their earlier state.
 */
package com.ralrano.oem;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotec.phone.huawei.R;
import com.ralrano.common.Preferences;

import ralrano.core.component.LoginItemEditor;
import ralrano.core.component.RotateTextView;
import ralrano.core.utils.Trace;

/**
 * The annotation turns off Lint's NewApi check for the whole class, so calls that need a higher
 * API level are not flagged anywhere in it.
 */
@SuppressLint("NewApi")
public class AppBuilder {
	
	/**
	 * 配置三方包对应登录背景
	 * @param layout
	 */
	public static void configLoginBg(final View layout){
		// Branches are tested in order and the first match wins; any package that matches none of
		// them falls back to the login_bg drawable.
		String p = AppConfig.getPackage();
		if (AppConfig.PACKAGE_NAME.equals(p)) {
			layout.setBackgroundColor(Color.parseColor("#327FB7"));
		} else if (AppConfig.SHBOC_PACKAGE.equals(p)) {
			layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		} else if(AppConfig.VM_PACKAGE.equals(p)){
			layout.setBackgroundResource(R.drawable.login_bg);
			// This listener is installed only for VM_PACKAGE. The first tap swaps in the light
			// drawable and nothing switches it back, so later taps just set the same resource
			// again.
			layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					layout.setBackgroundResource(R.drawable.login_bg_light);					
				}
			});
		} else {
			layout.setBackgroundResource(R.drawable.login_bg);
		}
	}

	/**
	 * 配置三方包logo是否显示
	 * @param logoImage
	 */
	public static void configLoginLogo(ImageView logoImage){
		String p = AppConfig.getPackage();
		// Packages outside this list get INVISIBLE rather than GONE. The logo therefore keeps its
		// layout space and the rest of the login screen does not shift.
		if (AppConfig.LONGFOR_PACKAGE.equals(p) || AppConfig.TREND_PACKAGE.equals(p) || AppConfig.BSCS_PACKAGE.equals(p)
				|| AppConfig.BJRCB_PACKAGE.equals(p) || AppConfig.PACKAGE_NAME.equals(p) || AppConfig.TJCVS_PACKAGE.equals(p)
				|| AppConfig.HOMEINNS_PACKAGE.equals(p) || AppConfig.G_TALK_PACKAGE.equals(p) || AppConfig.AJISEN_PACKAGE.equals(p)
				|| AppConfig.KUMASENSEN_PACKAGE.equals(p) || AppConfig.SHUNFENG_PACKAGE.equals(p) || AppConfig.CCFA_PACKAGE.equals(p)
				|| AppConfig.SHBOC_PACKAGE.equals(p) || AppConfig.PORTQHD_PACKAGE.equals(p) || AppConfig.FORNET_SCRET_PACKAGE.equals(p)
				|| AppConfig.CFETC_PACKAGE.equals(p) || AppConfig.VM_PACKAGE.equals(p)
				|| AppConfig.JDPOWERCHINA_PACKAGE.equals(p) 
				|| AppConfig.XIANGWANG_PACKAGE.equals(p) 
				|| AppConfig.KUANXUE_PACKAGE.equals(p) 
				|| AppConfig.CMBC_PACKAGE.equals(p) 
				|| AppConfig.ESSENCE_PACKAGE.equals(p) 
				|| AppConfig.ISJQC_PACKAGE.equals(p) 
				|| AppConfig.TOBACCO_PACKAGE.equals(p) 
				|| AppConfig.ZHANGGUANG_PACAKGE.equals(p) 
				|| AppConfig.TALENT_PACKAGE.equals(p)) {
			logoImage.setVisibility(ImageView.VISIBLE);
		} else {
			logoImage.setVisibility(ImageView.INVISIBLE);
		}
	}
	
	/**
	 * 修改三方登录页Powered By 是否显示
	 * @param poweredBy
	 */
	public static void configLoginPoweredBy(ImageView poweredBy){
		String p = AppConfig.getPackage();
		// Listed packages remove the image with GONE, which also frees its space; every other
		// package shows it.
		if(AppConfig.HUA_WEI_PACKAGE.equals(p)||AppConfig.HILL_STONE_PACKAGE.equals(p) || AppConfig.XIAO_MU_ZHI_PACKAGE.equals(p) ||
				AppConfig.MANULA_PACKAGE.equals(p) || AppConfig.FORNET_PACKAGE.equals(p) ||AppConfig.TJCVS_PACKAGE.equals(p)||
				AppConfig.QI_HANG_PACKAGE_NAME.equals(p)||AppConfig.HOMEINNS_PACKAGE.equals(p) ||AppConfig.SHBOC_PACKAGE.equals(p)
				||AppConfig.BANKCOMM_PACKAGE.equals(p)||AppConfig.PORTQHD_PACKAGE.equals(p) ||AppConfig.LAOMA_PACKAGE.equals(p)
				||AppConfig.XIAOTIANE_PACKAGE.equals(p)||AppConfig.WIWJ_PACKAGE.equals(p)||AppConfig.LENOVO_LOS_PACKAGE.equals(p)||AppConfig.PLIVE_PACKAGE.equals(p)
				||AppConfig.CFETC_PACKAGE.equals(p)||AppConfig.QI_HANG_PACKAGE_NAME.equals(p)||AppConfig.YIXIN_INVESTING_PACKAGE.equals(p)
				||AppConfig.BSCS_PACKAGE.equals(p)||AppConfig.SIMO_PACKAGE.equals(p)||AppConfig.SEAGATE_PACKAGE.equals(p)||AppConfig.HUASHI_PACKAGE.equals(p)
				||AppConfig.KXTX_PACKAGE.equals(p)||AppConfig.XIANGWANG_PACKAGE.equals(p)||AppConfig.MIDH_PACKAGE.equals(p)||AppConfig.AITOUCH_PACKAGE.equals(p)
				||AppConfig.TREND_PACKAGE.equals(p) || AppConfig.HUAWEI_VGA_PACKAGE.equals(p)){
			poweredBy.setVisibility(View.GONE);
		}else {
			poweredBy.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 配置是否显示支持邮箱和序列号区域
	 * @param sn_mail
	 * @param serialNumLayout
	 */
	public static void configLenovoSurportEmail(final TextView sn_mail, View serialNumLayout){
		String p = AppConfig.getPackage();
		// Only this package styles and fills the mail text and shows the serial-number area. For
		// any other package the text view is left untouched and only the area is hidden.
		if (AppConfig.LENOVO_LOS_PACKAGE.equals(p)) {
			sn_mail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			sn_mail.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
			sn_mail.setText("support@mail.example");
			serialNumLayout.setVisibility(View.VISIBLE);
		}else {
			serialNumLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * 配置是否显示支持邮箱
	 * @param supportMailto
	 */
	public static void configSurportEmail(TextView supportMailto){
		String p = AppConfig.getPackage();
		if (AppConfig.HILL_STONE_PACKAGE.equals(p)) {
			supportMailto.setVisibility(View.VISIBLE);
		}else {
			supportMailto.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 配置三方包登录输入框文字
	 * @param mUserIdEditText
	 * @param mPasswordEditText
	 * @param mPlatformEditText
	 */
	public static void configLoginEditor(LoginItemEditor mUserIdEditText,LoginItemEditor mPasswordEditText,LoginItemEditor mPlatformEditText){
		String p = AppConfig.getPackage();
		// Exactly one branch runs. The platform editor is shown only for PACKAGE_NAME and is
		// hidden in every other branch.
		if (AppConfig.PACKAGE_NAME.equals(p)) {
			mUserIdEditText.setIconVisibility(false);
			mPasswordEditText.setIconVisibility(false);
			mPlatformEditText.setVisibility(View.VISIBLE);
		}else if(AppConfig.HUAWEI_TE_PACKAGE.equals(p)) {
			mUserIdEditText.setHuaweiTELoginUI(0);
			mPasswordEditText.setHuaweiTELoginUI(1);
			mPlatformEditText.setVisibility(View.GONE);	
		}
		
		else if (AppConfig.CFETC_PACKAGE.equals(p) ||AppConfig.HUA_WEI_PACKAGE.equals(p)) {	
			mUserIdEditText.setIconVisibility(false);
			mPasswordEditText.setIconVisibility(false);
			mUserIdEditText.setTextVisibility(true);
			mPasswordEditText.setTextVisibility(true);
			mPasswordEditText.setGapLineVisibility(true);

			if (AppConfig.HUA_WEI_PACKAGE.equals(p) || AppConfig.HUAWEI_TE_PACKAGE.equals(p)) {
				mUserIdEditText.setLeftTextColor(Color.GRAY);
				mPasswordEditText.setLeftTextColor(Color.GRAY);
				mUserIdEditText.setTextColor(Color.GRAY, Color.WHITE);
				mPasswordEditText.setTextColor(Color.GRAY, Color.WHITE);
			} else {
				// This line is reached only for CFETC_PACKAGE, because the outer condition admits
				// just that package and the one tested above.
				mUserIdEditText.setCFETCGapLineOrHint();
				mPasswordEditText.setCFETCGapLineOrHint();
			}
			// Both packages in this branch take their username and password labels from the core
			// module's string resources.
			mUserIdEditText.setLeftText(ralrano.core.R.string.login_username);
			mPasswordEditText.setLeftText(ralrano.core.R.string.login_password);
			mPlatformEditText.setVisibility(View.GONE);
		}else if(AppConfig.VM_PACKAGE.equals(p)){
			mUserIdEditText.setIconVisibility(true);
			mPasswordEditText.setIconVisibility(true);
			mPlatformEditText.setVisibility(View.GONE);
			mUserIdEditText.setLeftText(ralrano.core.R.string.login_username);
			mPasswordEditText.setLeftText(ralrano.core.R.string.login_password);
			mUserIdEditText.setIconRes(R.drawable.login_username_icon);
			mPasswordEditText.setIconRes(R.drawable.login_password_icon);
			mUserIdEditText.setVWGapLineOrHint();
			mPasswordEditText.setVWGapLineOrHint();
		}else {
			// Default look for all unlisted packages: both icons are shown, the password gap line
			// is hidden and the platform editor is gone.
			mUserIdEditText.setIconVisibility(true);
			mPasswordEditText.setIconVisibility(true);
			mUserIdEditText.setIconRes(R.drawable.login_username_icon);
			mPasswordEditText.setIconRes(R.drawable.login_password_icon);
			mPasswordEditText.setGapLineVisibility(false);
			mPlatformEditText.setVisibility(View.GONE);
		}
	}
	/**
	 * 设置登录按钮颜色
	 * @param loginBtn
	 */
	public static void configLoginBtn(Button loginBtn){
		String p = AppConfig.getPackage();
		// The first match wins, so a package would get the red selector here before the custom
		// selector in the next branch is ever checked.
		if (AppConfig.HOMEINNS_PACKAGE.equals(p) ||AppConfig.TREND_PACKAGE.equals(p)) {
			loginBtn.setBackgroundResource(ralrano.core.R.drawable.login_redbtn_selector);
		}else if(AppConfig.TJCVS_PACKAGE.equals(p) ||AppConfig.G_TALK_PACKAGE.equals(p) 
				||AppConfig.AJISEN_PACKAGE.equals(p) ||AppConfig.PYCF_PACKAGE.equals(p) 
				||AppConfig.HAIER_PACKAGE.equals(p) || AppConfig.KUMASENSEN_PACKAGE.equals(p) 
				||AppConfig.SHUNFENG_PACKAGE.equals(p) || AppConfig.TJCVS_PACKAGE.equals(p) 
				||AppConfig.TOTAL_PACKAGE.equals(p)||AppConfig.YILI_PACKAGE.equals(p)
				||AppConfig.PORTQHD_PACKAGE.equals(p)||AppConfig.FORNET_SCRET_PACKAGE.equals(p)
				||AppConfig.CFETC_PACKAGE.equals(p)||AppConfig.ESSENCE_PACKAGE.equals(p)
				||AppConfig.BSCS_PACKAGE.equals(p)
				||AppConfig.XIANGWANG_PACKAGE.equals(p)
				||AppConfig.CMBC_PACKAGE.equals(p)
				||AppConfig.ISJQC_PACKAGE.equals(p)
				||AppConfig.TOBACCO_PACKAGE.equals(p)
				||AppConfig.ZHANGGUANG_PACAKGE.equals(p) ||AppConfig.TALENT_PACKAGE.equals(p)
				||AppConfig.HUA_WEI_PACKAGE.equals(p)
				||AppConfig.HUAWEI_VGA_PACKAGE.equals(p)
				||AppConfig.HUAWEI_TE_PACKAGE.equals(AppConfig.getPackage())){
			loginBtn.setBackgroundResource(R.drawable.login_custombtn_selector);
			if (AppConfig.TJCVS_PACKAGE.equals(p)) {//字体改为深绿色
				loginBtn.setTextColor(Color.parseColor("#00684d"));
			}
			if (AppConfig.CFETC_PACKAGE.equals(p)) {
				// The cast assumes the button sits inside a RelativeLayout; any other parent makes
				// it throw ClassCastException. The width of 200 is in raw pixels, because
				// LayoutParams width is not converted from dp.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loginBtn.getLayoutParams();
				layoutParams.width = 200;
				loginBtn.setLayoutParams(layoutParams);
			}
		}else if(AppConfig.MANULA_PACKAGE.equals(p) || AppConfig.LAOMA_PACKAGE.equals(p)){
			// Clearing the text leaves the selector drawable as the button's only visible content.
			loginBtn.setText(null);
			loginBtn.setBackgroundResource(R.drawable.login_custombtn_selector);
		}else if(AppConfig.VM_PACKAGE.equals(p)) {
			loginBtn.setBackgroundResource(R.drawable.vw_login_btn_selector);
		}else {
			loginBtn.setBackgroundResource(ralrano.core.R.drawable.login_graybtn_selector);
		}
	}
	/**
	 * 配置登录页背景透明度
	 * @param mWebView
	 * @param login_container
	 */
	public static void cofigHuaweiLogin(WebView mWebView,View login_container){
		String p = AppConfig.getPackage();
		// This package hides both the web view and the login container.
		if (AppConfig.RYBBABY_PACKAGE.equals(p)) {
			mWebView.setVisibility(View.GONE);
			login_container.setVisibility(View.GONE);
		}else if(AppConfig.PORTQHD_PACKAGE.equals(p)){
			mWebView.setVisibility(View.GONE);
			login_container.setVisibility(View.VISIBLE);
			// setAlpha takes values from 0 to 255, so 120 leaves the background about 47% opaque.
			// Only the background drawable changes; the container's children keep full opacity.
			login_container.getBackground().setAlpha(120);//0~255透明度值
		}else if (AppConfig.CFETC_PACKAGE.equals(p) || AppConfig.VM_PACKAGE.equals(p) || AppConfig.HUA_WEI_PACKAGE.equals(p) || AppConfig.HUAWEI_TE_PACKAGE.equals(p)) {
			// "#00000000" has zero alpha, which makes the container background fully transparent.
			// This branch leaves the visibility of both views as it was.
			login_container.setBackgroundColor(Color.parseColor("#00000000"));
		}else {
			mWebView.setVisibility(View.GONE);
			login_container.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 内外网判断
	 * @param savedInstanceState
	 */
	public static boolean inOrOut(Bundle savedInstanceState) {
		// A null bundle, meaning no saved state, yields false. Bundle.getBoolean also returns
		// false when the "if_login_out" key is absent.
		if (savedInstanceState != null) {
			boolean if_login_out = savedInstanceState.getBoolean("if_login_out");
			return if_login_out;
		}
		return false;
	}
	/**
	 * 根据不同的客户来显示微课侧边栏界面条目
	 * @param childViews
	 */
	public static void configMenuItems(View... childViews){
		// Null or empty input returns at once, so callers may pass no views.
		if (null ==childViews || childViews.length == 0) {
			return;
		}
		String p = AppConfig.getPackage();
		boolean isSpecialClient = false;
		// For these three packages the second loop below applies instead of the general one.
		if(AppConfig.DAOFENG_PACKAGE.equals(p)||AppConfig.HILL_STONE_PACKAGE.equals(p)||AppConfig.FORNET_SCRET_PACKAGE.equals(p)){	
			isSpecialClient = true;
		}
		//对没有微直播的客户单独做处理
		if (!isSpecialClient) {
			// Views are addressed by position, so callers must pass them in a fixed order. For
			// example, with nine views and a package in no list, views 2, 5, 6, 7 and 8 are hidden
			// while views 0, 1, 3 and 4 keep their current visibility.
			for (int i = 0; i < childViews.length; i++) {
				// 隐藏微课下面选项
				if(i==2 || i==5 || i==6 || i==7 || i==8){
					// The three packages excluded here keep positions 2 and 5–8, but the next
					// check hides their position 1 instead.
					if (!(AppConfig.HUA_WEI_PACKAGE.equals(p) || AppConfig.HUAWEI_VGA_PACKAGE.equals(p)||AppConfig.HUAWEI_TE_PACKAGE.equals(AppConfig.getPackage()))) {
						childViews[i].setVisibility(View.GONE);
					}
				}
				//部分平台不显示直播
				if ((AppConfig.HUA_WEI_PACKAGE.equals(p) || AppConfig.HUAWEI_VGA_PACKAGE.equals(p)||AppConfig.getPackage().equals(AppConfig.HUAWEI_TE_PACKAGE))&&i==1) {
					childViews[i].setVisibility(View.GONE);
				}
				//部分客户去掉我的收藏
				if (i==4&&AppConfig.CCFA_PACKAGE.equals(p)) {
					childViews[i].setVisibility(View.GONE);
				}
			}
		}else{
			// For the three special packages, only position 1 is hidden, plus position 4 for
			// FORNET_SCRET_PACKAGE.
			for (int i = 0; i < childViews.length; i++) {
				if(i==1){
					childViews[i].setVisibility(View.GONE);	
				}
				if (i==4 && AppConfig.FORNET_SCRET_PACKAGE.equals(p)) {
					childViews[i].setVisibility(View.GONE);
				}
			}
		}
	}
	/**
	 * 根据不同的客户配置侧边栏菜单名称
	 * @param dataTextViews
	 */
	public static void configMenuItemsName(TextView... dataTextViews) {
		// Like configMenuItems, this method works by position and returns at once when there are
		// no views.
		if (null ==dataTextViews || dataTextViews.length == 0) {
			return;
		}
		String p = AppConfig.getPackage();
		Trace.e("AppBuilder", "the package == " + p);
		// Each branch renames only chosen positions, and only where the array is long enough;
		// unlisted packages and positions keep their layout text. For example, CCFA_PACKAGE with
		// three views renames views 0 and 2 and leaves view 1.
		if (AppConfig.G_TALK_PACKAGE.equals(p)) {
			for (int i = 0; i < dataTextViews.length; i++) {
				if (i==0) {					
					dataTextViews[0].setText(ralrano.core.R.string.gtalk_silder_task);
				}else if (i==1) {
					dataTextViews[1].setText(ralrano.core.R.string.gtalk_silder_zhiliao);
				}else if (i ==2) {
					dataTextViews[2].setText(ralrano.core.R.string.gtalk_silder_history);
				}else if (i ==3) {
					dataTextViews[3].setText(ralrano.core.R.string.gtalk_silder_news);
				}
			}
		} else if (AppConfig.CCFA_PACKAGE.equals(p)) {
			for (int i = 0; i < dataTextViews.length; i++) {
				if (i==0) {
					dataTextViews[0].setText(ralrano.core.R.string.ccfa_slider_task);
				}else if (i==2) {
					dataTextViews[2].setText(ralrano.core.R.string.ccfa_slider_history);
				}
			}
		}else if(AppConfig.HOMEINNS_PACKAGE.equals(p)) {//直播名称显示
			for (int i = 0; i < dataTextViews.length; i++) {
				if (i==1) {
					dataTextViews[1].setText(ralrano.core.R.string.silder_zhiliao_homeinns);
				}
			}
		}else if (AppConfig.RYBBABY_PACKAGE.equals(p)) {//板块名称
			for (int i = 0; i < dataTextViews.length; i++) {
				if (i == 0) {
					// These labels are literal strings rather than resources, so they do not
					// follow the device locale.
					dataTextViews[0].setText("趣学习");
				} else if (i==1) {
					dataTextViews[1].setText("答疑解惑");
				}else if (i==2) {
					dataTextViews[2].setText("学习档案");
				}else if (i==3) {
					dataTextViews[3].setText("品牌动态");
				}
			}
		}else if (AppConfig.MIDH_PACKAGE.equals(p)) {
			for (int i = 0; i < dataTextViews.length; i++) {
				if (i == 3) {
					dataTextViews[3].setText(ralrano.core.R.string.midh_easyring);
				}
			}
		} else if (AppConfig.FORNET_SCRET_PACKAGE.equals(p)) {
			for (int i = 0; i < dataTextViews.length; i++) {
				if (i == 0) {
					dataTextViews[0].setText("我的问卷");
				} else if (i == 2) {
					dataTextViews[2].setText("已完成问卷");
				}
			}
		}else if(AppConfig.SEAGATE_PACKAGE.equals(p)){
			for (int i = 0; i < dataTextViews.length; i++) {
				if (i ==0) {
					dataTextViews[i].setText(ralrano.core.R.string.seagate_silder_task);
				}else if (i==2) {
					dataTextViews[i].setText(ralrano.core.R.string.seagate_silder_history);
				}else if (i==3) {//导航栏报纸名称
					dataTextViews[i].setText(ralrano.core.R.string.seagate_silder_news);
				}
			}
		}
		else if (AppConfig.HUA_WEI_PACKAGE.equals(p) || AppConfig.HUAWEI_VGA_PACKAGE.equals(p) || AppConfig.HUAWEI_TE_PACKAGE.equals(AppConfig.getPackage())) {
			for (int i = 0; i < dataTextViews.length; i++) {
				if (i ==0) {
					dataTextViews[i].setText(ralrano.core.R.string.huawei_silder_task);
				}else if (i==2) {
					dataTextViews[i].setText(ralrano.core.R.string.huawei_silder_history);
				}
			}
		}
	}
    /**
     * 设置签到界面水印
     * @param water_mark_tv
     * @param withAngle1
     * @param withAngle2
     */
	public static void configWaterMark(TextView water_mark_tv,RotateTextView withAngle1,RotateTextView withAngle2){
		// A null main view skips everything, including the two rotated views used by VM_PACKAGE.
		if (water_mark_tv != null) {
			// Both names default to empty. An empty real_name triggers the account_name fallback
			// below, and if both are empty the watermark text is empty.
			String account_name = Preferences.getString("account_name", "");
			String real_name = Preferences.getString("real_name", "");
			//水印显示为红色
			if (AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage())) {
				water_mark_tv.setTextColor(Color.parseColor("#db1513"));
			}
			//水印显示姓名
			if (AppConfig.getPackage().equals(AppConfig.XIAO_MU_ZHI_PACKAGE)) {
				// This package shows real_name even when it is empty, with no account_name
				// fallback.
				water_mark_tv.setText(real_name);
			}
			else if(AppConfig.getPackage().equals(AppConfig.VM_PACKAGE)){
				// For VM_PACKAGE the watermark is drawn by the two rotated views instead, and they
				// are not null-checked.
				water_mark_tv.setVisibility(View.GONE);
				if (TextUtils.isEmpty(real_name)) {
					withAngle1.setText(account_name);
					withAngle2.setText(account_name);
				} else {	
					withAngle1.setText(real_name);
					withAngle2.setText(real_name);
				}
			}
			else {
				if (TextUtils.isEmpty(real_name)) {
					water_mark_tv.setText(account_name);
				} else {	
					water_mark_tv.setText(real_name);
				}
			}
			//不显示水印
			if (AppConfig.CCFA_PACKAGE.equals(AppConfig.getPackage())) {
				water_mark_tv.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * 是否支持火眼功能
	 * @return
	 */
	public static boolean hasFireFeature(){
		// Returns true only for these three packages.
		if(AppConfig.PACKAGE_NAME.equals(AppConfig.getPackage())
				||AppConfig.CCFA_PACKAGE.equals(AppConfig.getPackage())
				||AppConfig.WIWJ_PACKAGE.equals(AppConfig.getPackage())){
			return true;
		}
		return false;
	}
	/**
	 * 配置注册按钮是否显示
	 * @param mRegisterBtn
	 */
	public static void configRegisterBtn(Button mRegisterBtn) {
		// Shown only for VM_PACKAGE; configForgetView below follows the same rule for the
		// forgot-password view.
		if(AppConfig.VM_PACKAGE.equals(AppConfig.getPackage())){
			mRegisterBtn.setVisibility(View.VISIBLE);
		}else {
			mRegisterBtn.setVisibility(View.GONE);
		}
	}
	/**
	 * 配置忘记密码是否显示
	 * @param mForgetPsdView
	 */
	public static void configForgetView(View mForgetPsdView) {
		if(AppConfig.VM_PACKAGE.equals(AppConfig.getPackage())){
			mForgetPsdView.setVisibility(View.VISIBLE);
		}else {
			mForgetPsdView.setVisibility(View.GONE);
		}
	}

}
