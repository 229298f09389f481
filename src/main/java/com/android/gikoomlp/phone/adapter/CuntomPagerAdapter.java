/*
 * Serves a list of page views built by the caller to a ViewPager, and each page object is the View
 * itself. instantiateItem adds the list's view to the container and returns it, and
 * isViewFromObject compares by identity. destroyItem only detaches the view, so the same instance
 * can be added again later.
 */
package com.android.gikoomlp.phone.adapter;

import java.util.List;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter over a fixed list of page views.
 */
public class CuntomPagerAdapter extends PagerAdapter {
	private List<View> mViews;

	public CuntomPagerAdapter(List<View> views, Context context) {
		this.mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
