/*
 * Side-menu fragment that passes every click, unchanged, to the listener returned by
 * MPSHuaWeiMainPager.listeners, and drops the click when none is returned. It registers itself in
 * its own static listeners proxy from onViewCreated until onDestroy. It answers toggle() by
 * scrolling the menu back to the top.
 */
package com.ralrano.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.galnotec.phone.huawei.R;
import com.ralrano.listeners.OnMenuToggleListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.ui.MPSHuaWeiMainPager;

public class MPSHuaWeiMenuFragment extends Fragment implements View.OnClickListener, OnMenuToggleListener {

	/**
	 * Static, so one proxy is shared by all instances; each fragment removes itself in onDestroy,
	 * so destroyed fragments do not stay registered.
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnMenuToggleListener.class);

	private ScrollView mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_main_menu, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mRootView = (ScrollView) view.findViewById(R.id.root_view);

		view.findViewById(R.id.menu_main).setOnClickListener(this);

		view.findViewById(R.id.layout_wdrw).setOnClickListener(this);
		view.findViewById(R.id.layout_zxgkk).setOnClickListener(this);
		view.findViewById(R.id.layout_xxzhq).setOnClickListener(this);
		view.findViewById(R.id.layout_shcchx).setOnClickListener(this);
		view.findViewById(R.id.layout_mlchx).setOnClickListener(this);
		view.findViewById(R.id.layout_gjchx).setOnClickListener(this);
		view.findViewById(R.id.layout_kbjh).setOnClickListener(this);
		view.findViewById(R.id.layout_pxdg).setOnClickListener(this);
		view.findViewById(R.id.layout_htchx).setOnClickListener(this);

		view.findViewById(R.id.menu_setting).setOnClickListener(this);

		listeners.addListener(this);
	}

	@Override
	public void onDestroy() {
		listeners.removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		View.OnClickListener listener = (View.OnClickListener) MPSHuaWeiMainPager.listeners.getListener();
		if (listener != null) {
			listener.onClick(v);
		}
	}

	@Override
	public void toggle() {
		// Resets the scroll position so the menu opens at its top.
		mRootView.scrollTo(0, 0);
	}
}
