/*
 * Builds a sliding-menu screen with MPSSecondaryMenuFragment in the secondary frame and
 * PYCF_MainFragment first in the content frame. Pages are swapped by hiding the current fragment
 * and then showing or adding the next one under a tag. mContentTag, which is saved across
 * recreation, is how the current page is found again. The back key walks this arrangement in
 * order: it closes a menu, then returns to the tiles, then confirms the exit, which also stops
 * NetStateService.
 */
package com.ralrano.oem.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.android.galnotec.phone.service.NetStateService;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.engine.MPSApplication;
import com.ralrano.oem.ui.fragments.PYCF_MainFragment;
import com.ralrano.ui.fragments.MPSSecondaryMenuFragment;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.slidingmenu.SlidingBaseActivity;

/**
 * Main screen of the PYCF package: the tiles of PYCF_MainFragment, the pages its tiles open in
 * their place, and the secondary menu on the right.
 */
public class PYCF_MainPager extends SlidingBaseActivity {

    private static final String TAG = PYCF_MainPager.class.getSimpleName();
    /**
     * Bundle key under which mContentTag survives activity recreation.
     */
    private static final String KEY_CONTENT_TAG = "content_tag";

    private Fragment mContent;
    private Fragment mSecondMenuContent;
    /**
     * Tag of the page in the content frame. switchContent and onKeyDown find the current page by
     * it, so it must equal the tag the fragment was added with.
     */
    private String mContentTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //oem客户端主题
        setTheme(MPSApplication.instance().getAppConfig().getMainThemeResId());
        //开启网络状况监听service
        startService(new Intent(this, NetStateService.class));

        setContentView(R.layout.pycf_main_pager);
        getSlidingMenu().setMode(1);
        setBehindContentView(R.layout.pycf_mainpager_menu_frame);
        // The secondary menu layout supplies menu_second_frame, which the transaction below fills.
        getSlidingMenu().setSecondaryMenu(R.layout.mainpager_secondarymenu_frame);

        // After recreation the fragment manager restores the fragments itself, so only the
        // references are looked up again. Adding new fragments here would stack a second copy over
        // the restored ones.
        if (savedInstanceState != null) {
            mSecondMenuContent = getSupportFragmentManager().findFragmentById(R.id.menu_second_frame);
            mContentTag = savedInstanceState.getString(KEY_CONTENT_TAG);
            mContent = getSupportFragmentManager().findFragmentByTag(mContentTag);
            return;
        }
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        mSecondMenuContent = new MPSSecondaryMenuFragment();
        tr.add(R.id.menu_second_frame, mSecondMenuContent, null);
        mContent = new PYCF_MainFragment();
        mContentTag = PYCF_MainFragment.TAG;
        // The tiles page is registered under PYCF_MainFragment.TAG, which showMainFrame and
        // onKeyDown compare against.
        tr.add(R.id.content_frame, mContent, mContentTag);
        tr.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT_TAG, mContentTag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GeneralTools.updateLanguageConfiguration(this);
    }

    /**
     * Hides the page shown now and shows fragment in its place under tag.
     */
    public synchronized void switchContent(Fragment fragment, String tag) {
        // Hiding instead of replacing keeps earlier pages alive with their state. A fragment that
        // is already added is shown again, and any other is added under the tag.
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
            tr.add(R.id.content_frame, mContent, tag);
        }
        tr.commit();
        // Closes any open menu so the new page is visible.
        getSlidingMenu().showContent();
    }

    /**
     * Goes back to the tiles of PYCF_MainFragment.
     */
    public void showMainFrame() {
        // Reuses the tiles fragment if the manager still holds it. Only when none exists is a new
        // one created, which switchContent then adds instead of showing.
        Fragment mainFragment = getSupportFragmentManager().findFragmentByTag(PYCF_MainFragment.TAG);
        if (mainFragment == null) {
            mainFragment = new PYCF_MainFragment();
        }
        switchContent(mainFragment, PYCF_MainFragment.TAG);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes an open menu, then returns from a tile's page to the tiles, and on the
            // tiles asks before leaving.
            if (getSlidingMenu().isMenuShowing() || getSlidingMenu().isSecondaryMenuShowing()) {
                // toggle closes whichever of the two menus is open.
                getSlidingMenu().toggle();
            } else if (!PYCF_MainFragment.TAG.equals(mContentTag)) {
                showMainFrame();
            } else {
                MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
                builder.setTitle(ralrano.core.R.string.login_out_title);
                builder.setMessage(ralrano.core.R.string.login_out_message);
                builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                        // onCreate started the service, and this confirmed exit is the only path
                        // here that stops it.
                        stopService(new Intent(PYCF_MainPager.this, NetStateService.class));
                        finish();
                    }
                });
                builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
                builder.create().show();
            }
            // Back is consumed in every branch, so the activity finishes only through the confirm
            // button.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
