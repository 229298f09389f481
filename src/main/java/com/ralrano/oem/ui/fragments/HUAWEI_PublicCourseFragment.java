/*
 * Shows a pull-to-refresh grid of courses under two tabs: an "all" catalogue that can be filtered
 * by product category and level, and the user's ongoing plans. Each tab first shows its cached
 * first page from ACache and goes to the network only when that cache is empty, on
 * pull-to-refresh, or when a filter is picked. Further pages follow the "next" link of the
 * previous response once the grid stops scrolling at its last item. Tapping an item in the all tab
 * posts a purchase and then opens the detail activity with the returned ids, while the mine tab
 * opens the detail directly. Instances register with the static listeners proxy so that onUpdate
 * can reload the mine tab.
 */
package com.ralrano.oem.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.galnotec.cache.ACache;
import com.android.gikoomlp.phone.adapter.HUAWEI_PublicCourseAdapter;
import com.android.gikoomlp.phone.view.HUAWEI_CourseCategoryView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.listeners.OnMenuToggleListener;
import com.ralrano.listeners.OnUpdateListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.oem.ui.HUAWEI_CourseDetailPager;
import com.ralrano.ui.MPSHuaWeiMainPager;

import galnotec.core.pulltorefresh.library.PullToRefreshBase;
import galnotec.core.pulltorefresh.library.PullToRefreshGridView;

import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State shared by every path: isAll and mUrl pick the tab, mNextUrl and isLoadingMore drive
 * paging, mDataList backs the adapter, and mCategory and mLanguage (declared at the end) hold the
 * filters, where -1 means no filter.
 */
@SuppressLint("HandlerLeak")
public class HUAWEI_PublicCourseFragment extends Fragment implements
		OnUpdateListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<GridView>, AbsListView.OnScrollListener {
	public static final String TAG = HUAWEI_PublicCourseFragment.class
			.getSimpleName();

	/**
	 * The refresh path appends "&category=" and "&level=" to this URL, so those filters join a
	 * query string that the URL already carries.
	 */
	private final String URL_COURSE_ALL = AppHttpUrls.URL_HUAWEI_COURSE_LIB
			.replace("/v1", "/custom");
	
	/**
	 * The fixed query asks for 20 items per page. Later pages come from the server's "next" link,
	 * not from this URL.
	 */
	private final String URL_COURSE_MINE = AppConfig
			.getHost()
			.replace("/v1", "/custom")
			+ "notification/learner/usertask/ongoing-plan/?create_from=1&count=20&order=-last_update_time";

	/**
	 * onCheckedChanged switches mUrl and isAll together. isAll also picks the cache key, the
	 * adapter type, the empty-view text and what an item tap does.
	 */
	private String mUrl = URL_COURSE_ALL;
	private boolean isAll = true;

	private Context mContext;
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mWaitDialog;
	private ACache mACache;

	private View mEmptyView;
	private TextView mEmptyTips1;
	private TextView mEmptyTips2;

	private ImageView mMenuLeft;
	private RadioGroup mTabGroup;
	private View mProductLayout;
	private View mLanguageLayout;
	private PullToRefreshGridView mRefreshGridView;

	private View mFooterView;
	/**
	 * Holds the "next" link of the last response. It is cleared on every cache load and on every
	 * request error, and onScrollStateChanged treats an empty value or the literal text "null" as
	 * no further page.
	 */
	private String mNextUrl;
	/**
	 * Blocks a second next-page request while one is in flight. It is set when load-more starts
	 * and cleared by either callback of a non-refresh request or by any refresh.
	 */
	private boolean isLoadingMore = false;

	private HUAWEI_PublicCourseAdapter mGridAdapter;
	/**
	 * The adapter is built over this list in initViews. refreshData changes the list in place and
	 * then calls notifyDataSetChanged.
	 */
	private List<JSONObject> mDataList = new ArrayList<JSONObject>();

	private boolean isFromHome = false;

	public static final int DATA_TYPE_NORMAL = 1;
	public static final int DATA_TYPE_CATEGORY = 2;
	public static final int DATA_TYPE_LANGUAGE = 3;
	public static final int DATA_TYPE_SEARCH = 4;

	
	/**
	 * Static, so registration is not tied to one instance. onViewCreated adds this fragment and
	 * onDestroy removes it.
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(
			OnUpdateListener.class);

	
	private View mCategoryLayout;
	private HUAWEI_CourseCategoryView mCategoryProductView, mCategoryLanguageView;


	/**
	 * The all and mine keys store only unfiltered first pages, written by the success callback in
	 * getNetData.
	 */
	public final String CACHE_ALL_COURSE_KEY = "huawei_public_all_course";
	public final String CACHE_MINE_COURSE_KEY = "huawei_public_mine_course";
	public final String CACHE_CATEGORY_KEY = "huawei_public_course_category_cache";
	public final String CACHE_LANGUAGE_KEY = "huawei_public_course_language_cache";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.huawei_public_course_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mContext = getActivity();
		// The cache must be opened before initData, which reads the category list and the current
		// tab's list from it.
		mACache = ACache.get(mContext, "gikoo_huawei_cache_data");
		initViews(view);
		// initData has to run after initViews because it fills mCategoryProductView, mGridAdapter
		// and the empty view created there.
		initData();
		// Without arguments, isFromHome stays false and the icon keeps its layout default, so the
		// button toggles the menu.
		if (getArguments() != null) {
			isFromHome = getArguments().getBoolean("is_from_home");
			if (isFromHome) {
				mMenuLeft.setImageResource(R.drawable.ic_v4_back_black);
			} else {
				mMenuLeft.setImageResource(R.drawable.ic_v4_title_menu);
			}
		}
		listeners.addListener(this);
	}

	/**
	 * Starts the category and level requests, then shows the current tab from cache or fetches it.
	 */
	private void initData() {
		initCategoryData();
		initLanguageData();
		getCahceData();
	}

	private void initViews(View view) {
		mRequestHelper = new VolleyRequestHelper(mContext, TAG);
		mWaitDialog = new MPSWaitDialog(getActivity(),
				ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {

					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
					}
				});

		mMenuLeft = (ImageView) view.findViewById(R.id.menu_left);
		mTabGroup = (RadioGroup) view.findViewById(R.id.title_group);
		mTabGroup.setOnCheckedChangeListener(this);

		mEmptyView = view.findViewById(R.id.empty_view);
		mEmptyTips1 = (TextView) view.findViewById(R.id.empty_tips_1);
		mEmptyTips2 = (TextView) view.findViewById(R.id.empty_tips_2);
		mFooterView = view.findViewById(R.id.footer_view);
		mProductLayout = view.findViewById(R.id.category_product);
		mLanguageLayout = view.findViewById(R.id.category_language);
		mRefreshGridView = (PullToRefreshGridView) view
				.findViewById(R.id.course_grid_view);
		mGridAdapter = new HUAWEI_PublicCourseAdapter(mContext, mDataList);
		mGridAdapter.setType(true);
		mRefreshGridView.setAdapter(mGridAdapter);
		mRefreshGridView.setEmptyView(mEmptyView);
		mEmptyView.setVisibility(View.GONE);

		mCategoryLayout = view.findViewById(R.id.layout_category);
		mCategoryProductView = new HUAWEI_CourseCategoryView(mContext);
		mCategoryProductView
				.setOnCategoryItemClickListener(new HUAWEI_CourseCategoryView.OnCategoryItemClickListener<JSONObject>() {

					@Override
					public void onCategoryItemClick(JSONObject data, int position) {
						// Stores the picked id, where the synthetic "all" entry gives -1, and
						// reloads the first page with the filters applied. Filtered results are
						// never cached.
						mCategory = data.optInt("id");
						mGridAdapter.setType(true);
						getNetData(true, false);
					}
				});
		mCategoryLanguageView = new HUAWEI_CourseCategoryView(mContext);
		mCategoryLanguageView
				.setOnCategoryItemClickListener(new HUAWEI_CourseCategoryView.OnCategoryItemClickListener<JSONObject>() {
					@Override
					public void onCategoryItemClick(JSONObject data, int position) {
						// Same as the product picker but for the level filter. Picking the -1
						// entry drops the "&level=" parameter.
						mLanguage = data.optInt("level");
						mGridAdapter.setType(true);
						getNetData(true, false);
					}
				});

		mMenuLeft.setOnClickListener(this);
		mProductLayout.setOnClickListener(this);
		mLanguageLayout.setOnClickListener(this);
		mRefreshGridView.setOnItemClickListener(this);
		mRefreshGridView.setOnRefreshListener(this);
		mRefreshGridView.setOnScrollListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mMenuLeft) {
			if (isFromHome) {
				getActivity().finish();
			} else {
				// When no toggle listener is registered on the main pager, the click does nothing.
				OnMenuToggleListener toggleListener = (OnMenuToggleListener) MPSHuaWeiMainPager.listeners.getListener();
				if (toggleListener != null) {
					toggleListener.toggle();
				}
			}
		} else if (v == mProductLayout) {
			mCategoryProductView.showFor(mProductLayout);
		} else if (v == mLanguageLayout) {
			mCategoryLanguageView.showFor(mLanguageLayout);
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Filters in mCategory and mLanguage survive the switch but are added to the URL only
		// while isAll is true.
		isAll = checkedId == R.id.title_group_all;
		if (isAll) {
			mUrl = URL_COURSE_ALL;
			mCategoryLayout.setVisibility(View.VISIBLE);
		} else {
			mUrl = URL_COURSE_MINE;
			mCategoryLayout.setVisibility(View.GONE);
		}
		// The footer is hidden because the tab restarts from its first page.
		getCahceData();
		mFooterView.setVisibility(View.GONE);
	}

	/**
	 * Resets paging, then shows the cached list without any network call. A cache hit leaves
	 * mNextUrl null, so scrolling to the end shows the footer until a pull-to-refresh fetches a
	 * page with a "next" link. On a miss the grid is cleared, which shows the no-data text, and
	 * the first page is fetched.
	 */
	private void getCahceData() {
		JSONArray dataArray = null;
		mNextUrl = null;
		if (isAll) {
			dataArray = mACache.getAsJSONArray(CACHE_ALL_COURSE_KEY);
		} else {
			dataArray = mACache.getAsJSONArray(CACHE_MINE_COURSE_KEY);
		}
		if (dataArray == null) {
			refreshData(null, true);
			getNetData(true, true);
		} else {
			refreshData(dataArray, true);
		}
	}

	/**
	 * With isRefresh true it loads the first page from mUrl plus the filters and replaces the
	 * list; with false it appends the page at mNextUrl. Nothing is requested when the network
	 * check fails or the URL is empty.
	 */
	private void getNetData(final boolean isRefresh, final boolean cacheData) {
		if (!GeneralTools.isNetworkOk()) {
			// Stops the refresh spinner so a pull-to-refresh does not stay open while offline. No
			// message is shown.
			mRefreshGridView.onRefreshComplete();
			return;
		}
		if (isRefresh) {
			mRefreshGridView.setRefreshing();
		}
		// Record which tab this request belongs to; both callbacks compare it with the tab checked
		// now and drop the result when they differ. Each request keeps its own copy.
		final boolean requestAll = isAll;
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The spinner and the loading flag are released before the tab check, so a
				// response for a tab that is no longer shown still frees them.
				mRefreshGridView.onRefreshComplete();
				if (!isRefresh) {
					isLoadingMore = false;
				}
				if (requestAll != isAll) {
					return;
				}
				if (response != null) {
					mNextUrl = response.optString("next");
					JSONArray results = response.optJSONArray("results");
					refreshData(results, isRefresh);

					// Only unfiltered first pages are cached, so a filtered list never replaces
					// the plain cached list of its tab.
					if (isRefresh && mCategory == -1 && mLanguage == -1) {
						if (isAll) {
							mACache.put(CACHE_ALL_COURSE_KEY, results);
						} else {
							mACache.put(CACHE_MINE_COURSE_KEY, results);
						}
					}

				} else if (isRefresh) {
					// A null response shows the error text only for a first-page load. A failed
					// load-more keeps the current list.
					showEmptyView(false);
				}
			}
		};

		Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mRefreshGridView.onRefreshComplete();
				if (!isRefresh) {
					isLoadingMore = false;
				}
				if (requestAll != isAll) {
					return;
				}
				// Clearing the link stops scrolling from retrying the failed page; reaching the
				// end shows the footer instead.
				mNextUrl = null;
				// When checkTokenExpired returns true, this callback shows no error view.
				if (!GeneralTools.checkTokenExpired(getActivity(), error)) {
					Trace.e("mzw", "huawei public course  get data error == ");
					if (isRefresh) {
						showEmptyView(false);
					}
				}
			}
		};

		String url;
		if (isRefresh) {
			// Example: with isAll true, mCategory 5 and mLanguage -1, the URL becomes
			// URL_COURSE_ALL + "&category=5". The mine tab ignores both filters.
			isLoadingMore = false;
			url = mUrl;
			if (isAll) {
				if (mCategory != -1) {
					url += "&category=" + mCategory;
				}
				if (mLanguage != -1) {
					url += "&level=" + mLanguage;
				}
			}
		} else {
			// Returns without a request while a load-more is still in flight.
			if (isLoadingMore) {
				return;
			}
			isLoadingMore = true;
			url = mNextUrl;
		}
		if (!TextUtils.isEmpty(url)) {
			Log.e("get public course", url);
			mRequestHelper.getJSONObject4Get(url, 180000,
					true, success, error);
		}
	}

	/**
	 * isClear replaces the list and otherwise appends to it. A null or empty array adds nothing,
	 * and if the list is still empty the no-data text is shown.
	 */
	private void refreshData(JSONArray results, boolean isClear) {
		if (isClear) {
			mDataList.clear();
		}
		if (results != null && results.length() > 0) {
			for (int i = 0; i < results.length(); i++) {
				JSONObject json = results.optJSONObject(i);
				mDataList.add(json);
			}
		}
		if (mDataList.size() == 0) {
			showEmptyView(true);
		} else {
			mEmptyView.setVisibility(View.GONE);
		}
		mGridAdapter.setType(isAll);
		if (isClear && mDataList.size() != 0) {
			// Posting defers setSelection(0) until after notifyDataSetChanged below, so the grid
			// jumps to the top of the new data.
			mRefreshGridView.getRefreshableView().post(new Runnable() {
				@Override
				public void run() {
					mRefreshGridView.getRefreshableView().setSelection(0);
				}
			});
		}
		mGridAdapter.notifyDataSetChanged();
	}

	/**
	 * isNormal true means no data: the all tab shows one line and the mine tab shows two. False
	 * means a load error: only the second line is shown, with the error text.
	 */
	private void showEmptyView(boolean isNormal) {
		mEmptyView.setVisibility(View.VISIBLE);
		mEmptyTips2.setVisibility(View.VISIBLE);
		if (isNormal) {
			if (isAll) {
				mEmptyTips1.setVisibility(View.VISIBLE);
				mEmptyTips1.setText(R.string.public_course_no_data);
				mEmptyTips2.setText(null);
			} else {
				mEmptyTips1.setVisibility(View.VISIBLE);
				mEmptyTips1.setText(R.string.empty_public_course_tips_1);
				mEmptyTips2.setText(R.string.empty_public_course_tips_2);
			}
		} else {
			mEmptyTips1.setVisibility(View.GONE);
			mEmptyTips2.setText(R.string.public_course_error_tips);
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters from the static proxy and cancels this helper's pending requests before the
		// fragment goes away.
		listeners.removeListener(this);
		mRequestHelper.cancelRequest();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes mDataList directly. In the mine tab the display fields come from the
		// nested "content" object of the first element of the item's "content" array, and the
		// course id comes from that first element. task_id stays null on both paths.
		JSONObject object = null;
		String task_id = null, course_id = null;
		if (isAll) {
			object = mDataList.get(position);
			course_id = object.optString("id");
		} else {
			object = mDataList.get(position).optJSONArray("content")
					.optJSONObject(0).optJSONObject("content");
			course_id = mDataList.get(position).optJSONArray("content")
					.optJSONObject(0).optString("id");
		}
		final String bigCover = object.optString("big_cover");
		final String courseName = object.optString("name");
		final String desc = object.optString("description");
		// The all tab goes through a purchase first, and the detail opens only after that
		// succeeds.
		if (isAll) {
			buyCourse(task_id, course_id, bigCover, courseName, desc);
		} else {
			openCourseDetail(task_id, course_id, bigCover, courseName, desc);
		}
	}

	private void buyCourse(final String taskId, final String course_id,
			final String bigCover, final String courseName, final String desc) {
		// Returns silently when offline, with no wait dialog and no message.
		if (!GeneralTools.isNetworkOk()) {
			return;
		}
		String url = AppConfig.getHost() + "trade/course/purchase/";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("course", course_id);
		mWaitDialog.show();
		mRequestHelper.getJSONObject4PostWithJsonParam(url, param,
				180000, true,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.e(TAG, "response" + response);
						mWaitDialog.dismiss();
						// Code 0 with a "detail" object opens the detail using its "usertask" and
						// "parent" values as task and course ids. Any other code shows "detail" as
						// toast text.
						if (response != null && response.optInt("code") == 0) {
							JSONObject result = response
									.optJSONObject("detail");
							if (result != null) {
								openCourseDetail(result.optString("usertask"),
										result.optString("parent"), bigCover,
										courseName, desc);
							}
						} else if (response != null) {
							Toast.makeText(getActivity(),
									response.optString("detail"),
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mWaitDialog.dismiss();
						GeneralTools.checkTokenExpired(getActivity(), error);
					}
				});
	}

	private void openCourseDetail(final String taskId,
			final String course_id, String bigCover, String courseName,
			String desc) {
		// from_record is false and from_module is 1 for every detail opened from this screen.
		Intent intent = new Intent(getActivity(), HUAWEI_CourseDetailPager.class);
		Bundle arguments = new Bundle();
		arguments.putString("task_id", taskId);
		arguments.putString("course_id", course_id);
		arguments.putString("big_cover", bigCover);
		arguments.putString("course_name", courseName);
		arguments.putString("description", desc);
		arguments.putBoolean("from_record", false);
		arguments.putInt("from_module", 1);
		intent.putExtras(arguments);
		getActivity().startActivity(intent);
	}

	@Override
	public void onUpdate() {
		// Only the mine tab reloads on an update. The all tab ignores it.
		if (!isAll) {
			mRefreshGridView.setRefreshing();
			getNetData(true, true);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		getNetData(true, true);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: with 20 items, once scrolling stops at last visible position 19, which equals
		// 20 - 1, the next page loads if a link exists; otherwise the footer appears. Stopping
		// anywhere else hides the footer.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				if (!TextUtils.isEmpty(mNextUrl)
						&& !"null".equalsIgnoreCase(mNextUrl)) {
					getNetData(false, false);
				} else {
					mFooterView.setVisibility(View.VISIBLE);
				}
			} else {
				mFooterView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Shows the cached category list at once, then fetches the list and replaces both the view and
	 * the cache when a response arrives.
	 */
	private void initCategoryData() {
		refreshCategoryData(mACache.getAsJSONArray(CACHE_CATEGORY_KEY));
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject object) {
				if (object != null) {
					Log.i("mzw", "get course lib category :" + object.toString());
					JSONArray results = object.optJSONArray("results");
					refreshCategoryData(results);
					mACache.put(CACHE_CATEGORY_KEY, results);
				}
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("mzw", "get course lib category error !");
				GeneralTools.checkTokenExpired(getActivity(), error);
			}
		};
		mRequestHelper.getJSONObject4Get(AppHttpUrls.URL_HUAWEI_LIB_CATEGORY, 180000, true, success, error);
	}

	/**
	 * Puts a select-all entry with id -1 in front of the items, so picking it clears the category
	 * filter. A null array leaves the view unchanged.
	 */
	private void refreshCategoryData(JSONArray results) {
		if (results != null) {
			List<JSONObject> dataList = new ArrayList<JSONObject>();
			try {
				JSONObject allJson = new JSONObject();
				allJson.put("name", getString(R.string.public_course_select_all));
				allJson.put("id", -1);
				dataList.add(allJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			for (int i = 0; i < results.length(); i++) {
				dataList.add(results.optJSONObject(i));
			}
			mCategoryProductView.setData(dataList);
		}
	}

	/**
	 * Fetches level choices in the device language and stores the whole response under
	 * CACHE_LANGUAGE_KEY. count=1000000 asks for all choices on one page.
	 */
	private void initLanguageData() {
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				refreshLanguage(response);
				mACache.put(CACHE_LANGUAGE_KEY, response);
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("mzw", "get language category error !");
				GeneralTools.checkTokenExpired(getActivity(), error);
			}
		};
		String tip;
		// Maps the language code to the server value: "es" becomes "sp", "pt" stays "pt", "zh"
		// becomes "cn", and any other code becomes "en".
		String language = GeneralTools.getSystemLanguage(getActivity());
		if ("es".equals(language)) {
			tip = "sp";
		} else if ("pt".equals(language)) {
			tip = "pt";
		} else if ("zh".equals(language)) {
			tip = "cn";
		} else {
			tip = "en";
		}
		mRequestHelper.getJSONObject4Get(AppHttpUrls.URL_HUAWEI_LANGUAGE_CATEGORY.replace("/v1", "/custom")
				+ "?count=1000000&language=" + tip, 180000, true, success, error);
	}

	/**
	 * Fills the level picker only when "code" is 0 and "detail" is an array, putting a select-all
	 * entry with level -1 first.
	 */
	private void refreshLanguage(JSONObject object) {
		if (object != null) {
			Log.i("mzw", "get language category :"  + object.toString());
			int code = object.optInt("code");
			if (code == 0) {
				JSONArray results = object.optJSONArray("detail");
				if (results != null) {
					List<JSONObject> dataList = new ArrayList<JSONObject>();
					try {
						JSONObject allJson = new JSONObject();
						allJson.put("name", getString(R.string.public_course_select_all));
						allJson.put("level", -1);
						dataList.add(allJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					for (int i = 0; i < results.length(); i++) {
						dataList.add(results.optJSONObject(i));
					}
					mCategoryLanguageView.setData(dataList);
				}
			}
		}
		
	}
	
	/**
	 * -1 means no filter. Each value stays as it is across refreshes and tab switches until
	 * another picker entry is chosen.
	 */
	private int mCategory = -1, mLanguage = -1;
	
}
