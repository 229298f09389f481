/*
 * Hosts the app's main screen inside a sliding-menu activity, and picks a metro layout or a
 * standard layout from a stored preference. onCreate applies the theme, starts the network-state
 * service, runs the version check and push setup, then attaches the menu fragments and sets the
 * sliding mode. onResume adds or shows the main content fragment in the frame that matches the
 * layout. switchContent and showMainFrame swap the visible content by hiding the fragment found
 * under mContentTag and adding or showing the new one, so mContentTag must name the fragment
 * currently in front. Back closes an open menu, or asks for confirmation before stopping the
 * service and finishing.
 */
package com.ralrano.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.galnotec.phone.fragment.MetroDefaultFragment;
import com.android.gikoomlp.phone.fragment.TaskFragment;
import com.android.galnotec.phone.service.NetStateService;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.engine.MPSApplication;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.ui.fragments.YIXIN_TaskCategoryFragment;
import com.ralrano.ui.fragments.MPSMenuFragment;
import com.ralrano.ui.fragments.MPSSecondaryMenuFragment;
import com.lenovo.lps.sus.SUS;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.slidingmenu.SlidingBaseActivity;

import java.util.Set;

public class MPSMainPager extends SlidingBaseActivity {

    private static final String TAG = MPSMainPager.class.getSimpleName();

    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this instance, so an
     * older instance being destroyed does not wipe a newer instance's reference.
     */
    public static Context mContext;

    private Fragment mContent;
    private Fragment mMenuContent;
    private Fragment mSecondMenuContent;
    private Fragment mMetroContent;
    private FrameLayout mMenuViewer;
    private FrameLayout mMetroViewer;

    /**
     * Tag of the fragment treated as the visible content; switchContent and showMainFrame look it
     * up to hide that fragment before showing another.
     */
    private String mContentTag;
    /**
     * Read once in onCreate; it decides both the menu setup and which frame content fragments go
     * into.
     */
    private boolean isMetroStyle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //oem客户端主题
        setTheme(MPSApplication.instance().getAppConfig().getMainThemeResId());

        //开启网络状况监听service
        startService(new Intent(this, NetStateService.class));
        //检查新版本
        checkAPKVersion();

        initPush();

        mContext = this;
        // One transaction collects every menu fragment added below and is committed once at the
        // end of onCreate.
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        setContentView(R.layout.mainpager_content_frame);
        mMenuViewer = (FrameLayout) findViewById(R.id.content_frame);
        mMetroViewer = (FrameLayout) findViewById(R.id.metro_content_frame);

        // Defaults to false, so the standard layout is used unless the preference was stored as
        // true.
        isMetroStyle = Preferences.getBoolean("is_metro_style", false);
        if (isMetroStyle) {
            getSlidingMenu().setMode(1);
            setBehindContentView(R.layout.pycf_mainpager_menu_frame);

            getSlidingMenu().setSecondaryMenu(R.layout.mainpager_secondarymenu_frame);
            // The fragment is shown if it is already attached, otherwise added to
            // menu_second_frame, which exists only after setSecondaryMenu has inflated its layout.
            if (mSecondMenuContent == null) {
                mSecondMenuContent = new MPSSecondaryMenuFragment();
            }
            if (mSecondMenuContent.isAdded()) {
                tr.show(mSecondMenuContent);
            } else {
                tr.add(R.id.menu_second_frame, mSecondMenuContent, null);
            }
        } else {
            setBehindContentView(R.layout.mainpager_menu_frame);
            if (mMenuContent == null) {
                mMenuContent = new MPSMenuFragment();
            }
            if (mMenuContent.isAdded()) {
                tr.show(mMenuContent);
            } else {
                tr.add(R.id.menu_frame, mMenuContent, null);
            }

            // In the standard layout the secondary menu is created only with plan permission;
            // without it mSecondMenuContent stays null, and updateCreateTaskBtnVisibility then
            // does nothing.
            if (AppConfig.hasPlanPermission()) {
                getSlidingMenu().setMode(2);
                getSlidingMenu().setSecondaryMenu(R.layout.mainpager_secondarymenu_frame);
                if (mSecondMenuContent == null) {
                    mSecondMenuContent = new MPSSecondaryMenuFragment();
                }
                if (mSecondMenuContent.isAdded()) {
                    tr.show(mSecondMenuContent);
                } else {
                    tr.add(R.id.menu_second_frame, mSecondMenuContent, null);
                }
            } else {
                getSlidingMenu().setMode(0);
            }
        }

        tr.commit();
    }

    /**
     * Forwards to the secondary menu fragment, and does nothing when no secondary menu was
     * created.
     */
    public void updateCreateTaskBtnVisibility() {
        if (mSecondMenuContent != null) {
            ((MPSSecondaryMenuFragment) mSecondMenuContent).updateCreateTaskBtnVisibility();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        GeneralTools.updateLanguageConfiguration(this);

        // The isAdded checks keep repeated resumes from adding a fragment twice. Any exception is
        // printed and swallowed, so a failed transaction leaves the frame visibility already
        // changed above but no content added.
        try {
            FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
            if (isMetroStyle) {
                mMenuViewer.setVisibility(View.GONE);
                mMetroViewer.setVisibility(View.VISIBLE);

                if (mMetroContent == null) {
                    mMetroContent = new MetroDefaultFragment();
                    mContentTag = MetroDefaultFragment.TAG;
                }
                if (mMetroContent.isAdded()) {
                    // The default metro fragment is re-shown only while mContentTag still names
                    // it; after switchContent moves to another tag, resuming leaves that other
                    // fragment in front.
                    if (MetroDefaultFragment.TAG.equals(mContentTag)) {
                        tr.show(mMetroContent);
                    }
                } else {
                    tr.add(R.id.metro_content_frame, mMetroContent, mContentTag);
                }
            } else {
                mMenuViewer.setVisibility(View.VISIBLE);
                mMetroViewer.setVisibility(View.GONE);

                if (mContent == null) {
                    // One package gets the task-category fragment and every other package gets
                    // TaskFragment; the tag is stored with it so later switches can find and hide
                    // it.
                    if (AppConfig.getPackage().equals(AppConfig.YIXIN_PACKAGE)) {
                        mContent = new YIXIN_TaskCategoryFragment();
                        mContentTag = YIXIN_TaskCategoryFragment.TAG;
                    } else {
                        mContent = new TaskFragment();
                        mContentTag = TaskFragment.TAG;
                    }
                }
                if (mContent.isAdded()) {
                    tr.show(mContent);
                } else {
                    tr.add(R.id.content_frame, mContent, mContentTag);
                }
            }
            tr.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    /**
     * Static, so the debug flag is set once per process even when the activity is recreated, while
     * checkVersion still runs on every onCreate.
     */
    static boolean isStartVersionUpdateFlag = false;
    private void checkAPKVersion() {
        if (!isStartVersionUpdateFlag) {
            isStartVersionUpdateFlag = true;

            //settings in app
            SUS.setDebugModeFlag(true);
        }
        checkVersion();
    }

    /**
     * Reads the installed version code and the SUS_APPKEY and SUS_CHANNEL manifest meta-data, then
     * starts the asynchronous update only if one is not already running. When the meta-data is
     * absent, appKey and channelKey stay null and are passed on as null.
     */
    private void checkVersion() {
        ApplicationInfo applicationInfo = null;
        String appKey = null;
        String channelKey = null;

        PackageManager packageManager = getPackageManager();
        String packName = getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int versionCode = packageInfo.versionCode;

        try {
            applicationInfo = packageManager.getApplicationInfo(
                    packName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (applicationInfo != null && applicationInfo.metaData != null) {
            appKey = applicationInfo.metaData.getString("SUS_APPKEY");
            channelKey = applicationInfo.metaData.getString("SUS_CHANNEL");
        }

        if (!SUS.isVersionUpdateStarted()) {
            // app key is retrieved from the AndroidManifest.xml meta-data
            SUS.AsyncStartVersionUpdateByAppKey(MPSMainPager.this, appKey, versionCode, channelKey);
        }
    }

    /**
     * The alias is the stored token, or "" when none is stored; the callback only logs the status
     * and alias.
     */
    private void initPush() {
        String token = Preferences.getString("token", "");
        Log.v(TAG, "init push");
        // 初始化推送服务
        JPushInterface.init(this);
        // 每次都makesure别名是最新的
        JPushInterface.setAlias(this, token, new TagAliasCallback() {

            @Override
            public void gotResult(int status, String string, Set<String> tags) {
                Log.v(TAG, "init push response, status:" + status + " ,obj:" + string);
            }
        });
    }

    /**
     * Example: with mContentTag equal to TaskFragment.TAG and a new fragment tagged "x",
     * TaskFragment is hidden, the new fragment is added under "x" (or just shown if already
     * attached), mContentTag becomes "x", and the sliding menu closes to reveal the content.
     * Passing the current fragment hides and shows it in the same transaction, so it stays
     * visible.
     */
    public synchronized void switchContent(Fragment fragment, String tag) {
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();

        //隐藏当前内容
        Fragment curFragment = getSupportFragmentManager().findFragmentByTag(mContentTag);
        if (curFragment != null) {
            tr.hide(curFragment);
        }

        //显示新内容
        mContent = fragment;
        mContentTag = tag;
        if (mContent.isAdded()) {
            tr.show(mContent);
        } else {
            if (isMetroStyle) {
                tr.add(R.id.metro_content_frame, mContent, tag);
            } else {
                tr.add(R.id.content_frame, mContent, tag);
            }
        }
        tr.commit();
        getSlidingMenu().showContent();
    }

    /**
     * Passes the tag to the primary menu fragment so its selected tab matches the content.
     */
    public synchronized void changeSwichStatus(String tag) {
        ((MPSMenuFragment) mMenuContent).changeMenuTab(tag);
    }

    /**
     * Sliding is turned off here and is not turned back on by this method. An existing default
     * fragment is reused and its onResume is called directly to refresh it; otherwise a new one is
     * created and added to the frame that matches the layout.
     */
    public void showMainFrame() {
        getSlidingMenu().setSlidingEnabled(false);
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();

        //隐藏当前内容
        Fragment curFragment = getSupportFragmentManager().findFragmentByTag(mContentTag);
        if (curFragment != null) {
            tr.hide(curFragment);
        }

        mContent = getSupportFragmentManager().findFragmentByTag(MetroDefaultFragment.TAG);
        if (mContent == null) {
            mContent = new MetroDefaultFragment();
        } else {
            mContent.onResume();
        }
        if (mContent.isAdded()) {
            tr.show(mContent);
        } else {
            tr.add(isMetroStyle ? R.id.metro_content_frame : R.id.content_frame, mContent, MetroDefaultFragment.TAG);
        }
        // Set after the transaction is built so the next switch hides the default fragment.
        mContentTag = MetroDefaultFragment.TAG;
        tr.commit();
    }

    @Override
    protected void onDestroy() {
        // The application is notified before the static context is cleared and the activity is
        // torn down.
        MPSApplication.onActivityClose(true);
        if (mContext == this) {
            mContext = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With either menu open, back only closes it and consumes the event.
            if (getSlidingMenu().isMenuShowing() || getSlidingMenu().isSecondaryMenuShowing()) {
                getSlidingMenu().toggle();
                return true;
            } else {
                // Otherwise a confirmation dialog opens. Confirm stops the service started in
                // onCreate and finishes the activity; cancel has no listener and just closes the
                // dialog.
                MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
                builder.setTitle(ralrano.core.R.string.login_out_title);
                builder.setMessage(ralrano.core.R.string.login_out_message);
                builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                        stopService(new Intent(MPSMainPager.this, NetStateService.class));
                        finish();
                    }
                });
                builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
                builder.create().show();
                // The event is consumed in both branches, so back never reaches the default
                // handling.
                return true;
            }
        }

        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
