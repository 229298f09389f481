/*
 * Shows the learner's ongoing tasks and task history as two tabs over one pull-to-refresh
 * expandable list, where each group is a task and each child is a content item. A tab's data comes
 * first from ACache under a per-tab key, and otherwise from a paged JSON request. Both sources go
 * through refreshData, which parses them with Gson into the shared mDataList that the adapter
 * reads; first-page network responses are then written back to the cache. Scrolling to the end
 * follows mNextPage for more pages, while isLoadFinish and completeRefresh keep loads from
 * overlapping. Taps on groups and children check order, dependency and validity rules, then route
 * each content type to its own screen or dialog.
 */
package com.ralrano.oem.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.galnotec.cache.ACache;
import com.android.galnotec.phone.CoursVideoActivity;
import com.android.galnotec.phone.TaskAttendActivity;
import com.android.galnotec.phone.TestDetailOfflineActivity;
import com.android.galnotec.phone.TestResultActivity;
import com.android.gikoomlp.phone.adapter.HUAWEI_TaskExpandableListAdapter;
import com.android.gikoomlp.phone.entity.LearnRecordEntity;
import com.android.gikoomlp.phone.entity.NoticeEntity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.listeners.OnMenuToggleListener;
import com.ralrano.listeners.OnUpdateListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.oem.ui.HUAWEI_CourseDetailPager;
import com.ralrano.ui.HUAWEI_ExamDetailDisplay;
import com.ralrano.ui.MPSHuaWeiMainPager;
import com.google.gson.Gson;

import galnotec.core.pulltorefresh.library.PullToRefreshBase;
import galnotec.core.pulltorefresh.library.PullToRefreshExpandableListView;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.Trace;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 任务
 */
public class HUAWEI_CourseTaskFragment extends Fragment
        implements OnUpdateListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener,
        AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener<ExpandableListView>,
        ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupExpandListener {
    /**
     * Shared static proxy. Each fragment adds itself in onViewCreated and removes itself in
     * onDestroy.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnUpdateListener.class);
    /**
     * Also used as the tag given to VolleyRequestHelper and as the log tag for request URLs.
     */
    public static final String TAG = HUAWEI_CourseTaskFragment.class.getSimpleName();
    /**
     * Course type handed to the adapter; initData and onCheckedChanged set TYPE_TASK.
     */
    public static final int TYPE_TASK = 1;
    public static final int TYPE_HISTORY = 2;
    /**
     * Action codes for getNetData and refreshData: ACTION_REFRESH replaces the list with a first
     * page, and ACTION_LOADMORE appends the page found at mNextPage.
     */
    private static final int ACTION_REFRESH = 2;
    private static final int ACTION_LOADMORE = 3;
    /**
     * Page size sent as the count parameter of both first-page URLs; later pages come from the
     * server's next link instead.
     */
    private static final int DATA_SIZE = 20;

    private TextView mEmptyCourse;
    private TextView mEmptyTips;
    private ACache mACache;
    private String mAccountName;
    private View mTitleAdd;
    private RadioGroup mTabGroup;
    private RadioButton mTabCourse;
    private RadioButton mTabHistory;
    private View mFooterView;
    /**
     * Next-page URL from the last parsed response. Null, empty or the text "null" in any letter
     * case means there are no more pages. It is reset to null on every tab switch.
     */
    private String mNextPage;
    private PullToRefreshExpandableListView mRefreshExpandListView;
    private ExpandableListView mExpandListView;
    private HUAWEI_TaskExpandableListAdapter mAdapter;
    /**
     * Backing list shared with the adapter by reference. It is cleared and refilled in place, so
     * the adapter sees the changes once notifyDataSetChanged is called.
     */
    private List<LearnRecordEntity.Results> mDataList = new ArrayList<LearnRecordEntity.Results>();
    private ImageView mMenuLeft;
    private VolleyRequestHelper mRequestHelper;
    private View mEmptyView;
    /**
     * False while a list request is in flight. completeRefresh sets it back, and onRefresh and
     * load-more only start a new request when it is true.
     */
    private boolean isLoadFinish = true;
    /**
     * Index of the group last allowed to open, or -1 for none. refreshData re-expands it after new
     * data arrives, and switching back to the task tab resets it.
     */
    private int mSelectedIndex = -1;
    /**
     * Set from the "is_from_home" argument; it decides whether the left title button finishes the
     * activity or toggles the side menu.
     */
    private boolean isFromHome = false;
    private MPSWaitDialog mWaitDialog;
    /**
     * Records which tab was checked when a list request was sent (true for the task tab), so that
     * a response arriving after a tab switch is ignored.
     */
    private boolean isTag;
    /**
     * ACache keys that hold the last first-page response of each tab.
     */
    private final String KEY_COURSE_TASK = "huawei_course_task";
    private final String KEY_COURSE_HISTORY = "huawei_course_history";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_huawei_course_task, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before initData, because initData sets the adapter on the list view
        // and getCacheData reads the tab buttons that initView looks up.
        initView(view);
        initData();
        // Without arguments the icon stays as the layout defines it, and isFromHome stays false.
        if (getArguments() != null) {
            isFromHome = getArguments().getBoolean("is_from_home");
            if (isFromHome) {
                mMenuLeft.setImageResource(R.drawable.ic_v4_back_black);
            } else {
                mMenuLeft.setImageResource(R.drawable.ic_v4_title_menu);
            }
        }
        // Registers with the static proxy so that onUpdate calls reach this fragment; onDestroy
        // removes it again.
        listeners.addListener(this);
    }

    private void initView(View view) {
        mRequestHelper = new VolleyRequestHelper(getActivity(), TAG);
        // Shared wait dialog for notice requests. Cancelling it cancels the helper's requests and
        // resets the loading state, so any list refresh in progress also stops.
        mWaitDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
                completeRefresh();
            }
        });
        // Account name stored in preferences, falling back to an empty string; it is passed on to
        // the course detail screen.
        mAccountName = Preferences.getString("account_name", "");
        mACache = ACache.get(getActivity(), "gikoo_huawei_cache_data");
        mMenuLeft = (ImageView) view.findViewById(R.id.menu_left);
        mTitleAdd = view.findViewById(R.id.title_add);
        mTabGroup = (RadioGroup) view.findViewById(R.id.title_group);
        mTabCourse = (RadioButton) view.findViewById(R.id.title_group_course);
        mTabHistory = (RadioButton) view.findViewById(R.id.title_group_history);
        mRefreshExpandListView = (PullToRefreshExpandableListView) view.findViewById(R.id.refreshExpandList);
        // Listeners are attached to the inner ExpandableListView; the pull-to-refresh wrapper only
        // gets the refresh listener.
        mExpandListView = mRefreshExpandListView.getRefreshableView();
        mFooterView = view.findViewById(R.id.footer_view);
        mExpandListView.setFooterDividersEnabled(false);
        mEmptyView = view.findViewById(R.id.layout_empty);
        mEmptyCourse = (TextView) mEmptyView.findViewById(R.id.empty_course);
        mEmptyTips = (TextView) mEmptyView.findViewById(R.id.empty_tips);
        // The wrapper shows mEmptyView when the adapter is empty. Hiding it here keeps it out of
        // sight until showEmpty chooses its text.
        mRefreshExpandListView.setEmptyView(mEmptyView);
        mEmptyView.setVisibility(View.GONE);
        mMenuLeft.setOnClickListener(this);
        mTitleAdd.setOnClickListener(this);
        mTabGroup.setOnCheckedChangeListener(this);
        // The empty view doubles as a retry button: a click on it triggers a first-page request.
        mEmptyView.setOnClickListener(this);
        mExpandListView.setOnScrollListener(this);
        mExpandListView.setOnGroupClickListener(this);
        mExpandListView.setOnChildClickListener(this);
        mExpandListView.setOnGroupExpandListener(this);
        mRefreshExpandListView.setOnRefreshListener(this);
    }

    private void initData() {
        mAdapter = new HUAWEI_TaskExpandableListAdapter(getActivity(), mDataList);
        // The list starts on the task tab, so the adapter starts in task mode.
        mAdapter.setCourseType(TYPE_TASK);
        mExpandListView.setAdapter(mAdapter);
        // Shows cached data at once when there is some, or starts a network load.
        getCacheData();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Clearing mNextPage keeps a later load-more from following the old tab's next link.
        mNextPage = null;
        // Switching back to the task tab forgets the expanded group and reloads from the cache or
        // the network; the history tab goes through checkPermission with the "TSKHIS" code.
        if (mTabCourse.isChecked()) {
            mAdapter.setCourseType(TYPE_TASK);
            mSelectedIndex = -1;
            getCacheData();
        } else if (mTabHistory.isChecked()) {
            checkPermission("TSKHIS");
        }
        // The footer is hidden on every tab change; onScrollStateChanged shows it again when the
        // end is reached with no next page.
        mFooterView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Left title button: it goes back when the fragment was opened from home. Otherwise it
        // toggles the menu through the main pager's listener proxy, and does nothing when no
        // listener is registered.
        if (v == mMenuLeft) {
            if (isFromHome) {
                getActivity().finish();
            } else {
                OnMenuToggleListener toggleListener = (OnMenuToggleListener) MPSHuaWeiMainPager.listeners.getListener();
                if (toggleListener != null) {
                    toggleListener.toggle();
                }
            }
        } else if (v == mTitleAdd) {
            checkPermission("BNDTSK");
        } else if (v == mEmptyView) {
            // A retry from the empty view goes straight to the network and skips the cache.
            getNetData(ACTION_REFRESH);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Reacts only once scrolling stops. Example: with 25 rows the last index is 24, so the end
        // is reached when getLastVisiblePosition returns 24.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                // No next page: show the footer. Offline: only end the refresh state. Otherwise
                // load the next page, unless a request is already running.
                if (TextUtils.isEmpty(mNextPage) || "null".equals(mNextPage.toLowerCase())) {
                    mFooterView.setVisibility(View.VISIBLE);
                } else if (!GeneralTools.isNetworkOk()) {
                    completeRefresh();
                } else if (isLoadFinish && !TextUtils.isEmpty(mNextPage)) {
                    getNetData(ACTION_LOADMORE);
                }
            } else {
                // Anywhere above the end, the footer is hidden.
                mFooterView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        // Offline, the pull ends at once without a request. While a request is running
        // (isLoadFinish false) nothing happens, and the header stays until that request calls
        // completeRefresh.
        if (!GeneralTools.isNetworkOk()) {
            completeRefresh();
        } else if (isLoadFinish) {
            // Stamps the header's last-updated label with the current date and time in abbreviated
            // form before fetching.
            String label = DateUtils.formatDateTime(getActivity(),
                    System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);
            mRefreshExpandListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            getNetData(ACTION_REFRESH);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Reads the group's content items, its order_control flag (the text "true" turns ordering
        // on) and its task id, which Go2Other passes on for notice requests.
        List<LearnRecordEntity.ResultContents> contents = mDataList.get(groupPosition).getContent();
        String orderControl = mDataList.get(groupPosition).getOrder_control();
        int task = mDataList.get(groupPosition).getTask();
        Trace.e("mzw", "get task == " + task);
        LearnRecordEntity.ResultContents content = contents.get(childPosition);
        boolean orderControlTrue = ("true".equals(orderControl)) ? true : false;
        // With ordering on, only the item just before the clicked one is checked. Example:
        // clicking child 2 looks at child 1; if its status is not 3, a warning toast shows and
        // nothing opens. Child 0 always passes.
        if (orderControlTrue && childPosition > 0) { // 如果设置强制完成顺序的话，在此处进行判断
            content = contents.get(childPosition - 1);
            int statusLast = content.getStatus();
            if (3 != statusLast) {
                Toast.makeText(getActivity(), ralrano.core.R.string.task_control_ture_worn, Toast.LENGTH_SHORT).show();
            } else {
                // content was replaced by the previous item for the check, so it is read again for
                // the clicked position.
                content = contents.get(childPosition);
                Go2Other(content, groupPosition, childPosition, task);
            }
        } else {
            Go2Other(content, groupPosition, childPosition, task);
        }
        // Returning true marks every child click as handled here.
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // A group whose first content item has type "mobiletask" opens a plan-task screen instead
        // of expanding; any other group expands normally.
        boolean isConsumed = false;
        String itemType = null;
        // An empty or null content list throws here. The exception is printed and itemType stays
        // null, so the click is not consumed.
        try {
            itemType = mDataList.get(groupPosition).getContent().get(0).getType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("mobiletask".equals(itemType)) {
            Intent intent;
            // The task tab opens the edit action and the history tab the browse action; both
            // receive the whole group entry as the "results" extra.
            if (mTabCourse.isChecked()) {
                intent = new Intent("ralrano.huawei.plantask.edit");
            } else {
                intent = new Intent("ralrano.huawei.plantask.broswer");
            }
            intent.putExtra("results", mDataList.get(groupPosition));
            startActivity(intent);
            // Consuming the click keeps the group from expanding.
            isConsumed = true;
        }
        return isConsumed;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Runs after the list has expanded a group, and undoes that expansion when the group may
        // not open.
        List<LearnRecordEntity.ResultDepends> depends = mDataList.get(groupPosition).getDepends();
        String wornText = "";
        boolean canGo = true;
        String invalid = mDataList.get(groupPosition).getInvalid();
        boolean ifValid = false;
        // A group whose invalid field is the text "true" is collapsed again, and a toast explains
        // why.
        if ("true".equals(invalid)) {
            ifValid = true;
        }
        if (ifValid) {
            for (int i = 0; i < mDataList.size(); i++) {
                if (groupPosition == i) {
                    mExpandListView.collapseGroup(i);
                }
            }
            Toast.makeText(getActivity(), getActivity().getString(ralrano.core.R.string.task_has_invalid), Toast.LENGTH_SHORT).show();
        } else {
            // 判断所依赖的任务是否完成
            if (depends != null && depends.size() > 0) {
                // Every dependency is checked. Each one whose status is not 3 blocks the group and
                // overwrites wornText, so the toast names the last unfinished one. Example:
                // dependencies A(3), B(1) and C(2) give canGo false and wornText C.
                for (int l = 0; l < depends.size(); l++) {
                    LearnRecordEntity.ResultDepends depend = depends.get(l);
                    if (3 != depend.getStatus()) {
                        wornText = depend.getName();
                        canGo = false;
                    }
                }
            }

            if (canGo) {
                // Only a group that may open is remembered; refreshData expands it again later.
                mSelectedIndex = groupPosition;
                // Accordion behaviour: every other group is collapsed, so at most one stays open.
                for (int i = 0; i < mDataList.size(); i++) {
                    if (groupPosition != i) {
                        mExpandListView.collapseGroup(i);
                    }
                }
            } else {
                // Only the group just expanded is collapsed; the other groups keep their state.
                for (int i = 0; i < mDataList.size(); i++) {
                    if (groupPosition == i) {
                        mExpandListView.collapseGroup(i);
                    }
                }
                // Message form: <<task title>>, then task_do_first, then <<dependency name>>, then
                // task_not_finished.
                StringBuffer sb = new StringBuffer();
                String currentTaskName = mDataList.get(groupPosition).getTitle();
                sb.append("<<").append(currentTaskName).append(">>").append(getString(ralrano.core.R.string.task_do_first)).append("<<")
                        .append(wornText).append(">>").append(getString(ralrano.core.R.string.task_not_finished));
                Toast.makeText(getActivity(), sb.toString(), Toast.LENGTH_LONG).show();
                sb.setLength(0);
            }
        }
    }

    /**
     * load cached course task data, or request it when there is none
     */
    private void getCacheData() {
        JSONObject cacheData;
        // The cache key follows the checked tab, so each tab restores its own last first page.
        if (mTabCourse.isChecked()) {
            cacheData = mACache.getAsJSONObject(KEY_COURSE_TASK);
        } else {
            cacheData = mACache.getAsJSONObject(KEY_COURSE_HISTORY);
        }
        // Cached data is shown through the same refresh path as network data, and no request is
        // made here. Without a cache entry, the refresh header is shown and a first page is
        // requested.
        if (cacheData != null) {
            refreshData(ACTION_REFRESH, cacheData);
        } else {
            mRefreshExpandListView.setRefreshing();
            getNetData(ACTION_REFRESH);
        }
    }
    /**
     * request newest course task data from network
     *
     * @param action loading || refreshing data
     */
    private void getNetData(int action) {
        // Offline, only the loading state is reset; the list keeps what it already shows.
        if (!GeneralTools.isNetworkOk()) {
            completeRefresh();
        } else {
            String url = null;
            // A refresh builds the first-page URL of the checked tab. The task tab uses a host
            // variant with one path segment swapped, and the history tab adds status and order
            // parameters. Both pass DATA_SIZE as count.
            if (ACTION_REFRESH == action) {
                if (mTabCourse.isChecked()) {     //待完成
                    url = AppConfig.getHost().replace("/v1", "/custom") + "notification/learner/usertask/ongoing-plan/?count=" + DATA_SIZE;
                } else if (mTabHistory.isChecked()) {
                    url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/?status=2&order=-last_update_time&count=" + DATA_SIZE;
                }
            } else if (ACTION_LOADMORE == action) {
                // Load-more follows the server's next URL as it is.
                url = mNextPage;
            } else {
                url = "";
            }
            Log.e(TAG, "url=" + url);
            // An empty URL, for example from an unknown action or from load-more with no next
            // page, ends loading without a request.
            if (TextUtils.isEmpty(url)) {
                completeRefresh();
            } else {
                // isTag and isLoadFinish are set before sending, so the callbacks can compare tabs
                // and later loads are held back.
                isTag = (mTabCourse.isChecked()) ? true : false;
                isLoadFinish = false;
                mRequestHelper.getJSONObject4Get(url, 180000,
                        true, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Loading state ends on every response, even one that the tab
                                // check below drops.
                                completeRefresh();
                                if (isTag == mTabCourse.isChecked()) {
                                    // A null response counts as a failure: the list is emptied and
                                    // the failure text is shown.
                                    if (response == null) {
                                        mDataList.clear();
                                        mAdapter.notifyDataSetChanged();
                                        showEmpty(false);
                                    } else {
                                        refreshData(action, response);
                                        // The response is cached under the key of the tab that is
                                        // checked now, which equals the requesting tab here.
                                        // Only first-page responses are cached.
                                        if (ACTION_REFRESH == action) {
                                            if (mTabCourse.isChecked()) {
                                                mACache.put(KEY_COURSE_TASK, response);
                                            } else {
                                                mACache.put(KEY_COURSE_HISTORY, response);
                                            }
                                        }
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Unless the tab changed or checkTokenExpired returns true for
                                // this error, the list is emptied and the failure variant of the
                                // empty view is shown.
                                completeRefresh();
                                if (isTag == mTabCourse.isChecked() && !GeneralTools.checkTokenExpired(getActivity(), error)) {
                                    mDataList.clear();
                                    mAdapter.notifyDataSetChanged();
                                    showEmpty(false);
                                }
                            }
                        }
                );
            }
        }
    }

    /**
     * refresh course task data UI
     *
     * @param action   loading || refreshing data
     * @param response network response data
     */
    private void refreshData(int action, JSONObject response) {
        // The response is turned back into text and parsed by Gson into LearnRecordEntity; cached
        // and network data both pass through here.
        LearnRecordEntity entity = new Gson().fromJson(response.toString(), LearnRecordEntity.class);
        // On refresh, every group is collapsed first so that expansion state does not carry over
        // to new rows at the same positions, then the list is cleared. A count of 0 shows the
        // normal empty text and returns early, leaving mNextPage unchanged.
        if (ACTION_REFRESH == action) {
            for (int i = 0; i < mDataList.size(); i++) {
                mExpandListView.collapseGroup(i);
            }
            mDataList.clear();
            if (entity.getCount() == 0) {
                mAdapter.notifyDataSetChanged();
                showEmpty(true);
                return;
            }
            // A non-empty refresh moves the selection to the first group.
            mExpandListView.setSelectedGroup(0);
        }
        // Load-more clears nothing, so its page is appended. mNextPage then takes the new next
        // link, and paging stops once that link is null or "null".
        mDataList.addAll(entity.getResults());
        mNextPage = entity.getNext();
        mAdapter.notifyDataSetChanged();
        // Re-opens the remembered group. An index out of range for the new data is caught and its
        // stack trace printed.
        if (mSelectedIndex > -1) {
            try {
                mExpandListView.expandGroup(mSelectedIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * complete refreshing task data
     */
    private void completeRefresh() {
        // Every request path ends here. It hides the pull-to-refresh header and allows new loads.
        mRefreshExpandListView.onRefreshComplete();
        isLoadFinish = true;
    }

    /**
     * empty data view
     *
     * @param isNormal is normal(network response correctly or not)
     */
    private void showEmpty(boolean isNormal) {
        // isNormal true means the server returned no tasks, and each tab gets its own texts. False
        // means the request failed: the title line is made invisible but keeps its space, and a
        // failure tip is shown.
        mEmptyView.setVisibility(View.VISIBLE);
        if (isNormal) {
            if (mTabCourse.isChecked()) {
                mEmptyCourse.setVisibility(View.VISIBLE);
                mEmptyCourse.setText(R.string.huawei_task_empty_1);
                mEmptyTips.setText(R.string.huawei_task_empty_2);
            } else {
                mEmptyCourse.setVisibility(View.VISIBLE);
                mEmptyCourse.setText(R.string.huawei_task_record_empty_1);
                mEmptyTips.setText(R.string.huawei_task_record_empty_2);
            }
        } else {
            mEmptyCourse.setVisibility(View.INVISIBLE);
            mEmptyTips.setText(ralrano.core.R.string.get_data_fail_huawei);
        }
    }

    /**
     * Routes a content item by its type text; a null item or an unmatched type does nothing. Every
     * branch except course first needs a network connection and does nothing without one.
     */
    protected void Go2Other(LearnRecordEntity.ResultContents content, final int groupPosition, final int childPosition, final int task) {
        if (content != null) {
            String type = content.getType();
            // Course: opens course detail with the group's task id, the item id, cover,
            // description and name, plus from_record set to whether the history tab is checked.
            if ("course".equals(type)) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("task_id", "" + mDataList.get(groupPosition).getId());
                bundle.putString("account_name", mAccountName);
                bundle.putString("course_id", "" + content.getId());
                bundle.putString("big_cover", content.getContent().getBig_cover());
                bundle.putString("description", content.getContent().getDescription());
                bundle.putString("course_name", content.getContent().getName());
                bundle.putBoolean("from_record", mTabHistory.isChecked());
                bundle.putInt("from_module", 2);
                intent.putExtras(bundle);
                intent.setClass(getActivity(), HUAWEI_CourseDetailPager.class);
                getActivity().startActivity(intent);
            } else if ("exam".equals(type)) {
                if (GeneralTools.isNetworkOk()) {
                    // Exam on the task tab: with time left above 0, a passed exam shows the result
                    // dialog, status 1 shows the under-review alert, and anything else goes to the
                    // exam notice flow. With no time left, the result dialog shows. On the history
                    // tab, showExamRecordInfo decides.
                    if (mTabCourse.isChecked()) { //待完成的页面中的考试
                        if (content.getContent().getLeft_spent_time() > 0) {
                            if (content.getContent().getIs_passed()) { //考试已经合格了
                                showExamFinish(content, groupPosition, childPosition);
                            } else {
                                if (1 == content.getContent().getStatus()) {
                                    showAlertDialog(ralrano.core.R.string.task_exam_reviewing);
                                } else {
                                    showWornDialog(content);
                                }
                            }
                        } else {
                            // 考试结束
                            showExamFinish(content, groupPosition, childPosition);
                        }
                    } else {  // 已完成的考试
                        // 显示考试结果
                        showExamRecordInfo(content, groupPosition, childPosition);
                    }
                }
            } else if ("survey".equals(type)) {
                if (GeneralTools.isNetworkOk()) {
                    // A survey opens for answering only on the task tab and while its ratio is not
                    // 100; otherwise a toast shows instead.
                    if (mTabCourse.isChecked() && content.getRatio() != 100) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("exam_id", "" + content.getContent().getId());
                        bundle.putString("exam_result", "" + content.getContent().getSurvey_result());
                        bundle.putString("exam_type", "survey");
                        intent.putExtras(bundle);
                        intent.setClass(getActivity(), TestDetailOfflineActivity.class);
                        getActivity().startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), ralrano.core.R.string.learn_record_survey_worn, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if ("notice".equals(type)) {
                if (GeneralTools.isNetworkOk()) {
                    // Notice: a ratio of 100 counts as completed. The notice detail is fetched
                    // first, behind the shared wait dialog, using the content id and the group's
                    // task id.
                    final boolean isCompleted = (content.getRatio() == 100) ? true : false;
                    final String noticeResult = "" + content.getContent().getNotice_result();
                    final int noticeId = content.getContent().getId();
                    final int userTask = content.getId();
                    final String getNoticeUrl = AppHttpUrls.URL_ACTION_NOTICE + noticeId + "/?task=" + task;
                    mWaitDialog.show();
                    mRequestHelper.getJSONObject4Get(getNoticeUrl, 180000, true,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject json) {
                                    mWaitDialog.dismiss();
                                    if (json != null) {
                                        NoticeEntity nodeEntity = new Gson().fromJson(json.toString(), NoticeEntity.class);
                                        if (nodeEntity != null) {
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("notice_entity", nodeEntity);
                                            bundle.putString("notice_id", "" + noticeId);
                                            bundle.putString("notice_task", "" + task);
                                            Intent intent;
                                            // The edit action is used only for an incomplete
                                            // notice on the task tab, and only then are user_task
                                            // and notice_result added. Every other case opens the
                                            // browse action with the id, the task and the parsed
                                            // entity.
                                            if (mTabCourse.isChecked() && !isCompleted) {
                                                bundle.putString("user_task", "" + userTask);
                                                bundle.putString("notice_result", noticeResult);
                                                intent = new Intent("ralrano.huawei.action.notice.edit");
                                            } else { //浏览通知公告
                                                intent = new Intent("ralrano.huawei.action.notice.broswer");
                                            }
                                            intent.putExtras(bundle);
                                            getActivity().startActivity(intent);
                                        } else {
                                            showAlertDialog(ralrano.core.R.string.learn_record_nodata_tip);
                                        }
                                    } else {
                                        // A null body shows the deleted-notice alert.
                                        showAlertDialog(ralrano.core.R.string.act_notice_has_deleted);
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On error, the wait dialog is closed and nothing else is
                                    // shown.
                                    mWaitDialog.dismiss();
                                }
                            }
                    );
                }
            } else if ("applysystem".equals(type)) {
                if (GeneralTools.isNetworkOk()) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Apply-system: passes the item's own id as task_id, together with its content
                    // id.
                    bundle.putString("task_id", "" + content.getId());
                    bundle.putString("apply_system_id", "" + content.getContent().getId());
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), TaskAttendActivity.class);
                    startActivity(intent);
                }
            } else if ("livecourse".equals(type)) {
                if (GeneralTools.isNetworkOk()) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("task_id", "" + content.getId());
                    bundle.putString("live_course_id", "" + content.getContent().getId());
                    // A live course opened from the history tab also gets the
                    // live_course_ratio_false flag.
                    if (mTabHistory.isChecked()) {
                        bundle.putBoolean("live_course_ratio_false", true);
                    }
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), CoursVideoActivity.class);
                    startActivity(intent);
                }
            }
        }
    }
    /**
     * One-button alert with the general title and the given message; confirm just closes it.
     */
    private void showAlertDialog(int resId) {
        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(getActivity());
        builder.setTitle(ralrano.core.R.string.dialog_general_title);
        builder.setMessage(resId);
        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 进入考试结果
     *
     * @param content
     */
    private void showExamRecordInfo(final LearnRecordEntity.ResultContents content, final int groupPosition, final int childPosition) {
        // Reads the status from mDataList at the given positions, not from the passed content.
        // Status 4 shows the expired dialog; any other status shows the result dialog.
        LearnRecordEntity.Results results = mDataList.get(groupPosition);
        int status = results.getContent().get(childPosition).getStatus();
        if (4 != status) {
            showExamFinish(content, groupPosition, childPosition);
        } else {
            MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(getActivity());
            builder.setTitle(R.string.huawei_task_is_expired_title);
            builder.setMessage(R.string.huawei_task_is_expired_content);
            builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
            Dialog dialog = builder.create();
            dialog.show();
        }
    }

    private void showExamFinish(final LearnRecordEntity.ResultContents content, final int groupPosition, final int childPosition) {
        MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(getActivity());
        String message = "";
        // The message comes from eight string resources, chosen first by passed or not, then by
        // show_pass and show_score. Pass mark and score are filled in only when their flags allow.
        // Example: passed, show_pass false and show_score true use the no-pass/show-score text
        // with the score only.
        if (content.getContent().getIs_passed()) {
            if (content.getContent().isShow_pass() && content.getContent().isShow_score()) {
                message = getString(R.string.huawei_task_record_is_passed_and_show_pass_and_show_score, content.getContent().getPassmark(), content.getContent().getScore());
            } else if (!content.getContent().isShow_pass() && content.getContent().isShow_score()) {
                message = getString(R.string.huawei_task_record_is_passed_and_no_pass_and_show_score, content.getContent().getScore());
            } else if (content.getContent().isShow_pass() && !content.getContent().isShow_score()) {
                message = getString(R.string.huawei_task_record_is_passed_and_show_pass_and_no_score, content.getContent().getPassmark());
            } else {
                message = getString(R.string.huawei_task_record_is_passed_and_no_pass_and_no_score);
            }
        } else {
            if (content.getContent().isShow_pass() && content.getContent().isShow_score()) {
                message = getString(R.string.huawei_task_record_not_passed_and_show_pass_and_show_score, content.getContent().getPassmark(), content.getContent().getScore());
            } else if (!content.getContent().isShow_pass() && content.getContent().isShow_score()) {
                message = getString(R.string.huawei_task_record_not_passed_and_no_pass_and_show_score, content.getContent().getScore());
            } else if (content.getContent().isShow_pass() && !content.getContent().isShow_score()) {
                message = getString(R.string.huawei_task_record_not_passed_and_show_pass_and_no_score, content.getContent().getPassmark());
            } else {
                message = getString(R.string.huawei_task_record_not_passed_and_no_pass_and_no_score);
            }
        }
        builder.setTitle(R.string.huawei_task_thanks_title);
        builder.setMessage(message);
        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
        // The negative button opens the result screen with the exam's scores, flags and time left;
        // the positive button just closes the dialog.
        builder.setOnNegativeClickListener(R.string.huawei_task_dialog_view_answer, new MPSAlertInterface.NegativeClickListener() {
            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(getActivity(), TestResultActivity.class);
                // usertask_id is read from mDataList at the saved positions when the button is
                // pressed, while the other extras come from the captured content.
                bundle.putString("usertask_id", "" + mDataList.get(groupPosition).getContent().get(childPosition).getId());
                bundle.putString("exam_time", content.getContent().getExam_time());
                bundle.putInt("exam_score", content.getContent().getScore());
                bundle.putInt("exam_passmark", content.getContent().getPassmark());
                bundle.putString("exam_id", "" + content.getContent().getId());
                bundle.putString("exam_result", "" + content.getContent().getExam_result());
                bundle.putString("left_spend_time", "" + content.getContent().getLeft_spent_time());
                bundle.putBoolean("is_show_pass", content.getContent().isShow_pass());
                bundle.putBoolean("is_show_score", content.getContent().isShow_score());
                bundle.putBoolean("exam_if_passed", content.getContent().getIs_passed());
                bundle.putBoolean("is_show_answer", content.getContent().isShow_answer());  //是否显示答案，true表示显示，false表示不显示
                bundle.putBoolean("is_exam_upload",content.getContent().isIs_upload());
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }


    /**
     * 显示考试注意事项
     *
     * @param content
     */
    protected void showWornDialog(final LearnRecordEntity.ResultContents content) {
        // A ratio above 0 goes straight to the exam detail screen with the item; otherwise a
        // notice dialog comes first.
        int ratio = content.getRatio();
        if (ratio > 0) {
            Intent intent = new Intent();
            intent.putExtra("display_exam_detail_data", content);
            intent.setClass(getActivity(), HUAWEI_ExamDetailDisplay.class);
            startActivity(intent);
        } else {
            int examLeftTime = content.getContent().getLeft_spent_time();
            String message = "";
            // A left time of exactly 255 selects the texts without a time value. Any other value
            // is formatted into the message, together with the pass mark when show_pass is true.
            if (255 == examLeftTime) {
                if (content.getContent().isShow_pass()) {
                    message = String.format(getString(R.string.huawei_task_unlimit_and_show_pass), content.getContent().getPassmark());
                } else {
                    message = String.format(getString(R.string.huawei_task_unlimit_and_no_pass));
                }
            } else {
                if (content.getContent().isShow_pass()) {
                    message = String.format(getString(R.string.huawei_task_limit_and_show_pass), content.getContent().getPassmark(), examLeftTime);
                } else {
                    message = String.format(getString(R.string.huawei_task_limit_and_no_pass), examLeftTime);
                }
            }
            MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(getActivity());
            builder.setTitle(R.string.huawei_task_tip);
            builder.setMessage(message);
            // Confirm opens the offline test screen in "test" mode with the exam id, result and
            // display flags; cancel only closes the dialog.
            builder.setOnPositiveClickListener(R.string.huawei_task_ok_btn, new MPSAlertInterface.PositiveClickListener() {
                @Override
                public void onPositiveClick(Dialog dialog) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("exam_id", "" + content.getContent().getId());
                    bundle.putString("exam_type", "test");
                    bundle.putString("exam_result", "" + content.getContent().getExam_result());
                    bundle.putBoolean("is_show_pass", content.getContent().isShow_pass());
                    bundle.putBoolean("is_show_score", content.getContent().isShow_score());
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), TestDetailOfflineActivity.class);
                    getActivity().startActivity(intent);
                }
            });
            builder.setOnNegativeClickListener(R.string.huawei_task_cancel_btn, new MPSAlertInterface.NegativeClickListener() {
                @Override
                public void onNegativeClick(Dialog dialog) {
                    dialog.dismiss();
                }
            });
            Dialog dialog = builder.create();
            dialog.show();
        }
    }
    @Override
    public void onDestroy() {
        // Leaving the proxy first stops onUpdate from reaching this fragment; the helper's pending
        // requests are cancelled afterwards.
        listeners.removeListener(this);
        mRequestHelper.cancelRequest();
        super.onDestroy();
    }
    private void checkPermission(String permission) {
        MPSWaitDialog waitDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true, null);
        waitDialog.show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 101 and RESULT_OK switches back to the task tab when it is
        // not already checked, which fires onCheckedChanged and reloads.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && !mTabCourse.isChecked()) {
            mTabCourse.setChecked(true);
        }
    }
    @Override
    public void onUpdate() {
        // Update broadcasts reload only the task tab, and show the refresh header while fetching.
        if (mTabCourse.isChecked()) {
            mRefreshExpandListView.setRefreshing();
            getNetData(ACTION_REFRESH);
        }
    }
}
