/*
 * Shows one task's application record and lets the user apply for it or withdraw from it. onCreate
 * builds the request helper and wait dialog, then initUI reads the ids from the launching intent,
 * binds views and click listeners, and calls initData. initData GETs the record, stores it in
 * allData and posts INIT_DATA; the handler then fills the text fields and chooses the button and
 * status state from the task "status" and the user's "apply" code. The attend and withdraw buttons
 * open confirmation dialogs and then POST to the same endpoint with different apply_type values;
 * ErroCode handles known non-zero result codes. allData, baseApply, auditLevel and mLevelInfos are
 * shared between the handler and the level-bar drawing.
 */
package com.android.galnotec.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gikoomlp.phone.util.Tools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.oem.AppConfig;

import ralrano.core.R;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.Trace;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务信息页面
 */
@SuppressLint("HandlerLeak")
public class TaskAttendActivity extends Activity {
    /**
     * Passed to VolleyRequestHelper as its tag and used as the log tag.
     */
    private static final String TAG = TaskAttendActivity.class.getSimpleName();
    /**
     * Message "what" that initData's success callback posts; the handler handles only this value.
     */
    private static final int INIT_DATA = 0;//初始化数据
    // 0 未报名
    private static final int APPLY_CAN_APPLAY = 0;
    // 1 被拒绝（人数超额，驳回）
    private static final int APPLY_BE_REJECTED1 = 1;
    // 10 被拒绝（审核未通过）
    private static final int APPLY_BE_REJECTED2 = 10;


    // 100 正在审核
    private static final int APPLY_REVIEW = 100;
    // 200正在审核
    private static final int APPLY_REVIEW2 = 200;
    // 20 撤销报名
    private static final int APPLY_HAS_WITHDRAW = 20;
    // 300 审核通过加入
    private static final int APPLY_HAS_SINGED = 300;

    /**
     * Same numbers as APPLY_REVIEW and APPLY_REVIEW2, named for the per-level apply_status field.
     */
    private static final int APPLY_STATUS_REVIEWING = 100;
    private static final int APPLY_STATUS_REVIEWING2 = 200;

    /**
     * Same number as APPLY_BE_REJECTED2.
     */
    private static final int APPLY_STATUS_REJECTED = 10;
    /**
     * Matched against a level's apply_status in initInfosViews to draw a green bar.
     */
    private static final int APPLY_STATUS_SUCCESS = 300;

    //任务状态：20 未开始、30 已开始、40 已结束
    private static final int STATUS_NOT_BEGIN = 20;
    /**
     * Values of the task's "status" field. For any status other than 20, 30 or 40, the handler
     * leaves the buttons as the layout defines them.
     */
    private static final int STATUS_HAS_BEGON = 30;
    private static final int STATUS_HAS_END = 40;

    /**
     * Set to this in initUI and used for dialogs, toasts and the level bars, so those calls rely
     * on initUI having run first.
     */
    private Context context;

    private TextView courseTitle;//任务名称
    /**
     * Clickable only when the task has started and the apply code is 0; a tap opens the attend
     * confirmation.
     */
    private Button attendBtn;//报名按钮
    /**
     * Shows "current_apply_user/max_user", e.g. "12/30".
     */
    private TextView attendNum;//报名人数
    private TextView taskStartTime;//开始的时间
    private TextView taskEndTime;//结束时间
    private TextView attendDescription;//任务描述
    private ImageButton back;

    /**
     * Created in initUI without a cancel listener.
     */
    private MPSWaitDialog progressDialog;
    /**
     * Created in onCreate before initUI, because initUI ends with initData, which sends the first
     * request through this helper.
     */
    private VolleyRequestHelper mRequestHelper;
    /**
     * Shown only while the attend or withdraw POST is running; cancelling it cancels the helper's
     * requests.
     */
    private MPSWaitDialog mWaitDialog;


    /**
     * Secondary line that describes the apply state, for example reviewing, rejected or withdrawn.
     */
    private TextView attendStatus;
    /**
     * Withdraw button. The handler hides it in most states, and ErroCode disables it for code
     * 40801.
     */
    private Button withDraw;

    /**
     * Read from the intent extras and sent as "usertask" in both POST bodies.
     */
    private String task_id;
    //课程系统编号
    private String apply_id;
    private String token;

    /**
     * Container for one colored bar per audit level. It is made visible only in the signed,
     * reviewing and rejected states.
     */
    private LinearLayout mLevelInfosView;
    /**
     * Filled by formatInfos with contiguous Integer keys 0..n-1; each value is the level
     * concatenated with its apply_status, e.g. level "1" and status 300 give "1300".
     */
    private HashMap<Object, Object> mLevelInfos;

    /**
     * Whole GET response. It is written in the network callback before INIT_DATA is posted, and
     * read when the handler runs.
     */
    private JSONObject allData;
    /**
     * Number of audit levels from "auditor_level". It is read only when is_audit is true,
     * otherwise it stays 0, and then initInfosViews adds no padding bars.
     */
    private int auditLevel;
    /**
     * The user's overall apply code from "apply". It chooses the button state and decides where a
     * red bar goes.
     */
    private int baseApply;
    private TextView cvBtn;

    /**
     * The helper and the wait dialog must exist before initUI, since initUI immediately sends the
     * data request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.galnotec.phone.huawei.R.layout.activity_task_attend);
        mRequestHelper = new VolleyRequestHelper(this, TAG);
        // The wait dialog is cancellable; cancelling it calls cancelRequest, so a pending attend
        // or withdraw POST is dropped.
        mWaitDialog = new MPSWaitDialog(this, R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                //取消请求
                mRequestHelper.cancelRequest();
            }
        });
        // Binds views and listeners, then starts loading the record.
        initUI();
    }

    @Override
    protected void onDestroy() {
        // Cancels this helper's outstanding requests before the activity is torn down.
        mRequestHelper.cancelRequest();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the language configuration on every resume, so text follows the chosen
        // language after returning to this screen.
        GeneralTools.updateLanguageConfiguration(this);
    }

    /**
     * Field-initialized on the thread that creates the activity, so handleMessage runs on that
     * thread. initData posts INIT_DATA here instead of touching views in its callback.
     */
    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT_DATA:
                    // When is_audit is false, formatInfos is skipped, so mLevelInfos stays empty
                    // and auditLevel stays 0; any later initInfosViews call then adds no bars.
                    boolean isAudit = allData.optBoolean("is_audit");
                    if (isAudit) {
                        auditLevel = allData.optInt("auditor_level");
                        formatInfos(allData);
                    }
                    courseTitle.setText(allData.optString("name"));
                    taskStartTime.setText(allData.optString("begin_time"));
                    taskEndTime.setText(allData.optString("end_time"));
                    // Builds the "applied/maximum" text from two string fields, e.g. "12" and "30"
                    // give "12/30".
                    attendNum.setText(allData.optString("current_apply_user") + "/" + allData.optString("max_user"));
                    attendDescription.setText(allData.optString("comments"));
                    baseApply = allData.optInt("apply");

                    // The state tree branches first on task status (not begun, ended, started),
                    // then on baseApply. Each branch sets button text, background, clickability,
                    // status text and bar visibility together.
                    int status = allData.optInt("status");
                    // A task that has not begun shows a disabled button whatever the apply code
                    // is.
                    if (STATUS_NOT_BEGIN == status) {
                        //未开始
                        attendBtn.setText(R.string.task_attend_havnt_begin);
                        //泄露文本
                        attendBtn.setPadding(0, 0, 0, 0);
                        attendBtn.setClickable(false);
                        withDraw.setVisibility(View.GONE);
                        attendBtn.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.sign_finish);
                    } else if (STATUS_HAS_END == status) {
                        //已结束
                        withDraw.setVisibility(View.GONE);
                        // Code 300 means signed: green background, no status text change, and the
                        // level bars are drawn.
                        if (APPLY_HAS_SINGED == baseApply) {
                            //报名成功
                            attendBtn.setText(R.string.task_attend_wana_signed);
                            attendBtn.setClickable(false);
                            attendBtn.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.signed_bg);
                            mLevelInfosView.setVisibility(View.VISIBLE);
                            initInfosViews(mLevelInfos);
                        } else if (APPLY_HAS_WITHDRAW == baseApply) {
                            //已撤销报名
                            attendBtn.setText(R.string.task_attend_has_withdrawed);
                            attendBtn.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.sign_finish);
                            attendStatus.setText(R.string.task_attend_has_withdrawed);
                            attendBtn.setClickable(false);
                            //泄露文本
                            attendBtn.setPadding(0, 0, 0, 0);
                        } else if (APPLY_REVIEW == baseApply || APPLY_REVIEW2 == baseApply) {
                            //正在审核
                            attendBtn.setText(R.string.task_attend_review);
                            attendBtn.setPadding(0, 0, 0, 0);
                            attendBtn.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.sign_finish);
                            attendBtn.setClickable(false);
                            withDraw.setVisibility(View.GONE);//去除撤销报名按钮
                            attendStatus.setText(R.string.task_attend_review);
                            mLevelInfosView.setVisibility(View.VISIBLE);
                            initInfosViews(mLevelInfos);
                        } else if (APPLY_BE_REJECTED1 == baseApply) {
                            //因为名额不足被拒绝
                            attendBtn.setText(R.string.task_attend_rejected);
                            attendBtn.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.sign_finish);
                            attendBtn.setClickable(false);
                            //泄露文本
                            attendBtn.setPadding(0, 0, 0, 0);
                            attendStatus.setText(R.string.task_attend_over_num);
                            mLevelInfosView.setVisibility(View.VISIBLE);
                            initInfosViews(mLevelInfos);
                        } else if (APPLY_BE_REJECTED2 == baseApply) {
                            //审核未通过
                            attendBtn.setText(R.string.task_attend_rejected);
                            attendBtn.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.sign_finish);
                            attendBtn.setClickable(false);
                            //泄露文本
                            attendBtn.setPadding(0, 0, 0, 0);
                            attendStatus.setText(R.string.task_attend_review_reject);
                            mLevelInfosView.setVisibility(View.VISIBLE);
                            initInfosViews(mLevelInfos);
                        } else {
                            //未参与
                            attendBtn.setText(R.string.task_attend_havnt_finish);
                            attendStatus.setText(R.string.task_attend_havnt_signed);
                            attendBtn.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.sign_finish);
                            attendBtn.setClickable(false);
                            //泄露文本
                            attendBtn.setPadding(0, 0, 0, 0);
                            withDraw.setVisibility(View.GONE);
                        }
                    } else if (STATUS_HAS_BEGON == status) {
                        //已开始
                        if (APPLY_HAS_SINGED == baseApply) {
                            //成功加入
                            attendBtn.setText(R.string.task_attend_wana_signed);
                            attendBtn.setClickable(false);
                            attendBtn.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.signed_bg);
                            withDraw.setVisibility(View.GONE);
                            mLevelInfosView.setVisibility(View.VISIBLE);
                            initInfosViews(mLevelInfos);
                        } else if (APPLY_HAS_WITHDRAW == baseApply) {
                            //撤销加入
                            attendBtn.setText(R.string.task_attend_has_withdrawed);
                            attendBtn.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.sign_finish);
                            attendBtn.setClickable(false);
                            withDraw.setVisibility(View.GONE);
                            //泄露文本
                            attendBtn.setPadding(0, 0, 0, 0);
                        } else if (APPLY_CAN_APPLAY == baseApply) {
                            //未报名
                            attendBtn.setText(R.string.task_attend_wanna_sign);
                            attendBtn.setClickable(true);
                            attendBtn.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.wanna_sing_bg);
                        } else if (APPLY_REVIEW == baseApply || APPLY_REVIEW2 == baseApply) {
                            //正在审核
                            attendBtn.setText(R.string.task_attend_review);
                            attendBtn.setPadding(0, 0, 0, 0);//泄露文本
                            attendBtn.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.sign_finish);
                            attendBtn.setClickable(false);
                            withDraw.setVisibility(View.GONE);
                            attendStatus.setText(R.string.task_attend_review);
                            mLevelInfosView.setVisibility(View.VISIBLE);
                            initInfosViews(mLevelInfos);
                        } else if (APPLY_BE_REJECTED2 == baseApply) {
                            //因为没有通过，被拒绝
                            attendBtn.setText(R.string.task_attend_rejected);
                            attendBtn.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.sign_finish);
                            attendBtn.setClickable(false);
                            //泄露文本
                            attendBtn.setPadding(0, 0, 0, 0);
                            withDraw.setVisibility(View.GONE);//去除撤销报名按钮
                            attendStatus.setText(R.string.task_attend_review_reject);
                            mLevelInfosView.setVisibility(View.VISIBLE);
                            initInfosViews(mLevelInfos);
                        } else if (APPLY_BE_REJECTED1 == baseApply) {
                            //因为名额不足被拒绝
                            attendBtn.setText(R.string.task_attend_rejected);
                            attendBtn.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.sign_finish);
                            attendBtn.setClickable(false);
                            //泄露文本
                            attendBtn.setPadding(0, 0, 0, 0);
                            attendStatus.setText(R.string.task_attend_over_num);
                            mLevelInfosView.setVisibility(View.VISIBLE);
                            withDraw.setVisibility(View.GONE);//去除撤销报名按钮
                            initInfosViews(mLevelInfos);
                        } else {
                            //未结束,未报名
                            attendBtn.setText(R.string.task_attend_havnt_finish);
                            attendBtn.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.sign_finish);
                            attendBtn.setClickable(false);
                            withDraw.setVisibility(View.GONE);//去除撤销报名按钮
                            //泄露文本
                            attendBtn.setPadding(0, 0, 0, 0);
                        }
                    }
                // The INIT_DATA case has no break and continues into default, which only breaks.
                default:
                    break;
            }
        }
    };

    /**
     * Keeps only distinct level+status strings: containsValue skips exact repeats. j counts stored
     * entries only, so keys stay 0..n-1 with no gaps, which initInfosViews relies on when it reads
     * get(0..size-1). For entries (1,300),(1,300),(2,100) the map becomes {0:"1300",1:"2100"}.
     */
    protected void formatInfos(JSONObject data) {
        int j = 0;
        JSONArray levelInfosArray = data.optJSONArray("apply_level_infos");
        if (levelInfosArray != null && levelInfosArray.length() > 0) {
            for (int i = 0; i < levelInfosArray.length(); i++) {
                JSONObject levelInfosObject = levelInfosArray.optJSONObject(i);
                String level = levelInfosObject.optString("level");
                //200也认为是审核中
                int status = levelInfosObject.optInt("apply_status");
                if (!mLevelInfos.containsValue(level + status)) {
                    mLevelInfos.put(j, level + status);
                    j++;
                }
            }
        }
    }

    //根据level_infos数据结构作相应的状态处理
    protected void initInfosViews(HashMap<Object, Object> levelInfos) {
        // Draws one bar plus a white spacer for each stored level, then adds bars for the levels
        // not yet reached, up to auditLevel. A null map draws nothing.
        if (levelInfos != null) {
            // Records whether any bar has been colored red, so the padding loop does not add a
            // second red bar.
            boolean ifHasRed = false;
            for (int i = 0; i < levelInfos.size(); i++) {
                // The int i autoboxes to an Integer key, matching the keys formatInfos stored.
                String value = levelInfos.get(i) + "";
                int status;
                try {
                    // Drops the first character (the level) and parses the rest as the status:
                    // "2100" becomes "100", then 100. If parsing fails, the catch skips that level
                    // and no bar or spacer is added for it.
                    status = Integer.parseInt(value.substring(1, value.length()));
                    // The bar and spacer sizes below are LinearLayout pixel values; every bar is
                    // 35 wide and each spacer is a 15x15 white block.
                    TextView textView = new TextView(context);
                    TextView line = new TextView(context);
                    line.setWidth(15);
                    //设置间隔大小
                    line.setHeight(15);
                    line.setBackgroundColor(Color.WHITE);//设置间隔颜色

                    // Pending levels (100 or 200) get the taller orange bar.
                    if (APPLY_REVIEW2 == status || APPLY_REVIEW == status) {
                        //待审核（高度：10 --背景颜色：橙色）
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(35, 10);
                        textView.setLayoutParams(lp);
                        textView.setBackgroundResource(com.galnotec.phone.huawei.R.color.orange_default);
                    } else if (APPLY_BE_REJECTED2 == status) {
                        //已被拒绝（高度：7 --背景颜色：红色）
                        ifHasRed = true;
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(35, 7);
                        textView.setLayoutParams(lp);
                        textView.setBackgroundResource(com.galnotec.phone.huawei.R.color.red);
                    } else if (APPLY_STATUS_SUCCESS == status) {
                        //审核通过（高度：7 --背景颜色：绿色）
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(35, 7);
                        textView.setLayoutParams(lp);
                        textView.setBackgroundResource(com.galnotec.phone.huawei.R.color.green_guy);
                    } else {
                        // Logs the overall apply code whenever a level's status is none of the
                        // recognised values.
                        Trace.e("trace", "the last level info == " + baseApply);
                        // Only the last stored level can turn red here, and only when the overall
                        // code is 10. For stored statuses 300, 300, 0 with baseApply 10, the bars
                        // are green, green, red.
                        if (i == levelInfos.size() - 1 && baseApply == APPLY_BE_REJECTED2) {
                            //被驳回时最后一个级别标注为红色
                            ifHasRed = true;
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(35, 7);
                            textView.setLayoutParams(lp);
                            textView.setBackgroundResource(com.galnotec.phone.huawei.R.color.red);
                        } else {
                            //未报名(高度：5 --背景颜色：灰色)
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(35, 5);
                            textView.setLayoutParams(lp);
                            textView.setBackgroundResource(com.galnotec.phone.huawei.R.color.gray);
                        }
                    }
                    // Each bar is followed by its spacer, so the row ends with a spacer.
                    mLevelInfosView.addView(textView);
                    mLevelInfosView.addView(line);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // Adds auditLevel minus the stored count of padding bars; when auditLevel is not
            // larger, the loop does not run. For auditLevel 4 and 2 stored levels, two 7-high bars
            // are added.
            for (int i = 0; i < auditLevel - levelInfos.size(); i++) {
                TextView textView = new TextView(context);
                TextView line = new TextView(context);
                line.setWidth(15);
                //设置间隔大小
                line.setHeight(15);
                line.setBackgroundColor(Color.WHITE);//设置间隔颜色
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(35, 7);
                textView.setLayoutParams(lp);

                // Only the first padding bar can be red, and only when the user was rejected (10)
                // and no stored level was red. For one green level, auditLevel 3 and baseApply 10,
                // the result is green, red, gray.
                if (i == 0 && baseApply == APPLY_BE_REJECTED2 && !ifHasRed) {
                    //被驳回且尚未标红时，第一个未审核级别标为红色
                    textView.setBackgroundResource(com.galnotec.phone.huawei.R.color.red);
                } else {
                    textView.setBackgroundResource(com.galnotec.phone.huawei.R.color.gray);
                }

                mLevelInfosView.addView(textView);
                mLevelInfosView.addView(line);
            }
        }
    }

    private void initUI() {
        // context must be set first: the dialog on the next line and every later dialog and toast
        // use it.
        context = this;
        progressDialog = new MPSWaitDialog(context, R.string.aq_wait_msg, true, null);
        mLevelInfos = new HashMap<Object, Object>();
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras with "task_id" and "apply_system_id";
        // apply_system_id becomes apply_id, which is used in the GET URL and both POST bodies.
        task_id = bundle.getString("task_id");
        apply_id = bundle.getString("apply_system_id");
        token = Preferences.getString("token", "");
        courseTitle = (TextView) findViewById(com.galnotec.phone.huawei.R.id.course_title);
        attendBtn = (Button) findViewById(com.galnotec.phone.huawei.R.id.attend_btn);
        attendNum = (TextView) findViewById(com.galnotec.phone.huawei.R.id.attend_num);
        taskStartTime = (TextView) findViewById(com.galnotec.phone.huawei.R.id.task_start_time);
        taskEndTime = (TextView) findViewById(com.galnotec.phone.huawei.R.id.task_end_time);
        attendDescription = (TextView) findViewById(com.galnotec.phone.huawei.R.id.attent_description);
        mLevelInfosView = (LinearLayout) findViewById(com.galnotec.phone.huawei.R.id.level_infos_ll);


        // Tapping attend shows a two-button confirmation; only the positive button dismisses it
        // and calls attendTask.
        attendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MPSAlert2BDialog.Builder attendAlertDialog = new MPSAlert2BDialog.Builder(context);
                attendAlertDialog.setTitle(R.string.alert_title1);
                attendAlertDialog.setMessage(R.string.task_attend_joined_worn);
                attendAlertDialog.setOnPositiveClickListener(R.string.alert_forward, new MPSAlertInterface.PositiveClickListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                        attendTask();
                    }
                });
                attendAlertDialog.setOnNegativeClickListener(R.string.alert_no1, new MPSAlertInterface.NegativeClickListener() {
                    @Override
                    public void onNegativeClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                Dialog attendDialog = attendAlertDialog.create();
                attendDialog.show();
            }
        });

        back = (ImageButton) findViewById(com.galnotec.phone.huawei.R.id.btn_back);
        // Back just finishes the activity without any result.
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        attendStatus = (TextView) findViewById(com.galnotec.phone.huawei.R.id.attend_status);
        withDraw = (Button) findViewById(com.galnotec.phone.huawei.R.id.cancel_task);
        withDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Default dialog texts; the MIDH package build replaces all three with its own
                // strings.
                int messageR = R.string.task_attend_withdraw_worn;  // 普通提示
                int positiveTitleR = R.string.alert_forward;
                int negativeTitleR = R.string.alert_no1;
                // AppConfig.MIDH_PACKAGE is compared with the current package to choose the
                // MIDH-specific wording.
                if (AppConfig.MIDH_PACKAGE.equals(AppConfig.getPackage())) {
                    messageR = R.string.task_attend_midh_withdraw_worn;
                    positiveTitleR = R.string.alert_midh_forward;
                    negativeTitleR = R.string.alert_midh_no1;
                }
                MPSAlert2BDialog.Builder attendAlertDialog = new MPSAlert2BDialog.Builder(context);
                attendAlertDialog.setTitle(R.string.alert_title1);
                attendAlertDialog.setMessage(messageR);
                attendAlertDialog.setOnPositiveClickListener(positiveTitleR, new MPSAlertInterface.PositiveClickListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                        // Under the MIDH package, confirming leads to a second dialog, and only
                        // that dialog's button sends the withdrawal; other packages withdraw right
                        // away.
                        if (AppConfig.MIDH_PACKAGE.equals(AppConfig.getPackage())) {
                            // 弹出二次警告
                            showSecondCautionAlertDialog();
                        } else {
                            withDrawAttend();
                        }
                    }
                });
                attendAlertDialog.setOnNegativeClickListener(negativeTitleR, new MPSAlertInterface.NegativeClickListener() {
                    @Override
                    public void onNegativeClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                Dialog attendDialog = attendAlertDialog.create();
                attendDialog.show();
            }
        });

        // Called last, so every view the handler writes to is already bound when the response
        // arrives.
        initData();
    }

    /**
     * Single-button dialog; its only wired action dismisses it and then sends the withdrawal.
     */
    private void showSecondCautionAlertDialog() {
        MPSAlert1BDialog.Builder attendAlertDialog = new MPSAlert1BDialog.Builder(context);
        attendAlertDialog.setTitle(R.string.alert_title1);
        attendAlertDialog.setMessage(R.string.alert_midh_real_mean);
        attendAlertDialog.setOnPositiveClickListener(R.string.alert_midh_real_sure, new MPSAlertInterface.PositiveClickListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                withDrawAttend();
            }
        });
        attendAlertDialog.create().show();
    }

    /**
     * POSTs apply_system, usertask and apply_type 20 (APPLY_HAS_WITHDRAW) with a 3*60*1000 =
     * 180000 ms timeout, with the wait dialog shown until a response or error arrives.
     */
    protected void withDrawAttend() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("apply_system", apply_id);
        map.put("usertask", task_id);
        map.put("apply_type", APPLY_HAS_WITHDRAW);//撤销报名apply_type:20
        mWaitDialog.show();
        mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + "survey/applysystem/learner/", map, 3 * 60 * 1000, true, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                mWaitDialog.dismiss();
                if (response != null) {
                    // Code 0 is success and any other code goes to ErroCode. A response without
                    // "code" reads as 0 through optInt and takes the success path.
                    int code = response.optInt("code");
                    if (code == 0) {
                        // The screen switches to the withdrawn state locally; the record is not
                        // fetched again.
                        attendBtn.setText(R.string.task_attend_has_withdrawed);
                        withDraw.setVisibility(View.GONE);
                        attendBtn.setClickable(false);
                        //泄露文本(padding参数)
                        attendBtn.setPadding(0, 0, 0, 0);
                        attendBtn.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.sign_finish);
                        attendStatus.setText(R.string.task_attend_has_withdrawed);
                        Toast.makeText(TaskAttendActivity.this, R.string.task_attend_withdraw_success, Toast.LENGTH_SHORT).show();
                    } else {
                        ErroCode(code);
                    }
                } else {
                    // A null response is reported with the same failure toast as a network error.
                    Toast.makeText(TaskAttendActivity.this, R.string.task_attend_withdraw_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Every Volley error dismisses the wait dialog and shows the withdraw-failed
                // toast.
                mWaitDialog.dismiss();
                Toast.makeText(TaskAttendActivity.this, R.string.task_attend_withdraw_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void attendTask() {
        // A result of -1 is handled as no network: a toast is shown and no request is sent.
        int type = Tools.getAPNType(context);
        if (-1 == type) {
            showToast(R.string.SUS_MSG_FAIL_NETWORKUNAVAILABLE);
        } else {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("apply_system", apply_id);
            map.put("usertask", task_id);
            // 50 is the apply value for a new application; it is not one of the APPLY_* codes read
            // back from the server.
            map.put("apply_type", 50);//报名apply_type:50
            mWaitDialog.show();
            mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + "survey/applysystem/learner/", map, 3 * 60 * 1000, true, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            mWaitDialog.dismiss();
                            if (response != null) {
                                int code = response.optInt("code");
                                if (code == 0) {
                                    // After a successful application, the screen shows the
                                    // under-review state, matching how the handler renders codes
                                    // 100 and 200.
                                    attendBtn.setText(R.string.task_attend_review);
                                    withDraw.setVisibility(View.GONE);
                                    attendBtn.setClickable(false);
                                    //泄露文本(padding参数)
                                    attendBtn.setPadding(0, 0, 0, 0);
                                    attendBtn.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.sign_finish);
                                    attendStatus.setText(R.string.task_attend_review);
                                    Toast.makeText(TaskAttendActivity.this, R.string.task_attend_joined_success, Toast.LENGTH_SHORT).show();
                                } else {
                                    // Non-zero codes such as 40801 or 40802 are turned into
                                    // rejection states by ErroCode.
                                    ErroCode(code);
                                }
                            } else {
                                Toast.makeText(TaskAttendActivity.this, R.string.tast_attend_joined_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            mWaitDialog.dismiss();
                            // Network errors only dismiss the dialog and toast; the button state
                            // is left unchanged, so the user can try again.
                            Toast.makeText(TaskAttendActivity.this, R.string.tast_attend_joined_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
            );
        }
    }

    /**
     * Maps two server codes to rejected states: 40801 shows the over-number text and disables
     * withdraw, and 40802 shows the already-recorded text. Any other code changes nothing and
     * shows no message.
     */
    protected void ErroCode(int code) {
        if (40801 == code) {
            attendBtn.setText(R.string.task_attend_rejected);
            attendBtn.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.sign_finish);
            attendBtn.setClickable(false);
            //泄露文本(padding参数)
            attendBtn.setPadding(0, 0, 0, 0);
            attendStatus.setText(R.string.task_attend_over_num);
            Toast.makeText(TaskAttendActivity.this, R.string.task_attend_over_num, Toast.LENGTH_SHORT).show();
            // Withdraw is disabled, not hidden, so it stays visible for code 40801.
            withDraw.setEnabled(false);
        } else if (40802 == code) {
            attendBtn.setText(R.string.task_attend_rejected);
            attendBtn.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.sign_finish);
            attendBtn.setClickable(false);
            //泄露文本(padding参数)
            attendBtn.setPadding(0, 0, 0, 0);
            attendStatus.setText(R.string.task_attend_has_record);
            Toast.makeText(TaskAttendActivity.this, R.string.task_attend_has_record, Toast.LENGTH_SHORT).show();
        }
    }

    private void initData() {
        // GETs the record at host + "survey/learner/applysystem/" + apply_id + "/" with a 180000
        // ms timeout; no wait dialog is shown during this load.
        mRequestHelper.getJSONObject4Get(AppConfig.getHost() + "survey/learner/applysystem/" + apply_id + "/",
                3 * 60 * 1000,
                true,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            allData = response;
                            // The UI is filled by the handler's INIT_DATA case, not in this
                            // callback; allData is assigned first so the handler can read it.
                            handler.sendEmptyMessage(INIT_DATA);
                        } else {
                            // A null response leaves every field with its layout default and only
                            // shows a toast.
                            showToast(R.string.get_data_fail);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The generic failure toast appears only when
                        // GeneralTools.checkTokenExpired returns false; a true result suppresses
                        // it.
                        if (!GeneralTools.checkTokenExpired(TaskAttendActivity.this, error)) {
                            showToast(R.string.get_data_fail);
                        }
                    }
                });
    }

    protected void showToast(int id) {
        // Uses the context field, so it works only after initUI has set it.
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
    }

}
