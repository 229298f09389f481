/*
 * Supplies the task variant of the base choice screen: titles for the two pages, and the fragments
 * behind them. The "all" page is MPSHuaWeiTaskFragment mode 1. The "mine" page is mode 2 only for
 * users with the TSKHIS permission and a permission notice for everyone else. The title button
 * opens the binding screen only for holders of BNDTSK.
 */
package com.ralrano.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.galnotec.phone.huawei.R;
import com.ralrano.common.LoginTools;
import com.ralrano.oem.ui.HUAWEI_CourseBindingPager;
import com.ralrano.oem.ui.fragments.HUAWEI_PermissionFragment;

public class MPSHuaWeiTaskChoiceFragment extends MPSHuaWeiBaseChoiceFragment{

    public static final String TAG = MPSHuaWeiTaskChoiceFragment.class.getSimpleName();

    public static MPSHuaWeiTaskChoiceFragment newInstance(boolean isFromHome) {
        MPSHuaWeiTaskChoiceFragment fragment = new MPSHuaWeiTaskChoiceFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_from_home", isFromHome);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setupViews() {
        // The operator button is made visible for this variant; without BNDTSK, a tap only shows a
        // no-permission toast.
        mTitleOperator.setVisibility(View.VISIBLE);
        mTitleOperator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean bol = LoginTools.checkUserPermissions("BNDTSK");
                if (bol) {
                    Intent intent = new Intent(getActivity(), HUAWEI_CourseBindingPager.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.huawei_no_permission, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected int getPageAllTitle() {
        return R.string.huawei_task_course;
    }

    @Override
    protected int getPageMineTitle() {
        return R.string.huawei_task_record;
    }

    @Override
    protected Fragment getPageAllFragment() {
        return MPSHuaWeiTaskFragment.newInstance(1);
    }

    @Override
    protected Fragment getPageMineFragment() {
        // The permission is checked each time the base class asks for this page.
        if ( LoginTools.checkUserPermissions("TSKHIS")) {
            return MPSHuaWeiTaskFragment.newInstance(2);
        } else {
            return HUAWEI_PermissionFragment.newInstance(false, false);
        }
    }
}
