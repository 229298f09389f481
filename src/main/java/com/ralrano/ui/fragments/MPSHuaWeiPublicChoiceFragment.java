/*
 * Supplies the hooks of MPSHuaWeiBaseChoiceFragment for public courses: two string resource titles
 * and two MPSHuaWeiPublicFragment pages, built with argument 0 for the all page and 1 for the
 * selected page.
 */
package com.ralrano.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galnotec.phone.huawei.R;

public class MPSHuaWeiPublicChoiceFragment extends MPSHuaWeiBaseChoiceFragment {

    public static final String TAG = MPSHuaWeiPublicChoiceFragment.class.getSimpleName();

    /**
     * The flag is stored in the arguments bundle, so it survives when the system recreates the
     * fragment.
     */
    public static MPSHuaWeiPublicChoiceFragment newInstance(boolean is_from_home) {
        MPSHuaWeiPublicChoiceFragment f = new MPSHuaWeiPublicChoiceFragment();
        Bundle data = new Bundle();
        data.putBoolean("is_from_home", is_from_home);
        f.setArguments(data);
        return f;
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected int getPageAllTitle() {
        return R.string.public_course_list_all;
    }

    @Override
    protected int getPageMineTitle() {
        return R.string.public_course_list_selected;
    }

    @Override
    protected Fragment getPageAllFragment() {
        return MPSHuaWeiPublicFragment.newInstance(0);
    }

    @Override
    protected Fragment getPageMineFragment() {
        return MPSHuaWeiPublicFragment.newInstance(1);
    }
}
