/*
 * Shows a course's detail as a two-page swipeable view: a ViewPager holding a course list page and
 * a course description page, both given this fragment's own arguments, with a page indicator bound
 * to the pager and set to the first page. The layout is inflated in onCreateView, and the pages
 * are built in onViewCreated, which also publishes the hosting activity in a static field.
 * onDestroyView clears that field. The nested adapter serves pages from a supplied list and tab
 * titles from a fixed array of string resources.
 */
package com.ralrano.oem.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnotec.phone.huawei.R;

import ralrano.core.component.viewpager.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class HUAWEI_CourseDetailFragment extends Fragment {

    private ViewPager mViewPager;
    private PageIndicator mPagerIndicator;
    public static Context mContext;

    public static final String TAG = HUAWEI_CourseDetailFragment.class.getSimpleName();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_huawei_course_detail, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept in a static field, so it holds the most recently created view's activity until that view is destroyed.
        mContext = getActivity();
        initView(view);
    }

    @Override
    public void onDestroyView() {
        // Clears the shared field only when it still points to this fragment's activity, so that a
        // view destroyed later does not wipe a newer instance's context.
        if (mContext == getActivity()) {
            mContext = null;
        }
        super.onDestroyView();
    }

    /**
     * 初始化 view
     */
    private void initView(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        Bundle args = getArguments();
        // Without arguments no adapter is set, yet the indicator below is still bound to the empty
        // pager.
        if (args != null) {
            List<Fragment> mFragments = new ArrayList<Fragment>();
            Fragment courseListFragment = new HUAWEI_CourseListFragment();
            courseListFragment.setArguments(args);
            mFragments.add(courseListFragment);

            Fragment courseDescFragment = new HUAWEI_CourseDescFragment();
            courseDescFragment.setArguments(args);
            mFragments.add(courseDescFragment);
            // The child fragment manager makes both pages nested fragments owned by this fragment
            // rather than by the activity.
            mViewPager.setAdapter(new HUAWEI_CuntomPagerAdapter(getChildFragmentManager(), mFragments));
        }

        mPagerIndicator = (PageIndicator) view.findViewById(R.id.page_indicator);
        mPagerIndicator.setViewPager(mViewPager);
        mPagerIndicator.setCurrentItem(0);
    }

    public class HUAWEI_CuntomPagerAdapter extends FragmentStatePagerAdapter {
        public List<Fragment> mFragments;

        private final int[] PAGE_TITLE = {
                R.string.course_tab_outline,
                R.string.course_tab_detail
        };

        public HUAWEI_CuntomPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            mFragments = fragments;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the two-entry title array; for example, position 3
            // maps to 3 % 2 = 1, the detail title.
            return getString(PAGE_TITLE[position % PAGE_TITLE.length]);
        }

        @Override
        public int getCount() {
            // The page count comes from the title array (2), not from the fragment list, so a
            // shorter list makes getItem return null for the missing positions.
            return PAGE_TITLE.length;
        }

        @Override
        public Fragment getItem(int position) {
            return (mFragments != null && mFragments.size() > position )? mFragments.get(position) : null;
        }
    }
}
