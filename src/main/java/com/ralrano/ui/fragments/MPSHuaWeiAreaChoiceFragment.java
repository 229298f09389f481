/*
 * Supplies the study-area content to the shared two-tab base fragment. Tab titles come from string
 * resources, and each tab gets an MPSHuaWeiAreaFragment built with PAGE_ALL or PAGE_MINE, so the
 * pager shows the full course list first and the user's own list second.
 */
package com.ralrano.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galnotec.phone.huawei.R;

/**
 * 华为学习专区
 *
 */
public class MPSHuaWeiAreaChoiceFragment extends MPSHuaWeiBaseChoiceFragment {

    public static final String TAG = MPSHuaWeiAreaChoiceFragment.class.getSimpleName();

    /**
     * The flag is read in the base onCreate, which defaults it to false. It chooses the back icon
     * and whether the back button finishes the activity or toggles the menu.
     */
    public static MPSHuaWeiAreaChoiceFragment newInstance(boolean isFromHome) {
        MPSHuaWeiAreaChoiceFragment fragment = new MPSHuaWeiAreaChoiceFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_from_home", isFromHome);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected int getPageAllTitle() {
        return R.string.learning_list_all;
    }

    @Override
    protected int getPageMineTitle() {
        return R.string.learning_list_mine;
    }

    @Override
    protected Fragment getPageAllFragment() {
        return MPSHuaWeiAreaFragment.newInstance(PAGE_ALL);
    }

    @Override
    protected Fragment getPageMineFragment() {
        return MPSHuaWeiAreaFragment.newInstance(PAGE_MINE);
    }

}
