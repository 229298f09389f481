/*
 * Login screen with two entry paths: a form whose username, password and optional domain go to
 * LoginTools.doLogin, and, in the HUA_WEI_PACKAGE build, a WebView login page whose task URL hands
 * a username to LoginTools.doHuaWeiLogin. Both paths report back through onLoginSuccess and
 * onLoginError, because onCreate registers the activity on two listener proxies and onDestroy
 * removes it from both. The fields mUsername, mPassword and mDomain are shared state: the path
 * that starts a login sets them and onLoginSuccess saves them. Branding comes from AppBuilder
 * according to the configured package.
 */
package com.ralrano.oem.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.galnotec.phone.ChangePassWordActivity;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.LoginTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.listeners.OnLoginResponseListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.oem.AppBuilder;
import com.ralrano.oem.AppConfig;
import com.ralrano.ui.MPSHuaWeiLoginPager;
import com.ralrano.ui.MPSMainPager;

import ralrano.core.appmsg.AppMsg;
import ralrano.core.appmsg.MsgHelper;
import ralrano.core.component.LoginItemEditor;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings("deprecation")
public class CFETC_MPSLoginPager extends Activity
implements View.OnClickListener, OnLoginResponseListener {
	
	public static final String TAG = CFETC_MPSLoginPager.class.getSimpleName();
	/**
	 * Static proxy shared by all instances; onCreate adds each instance to it and onDestroy
	 * removes that instance again.
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnLoginResponseListener.class);
	/**
	 * Passed to LoginTools for the login request, so the cancelRequest in onPause also cancels a
	 * login that is still pending.
	 */
	private VolleyRequestHelper mRequestHelper;
	
    private  Button mLoginBtn;
    private  LoginItemEditor mUsernameEditor;
    private  LoginItemEditor mPasswordEditor;
    private  LoginItemEditor mDomainEditor;
    private  TextView mSurportEmail;
    private  View mSurportView;
    private  View mLoginRl;
    
    private  ImageView mLogoImage;
    private  ImageView mBottomLogoImage;

    /**
     * Set by onClick or by the WebView client just before a login starts, then read by
     * onLoginSuccess when saving the user info.
     */
    private String mUsername;
    private String mPassword;
    private String mDomain;
    private ImageView poweredBy;
    private WebView mLoginWebView;
    private View loginBody;
    /**
     * URL prefix the web login page uses to hand over a user; everything after it is taken as the
     * username.
     */
    private static final String TO_TASK_HEAD = "protocol:huawei:goToTask:";
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listeners.addListener(this);
		// LoginTools reports the login result to the Huawei login screen's proxy.
		MPSHuaWeiLoginPager.listeners.addListener(this);
		mRequestHelper = AppConfig.getRequestHelper(TAG);
        setContentView(R.layout.pager_login);
        
        findViewByIds();
        initListeners();
        // AppBuilder styles views that findViewByIds has just bound, so that call has to come
        // first.
        AppBuilder.configLoginBg(mLoginRl);
        AppBuilder.configLoginEditor(mUsernameEditor, mPasswordEditor, mDomainEditor);
        AppBuilder.configLoginBtn(mLoginBtn);
        AppBuilder.configLoginLogo(mLogoImage);
        AppBuilder.configLoginPoweredBy(poweredBy);
        AppBuilder.cofigHuaweiLogin(mLoginWebView, loginBody);
        // Only the HUA_WEI_PACKAGE build drives the web login; inOrOut reads the intent extras to
        // decide whether to log out first.
        if (AppConfig.getPackage().equals(AppConfig.HUA_WEI_PACKAGE)) {
        	boolean ifLoginOut = AppBuilder.inOrOut(getIntent().getExtras());
			HuaWeiLogin(ifLoginOut);
		}
        AppBuilder.configLenovoSurportEmail(mSurportEmail, mSurportView);
        // The flag defaults to true and is cleared before the alert is shown, so the alert does
        // not show again while the stored value stays false.
        boolean showShortcut = Preferences.getBoolean(
        		"show_shortcut_alert", true);
        if (showShortcut) {
			Preferences.putBoolean(
					"show_shortcut_alert", false);
			LoginTools.doShortcutAlert(this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        GeneralTools.updateLanguageConfiguration(this);
    }
	
	/**
	 * With ifLoginOut true the WebView loads a logout address that returns to the login page;
	 * otherwise it loads the login page directly.
	 */
	private void HuaWeiLogin(boolean ifLoginOut) {
		mLoginWebView.setWebViewClient(new MyWebViewClient());
		mLoginWebView.getSettings().setJavaScriptEnabled(true);
		if (ifLoginOut) {
			mLoginWebView.loadUrl("https://partner.example/eclass/base/logout?returnUrl=https://partner.example/eclass/APPInterface/Login");
		} else {
			mLoginWebView.loadUrl("https://partner.example/eclass/APPInterface/Login");
		} 	
	}
	 
	@Override
	protected void onPause() {
		super.onPause();		
		mRequestHelper.cancelRequest();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MPSHuaWeiLoginPager.listeners.removeListener(this);
		listeners.removeListener(this);
	}

    private void findViewByIds() {
    	mLoginRl = findViewById(R.id.login_rl);
    	mLoginBtn = (Button) findViewById(R.id.login_btn);
        mUsernameEditor = (LoginItemEditor) findViewById(R.id.login_username_editor);
        mPasswordEditor = (LoginItemEditor) findViewById(R.id.login_password_editor);
        mDomainEditor = (LoginItemEditor) findViewById(R.id.login_domain_editor);
        mLogoImage = (ImageView)findViewById(R.id.login_logo);
        mBottomLogoImage = (ImageView)findViewById(R.id.bottom_logo);
        mLoginWebView = (WebView) findViewById(R.id.login_webView);
        loginBody = findViewById(R.id.login_body);
        mSurportEmail = (TextView) findViewById(R.id.email);
        mSurportView = findViewById(R.id.surport_email);
        
        // Prefills the last stored username; with none stored, null is passed to setContent.
        mUsernameEditor.setContent(Preferences.getString("username", null));
        poweredBy = (ImageView) findViewById(R.id.powered_by);
        poweredBy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://www.vendor.example");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
        // The bottom logo is visible only in the HOMEINNS_PACKAGE build.
        if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
			mBottomLogoImage.setVisibility(View.VISIBLE);
		} else {
			mBottomLogoImage.setVisibility(View.GONE);
		}
    }

    private void initListeners() {
        mLoginBtn.setOnClickListener(this);
    }

    public void onClick(View v) {
    	if (v == mLoginBtn) {
            if (!GeneralTools.isNetworkConnected()) {
            	MsgHelper.createSimpleMsg(this,
            		ralrano.core.R.string.common_network_disable, AppMsg.STYLE_ALERT).show();
            	return;
            }
    		mUsername = mUsernameEditor.getContent();
        	mPassword = mPasswordEditor.getContent();
        	// The PACKAGE_NAME build also requires the domain field; other builds require only
        	// username and password.
        	if (AppConfig.PACKAGE_NAME.equals(AppConfig.getPackage())) {
				if (GeneralTools.isAnyEmpty(mUsername, mPassword, mDomainEditor.getContent())) {
					MsgHelper.createSimpleMsg(this, 
	            			ralrano.core.R.string.login_editor_null2, AppMsg.STYLE_ALERT).show();
					return ;
				}
			}else{
	        	if (GeneralTools.isAnyEmpty(mUsername, mPassword)) {
	        		MsgHelper.createSimpleMsg(this, 
	            			ralrano.core.R.string.login_editor_null, AppMsg.STYLE_ALERT).show();
	        		return ;
	        	}
        	}
        	
        	mDomain = mDomainEditor.getContent();
        	// A non-empty domain changes the configured domain and host before doLogin runs; an
        	// empty one leaves the current config untouched.
        	if (!GeneralTools.isEmpty(mDomain)) {
        		AppConfig.getConfig().changeDomainAndHost(mDomain);
        	}
    		LoginTools.doLogin(this,
				mRequestHelper, mUsername, mPassword, false);
        }
    }

	@Override
	public void onLoginSuccess(JSONObject response) {
		Log.v("sample", "login response:" + response);
		LoginTools.saveUserInfoOnLoginSuccessed(response, mUsername, mPassword, mDomain);
		Preferences.putBoolean("do_token_expired", false);
		// Status 10 or 20 opens ChangePassWordActivity with the status as change_type. Any other
		// value, including a missing one that optInt reads as 0, marks the first login done and
		// opens the main screen; the PYCF_PACKAGE build gets PYCF_MainPager instead.
		int approved_status = response.optInt("approved_status");
		if(10 == approved_status){
			Intent intent = new Intent();
			intent.putExtra("change_type", approved_status);
			intent.setClass(this, ChangePassWordActivity.class);
			startActivity(intent);
		}else if(20 == approved_status){
			Intent intent = new Intent();
			intent.putExtra("change_type", approved_status);
			intent.setClass(this, ChangePassWordActivity.class);
			startActivity(intent);
		}else{
			Preferences.putBoolean("is_first_login", false);
			if (AppConfig.getPackage().equals(AppConfig.PYCF_PACKAGE)) {
				startActivity(new Intent(CFETC_MPSLoginPager.this, PYCF_MainPager.class));
			}else {
				startActivity(new Intent(CFETC_MPSLoginPager.this, MPSMainPager.class));	
			}
		}

		// Every successful branch finishes the login screen, so Back does not return to it.
		finish();
	}

	@Override
	public void onLoginError(VolleyError error) {
		MsgHelper.createSimpleMsg(this, ralrano.core.R.string.login_failed,
        		AppMsg.STYLE_INFO).show();
	}
	
	private class MyWebViewClient extends WebViewClient {
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Any load error replaces the page with the bundled error page.
			mLoginWebView.loadUrl("file:///android_asset/errorPage.html");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the URL itself; false lets it load
			// normally.
			boolean retValue = true;
			try {
				// Example: TO_TASK_HEAD followed by "u42" gives mUsername "u42", with fixed
				// password and domain values. A URL shorter than the prefix makes substring throw,
				// and the catch lets the WebView load that URL normally.
				if (TO_TASK_HEAD.equals(url.substring(0, TO_TASK_HEAD.length()))) {
					mUsername = url.substring(TO_TASK_HEAD.length(), url.length());
					mPassword = "huawei_login";
					mDomain = "huawei";
					LoginTools.doHuaWeiLogin(CFETC_MPSLoginPager.this, mRequestHelper, mUsername, mPassword, false);
				} else if("file:///android_asset/undefined".equals(url)){
					mLoginWebView.loadUrl("https://partner.example/eclass/APPInterface/Login");
				} else {
					retValue = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				retValue = false;
			}
			return retValue;
		}
	}
}
