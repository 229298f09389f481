/*
 * Shows a paged grid of courses under two tabs, all courses and the user's courses, loaded as JSON
 * pages from the server. On view creation and on every tab change, getCacheData shows the cached
 * first page for the checked tab from ACache and then requests a fresh first page through
 * getNetData. Pull-to-refresh reloads the first page, and coming to rest on the last cell follows
 * the response's "next" link. parseData replaces or appends rows in mDataList, which StudyAdapter
 * reads directly. A response or error arriving after the user has switched tabs is dropped, and
 * tapping a cell opens the detail activity with that item's fields.
 */
package com.ralrano.oem.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.galnotec.cache.ACache;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.listeners.OnMenuToggleListener;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.ui.HUAWEI_StudyAreaDetailPager;
import com.ralrano.ui.MPSHuaWeiMainPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import galnotec.core.pulltorefresh.library.PullToRefreshBase;
import galnotec.core.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学习专区主页
 */
public class HUAWEI_StudyAreaFragment extends Fragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<GridView>, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {

	public static final String TAG = HUAWEI_StudyAreaFragment.class.getSimpleName();
	/**
	 * Sent as the count parameter of the first-page URL only; later pages use whatever the
	 * server's next link asks for.
	 */
	public static final int PAGE_SIZE = 20;

	private VolleyRequestHelper mRequestHelper;
	/**
	 * The same list instance backs StudyAdapter, so every change here must be followed by
	 * notifyDataSetChanged.
	 */
	private List<JSONObject> mDataList = new ArrayList<JSONObject>();
	private StudyAdapter mAdapter;
	private PullToRefreshGridView mRefreshGridView;
	private View mFooterView;
	private TextView mEmptyView;
	/**
	 * Next-page link from the latest response. It is null after a tab change, and empty or the
	 * text "null" on the last page; onScrollStateChanged treats both as no more pages.
	 */
	private String mNextUrl;
	/**
	 * True while a next-page request is pending.
	 */
	private boolean mLoadingNext;
	private RadioGroup mTabGroup;
	private RadioButton mTabAll;
	private RadioButton mTabMine;

	private ImageView mMenuLeft;

	private ACache mACache;

	/**
	 * Read from the "is_from_home" argument; it picks the back icon and makes the left button
	 * finish the activity instead of toggling the menu.
	 */
	private boolean isFromHome = false;

	/**
	 * One cache key per tab; each holds only that tab's first page of results.
	 */
	private final String KEY_STUDY_AREA_ALL = "huawei_study_area_all";
	private final String KEY_STUDY_AREA_MINE = "huawei_study_area_mine";

	/**
	 * Tab that was checked when the last request was sent. Each request's callbacks compare a copy
	 * of it with the current tab and ignore the result if the user has switched.
	 */
	private boolean isAll;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_huawei_study_area_pager, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mACache = ACache.get(getActivity(), "gikoo_huawei_cache_data");
		mRequestHelper = new VolleyRequestHelper(getActivity(), TAG);

		initViews(view);

		// A cached first page for the current tab is shown at once, then the first page is
		// requested again so the next link is known.
		getCacheData();
	}

	private void initViews(View view) {
		mMenuLeft = (ImageView) view.findViewById(R.id.menu_left);

		mTabGroup = (RadioGroup) view.findViewById(R.id.title_group);
		mTabAll = (RadioButton) view.findViewById(R.id.title_group_all);
		mTabMine = (RadioButton) view.findViewById(R.id.title_group_mine);

		mRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.refresh_grid_view);

		mAdapter = new StudyAdapter(getActivity(), mDataList);
		mRefreshGridView.setAdapter(mAdapter);

		mEmptyView = (TextView) view.findViewById(R.id.empty_view);
		mRefreshGridView.setEmptyView(mEmptyView);
		mEmptyView.setVisibility(View.GONE);

		mFooterView = view.findViewById(R.id.footer_view);

		// Without arguments isFromHome stays false and the left icon keeps whatever the layout
		// sets.
		if (getArguments() != null) {
			isFromHome = getArguments().getBoolean("is_from_home");
			if (isFromHome) {
				mMenuLeft.setImageResource(R.drawable.ic_v4_back_black);
			} else {
				mMenuLeft.setImageResource(R.drawable.ic_v4_title_menu);
			}
		}

		mMenuLeft.setOnClickListener(this);
		mRefreshGridView.setOnRefreshListener(this);
		mRefreshGridView.setOnScrollListener(this);
		mRefreshGridView.setOnItemClickListener(this);

		// Switching tabs reloads from the cache and the network for the newly checked tab and
		// hides the end-of-list footer.
		mTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				getCacheData();
				mFooterView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging is checked only when scrolling stops. At the last cell it loads the next page, or
		// shows the footer when there is none; stopping anywhere else hides the footer.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				if (!TextUtils.isEmpty(mNextUrl) && !"null".equalsIgnoreCase(mNextUrl)) {
					getNetData(false);
				} else {
					mFooterView.setVisibility(View.VISIBLE);
				}
			} else {
				mFooterView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		// A refresh always fetches the first page, which replaces the current rows.
		getNetData(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid has no header rows, so the click position indexes the adapter directly.
		JSONObject json = mAdapter.getItem(position);
		Intent intent = new Intent(getActivity(), HUAWEI_StudyAreaDetailPager.class);
		intent.putExtra("area_ordered", json.optBoolean("is_mycourse"));
		intent.putExtra("area_id", json.optLong("id"));
		intent.putExtra("area_code", json.optString("course_code"));
		intent.putExtra("area_cover", json.optString("screenshot"));
		intent.putExtra("area_name", json.optString("name"));
		intent.putExtra("area_desc", json.optString("description"));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v == mMenuLeft) {
			if (isFromHome) {
				getActivity().finish();
			} else {
				OnMenuToggleListener toggleListener = (OnMenuToggleListener) MPSHuaWeiMainPager.listeners
						.getListener();
				// The main pager may have no menu listener registered, in which case the click
				// does nothing.
				if (toggleListener != null) {
					toggleListener.toggle();
				}
			}
		}
	}

	private void getCacheData() {
		JSONArray dataCache = null;
		// Cleared so a next link from the other tab can't be followed before this tab's first page
		// arrives.
		mNextUrl = null;
		if (mTabMine.isChecked()) {
			dataCache = mACache.getAsJSONArray(KEY_STUDY_AREA_MINE);
		} else {
			dataCache = mACache.getAsJSONArray(KEY_STUDY_AREA_ALL);
		}
		// A miss clears the other tab's rows, so they are not shown under this tab when offline.
		parseData(dataCache, true);
		// On success the fresh first page replaces the cached rows just shown.
		getNetData(true);
	}

	public void getNetData(final boolean isRefresh) {
		// Offline, only the pull-to-refresh spinner is stopped; the cached rows stay on screen.
		if (!GeneralTools.isNetworkOk()) {
			mRefreshGridView.onRefreshComplete();
			return;
		}

		String url = getUrl(isRefresh);
		// getUrl returns null for a next-page call when no next link is known, and then nothing is
		// sent.
		if (!TextUtils.isEmpty(url)) {
			// Only next-page requests are guarded by mLoadingNext; refresh requests are always
			// sent.
			if (!isRefresh) {
				if (mLoadingNext) {
					return;
				}
				mLoadingNext = true;
			}

			// remember which tab issued the request so stale responses can be dropped
			isAll = mTabAll.isChecked();
			// Each request's callbacks keep their own final copy, because isAll is overwritten by
			// any later request.
			final boolean requestAll = isAll;

			mRequestHelper.getJSONObject4Get(url, 180000, true,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							mRefreshGridView.onRefreshComplete();
							// The flag is cleared before the tab check, so a dropped stale
							// response still lets the next page load.
							if (!isRefresh) {
								mLoadingNext = false;
							}

							// For example, a request sent under All that returns after the user
							// picked Mine has requestAll true and a current value of false, so it
							// is ignored.
							if (requestAll != mTabAll.isChecked()) {
								return;
							}

							if (response != null) {
								mNextUrl = response.optString("next");
								JSONArray results = response.optJSONArray("results");
								parseData(results, isRefresh);

								// Only first-page results are cached, keeping each cache entry
								// equal to that tab's page one.
								if (isRefresh) {
									if (mTabMine.isChecked()) {
										mACache.put(KEY_STUDY_AREA_MINE, results);
									} else {
										mACache.put(KEY_STUDY_AREA_ALL, results);
									}
								}
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							mRefreshGridView.onRefreshComplete();
							if (!isRefresh) {
								mLoadingNext = false;
							}

							if (requestAll != mTabAll.isChecked()) {
								return;
							}

							// Unless checkTokenExpired reports the error as an expired token, the
							// rows are cleared and the error text is shown.
							if (!GeneralTools.checkTokenExpired(getActivity(), error)) {
								mDataList.clear();
								mAdapter.notifyDataSetChanged();
								showEmpty(R.string.learning_common_error);
							}
						}
					});
		}
	}

	/**
	 * With isClear true the rows are replaced, otherwise the results are appended. When the list
	 * ends up empty, the Mine tab shows a no-data text and the All tab hides the empty view.
	 */
	public void parseData(JSONArray results, boolean isClear) {
		if (isClear) {
			mDataList.clear();
		}
		if (results != null && results.length() > 0) {
			for (int i = 0; i < results.length(); i++) {
				mDataList.add(results.optJSONObject(i));
			}
		}
		if (mDataList.isEmpty()) {
			if (mTabMine.isChecked()) {
				showEmpty(R.string.learning_common_no_data);
			} else {
				mEmptyView.setVisibility(View.GONE);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * With isInit true this returns the first-page URL for the checked tab. Otherwise the next
	 * link is rebased onto the host by removing "/api/v1/"; for example
	 * "/api/v1/learning/AllCourse/?count=20&page=2" becomes the host plus
	 * "learning/AllCourse/?count=20&page=2".
	 */
	private String getUrl(boolean isInit) {
		String url = null;
		if (isInit) {
			if (mTabAll.isChecked()) {
				url = AppConfig.getHost() + "learning/AllCourse/?count=" + PAGE_SIZE;
			} else {
				url = AppConfig.getHost() + "learning/MyCourseSet/?count=" + PAGE_SIZE;
			}
		} else {
			if (!TextUtils.isEmpty(mNextUrl)) {
				url = AppConfig.getHost() + mNextUrl.replace("/api/v1/", "");
			}
		}
		return url;
	}

	private void showEmpty(int tipsRes) {
		mEmptyView.setVisibility(View.VISIBLE);
		mEmptyView.setText(tipsRes);
	}

	@Override
	public void onDestroy() {
		// Pending requests are cancelled so their callbacks can't touch this fragment's views
		// after it is destroyed.
		mRequestHelper.cancelRequest();
		super.onDestroy();
	}

	/**
	 * The adapter renders each JSON course as a cover image plus its name, reading from the
	 * fragment's mDataList.
	 */
	private class StudyAdapter extends ArrayAdapter<JSONObject> {

		private ImageLoader imageLoader = ImageLoader.getInstance();
		/**
		 * One placeholder drawable covers loading, a missing URL and failure; RGB_565 uses two
		 * bytes per pixel instead of four.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.course_detail_defaut)
				.showImageForEmptyUri(R.drawable.course_detail_defaut)
				.showImageOnFail(R.drawable.course_detail_defaut).cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		public StudyAdapter(Context context, List<JSONObject> dataList) {
			super(context, R.layout.layout_huawei_study_area_item, dataList);
			// The shared loader is initialised with the default configuration each time an adapter
			// is created.
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StudyHolder holder = null;
			// Recycled cells keep their holder in the view tag, so the child lookups run only once
			// per cell.
			if (convertView == null) {
				holder = new StudyHolder();
				convertView = View.inflate(getContext(), R.layout.layout_huawei_study_area_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image_view);
				holder.text = (TextView) convertView.findViewById(R.id.text_view);
				convertView.setTag(holder);
			} else {
				holder = (StudyHolder) convertView.getTag();
			}
			JSONObject item = getItem(position);
			// An item with no "screenshot" gets an empty URI and so shows the placeholder.
			imageLoader.displayImage(item.optString("screenshot"), holder.image, options);
			holder.text.setText(item.optString("name"));
			return convertView;
		}

		private class StudyHolder {
			ImageView image;
			TextView text;
		}
	}

}
