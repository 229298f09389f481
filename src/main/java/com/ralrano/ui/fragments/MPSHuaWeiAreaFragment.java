/*
 * Shows a paged grid of courses, either all courses or the user's own depending on the type
 * argument. When the view is created it shows the cached first page; if there is none, it starts a
 * refresh 300 ms later. A refresh replaces the list and rewrites the cache, while later pages are
 * appended. The "next" field of each response drives paging: an idle scroll at the last item loads
 * that URL, or shows the footer when no URL is left. While its view exists, the fragment is
 * registered in the static listeners proxy, whose onUpdate call forces a reload of page one.
 */
package com.ralrano.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.galnotec.cache.ACache;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.adapters.MPSHuaWeiAreaAdatper;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.common.utils.GKUtils;
import com.ralrano.listeners.OnUpdateListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.ui.HUAWEI_StudyAreaDetailPager;

import galnotec.core.pulltorefresh.library.PullToRefreshBase;
import galnotec.core.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 华为学习专区fragment
 *
 */
public class MPSHuaWeiAreaFragment extends Fragment implements AbsListView.OnScrollListener,
        PullToRefreshBase.OnRefreshListener<GridView>, AdapterView.OnItemClickListener, OnUpdateListener {

    public static final String TAG = MPSHuaWeiAreaFragment.class.getSimpleName();
    /**
     * Shared by all instances. Each fragment adds itself in onViewCreated and removes itself in
     * onDestroyView.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnUpdateListener.class);
    /**
     * Separate keys keep the all and mine tabs from overwriting each other's cached first page.
     */
    private static final String KEY_STUDY_AREA_ALL = "huawei_study_area_all";
    private static final String KEY_STUDY_AREA_MINE = "huawei_study_area_mine";

    private PullToRefreshGridView mRefreshGridView;
    private TextView mEmptyView;
    private View mFooterView;

    private ACache mACache;
    private VolleyRequestHelper mRequestHelper;

    private List<JSONObject> mDataList;
    private MPSHuaWeiAreaAdatper mAdapter;
    private String mTargetUrl;
    /**
     * The URL of the next page, rebuilt from the last parsed response. When it is empty, there are
     * no more pages to load.
     */
    private String mNextUrl;
    private String mCacheKey;
    private int mType;
    /**
     * Counts requests in flight. The scroll handler starts a next-page load only at zero, so
     * repeated scrolls don't fire duplicate loads.
     */
    private int mPendingRequests;

    public static MPSHuaWeiAreaFragment newInstance(int type) {
        MPSHuaWeiAreaFragment fragment = new MPSHuaWeiAreaFragment();
        Bundle args = new Bundle();
        args.putInt("params", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built with newInstance. Any type other than PAGE_ALL is treated
        // as the mine list. Both URLs ask for 20 items per page.
        mType = getArguments().getInt("params");
        if (mType == MPSHuaWeiBaseChoiceFragment.PAGE_ALL) {
            mCacheKey = KEY_STUDY_AREA_ALL;
            mTargetUrl = AppConfig.getHost() + "learning/AllCourse/?count=20";
        } else {
            mCacheKey = KEY_STUDY_AREA_MINE;
            mTargetUrl = AppConfig.getHost() + "learning/MyCourseSet/?count=20";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_huawei_study_area, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both objects are created per view. onDestroyView cancels this helper's requests.
        mACache = ACache.get(getActivity(), "gikoo_huawei_cache_data");
        mRequestHelper = new VolleyRequestHelper(getActivity(), TAG);
        initViews(view);
        initData();
        listeners.addListener(this);
    }

    private void initViews(View view) {
        mRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.refresh_grid_view);
        mDataList = new ArrayList<JSONObject>();
        mAdapter = new MPSHuaWeiAreaAdatper(getActivity(), mDataList);
        mAdapter.setType(mType);
        mRefreshGridView.setAdapter(mAdapter);
        mEmptyView = (TextView)view.findViewById(R.id.empty_view);
        mEmptyView.setVisibility(View.GONE);
        mFooterView = view.findViewById(R.id.footer_view);
        mFooterView.setVisibility(View.GONE);

        mRefreshGridView.setOnRefreshListener(this);
        mRefreshGridView.setOnScrollListener(this);
        mRefreshGridView.setOnItemClickListener(this);
    }

    private void initData() {
        loadCacheData();
    }

    private void loadCacheData() {
        JSONObject dataCache = mACache.getAsJSONObject(mCacheKey);
        if (dataCache == null) {
            // The delay lets the grid finish layout before the spinner is shown. The getView check
            // skips the load if the view was destroyed during the wait.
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
            // Cached data is parsed as a refresh, which also restores mNextUrl, so scrolling
            // continues from page two. No network request is made on this path.
            parseData(dataCache, true);
        }
    }

    /**
     * 获取网络数据
     */
    private void loadNetData(final boolean isRefresh) {
        // When offline, only the spinner is stopped. The list stays as it was and no message is
        // shown.
        if(!GeneralTools.isNetworkOk()){
            mRefreshGridView.onRefreshComplete();
        }else{
            // This local variable shadows the field. A refresh uses the first-page URL, and a
            // load-more uses mNextUrl. An empty URL sends nothing and leaves the pending count
            // unchanged.
            String mTargetUrl = isRefresh ? this.mTargetUrl : mNextUrl;
            if (!TextUtils.isEmpty(mTargetUrl)) {
                mPendingRequests++;
                mRequestHelper.getJSONObject4Get(mTargetUrl, 180000, true, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Decrementing first, on both callbacks, keeps the counter balanced
                        // whatever parseData does.
                        mPendingRequests--;
                        mRefreshGridView.onRefreshComplete();
                        parseData(response, isRefresh);
                        if (isRefresh) {
                            // Only page-one responses are cached, so the cache's "next" field
                            // always points at page two.
                            mACache.put(mCacheKey, response);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mPendingRequests--;
                        mRefreshGridView.onRefreshComplete();
                        // When checkTokenExpired returns true, the list is left untouched and no
                        // toast is shown. Otherwise even a failed next-page load clears every
                        // loaded item.
                        if (!GeneralTools.checkTokenExpired(getActivity(), error)) {
                            mDataList.clear();
                            mAdapter.notifyDataSetChanged();
                            Toast.makeText(getActivity(), R.string.learning_common_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        }
    }

    /**
     * isClear true replaces the list, and false appends to it. A null response changes nothing,
     * not even mNextUrl.
     */
    private void parseData(JSONObject response, boolean isClear) {
        if (response != null) {
            if (isClear) {
                mDataList.clear();
            }
            mNextUrl = response.optString("next");
            if (!GKUtils.isStringEmpty(mNextUrl)) {
                // Every "/api/v1/" is removed and the host is prefixed. For example,
                // "/api/v1/learning/AllCourse/?page=2" becomes host +
                // "learning/AllCourse/?page=2".
                mNextUrl = AppConfig.getHost() + mNextUrl.replace("/api/v1/", "");
            }
            JSONArray results = response.optJSONArray("results");
            if(results != null && results.length() > 0){
                for(int i=0;i<results.length();i++){
                    mDataList.add(results.optJSONObject(i));
                }
            }
            // Only the mine tab shows the no-data text. The all tab leaves an empty grid with no
            // message.
            if(mDataList.isEmpty()){
                if (MPSHuaWeiBaseChoiceFragment.PAGE_MINE == mType) {
                    showEmpty(R.string.learning_common_no_data);
                }else{
                    mEmptyView.setVisibility(View.GONE);
                }
            }else{
                mEmptyView.setVisibility(View.GONE);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private void showEmpty(int tipsRes) {
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setText(tipsRes);
    }

    @Override
    public void onDestroyView() {
        listeners.removeListener(this);
        // Cancelled requests don't deliver callbacks, so the counter is reset here or it would
        // stay above zero.
        mRequestHelper.cancelRequest();
        mPendingRequests = 0;
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject json = mAdapter.getItem(position);
        Intent it = new Intent(getActivity(), HUAWEI_StudyAreaDetailPager.class);
        // The extra keys must match what HUAWEI_StudyAreaDetailPager reads. When a field is
        // missing, the opt getters supply false, 0 or an empty string.
        it.putExtra("area_ordered",json.optBoolean("is_mycourse"));
        it.putExtra("area_id", json.optLong("id"));
        it.putExtra("area_code", json.optString("course_code"));
        it.putExtra("area_cover", json.optString("screenshot"));
        it.putExtra("area_name", json.optString("name"));
        it.putExtra("area_desc", json.optString("description"));
        startActivity(it);
    }

    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        loadNetData(true);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // Acts only once the last item is visible. With no next URL the footer marks the end
            // of the list; otherwise one page loads if no request is pending.
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                if (GKUtils.isStringEmpty(mNextUrl)) {
                    mFooterView.setVisibility(View.VISIBLE);
                } else if (mPendingRequests == 0) {
                    loadNetData(false);
                }
            } else {
                // Scrolling away from the end hides the footer again.
                mFooterView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onUpdate() {
        // Reloads page one, replacing both the list and the cache entry.
        loadNetData(true);
    }
}
