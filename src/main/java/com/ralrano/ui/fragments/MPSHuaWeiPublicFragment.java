/*
 * Shows a grid of course entries in one of two modes picked by the creation argument: 0 is a
 * course library with product and language filters, where tapping an entry buys the course and
 * then opens its detail; any other value lists ongoing plans, where tapping opens the detail
 * directly. At start the cached first page is shown if present, otherwise a delayed
 * pull-to-refresh fetches it. loadNetData builds the URL and parseData fills mDataList and
 * mNextUrl, which later next-page loads use. onCreate must run before the views are set up,
 * because mType, mCacheKey and mTargetUrl are read everywhere after it. A successful purchase
 * calls onUpdate on the listener held by the shared static proxy.
 */
package com.ralrano.ui.fragments;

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
import com.ralrano.common.utils.GKUtils;
import com.ralrano.listeners.OnUpdateListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.oem.ui.HUAWEI_CourseDetailPager;

import galnotec.core.pulltorefresh.library.PullToRefreshBase;
import galnotec.core.pulltorefresh.library.PullToRefreshGridView;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MPSHuaWeiPublicFragment extends Fragment implements AbsListView.OnScrollListener,
		PullToRefreshBase.OnRefreshListener<GridView>, AdapterView.OnItemClickListener,
		View.OnClickListener, OnUpdateListener {

	public static final String TAG = MPSHuaWeiPublicFragment.class.getSimpleName();
	/**
	 * Shared by every instance: each fragment adds itself once its view exists and removes itself
	 * in onDestroy.
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnUpdateListener.class);

	/**
	 * The first two keys are chosen per mode in onCreate and hold the unfiltered first page; the
	 * last two hold the filter lists.
	 */
	private static final String KEY_PUBLIC_COURSE_ALL = "huawei_public_course_all";
	private static final String KEY_PUBLIC_COURSE_MINE = "huawei_public_course_mine";
	private static final String KEY_PUBLIC_COURSE_CATEGORY = "huawei_public_course_category_cache";
	private static final String KEY_PUBLIC_COURSE_LANGUAGE = "huawei_public_course_language_cache";
	private PullToRefreshGridView mRefreshGridView;
	private List<JSONObject> mDataList;
	private HUAWEI_PublicCourseAdapter mAdapter;
	/**
	 * The "next" field of the last parsed page; when empty, reaching the end of the grid shows the
	 * footer instead of loading.
	 */
	private String mNextUrl;
	/**
	 * Set only for next-page loads and cleared on response, on error or when the wait dialog is
	 * cancelled, so one page request runs at a time.
	 */
	private boolean mIsLoadingMore;
	private TextView mEmptyView;
	private View mFooterView;

	/**
	 * 0 selects library mode; any other value selects plan mode.
	 */
	private int mType;
	private String mCacheKey;
	private String mTargetUrl;

    private View mProductLayout;
    private View mLanguageLayout;
    private View mCategoryLayout;
    private HUAWEI_CourseCategoryView mCategoryProductView;
    private HUAWEI_CourseCategoryView mCategoryLanguageView;
    /**
     * -1 means no filter for either field; the "all" entry each filter list starts with carries
     * -1, so choosing it clears that filter.
     */
    private int mCategory = -1;
    private int mLanguage = -1;

	private ACache mACache;
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mWaitDialog;

	public static MPSHuaWeiPublicFragment newInstance(int type) {

		Bundle bundle = new Bundle();
		bundle.putInt("params", type);
		MPSHuaWeiPublicFragment fragment = new MPSHuaWeiPublicFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments set by newInstance; a fragment built with the bare constructor has
		// null arguments and this line throws.
		mType = getArguments().getInt("params");
		if (mType == 0) {
			mCacheKey = KEY_PUBLIC_COURSE_ALL;
			mTargetUrl = AppHttpUrls.URL_HUAWEI_COURSE_LIB.replace("/v1", "/custom");
		} else {
			mCacheKey = KEY_PUBLIC_COURSE_MINE;
			// Plan mode asks for 20 items per page, newest update first.
			mTargetUrl = AppConfig.getHost().replace("/v1", "/custom")
					+ "notification/learner/usertask/ongoing-plan/?create_from=1&count=20&order=-last_update_time";
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_huawei_public, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The cache and request helper must exist before initViews and initData, since initData
		// reads the cache and sends requests.
		mACache = ACache.get(getActivity(), "gikoo_huawei_cache_data");
		mRequestHelper = new VolleyRequestHelper(getActivity(), TAG);
		mWaitDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				// Resetting the flag lets a later scroll retry a page load that was abandoned.
				mRequestHelper.cancelRequest();
				mIsLoadingMore = false;
			}
		});
		initViews(view);
		initData();
		listeners.addListener(this);
	}
	private void initViews(View view) {
		mRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.refresh_grid_view);
		mDataList = new ArrayList<JSONObject>();
		mAdapter = new HUAWEI_PublicCourseAdapter(getActivity(), mDataList);
		mAdapter.setType(mType == 0);
		mRefreshGridView.setAdapter(mAdapter);

		mEmptyView = (TextView) view.findViewById(R.id.empty_view);
		mEmptyView.setVisibility(View.GONE);
		mFooterView = view.findViewById(R.id.footer_view);
		mFooterView.setVisibility(View.GONE);

        mCategoryLayout = view.findViewById(R.id.layout_category);
        mProductLayout = view.findViewById(R.id.category_product);
        mLanguageLayout = view.findViewById(R.id.category_language);
        mCategoryProductView = new HUAWEI_CourseCategoryView(getActivity());
        mCategoryProductView.setOnCategoryItemClickListener(new HUAWEI_CourseCategoryView.OnCategoryItemClickListener<JSONObject>() {
            @Override
            public void onCategoryItemClick(JSONObject obj, int position) {
                // Each choice reloads the first page with both current filters; for example,
                // picking an item with id 5 while mLanguage is -1 appends only "&category=5".
                mCategory = obj.optInt("id");
                loadNetData(true);
            }
        });
        mCategoryLanguageView = new HUAWEI_CourseCategoryView(getActivity());
        mCategoryLanguageView.setOnCategoryItemClickListener(new HUAWEI_CourseCategoryView.OnCategoryItemClickListener<JSONObject>() {
            @Override
            public void onCategoryItemClick(JSONObject obj, int position) {
                mLanguage = obj.optInt("level");
                loadNetData(true);
            }
        });

        mProductLayout.setOnClickListener(this);
        mLanguageLayout.setOnClickListener(this);

		mRefreshGridView.setOnRefreshListener(this);
		mRefreshGridView.setOnScrollListener(this);
		mRefreshGridView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
        // Each filter header opens its own popup anchored to itself.
        if (v == mProductLayout) {
            mCategoryProductView.showFor(mProductLayout);
        } else if (v == mLanguageLayout) {
            mCategoryLanguageView.showFor(mLanguageLayout);
        }
	}

	private void initData() {
		// Only the filter bar depends on mode; both filter lists are still loaded in plan mode.
		if (mType == 0) {
            mCategoryLayout.setVisibility(View.VISIBLE);
		} else {
            mCategoryLayout.setVisibility(View.GONE);
		}
        initCategoryData();
        initLanguageData();
		loadCacheData();
	}

	/**
	 * A cached page is shown without any network request at start. Without one, the refresh begins
	 * after 300 ms, and the getView check skips it if the view has been destroyed in the meantime.
	 */
	private void loadCacheData() {
		JSONObject dataCache = mACache.getAsJSONObject(mCacheKey);
		if (dataCache == null) {
			mRefreshGridView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getView() == null) {
						return;
					}
					mRefreshGridView.setRefreshing(true);
					loadNetData(true);
				}
			}, 300);
		} else {
			parseData(dataCache, true);
		}
	}

	/**
	 * With isRefresh true, the first page is fetched from mTargetUrl plus any filters; with false,
	 * mNextUrl is fetched and the result is appended. With no network, the spinner is stopped and
	 * nothing is sent.
	 */
	private void loadNetData(final boolean isRefresh) {
		boolean isNetOk = GeneralTools.isNetworkOk();
		if (!isNetOk) {
			mRefreshGridView.onRefreshComplete();
			return;
		}

		String urlPath;
		if (isRefresh) {
			urlPath = mTargetUrl;
            if (mType == 0) {
                if (mCategory != -1) {
                    urlPath += "&category=" + mCategory;
                }
                if (mLanguage != -1) {
                    urlPath += "&level=" + mLanguage;
                }
            }
		} else {
			urlPath = mNextUrl;
		}

		// An empty URL sends nothing; this is the case for a next-page load once the last page has
		// no "next".
		if (!TextUtils.isEmpty(urlPath)) {
			// Only next-page loads are deduplicated; refreshes are always sent.
			if (!isRefresh) {
				if (mIsLoadingMore) {
					return;
				}
				mIsLoadingMore = true;
			}
			// Filters are captured as they were when the request was sent, so the response can be
			// compared with the current ones.
			final int category = mCategory;
			final int language = mLanguage;
			mRequestHelper.getJSONObject4Get(urlPath, 180000, true,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (!isRefresh) {
								mIsLoadingMore = false;
							}
							// If a filter changed while this refresh was in flight, its result is
							// dropped so it cannot replace the list for the newer filter, whose
							// own response ends the spinner.
							if (isRefresh && (category != mCategory || language != mLanguage)) {
								return;
							}
							mRefreshGridView.onRefreshComplete();
							parseData(response, isRefresh);
							// only the unfiltered first page is cached
							if (isRefresh && mCategory == -1 && mLanguage == -1) {
								mACache.put(mCacheKey, response);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (!isRefresh) {
								mIsLoadingMore = false;
							}
							mRefreshGridView.onRefreshComplete();
							// Unless the token has expired, any failure, even of a next-page load,
							// empties the whole list and shows a toast.
							boolean isExpired = GeneralTools.checkTokenExpired(getActivity(), error);
							if (!isExpired) {
								mDataList.clear();
								mAdapter.notifyDataSetChanged();
								Toast.makeText(getActivity(), R.string.public_course_error_tips, Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	/**
	 * With isClear the list is replaced, otherwise the page is appended; for example, 20 rows plus
	 * a page of 20 gives 40. mNextUrl is overwritten on each call, including from cached data. A
	 * null object changes nothing.
	 */
	private void parseData(JSONObject jsonObject, boolean isClear) {
		if (jsonObject != null) {
			if (isClear) {
				mDataList.clear();
			}
			mNextUrl = jsonObject.optString("next");
			JSONArray resultArray = jsonObject.optJSONArray("results");
			if (resultArray != null && resultArray.length() > 0) {
				for (int i = 0; i < resultArray.length(); i++) {
					mDataList.add(resultArray.optJSONObject(i));
				}
			}

			// The check runs after merging, so an empty next page appended to a non-empty list
			// keeps the grid visible.
			if (mDataList.isEmpty()) {
				if (mType == 0) {
					showEmpty(R.string.public_course_no_data);
				} else {
					showEmpty(R.string.empty_public_course_tips);
				}

			} else {
				mEmptyView.setVisibility(View.GONE);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	private void showEmpty(int resId) {
		mEmptyView.setVisibility(View.VISIBLE);
		mEmptyView.setText(resId);
	}

	@Override
	public void onDestroy() {
		// The fragment leaves the shared proxy before its pending requests are cancelled.
		listeners.removeListener(this);
		mRequestHelper.cancelRequest();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // taskId stays null on both paths. In library mode the row itself is the course. In plan
        // mode the course id comes from the first element of the row's "content" array, and cover,
        // name and description come from that element's own "content" object.
        String taskId = null;
        String courseId;
        JSONObject detailJson;
        if (mType == 0) {
            detailJson = mDataList.get(position);
            courseId = detailJson.optString("id");
        } else {
            detailJson = mDataList.get(position).optJSONArray("content").optJSONObject(0).optJSONObject("content");
            courseId = mDataList.get(position).optJSONArray("content").optJSONObject(0).optString("id");
        }
        String bigCover = detailJson.optString("big_cover");
        String courseName = detailJson.optString("name");
        String desc = detailJson.optString("description");
        // Library entries go through purchase first; plan entries open directly.
        if (mType == 0) {
            buyCourse(taskId, courseId, bigCover, courseName, desc);
        } else {
            openCourseDetail(taskId, courseId, bigCover, courseName, desc);
        }
	}

	/**
	 * Offline, nothing happens and no message is shown. Code 0 with a "detail" object notifies the
	 * proxy's listener and opens the detail with the returned "usertask" and "parent" ids. Any
	 * other code shows the server's "detail" text as a toast.
	 */
	private void buyCourse(final String taskId, final String courseId, final String bigCover, final String courseName, final String desc) {
        boolean isNetOk = GeneralTools.isNetworkOk();
        if (isNetOk) {
            String url = AppConfig.getHost() + "trade/course/purchase/";
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("course", courseId);
            mWaitDialog.show();
            mRequestHelper.getJSONObject4PostWithJsonParam(url, param, 180000, true, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.i(TAG, "response" + response);
					mWaitDialog.dismiss();
                    if (response != null && response.optInt("code") == 0) {
                        JSONObject detail = response.optJSONObject("detail");
                        if (detail != null) {
                            // onUpdate in this class reloads the first page, so a fragment
                            // registered with the proxy refreshes its list after a purchase.
                            OnUpdateListener listener = (OnUpdateListener) listeners.getListener();
                            if (listener != null) {
                                listener.onUpdate();
                            }
                            openCourseDetail(detail.optString("usertask"), detail.optString("parent"),
                                    bigCover, courseName, desc);
                        }
                    } else if (response != null) {
                        Toast.makeText(getActivity(), response.optString("detail"), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "onErrorResponse");
					mWaitDialog.dismiss();
                    GeneralTools.checkTokenExpired(getActivity(), error);
                }
            });
        }
    }

	/**
	 * The detail screen always receives from_record false and from_module 1, alongside the ids and
	 * display fields.
	 */
	private void openCourseDetail(String taskId, String courseId, String bigCover,
	                              String courseName, String desc) {
		Intent intent = new Intent(getActivity(), HUAWEI_CourseDetailPager.class);
		Bundle bundle = new Bundle();

		bundle.putString("task_id", taskId);
		bundle.putString("course_id", courseId);
		bundle.putString("big_cover", bigCover);
		bundle.putString("course_name", courseName);
		bundle.putString("description", desc);
		bundle.putBoolean("from_record", false);
		bundle.putInt("from_module", 1);
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}

	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		loadNetData(true);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only an idle scroll counts. If the last item is visible and no next page exists, the end
		// footer is shown; otherwise the next page is requested. Scrolling away from the end hides
		// the footer.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				if (GKUtils.isStringEmpty(mNextUrl)) {
					mFooterView.setVisibility(View.VISIBLE);
				} else {
					loadNetData(false);
				}
			} else {
				mFooterView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

    /**
     * The cached list fills the popup at once, and the network result then replaces it and
     * refreshes the cache. Only a non-null response is applied.
     */
    private void initCategoryData() {
        JSONArray cacheArray = mACache.getAsJSONArray(KEY_PUBLIC_COURSE_CATEGORY);
        refreshCategoryData(cacheArray);

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    Log.i("kqt", "get course lib category :" + response.toString());
                    JSONArray results = response.optJSONArray("results");
                    refreshCategoryData(results);
                    mACache.put(KEY_PUBLIC_COURSE_CATEGORY, results);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("kqt", "get course lib category error !");
                GeneralTools.checkTokenExpired(getActivity(), error);
            }
        };
        mRequestHelper.getJSONObject4Get(AppHttpUrls.URL_HUAWEI_LIB_CATEGORY, 180000,
                true, responseListener, errorListener);
    }

    /**
     * A null array leaves the popup unchanged. Otherwise the list always starts with the "all"
     * entry, id -1, followed by the server items in order.
     */
    private void refreshCategoryData(JSONArray array) {
        if (array != null) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            try {
                JSONObject itemAll = new JSONObject();
                itemAll.put("name", getString(R.string.public_course_select_all));
                itemAll.put("id", -1);
                list.add(itemAll);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                list.add(item);
            }
            mCategoryProductView.setData(list);
        }
    }

    private void initLanguageData() {
        JSONArray cacheArray = mACache.getAsJSONArray(KEY_PUBLIC_COURSE_LANGUAGE);
        refreshLanguage(cacheArray);

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    Log.i("kqt", "get language category :" + response);
                    int code = response.optInt("code");
                    // Only code 0 is applied; the levels are read from "detail" rather than
                    // "results".
                    if (code == 0) {
                        JSONArray results = response.optJSONArray("detail");
                        refreshLanguage(results);
                        mACache.put(KEY_PUBLIC_COURSE_LANGUAGE, results);
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("kqt", "get language category error !");
                GeneralTools.checkTokenExpired(getActivity(), error);
            }
        };

        String language = GeneralTools.getSystemLanguage(getActivity());
        String arg;
        // System language maps to the API parameter as es to sp, pt to pt, zh to cn, and anything
        // else to en.
        if ("es".equals(language)) {
            arg = "sp";
        } else if ("pt".equals(language)) {
            arg = "pt";
        } else if ("zh".equals(language)) {
            arg = "cn";
        } else {
            arg = "en";
        }
        String api = AppHttpUrls.URL_HUAWEI_LANGUAGE_CATEGORY.replace("/v1", "/custom");
        // One request with a very large count; no further pages are read for this list.
        api += "?count=1000000&language=" + arg;
        mRequestHelper.getJSONObject4Get(api, 180000,
                true, responseListener, errorListener);

    }

    /**
     * Same shape as refreshCategoryData, but the "all" entry uses the "level" key that the
     * language click handler reads.
     */
    private void refreshLanguage(JSONArray array) {
        if (array != null) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            try {
                JSONObject itemAll = new JSONObject();
                itemAll.put("name", getString(R.string.public_course_select_all));
                itemAll.put("level", -1);
                list.add(itemAll);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                list.add(item);
            }
            mCategoryLanguageView.setData(list);
        }
    }

	@Override
	public void onUpdate() {
		// Reloads the first page with the current filters.
		loadNetData(true);
	}
}
