/*
 * Hosts the main screen inside a sliding menu: a menu fragment fills the menu frame, and one
 * content fragment at a time is visible in the content frame. Clicks reach onClick, which sends
 * module entries through checkPermission; that method either shows a choice fragment, loads a page
 * into the shared web-view fragment, or shows the permission fragment titled after the entry.
 * Every content change goes through switchContent, which hides the fragment under mCurTag and
 * shows the new one, and mCurTag is saved across recreation so the first switch afterwards can
 * hide the restored fragment. Creation also starts the network-state service, an update check and
 * push registration, and the back key either closes the menu or asks before ending the process.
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
import android.view.View.OnClickListener;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.galnotec.phone.service.NetStateService;
import com.android.galnotec.phone.util.DESUtils;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.LoginTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.utils.GKUtils;
import com.ralrano.engine.BaseActivity;
import com.ralrano.engine.MPSApplication;
import com.ralrano.listeners.OnMenuToggleListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.oem.ui.HUAWEI_DetailPager;
import com.ralrano.oem.ui.fragments.HUAWEI_PermissionFragment;
import com.ralrano.oem.ui.fragments.HUAWEI_SettingFragment;
import com.ralrano.oem.ui.fragments.HUAWEI_WebViewFragment;
import com.ralrano.ui.fragments.MPSHuaWeiAreaChoiceFragment;
import com.ralrano.ui.fragments.MPSHuaWeiMainFragment;
import com.ralrano.ui.fragments.MPSHuaWeiMenuFragment;
import com.ralrano.ui.fragments.MPSHuaWeiPublicChoiceFragment;
import com.ralrano.ui.fragments.MPSHuaWeiTaskChoiceFragment;
import com.lenovo.lps.sus.SUS;
import com.umeng.analytics.MobclickAgent;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.slidingmenu.lib.SlidingMenu;

import java.util.Set;

/**
 * Each instance joins the static listeners proxy in onCreate and leaves it in onDestroy, so the
 * proxy holds it only while the activity lives.
 */
public class MPSHuaWeiMainPager extends BaseActivity implements OnClickListener, OnMenuToggleListener {
    
    private static final String           TAG          = MPSHuaWeiMainPager.class.getSimpleName();
    
    private SlidingMenu                   mSlidingMenu;
    
    private Context                       mContext;
    
    /**
     * Last fragment passed to switchContent; the fragment to hide is looked up by mCurTag, not by
     * this field.
     */
    private Fragment                      mCurContent;
    
    /**
     * Tag of the visible content fragment. It is null before the first switch on a fresh start and
     * is restored from "cur_tag" after recreation.
     */
    private String                        mCurTag;


    
    /**
     * Built for the two interfaces this class implements; being static, it outlives every single
     * activity instance.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnClickListener.class,
            OnMenuToggleListener.class);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Reading the tag before showMainPage lets the first switchContent hide whichever fragment
    	// was visible before recreation; on a fresh start the null tag finds nothing to hide.
    	if (null != savedInstanceState) {
    	    mCurTag = savedInstanceState.getString("cur_tag");
    	}
    	setContentView(R.layout.activity_huawei_main_pager);
    	initServices();
    	// Must run before showMainPage, because switchContent dereferences mSlidingMenu, which
    	// initMenus assigns.
    	initMenus();
    	listeners.addListener(this);
    	showMainPage();
    }
    
    private void showMainPage() {
        // Reusing a fragment the manager already holds under this tag, for example after
        // recreation, avoids a second copy in the content frame.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MPSHuaWeiMainFragment.TAG);
        if (null == fragment) {
            fragment = new MPSHuaWeiMainFragment();
        }
        switchContent(fragment, MPSHuaWeiMainFragment.TAG);
    }
    
	@Override
	public void onClick(View view) {
		// Taps that GKUtils.isFastClick reports as too quick are dropped, so a double tap does not
		// start two switches.
		if (GKUtils.isFastClick()) {
			return;
		}
		Fragment fragment;
		switch (view.getId()) {
		// Each module entry passes a fixed code; checkPermission decides whether the module or the
		// permission page appears.
		case R.id.layout_wdrw:
			checkPermission("TSKQUE");
			break;
		case R.id.layout_zxgkk:
			checkPermission("OLNVOD");
			break;
		case R.id.layout_xxzhq:
			checkPermission("GIKZON");
			break;
		case R.id.layout_shcchx:
			checkPermission("MANQUE");
			break;
		case R.id.layout_mlchx: // 门类查询
			checkPermission("CMDQUE");
			break;
		case R.id.layout_gjchx: // 岗级查询
			checkPermission("ALMQUE");
			break;
		case R.id.layout_kbjh: // 开班计划
			checkPermission("OPCQUE");
			break;
		case R.id.layout_pxdg:
			checkPermission("PGMQUE");
			break;
		case R.id.layout_htchx:
			checkPermission("CNTQUE");
			break;
		// The main and setting entries open without any permission check.
		case R.id.menu_main:
			showMainPage();
			break;
		case R.id.menu_setting:
            fragment = getSupportFragmentManager().findFragmentByTag(HUAWEI_SettingFragment.TAG);
            if (null == fragment) {
                fragment = new HUAWEI_SettingFragment();
            }
            switchContent(fragment, HUAWEI_SettingFragment.TAG);
			break;
		}
	}
	
	private void checkPermission(String permission) {
	    // The check runs once up front for every code, so a code that falls to default is still
	    // evaluated but changes nothing on screen.
	    boolean isValid = LoginTools.checkUserPermissions(permission);
	    switch (permission) {
        // These three codes show native choice fragments, created with newInstance(false) only
        // when none is held under their tag.
        case "TSKQUE":
            if (isValid) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(MPSHuaWeiTaskChoiceFragment.TAG);
                if (null == fragment) {
                    fragment = MPSHuaWeiTaskChoiceFragment.newInstance(false);
                }
                switchContent(fragment, MPSHuaWeiTaskChoiceFragment.TAG);
            } else {
                openPermissionPage(getString(R.string.menu_sub_wdrw));
            }
            break;
        case "OLNVOD":
            if (isValid) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(MPSHuaWeiPublicChoiceFragment.TAG);
                if (null == fragment) {
                    fragment = MPSHuaWeiPublicChoiceFragment.newInstance(false);
                }
                switchContent(fragment, MPSHuaWeiPublicChoiceFragment.TAG);
            } else {
                openPermissionPage(getString(R.string.menu_sub_zxgkk));
            }
            break;
        case "GIKZON":
            if (isValid) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(MPSHuaWeiAreaChoiceFragment.TAG);
                if (null == fragment) {
                    fragment = MPSHuaWeiAreaChoiceFragment.newInstance(false);
                }
                switchContent(fragment, MPSHuaWeiAreaChoiceFragment.TAG);
            } else {
                openPermissionPage(getString(R.string.menu_sub_xxzhq));
            }
            break;
        // These three codes load pages whose address comes from HUAWEI_DetailPager.getUrl with a
        // fixed number; the last three instead format the value from DESUtils.getUserAuth into the
        // %s of a fixed address.
        case "MANQUE":
            if (isValid) {
                openWebPage(getString(R.string.menu_sub_shcchx),
                        HUAWEI_DetailPager.getUrl(7), true);
            } else {
                openPermissionPage(getString(R.string.menu_sub_shcchx));
            }
            break;
        case "CMDQUE":
            if (isValid) {
                openWebPage(getString(R.string.menu_sub_mlchx),
                        HUAWEI_DetailPager.getUrl(6), true);
            } else {
                openPermissionPage(getString(R.string.menu_sub_mlchx));
            }
            break;
        case "ALMQUE":
            if (isValid) {
                openWebPage(getString(R.string.menu_sub_gjchx),
                        HUAWEI_DetailPager.getUrl(9), true);
            } else {
                openPermissionPage(getString(R.string.menu_sub_gjchx));
            }
            break;
        case "OPCQUE":
            if (isValid) {
                openWebPage(getString(R.string.menu_sub_kbjh), String.format(
                        "http://learning-portal.example/zone/pub/wechat/openclass.html?Auth=%s", DESUtils.getUserAuth()),
                        true);
            } else {
                openPermissionPage(getString(R.string.menu_sub_kbjh));
            }

            break;
        case "PGMQUE":
            if (isValid) {
                openWebPage(getString(R.string.menu_sub_pxdg), String.format(
                        "http://learning-portal.example/zone/pub/wechat/productlines.html?Auth=%s",
                        DESUtils.getUserAuth()), true);
            } else {
                openPermissionPage(getString(R.string.menu_sub_pxdg));
            }
            break;
        case "CNTQUE":
            if (isValid) {
                openWebPage(getString(R.string.menu_sub_htchx), String.format(
                        "http://learning-portal.example/zone/pub/wechat/mycontract.html?Auth=%s",
                        DESUtils.getUserAuth()), true);
            } else {
                openPermissionPage(getString(R.string.menu_sub_htchx));
            }
            break;
        default:
            break;
        }
	}
	
	private void openWebPage(String title, String url, boolean isShowBar) {
	    // A single web-view fragment serves every web entry: an existing instance is reopened with
	    // the new title and address rather than replaced.
	    HUAWEI_WebViewFragment fragment = (HUAWEI_WebViewFragment) getSupportFragmentManager().findFragmentByTag(
                HUAWEI_WebViewFragment.TAG);
        if (null == fragment) {
            fragment = new HUAWEI_WebViewFragment();
        }
        // open is called before switchContent, so a freshly created fragment receives its title
        // and address before it is added.
        fragment.open(title, url, 0xFE, isShowBar);
        switchContent(fragment, HUAWEI_WebViewFragment.TAG);
	}
	
	private void openPermissionPage(String title) {
	    // Likewise one permission fragment serves every denied entry; only its title changes
	    // between entries.
	    HUAWEI_PermissionFragment fragment = (HUAWEI_PermissionFragment) getSupportFragmentManager()
                .findFragmentByTag(HUAWEI_PermissionFragment.TAG);
        if (null == fragment) {
            fragment = HUAWEI_PermissionFragment.newInstance(false, true);
        }
        fragment.setTitle(title);
        switchContent(fragment, HUAWEI_PermissionFragment.TAG);
	}

    /**
     * One transaction hides the previous fragment and shows the requested one, adding it to the
     * content frame under its tag only on first use, so fragments stay in the manager and keep
     * their state while hidden. The synchronized modifier serialises calls on this instance;
     * commit itself only schedules the transaction.
     */
    public synchronized void switchContent(Fragment fragment, String tag) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The old tag must be read before it is overwritten two lines below; in the reverse order
        // the new fragment would be looked up and nothing would be hidden.
        Fragment hiddenFragment = getSupportFragmentManager().findFragmentByTag(mCurTag);
        if (null != hiddenFragment) {
            ft.hide(hiddenFragment);
        }
        mCurContent = fragment;
        mCurTag = tag;
        // Fragments found by tag are already added, and adding them again would throw, so they are
        // only shown.
        if (mCurContent.isAdded()) {
            ft.show(mCurContent);
        } else {
            ft.add(R.id.content_frame, mCurContent, tag);
            ft.show(mCurContent);
        }
        ft.commit();
        // Closing an open menu after a choice brings the picked content into view.
        if (mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.showContent();
        }
    }

    @Override
    public void toggle() {
        // The toggle goes first to whatever listener the menu fragment's proxy holds, if any, and
        // then to the sliding menu itself.
        OnMenuToggleListener listener = (OnMenuToggleListener) MPSHuaWeiMenuFragment.listeners
                .getListener();
        if (listener != null) {
            listener.toggle();
        }

        mSlidingMenu.toggle();
    }
    
    private void initMenus() {
        // The menu fragment is added only if none is held under its simple class name, so
        // recreation after a restore does not stack a second menu.
        if (null == getSupportFragmentManager().findFragmentByTag(MPSHuaWeiMenuFragment.class.getSimpleName())) {
            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.add(R.id.menu_frame, new MPSHuaWeiMenuFragment(), MPSHuaWeiMenuFragment.class.getSimpleName());
            mFragmentTransaction.commit();
        }

        // The view comes from the layout set in onCreate, so this must follow setContentView.
        mSlidingMenu = (SlidingMenu) findViewById(R.id.sliding_menu);
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        mSlidingMenu.setMenu(R.layout.pycf_mainpager_menu_frame);
        mSlidingMenu.setContent(R.layout.layout_main_pager_frame);
    }
    
    private void initServices() {
        // Inside the exit dialog's anonymous listener, this means the listener, so mContext
        // supplies the activity there.
        mContext = this;
        // This service is stopped again only in the exit dialog's confirm handler.
        startService(new Intent(mContext, NetStateService.class));
        checkAPKVersion();
        initPush();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below, so the push library sees each resume and pause.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate before the first switchContent.
        outState.putString("cur_tag", mCurTag);
    }
    
    /**
     * Static, so debug mode is set once per process however often the activity is created, while
     * checkVersion still runs on every creation.
     */
    static boolean isStartVersionUpdateFlag = false;

    private void checkAPKVersion() {
        if (!isStartVersionUpdateFlag) {
            isStartVersionUpdateFlag = true;
            SUS.setDebugModeFlag(true);
        }
        checkVersion();
    }

    private void checkVersion() {
        // Reads the installed versionCode and the SUS_APPKEY and SUS_CHANNEL manifest meta-data,
        // then starts an asynchronous update check.
        PackageManager packagemanager = this.getPackageManager();
        String packName = this.getPackageName();
        PackageInfo packageinfo = null;
        try {
            packageinfo = packagemanager.getPackageInfo(packName, 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 版本号
        int versionCode = packageinfo.versionCode;
        ApplicationInfo applicationinfo = null;
        try {
            applicationinfo = packagemanager.getApplicationInfo(packName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        String appKey = null;
        String channelKey = null;
        // With no meta-data bundle, both keys stay null and are passed on as null.
        if (applicationinfo != null && applicationinfo.metaData != null) {
            appKey = applicationinfo.metaData.getString("SUS_APPKEY");
            channelKey = applicationinfo.metaData.getString("SUS_CHANNEL");
        }

        // The started check keeps a recreated activity in the same process from launching a second
        // update run.
        if (!SUS.isVersionUpdateStarted()) {
            SUS.AsyncStartVersionUpdateByAppKey(this, appKey, versionCode,
                    channelKey);
        }
    }
    
    private void initPush() {
        // Without a stored token, the empty default becomes the alias.
        String token = Preferences.getString("token", "");
        Log.v(TAG, "init push");
        JPushInterface.init(this);
        // The user token doubles as the push alias, so it is kept out of the log
        JPushInterface.setAlias(this, token, new TagAliasCallback() {

            @Override
            public void gotResult(int status, String alias, Set<String> tags) {
                // Only the status code is logged; the result changes no state.
                Log.v(TAG, "init push response, status:" + status);
            }
            
        });
    }
    
    @Override
    protected void onDestroy() {
        // Matches the addListener in onCreate.
        listeners.removeListener(this);
        MPSApplication.onActivityClose(true);
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open menu and consumes the key; otherwise it shows a confirm dialog
        // and consumes the key too, so back never finishes the activity through default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mSlidingMenu.isMenuShowing()) {
                mSlidingMenu.toggle();
                return true;
            }
            MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(
                    this);
            builder.setTitle(ralrano.core.R.string.login_out_title);
            builder.setMessage(ralrano.core.R.string.login_out_message);
            builder.setOnPositiveClickListener(
                    ralrano.core.R.string.dialog_btn_confirm,
                    new MPSAlertInterface.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(Dialog dialog) {
                            // Confirm notifies analytics, stops the service started in
                            // initServices, finishes, then kills its own process; System.exit runs
                            // only if killProcess has not already ended it.
                            dialog.dismiss();
                            MobclickAgent.onKillProcess(mContext);
                            stopService(new Intent(mContext,
                                    NetStateService.class));
                            finish();
                            android.os.Process.killProcess(android.os.Process
                                    .myPid());
                            System.exit(0);
                        }
                    });
            // Cancel passes no listener, so the activity is left as it was.
            builder.setOnNegativeClickListener(
                    ralrano.core.R.string.dialog_btn_cancel, null);
            builder.create().show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
