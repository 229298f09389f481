/*
 * Shows a permission page with an optional title bar whose left button either closes the host
 * activity or toggles a menu through a listener registered on MPSHuaWeiMainPager. Callers build it
 * with newInstance, which stores both flags in the arguments. onCreate reads them back and
 * onViewCreated applies them to the inflated views, while setTitle may be called before or after
 * the view exists.
 */
package com.ralrano.oem.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotec.phone.huawei.R;
import com.ralrano.listeners.OnMenuToggleListener;
import com.ralrano.ui.MPSHuaWeiMainPager;

public class HUAWEI_PermissionFragment extends Fragment {
    public static final String TAG = HUAWEI_PermissionFragment.class.getSimpleName();

    private boolean isLoadFinished = false;

    private String mTitle;

    private View mTitleLayout;
    private ImageView mMenuLeft;
    private TextView mMenuTitle;

    private boolean isShowTitle;

    private boolean isFromHome;

    public HUAWEI_PermissionFragment() {
    }

    /**
     * The flags go into the arguments bundle rather than fields, so they survive when the
     * framework recreates the fragment through the empty constructor.
     */
    public static HUAWEI_PermissionFragment newInstance(boolean isFromHome, boolean isShowTitle) {
        HUAWEI_PermissionFragment permission = new HUAWEI_PermissionFragment();
        Bundle arg = new Bundle();
        arg.putBoolean("is_from_home", isFromHome);
        arg.putBoolean("is_show_title", isShowTitle);
        permission.setArguments(arg);
        return permission;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arg = getArguments();
        // Defaults apply only when a bundle exists but lacks a key, in which case isShowTitle
        // becomes true. With no arguments at all, as after the plain constructor, both flags keep
        // their field default of false, which hides the title bar.
        if (arg != null) {
            isShowTitle = arg.getBoolean("is_show_title", true);
            isFromHome = arg.getBoolean("is_from_home", false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so layout parameters on the root element are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.fragment_huawei_permission, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);

        // A title passed to setTitle before the view exists is only stored, and each view
        // creation applies it. Calls after that write straight to the view.
        if (!isLoadFinished) {
            isLoadFinished = true;
        }

        mMenuTitle.setText(mTitle);

    }

    public void setTitle(String title) {
        mTitle = title;

        if (isLoadFinished) {
            mMenuTitle.setText(mTitle);
        }
    }

    private void initView(View view) {

        mTitleLayout = view.findViewById(R.id.title_layout);
        mMenuLeft = (ImageView) view.findViewById(R.id.menu_left);
        mMenuTitle = (TextView) view.findViewById(R.id.menu_title);

        if (isShowTitle) {
            mTitleLayout.setVisibility(View.VISIBLE);
        } else {
            mTitleLayout.setVisibility(View.GONE);
        }

        if (isFromHome) {
            mMenuLeft.setImageResource(R.drawable.ic_v4_back_black);
        } else {
            mMenuLeft.setImageResource(R.drawable.ic_v4_title_menu);
        }
        mMenuLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isFromHome) {
                    HUAWEI_PermissionFragment.this.getActivity().finish();
                } else {
                    // The listener is fetched at tap time from a static holder on
                    // MPSHuaWeiMainPager and cast, and if none is registered the tap is ignored.
                    OnMenuToggleListener toggleListener = (OnMenuToggleListener) MPSHuaWeiMainPager.listeners.getListener();
                    if (toggleListener != null) {
                        toggleListener.toggle();
                    }
                }
            }
        });

    }

}
