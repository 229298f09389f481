/*
 * Runs the app's login screen. It builds the form from the layout, lets AppBuilder restyle each
 * part for the current package, and sends credentials through LoginTools.doLogin on one
 * VolleyRequestHelper. For three package constants it also drives a WebView login, whose hand-off
 * URL carries the user name, which is then logged in the same way. Results arrive through the
 * OnLoginResponseListener methods, which this activity receives by registering with the static
 * proxy from onCreate until onDestroy. mUsername, mPassword and mDomain are set before each login
 * so onLoginSuccess can save them, and a forgot-password flow turns the server's result code into
 * a message.
 */
package com.ralrano.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.galnotec.phone.ChangePassWordActivity;
import com.android.volley.Response;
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
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.oem.ui.PYCF_MainPager;

import ralrano.core.appmsg.AppMsg;
import ralrano.core.appmsg.MsgHelper;
import ralrano.core.component.LoginItemEditor;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.Trace;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class MPSLoginPager extends Activity
        implements View.OnClickListener, OnLoginResponseListener {

    public static final String TAG = MPSLoginPager.class.getSimpleName();
    /**
     * Prefix that marks a WebView navigation as a login hand-off; everything after it in the URL
     * is taken as the user name.
     */
    private static final String TO_TASK_HEAD = "protocol:huawei:goToTask:";

    /**
     * Static proxy shared by every instance; each login page adds itself in onCreate and removes
     * itself in onDestroy.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnLoginResponseListener.class);

    /**
     * The single helper, obtained with this class's TAG, carries both the login and the
     * forgot-password requests, and it is what cancelRequest is called on when the page pauses or
     * the wait dialog is cancelled.
     */
    private VolleyRequestHelper mRequestHelper;
    /* 登陆页面相关部分 */
    private View mLoginRl;
    private View mForgetPsdView;
    private LoginItemEditor mUsernameEditor;
    private LoginItemEditor mPasswordEditor;
    private LoginItemEditor mDomainEditor;
    private Button mLoginBtn;
    private Button mRegisterBtn;
    private ImageView mLogoImage;
    private ImageView mBottomLogoImage;
    private WebView mLoginWebView;

    private TextView mSurportEmail;
    private View mSurportView;

    /**
     * Credentials of the attempt in progress, written by onClick or by the WebView client just
     * before doLogin and read back in onLoginSuccess.
     */
    private String mUsername;
    private String mPassword;
    private String mDomain;
    /**
     * Wait dialog used only around the forgot-password request; it is created in findViewByIds.
     */
    private MPSWaitDialog mDialog;
    private View loginBody;
    private ImageView poweredBy;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: setContentView must come before findViewByIds, and both must run before
        // initListeners and the AppBuilder calls, which use the fields filled there.
        super.onCreate(savedInstanceState);
        listeners.addListener(this);
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        setContentView(R.layout.pager_login);
        findViewByIds();
        initListeners();

        AppBuilder.configLoginBg(mLoginRl);
        AppBuilder.configLoginEditor(mUsernameEditor, mPasswordEditor, mDomainEditor);
        AppBuilder.configLoginBtn(mLoginBtn);
        AppBuilder.configRegisterBtn(mRegisterBtn);
        AppBuilder.configLoginLogo(mLogoImage);
        AppBuilder.configForgetView(mForgetPsdView);
        AppBuilder.configLoginPoweredBy(poweredBy);
        AppBuilder.cofigHuaweiLogin(mLoginWebView, loginBody);

        // The WebView login is set up only for these three package constants; inOrOut reads the
        // launch extras to decide whether to pass through the logout URL first.
        if (AppConfig.getPackage().equals(AppConfig.HUA_WEI_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.HUAWEI_VGA_PACKAGE)
                || AppConfig.HUAWEI_TE_PACKAGE.equals(AppConfig.getPackage())) {
            boolean ifLoginOut = AppBuilder.inOrOut(getIntent().getExtras());
            HuaWeiLogin(ifLoginOut);
        }
        AppBuilder.configLenovoSurportEmail(mSurportEmail, mSurportView);

        // The preference defaults to true and is turned off before the alert is shown, so the
        // shortcut alert appears only once for as long as the stored flag survives.
        boolean showShortcut = Preferences.getBoolean("show_shortcut_alert", true);
        if (showShortcut) {
            Preferences.putBoolean("show_shortcut_alert", false);
            LoginTools.doShortcutAlert(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Language settings are reapplied every time the page returns to the foreground, not just
        // on creation.
        GeneralTools.updateLanguageConfiguration(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void HuaWeiLogin(boolean ifLoginOut) {
        // The client is set before any loadUrl so that the first page's redirects and errors
        // already go through MyWebViewClient; the web login page needs JavaScript enabled.
        mLoginWebView.setWebViewClient(new MyWebViewClient());
        mLoginWebView.getSettings().setJavaScriptEnabled(true);
        // When ifLoginOut is true the page first loads a logout URL whose returnUrl leads back to
        // the login page, ending the earlier web session before a new login.
        if (ifLoginOut) {
            mLoginWebView
                    .loadUrl("https://e-learning.example/eclass/base/logout?returnUrl=https://e-learning.example/eclass/APPInterface/Login");
        } else {
            mLoginWebView
                    .loadUrl("https://e-learning.example/eclass/APPInterface/Login");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        /* auto cancel login request when leaving the login page */
        mRequestHelper.cancelRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in onCreate so a destroyed page no longer receives login
        // callbacks through the proxy.
        listeners.removeListener(this);
    }

    private void findViewByIds() {
        mLoginRl = findViewById(R.id.login_rl);
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mForgetPsdView = findViewById(R.id.forget_rl);
        mRegisterBtn = (Button) findViewById(R.id.register_btn);
        mUsernameEditor = (LoginItemEditor) findViewById(R.id.login_username_editor);
        mPasswordEditor = (LoginItemEditor) findViewById(R.id.login_password_editor);
        mDomainEditor = (LoginItemEditor) findViewById(R.id.login_domain_editor);
        mLogoImage = (ImageView) findViewById(R.id.login_logo);
        mBottomLogoImage = (ImageView) findViewById(R.id.bottom_logo);
        mLoginWebView = (WebView) findViewById(R.id.login_webView);
        loginBody = findViewById(R.id.login_body);

        // 客户端 EMAIL
        mSurportEmail = (TextView) findViewById(R.id.email);
        mSurportView = findViewById(R.id.surport_email);

        // Prefills the user name from the "username" preference; with nothing stored, null is
        // passed to setContent.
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
        // Cancelling the wait dialog calls cancelRequest on the same helper that sends the
        // forgot-password request.
        mDialog = new MPSWaitDialog(this,
                ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {

            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }

        });
        // The bottom logo is shown for one package constant only and hidden for every other
        // package.
        if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
            mBottomLogoImage.setVisibility(View.VISIBLE);
        } else {
            mBottomLogoImage.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        mLoginBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
        mForgetPsdView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Login runs four steps in order: a network check, a required-field check, an optional
        // domain switch, and then doLogin. Any failed check shows an alert and returns without
        // sending a request.
        if (v == mLoginBtn) {
            if (!GeneralTools.isNetworkConnected()) {
                MsgHelper.createSimpleMsg(this, ralrano.core.R.string.common_network_disable, AppMsg.STYLE_ALERT)
                        .show();
                return;
            }
            mUsername = mUsernameEditor.getContent();
            mPassword = mPasswordEditor.getContent();
            // Under the app's own PACKAGE_NAME the domain is also required. For example, user "a"
            // and password "b" with an empty domain are rejected with login_editor_null2 there,
            // but the same input passes under any other package.
            if (AppConfig.PACKAGE_NAME.equals(AppConfig.getPackage())) {
                if (GeneralTools.isAnyEmpty(mUsername, mPassword, mDomainEditor.getContent())) {
                    MsgHelper
                            .createSimpleMsg(this, ralrano.core.R.string.login_editor_null2, AppMsg.STYLE_ALERT)
                            .show();
                    return;
                }
            } else {
                if (GeneralTools.isAnyEmpty(mUsername, mPassword)) {
                    MsgHelper.createSimpleMsg(this, ralrano.core.R.string.login_editor_null, AppMsg.STYLE_ALERT)
                            .show();
                    return;
                }
            }
            // switch domain and host when a domain is given
            mDomain = mDomainEditor.getContent();
            // An empty domain leaves the current config unchanged, but mDomain still holds that
            // empty text and is what onLoginSuccess saves.
            if (!GeneralTools.isEmpty(mDomain)) {
                AppConfig.getConfig().changeDomainAndHost(mDomain);
            }
            LoginTools.doLogin(this, mRequestHelper, mUsername, mPassword, false);
        } else if (v == mRegisterBtn) {
            Intent intent = new Intent();
            intent.setClass(this, MPSRegisterPager.class);
            startActivity(intent);
        } else if (v == mForgetPsdView) {
            // The name is trimmed and must be non-empty, and the request is sent only after the
            // user confirms the two-button dialog.
            final String userName = mUsernameEditor.getContent().toString().trim();
            if (TextUtils.isEmpty(userName)) {
                MsgHelper.createSimpleMsg(this, ralrano.core.R.string.login_username_null, AppMsg.STYLE_INFO)
                        .show();
            } else {
                MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
                builder.setTitle(ralrano.core.R.string.dialog_general_title);
                // The confirmation text shows the untrimmed editor content, while FindPassWord
                // receives the trimmed name.
                String msg = String
                        .format(this.getString(ralrano.core.R.string.find_psd_worn), mUsernameEditor
                                .getContent().toString());
                builder.setMessage(msg);
                builder.setOnPositiveClickListener(ralrano.core.R.string.alert_yes1,
                        new MPSAlertInterface.PositiveClickListener() {
                            @Override
                            public void onPositiveClick(Dialog dialog) {
                                dialog.dismiss();
                                FindPassWord(userName);
                            }
                        });
                builder.setOnNegativeClickListener(ralrano.core.R.string.alert_no1,
                        new MPSAlertInterface.NegativeClickListener() {
                            @Override
                            public void onNegativeClick(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        }
    }

    private void FindPassWord(String userName) {
        // Posts the user name with fixed domain and platform values after showing the wait dialog;
        // both callbacks dismiss the dialog before doing anything else.
        HashMap<String, Object> params = new HashMap<String, Object>();
        mDialog.show();
        params.put("username", userName);
        params.put("domain", "vw");
        params.put("platform", "mlp");
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                Trace.i("mzw", "forget psd url === " + response);
                if (response != null) {
                    // optInt returns 0 when "code" is absent, so a response without it takes the
                    // success branch.
                    int code = response.optInt("code");
                    String inputText = mUsernameEditor.getContent().toString();
                    if (code == 0) {
                        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
                                MPSLoginPager.this);
                        builder.setTitle(ralrano.core.R.string.dialog_general_title);
                        int type = response.optJSONObject("detail").optInt("type");
                        // Detail type 0 gives the phone message and type 1 the email message; any
                        // other type shows the dialog with a title and no message.
                        if (type == 0) {
                            builder.setMessage(String
                                    .format(getString(ralrano.core.R.string.send_psd_to_phone), inputText));
                        } else if (1 == type) {
                            builder.setMessage(String
                                    .format(getString(ralrano.core.R.string.send_psd_to_email), inputText));
                        }
                        builder.setOnPositiveClickListener(ralrano.core.R.string.confirm_exitdialog,
                                new MPSAlertInterface.PositiveClickListener() {
                                    @Override
                                    public void onPositiveClick(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    } else if (code == 4003 || code == 4004) {
                        MsgHelper.createSimpleMsg(MPSLoginPager.this,
                                ralrano.core.R.string.login_username_input_error, AppMsg.STYLE_INFO).show();
                    } else if (code == 4007) {
                        MsgHelper.createSimpleMsg(MPSLoginPager.this,
                                ralrano.core.R.string.login_sms_send_failed, AppMsg.STYLE_INFO).show();
                    } else if (code == 4008) {
                        MsgHelper.createSimpleMsg(MPSLoginPager.this,
                                ralrano.core.R.string.login_change_password_failed, AppMsg.STYLE_INFO).show();
                    }
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                Trace.i("mzw", "forget psd error info === " + error.getMessage());
                // Only an HTTP 401 triggers loginWhenTokenExpired; every other error just closes
                // the wait dialog.
                if (error != null && error.networkResponse != null
                        && error.networkResponse.statusCode == 401) {
                    GeneralTools.loginWhenTokenExpired(MPSLoginPager.this);
                }
            }
        };
        // String.replace swaps every "/v1" in the URL for "/custom"; a URL without "/v1" is used
        // as it is.
        String url = AppHttpUrls.URL_FORGET_PASSWORD.replace("/v1", "/custom");
        mRequestHelper.getJSONObject4PostWithJsonParam(url, params, 180000, true,
                success, error);
    }

    @Override
    public void onLoginSuccess(JSONObject response) {
        Log.v("sample", "login response:" + response);
        // Codes 40305 and 40306 keep the user on this page with an error message; any other code,
        // including 0 from a missing field, is handled as a successful login.
        int code = response.optInt("code");
        if (40305 == code) {
            MsgHelper.createSimpleMsg(this, ralrano.core.R.string.login_username_error, AppMsg.STYLE_INFO)
                    .show();
        } else if (40306 == code) {
            MsgHelper.createSimpleMsg(this, ralrano.core.R.string.login_psd_error, AppMsg.STYLE_INFO)
                    .show();
        } else {
            // Saves the credentials of the current attempt, whether from the form or the WebView
            // path, and clears do_token_expired before navigating away.
            LoginTools.saveUserInfoOnLoginSuccessed(response, mUsername, mPassword, mDomain);
            Preferences.putBoolean("do_token_expired", false);

            int approvedStatus = response.optInt("approved_status");

            // An approved_status of 10 or 20 opens ChangePassWordActivity with that status as
            // change_type. Any other value marks the first login done and opens PYCF_MainPager for
            // PYCF_PACKAGE, or MPSMainPager otherwise.
            if (10 == approvedStatus) {
                Intent intent = new Intent();
                intent.putExtra("change_type", approvedStatus);
                intent.setClass(this, ChangePassWordActivity.class);
                startActivity(intent);
            } else if (20 == approvedStatus) {
                Intent intent = new Intent();
                intent.putExtra("change_type", approvedStatus);
                intent.setClass(this, ChangePassWordActivity.class);
                startActivity(intent);
            } else {
                Preferences.putBoolean("is_first_login", false);
                if (AppConfig.getPackage().equals(AppConfig.PYCF_PACKAGE)) {
                    startActivity(new Intent(this, PYCF_MainPager.class));
                } else {
                    startActivity(new Intent(this, MPSMainPager.class));
                }
            }

            // finish runs on every non-error path, so going back from the next screen does not
            // return to this login page.
            finish();
        }
    }

    @Override
    public void onLoginError(VolleyError error) {
        // Every error callback shows the same login_failed message, whatever the cause.
        MsgHelper.createSimpleMsg(this, ralrano.core.R.string.login_failed, AppMsg.STYLE_INFO).show();
    }

    /**
     * WebView client for the web login: it replaces failed loads with a bundled error page and
     * turns hand-off URLs into native logins.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Loads the local asset error page into the same WebView in place of the page that
            // failed.
            mLoginWebView.loadUrl("file:///android_asset/errorPage.html");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself, while false lets it
            // load the URL normally.
            boolean override = false;
            try {
                // For example, TO_TASK_HEAD followed by "alice" gives mUsername "alice". A URL
                // shorter than the prefix makes substring throw, and a null URL throws too; the
                // catch logs it and returns false, so the URL loads normally.
                if (TO_TASK_HEAD.equals(url.substring(0, TO_TASK_HEAD
                        .length()))) {
                    mUsername = url.substring(TO_TASK_HEAD.length(),
                            url.length());
                    // The web path sets fixed password and domain values instead of user input,
                    // and these are what onLoginSuccess later saves.
                    mPassword = "huawei_login";
                    mDomain = "huawei";
                    LoginTools.doLogin(MPSLoginPager.this, mRequestHelper, mUsername, mPassword, false);
                    override = true;
                } else if ("file:///android_asset/undefined".equals(url)) {
                    mLoginWebView
                            .loadUrl("https://e-learning.example/eclass/APPInterface/Login");
                    override = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                override = false;
            }
            return override;
        }

    }


}
