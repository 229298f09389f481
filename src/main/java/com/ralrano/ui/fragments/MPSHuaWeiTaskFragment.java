/*
 * Shows a pull-to-refresh expandable list of learner plan tasks, where each group is a task and
 * each child is one content item. The "params" argument picks either the ongoing list or the
 * history list, and that choice sets the URL, the cache key and several branches further down. On
 * first show, a cached JSON response is parsed if one exists; otherwise a delayed refresh fetches
 * the first page from the server. A refresh replaces mDataList and rewrites the cache, while
 * scrolling to the bottom appends the page at mNextUrl, and parseData is where every response
 * becomes list entries. Group expands and child clicks check the invalid flag, dependencies and
 * order control before Go2Other routes a child by its type string to the matching screen.
 */
package com.ralrano.ui.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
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
import com.ralrano.common.utils.GKUtils;
import com.ralrano.listeners.OnUpdateListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.oem.ui.HUAWEI_CourseDetailPager;
import com.ralrano.ui.HUAWEI_ExamDetailDisplay;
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
 * Acts as its own listener for scrolling, group clicks and expands, child clicks, pull-to-refresh
 * and OnUpdateListener, so every list event works on the same mDataList and mType.
 */
public class MPSHuaWeiTaskFragment extends Fragment implements OnUpdateListener,
        AbsListView.OnScrollListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupExpandListener, PullToRefreshBase.OnRefreshListener<ExpandableListView> {

    /**
     * Besides naming the class, this is passed as the request tag when the VolleyRequestHelper is
     * built in onViewCreated.
     */
    public static final String TAG = MPSHuaWeiTaskFragment.class.getSimpleName();

    /**
     * Stored under the "params" argument. onCreate treats any value other than TYPE_TASK like
     * history when it picks the URL and cache key.
     */
    public static final int TYPE_TASK = 1;
    public static final int TYPE_HISTORY = 2;

    /**
     * Each type has its own key, so the task list and the history list never overwrite each
     * other's cached first page.
     */
    private final String KEY_COURSE_TASK = "huawei_course_task";
    private final String KEY_COURSE_HISTORY = "huawei_course_history";

    private PullToRefreshExpandableListView mRefreshExpandListView;
    private ExpandableListView mExpandListView;
    private TextView mEmptyView;
    /**
     * A static proxy shared by every instance. Each fragment adds itself in onViewCreated and
     * removes itself in onDestroyView, so it is registered only while its view exists.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnUpdateListener.class);

    /**
     * The adapter is built over this same list object, so it is only changed in place and every
     * change is followed by notifyDataSetChanged; group positions from the list index straight
     * into it.
     */
    private List<LearnRecordEntity.Results> mDataList = new ArrayList<LearnRecordEntity.Results>();

    private ACache mACache;
    private String mCacheKey;
    private View mFooterView;

    private String mTargetUrl;
    /**
     * Set from the "next" field of the last parsed response. An empty value means no further page,
     * which makes the footer appear at the bottom.
     */
    private String mNextUrl;
    private String mAccountName;
    private MPSWaitDialog mWaitDialog;
    private int mType;
    /**
     * Stops repeated idle-scroll events from sending a second next-page request. It is cleared on
     * response, on error, on wait-dialog cancel and in onDestroyView.
     */
    private boolean mLoadingNext;

    private HUAWEI_TaskExpandableListAdapter mAdapter;
    private VolleyRequestHelper mRequestHelper;

    /**
     * onCreate reads the type back from the arguments, so the fragment must be created through
     * this method for getArguments() to hold "params".
     */
    public static MPSHuaWeiTaskFragment newInstance(int type) {
        MPSHuaWeiTaskFragment fragment = new MPSHuaWeiTaskFragment();
        Bundle args = new Bundle();
        args.putInt("params", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = getArguments().getInt("params");

        // The task URL swaps "/v1" in the host for "/custom", while the history URL keeps the host
        // and adds status=2 and newest-first ordering. Both ask for 20 items per page. For
        // example, a host ending in "/v1/" gives a task URL under "/custom/notification/...".
        if (TYPE_TASK == mType) {
            mCacheKey = KEY_COURSE_TASK;
            mTargetUrl = AppConfig.getHost().replace("/v1", "/custom") + "notification/learner/usertask/ongoing-plan/?count=20";
        } else {
            mCacheKey = KEY_COURSE_HISTORY;
            mTargetUrl = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/?status=2&order=-last_update_time&count=20";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_huawei_task, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Defaults to an empty string when no account name is stored; it is only forwarded to the
        // course detail screen.
        mAccountName = Preferences.getString("account_name", "");
        mACache = ACache.get(getActivity(), "gikoo_huawei_cache_data");
        mRequestHelper = new VolleyRequestHelper(getActivity(), TAG);
        // Cancelling the wait dialog cancels the helper's requests and clears mLoadingNext, so a
        // cancelled next-page load can be retried by scrolling again.
        mWaitDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
                mLoadingNext = false;
            }
        });

        // Views are bound before initData because initData sets the adapter on mExpandListView.
        // Registration with the proxy comes last, once the list can handle an update.
        initViews(view);
        initData();
        listeners.addListener(this);
    }

    private void initViews(View view) {
        mRefreshExpandListView = (PullToRefreshExpandableListView) view.findViewById(R.id.refresh_list_view);
        mExpandListView = mRefreshExpandListView.getRefreshableView();

        mFooterView = view.findViewById(R.id.footer_view);
        // Stays hidden until onScrollStateChanged finds the last row visible with no next page
        // left.
        mFooterView.setVisibility(View.GONE);

        mExpandListView.setFooterDividersEnabled(false);
        mEmptyView = (TextView) view.findViewById(R.id.empty_view);
        // Shown only by showEmpty when a parse leaves mDataList empty.
        mEmptyView.setVisibility(View.GONE);

        mExpandListView.setOnScrollListener(this);
        mExpandListView.setOnGroupClickListener(this);
        mExpandListView.setOnChildClickListener(this);
        mExpandListView.setOnGroupExpandListener(this);
        mRefreshExpandListView.setOnRefreshListener(this);
    }

    private void initData() {
        mAdapter = new HUAWEI_TaskExpandableListAdapter(getActivity(), mDataList);
        mAdapter.setCourseType(mType);
        mExpandListView.setAdapter(mAdapter);
        loadCacheData();
    }

    /**
     * A cached response is parsed in replace mode with no network call, so cached data stays on
     * screen until a pull, an onUpdate, or a next-page scroll. With no cache, the refresh starts
     * after 300 ms. The getView() check skips it if the view was destroyed during that delay.
     */
    private void loadCacheData() {
        JSONObject dataCache = mACache.getAsJSONObject(mCacheKey);
        if (null == dataCache) {
            mRefreshExpandListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() == null) {
                        return;
                    }
                    mRefreshExpandListView.setRefreshing(true);
                    loadNetData(true);
                }
            }, 300);
        } else {
            parseData(dataCache, true);
        }
    }

    /**
     * With isRefresh true, the base URL is fetched and the response replaces the list and the
     * cache. With false, mNextUrl is fetched and appended. When there is no network, only the
     * refresh indicator is stopped and nothing is sent.
     */
    private void loadNetData(final boolean isRefresh) {
        if (!GeneralTools.isNetworkOk()) {
            mRefreshExpandListView.onRefreshComplete();
        } else {
            // This local shadows the field, so the branches below use the chosen page URL rather
            // than always the base one.
            String mTargetUrl = isRefresh ? this.mTargetUrl : mNextUrl;
            if (!TextUtils.isEmpty(mTargetUrl)) {
                // Only next-page loads set the flag; refreshes are not guarded by it.
                if (!isRefresh) {
                    mLoadingNext = true;
                }
                // The timeout is 180000 ms, that is three minutes.
                mRequestHelper.getJSONObject4Get(mTargetUrl, 180000, true, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isRefresh) {
                            mLoadingNext = false;
                        }
                        mRefreshExpandListView.onRefreshComplete();
                        // A null response clears the whole list, even on a next-page load, and
                        // shows the failure toast instead of parsing.
                        if (null == response) {
                            mDataList.clear();
                            mAdapter.notifyDataSetChanged();
                            Toast.makeText(getActivity(), ralrano.core.R.string.get_data_fail_huawei, Toast.LENGTH_SHORT).show();
                        } else {
                            parseData(response, isRefresh);
                            // Only first-page responses are cached, so the cache always holds page
                            // one and loadCacheData never restores appended pages.
                            if (isRefresh) {
                                mACache.put(mCacheKey, response);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isRefresh) {
                            mLoadingNext = false;
                        }
                        mRefreshExpandListView.onRefreshComplete();
                        // The list is cleared and the failure toast shown only when
                        // checkTokenExpired returns false for this error.
                        if (!GeneralTools.checkTokenExpired(getActivity(), error)) {
                            mDataList.clear();
                            mAdapter.notifyDataSetChanged();
                            Toast.makeText(getActivity(), ralrano.core.R.string.get_data_fail_huawei, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Gson maps the JSON onto LearnRecordEntity, and isClear decides between replacing and
     * appending. mNextUrl is overwritten on every call. For example, a first page of 20 with a
     * next link followed by a scroll-triggered second page of 20 gives 40 groups. The last page's
     * next value then ends further loading.
     */
    private void parseData(JSONObject response, boolean isClear) {
        // Logs the full response body at error level on every parse.
        Log.e("parseData", "response:" + response);

        LearnRecordEntity entity = new Gson().fromJson(response.toString(), LearnRecordEntity.class);
        if (isClear) {
            mDataList.clear();
        }
        // A response without results still updates mNextUrl and the empty view.
        if (null != entity.getResults()) {
            mDataList.addAll(entity.getResults());
        }
        mNextUrl = entity.getNext();
        // The empty text depends on the list type, and it is checked after appending, so it shows
        // only when no page has produced any entries.
        if (mDataList.isEmpty()) {
            if (TYPE_TASK == mType) {
                showEmpty(R.string.huawei_task_empty);
            } else {
                showEmpty(R.string.huawei_task_record_empty);
            }
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void showEmpty(int tipRes) {
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setText(tipRes);
    }

    /**
     * Unregisters first so no update arrives during teardown. It then cancels pending requests so
     * their callbacks do not touch the destroyed views, and resets the flag for a recreated view.
     */
    @Override
    public void onDestroyView() {
        listeners.removeListener(this);
        mRequestHelper.cancelRequest();
        mLoadingNext = false;
        super.onDestroyView();
    }

    /**
     * The group's type is read from its first content item. If that lookup throws, for example
     * because there are no content items, itemType stays null and the click falls through. For
     * "mobiletask" groups, returning true stops the list from expanding the group and opens the
     * edit or browse action with the whole entry instead.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        String itemType = null;

        boolean withChild = false;
        try {
            itemType = mDataList.get(groupPosition).getContent().get(0).getType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("mobiletask".equals(itemType)) {
            withChild = true;
            Intent intent;
            if (TYPE_TASK == mType) {
                intent = new Intent("ralrano.huawei.plantask.edit");
            } else {
                intent = new Intent("ralrano.huawei.plantask.broswer");
            }

            intent.putExtra("results", mDataList.get(groupPosition));
            startActivity(intent);
        }


        return withChild;
    }

    /**
     * With order_control equal to "true", any child after the first opens only when the previous
     * child's status equals 3. For example, tapping child 2 while child 1 has status 2 shows the
     * order warning toast and opens nothing. The method always returns true, so the list does no
     * default handling.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent,
                                View v, int groupPosition, int childPosition, long id) {
        List<LearnRecordEntity.ResultContents> contents = mDataList.get(groupPosition).getContent();
        String orderControl = mDataList.get(groupPosition).getOrder_control();
        int task = mDataList.get(groupPosition).getTask();
        Trace.e("trace", "get task == " + task);
        LearnRecordEntity.ResultContents content = contents.get(childPosition);
        if ("true".equals(orderControl) && childPosition > 0) {//顺序
            LearnRecordEntity.ResultContents contentLast = contents.get(childPosition - 1);
            int statusLast = contentLast.getStatus();
            if (3 != statusLast) {
                Toast.makeText(getActivity(), ralrano.core.R.string.task_control_ture_worn, Toast.LENGTH_SHORT).show();
            } else {
                Go2Other(content, groupPosition, childPosition, task);
            }
        } else {
            Go2Other(content, groupPosition, childPosition, task);
        }
        return true;
    }


    /**
     * A group whose invalid field is "true" is collapsed again with a toast. Otherwise, every
     * dependency whose status is not 3 blocks the expand, and wornText ends up holding the last
     * such name. For example, dependencies A with status 3 and B with status 1 block it and name
     * B. An allowed expand collapses all other groups, so at most one stays open.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        List<LearnRecordEntity.ResultDepends> depends = mDataList.get(groupPosition).getDepends();
        boolean canGo = true;
        boolean ifValid = false;
        String wornText = "";
        String invalid = mDataList.get(groupPosition).getInvalid();
        if ("true".equals(invalid)) {
            ifValid = true;
        }
        if (ifValid) {
            // The loop acts only when i equals groupPosition, so it collapses just the group that
            // was expanding.
            for (int i = 0; i < mDataList.size(); i++) {
                if (groupPosition == i) {
                    mExpandListView.collapseGroup(i);
                }
            }
            Toast.makeText(getActivity(), getActivity().getString(ralrano.core.R.string.task_has_invalid), Toast.LENGTH_SHORT).show();
        } else {
            if (depends != null && depends.size() > 0) {
                for (int j = 0; j < depends.size(); j++) {
                    LearnRecordEntity.ResultDepends depend = depends.get(j);
                    if (3 != depend.getStatus()) {
                        wornText = depend.getName();
                        canGo = false;
                    }
                }
            }
            if (canGo) {

                for (int i = 0; i < mDataList.size(); i++) {
                    if (groupPosition != i) {
                        mExpandListView.collapseGroup(i);
                    }

                }
            } else {
                for (int i = 0; i < mDataList.size(); i++) {
                    if (groupPosition == i) {
                        mExpandListView.collapseGroup(i);
                    }

                }
                // Builds the message as "<<title>>" followed by task_do_first, then "<<dependency
                // name>>" followed by task_not_finished.
                StringBuffer text = new StringBuffer();
                String currentTaskName = mDataList.get(groupPosition).getTitle();
                text.append("<<").append(currentTaskName).append(">>")
                        .append(getString(ralrano.core.R.string.task_do_first)).append("<<").append(wornText).append(">>").
                        append(getString(ralrano.core.R.string.task_not_finished));
                Toast.makeText(getActivity(), text.toString(), Toast.LENGTH_LONG).show();
                text.setLength(0);
            }

        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        loadNetData(true);
    }

    /**
     * Acts only when scrolling stops. If the last row is visible and no next URL exists, the end
     * footer is shown. If a next URL exists and no load is running, the next page is requested.
     * Stopping anywhere else hides the footer.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                if (GKUtils.isStringEmpty(mNextUrl)) {
                    mFooterView.setVisibility(View.VISIBLE);
                } else if (!mLoadingNext) {
                    loadNetData(false);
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
     * An external update always reloads page one, which replaces the list and the cache.
     */
    @Override
    public void onUpdate() {
        loadNetData(true);
    }

    /**
     * Routes a child by its type string, and a null content or an unknown type does nothing. Every
     * type except "course" needs GeneralTools.isNetworkOk(), and taps without network are ignored
     * with no message.
     */
    protected void Go2Other(LearnRecordEntity.ResultContents content, int groupPosition, int childPosition, int task) {
        if (content != null) {
            String type = content.getType();
            Intent intent;
            Bundle bundle;

            if ("course".equals(type)) {
                intent = new Intent();
                bundle = new Bundle();
                // Here task_id is the group's id and course_id is the content item's id, whereas
                // the applysystem and livecourse branches pass the content item's id as task_id.
                bundle.putString("task_id", "" + mDataList.get(groupPosition).getId());
                bundle.putString("account_name", mAccountName);
                bundle.putString("course_id", "" + content.getId());
                bundle.putString("big_cover", content.getContent().getBig_cover());
                bundle.putString("description", content.getContent().getDescription());
                bundle.putString("course_name", content.getContent().getName());
                bundle.putBoolean("from_record", TYPE_HISTORY == mType);
                bundle.putInt("from_module", 2);
                intent.putExtras(bundle);
                intent.setClass(getActivity(), HUAWEI_CourseDetailPager.class);
                getActivity().startActivity(intent);
            } else if ("exam".equals(type)) {
                if (GeneralTools.isNetworkOk()) {
                    //审核中
                    if (1 == content.getContent().getStatus()) {
                        showAlertDialog(ralrano.core.R.string.task_exam_reviewing);
                        return;
                    }

                    //计划任务界面
                    if (TYPE_TASK == mType) {
                        // In the task list, attempts left plus a pass shows the result dialog,
                        // attempts left without a pass goes to showWornDialog, and zero or fewer
                        // attempts left shows the result dialog.
                        if (content.getContent().getLeft_spent_time() > 0) {//还有剩余考试次数
                            if (content.getContent().getIs_passed()) {//且已经通过
                                showExamFinish(content, groupPosition, childPosition);
                            } else {
                                showWornDialog(content);
                            }
                        } else {
                            showExamFinish(content, groupPosition, childPosition);
                        }
                    } else {//学习记录界面
                        showExamRecordInfo(content, groupPosition, childPosition);
                    }

                }
            } else if ("survey".equals(type)) {
                if (GeneralTools.isNetworkOk()) {
                    // Surveys open only from the task list and only below a ratio of 100;
                    // everything else gets the learn_record_survey_worn toast.
                    if (TYPE_TASK != mType || content.getRatio() == 100) {
                        Toast.makeText(getActivity(), ralrano.core.R.string.learn_record_survey_worn, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    intent = new Intent();
                    bundle = new Bundle();
                    bundle.putString("exam_id", "" + content.getContent().getId());
                    bundle.putString("exam_result", "" + content.getContent().getSurvey_result());
                    bundle.putString("exam_type", "survey");
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), TestDetailOfflineActivity.class);
                    getActivity().startActivity(intent);
                }
            } else if ("notice".equals(type)) {
                if (GeneralTools.isNetworkOk()) {
                    // A ratio of 100 counts as completed, which later picks the browse action over
                    // the edit action.
                    boolean completed = content.getRatio() == 100;

                    final String noticeResult = "" + content.getContent().getNotice_result();
                    final int noticeId = content.getContent().getId();
                    final int userTask = content.getId();
                    // For example, a notice id of 7 and a task of 12 give URL_ACTION_NOTICE +
                    // "7/?task=12".
                    String getNoticeUrl = AppHttpUrls.URL_ACTION_NOTICE + noticeId + "/?task=" + task;

                    // The wait dialog stays up until the response or error callback dismisses it,
                    // and cancelling it cancels this request.
                    mWaitDialog.show();
                    final boolean isCompleted = completed;
                    mRequestHelper.getJSONObject4Get(getNoticeUrl, 180000, true, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject json) {
                            mWaitDialog.dismiss();
                            // A null JSON object shows the act_notice_has_deleted alert, and a
                            // null Gson result shows learn_record_nodata_tip.
                            if (null != json) {
                                NoticeEntity noticeEntity = new Gson().fromJson(json.toString(), NoticeEntity.class);
                                if (null != noticeEntity) {//网络上有通告数据
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("notice_entity", noticeEntity);
                                    bundle.putString("notice_id", "" + noticeId);
                                    bundle.putString("notice_task", "" + task);
                                    Intent intent;
                                    // Only an incomplete notice in the task list opens the edit
                                    // action, which also gets user_task and notice_result. Every
                                    // other case opens the browse action without those two extras.
                                    if (TYPE_TASK == mType && !isCompleted) {
                                        bundle.putString("user_task", "" + userTask);
                                        bundle.putString("notice_result", noticeResult);
                                        intent = new Intent("ralrano.huawei.action.notice.edit");
                                    } else {
                                        intent = new Intent("ralrano.huawei.action.notice.broswer");
                                    }

                                    intent.putExtras(bundle);
                                    getActivity().startActivity(intent);
                                } else {
                                    showAlertDialog(ralrano.core.R.string.learn_record_nodata_tip);
                                }
                            } else {
                                showAlertDialog(ralrano.core.R.string.act_notice_has_deleted);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed notice request only closes the wait dialog and shows
                            // nothing else.
                            mWaitDialog.dismiss();
                        }
                    });
                }
            } else if ("applysystem".equals(type)) {
                //报名参加
                if (GeneralTools.isNetworkOk()) {
                    intent = new Intent();
                    bundle = new Bundle();
                    bundle.putString("task_id", "" + content.getId());
                    bundle.putString("apply_system_id", "" + content.getContent().getId());
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), TaskAttendActivity.class);
                    startActivity(intent);
                }
            } else if ("livecourse".equals(type)) {
                //直播的
                if (GeneralTools.isNetworkOk()) {
                    intent = new Intent();
                    bundle = new Bundle();
                    bundle.putString("task_id", "" + content.getId());
                    bundle.putString("live_course_id", "" + content.getContent().getId());
                    // Only the history list adds live_course_ratio_false, and the task list leaves
                    // it out entirely.
                    if (TYPE_HISTORY == mType) {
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
     * A single-button dialog whose confirm button has a null listener.
     */
    private void showAlertDialog(int resId) {
        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(getActivity());
        builder.setTitle(ralrano.core.R.string.dialog_general_title);
        builder.setMessage(resId);
        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
        builder.create().show();
    }

    /**
     * An exam whose inner status equals 4 gets the huawei_task_is_expired dialog, and any other
     * status goes to the result dialog.
     */
    private void showExamRecordInfo(LearnRecordEntity.ResultContents content, int groupPosition, int childPosition) {
        if (content.getContent().getStatus() == 4) {
            MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(getActivity());
            builder.setTitle(R.string.huawei_task_is_expired_title);
            builder.setMessage(R.string.huawei_task_is_expired_content);
            builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
            builder.create().show();
        } else {
            showExamFinish(content, groupPosition, childPosition);
        }
    }

    /**
     * Picks one of eight strings from is_passed, show_pass and show_score. Passmark and score are
     * format arguments only when their flag is set, with passmark first when both are. The
     * negative button opens TestResultActivity with the exam data. Its usertask_id is looked up in
     * mDataList by the positions when the button is pressed, while the other extras come from the
     * captured content.
     */
    private void showExamFinish(final LearnRecordEntity.ResultContents content, final int groupPosition, final int childPosition) {
        String message;
        MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(getActivity());
        if (content.getContent().getIs_passed()) {//已经通过考试
            if (content.getContent().isShow_pass() && content.getContent().isShow_score()) {
                message = getString(R.string.huawei_task_record_is_passed_and_show_pass_and_show_score,
                        content.getContent().getPassmark(),
                        content.getContent().getScore());
            } else if (!content.getContent().isShow_pass() && content.getContent().isShow_score()) {
                message = getString(R.string.huawei_task_record_is_passed_and_no_pass_and_show_score,
                        content.getContent().getScore());
            } else if (content.getContent().isShow_pass() && !content.getContent().isShow_score()) {
                message = getString(R.string.huawei_task_record_is_passed_and_show_pass_and_no_score,
                        content.getContent().getPassmark());
            } else {
                message = getString(R.string.huawei_task_record_is_passed_and_no_pass_and_no_score);
            }
        } else {//未通过考试
            if (content.getContent().isShow_pass() && content.getContent().isShow_score()) {
                message = getString(R.string.huawei_task_record_not_passed_and_show_pass_and_show_score,
                        content.getContent().getPassmark(),
                        content.getContent().getScore());
            } else if (!content.getContent().isShow_pass() && content.getContent().isShow_score()) {
                message = getString(R.string.huawei_task_record_not_passed_and_no_pass_and_show_score,
                        content.getContent().getScore());
            } else if (content.getContent().isShow_pass() && !content.getContent().isShow_score()) {
                message = getString(R.string.huawei_task_record_not_passed_and_show_pass_and_no_score,
                        content.getContent().getPassmark());
            } else {
                message = getString(R.string.huawei_task_record_not_passed_and_no_pass_and_no_score);
            }
        }
        builder.setTitle(R.string.huawei_task_thanks_title);
        builder.setMessage(message);
        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
        builder.setOnNegativeClickListener(R.string.huawei_task_dialog_view_answer, new MPSAlertInterface.NegativeClickListener() {
            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(getActivity(), TestResultActivity.class);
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
                bundle.putBoolean("is_show_answer", content.getContent().isShow_answer());
                bundle.putBoolean("is_exam_upload", content.getContent().isIs_upload());
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });
        builder.create().show();
    }

    /**
     * A ratio above 0 opens HUAWEI_ExamDetailDisplay directly with the whole content item.
     * Otherwise a confirm dialog is shown, and confirming opens TestDetailOfflineActivity with
     * exam_type "test".
     */
    protected void showWornDialog(final LearnRecordEntity.ResultContents content) {
        int ratio = content.getRatio();
        String message;

        if (ratio > 0) {
            Intent intent = new Intent();
            intent.putExtra("display_exam_detail_data", content);
            intent.setClass(getActivity(), HUAWEI_ExamDetailDisplay.class);
            startActivity(intent);
        } else {
            int examLeftTime = content.getContent().getLeft_spent_time();
            // A left_spent_time of exactly 255 selects the huawei_task_unlimit strings, which omit
            // the attempt count. Any other value uses the limit strings. For example, 2 attempts
            // with show_pass and a passmark of 60 formats huawei_task_limit_and_show_pass with 60
            // and then 2.
            if (255 == examLeftTime) {
                if (content.getContent().isShow_pass()) {
                    message = String.format(getString(R.string.huawei_task_unlimit_and_show_pass),
                            content.getContent().getPassmark());
                } else {
                    message = String.format(getString(R.string.huawei_task_unlimit_and_no_pass));
                }
            } else {
                if (content.getContent().isShow_pass()) {
                    message = String.format(getString(R.string.huawei_task_limit_and_show_pass),
                            content.getContent().getPassmark(), examLeftTime);
                } else {
                    message = String.format(getString(R.string.huawei_task_limit_and_no_pass), examLeftTime);
                }
            }

            MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(getActivity());
            builder.setTitle(R.string.huawei_task_tip);
            builder.setMessage(message);
            builder.setOnPositiveClickListener(R.string.huawei_task_ok_btn, new MPSAlertInterface.PositiveClickListener() {
                @Override
                public void onPositiveClick(Dialog dialog) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("exam_id", content.getContent().getId() + "");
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
            builder.create().show();
        }
    }
}
