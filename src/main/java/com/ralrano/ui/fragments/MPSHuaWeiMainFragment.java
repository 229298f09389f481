/*
 * Drives the home screen: a pull-to-refresh scroll view that holds an auto-scrolling news banner,
 * a RadioGroup that switches which shortcut tiles are visible, and a toolbar. onViewCreated
 * creates the cache and calls initViews. initViews wires every listener, selects the first menu
 * and calls loadNewsData. loadNewsData shows cached news at once, then requests fresh news and
 * caches the result. parseNews refills mHeaderDatas, the list the banner adapter reads, and sets
 * the title, indicator and scrolling to match. A tile click looks up a permission code and opens
 * HUAWEI_DetailPager with a page type and the result of that check.
 */
package com.ralrano.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.galnotec.cache.ACache;
import com.android.gikoomlp.phone.entity.NewsEntity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.adapters.NewsHeaderAdapter;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.LoginTools;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.common.utils.GKUtils;
import com.ralrano.listeners.OnMenuToggleListener;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.oem.ui.HUAWEI_DetailPager;
import com.ralrano.ui.HUAWEI_MainSearchPager;
import com.ralrano.ui.MPSHuaWeiMainPager;

import galnotec.core.pulltorefresh.library.PullToRefreshBase;
import galnotec.core.pulltorefresh.library.PullToRefreshScrollView;

import ralrano.core.component.viewpager.AutoScrollViewPager;
import ralrano.core.component.viewpager.CirclePageIndicator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MPSHuaWeiMainFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	public static final String TAG = MPSHuaWeiMainFragment.class.getSimpleName();

	private ACache mNewsCache;

	private View rootView;

	private PullToRefreshScrollView mPullToRefreshScrollView;
	private RadioGroup mMenuGroup;

	private AutoScrollViewPager mScrollViewPager;
	private View mNewsInfoLayout;
	private CirclePageIndicator mPagerIndicator;
	private TextView mNewsTitle;

	private VolleyRequestHelper mRequestHelper;

	private List<NewsEntity> mHeaderDatas;
	private NewsHeaderAdapter mHeaderAdapter;

	/**
	 * True only while mHeaderDatas holds real news; false while it holds the single placeholder
	 * entry, whose empty name must not be shown as a title.
	 */
	private boolean isShowNewsInfo = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_huawei_fragment_main, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The cache must exist before initViews runs, because initViews ends with loadNewsData,
		// which reads from it.
		mNewsCache = ACache.get(getActivity());
		rootView = view;
		initViews();
	}

	private void initViews() {
		mPullToRefreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.pull_to_refresh_scroll);
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadNewsData();
			}
		});
		mMenuGroup = (RadioGroup) rootView.findViewById(R.id.menu_group);
		rootView.findViewById(R.id.menu_left).setOnClickListener(this);
		rootView.findViewById(R.id.menu_search).setOnClickListener(this);
		rootView.findViewById(R.id.menu_user).setOnClickListener(this);

		rootView.findViewById(R.id.layout_wdrw).setOnClickListener(this);
		rootView.findViewById(R.id.layout_zxgkk).setOnClickListener(this);
		rootView.findViewById(R.id.layout_xxzhq).setOnClickListener(this);
		rootView.findViewById(R.id.layout_shcchx).setOnClickListener(this);
		rootView.findViewById(R.id.layout_mlchx).setOnClickListener(this);
		rootView.findViewById(R.id.layout_gjchx).setOnClickListener(this);
		rootView.findViewById(R.id.layout_kbjh).setOnClickListener(this);
		rootView.findViewById(R.id.layout_pxdg).setOnClickListener(this);
		rootView.findViewById(R.id.layout_htchx).setOnClickListener(this);

		mScrollViewPager = (AutoScrollViewPager) rootView.findViewById(R.id.scroll_view_pager);

		mNewsInfoLayout = rootView.findViewById(R.id.news_info);
		mNewsTitle = (TextView) rootView.findViewById(R.id.news_title);
		mPagerIndicator = (CirclePageIndicator) rootView.findViewById(R.id.news_indicator);

		mRequestHelper = AppConfig.getRequestHelper(TAG);

		// 初始化滚动图片
		mHeaderDatas = new ArrayList<NewsEntity>();
		// The adapter keeps this same list object; parseNews clears and refills it in place and
		// then notifies the adapter, so assigning a new list here later would leave the adapter
		// showing the old one.
		mHeaderAdapter = new NewsHeaderAdapter(getActivity(), mHeaderDatas);
		
		mScrollViewPager.setAdapter(mHeaderAdapter);
		mPagerIndicator.setViewPager(mScrollViewPager);
		/** 设置图片滚动的时间间隔 **/
		mScrollViewPager.setInterval(5000);
		/** 设置滑动到边界时的模式 **/
		mScrollViewPager.setSlideBorderMode(1);
		/** 开始滚动 **/
		mScrollViewPager.startAutoScroll();
		// Keeps the caption in step with the banner page, but is skipped for the placeholder,
		// which has no name.
		mPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (isShowNewsInfo) {
					String title = mHeaderDatas.get(position).getName();
					mNewsTitle.setText(title);
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// The listener is set before performClick, so selecting menu_xxrw runs onCheckMenu and
		// shows that menu's tiles when the screen first appears.
		mMenuGroup.setOnCheckedChangeListener(this);
		rootView.findViewById(R.id.menu_xxrw).performClick();

		loadNewsData();
	}

	/**
	 * Applies one visibility to each view id given; every id must exist in rootView.
	 */
	private void setVisiable(int visibility, int... ids) {
		for (int id : ids) {
			rootView.findViewById(id).setVisibility(visibility);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		onCheckMenu(checkedId);
	}

	/**
	 * Each menu case shows its own group of tiles and hides all the others. For example, menu_xxgj
	 * shows layout_shcchx, layout_mlchx and layout_gjchx. An id with no case leaves every tile as
	 * it was.
	 */
	private synchronized void onCheckMenu(int menuId) {
		switch (menuId) {
		case R.id.menu_xxrw:
			setVisiable(View.VISIBLE, R.id.layout_wdrw, R.id.layout_zxgkk);
			setVisiable(View.GONE, R.id.layout_xxzhq, R.id.layout_shcchx, R.id.layout_mlchx,
					R.id.layout_gjchx, R.id.layout_kbjh, R.id.layout_pxdg, R.id.layout_htchx);
			break;
		case R.id.menu_xxzhq:
			setVisiable(View.VISIBLE, R.id.layout_xxzhq);
			setVisiable(View.GONE, R.id.layout_wdrw, R.id.layout_zxgkk,  R.id.layout_shcchx, R.id.layout_mlchx,
					R.id.layout_gjchx, R.id.layout_kbjh, R.id.layout_pxdg, R.id.layout_htchx);
			break;
		case R.id.menu_xxgj:
			setVisiable(View.VISIBLE, R.id.layout_shcchx, R.id.layout_mlchx, R.id.layout_gjchx);
			setVisiable(View.GONE, R.id.layout_xxzhq, R.id.layout_wdrw, R.id.layout_zxgkk, R.id.layout_kbjh,
					R.id.layout_pxdg, R.id.layout_htchx);
			break;
		case R.id.menu_xxgl:
			setVisiable(View.VISIBLE, R.id.layout_kbjh, R.id.layout_pxdg, R.id.layout_htchx);
			setVisiable(View.GONE, R.id.layout_wdrw, R.id.layout_zxgkk, R.id.layout_xxzhq, R.id.layout_shcchx,
					R.id.layout_mlchx,R.id.layout_gjchx);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while GKUtils.isFastClick() returns true.
		if (!GKUtils.isFastClick()) {
			switch (v.getId()) {
			case R.id.menu_search:
				startActivity(new Intent(getActivity(), HUAWEI_MainSearchPager.class));
				break;
			case R.id.menu_left:
				// The listener comes from the static proxy on MPSHuaWeiMainPager; when it returns
				// null, the click does nothing.
				OnMenuToggleListener listener = (OnMenuToggleListener) MPSHuaWeiMainPager.listeners.getListener();
				if (listener != null) {
					listener.toggle();
				}
				break;
			case R.id.menu_user:
				// The user page is opened with has_permission set to true and no permission check.
				openPage(10, true);
				break;
			case R.id.layout_wdrw:
				checkPermission("TSKQUE");
				break;
			case R.id.layout_zxgkk:
				checkPermission("OLNVOD");
				break;
			case R.id.layout_xxzhq:
				checkPermission("GIKZON");
				break;
			case R.id.layout_shcchx:
				checkPermission("MANQUE");
				break;
			case R.id.layout_mlchx:
				checkPermission("CMDQUE");
				break;
			case R.id.layout_gjchx:
				checkPermission("ALMQUE");
				break;
			case R.id.layout_kbjh:
				checkPermission("OPCQUE");
				break;
			case R.id.layout_pxdg:
				checkPermission("PGMQUE");
				break;
			case R.id.layout_htchx:
				checkPermission("CNTQUE");
				break;
			}
		}
	}

	/**
	 * Asks LoginTools whether the user holds the code, then maps the code to a page type: "TSKQUE"
	 * opens page type 1 and "ALMQUE" opens page type 9. The page opens whether or not the check
	 * passes, and the result travels as has_permission. A code with no case opens nothing.
	 */
	private void checkPermission(String permission) {
		// 判断是否有某个权限
		boolean isValid = LoginTools.checkUserPermissions(permission);
		switch (permission) {
		case "GIKZON":
			openPage(2, isValid);
			break;
		case "INTVQA":
			openPage(11, isValid);
			break;
		case "ALMQUE":
			openPage(9, isValid);
			break;
		case "CMDQUE":
			openPage(6, isValid);
			break;
		case "CNTQUE":
			openPage(14, isValid);
			break;
		case "MANQUE":
			openPage(7, isValid);
			break;
		case "OPCQUE":
			openPage(4, isValid);
			break;
		case "PGMQUE":
			openPage(5, isValid);
			break;
		case "TSKQUE":
			openPage(1, isValid);
			break;
		case "OLNVOD":
			openPage(3, isValid);
			break;
		}
	}

	/**
	 * HUAWEI_DetailPager receives the page choice and the permission result only through these two
	 * extras.
	 */
	private void openPage(int pageType, boolean hasPermission) {
		Intent pageIntent = new Intent(getActivity(), HUAWEI_DetailPager.class);
		pageIntent.putExtra("page_type", pageType);
		pageIntent.putExtra("has_permission", hasPermission);
		startActivity(pageIntent);
	}

	private void loadNewsData() {
		// Cached news is keyed by the locale language, for example huawei_news_cache_zh. It is
		// shown before the request goes out, so the banner fills at once.
		String language = getResources().getConfiguration().locale.getLanguage();
		JSONArray cacheArray = mNewsCache.getAsJSONArray("huawei_news_cache_" + language);
		if (cacheArray != null) {
			parseNews(cacheArray);
		}

		String lang;
		// The category label depends only on whether the language is zh; every other language gets
		// the second label.
		if ("zh".equals(language)) {
			lang = "中文";
		} else {
			lang = "英文";
		}
		try {
			// The label is URL-encoded because it is non-ASCII and goes into a query string. Java
			// always supports UTF-8, so the catch is not expected to run.
			lang = URLEncoder.encode(lang, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The /v1 segment of the news URL is replaced with /custom, and category_name is appended
		// with "&", so URL_NEWS must already carry a query string.
		mRequestHelper.getJSONObject4Get(AppHttpUrls.URL_NEWS.replace("/v1", "/custom") + "&category_name=" + lang,
				180000, true, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.v("HUAWEI_MAIN", "news:" + response);
						// The refresh indicator is stopped on both success and error, so a pull
						// never stays spinning.
						mPullToRefreshScrollView.onRefreshComplete();
						if (response != null) {
							JSONArray jsonArr = response.optJSONArray("results");
							parseNews(jsonArr);
							// Stores the raw results array under the key read at the top, so the
							// next load shows it first.
							mNewsCache.put("huawei_news_cache_" + language, jsonArr);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mPullToRefreshScrollView.onRefreshComplete();
						// Passes the error to GeneralTools.checkTokenExpired; the banner keeps
						// whatever the cache already showed.
						GeneralTools.checkTokenExpired(getActivity(), error);
					}
				});
	}

	/**
	 * Rebuilds the banner list from a news array. A missing numeric field falls back to 0, and a
	 * missing string falls back to optString's default.
	 */
	private void parseNews(JSONArray jsonArr) {
		mHeaderDatas.clear();
		if (jsonArr != null && jsonArr.length() > 0) {
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject obj = jsonArr.optJSONObject(i);
				NewsEntity entity = new NewsEntity();
				entity.setId(obj.optInt("id"));
				entity.setCategory(obj.optInt("category"));
				entity.setCategoryName(obj.optString("category_name"));
				entity.setNewsAbstract(obj.optString("abstract"));
				entity.setName(obj.optString("name"));
				entity.setBigCover(obj.optString("big_cover"));
				entity.setCreateTime(obj.optString("create_time"));
				entity.setLastUpdateTime(obj.optString("last_update_time"));
				entity.setCommentCount(obj.optInt("comment_num", 0));
				entity.setBrowseCount(obj.optInt("click_times", 0));
				entity.setPraiseCount(obj.optInt("praise_num", 0));
				boolean isHeadliner = obj.optBoolean("is_headliner");
				entity.setHeadliner(isHeadliner);
				// The size check runs before add, so at most five entries are kept. With eight
				// items, items 0 to 4 are added and the loop stops at item 5.
				if (mHeaderDatas.size() >= 5) {
					break;
				}
				mHeaderDatas.add(entity);
			}
		}
		// An empty or null array yields one placeholder with id -1, so the pager still has a page
		// while the caption area is hidden.
		if (mHeaderDatas.size() == 0) {
			NewsEntity newsEntity = new NewsEntity();
			newsEntity.setId(-1);
			mHeaderDatas.add(newsEntity);
			mNewsInfoLayout.setVisibility(View.GONE);
			isShowNewsInfo = false;
		} else {
			mNewsInfoLayout.setVisibility(View.VISIBLE);
			isShowNewsInfo = true;
		}
		// With one page, real or placeholder, auto-scroll stops and the indicator hides. With two
		// to five pages, both are active.
		if (mHeaderDatas.size() <= 1) {
			mScrollViewPager.stopAutoScroll();
			mPagerIndicator.setVisibility(View.GONE);
		} else {
			mPagerIndicator.setVisibility(View.VISIBLE);
			mScrollViewPager.startAutoScroll();
		}
		mHeaderAdapter.notifyDataSetChanged();
		// The first title is set here directly because the page-change callback may not fire when
		// page 0 is already current.
		mScrollViewPager.setCurrentItem(0);
		if (isShowNewsInfo) {
			String title = mHeaderDatas.get(0).getName();
			mNewsTitle.setText(title);
		}
	}
}
