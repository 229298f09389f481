/*
 * Search screen with a keyword box and a one-page ViewPager that hosts
 * HUAWEI_CourseSearchFragment. The search button and the keyboard's search action both run
 * search(). search() rejects empty input with a message; otherwise it passes the keywords to
 * whatever OnSearchListener HUAWEI_CourseSearchFragment.listeners currently holds. If none is
 * held, the search does nothing.
 */
package com.ralrano.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.engine.BaseActivity;
import com.ralrano.listeners.OnSearchListener;
import com.ralrano.oem.ui.fragments.HUAWEI_CourseSearchFragment;

/**
 * 搜索页面
 */

public class HUAWEI_MainSearchPager extends BaseActivity implements View.OnClickListener {
	protected static final String TAG = HUAWEI_MainSearchPager.class.getSimpleName();
	private ViewPager mPager;
	private TabFragmentAdapter mTabAdapter;
	private View mBackBtn;
	private View mSearchBtn;
	private EditText mSearchText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huawei_main_search);
		findViewById(R.id.menu_back).setOnClickListener(this);
		mBackBtn = findViewById(R.id.menu_back);
		mSearchText = (EditText)findViewById(R.id.menu_search);
		mSearchBtn = findViewById(R.id.menu_operator);
		mBackBtn.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
		
		mTabAdapter= new TabFragmentAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mTabAdapter);
		
		mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the IME search action triggers a search; returning false keeps the editor's
				// default handling for every action.
				if(EditorInfo.IME_ACTION_SEARCH == actionId){
					search();
				}
				return false;
			}
		});
	}
	
	class TabFragmentAdapter extends FragmentPagerAdapter {

		public TabFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Position 0 is the course search page; the plain Fragment is returned for any other
		 * position.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment frag;
			if (position == 0) {
				frag = new HUAWEI_CourseSearchFragment();
			} else {
				frag = new Fragment();
			}
			return frag;
		}

		@Override
		public int getCount() {
			// With a count of one, the pager asks only for position 0.
			return 1;
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are told apart by identity with the stored views, so they must be the same
		// instances that received this listener.
		if(v == mBackBtn){
			finish();
		}else if(v == mSearchBtn){
			search();
		}
	}
	
	private void search(){
		String keywords = mSearchText.getText().toString();
		// 执行搜索动作
		if (TextUtils.isEmpty(keywords)) {
			GeneralTools.showMessage(this, R.string.huawei_search_empty_input);
			return;
		}
		// The held listener is cast to OnSearchListener, so whatever the fragment stores there
		// must implement it.
		OnSearchListener onSearchListener = (OnSearchListener) HUAWEI_CourseSearchFragment.listeners.getListener();
		if (onSearchListener != null) {
			onSearchListener.onSearch(keywords);
		}
	}
	
}
