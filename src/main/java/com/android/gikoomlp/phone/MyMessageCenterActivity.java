/*
 * Shows a two-tab message screen where each tab is a pull-to-refresh list filled from its own JSON
 * endpoint: the "mine" tab holds MyMessageEntity rows and the "find" tab holds AirPlaneGetEntity
 * rows. Each tab's first page comes from getMineDatas or getFindDatas. Later pages come from the
 * "next" URL through the load-more methods, which also add their rows to the stored raw JSON. Item
 * clicks read that raw JSON to open AirplaneObtainActivity. onResume reloads both tabs, and
 * onPause cancels requests. Per-tab loading flags stop a second load-more from starting while one
 * is still pending.
 */
package com.android.gikoomlp.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.gikoomlp.phone.adapter.MessageQuesitonAdapter;
import com.android.gikoomlp.phone.adapter.QuestionTipAdapter;
import com.android.gikoomlp.phone.entity.AirPlaneGetEntity;
import com.android.gikoomlp.phone.entity.MyMessageEntity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.engine.MPSApplication;
import com.ralrano.oem.AppConfig;
import com.google.gson.Gson;

import galnotec.core.pulltorefresh.library.PullToRefreshBase;
import galnotec.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.Trace;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MyMessageCenterActivity extends Activity implements View.OnClickListener {

    /**
     * Used as the request helper's tag and taken from the class name at runtime.
     */
    private static final String TAG = MyMessageCenterActivity.class.getSimpleName();

    private static final int MINE = 0;
    private static final int FIND = 1;

    /**
     * Holds MINE or FIND and is updated whenever a toggle becomes checked.
     */
    private int mCurrentLabel = 0;

    private Context mContext;
    private ImageButton mBack;

    private LinearLayout mMineFooterView;
    private LinearLayout mFindFooterView;
    private View mMineEmptyRootView;
    private ImageView mMineEmptyViewIcon;
    private TextView mMineEmptyViewDes;
    private View mFindEmptyRootView;
    private ImageView mFindEmptyViewIcon;
    private TextView mFindEmptyViewDes;

    /**
     * The two toggles act as a radio pair, so exactly one tab is checked after any change.
     */
    private ToggleButton mMineSwitchBtn;
    private ToggleButton mFindSwitchBtn;
    private PullToRefreshListView mMineRefreshList;
    private PullToRefreshListView mFindRefreshList;
    private ListView mMineListView;
    private ListView mFindListView;
    /**
     * Each adapter is built over its list instance once, so refreshes clear and refill that same
     * list and never replace it.
     */
    private List<MyMessageEntity.Results> mMineListDatas;
    private List<AirPlaneGetEntity.AirPlaneResults> mFindListDatas;

    private MessageQuesitonAdapter mMineListAdapter;
    private QuestionTipAdapter mFindListAdapter;

    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mDialog;

    /**
     * Raw JSON of the first page received for each tab; load-more appends its rows to "results",
     * so it holds every loaded row.
     */
    private JSONObject mMineJsonObj;
    private JSONObject mFindJsonObj;

    /**
     * Holds the "next" value of the latest page; when it is empty or the literal string "null",
     * there is no further page to load.
     */
    private String mMineNextUrl;
    private String mFindNextUrl;

    /**
     * Set just before a load-more request and cleared by its listeners or by resetLoading; it
     * blocks duplicate page loads and pull refreshes meanwhile.
     */
    private boolean mIsMineLoading;
    private boolean mIsFindLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the inflated layout picks up its
        // attributes.
        setTheme(MPSApplication.instance().getAppConfig().getMsgCenterThemeResId());
        setContentView(R.layout.activity_my_message_center);

        this.initComponents();
    }

    private void initComponents() {
        mContext = this;

        mBack = (ImageButton) findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyMessageCenterActivity.this.finish();
            }
        });
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Cancelling the wait dialog drops pending requests and clears both loading flags, so
        // paging can start again later.
        mDialog = new MPSWaitDialog(mContext, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
                resetLoading();
            }
        });

        mMineSwitchBtn = (ToggleButton) findViewById(R.id.mine_switch_btn);
        mFindSwitchBtn = (ToggleButton) findViewById(R.id.find_switch_btn);
        mMineRefreshList = (PullToRefreshListView) findViewById(R.id.mine_refresh_listview);
        mFindRefreshList = (PullToRefreshListView) findViewById(R.id.find_refresh_listview);
        // The mine tab is visible first, and the find list stays hidden until its toggle is
        // checked.
        mFindRefreshList.setVisibility(View.GONE);

        this.initMineRefreshListeners();
        this.initFindRefreshListeners();

        mMineSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Calling setChecked inside the listener fires the other toggle's listener only
                // when its state really changes. Unchecking find here therefore reaches the else
                // branch there, where mine is already checked, so nothing loops.
                if (isChecked) {
                    mCurrentLabel = MINE;

                    mFindSwitchBtn.setChecked(false);
                    mMineSwitchBtn.setChecked(true);

                    mMineRefreshList.setVisibility(View.VISIBLE);
                    mFindRefreshList.setVisibility(View.GONE);

                    // The blocking wait dialog is shown only when the tab has nothing to display
                    // yet. Otherwise the reload runs quietly behind the existing rows, unless a
                    // page load is in progress.
                    if (mMineListDatas.size() == 0) {
                        getMineDatas(true);
                    } else if (!mIsMineLoading) {
                        getMineDatas(false);
                    }
                } else {
                    // The user unchecked the active tab with nothing else checked, so it is
                    // re-checked to keep one tab selected.
                    if (!mFindSwitchBtn.isChecked()) {
                        mMineSwitchBtn.setChecked(true);
                    }
                }
            }
        });

        mFindSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCurrentLabel = FIND;

                    mFindSwitchBtn.setChecked(true);
                    mMineSwitchBtn.setChecked(false);

                    mMineRefreshList.setVisibility(View.GONE);
                    mFindRefreshList.setVisibility(View.VISIBLE);

                    // Same rule as the mine tab: the wait dialog appears only for an empty list,
                    // and a quiet reload is skipped while a page load runs.
                    if (mFindListDatas.size() == 0) {
                        getFindDatas(true);
                    } else if (!mIsFindLoading) {
                        getFindDatas(false);
                    }
                } else {
                    if (!mMineSwitchBtn.isChecked()) {
                        mFindSwitchBtn.setChecked(true);
                    }
                }
            }
        });
    }

    /**
     * Builds the mine tab's footer, empty view, adapter and listeners; it runs from initComponents
     * before any request, so the data list exists before the toggle listeners read its size.
     */
    private void initMineRefreshListeners() {
        mMineFooterView = (LinearLayout) getLayoutInflater().inflate(ralrano.core.R.layout.mps_list_footer, null);
        // The footer stays hidden until a load-more starts.
        mMineFooterView.setVisibility(View.GONE);

        mMineEmptyRootView = getLayoutInflater().inflate(R.layout.v4_empty_view, null);
        mMineEmptyViewIcon = (ImageView) mMineEmptyRootView.findViewById(R.id.emptyViewIcon);
        mMineEmptyViewDes = (TextView) mMineEmptyRootView.findViewById(R.id.emptyViewDes);

        mMineListDatas = new ArrayList<MyMessageEntity.Results>();
        mMineListAdapter = new MessageQuesitonAdapter(mContext, mMineListDatas);
        mMineListView = mMineRefreshList.getRefreshableView();
        // The footer is added before setAdapter, which older ListView versions require; the footer
        // also gets its own click position, one past the last data row.
        mMineListView.addFooterView(mMineFooterView);
        // The empty view's icon and text are later swapped by setMineSuccessEmptyView or
        // setMineFailedEmptyView.
        mMineRefreshList.setEmptyView(mMineEmptyRootView);
        mMineListView.setAdapter(mMineListAdapter);

        mMineRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // While a load-more is pending the pull gesture is ended at once, so a first-page
                // reload cannot overwrite rows mid-append.
                if (mIsMineLoading) {
                    mMineRefreshList.onRefreshComplete();
                    return;
                }

                // The time of this pull, with abbreviated date and time, becomes the "last
                // updated" label.
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                mMineRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getMineDatas(false);
            }
        });
        mMineRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {

                // Reaching the end with no next page only hides the footer.
                if (GeneralTools.isEmpty(mMineNextUrl) || "null".equals(mMineNextUrl)) {
                    mMineFooterView.setVisibility(View.GONE);
                    return;
                }

                if (!mIsMineLoading) {
                    // The flag is set before the request, so repeated end-of-list callbacks while
                    // scrolling start only one request.
                    mIsMineLoading = true;
                    mMineFooterView.setVisibility(View.VISIBLE);
                    loadMoreMineDatas();
                }
            }
        });
        mMineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows above the first data row are skipped. The find list does the same.
                final int pos = position - mMineListView.getHeaderViewsCount();
                // mMineJsonObj is null after an empty response. The size check drops footer
                // clicks: with 20 rows and no header, tapping the footer gives position 20, so pos
                // 20 is not below 20 and nothing opens.
                if (mMineJsonObj != null && pos < mMineListDatas.size()) {
                    // Row pos of "results" matches row pos of mMineListDatas, because appendRows
                    // adds each later page to this array in the same order.
                    JSONArray object = mMineJsonObj.optJSONArray("results");
                    String attentionId = object.optJSONObject(pos).optString("id");
                    // The row's "plane_info" is wrapped as the only element of a new "results"
                    // array, so it parses as an AirPlaneGetEntity like the find tab's data.
                    JSONObject toObtain = object.optJSONObject(pos).optJSONObject("plane_info");
                    JSONArray array = new JSONArray();
                    array.put(toObtain);
                    JSONObject jb = new JSONObject();
                    try {
                        jb.putOpt("results", array);
                        Trace.e(jb.toString());
                        AirPlaneGetEntity entity = new Gson().fromJson(jb.toString(), AirPlaneGetEntity.class);
                        Intent intent = new Intent(mContext, AirplaneObtainActivity.class);
                        intent.putExtra("entity_data", entity);
                        intent.putExtra("from_zhiliao_mine_action", true);
                        // The row's own "id" goes along separately from the plane data.
                        intent.putExtra("mine_attention_id", attentionId);
                        startActivity(intent);
                        overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });

    }

    /**
     * Mirrors initMineRefreshListeners for the find tab, with a different adapter and a different
     * click path.
     */
    private void initFindRefreshListeners() {
        mFindFooterView = (LinearLayout) getLayoutInflater().inflate(ralrano.core.R.layout.mps_list_footer, null);
        mFindFooterView.setVisibility(View.GONE);

        mFindEmptyRootView = getLayoutInflater().inflate(R.layout.v4_empty_view, null);
        mFindEmptyViewIcon = (ImageView) mFindEmptyRootView.findViewById(R.id.emptyViewIcon);
        mFindEmptyViewDes = (TextView) mFindEmptyRootView.findViewById(R.id.emptyViewDes);

        mFindListDatas = new ArrayList<AirPlaneGetEntity.AirPlaneResults>();
        mFindListAdapter = new QuestionTipAdapter(mContext, mFindListDatas);
        mFindListView = mFindRefreshList.getRefreshableView();
        mFindListView.addFooterView(mFindFooterView);
        mFindRefreshList.setEmptyView(mFindEmptyRootView);
        mFindListView.setAdapter(mFindListAdapter);

        mFindRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (mIsFindLoading) {
                    mFindRefreshList.onRefreshComplete();
                    return;
                }

                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                mFindRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getFindDatas(false);
            }
        });
        mFindRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {

                if (GeneralTools.isEmpty(mFindNextUrl) || "null".equals(mFindNextUrl)) {
                    mFindFooterView.setVisibility(View.GONE);
                    return;
                }

                if (!mIsFindLoading) {
                    mIsFindLoading = true;
                    mFindFooterView.setVisibility(View.VISIBLE);
                    loadMoreFindDatas();
                }
            }
        });
        mFindListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Footer clicks give pos equal to the list size and return here.
                final int pos = position - mFindListView.getHeaderViewsCount();
                if (pos >= mFindListDatas.size()) {
                    return;
                }

                Intent intent = new Intent(mContext, AirplaneObtainActivity.class);
                Bundle bundle = new Bundle();
                // Unlike the mine tab, the whole accumulated find JSON is parsed and sent along,
                // and this position picks the row in it.
                bundle.putInt("position", pos);
                intent.putExtras(bundle);

                AirPlaneGetEntity entity = new Gson().fromJson(mFindJsonObj.toString(), AirPlaneGetEntity.class);
                intent.putExtra("entity_data", entity);
                intent.putExtra("from_zhiliao_mine_action", false);
                startActivity(intent);
                overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
            }
        });
    }

    //获取我的专注列表
    private void getMineDatas(boolean isCenter) {
        // Only a first load into an empty tab passes true. Both listeners dismiss the dialog
        // whether or not it was shown.
        if (isCenter) {
            mDialog.show();
        }

        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                // The pull-to-refresh spinner is ended on every outcome, including reloads not
                // started by a pull.
                mMineRefreshList.onRefreshComplete();

                if (response != null) {
                    // optInt gives 0 when "count" is absent, so a response without it is treated
                    // as empty.
                    int count = response.optInt("count");
                    // A count of 0 clears the rows and switches the empty view to the "nothing
                    // here" message.
                    if (count == 0) {
                        // Clearing the stored JSON and next URL also turns off item clicks and
                        // load-more for this tab until data arrives.
                        mMineJsonObj = null;
                        mMineNextUrl = null;
                        mMineListDatas.clear();
                        mMineListAdapter.setData(mMineListDatas);
                        setMineSuccessEmptyView();
                    } else {
                        // The raw response is kept so item clicks can read fields the entity does
                        // not hold, such as "plane_info".
                        mMineJsonObj = response;
                        MyMessageEntity entity = new Gson().fromJson(response.toString(), MyMessageEntity.class);
                        mMineNextUrl = entity.getNext();

                        // A reload replaces rows already loaded from later pages with the first
                        // page alone.
                        mMineListDatas.clear();
                        mMineListDatas.addAll(entity.getResults());
                        mMineListAdapter.setData(mMineListDatas);
                    }
                } else {
                    // A null response shows the same network-failure empty view as a request
                    // error.
                    setMineFailedEmptyView();
                }

            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                mMineRefreshList.onRefreshComplete();
                // The failure icon and text apply only when the list is empty; existing rows stay
                // on screen.
                setMineFailedEmptyView();

                // token 过期就退出重新登录
                if (null != error && null != error.networkResponse && error.networkResponse.statusCode == 401) {
                    GeneralTools.loginWhenTokenExpired(mContext);
                }
            }
        };
        mRequestHelper.getJSONObject4Get(AppConfig.getHost() + "social/plane/parking-apron/?order=-last_update_time&count=20", 180000, true, success, error);
    }

    //获取我的发现列表
    private void getFindDatas(boolean isCenter) {
        if (isCenter) {
            mDialog.show();
        }

        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                mFindRefreshList.onRefreshComplete();

                if (response != null) {
                    int count = response.optInt("count");
                    if (count == 0) {
                        mFindJsonObj = null;
                        mFindNextUrl = null;
                        mFindListDatas.clear();
                        mFindListAdapter.setData(mFindListDatas);
                        mFindListAdapter.notifyDataSetChanged();
                        setFindSuccessEmptyView();
                    } else {
                        mFindJsonObj = response;
                        AirPlaneGetEntity entity = new Gson().fromJson(response.toString(), AirPlaneGetEntity.class);
                        mFindNextUrl = entity.getNext();
                        mFindListDatas.clear();
                        mFindListDatas.addAll(entity.getResults());
                        mFindListAdapter.setData(mFindListDatas);
                        mFindListAdapter.notifyDataSetChanged();
                    }
                } else {
                    setFindFailedEmptyView();
                }

            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                mFindRefreshList.onRefreshComplete();
                setFindFailedEmptyView();

                // token 过期就退出重新登录
                if (null != error && null != error.networkResponse && error.networkResponse.statusCode == 401) {
                    GeneralTools.loginWhenTokenExpired(mContext);
                }
            }
        };
        mRequestHelper.getJSONObject4Get(AppConfig.getHost() + "social/plane/?order=-create_time&count=20", 180000, true, success, error);
    }

    /**
     * Requests the URL in mMineNextUrl; the caller has already checked that it is usable and set
     * mIsMineLoading.
     */
    private void loadMoreMineDatas() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The flag is cleared first so the next end-of-list callback can load another
                // page, even if parsing below fails.
                mIsMineLoading = false;

                if (response != null) {
                    // Rows are added to the stored JSON before the entity list, keeping both in
                    // the same order for item clicks. For example, 20 stored rows plus a 20-row
                    // page become 40 in each.
                    appendRows(mMineJsonObj, response);
                    MyMessageEntity entity = new Gson().fromJson(response.toString(), MyMessageEntity.class);
                    // The new page's "next" replaces the old one; a last page gives empty or
                    // "null", which stops further loads.
                    mMineNextUrl = entity.getNext();
                    mMineListDatas.addAll(entity.getResults());
                    mMineListAdapter.setData(mMineListDatas);
                    mMineListAdapter.notifyDataSetChanged();
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed page leaves the rows and the next URL unchanged, so scrolling to the
                // end again retries the same page.
                mIsMineLoading = false;

                // token 过期就退出重新登录
                if (null != error && null != error.networkResponse && error.networkResponse.statusCode == 401) {
                    GeneralTools.loginWhenTokenExpired(mContext);
                }
            }
        };
        mRequestHelper.getJSONObject4Get(mMineNextUrl, 180000, true, listener, error);
    }

    /**
     * Find-tab twin of loadMoreMineDatas, keeping mFindJsonObj in step with mFindListDatas.
     */
    private void loadMoreFindDatas() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                mIsFindLoading = false;

                if (response != null) {
                    appendRows(mFindJsonObj, response);
                    AirPlaneGetEntity entity = new Gson().fromJson(response.toString(), AirPlaneGetEntity.class);
                    mFindNextUrl = entity.getNext();
                    mFindListDatas.addAll(entity.getResults());
                    mFindListAdapter.setData(mFindListDatas);
                    mFindListAdapter.notifyDataSetChanged();
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mIsFindLoading = false;

                // token 过期就退出重新登录
                if (null != error && null != error.networkResponse && error.networkResponse.statusCode == 401) {
                    GeneralTools.loginWhenTokenExpired(mContext);
                }
            }
        };
        mRequestHelper.getJSONObject4Get(mFindNextUrl, 180000, true, listener, error);
    }

    /**
     * Copies each object in page's "results" onto the end of all's "results" and changes nothing
     * else. It does nothing when all is null, as after an empty first page, or when page has no
     * "results" array.
     */
    private void appendRows(JSONObject all, JSONObject page) {
        JSONArray rows = page.optJSONArray("results");
        for (int i = 0; all != null && rows != null && i < rows.length(); i++) {
            all.optJSONArray("results").put(rows.optJSONObject(i));
        }
    }

    /**
     * Used after a successful response with count 0: a smile icon and the mine tab's "empty" text.
     */
    private void setMineSuccessEmptyView() {
        mMineEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_smile);
        mMineEmptyViewDes.setText(ralrano.core.R.string.zhiliao_mine_empty);
    }

    /**
     * Used after an error or a null response: a sad icon and the shared network-unavailable text.
     */
    private void setMineFailedEmptyView() {
        mMineEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_sad);
        mMineEmptyViewDes.setText(ralrano.core.R.string.common_network_disable);
    }

    private void setFindSuccessEmptyView() {
        mFindEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_smile);
        mFindEmptyViewDes.setText(ralrano.core.R.string.zhiliao_find_empty);
    }

    private void setFindFailedEmptyView() {
        mFindEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_sad);
        mFindEmptyViewDes.setText(ralrano.core.R.string.common_network_disable);
    }

    /**
     * Clears both tabs' flags and footers at once, because its callers cancel requests through the
     * shared helper without telling which tab they were for.
     */
    private void resetLoading() {
        mIsMineLoading = false;
        mIsFindLoading = false;
        mMineFooterView.setVisibility(View.GONE);
        mFindFooterView.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending requests are cancelled when the screen leaves the foreground, and the loading
        // state is reset so paging can resume on return.
        mRequestHelper.cancelRequest();
        resetLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The language setting is applied before the reload so new text uses it.
        GeneralTools.updateLanguageConfiguration(this);
        //刷新界面数据
        this.getMineDatas(true);
        this.getFindDatas(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

}
