/*
 * Login screen that signs the user in either with a username and password or with a QQ, Sina
 * Weibo, Facebook or Google+ identity. The password path runs through MPInternetLoginManager,
 * whose loginSuccess hands off to doHuaWeiLogin; on the HUAWEI_TE_PACKAGE build it calls
 * LoginTools.doLogin instead. That route's answers arrive in onLoginSuccess/onLoginError, because
 * the activity registers on the static listeners proxy. Every third-party path ends in
 * thirdPlatformLogin, which posts the platform's user id, name and avatar to the app server and,
 * on code 0, saves the session and opens MPSHuaWeiMainPager. onCreate must run the init methods
 * before any SDK callback can fire. onActivityResult forwards results to the Sina SSO handler, the
 * Facebook lifecycle helper and the Google client. State shared across these paths is
 * mUsername/mPassword/mDomain, mDialog, mRequestHelper and several Preferences keys.
 */
package com.ralrano.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.galnotec.phone.ChangePassWordActivity;
import com.android.volley.VolleyError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.LoginTools;
import com.ralrano.common.MomentUtil;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.listeners.OnLoginResponseListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.oem.AppBuilder;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.oem.ui.PYCF_MainPager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.huawei.mjet.login.multiform.internet.MPDealInternetLogin;
import com.huawei.mjet.login.multiform.internet.MPInternetLoginManager;
import com.huawei.mjet.login.multiform.model.MPLoginErrorInfo;
import com.huawei.mjet.login.multiform.model.MPLoginResult;
import com.huawei.mjet.login.multiform.model.MPLoginSetting;
import com.huawei.mjet.login.ui.MPLoginActivity;
import com.huawei.mjet.request.error.MPHttpErrorHandler;
import com.huawei.mjet.utility.ServiceUrl;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import ralrano.core.R;
import ralrano.core.appmsg.AppMsg;
import ralrano.core.appmsg.MsgHelper;
import ralrano.core.component.LoginItemEditor;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.Trace;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles clicks for the plain buttons, receives login answers as an OnLoginResponseListener, and
 * gets Google API client callbacks, whose onConnected supplies the Google+ identity.
 */
public class MPSHuaWeiLoginPager extends MPLoginActivity implements View.OnClickListener,
        OnLoginResponseListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static final String TAG = MPSHuaWeiLoginPager.class.getSimpleName();
    /**
     * Static, so it outlives any one activity; each instance adds itself in onCreate and removes
     * itself in onDestroy, and that removal keeps a destroyed screen from staying referenced by
     * this field.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(
            OnLoginResponseListener.class);
    /**
     * Request code for the Play services error dialog; onActivityResult treats it like
     * REQUEST_CODE_SIGN_IN and reconnects on RESULT_OK.
     */
    private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;
    /**
     * Dialog id for onCreateDialog; it shares the value 1 with REQUEST_CODE_SIGN_IN, but dialog
     * ids and request codes are separate spaces.
     */
    private static final int DIALOG_GET_GOOGLE_PLAY_SERVICES = 1;
    private static final int REQUEST_CODE_SIGN_IN = 1;

    private MPInternetLoginManager loginManager;
    private MPDealInternetLogin loginInterface;

    /**
     * initSinaLogin builds the Weibo auth objects only when this is non-empty; onActivityResult
     * checks mSsoHandler for null to cover the other case.
     */
    public static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
    private static final String REDIRECT_URL = "http://www.sina.com";
    // domain
    private String mDomain;
    // username
    private String mUsername;
    // password
    private String mPassword;
    /**
     * Comma-separated Weibo permission list passed to AuthInfo in initSinaLogin.
     */
    private static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog,invitation_write";
    /**
     * 新浪微博Web授权接口类，提供登陆等功能
     */
    private SsoHandler mSsoHandler;
    /**
     * 该类定义了微博授权时所需要的参数。
     */
    private AuthInfo mAuthInfo;
    /**
     * 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能
     */
    private Oauth2AccessToken mAccessToken;
    // 腾讯clientId
    private static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";

    /**
     * These views are assigned in findViewByIds, so they stay null until setContentView has run in
     * onCreate.
     */
    private LoginItemEditor mUsernameEditor, mPasswordEditor, mDomainEditor;
    private RelativeLayout mExpandLoginLayout;
    private ImageView mPowerByBtn;
    private Button mLoginBtn;
    private WebView mLoginWebView;
    private View loginBody;
    private View mQQLoginBtn;
    private View mSinaLoginBtn;
    private View mFacebookLoginBt;
    private View mGoogleLoginBtn;
    /**
     * Static, so the Tencent instance survives across launches of this screen; initTencentLogin
     * creates it only once and otherwise reuses its session.
     */
    public static Tencent mTencent;
    private View mLoginRl;

    /**
     * Obtained in onCreate before mDialog, whose cancel action calls cancelRequest on it.
     */
    private VolleyRequestHelper mRequestHelper;
    /**
     * Login type codes, sent as "type" in thirdPlatformLogin and stored under
     * "third_login_method"; onCreate resumes a Facebook session when the stored value is 1.
     */
    public static final int TYPE_SINA = 3;
    public static final int TYPE_QQ = 0;
    public static final int TYPE_FACEBOOK = 1;
    public static final int TYPE_GOOGLE = 2;
    public static final int TYPE_MJET = 11;

    public static final String THIRD_LOGIN_METHOD = "third_login_method";

    /**
     * Shared wait dialog shown by thirdPlatformLogin and updateUserInfo; each of their callbacks
     * dismisses it.
     */
    private MPSWaitDialog mDialog;

    private UserInfo mInfo;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Last failed Google connection from onConnectionFailed; the Google button resolves it, and
     * updateButtons shows the button only once one is stored.
     */
    private ConnectionResult mConnectionResult;
    /**
     * Set from the "if_login_out" extra; only initSinaLogin reads it, to skip automatic Weibo
     * login after a logout.
     */
    private boolean isLogout = false;
    private int mLastLoginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeListener in onDestroy.
        listeners.addListener(this);
        mLastLoginType = Preferences.getInt("huawei_login_type", 0);
        // Must precede mDialog and the init calls, because the dialog's cancel action and any
        // automatic login use this helper.
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        mDialog = new MPSWaitDialog(this, R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {

                    @Override
                    public void onCancel() {
                        mRequestHelper.cancelRequest();
                    }
                });
        // Read before initSinaLogin, which checks it.
        isLogout = getIntent().getBooleanExtra("if_login_out", false);
        // Each init may start an automatic login from stored credentials, a valid QQ session or a
        // saved Weibo token before the layout exists. thirdPlatformLogin shows mDialog, so the
        // dialog has to be created first.
        initHuaWeiLogin();
        initTencentLogin();
        initSinaLogin();
        initGoogleLogin();
        // Only Facebook (value 1) is resumed here; QQ and Sina resume inside their own init
        // methods, and Google through onStart.
        int LoginMethod = Preferences.getInt("third_login_method", -1);
        Trace.i("mzw","login method == " + LoginMethod);
        if( 1== LoginMethod){
            Session session = Session.getActiveSession();
            if(session != null){
                getFaceBookInfo(session);
            }

        }

        // Set after the init calls; findViewByIds and the AppBuilder setup depend on this layout
        // being in place.
        setContentView(com.galnotec.phone.huawei.R.layout.pager_login4huawei);
        findViewByIds();
        initListeners();
        AppBuilder.configLoginBg(mLoginRl);
        AppBuilder.configLoginEditor(mUsernameEditor, mPasswordEditor, mDomainEditor);
        AppBuilder.configLoginBtn(mLoginBtn);
        AppBuilder.cofigHuaweiLogin(mLoginWebView, loginBody);
        // The flag is cleared before the alert is shown, so the shortcut alert appears on the
        // first launch only.
        boolean showShortcut = Preferences.getBoolean("show_shortcut_alert", true);
        if (showShortcut) {
            Preferences.putBoolean("show_shortcut_alert", false);
            LoginTools.doShortcutAlert(this);
        }

    }

    /**
     * Sets up Weibo SSO. If a stored token is still valid and this screen was not opened after
     * logout, it logs in at once through getSinaUserInfo, which ends in thirdPlatformLogin with
     * TYPE_SINA.
     */
    private void initSinaLogin() {
        if (!TextUtils.isEmpty(SINA_APP_KEY)) {
            mAuthInfo = new AuthInfo(this, SINA_APP_KEY, REDIRECT_URL, SCOPE);
            mSsoHandler = new SsoHandler(this, mAuthInfo);
            // 从 SharedPreferences 中读取上次已保存好 AccessToken 等信息，
            // 第一次启动本应用，AccessToken 不可用
            mAccessToken = GeneralTools.readAccessToken(this);
            if (!isLogout && mAccessToken.isSessionValid()) {
                getSinaUserInfo(mAccessToken, mAccessToken.getUid());
            }
        }
    }

    /**
     * 初始化腾讯授权登陆
     */
    private void initTencentLogin() {
        // On first creation a valid session logs in directly with the open id and an empty name
        // and icon. A reused instance with a valid session goes through updateUserInfo instead,
        // which fetches the nickname and avatar first.
        if (mTencent == null) {
            Log.v("tbp", "0-tencent is null");
            mTencent = Tencent.createInstance(TENCENT_APP_ID, this);
            Trace.i("mzw", "the session valid ==" + mTencent.isSessionValid());
            if (mTencent.isSessionValid()) {
                thirdPlatformLogin(mTencent.getOpenId(), "", "", TYPE_QQ);
            }
        } else {
            Log.v("tbp", "1-tencent is not null");
            if (mTencent.isSessionValid()) {
                Log.v("tbp", "2-tencent session is valid");
                updateUserInfo();
            }
        }
    }

    private UiLifecycleHelper uiHelper;
    private GraphUser user;

    /**
     * Facebook session callback, used by the UiLifecycleHelper. An opened session fetches the
     * profile and logs in; a closed one is only logged.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (state.isOpened()) {
            Log.i("mzw", "Logged in...");
           getFaceBookInfo(session);
        } else if (state.isClosed()) {
            Log.i("mzw", "Logged out...");
        }
    }

    /**
     * 获取facebook信息
     * @param session
     */
    private void getFaceBookInfo(Session session) {
        // Runs an asynchronous "me" request and, when the response has a graph object with inner
        // JSON, logs in with the user id and the "name" field and an empty icon. If any part is
        // null, nothing happens: no message is shown and mDialog stays hidden.
        Request.executeMeRequestAsync(session,
                new Request.GraphUserCallback() {
                    @Override
                    public void onCompleted(GraphUser user, Response response) {
                        if (response != null && response.getGraphObject() != null
                                && response.getGraphObject().getInnerJSONObject() != null) {
                            JSONObject jsonObject = response.getGraphObject().getInnerJSONObject();
                            if (null != jsonObject) {
                                jsonObject.optInt("id");
                                Trace.i("mzw","get me == " + jsonObject);
                                thirdPlatformLogin("" + user.getId(), jsonObject.optString("name"), "", TYPE_FACEBOOK);
                            }
                        }
                    }
                });
    }

    /**
     * Logs in only when the active session is open and onUserInfoFetched has already stored a
     * user. It uses the first name, whereas getFaceBookInfo uses the full "name" field.
     */
    private void updateUI() {
        Session session = Session.getActiveSession();
        boolean enableButtons = (session != null && session.isOpened());
        if(enableButtons && null != user) {
            thirdPlatformLogin(user.getId(),user.getFirstName(), "", TYPE_FACEBOOK);
        }
    }

    /**
     * Handed to the UiLifecycleHelper that is created on the first Facebook login click.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * A successful login through the library starts a second, foreground request to the app server
     * via doHuaWeiLogin, using the current mUsername/mPassword. Name/password errors and other
     * errors run the base handling and then show login_failed.
     */
    private void initHuaWeiLogin() {
        loginInterface = new MPDealInternetLogin(this) {
            @Override
            public void loginSuccess(MPLoginResult result) {
                Trace.i("mzw","hua wei login result == " + result.getResult());
                super.loginSuccess(result);
                doHuaWeiLogin(MPSHuaWeiLoginPager.this, mRequestHelper, mUsername,
                        mPassword, false);
            }

            @Override
            public void dealNameOrPasswordError(MPLoginErrorInfo error) {
                super.dealNameOrPasswordError(error);
                GeneralTools.showMessage(MPSHuaWeiLoginPager.this, R.string.login_failed);
            }

            @Override
            public void dealOtherError(MPLoginResult result) {
                super.dealOtherError(result);
                GeneralTools.showMessage(MPSHuaWeiLoginPager.this, R.string.login_failed);
            }

        };

        // The manager ties the result handler above to an HTTP error handler whose 1090 case logs
        // the description before the default handling.
        loginManager = new MPInternetLoginManager(this, loginInterface, new MPHttpErrorHandler(
                this) {
            @Override
            protected void handleError_1090(String description) {
                Log.e("mzw", "login error msg == " + description);
                super.handleError_1090(description);
            }
        });
        // Stored credentials; an automatic login starts only when both username and password are
        // non-empty.
        mUsername = Preferences.getString("username", "");
        mPassword = Preferences.getString("password", "");
        mDomain = AppConfig.getDomain();

        if (!TextUtils.isEmpty(mUsername) && !TextUtils.isEmpty(mPassword)) {
            if(AppConfig.getPackage().equals(AppConfig.HUAWEI_TE_PACKAGE)){
                LoginTools.doLogin(this, mRequestHelper, mUsername, mPassword, false);
            }else {
                // The library's auto-login and credential saving are turned off; credentials for
                // the automatic attempt come from Preferences here.
                MPLoginSetting setting = new MPLoginSetting();
                setting.setAutoLogin(false);
                setting.setSaveUserAndPassword(false);
                // The URL is the ServiceUrl proxy base plus a fixed servlet path; onClick builds
                // the same string, so both places must stay in step.
                setting.setLoginUrl(ServiceUrl.getProxy(this)
                        + "/m/uniportal/service/LoginSer//vlet?");
                Trace.i("mzw","huawei login url == " + ServiceUrl.getProxy(this)
                        + "/m/uniportal/service/LoginSer//vlet?");
                loginManager.loginOnUIThread(mUsername, mPassword, setting);

            }
        }

    }

    /**
     * 查找控件
     */
    private void findViewByIds() {
        // Must run after setContentView, otherwise every lookup returns null.
        mLoginBtn = (Button) findViewById(com.galnotec.phone.huawei.R.id.login_btn);
        mLoginRl = findViewById(com.galnotec.phone.huawei.R.id.login_rl);
        mUsernameEditor = (LoginItemEditor) findViewById(com.galnotec.phone.huawei.R.id.login_username_editor);
        mPasswordEditor = (LoginItemEditor) findViewById(com.galnotec.phone.huawei.R.id.login_password_editor);
        mDomainEditor = (LoginItemEditor) findViewById(com.galnotec.phone.huawei.R.id.login_domain_editor);
        mExpandLoginLayout = (RelativeLayout) findViewById(com.galnotec.phone.huawei.R.id.expand_login_layout);
        mPowerByBtn = (ImageView) findViewById(com.galnotec.phone.huawei.R.id.powered_by);
        mQQLoginBtn = findViewById(com.galnotec.phone.huawei.R.id.qq_login_btn);
        mFacebookLoginBt = findViewById(com.galnotec.phone.huawei.R.id.face_login_btn);

        // The expand layout is hidden on the HUAWEI_TE_PACKAGE build and shown on all others; the
        // Sina and Facebook buttons are also hidden for that build further down.
        if (AppConfig.HUAWEI_TE_PACKAGE.equals(AppConfig.getPackage())){
            mExpandLoginLayout.setVisibility(View.GONE);
        }else {
            mExpandLoginLayout.setVisibility(View.VISIBLE);
        }


        // Builds a LoginButton that is never added to the layout and clicks it in code. An
        // existing session triggers an immediate profile fetch. The UiLifecycleHelper is created
        // lazily on the first login click and stays non-null afterwards, which is what makes
        // onActivityResult forward Facebook results.
        mFacebookLoginBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                LoginButton authButton = new LoginButton(MPSHuaWeiLoginPager.this);
                Session session = authButton.getSession();
                if(session != null) {
                    getFaceBookInfo(session);
                }

                authButton.setReadPermissions(Arrays.asList("email", "user_likes", "user_status"));
                authButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {

                    @Override
                    public void onUserInfoFetched(GraphUser user) {
                        MPSHuaWeiLoginPager.this.user = user;
                        updateUI();
                    }
                });

                authButton.setOnLoginClickListener(new LoginButton.OnLoginClickListener() {

                    @Override
                    public void OnLoginClick() {
                        if (uiHelper == null) {
                            uiHelper = new UiLifecycleHelper(MPSHuaWeiLoginPager.this, callback);
                        }
                    }
                });
                // Starts the Facebook login flow; its result comes back through onActivityResult
                // and the status callback.
                authButton.performClick();

            }
        });

        /**
         * 新浪微博登陆btn
         */
        mSinaLoginBtn = findViewById(com.galnotec.phone.huawei.R.id.sina_login_btn);
        // Starts Weibo SSO; the result passes through onActivityResult to authorizeCallBack and
        // then to AuthListener.
        mSinaLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mSsoHandler
                        .authorize(new AuthListener());
            }
        });

        //google

        mGoogleLoginBtn = findViewById(com.galnotec.phone.huawei.R.id.google_login_btn);
        // Hidden until updateButtons sees a failed connection that needs the user to resolve it.
        mGoogleLoginBtn.setVisibility(View.GONE);
        mGoogleLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // When Play services are missing, the error dialog is shown. Otherwise the stored
                // failure is resolved, which starts sign-in under REQUEST_CODE_SIGN_IN. If that
                // intent cannot be sent, the client reconnects to get a fresh result.
                int available = GooglePlayServicesUtil
                        .isGooglePlayServicesAvailable(MPSHuaWeiLoginPager.this);
                if (available != ConnectionResult.SUCCESS) {
                    showDialog(DIALOG_GET_GOOGLE_PLAY_SERVICES);
                } else {
                    try {
                        mConnectionResult.startResolutionForResult(MPSHuaWeiLoginPager.this,
                                REQUEST_CODE_SIGN_IN);
                    } catch (IntentSender.SendIntentException e) {
                        mGoogleApiClient.connect();
                    }
                }
            }
        });

        // Prefills the last saved username; the password field is left empty.
        mUsernameEditor.setContent(Preferences.getString("username", null));
        mLoginWebView = (WebView) findViewById(com.galnotec.phone.huawei.R.id.login_webView);
        loginBody = findViewById(com.galnotec.phone.huawei.R.id.login_body);

        if(AppConfig.HUAWEI_TE_PACKAGE.equals(AppConfig.getPackage())){
            mSinaLoginBtn.setVisibility(View.GONE);
            mFacebookLoginBt.setVisibility(View.GONE);
        }

    }


    /**
     * Only these three views use the activity's onClick; the Facebook, Sina and Google buttons
     * have their own listeners.
     */
    private void initListeners() {
        mLoginBtn.setOnClickListener(this);
        mPowerByBtn.setOnClickListener(this);
        mQQLoginBtn.setOnClickListener(this);

    }

    /**
     * The login button records TYPE_MJET (11) as the login method before validating. It then
     * checks network, username and password in that order and stops at the first failure. For
     * example, an empty username shows huawei_username_empty and the password is never read.
     */
    @Override
    public void onClick(View v) {
        if (v == mLoginBtn) {
            Preferences.putInt(THIRD_LOGIN_METHOD,TYPE_MJET);
            if (!GeneralTools.isNetworkConnected()) {
                GeneralTools.showMessage(this, R.string.common_network_disable);
            } else {
                mUsername = mUsernameEditor.getContent();
                if (TextUtils.isEmpty(mUsername)) {
                    GeneralTools.showMessage(this, com.galnotec.phone.huawei.R.string.huawei_username_empty);
                } else {
                    mPassword = mPasswordEditor.getContent();
                    if (TextUtils.isEmpty(mPassword)) {
                        GeneralTools.showMessage(this, com.galnotec.phone.huawei.R.string.huawei_password_empty);
                    } else {
                        if(AppConfig.getPackage().equals(AppConfig.HUAWEI_TE_PACKAGE)){
                            LoginTools.doLogin(this, mRequestHelper, mUsername, mPassword, false);
                        } else {
                            MPLoginSetting setting = new MPLoginSetting();
                            setting.setAutoLogin(false);
                            setting.setSaveUserAndPassword(false);
                            setting.setLoginUrl(ServiceUrl.getProxy(this)
                                    + "/m/uniportal/service/LoginSer//vlet?");
                            loginManager.loginOnUIThread(mUsername, mPassword, setting);
                        }

                    }
                }
            }

        } else if (v == mPowerByBtn) {
            // Opens the powered-by page in an external viewer through ACTION_VIEW.
            Uri uri = Uri.parse("http://learning.example/TE/");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        } else if (v == mQQLoginBtn) {
            // Any valid QQ session is logged out first, so login always asks for fresh
            // authorization; the result goes to loginListener.
            if (null != mTencent) {
                if (mTencent.isSessionValid()) {
                    mTencent.logout(this);
                }
            }
            mTencent.login(this, "all", loginListener);
            Log.d("mzw", "qq FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
        }

    }

    /**
     * 利用获取的token和openId 登录激活服务器
     */
    private void updateUserInfo() {
        // Fetches the QQ profile with the current token while mDialog is shown; all three
        // callbacks dismiss it. On completion it logs in with the open id, "nickname" and
        // "figureurl_qq_2", and thirdPlatformLogin shows mDialog again for the server call.
        if (null != mTencent) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {
                    mDialog.dismiss();
                }

                @Override
                public void onComplete(final Object response) {
                    mDialog.dismiss();
                    Trace.i("mzw","tencent get userinfo == " + response);
                    JSONObject response2 = (JSONObject) response;
                    thirdPlatformLogin(mTencent.getOpenId(), response2.optString("nickname"),
                            response2.optString("figureurl_qq_2"), TYPE_QQ);

                }

                @Override
                public void onCancel() {
                    mDialog.dismiss();
                }
            };
            mInfo = new UserInfo(this, mTencent.getQQToken());
            mDialog.show();
            mInfo.getUserInfo(listener);
        }

    }

    /**
     * doComplete is reached only through BaseUiListener.onComplete, and only for a non-null,
     * non-empty JSON response. onError shows the base bind-failed message and then logs the error
     * detail.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            Log.d("mzw", "qq AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
            initOpenidAndToken(values);
        }

        @Override
        public void onError(UiError e) {
            super.onError(e);
            Log.e("QQ Login onError", e == null ? "error null" : e.errorMessage + "|"
                    + e.errorDetail);
        }
    };

    /**
     * Common QQ callback: a null response or an empty JSON object ({}) shows qq_login_failed, and
     * anything else is passed to doComplete. doComplete does nothing here and is meant for
     * subclasses.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {

            if (response == null) {
                MsgHelper.createSimpleMsg(MPSHuaWeiLoginPager.this, R.string.qq_login_failed,
                        AppMsg.STYLE_INFO).show();
            } else {
                JSONObject jsonResponse = (JSONObject) response;
                if (null != jsonResponse && jsonResponse.length() == 0) {
                    MsgHelper.createSimpleMsg(MPSHuaWeiLoginPager.this, R.string.qq_login_failed,
                            AppMsg.STYLE_INFO).show();
                } else {
                    doComplete((JSONObject) response);
                }
            }
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            MsgHelper.createSimpleMsg(MPSHuaWeiLoginPager.this, R.string.qq_bind_failed, AppMsg.STYLE_INFO).show();

        }

        @Override
        public void onCancel() {
            MsgHelper.createSimpleMsg(MPSHuaWeiLoginPager.this, R.string.qq_login_cancel, AppMsg.STYLE_INFO).show();

        }

    }

    /**
     * If any of the three keys is missing, getString throws, the exception is logged, and
     * updateUserInfo is skipped. If all keys are present but one is empty, the token is left
     * unchanged, yet updateUserInfo still runs with whatever token the instance already holds.
     */
    private void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
            updateUserInfo();
        } catch (Exception e) {
            Log.e("QQ initOpenidAndToken", e.getMessage());
        }
    }

    /**
     * The icon and method are stored before the request, so they stay saved even if login fails.
     * Only code 0 counts as success: the "detail" object is saved with the current
     * mUsername/mPassword/mDomain, the third-party id, name and type are recorded, and the main
     * pager replaces this screen. A non-zero code only dismisses the dialog. A network error shows
     * third_login_failed.
     */
    private void thirdPlatformLogin(String openid, String fullName, String icon, int type) {
        mDialog.show();
        Preferences.putString("icon", icon);
        Preferences.putInt("third_login_method", type);
        com.android.volley.Response.Listener<JSONObject> success = new com.android.volley.Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response) {
                mDialog.dismiss();
                Trace.i("mzw", "third platform login return == " + response);
                int code = response.optInt("code");
                if (0 == code) {
                    JSONObject data = response.optJSONObject("detail");
                    LoginTools.saveUserInfoOnLoginSuccessed(data, mUsername, mPassword, mDomain);
                    Preferences.putBoolean("do_token_expired", false);
                    Preferences.putBoolean("is_first_login", false);
                    Preferences.putString("third_open_id", openid);
                    Preferences.putString("third_full_name", fullName);
                    Preferences.putInt("third_login_type", type);
                    startActivity(new Intent(MPSHuaWeiLoginPager.this, MPSHuaWeiMainPager.class));
                    finish();
                }

            }

        };

        com.android.volley.Response.ErrorListener error = new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                MsgHelper.createSimpleMsg(MPSHuaWeiLoginPager.this, R.string.third_login_failed,
                        AppMsg.STYLE_ALERT).show();

            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("open_id", openid);
        params.put("domain", AppConfig.getDomain());
        params.put("FullName", fullName);
        params.put("type", type);
        params.put("auth", "token");
        params.put("user_image_url", icon);
        Trace.i("mzw","third login params == " + params);

        // Every "/v1" in the configured URL becomes "/custom", so a path ending in "/v1/login"
        // ends in "/custom/login". The timeout 180 * 1000 is 180000 ms, three minutes.
        mRequestHelper.getJSONObject4PostWithJsonParam(
                AppHttpUrls.URL_HUAWEI_THIRD_LOGIN.replace("/v1", "/custom"),params,
                180 * 1000, false, success, error);
    }

    /**
     * Codes 40305 and 40306 show a message and keep this screen open. Any other code saves the
     * whole sourceData and reads approved_status: 10 or 20 opens ChangePassWordActivity with
     * change_type set to that value (for example change_type 20); otherwise the PYCF or standard
     * main pager opens. All three of those branches finish this activity.
     */
    @Override
    public void onLoginSuccess(JSONObject sourceData) {
        Log.v("sample", "login response:" + sourceData);
        int code = sourceData.optInt("code");
        if (40305 == code) {
            // 用户名错误
            MsgHelper.createSimpleMsg(this, R.string.login_username_error, AppMsg.STYLE_INFO).show();
        } else if (40306 == code) {
            // 密码错误
            MsgHelper.createSimpleMsg(this, R.string.login_psd_error, AppMsg.STYLE_INFO).show();
        } else {
            LoginTools.saveUserInfoOnLoginSuccessed(sourceData, mUsername, mPassword, mDomain);
            Preferences.putBoolean("do_token_expired", false);
            int type = sourceData.optInt("approved_status");
            if (10 == type) {
                Intent intent = new Intent();
                intent.putExtra("change_type", type);
                intent.setClass(MPSHuaWeiLoginPager.this, ChangePassWordActivity.class);
                startActivity(intent);
            } else if (20 == type) {
                Intent intent = new Intent();
                intent.putExtra("change_type", type);
                intent.setClass(MPSHuaWeiLoginPager.this, ChangePassWordActivity.class);
                startActivity(intent);
            } else {
                Preferences.putBoolean("is_first_login", false);
                if (AppConfig.getPackage().equals(AppConfig.PYCF_PACKAGE)) {
                    startActivity(new Intent(this, PYCF_MainPager.class));
                } else {
                    startActivity(new Intent(this, MPSHuaWeiMainPager.class));
                }

            }
            finish();
        }

    }

    /**
     * Any failure on this route shows the same generic login_failed message.
     */
    @Override
    public void onLoginError(VolleyError error) {
        MsgHelper.createSimpleMsg(this, R.string.login_failed, AppMsg.STYLE_INFO).show();
    }

    /**
     * Sina and Facebook results are forwarded without checking the request code, so every result
     * reaches each handler that exists. After each Facebook forward, an active session triggers a
     * fresh profile fetch and so another thirdPlatformLogin.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(null != mSsoHandler) {
            Trace.i("mzw", "sina onactivity result = ");
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        if(uiHelper != null) {
            Trace.i("mzw", "facebook onactivity result = ");
            uiHelper.onActivityResult(requestCode, resultCode, data);
            Session session = Session.getActiveSession();
            if(session != null) {
                getFaceBookInfo(session);
            }
        }

        // Google sign-in or Play services repair finished successfully; the client reconnects only
        // if it is idle, and that leads to onConnected or onConnectionFailed.
        if (requestCode == REQUEST_CODE_SIGN_IN
                || requestCode == REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES) {
            if (resultCode == RESULT_OK && !mGoogleApiClient.isConnected()
                    && !mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        }
     }

    /**
     * hua wei 登录
     *
     * @param context 上下文
     * @param request volley
     * @param username 用户名
     * @param password 密码
     * @param bgAction 后台执行或前台执行
     */
    private void doHuaWeiLogin(final Context context, final VolleyRequestHelper request,
                               final String username, final String password, final boolean bgAction) {
        String url = AppConfig.getHost() + "user/huawei/login/";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("RegInfo", LoginTools.buildECBPassword(username));
        params.put("UserName", username);
        params.put("auth", "token");
        final MPSWaitDialog dialog = new MPSWaitDialog(context, R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {
                    @Override
                    public void onCancel() {
                        request.cancelRequest();
                    }
                });
        if (!bgAction) {
            dialog.show();
        }
        com.android.volley.Response.Listener<JSONObject> success = new com.android.volley.Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response) {
                dialog.dismiss();
                // In foreground mode the saved data is "detail", but approved_status is read from
                // the top-level response. Saving uses the fields mUsername/mPassword/mDomain
                // rather than the parameters, whereas the background branch uses the parameters
                // and AppConfig.getDomain().
                Trace.i("mzw","huawei login == " + response);
                if (!bgAction) {
                    JSONObject data = response.optJSONObject("detail");
                    int code = response.optInt("code");
                    if (40305 == code) {
                        // 用户名错误
                        MsgHelper.createSimpleMsg(MPSHuaWeiLoginPager.this, R.string.login_username_error, AppMsg.STYLE_INFO).show();
                    } else if (40306 == code) {
                        // 密码错误
                        MsgHelper.createSimpleMsg(MPSHuaWeiLoginPager.this, R.string.login_psd_error, AppMsg.STYLE_INFO).show();
                    } else {
                        LoginTools.saveUserInfoOnLoginSuccessed(data, mUsername, mPassword, mDomain);
                        Preferences.putBoolean("do_token_expired", false);
                        int type = response.optInt("approved_status");
                        if (10 == type) {
                            Intent intent = new Intent();
                            intent.putExtra("change_type", type);
                            intent.setClass(MPSHuaWeiLoginPager.this, ChangePassWordActivity.class);
                            startActivity(intent);
                        } else if (20 == type) {
                            Intent intent = new Intent();
                            intent.putExtra("change_type", type);
                            intent.setClass(MPSHuaWeiLoginPager.this, ChangePassWordActivity.class);
                            startActivity(intent);
                        } else {
                            Preferences.putBoolean("is_first_login", false);
                            if (AppConfig.getPackage().equals(AppConfig.PYCF_PACKAGE)) {
                                startActivity(new Intent(MPSHuaWeiLoginPager.this, PYCF_MainPager.class));
                            } else {
                                startActivity(new Intent(MPSHuaWeiLoginPager.this, MPSHuaWeiMainPager.class));
                            }

                        }
                        finish();
                    }

                } else {
                    JSONObject data = response.optJSONObject("detail");
                    LoginTools.saveUserInfoOnLoginSuccessed(data, username, password, AppConfig.getDomain());
                }

            }
        };

        com.android.volley.Response.ErrorListener error = new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                // Errors are silent in background mode. In foreground mode, HTTP 401 goes to the
                // token-expired login flow and any other error shows login_failed.
                if (!bgAction) {
                    if (null != error && null != error.networkResponse
                            && 401 == error.networkResponse.statusCode) {
                        GeneralTools.loginWhenTokenExpired(context);
                    } else {
                        MsgHelper.createSimpleMsg(MPSHuaWeiLoginPager.this, R.string.login_failed,
                                AppMsg.STYLE_INFO).show();
                    }

                }
            }
        };
        Trace.e("mzw", "login url ---- " + url);

        // Same three-minute timeout (180000 ms) as the third-party login.
        request.getJSONObject4PostWithJsonParam(url, params, 180 * 1000, false, success, error);

    }

    /**
     * 新浪微博授权回调类。 如果需要$自己的相关$业务（例如成功之后跳转等操作），可以在下面的方法中实现逻辑代码
     */
    class AuthListener implements WeiboAuthListener {

        /**
         * Parses the token from the SSO bundle. A valid token is saved, confirmed with a toast and
         * used for getSinaUserInfo. An invalid one shows a failure toast, with the returned "code"
         * appended when present.
         */
        @Override
        public void onComplete(Bundle values) {
            Trace.i("mzw","sina auth listener complete");
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
                GeneralTools.writeAccessToken(MPSHuaWeiLoginPager.this, mAccessToken);
                Toast.makeText(MPSHuaWeiLoginPager.this, R.string.weibosdk_demo_toast_auth_success,
                        Toast.LENGTH_SHORT).show();
                getSinaUserInfo(mAccessToken, mAccessToken.getUid());
            } else {
                String code = values.getString("code");
                String message = getString(R.string.weibosdk_demo_toast_auth_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(MPSHuaWeiLoginPager.this, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(MPSHuaWeiLoginPager.this, R.string.weibosdk_demo_toast_auth_canceled,
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(MPSHuaWeiLoginPager.this,
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 去新浪服务器上获取 使用者 信息
     */
    public void getSinaUserInfo(Oauth2AccessToken accessToken, String uid) {
        // Calls the Weibo users/show endpoint with the token and uid. A non-null reply logs in
        // with "id", "name" and "avatar_large" as TYPE_SINA; a request error shows
        // sina_get_info_error.
        com.android.volley.Response.Listener<JSONObject> success = new com.android.volley.Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject json) {
                Trace.i("mzw","sina get user info == " + json);
                if (json != null) {
                    thirdPlatformLogin(json.optString("id"), json.optString("name"),
                            json.optString("avatar_large"), TYPE_SINA);
                }
            }
        };

        com.android.volley.Response.ErrorListener error = new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                Trace.i("mzw","sina get user info error ===");
                MsgHelper.createSimpleMsg(MPSHuaWeiLoginPager.this, R.string.sina_get_info_error
                        , AppMsg.STYLE_INFO).show();
            }
        };
        // The setting "weibo.api", when set, replaces Weibo's API address (e.g. a stand-in on this machine).
        mRequestHelper.getJSONObject4Get(System.getProperty("weibo.api", "https://api.weibo.com/") + "2/users/show.json?access_token="
                + accessToken.getToken() + "&uid=" + uid, 180 * 1000, false, success, error);

    }

    /**
     * Only DIALOG_GET_GOOGLE_PLAY_SERVICES is handled here. It returns null if services have
     * become available, the library's own error dialog when the error is user-recoverable (its
     * result returns under REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES), and a cancelable generic alert
     * otherwise.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        if (id != DIALOG_GET_GOOGLE_PLAY_SERVICES) {
            dialog = super.onCreateDialog(id);
        } else {
            int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (available == ConnectionResult.SUCCESS) {
                return null;
            }
            if (GooglePlayServicesUtil.isUserRecoverableError(available)) {
                return GooglePlayServicesUtil.getErrorDialog(available, this,
                        REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES
                );
            }
            dialog = new AlertDialog.Builder(this).setMessage(R.string.plus_generic_error)
                    .setCancelable(true).create();

        }

        return dialog;
    }


    /**
     * The failure is stored so the Google button can resolve it; updateButtons(false) then makes
     * the button visible.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        mConnectionResult = result;
        Trace.i("mzw","google plus connect failed === ");
        updateButtons(false);
    }

    /**
     * The unknown_person fallback only affects the log line; login happens only when a person is
     * returned, with the profile URL as the icon.
     */
    @Override
    public void onConnected(Bundle arg0) {
        Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
        String personName = "";
        if (currentPerson != null) {
            personName = currentPerson.getDisplayName();
        } else {
            personName = getString(R.string.unknown_person);
        }
        Trace.i("mzw","google plus connect success === " + personName +"|||"
                + (currentPerson != null ? currentPerson.getId() : null));

        if (currentPerson != null) {
            thirdPlatformLogin(currentPerson.getId(), personName, currentPerson.getUrl(), TYPE_GOOGLE);
        }
        updateButtons(true);
    }

    /**
     * Reconnects at once after a suspension and falls back to the button state for a signed-out
     * user.
     */
    @Override
    public void onConnectionSuspended(int arg0) {
        mGoogleApiClient.connect();
        updateButtons(false);
    }

    /**
     * A true argument changes nothing. A false argument shows the button only when a connection
     * failure is stored, since the click needs one to resolve.
     */
    private void updateButtons(boolean isSignedIn) {
        if (!isSignedIn) {
            if (mConnectionResult == null) {
                mGoogleLoginBtn.setVisibility(View.GONE);
            } else {
                mGoogleLoginBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only builds the client; the connection itself is opened in onStart and closed in onStop.
     */
    private void initGoogleLogin() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().addActivityTypes(MomentUtil.ACTIONS).build())
                .addScope(Plus.SCOPE_PLUS_LOGIN).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
    }

    @Override
    public void onStart() {
        // Connecting on every start means a user already signed in to Google is logged in through
        // onConnected without pressing the button.
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        // Disconnected before super.onStop, mirroring the connect in onStart.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the static proxy added to in onCreate.
        listeners.removeListener(this);
    }
}
