/*
 * Routes one launching intent to one screen: onCreate reads a page type and a permission flag from
 * the intent and puts a single fragment into the content frame. List-style types get their own
 * choice fragments. Web-backed types build a URL and go through openWebPage. A gated type whose
 * flag is false shows the permission fragment, titled with that menu entry. Every path ends in
 * setContent, which attaches the IS_FROM_HOME argument and swaps the frame's fragment.
 */
package com.ralrano.oem.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.galnotec.phone.util.DESUtils;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.engine.BaseActivity;
import com.ralrano.oem.ui.fragments.HUAWEI_PermissionFragment;
import com.ralrano.oem.ui.fragments.HUAWEI_WebViewFragment;
import com.ralrano.ui.fragments.MPSHuaWeiAreaChoiceFragment;
import com.ralrano.ui.fragments.MPSHuaWeiPublicChoiceFragment;
import com.ralrano.ui.fragments.MPSHuaWeiTaskChoiceFragment;

public class HUAWEI_DetailPager extends BaseActivity {
    /**
     * Intent extra keys. onCreate reads PAGE_TYPE and PAGE_PERMISSION for every launch, and reads
     * PAGE_TITLE and PAGE_TARGET only for TYPE_TEXT and TYPE_URL. IS_FROM_HOME is never read here;
     * setContent writes it into each fragment's arguments.
     */
    public static final String PAGE_TYPE = "page_type";
    public static final String PAGE_TITLE = "page_title";
    public static final String PAGE_TARGET = "page_target";
    public static final String PAGE_PERMISSION = "has_permission";
    public static final String IS_FROM_HOME = "is_from_home";

    /**
     * Values passed under PAGE_TYPE. No constant uses 8. TYPE_HDWD, TYPE_XXLT, TYPE_ANLK and
     * TYPE_JFJD have no case in onCreate, so they reach the default branch and no fragment is set.
     */
    public static final int TYPE_WDRW = 1; //我的任务
    public static final int TYPE_XXZHQ = 2; //学习专区
    public static final int TYPE_ZXGKK = 3; //在线公开课
    public static final int TYPE_KBJH = 4; //开班计划
    public static final int TYPE_PXDG = 5; //培训大纲
    public static final int TYPE_MLCHX = 6; //订单查询
    public static final int TYPE_SHCCHX = 7; //售后产品查询
    public static final int TYPE_GJCHX = 9; //告警查询
    public static final int TYPE_USER = 10; //个人中心
    public static final int TYPE_HDWD = 11; //活动问答
    public static final int TYPE_XXLT = 12; //信息论坛
    public static final int TYPE_ANLK = 13; //案例库
    public static final int TYPE_HTCHX = 14; //合同查询
    public static final int TYPE_JFJD = 15;

    /**
     * These values are handed to the web fragment to say how to treat its target: 0xFE (254) for a
     * URL and 0xFF (255) for text. They are also accepted as PAGE_TYPE values, so a caller can
     * open any page or text directly.
     */
    public static final int TYPE_URL = 0XFE; // type url
    public static final int TYPE_TEXT = 0XFF; // type text

    /**
     * Set to this activity in onCreate and used only for the system language lookup.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main_pager_frame);
        mContext = this;

        // A missing extra gives -1, which matches no case and leaves the frame empty. A missing
        // permission extra gives false, so every gated type shows the permission page.
        int type = getIntent().getIntExtra(PAGE_TYPE, -1);
        boolean hasPermission = getIntent().getBooleanExtra(PAGE_PERMISSION, false);
        Fragment fragment = null;
        switch (type) {
            // The first three types show list fragments, and the newInstance(true) flag is passed
            // through as is. Each gated case follows the same pattern: show the real page when
            // permitted, otherwise the permission page titled with that menu string.
            case TYPE_WDRW:
                if (hasPermission) {
                    fragment = MPSHuaWeiTaskChoiceFragment.newInstance(true);
                    setContent(fragment);
                } else {
                    openPermissionPage(getString(R.string.menu_sub_wdrw));
                }
                break;
            case TYPE_XXZHQ:
                if (hasPermission) {
                    fragment = MPSHuaWeiAreaChoiceFragment.newInstance(true);
                    setContent(fragment);
                } else {
                    openPermissionPage(getString(R.string.menu_sub_xxzhq));
                }
                break;
            case TYPE_ZXGKK:
                if (hasPermission) {
                    fragment = MPSHuaWeiPublicChoiceFragment.newInstance(true);
                    setContent(fragment);
                } else {
                    openPermissionPage(getString(R.string.menu_sub_zxgkk));
                }
                break;
            case TYPE_KBJH:
                if (hasPermission) {
                    // The user auth from DESUtils.getUserAuth is put straight into the Auth
                    // parameter by String.format. No URL encoding is applied here, unlike the
                    // standalone activities that call Uri.encode.
                    String url = String.format("http://courses.example/zone/pub/wechat/openclass.html?Auth=%s", DESUtils.getUserAuth());
                    openWebPage(getString(R.string.menu_sub_kbjh), url, TYPE_URL, true);
                } else {
                    openPermissionPage(getString(R.string.menu_sub_kbjh));
                }
                break;
            case TYPE_PXDG:
                if (hasPermission) {
                    String url = String.format("http://courses.example/zone/pub/wechat/productlines.html?Auth=%s", DESUtils.getUserAuth());
                    openWebPage(getString(R.string.menu_sub_pxdg), url, TYPE_URL, true);
                } else {
                    openPermissionPage(getString(R.string.menu_sub_pxdg));
                }
                break;
            case TYPE_HTCHX:
                if (hasPermission) {
                    String url = String.format("http://courses.example/zone/pub/wechat/mycontract.html?Auth=%s", DESUtils.getUserAuth());
                    openWebPage(getString(R.string.menu_sub_htchx), url, TYPE_URL, true);
                } else {
                    openPermissionPage(getString(R.string.menu_sub_htchx));
                }
                break;
            // The three information-query types share one endpoint, and getUrl chooses the MC
            // value from the type.
            case TYPE_MLCHX:
                if (hasPermission) {
                    openWebPage(getString(R.string.menu_sub_mlchx), getUrl(TYPE_MLCHX), TYPE_URL, true);
                } else {
                    openPermissionPage(getString(R.string.menu_sub_mlchx));
                }
                break;
            case TYPE_SHCCHX:
                if (hasPermission) {
                    openWebPage(getString(R.string.menu_sub_shcchx), getUrl(TYPE_SHCCHX), TYPE_URL, true);
                } else {
                    openPermissionPage(getString(R.string.menu_sub_shcchx));
                }
                break;
            case TYPE_GJCHX:
                if (hasPermission) {
                    openWebPage(getString(R.string.menu_sub_gjchx), getUrl(TYPE_GJCHX), TYPE_URL, true);
                } else {
                    openPermissionPage(getString(R.string.menu_sub_gjchx));
                }
                break;
            // The user center ignores the permission flag. It opens with isShow false, so the web
            // fragment gets no title bar.
            case TYPE_USER:
                String language = GeneralTools.getSystemLanguage(mContext);
                String urlLanId;
                // Only a language value exactly equal to "zh" maps to cn. Every other value,
                // including null, maps to en.
                if ("zh".equals(language)) {
                    urlLanId = "cn";
                } else {
                    urlLanId = "en";
                }
                String url = String.format("http://courses.example/eclass/appInterface/profile?queryAccount=%s&lang=%s", DESUtils.getUserAuth(), urlLanId);
                openWebPage(getString(R.string.main_user_center), url, TYPE_URL, false);
                break;
            // These title and text variables are declared in this case but stay in scope for the
            // TYPE_URL case below, which is why that case assigns them without declaring them.
            case TYPE_TEXT:
                String title = getIntent().getStringExtra(PAGE_TITLE);
                String text = getIntent().getStringExtra(PAGE_TARGET);
                openWebPage(title, text, TYPE_TEXT, false);
                break;
            // Uses the same extras as TYPE_TEXT, but PAGE_TARGET is loaded as a URL and the title
            // bar is shown.
            case TYPE_URL:
                title = getIntent().getStringExtra(PAGE_TITLE);
                text = getIntent().getStringExtra(PAGE_TARGET);
                openWebPage(title, text, TYPE_URL, true);
                break;
            default:
                break;
        }

    }

    /**
     * 获取不同页面的url
     *
     * @param type 页面类型
     * @return url
     */
    public static String getUrl(int type) {
        String mc;
        // Holds two %s slots, filled in order by the format call below: first MC, then Auth.
        String url = "http://courses.example/eclass/APPInterface/InformationQuery?MC=%s&Auth=%s";
        switch (type) {
            case TYPE_MLCHX:
                mc = DESUtils.getBase64("OrderSearch");
                break;
            case TYPE_SHCCHX:
                mc = DESUtils.getBase64("ProductSupport");
                break;
            case TYPE_GJCHX:
                mc = DESUtils.getBase64("WarningSearch");
                break;
            // Only the three query types reach getUrl from onCreate, and any other type leaves mc
            // null.
            default:
                mc = null;
                break;
        }
        // Auth here is the saved account name passed through DESUtils.getBase64, or an empty
        // string when none is saved. It does not come from DESUtils.getUserAuth as the course URLs
        // do.
        String auth = DESUtils.getBase64(Preferences.getString("account_name", ""));
        return String.format(url, mc, auth);
    }

    /**
     * 打开网页
     *
     * @param title  标题
     * @param url    网页地址
     * @param type   支持网页或内容
     * @param isShow 是否显示标题栏
     */
    private void openWebPage(String title, String url, int type, boolean isShow) {
        // A new fragment is created on each call. It receives title, target, type and the
        // title-bar flag through open before setContent attaches it.
        HUAWEI_WebViewFragment fragment = new HUAWEI_WebViewFragment();
        fragment.open(title, url, type, isShow);
        setContent(fragment);
    }

    /**
     * 进入权限不够界面
     *
     * @param title 标题
     */
    private void openPermissionPage(String title) {
        // Both true flags go to newInstance unchanged. The title names the page the user was
        // refused.
        HUAWEI_PermissionFragment fragment = HUAWEI_PermissionFragment.newInstance(true, true);
        fragment.setTitle(title);
        setContent(fragment);
    }

    /**
     * 设置内容
     *
     * @param fragment 设置内容到界面
     */
    public void setContent(Fragment fragment) {
        // Each fragment shown here gets the same arguments: IS_FROM_HOME set to true. setArguments
        // replaces whatever bundle a factory may already have stored.
        Bundle data = new Bundle();
        data.putBoolean(IS_FROM_HOME, true);
        fragment.setArguments(data);
        // replace removes any fragment already in content_frame, so only the most recent
        // setContent call stays visible. commit schedules the transaction rather than running it
        // immediately.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
