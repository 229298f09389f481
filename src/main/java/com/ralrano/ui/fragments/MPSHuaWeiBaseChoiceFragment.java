/*
 * Hosts two radio-button tabs above a ViewPager, with subclasses supplying the titles and both
 * page fragments through abstract hooks. Tab clicks move the pager, and page selection checks the
 * matching radio button, keeping the two in sync. The back button finishes the activity when the
 * fragment was opened from home. Otherwise it toggles the menu through the listener taken from
 * MPSHuaWeiMainPager. While the view exists, the static listeners proxy lets other code switch
 * pages through onTabPageChanged.
 */
package com.ralrano.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.galnotec.phone.huawei.R;
import com.ralrano.listeners.OnMenuToggleListener;
import com.ralrano.listeners.OnTabPageChangedListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.ui.MPSHuaWeiMainPager;

import java.util.Arrays;
import java.util.List;

/**
 * 华为学习专区基础fragment
 *
 */
public abstract class MPSHuaWeiBaseChoiceFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener, OnTabPageChangedListener {

    /**
     * Each instance registers in onViewCreated and unregisters in onDestroyView.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnTabPageChangedListener.class);
    /**
     * These double as pager indexes and must match the order in initDatas: all at 0, mine at 1.
     * MPSHuaWeiAreaFragment also uses them to pick its list type.
     */
    public static final int PAGE_ALL = 0x00;
    public static final int PAGE_MINE = 0x01;

    private ImageView mTitleBack;
    private RadioButton mTabAll;
    private RadioButton mTabMine;
    protected View mTitleOperator;
    protected ViewPager mViewPager;

    /**
     * Stays false when no arguments or no flag were given.
     */
    private boolean isFromHome;
    private ViewPagerAdapter mAdatper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            isFromHome = args.getBoolean("is_from_home", false);
            Log.i("Arguments", "" + isFromHome);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_huawei_base_choice, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Called after the views are found, so subclasses can use mTitleOperator and mViewPager.
        // It runs before the adapter is attached.
        setupViews();
        initDatas();
        listeners.addListener(this);
    }

    private void initViews(View view) {
        mTitleBack = (ImageView) view.findViewById(R.id.title_back);
        mTabAll = (RadioButton)view.findViewById(R.id.title_group_all);
        mTabMine = (RadioButton)view.findViewById(R.id.title_group_mine);
        mTitleOperator = view.findViewById(R.id.title_operator);
        // This id is read from a different R class than the other views.
        mViewPager = (ViewPager)view.findViewById(ralrano.core.R.id.view_pager);

        mTitleBack.setOnClickListener(this);
        mTabAll.setOnClickListener(this);
        mTabMine.setOnClickListener(this);
        mViewPager.setOnPageChangeListener(this);
    }

    private void initDatas() {
        if(isFromHome){
            mTitleBack.setImageResource(R.drawable.ic_v4_back_black);
        }else{
            mTitleBack.setImageResource(R.drawable.ic_v4_title_menu);
        }
        mTabAll.setText(getPageAllTitle());
        mTabMine.setText(getPageMineTitle());

        // The order of this list fixes the page indexes that onClick, onPageSelected and the PAGE
        // constants rely on.
        List<Fragment> pages = Arrays.asList(getPageAllFragment(), getPageMineFragment());
        // The child fragment manager is used because the pages are nested inside this fragment.
        mAdatper = new ViewPagerAdapter(getChildFragmentManager(), pages);
        mViewPager.setAdapter(mAdatper);
        mAdatper.notifyDataSetChanged();
    }

    /**
     * FragmentPagerAdapter calls getItem only when its manager holds no fragment for that
     * position.
     */
    private static class ViewPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> mFragments;

        public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            mFragments = fragments;
        }

        @Override
        public Fragment getItem(int paramInt) {
            return mFragments.get(paramInt);
        }

        @Override
        public int getCount() {
            // A null list yields zero pages instead of throwing.
            return mFragments == null ? 0 : mFragments.size();
        }
    }

    @Override
    public void onClick(View v) {
        if(v == mTitleBack){
            if(isFromHome){
                getActivity().finish();
            }else{
                // The cast assumes the registered listener is an OnMenuToggleListener. A null
                // listener just leaves the back press doing nothing.
                OnMenuToggleListener toggleListener = (OnMenuToggleListener)MPSHuaWeiMainPager.listeners.getListener();
                if(toggleListener != null){
                    toggleListener.toggle();
                }
            }
        }else if(v == mTabAll){
            mViewPager.setCurrentItem(0);
        }else if(v == mTabMine){
            mViewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onPageScrollStateChanged(int paramInt) {

    }

    @Override
    public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any position other than 0 checks the mine tab.
        if(position == 0){
            mTabAll.setChecked(true);
        }else{
            mTabMine.setChecked(true);
        }
    }

    @Override
    public void onDestroyView() {
        listeners.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onTabPageChanged(int page) {
        // The page is expected to be PAGE_ALL or PAGE_MINE, which match the pager indexes.
        mViewPager.setCurrentItem(page);
    }

    protected abstract void setupViews();
    protected abstract int getPageAllTitle();
    protected abstract int getPageMineTitle();
    protected abstract Fragment getPageAllFragment();
    protected abstract Fragment getPageMineFragment();
}
