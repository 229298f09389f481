/*
 * Shows one survey question attached to a notice and sends the user's answer to the server with a
 * PUT request. The notice entity and the result identifier come from the launching intent;
 * onCreate binds the views first, then initData picks the screen by question type: 1 builds radio
 * buttons from the candidates, 2 shows a text box with a remaining-count tip. The radio listener
 * records the chosen candidate's order in shared fields. The text watcher trims input to a
 * weighted length limit. The submit button checks network state, asks for confirmation, then
 * submitData sends either the choice or the typed answer and finishes with RESULT_OK on success.
 */
package com.android.gikoomlp.phone;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gikoomlp.phone.entity.NoticeEntity;
import com.android.galnotec.phone.service.NetStateService;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.oem.AppConfig;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.Trace;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NoticeSurveyActivity extends Activity {

    private static final String TAG = NoticeSurveyActivity.class.getSimpleName();

    /**
     * Shown while a submit request is in flight and dismissed in both the response and error
     * callbacks, so the screen is never left blocked after a reply.
     */
    private MPSWaitDialog progressDialog;

    /**
     * back button
     */
    private ImageView mBackBtn;

    /**
     * survey title
     */
    private TextView surveyTitle;

    /**
     * 问题
     */
    private TextView surveyQuestion;

    /**
     * 选项列表
     */
    private RadioGroup radioGroup;

    /**
     * 回答
     */
    private EditText surveyAnswer;

    /**
     * 剩余字数提示
     */

    private TextView mInputCountTip;

    /**
     * Limit in weighted units from calculateLength, not in characters, so up to 280 ASCII
     * characters or 140 other characters fit.
     */
    private final int MAX_COUNT = 140;

    /**
     * 提交
     */
    private TextView surveySubmit;

    /**
     * 当前选择的选项
     */
    private int selectOrder;

    /**
     * Filled together with selectOrder by the radio listener; only the order is sent to the
     * server.
     */
    private String selectContent;


    /**
     * 提交地址中的投票结果标识
     */
    private String noticeReuslt;

    /**
     * Built with TAG in onCreate and used for both PUT requests in submitData.
     */
    private VolleyRequestHelper mRequestHelper;

    private NoticeEntity noticeEntity = null;

    private List<NoticeEntity.FeedBack> list = null;

    /**
     * 1 means single choice and 2 means free-text answer; any other value, including the default
     * 0, leaves both initData and submitData doing nothing.
     */
    private int type = 0;
    private String title = "";
    private String question = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_survey);

        // Views are bound in initUI before the intent extras are read, because initData writes
        // into those views.
        mRequestHelper = new VolleyRequestHelper(this, TAG);
        initUI();
        noticeEntity = (NoticeEntity) getIntent().getSerializableExtra("notice_entity");
        noticeReuslt = getIntent().getStringExtra("notice_result");
        // Without an entity, every input is hidden so only the title bar and submit button remain.
        if (noticeEntity != null) {

            title = noticeEntity.getName();
            type = noticeEntity.getQuestion_type();
            question = noticeEntity.getFeedback_question();
            list = noticeEntity.getFeedback_candidates();

            Trace.e("survey_dbg", "the type == " + type);
            initData();
        } else {
            radioGroup.setVisibility(View.GONE);
            surveyAnswer.setVisibility(View.GONE);
            mInputCountTip.setVisibility(View.GONE);
        }

    }
    @Override
    protected void onDestroy() {
        // Cancels the helper's pending request before teardown; the submit callbacks dismiss the
        // dialog and finish this activity, so they should not run afterwards.
        mRequestHelper.cancelRequest();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the app's language setting each time the screen comes back to the foreground.
        GeneralTools.updateLanguageConfiguration(this);
    }

    protected void initUI() {
        progressDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, null);
        mBackBtn = (ImageView) findViewById(R.id.title_back_btn);
        surveyTitle = (TextView) findViewById(R.id.survey_title_tv);
        surveyQuestion = (TextView) findViewById(R.id.survey_question_tv);
        surveySubmit = (TextView) findViewById(R.id.survey_submit_tv);
        radioGroup = (RadioGroup) findViewById(R.id.survey_radiogroup_rg);
        /** 简答题 **/
        surveyAnswer = (EditText) findViewById(R.id.survey_answer_et);
        mInputCountTip = (TextView) findViewById(R.id.survey_answer_count_tip);

        surveyAnswer.addTextChangedListener(mTextWatcher);
        surveyAnswer.setSelection(surveyAnswer.length());
        // Sets the tip to the full 140 before any text is typed.
        calculateLeftCount();

        mBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /** 选择 **/
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's id is compared with the loop index i and the candidate at
                // position i - 1 is read, so an id of n selects the nth candidate; since initData
                // sets each id to the candidate's order, this lines up when orders run 1, 2, 3 and
                // so on.
                for (int i = 0; i <= list.size(); i++) {
                    if (checkedId == i) {
                        selectOrder = list.get(i - 1).getOrder();
                        selectContent = list.get(i - 1).getContent();
                        break;
                    }
                }
            }
        });

        /** 提交 **/
        surveySubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetStateService.getState()) {
                    Toast.makeText(NoticeSurveyActivity.this, ralrano.core.R.string.common_network_disable,
                            Toast.LENGTH_SHORT).show();
                } else {
                    MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(
                            NoticeSurveyActivity.this);
                    builder.setTitle(ralrano.core.R.string.dialog_general_title);
                    builder.setMessage(ralrano.core.R.string.act_notice_submit_tips);
                    // The button labels are swapped relative to the listener names: the positive
                    // button carries the cancel label and only closes, while the negative button
                    // carries the confirm label and starts the submission.
                    builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
                    builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_confirm,
                            new MPSAlertInterface.NegativeClickListener() {
                                @Override
                                public void onNegativeClick(Dialog dialog) {
                                    submitData();
                                }
                            });
                    builder.create().show();
                }
            }

            // Both branches PUT to the host plus survey/notice/noticeresult/ and the result
            // identifier, so one notice result record receives either a choice or an answer.
            private void submitData() {
                if (type == 1) {
                    progressDialog.show();
                    Trace.i("survey_dbg", "update notice answers == " + selectOrder);
                    Map<String, Object> params = new HashMap<String, Object>();
                    // Sends the order stored by the radio listener; it stays 0 if no listener call
                    // has set it.
                    params.put("choice", String.valueOf(selectOrder));
                    String reqUrl = AppConfig.getHost() + "survey/notice/noticeresult/" + noticeReuslt
                            + "/";
                    // 180000 ms gives the request up to three minutes before the error listener
                    // fires.
                    mRequestHelper.getJSONObject4Put(reqUrl, params, 180000, true,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    progressDialog.dismiss();
                                    Log.v("sample", "survey response:" + response);
                                    Toast.makeText(NoticeSurveyActivity.this,
                                            ralrano.core.R.string.survey_result_submit_success,
                                            Toast.LENGTH_SHORT).show();
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On failure only the wait dialog closes and the activity
                                    // stays open, so the user can press submit again.
                                    progressDialog.dismiss();
                                }
                            });
                } else if (type == 2) {
                    // An empty answer never reaches the server; the user gets a prompt instead.
                    if (TextUtils.isEmpty(surveyAnswer.getText())) {
                        Toast.makeText(NoticeSurveyActivity.this, ralrano.core.R.string.submit_input_tips, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        progressDialog.show();
                            String reqUrl = AppConfig.getHost() + "survey/notice/noticeresult/" + noticeReuslt + "/";
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("answer", String.valueOf(surveyAnswer.getText()));
                            mRequestHelper.getJSONObject4Put(reqUrl, params, 180000, true, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    progressDialog.dismiss();
                                    // 答案含敏感词时服务器返回 40201
                                    if (response != null && AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE) &&
                                            response.optInt("code") == 40201) {
                                        // Only this dialog closes on confirm, leaving the activity
                                        // open so the flagged answer can be edited and resent.
                                        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(NoticeSurveyActivity.this);
                                        builder.setTitle(ralrano.core.R.string.dialog_general_title);
                                        builder.setMessage(ralrano.core.R.string.act_notice_dialog_sensitive_words);
                                        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
                                            @Override
                                            public void onPositiveClick(Dialog dlg) {
                                                dlg.dismiss();
                                            }
                                        });
                                        builder.create().show();
                                    } else {
                                        //结束
                                        Toast.makeText(NoticeSurveyActivity.this,
                                                ralrano.core.R.string.survey_result_submit_success,
                                                Toast.LENGTH_SHORT).show();
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    progressDialog.dismiss();
                                }
                            });
                    }
                }
            }
        });
    }

    /**
     * Enforces MAX_COUNT as the user types by cutting characters just before the cursor until the
     * weighted length fits, then refreshes the remaining-count tip.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            editStart = surveyAnswer.getSelectionStart();
            editEnd = surveyAnswer.getSelectionEnd();
            // The listener is detached while deleting, since each delete would otherwise call
            // afterTextChanged again from inside this method.
            surveyAnswer.removeTextChangedListener(mTextWatcher);
            // Example: with 140 CJK characters and a 141st typed at the end, the length is 141, so
            // the character before the cursor is deleted once and the cursor moves back one
            // position.
            while (calculateLength(editable.toString()) > MAX_COUNT) {
                editable.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            surveyAnswer.setSelection(editStart);
            surveyAnswer.addTextChangedListener(mTextWatcher);
            calculateLeftCount();
        }
    };



    /**
     * Counts each character with a code from 1 to 126 as half a unit and any other character as
     * one unit, then rounds down; for example "ab" plus one CJK character gives 0.5 + 0.5 + 1 = 2,
     * and "abc" gives 1.5, which becomes 1.
     */
    private long calculateLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len += 1;
            }
        }
        return (long) Math.floor(len);
    }

    private void calculateLeftCount() {
        // Shows MAX_COUNT minus the weighted length, so the tip counts down from 140 and never
        // drops below 0 once the watcher has trimmed the text.
        mInputCountTip.setText(String.valueOf(MAX_COUNT - calculateInputCount()));
    }

    private long calculateInputCount() {
        return calculateLength(surveyAnswer.getText().toString());
    }

    /**
     * Chooses which input is visible and fills the title and question; the title gets a
     * type-specific suffix string appended.
     */
    protected void initData() {
        if (type == 1) {
            radioGroup.setVisibility(View.VISIBLE);
            surveyAnswer.setVisibility(View.GONE);
            mInputCountTip.setVisibility(View.GONE);
            surveyTitle.setText(title+ getResources().getString(ralrano.core.R.string.answer_single_other));
            surveyQuestion.setText(question);
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    RadioButton rb = new RadioButton(this);
                    rb.setText(list.get(i).getContent());
                    rb.setTextColor(0xFF000000);
                    // Each button's id is the candidate's order, which is what the radio listener
                    // compares against.
                    rb.setId(list.get(i).getOrder());
                    // The first candidate starts checked so a choice is already selected when the
                    // screen opens.
                    if (i == 0) {
                        rb.setChecked(true);
                    }
                    radioGroup.addView(rb);
                }
            }
        } else if (type == 2) {
            radioGroup.setVisibility(View.GONE);
            surveyAnswer.setVisibility(View.VISIBLE);
            mInputCountTip.setVisibility(View.VISIBLE);
            // The answer box and its count tip become visible only for free-text questions.
            surveyTitle.setText(title+ getResources().getString(ralrano.core.R.string.answer_subjective_other));
            surveyQuestion.setText(question);
        }
    }

}
