/*
 * Handles sign-in: it builds the request body for each login route, posts it through
 * VolleyRequestHelper and sends the reply to a login screen listener (foreground) or into
 * Preferences (background). The routes are account and password (doLogin), a Base64-and-Blowfish
 * token built from the username alone (doHuaWeiLogin), and a third-party open id
 * (thirdPlatformLogin). saveUserInfoOnLoginSuccessed stores the profile and then calls
 * cachePermission, which fetches the permission list into an ACache store that
 * checkUserPermissions reads and clearPermissions empties. Logout removes the stored profile keys,
 * and a separate dialog can place a launcher shortcut.
 */
package com.ralrano.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.galnotec.cache.ACache;
import com.android.galnotec.phone.util.BlowfishECB;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.engine.MPSApplication;
import com.ralrano.listeners.OnLoginResponseListener;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.oem.ui.RYBBABY_MPSLoginPager;
import com.ralrano.ui.MPSHuaWeiLoginPager;

import ralrano.core.R;
import ralrano.core.appmsg.AppMsg;
import ralrano.core.appmsg.MsgHelper;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.Trace;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so callers share one set of preference keys and one permission cache;
 * there is no instance state.
 */
public class LoginTools {
    /**
     * Broadcast action that older home-screen launchers listen for to add a shortcut.
     */
    private static final String CREATE_SHORTCUT_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT";

    /**
     * 询问是否创建桌面快捷方式
     */
    public static void doShortcutAlert(final Context context){
        // The dialog has two buttons: confirm dismisses it and then installs the shortcut, and
        // cancel has no listener, so it only closes the dialog.
        MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(context);
        builder.setTitle(R.string.alert_title);
        builder.setMessage(R.string.shortcut);
        builder.setOnPositiveClickListener(R.string.confirm_exitdialog, new MPSAlertInterface.PositiveClickListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                doShortcut(context);
            }
        });
        builder.setOnNegativeClickListener(R.string.cancle_exitdialog, null);
        builder.create().show();
    }

    private static void doShortcut(Context context){
        // The shortcut is built entirely from extras on a broadcast; the receiving launcher
        // decides whether to honour it.
        Intent shortcut = new Intent(CREATE_SHORTCUT_ACTION);

        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, io.vov.vitamio.R.drawable.ic_launcher);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(com.galnotec.phone.huawei.R.string.app_name));
        // Asks the launcher not to add a second icon if one with the same name already exists.
        shortcut.putExtra("duplicate", false);

        // The shortcut launches this app's own main entry, taken from the package manager rather
        // than named by class.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        context.sendBroadcast(shortcut);
    }


    /***
     * 调用登录接口方法
     *
     * @param request
     * @param username
     * @param password
     * @param bgAction : true 为后台请求。false 为前台请求
     */
    public static void doLogin(final Context context, final VolleyRequestHelper request, final String username, final String password,
                               final boolean bgAction) {
        String loginUrl;
        if(AppConfig.VM_PACKAGE.equals(AppConfig.getPackage())){
            loginUrl = AppConfig.getHost().replace("/v1", "/custom") + "user/login/";
        }else{
            loginUrl = AppConfig.getHost() + "user/login/";
        }

        Map<String, Object> params = new HashMap<String, Object>();
        // 用户名与密码加密参数
        String password_ecb = buildECBPassword(username, password);
        params.put("username", username);
        params.put("password", password_ecb);
        // 公司标识
        params.put("domain", AppConfig.getDomain());
        // auth
        params.put("auth", "token");

        params.put("platform", "mlp");
        params.put("client_version", AppConfig.getPackage());
        params.put("device_name", android.os.Build.MODEL);
        // The value "1" is sent as the os field, alongside the device model and the SDK level as
        // text.
        params.put("os", "1");
        params.put("os_version", "" + android.os.Build.VERSION.SDK_INT);

        // Cancelling the wait dialog cancels the pending request, so neither listener below should
        // then fire for it.
        final MPSWaitDialog dialog = new MPSWaitDialog(context, R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                request.cancelRequest();
            }
        });

        // 判断是后台登录还是前台登录
        if (!bgAction) {
            dialog.show();
        }

        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.dismiss();
                // Foreground results go only to the listener; background results are written to
                // Preferences instead and no screen is told.
                if (!bgAction) {
                    OnLoginResponseListener listener = loginListener(context);
                    if (listener != null) {
                        listener.onLoginSuccess(response);
                    }
                } else {
                    // The plain password and the configured domain are stored, not the encrypted
                    // value that was sent.
                    saveUserInfoOnLoginSuccessed(response, username, password, AppConfig.getDomain());
                }
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                // Errors in background mode are dropped silently; only a foreground call routes a
                // 401 to the token-expired flow and any other failure to the listener.
                if (!bgAction) {
                    if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                        // Token已过期
                        GeneralTools.loginWhenTokenExpired(context);
                    } else {
                        OnLoginResponseListener listener = loginListener(context);
                        if (listener != null) {
                            listener.onLoginError(error);
                        }
                    }
                }
            }
        };
        // The timeout argument 3 * 60 * 1000 is 180000 ms, three minutes; the same value is used
        // by every request in this class.
        Log.v("sample", "login url:" + loginUrl);

        request.getJSONObject4PostWithJsonParam(loginUrl, params, 3 * 60 * 1000, false, success, error);
    }

    /** The login screen that asked hears the result; other askers reach the package's login screen. */
    private static OnLoginResponseListener loginListener(Context context) {
        // A caller that implements the interface itself takes priority over any registered pager
        // listener.
        if (context instanceof OnLoginResponseListener) {
            return (OnLoginResponseListener) context;
        }
        // The registered listener is cast without a type check, so whatever is registered there
        // must implement OnLoginResponseListener.
        if (AppConfig.getPackage().equals(AppConfig.RYBBABY_PACKAGE)) {
            return (OnLoginResponseListener) RYBBABY_MPSLoginPager.listeners.getListener();
        }
        return (OnLoginResponseListener) MPSHuaWeiLoginPager.listeners.getListener();
    }

    /***
     * 华为项目登录
     *
     * @param request
     * @param username
     * @param password
     * @param bgAction : true 为后台请求。false 为前台请求
     */
    public static void doHuaWeiLogin(final Context context, final VolleyRequestHelper request, final String username, final String password,
                                     final boolean bgAction) {
        // This route always uses the "/v1" host unchanged, unlike doLogin and cachePermission.
        String loginUrl = AppConfig.getHost() + "user/huawei/login/";

        Map<String, Object> params = new HashMap<String, Object>();
        // 用户名加密参数
        String password_ecb = buildECBPassword(username);
        params.put("RegInfo", password_ecb);
        params.put("UserName", username);
        // auth
        params.put("auth", "token");

        final MPSWaitDialog dialog = new MPSWaitDialog(context, R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                request.cancelRequest();
            }
        });

        // 判断是后台登录还是前台登录
        if (!bgAction) {
            dialog.show();
        }

        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.dismiss();
                Trace.i("mzw","huawei login == " + response);
                if (!bgAction) {
                    // This route always reports to MPSHuaWeiLoginPager's listener, even when the
                    // context itself implements the interface.
                    OnLoginResponseListener listener = (OnLoginResponseListener) MPSHuaWeiLoginPager.listeners.getListener();
                    if (listener != null) {
                        // The profile sits under "detail" here; if that key is missing, the
                        // listener gets null and the background save below does nothing.
                        JSONObject jsonObject = response.optJSONObject("detail");
                        listener.onLoginSuccess(jsonObject);
                    }
                } else {
                    JSONObject jsonObject = response.optJSONObject("detail");
                    // The password saved here is the one passed in, although it was not part of
                    // the request.
                    saveUserInfoOnLoginSuccessed(jsonObject, username, password, AppConfig.getDomain());
                }
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                if (!bgAction) {
                    if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                        // Token已过期
                        GeneralTools.loginWhenTokenExpired(context);
                    } else {
                        OnLoginResponseListener listener = (OnLoginResponseListener) MPSHuaWeiLoginPager.listeners.getListener();
                        if(listener != null){
                            listener.onLoginError(error);
                        }
                    }
                }
            }
        };
        Trace.e("mzw","login url ---- " + loginUrl);
        request.getJSONObject4PostWithJsonParam(loginUrl, params, 3 * 60 * 1000, false, success, error);
    }

    /***
     * 第三方登陆接口请求
     * @param context
     * @param request
     * @param openId
     * @param name
     * @param loginType
     */
   public static void thirdPlatformLogin(final Context context, final VolleyRequestHelper request, String openId, String name, int loginType){
        // Success is judged by the body's "code" field, not by HTTP status: 0 means logged in and
        // anything else is ignored without a message.
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                Trace.i("mzw","third platform login return == " + object);
                int code = object.optInt("code");
                if(code == 0){
                    JSONObject response = object.optJSONObject("detail");
                    // Third-party logins store an empty username and password, so only the token
                    // and profile fields identify the user afterwards.
                    LoginTools.saveUserInfoOnLoginSuccessed(response, "", "", AppConfig.getDomain());
                    // Clears the do_token_expired flag after a fresh third-party login.
                    Preferences.putBoolean("do_token_expired", false);
                }
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The failure message needs an Activity to attach to; with any other Context it is
                // skipped, but a 401 still starts the token-expired flow.
                if (context instanceof Activity) MsgHelper.createSimpleMsg((Activity)context, R.string.third_auto_login_failed, AppMsg.STYLE_ALERT).show();
                if(error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    GeneralTools.loginWhenTokenExpired(context);
                }
            }
        };
       HashMap<String, Object> params = new HashMap<String, Object>();
       params.put("open_id", openId);
       params.put("domain", AppConfig.getDomain());
       params.put("FullName", name);
       params.put("type", loginType);
       params.put("auth", "token");
       // Every "/v1" in this fixed URL is replaced with "/custom" before posting.
       request.getJSONObject4PostWithJsonParam(AppHttpUrls.URL_HUAWEI_THIRD_LOGIN.replace("/v1", "/custom"), params, 3 * 60 * 1000, false, success, error);

    }

    /**
     * The key is the username followed by a fixed suffix; if the cipher throws, the method returns
     * null and that null is what gets sent as the password.
     */
    private static String buildECBPassword(String username, String password) {
        String keyString = username + "gikoo@2013";
        String password_ecb = null;
        try {
            BlowfishECB crypt = new BlowfishECB(keyString);
            password_ecb = crypt.encrypt(password);
        } catch (Exception e) {
        }
        return password_ecb;
    }

    /**
     * A null json does nothing, which covers a reply without "detail". Android's optString returns
     * the text "null" for a JSON null, so each text field treats both "" and "null" as absent and
     * stores "".
     */
    public static void saveUserInfoOnLoginSuccessed(JSONObject json, String username, String password, String domain) {
        if (null != json) {
            try {
                Preferences.putString("username", username);
                Preferences.putString("password", password);
                Preferences.putString("domain", domain);
                // company_id is stored as returned, with no "null" check, unlike the fields after
                // it.
                Preferences.putString("company_id", json.optString("company_id"));
                String companyName = json.optString("company_name");
                if (GeneralTools.isEmpty(companyName) || "null".equals(companyName)) {
                    companyName = "";
                }
                Preferences.putString("company_name", companyName);
                String token = json.optString("token");
                if (GeneralTools.isEmpty(token) || "null".equals(token)) {
                    token = "";
                }
                Preferences.putString("token", token);
                String u_id = json.optString("u_id");
                if (GeneralTools.isEmpty(u_id) || "null".equals(u_id)) {
                    u_id = "";
                }
                Preferences.putString("u_id", u_id);
                String ue_id = json.optString("ue_id");
                if (GeneralTools.isEmpty(ue_id) || "null".equals(ue_id)) {
                    ue_id = "";
                }
                Preferences.putString("ue_id", ue_id);

                String accountname = json.optString("account_name");
                if (GeneralTools.isEmpty(accountname) || "null".equals(accountname)) {
                    accountname = "";
                }
                Preferences.putString("account_name", accountname);
                String nickname = json.optString("nick_name");
                if (GeneralTools.isEmpty(nickname) || "null".equals(nickname)) {
                    nickname = "";
                }
                Preferences.putString("nick_name", nickname);
                String realname = json.optString("real_name");
                if (GeneralTools.isEmpty(realname) || "null".equals(realname)) {
                    realname = "";
                }
                Preferences.putString("real_name", realname);
                // icon is written only when present, so a previously stored icon survives a login
                // whose reply has none.
                if (!GeneralTools.isEmpty(json.optString("icon")) && !"null".equals(json.optString("icon"))) {
                    String icon = json.optString("icon");
                    Preferences.putString("icon", icon);
                }
                String phone = json.optString("phone");
                if (GeneralTools.isEmpty(phone) || "null".equals(phone)) {
                    phone = "";
                }
                Preferences.putString("phone", phone);
                String email = json.optString("email");
                if (GeneralTools.isEmpty(email) || "null".equals(email)) {
                    email = "";
                }
                Preferences.putString("email", email);
                String province = json.optString("province");
                if (GeneralTools.isEmpty(province) || "null".equals(province)) {
                    province = "";
                }
                Preferences.putString("province", province);
                // can_plan ends true as soon as "mobiletask" is found; for ["a","mobiletask"] it
                // writes false, then true and stops. An empty array leaves the earlier value
                // unchanged.
                JSONArray permissions = json.optJSONArray("learner_permissions");
                if (permissions != null) {
                    for (int i = 0; i < permissions.length(); i++) {
                        String permission = permissions.optString(i);
                        if ("mobiletask".equals(permission)) {
                            Preferences.putBoolean("can_plan", true);
                            break;
                        } else {
                            Preferences.putBoolean("can_plan", false);
                        }
                    }
                } else {
                    Preferences.putBoolean("can_plan", false);
                }
                String city = json.optString("city");
                if (GeneralTools.isEmpty(city) || "null".equals(city)) {
                    city = "";
                }
                Preferences.putString("city", city);
                String gender = json.optString("gender");
                if (GeneralTools.isEmpty(gender) || "null".equals(gender)) {
                    gender = "";
                }
                Preferences.putString("gender", gender);
                String role = json.optString("role");
                if (GeneralTools.isEmpty(role) || "null".equals(role)) {
                    role = "";
                }
                Preferences.putString("role", role);
                // Runs after account_name is saved, because cachePermission reads that key to
                // build its request.
                cachePermission();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Name of the ACache store that holds the permission list, separate from Preferences.
     */
    private static final String HUAWEI_PERMISSIONS_CACHE = "huawei_permission_cache";
    private static final String KEY_PERMISSION = "key_huawei_permission";

    public static void clearPermissions() {
        ACache cache = ACache.get(MPSApplication.instance(), HUAWEI_PERMISSIONS_CACHE);
        cache.remove(KEY_PERMISSION);
    }

    /**
     * Reads the cached list, which is either a JSON array or comma-separated text.
     */
    public static boolean checkUserPermissions(String permission) {
        ACache cache = ACache.get(MPSApplication.instance(), HUAWEI_PERMISSIONS_CACHE);
        String permissions = cache.getAsString(KEY_PERMISSION);
        // With nothing cached, this starts an asynchronous fetch and answers false, so a call
        // right after login or clearPermissions can report a permission as missing until the fetch
        // lands.
        if (permissions == null) {
            cachePermission();
            return false;
        }

        try {
            JSONArray array = new JSONArray(permissions);
            for (int i = 0; i < array.length(); i++) {
                if (permission.equals(array.optString(i))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            for (String item : permissions.split(",")) {
                if (item.trim().equals(permission)) {
                    return true;
                }
            }
            return false;
        }
    }

    private static void cachePermission() {
        final ACache cache = ACache.get(MPSApplication.instance(), HUAWEI_PERMISSIONS_CACHE);
        String accountName = Preferences.getString("account_name", null);
        // A stored empty account name is not null, so the request is still sent for it; only a
        // missing key clears the cache.
        if (accountName == null) {
            cache.remove(KEY_PERMISSION);
            Log.e("LoginTools", "Can't load user permissions when username is null");
        } else if (GeneralTools.isNetworkOk()) {
            String url = AppConfig.getHost().replace("/v1", "/custom") + "user/get-user-permissions?user_name=" + Uri.encode(accountName);
            // The request goes through the application-wide helper, not a caller's, so it outlives
            // any screen that triggered the login.
            MPSApplication.instance().getAppRequestHelper().getJSONObject4Get(url, 3 * 60 * 1000, true, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.i("cachePermission", "onResponse:" + response);
                    // Here success is code 1, unlike thirdPlatformLogin's 0; the "detail" value is
                    // cached as raw text for checkUserPermissions to parse.
                    if (response != null && response.optInt("code") == 1) {
                        cache.put(KEY_PERMISSION, response.optString("detail"));
                    } else {
                        cache.remove(KEY_PERMISSION);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // checkTokenExpired handles expired-token errors itself; only other failures
                    // are logged and shown as a toast.
                    if (!GeneralTools.checkTokenExpired(MPSApplication.instance(), error)) {
                        Log.e("cachePermission", "onErrorResponse:" + error);
                        Toast.makeText(MPSApplication.instance(), com.galnotec.phone.huawei.R.string.huawei_read_permission_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    public static void clearUserInfoOnLogoutSuccessed() {
        try {
            // "username" is not in this list, so it survives logout; can_plan, do_token_expired
            // and the cached permission list are also left in place.
            Preferences.getEditor().remove("password").remove("domain").remove("company_id").remove("company_name").remove("token")
                    .remove("u_id").remove("ue_id").remove("account_name").remove("nick_name").remove("real_name").remove("icon")
                    .remove("phone").remove("email").remove("province").remove("city").remove("gender").remove("role").remove("third_open_id")
                    .remove("third_full_name").remove("third_login_type").commit();
            // Marks the next sign-in as a first login.
            Preferences.putBoolean("is_first_login",true);
        } catch (Exception e) {
        }
    }

    /**
     * Base64.DEFAULT ends its output with a newline, which trim removes: "ab" becomes "YWI=\n" and
     * then "YWI=". That text is both the plaintext and the start of the key.
     */
    public static String buildECBPassword(String name) {
        String date = Base64.encodeToString(name.getBytes(), Base64.DEFAULT);
        String keyString = date.trim() + "gikoo@2013";
        String psdECB = date.trim();
        BlowfishECB crypt = new BlowfishECB(keyString.trim());
        psdECB = crypt.encrypt(psdECB);
        return psdECB;
    }

    /**
     * Callback reporting whether a permission load succeeded.
     */
    public interface OnLoadUserPermissionListerner {
        void onFinished(boolean succeed);
    }

}
