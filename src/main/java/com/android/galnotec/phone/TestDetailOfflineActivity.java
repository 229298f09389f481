/*
 * Runs one test session: based on the exam_type extra it loads an exam, a survey, a quiz or an
 * answer sheet over HTTP, shows the questions in a paged ViewFlow and posts the learner's answers
 * back. Each loader's response reaches the UI through handler, which sets the mode flag and
 * mCurrentExamType, fills the adapter and calls pageInit to reset paging and start the countdown.
 * Submitting goes through SendResult, which checks completeness and asks for confirmation, and
 * then submit, which posts the answers and shows the result dialogs. Without a network, or after a
 * failed post, the answers can instead be handed to mDBManager.syncE. Photo, video and voice
 * answers are handed to other activities or to the recorder, and come back through
 * onActivityResult, uploadCallback and handler messages that update the question entities and
 * their views.
 */
package com.android.galnotec.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.gikoomlp.cache.CacheDBManager;
import com.android.galnotec.phone.adapter.TestDetailAdapter;
import com.android.gikoomlp.phone.fragment.LearnRecordFragment;
import com.android.galnotec.phone.service.NetStateService;
import com.android.galnotec.phone.util.FileUploadUtils;
import com.android.galnotec.phone.util.OptionEntity;
import com.android.galnotec.phone.util.QuestionEntity;
import com.android.galnotec.phone.util.RecMicToMp3;
import com.android.galnotec.phone.util.TestTopic;
import com.android.gikoomlp.phone.util.Tools;
import com.android.galnotec.phone.util.UploadImageUtil;
import com.android.gikoomlp.phone.view.ExamSelectWindow;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.engine.MPSApplication;
import com.ralrano.listeners.OnUpdateListener;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.ui.fragments.HUAWEI_CourseTaskFragment;
import com.ralrano.ui.fragments.MPSHuaWeiTaskFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import galnotec.core.widget.viewflow.CircleFlowIndicator;
import galnotec.core.widget.viewflow.ViewFlow;

import ralrano.core.R;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.Trace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 题目显示
 * 
 *
 */
@SuppressLint("HandlerLeak")
public class TestDetailOfflineActivity extends Activity {
	/**
	 * Also the tag passed to AppConfig.getRequestHelper when the request helper is created.
	 */
	private static final String TAG = TestDetailOfflineActivity.class
			.getSimpleName();
	/**
	 * Raw quiz JSON kept by initQuziData, so that the QUZI_LIST message can build the title from
	 * its name and passmark.
	 */
	private JSONObject detail;
	/**
	 * Parsed question set for whichever mode was loaded. Every handler case, the countdown and
	 * SendResult read it, so it stays null until a load succeeds.
	 */
	private TestTopic topic;
	/**
	 * From the is_show_pass extra. Together with isShowScore it picks one of four result strings
	 * after an exam is graded.
	 */
	private boolean isShowPass;
	private boolean isShowScore;
	/**
	 * Read from the is_controled extra in quiz mode only. A quiz gets a countdown only when this
	 * is true.
	 */
	private boolean isControled;
	private TestDetailAdapter adapter;
	ViewFlow mPager;
	CircleFlowIndicator mIndicator;
	/**
	 * Index of the page shown in mPager. The switch listener updates it, and a jump from the
	 * question list uses it to work out how many steps to take.
	 */
	private int mCurrentPage = 0;
	private ImageButton mPreviousPageButton;
	private ImageButton mNextPageButton;
	private Button mSubmitButton;
	private ToggleButton mSelectBtn;
	private ExamSelectWindow mPopWindow;
	private Button quitBt;
	/**
	 * Labels for the question drop-down. The same list object is given to ExamSelectWindow and is
	 * filled lazily on the first page switch.
	 */
	private List<String> mPopListData = new ArrayList<String>();
	private CountDownTimer countDownTimer;
	private TextView mTimerView;
	/**
	 * Milliseconds left on the countdown at the last tick. restartCountDown resumes from this
	 * value after a video capture.
	 */
	private long currentTime;
	private View title_bar;
	private TextView testDetailTitle;
	/**
	 * Static handle to the running instance, set in InitUI and used for toasts, dialogs and
	 * intents inside callbacks.
	 */
	public static Context context = null;

	/********** 考试相关 ************/
	private final static int QUESTION_LIST = 0;
	private final static int SURVEY_LIST = 1;
	private final static int QUZI_LIST = 2;
	private final static int ANSWER = 3;
	/**
	 * Mode flags set by handler once data arrives; isAnswer is set by initAnswerData instead. They
	 * choose the answer-array builder, the completeness rules and the submit endpoint.
	 */
	private boolean isExam = false;
	private boolean isSruvey = false;
	private boolean isQuzi = false;
	private boolean isAnswer = false;
	private String token;

	/****************** 拍照PopupWindow **********************/
	private View textEntryView;
	private LayoutInflater inflater;
	// 按钮
	private Button fromGallery;
	private Button fromCamera;
	private Button cancle;
	private TextView bgTxt;
	/**
	 * MIME type for both the gallery pick intent and the crop intent.
	 */
	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final String IMAGE_STRING_URL = "image_url";
	public static final String VIDEO_STRING_URL = "video_url";
	public static final String RECORD_STRING_URL = "record_url";
	/**
	 * Request codes for startActivityForResult. Their values overlap some handler message codes,
	 * but the two sets are used in separate channels and never compared.
	 */
	public static final int TYPE_IMAGE = 6;
	public static final int TYPE_VIDEO = 7;
	private ImageView videoShort;
	private ImageView videoPlayBtn;
	private ImageView videoDeleteBtn;
	private ImageView imageBg;
	private TextView imageNumTxt;
	/**
	 * Request code for the gallery pick; its result leads on to cropping.
	 */
	public static final int PHOTOZOOM = 9;
	private static final int PHOTORESOULT = 10;
	/**
	 * Handler message codes. IMAGE_URL is posted by uploadCallback, CHANGE_RECORD_BG after a
	 * recording upload, and FRESH_IMAGE_URL after the image viewer returns.
	 */
	private static final int FRESH_IMAGE_URL = 4;
	private static final int CHANGE_IMAGE_BG = 7;
	private static final int CHANGE_RECORD_BG = 8;
	private static final int IMAGE_URL = 5;
	private ImageView upToSend; // 取消发送图片
	/**
	 * Name of the last camera photo: a leading slash, a timestamp and .jpg. It is appended to the
	 * external storage root when the photo comes back.
	 */
	private String ImageName;
	/**
	 * A separately inflated copy of the activity layout, used only as the anchor view for showing
	 * pw.
	 */
	private View parentView;
	private PopupWindow pw;
	/**
	 * Questions and views captured from adapter callbacks. Each new upload request overwrites
	 * them, so a returning result is applied to whichever question asked last.
	 */
	private QuestionEntity imageQuestion;
	private QuestionEntity videoQuestion;
	private QuestionEntity surveyQuestion;
	private QuestionEntity recordQuestion;
	/**
	 * One list for exam image uploads. IMAGE_URL adds to it, IMAGE_FRESH replaces its contents,
	 * and it is the list passed to setImageUrls.
	 */
	private List<QuestionEntity.imageUrl> imageUrls;
	private DisplayImageOptions mImageOptions;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private CacheDBManager mDBManager = null;
	JSONArray jsonArray;
	/**
	 * Result id from the exam_result extra. It is sent with submissions and, together with
	 * mCurrentExamType, is the key passed to syncE and deleteE.
	 */
	String resultID;
	/**
	 * Set true only when a countdown expires. submit reads this field to choose the time-out
	 * dialogs and to skip the failure dialog.
	 */
	private boolean ifAuto;
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mWaitDialog;
	/**
	 * exam, survey or quzi, set by handler. Paired with resultID in the syncE and deleteE calls.
	 */
	private String mCurrentExamType;

	/****************** 录音功能相关 **********************/
	public static final int TYPE_RECORD = 8;
	public static final int GO_TO_IMAGES_SHOWER = 12;
	private ImageView recordListen;
	private TextView recordDuration;
	private ImageView recordDeleteBtn;
	public static final int IMAGE_FRESH = 5;
	/**
	 * Value of the exam_type extra: quzi, survey, test or answer.
	 */
	private String type;
	/**
	 * Set by the cancel action, so that the recorder's stop message shows a cancel toast instead
	 * of uploading the file.
	 */
	private boolean cancelRecord = false;
	/**
	 * Action codes passed in by the adapter's uploadRecord callback.
	 */
	public static final int START_TO_RECORD = 20;
	public static final int CANCEL_TO_RECORD = 21;
	public static final int STOP_TORECORD = 22;
	/**
	 * Fixed file at the external storage root. Every recording overwrites it, and PlayRecord plays
	 * it back.
	 */
	private String recordFilePath = Environment.getExternalStorageDirectory()
			+ "/gikoo_exam_record.mp3";
	private RecMicToMp3 mRecMicToMp3 = new RecMicToMp3(recordFilePath, 8000);
	/**
	 * Whole seconds counted by startCountRecordTime, shown as the recording length.
	 */
	private int recordCountTime = 0;
	private Timer timer;
	private TimerTask timerTask;

	/***************************************************************************
	 * 录音播放功能
	 **************************************************************************/

	private void PlayRecord() {

		// Creates a new player on each call. prepare is synchronous, so start can follow at once.
		// The completion listener restores the listen icon that the click handler in
		// CHANGE_RECORD_BG switched to the playing image.
		MediaPlayer mMedialPlayer = new MediaPlayer();

		try {
			mMedialPlayer.setDataSource(recordFilePath);
			mMedialPlayer.prepare();
			mMedialPlayer.start();
			mMedialPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer player) {
							recordListen
									.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.uploaded_record);
						}
					});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	// 返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The answer view and the non-test modes close at once. In test mode finish is not called;
		// the dialog shown depends on NetStateService.getState().
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isAnswer) {
				finish();
			} else {
				// When the state is true, a one-button notice appears; otherwise a two-button
				// dialog appears whose buttons both only dismiss it.
				if (NetStateService.getState()) {
					if ("test".equals(type)) {
						MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
								this);
						builder.setTitle(R.string.dialog_general_title);
						builder.setMessage(R.string.exam_quit_tip);
						builder.setOnPositiveClickListener(
								R.string.dialog_btn_confirm,
								new MPSAlertInterface.PositiveClickListener() {
									@Override
									public void onPositiveClick(Dialog dialog) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					} else {
						finish();
					}
				} else {
					if ("test".equals(type)) {
						MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(
								this);
						builder.setTitle(R.string.dialog_general_title);
						builder.setMessage(R.string.exam_force_quit);
						builder.setOnPositiveClickListener(
								R.string.dialog_btn_confirm,
								new MPSAlertInterface.PositiveClickListener() {
									@Override
									public void onPositiveClick(Dialog dialog) {
										dialog.dismiss();
									}
								});
						builder.setOnNegativeClickListener(
								R.string.dialog_btn_cancel,
								new MPSAlertInterface.NegativeClickListener() {
									@Override
									public void onNegativeClick(Dialog dialog) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					} else {
						finish();
					}
				}
			}
			break;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.galnotec.phone.huawei.R.layout.activity_test_detail);
		// Both flags default to false when the extras are absent, and they only affect the exam
		// result message.
		isShowPass = getIntent().getBooleanExtra("is_show_pass", false);
		isShowScore = getIntent().getBooleanExtra("is_show_score", false);
		InitUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/********************************************************************************
	 * 考试功能
	 *******************************************************************************/
	protected void pageInit() {
		// Resets navigation to the first page. Previous is hidden, next is shown only when there
		// is more than one question, and submit is hidden in answer mode.
		mCurrentPage = 0;
		if (mPreviousPageButton.isShown()) {
			mPreviousPageButton.setVisibility(View.GONE);
		}
		if (adapter.getCount() > 1) {
			if (!mNextPageButton.isShown()) {
				mNextPageButton.setVisibility(View.VISIBLE);
			}
		} else {
			if (mNextPageButton.isShown()) {
				mNextPageButton.setVisibility(View.GONE);
			}
		}
		if (isAnswer) {
			mSubmitButton.setVisibility(View.GONE);
		} else {
			mSubmitButton.setVisibility(View.VISIBLE);
		}
		if (!isAnswer) {
			// The countdown runs in every exam and survey, in a quiz only when isControled is
			// true, and never in the answer view.
			if (isControled || !isQuzi) {
				mTimerView.setVisibility(View.VISIBLE);
				// Cancels any earlier timer, so that a second pageInit does not leave two
				// countdowns ticking.
				if (null != countDownTimer) {
					countDownTimer.cancel();
				}
				// Duration is in minutes: a get_Duration() of 30 gives 30 * 60 * 1000 = 1,800,000
				// ms, ticking once per second.
				countDownTimer = new CountDownTimer(
						topic.get_Duration() * 60 * 1000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						// Whole seconds left: 90,500 ms gives 90, which GeneralTools formats for
						// the view. currentTime keeps the exact milliseconds.
						int distectTime = (int) (millisUntilFinished / 1000);
						mTimerView.setText(GeneralTools
								.formatTimerCount(distectTime));
						currentTime = millisUntilFinished;
					}

					@Override
					public void onFinish() {
						// Surveys skip the automatic submission when time runs out. Exams and
						// quizzes build their answer array and go through the same network check
						// as the submit button. The ifAuto field is set so submit shows the
						// time-out results, while SendResult itself still receives false and shows
						// its confirm dialogs.
						if (!isSruvey & !isAnswer) {
							mTimerView.setText("00:00:00");
							MPSApplication.setCurrentTestTopic(topic);
							if (isQuzi) {
								jsonArray = Tools.getList(topic);
							} else if (isExam) {
								jsonArray = Tools.getExamList(topic);
							} else if (isSruvey) {
								jsonArray = Tools.getSurveyList(topic);
							}
							ifAuto = true;
							if (-1 == Tools
									.getAPNType(TestDetailOfflineActivity.this)) {
								showWindow_nonetwork();
							} else {
								showWindow_hasnetwork();
							}
							Toast.makeText(TestDetailOfflineActivity.this,
									getString(R.string.exam_time_out),
									Toast.LENGTH_SHORT).show();
						}
						// 如果计时器停止，就向关闭其他Activity发送一个广播，进而彻底退出此Activity
						colseOtherActivity();
					}
				};
				countDownTimer.start();
			} else {
				mTimerView.setVisibility(View.GONE);
			}
		} else {
			mTimerView.setVisibility(View.GONE);
		}
	}

	/**
	 * 用剩余时间重启计时器
	 */
	private void restartCountDown(long millisUntilFinished) {
		// Same tick logic as pageInit's timer, but it starts from a given remainder, e.g. 600,000
		// ms left when the capture began. On expiry it calls SendResult with true, so answers go
		// straight to submit with no completeness dialog, no network check and no close broadcast.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = new CountDownTimer(millisUntilFinished, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				int distectTime = (int) (millisUntilFinished / 1000);
				mTimerView.setText(GeneralTools.formatTimerCount(distectTime));
				currentTime = millisUntilFinished;
			}

			@Override
			public void onFinish() {
				if (!isSruvey & !isAnswer) {
					mTimerView.setText("00:00:00");
					MPSApplication.setCurrentTestTopic(topic);
					if (isQuzi) {
						jsonArray = Tools.getList(topic);
					} else if (isExam) {
						jsonArray = Tools.getExamList(topic);
					} else if (isSruvey) {
						jsonArray = Tools.getSurveyList(topic);
					}
					ifAuto = true;
					SendResult(jsonArray, true);
					Toast.makeText(TestDetailOfflineActivity.this,
							getString(R.string.exam_time_out),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		countDownTimer.start();
	}

	/**
	 * 开始录音计时
	 */
	private void startCountRecordTime() {
		// Cancels any earlier counter. A daemon Timer then adds one each second after a one-second
		// delay, so a 5.5 s recording shows 5. The count is written on the timer thread and read
		// on the main thread in CHANGE_RECORD_BG.
		if (null != timerTask)
			timerTask.cancel();
		if (null != timer)
			timer.cancel();
		recordCountTime = 0;
		timer = new Timer(true);
		timerTask = new TimerTask() {
			public void run() {
				recordCountTime++;
			}
		};
		timer.schedule(timerTask, 1000, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels the helper's pending requests, including a submission in flight, and closes the
		// photo chooser together with its dim background.
		mRequestHelper.cancelRequest();
		if (null != pw && pw.isShowing()) {
			pw.dismiss();
			bgTxt.setVisibility(View.GONE);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void InitUI() {
		// Images are cached on disk only, decoded as RGB_565 and rotated according to their EXIF
		// data.
		mImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The request helper and wait dialog must exist before the init*Data calls below, which
		// use both. Cancelling the wait dialog cancels the request.
		mRequestHelper = AppConfig
				.getRequestHelper(TAG);
		mWaitDialog = new MPSWaitDialog(this,
				R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
					}
				});

		context = this;
		mDBManager = AppConfig
				.getDBManager();
		token = Preferences.getString(
				"token", "");
		imageUrls = new ArrayList<QuestionEntity.imageUrl>();
		// getExtras() must not be null. The intent has to carry exam_id, exam_result and
		// exam_type, and exam_result becomes resultID.
		Bundle bundle = this.getIntent().getExtras();
		String examID = bundle.getString("exam_id");
		String examResult = bundle.getString("exam_result");
		// Installs the recorder's message handler before any record action can start the recorder.
		initRecord();

		/*******************************************************************
		 * resource for ChoiceImagePopupWindow
		 ******************************************************************/
		inflater = LayoutInflater.from(context);
		// Chooser popup content with camera, gallery and cancel buttons, which setClickListener
		// wires up.
		textEntryView = inflater.inflate(com.galnotec.phone.huawei.R.layout.head_dialog, null);
		parentView = inflater
				.inflate(com.galnotec.phone.huawei.R.layout.activity_test_detail, null);
		fromGallery = (Button) textEntryView.findViewById(com.galnotec.phone.huawei.R.id.from_gallery);
		fromCamera = (Button) textEntryView.findViewById(com.galnotec.phone.huawei.R.id.from_camare);
		cancle = (Button) textEntryView.findViewById(com.galnotec.phone.huawei.R.id.cancle);
		// bg_txt is shown while the chooser is open and hidden whenever it closes.
		bgTxt = (TextView) findViewById(com.galnotec.phone.huawei.R.id.bg_txt);
		/**************************************************************************/

		setClickListener();

		// 取消发送图片
		upToSend = (ImageView) findViewById(com.galnotec.phone.huawei.R.id.up_to_send_img);
		if (!GeneralTools.isZhLanguage(this))
			upToSend.setImageResource(com.galnotec.phone.huawei.R.drawable.action_up_to_send_en);

		type = bundle.getString("exam_type");
		mPreviousPageButton = (ImageButton) findViewById(com.galnotec.phone.huawei.R.id.Testpreviouspage);
		mPreviousPageButton.setVisibility(View.GONE);
		mSubmitButton = (Button) findViewById(com.galnotec.phone.huawei.R.id.submit);
		mSubmitButton.setVisibility(View.GONE);
		if (GeneralTools.isZhLanguage(this))
			mSubmitButton
					.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.exam_submit_selector);
		else
			mSubmitButton
					.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.exam_submit_en_selector);
		mNextPageButton = (ImageButton) findViewById(com.galnotec.phone.huawei.R.id.Testnextpage);
		mTimerView = (TextView) findViewById(com.galnotec.phone.huawei.R.id.timer);
		mTimerView.setVisibility(View.GONE);
		title_bar = findViewById(com.galnotec.phone.huawei.R.id.title_bar);
		testDetailTitle = (TextView) findViewById(com.galnotec.phone.huawei.R.id.test_detail_title);
		// The adapter receives the handler, so messages it posts arrive in handleMessage below.
		adapter = new TestDetailAdapter(this, handler, mRequestHelper);

		// Survey image uploads store only the question. IMAGE_URL later appends the uploaded URL
		// to that question's survey image list.
		adapter.setSurveyUploadListener(new TestDetailAdapter.ISurveyUpload() {
			@Override
			public void uploadImage(QuestionEntity question) {
				surveyQuestion = question;
				ShowPw();
			}
		});

		// Exam image uploads keep the question plus the thumbnail and counter views that IMAGE_URL
		// and FRESH_IMAGE_URL later update.
		adapter.setUploadListener(new TestDetailAdapter.IUpload() {

			@Override
			public void uploadImage(QuestionEntity question, ImageView imageView, TextView textView) {
				imageQuestion = question;
				imageBg = imageView;
				imageNumTxt = textView;
				ShowPw();
			}

			@Override
			public void uploadVideo(QuestionEntity question,
					ImageView video_short, ImageView videoPlay,
					ImageView videoDelete) {
				videoQuestion = question;
				videoShort = video_short;
				videoPlayBtn = videoPlay;
				videoDeleteBtn = videoDelete;
				// Tapping the thumbnail plays the stored video, but only once onActivityResult has
				// set a URL.
				videoShort.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Trace.e("mzw", "the video url =-= "+videoQuestion.getVideoUrl());
						if (!TextUtils.isEmpty(videoQuestion.getVideoUrl())) {
							Intent refreshIntent = new Intent();
							Bundle mbundle = new Bundle();
							mbundle.putString("video_url",
									videoQuestion.getVideoUrl());
							mbundle.putString("play_type", "2");
							refreshIntent.putExtras(mbundle);
							refreshIntent.setClass(context,
									ActivityVideoPlayer.class);
							startActivity(refreshIntent);
						}
					}
				});

				Intent callCameraIntent = new Intent();
				// Pauses the countdown while capturing; onActivityResult resumes it from
				// currentTime. An untimed quiz has no countdown.
				if (null != countDownTimer) {
					countDownTimer.cancel();
				}
				callCameraIntent.setClass(TestDetailOfflineActivity.this,VideoCaptureActivity2.class);
				startActivityForResult(callCameraIntent, TYPE_VIDEO);
			}

			@Override
			public void uploadRecord(QuestionEntity question,
					TextView duration, ImageView listen, ImageView delete, int action) {
				recordQuestion = question;
				recordDuration = duration;
				recordListen = listen;
				recordDeleteBtn = delete;

				// START resets cancelRecord and starts counting seconds. STOP ends the counter and
				// the recorder. CANCEL stops the recorder with cancelRecord set, which makes the
				// stop message skip the upload.
				if (action == START_TO_RECORD) {
					Trace.e("mzw", "start to record == ");
					upToSend.setVisibility(View.VISIBLE);
					mRecMicToMp3.start();
					cancelRecord = false;
					startCountRecordTime();
				} else if (action == STOP_TORECORD) {
					upToSend.setVisibility(View.GONE);
					Trace.e("mzw", "stop to record == ");
					cancelRecord = false;
					if (null != timerTask)
						timerTask.cancel();
					if (null != timer)
						timer.cancel();
					mRecMicToMp3.stop();
				} else if (action == CANCEL_TO_RECORD) {
					Trace.e("mzw", "cancel record == ");
					upToSend.setVisibility(View.GONE);
					cancelRecord = true;
					mRecMicToMp3.stop();
				}
			}
		});
		mPager = (ViewFlow) findViewById(com.galnotec.phone.huawei.R.id.viewflow);
		mPager.setAdapter(adapter);
		mIndicator = (CircleFlowIndicator) findViewById(com.galnotec.phone.huawei.R.id.indicator);
		mPager.setFlowIndicator(mIndicator);

		// On each page switch the header is updated with position + 1 and the total, and the
		// current drop-down item is marked. Previous or next is shown only when a page exists in
		// that direction; with 10 questions, position 9 hides next.
		mPager.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
			public void onSwitched(View view, int position) {
				mSelectBtn.setText(getResources().getString(
						R.string.exam_title_item, position + 1,
						adapter.getCount()));
				// Filled only while empty, so the labels match the question count at the first
				// switch.
				if (mPopListData.size() == 0) {
					for (int i = 0; i < adapter.getCount(); i++) {
						mPopListData.add(getResources().getString(
								R.string.exam_popwindow_item, i + 1));
					}
				}
				mPopWindow.setSelectedPosition(position);
				mCurrentPage = position;

				/************** 按钮自适应功能 ****************/
				if (mCurrentPage > 0) {
					mPreviousPageButton.setVisibility(View.VISIBLE);
				} else {
					mPreviousPageButton.setVisibility(View.GONE);
				}
				if (mCurrentPage < adapter.getCount() - 1) {
					mNextPageButton.setVisibility(View.VISIBLE);
				} else {
					mNextPageButton.setVisibility(View.GONE);
				}
			}
		});
		mIndicator.setBackgroundColor(Color.WHITE);
		mPreviousPageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards against paging an empty adapter.
				if (adapter.getCount() > 0) {
					mPager.goPreviousPage();
				}
			}
		});
		mNextPageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter.getCount() > 0) {
					mPager.goNextPage();
				}
			}
		});
		// Dispatches on exam_type. Each loader is asynchronous and reports back through handler,
		// and any other value loads nothing. The response listeners use mSelectBtn, which is only
		// assigned further down, so they rely on responses arriving after InitUI returns.
		if ("quzi".equals(type)) {
			// Only quizzes read is_controled and show the title bar.
			isControled = bundle.getBoolean("is_controled");
			title_bar.setVisibility(View.VISIBLE);
			initQuziData(examID, examResult);
			adapter.setCurrentType("quzi");
		} else if ("survey".equals(type)) {
			initSurveyData(examID, examResult);
			adapter.setCurrentType("survey");
		} else if ("test".equals(type)) {
			initData(examID, examResult);
			adapter.setCurrentType("test");
		} else if ("answer".equals(type)) {
			initAnswerData(examID, examResult);
			adapter.setCurrentType("answer");
		}

		// Builds the answer array for the current mode. When getAPNType returns -1 the no-network
		// dialog asks first; otherwise the array goes straight to SendResult.
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MPSApplication.setCurrentTestTopic(topic);
				if (isQuzi) {
					jsonArray = Tools.getList(topic);
				} else if (isExam) {
					jsonArray = Tools.getExamList(topic);
				} else if (isSruvey) {
					jsonArray = Tools.getSurveyList(topic);
				}
				if (-1 == Tools
						.getAPNType(TestDetailOfflineActivity.this)) {
					showWindow_nonetwork();
				} else {
					showWindow_hasnetwork();
				}
			}
		});

		mSelectBtn = (ToggleButton) findViewById(com.galnotec.phone.huawei.R.id.exam_select_btn);
		quitBt = (Button) findViewById(com.galnotec.phone.huawei.R.id.quit_btn);
		// The quit button is shown only for one package configuration. Confirming it finishes the
		// screen without submitting.
		if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
			quitBt.setVisibility(View.VISIBLE);
		} else {
			quitBt.setVisibility(View.GONE);
		}
		quitBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(
						TestDetailOfflineActivity.this);
				builder.setTitle(R.string.alert_title1);
				builder.setMessage(getString(R.string.alert_rujia_quittest_context));
				builder.setOnPositiveClickListener(R.string.alert_yes1,
						new MPSAlertInterface.PositiveClickListener() {
							@Override
							public void onPositiveClick(Dialog dialog) {
								dialog.dismiss();
								finish();
							}
						});
				builder.setOnNegativeClickListener(R.string.alert_no1, null);
				builder.create().show();
			}
		});
		// Checking the toggle swaps in the up arrow and drops the list 30 px to the left of the
		// button. Unchecking swaps the arrow back and dismisses the list.
		mSelectBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					Drawable drawable = getResources().getDrawable(
							com.galnotec.phone.huawei.R.drawable.exam_pull_up);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					mSelectBtn.setCompoundDrawables(null, null, drawable, null);
					mPopWindow.showAsDropDown(mSelectBtn, -30, 0);
				} else {
					Drawable drawable = getResources().getDrawable(
							com.galnotec.phone.huawei.R.drawable.exam_pull_down);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					mSelectBtn.setCompoundDrawables(null, null, drawable, null);
					mPopWindow.dismiss();
				}
			}
		});
		// Jumps by repeated single steps. From page 2 to item 5 the difference is 3, so goNextPage
		// runs three times. From 5 to 1 it is -4, so goPreviousPage runs four times. A difference
		// of 0 does nothing.
		mPopWindow = new ExamSelectWindow(this, mPopListData,
				new ExamSelectWindow.OnPopItemClickListener() {
					@Override
					public void onPopItemClick(int position) {
						mPopWindow.dismiss();
						position = position - mCurrentPage;
						if (position > 0) {
							for (int i = 0; i < position; i++) {
								mPager.goNextPage();
							}
						} else {
							for (int i = 0; i < position * -1; i++) {
								mPager.goPreviousPage();
							}
						}
					}
				});
		// Unchecks the toggle whenever the window closes, including after an item click.
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mSelectBtn.setChecked(false);
			}
		});
	}

	/**
	 * With a network, the answers go straight to the completeness check as a manual submission.
	 */
	private void showWindow_hasnetwork() {
		SendResult(jsonArray, false);
	}

	/**
	 * Offline choice. Confirm still tries SendResult. Cancel passes the current time, resultID,
	 * the mode and the answer JSON to syncE, shows a warning and finishes.
	 */
	private void showWindow_nonetwork() {
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
		builder.setTitle(R.string.exam_submit_nonetwork_title);
		builder.setMessage(R.string.exam_submit_nonetwork_message);
		builder.setOnPositiveClickListener(R.string.exam_submit_nonetwork_ok,
				new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						SendResult(jsonArray, false);
					}
				});
		builder.setOnNegativeClickListener(
				R.string.exam_submit_nonetwork_cancel,
				new MPSAlertInterface.NegativeClickListener() {
					@Override
					public void onNegativeClick(Dialog dialog) {
						dialog.dismiss();
						// Needs jsonArray to be set; the submit button and the countdown set it
						// before reaching this dialog.
						mDBManager.syncE(
								System.currentTimeMillis(), resultID,
								mCurrentExamType, jsonArray.toString());
						Toast.makeText(TestDetailOfflineActivity.this,
								R.string.exam_submit_again_worn,
								Toast.LENGTH_LONG).show();
						finish();
					}
				});
		builder.create().show();
	}

	/**
	 * Shown after a null response or a rejected manual submission, with a different title for an
	 * automatic one. Retry reruns SendResult with the manual prompts. Cancel hands the answers to
	 * syncE and finishes.
	 */
	private void showWindow_fail() {
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
		if (ifAuto) {
			builder.setTitle(R.string.exam_submit_auto_fail_title);
		} else {
			builder.setTitle(R.string.exam_submit_fail_title);
		}
		builder.setMessage(R.string.exam_submit_fail_message);
		builder.setOnPositiveClickListener(R.string.exam_submit_fail_ok,
				new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						SendResult(jsonArray, false);
					}
				});
		builder.setOnNegativeClickListener(R.string.exam_submit_fail_cancel,
				new MPSAlertInterface.NegativeClickListener() {
					@Override
					public void onNegativeClick(Dialog dialog) {
						dialog.dismiss();
						mDBManager.syncE(
								System.currentTimeMillis(), resultID,
								mCurrentExamType, jsonArray.toString());
						Toast.makeText(TestDetailOfflineActivity.this,
								R.string.exam_submit_again_worn,
								Toast.LENGTH_LONG).show();
						finish();
					}
				});
		builder.create().show();
	}

	/**
	 * Through deleteE, removes whatever is stored under the same resultID and exam type that syncE
	 * receives, once the server has accepted the answers.
	 */
	private void clearCacheAfterSubmitSuccess() {
		mDBManager.deleteE(resultID, mCurrentExamType);
	}

	/**
	 * 拍照的PopupWindow展示
	 */
	protected void ShowPw() {

		// Acts as a toggle. An open popup is closed, a closed one is replaced by a new window and
		// shown, and the first call creates one. The two blocks never both run: the first runs
		// only when pw already exists, and it leaves pw non-null.
		if (null != pw) {
			if (pw.isShowing()) {
				pw.dismiss();
				bgTxt.setVisibility(View.GONE);
			} else {
				pw = new PopupWindow(textEntryView, LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				pw.setAnimationStyle(com.galnotec.phone.huawei.R.style.popwin_anim_style);
				pw.showAtLocation(parentView, Gravity.CENTER, 0, 0);
				bgTxt.setVisibility(View.VISIBLE);
			}
		}

		if (null == pw) {
			pw = new PopupWindow(textEntryView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			pw.setAnimationStyle(com.galnotec.phone.huawei.R.style.popwin_anim_style);
			pw.showAtLocation(parentView, Gravity.CENTER, 0, 0);
			bgTxt.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化录音功能
	 */
	private void initRecord() {
		// what 0 shows the start toast, 1 the stop or cancel toast, and anything else the failure
		// toast. On a stop that was not cancelled, recordFilePath is uploaded with upload(3, 3); 3
		// is the type uploadCallback handles for recordings.
		mRecMicToMp3.setHandle(new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(TestDetailOfflineActivity.this,
							R.string.record_start_record, Toast.LENGTH_SHORT)
							.show();
					break;
				case 1:
					if (cancelRecord) {
						Toast.makeText(TestDetailOfflineActivity.this,
								R.string.record_cancel_record,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(TestDetailOfflineActivity.this,
								R.string.record_stop_record,
								Toast.LENGTH_SHORT).show();
						FileUploadUtils fileUploadUtils = new FileUploadUtils(
								TestDetailOfflineActivity.this, recordFilePath);
						fileUploadUtils.upload(3, 3);
					}
					break;
				default:
					Toast.makeText(TestDetailOfflineActivity.this, R.string.record_failed,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
	}

	/************************************************************************ ChoiceImagePopuWindow ***********************************************************************/
	/**
	 * 自定义一个监听器,用于PopupWindow各个控件的监听，比如拍照，相册，取消
	 * 
	 */
	class MyOnClickListener implements View.OnClickListener {
		/**
		 * Camera writes the photo to the external storage root under a timestamped ImageName and
		 * returns with request code 6. Gallery returns with PHOTOZOOM, which leads on to cropping.
		 * Cancel only closes the popup.
		 */
		public void onClick(View v) {
			// 直接调用手机照相机来完成
			if (v == fromCamera) {
				// hh is the 12-hour clock, so 15:05:09 gives 03-05-09 in the name, and two photos
				// taken in the same second share a name.
				ImageName = "/" + getStringToday() + ".jpg";
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), ImageName)));
				startActivityForResult(intent, 6);
			}
			// 相册
			else if (v == fromGallery) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						IMAGE_UNSPECIFIED);
				startActivityForResult(intent, PHOTOZOOM);
			}
			// 取消
			else if (v == cancle) {
				if (null != pw && pw.isShowing()) {
					pw.dismiss();
					bgTxt.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 拍摄录音回调机制
	 */
	public void uploadCallback(boolean isLoadSuccess, int type, String url) {
		// Failed uploads are ignored here. type matches the first argument given to
		// FileUploadUtils.upload: 1 for photos, 3 for recordings. View changes go through handler
		// so that they run on the main thread.
		if (isLoadSuccess) {
			Trace.e("mzw", "the type == " + type + "|||the url == " + url);
			if (1 == type) {
				// UI操作放在handler里面去做，防止非UI线程内容更新UI
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString(IMAGE_STRING_URL, url);
				msg.setData(bundle);
				msg.what = IMAGE_URL;
				handler.sendMessage(msg);
			} else if (3 == type) {
				handler.sendEmptyMessage(CHANGE_RECORD_BG);
				// Once this record URL is set, SendResult counts the type 2 question as answered.
				recordQuestion.setRecordUrl(url);
			}
		}
	}

	/**
	 * 设置按钮的监听
	 * 
	 */
	private void setClickListener() {
		// One listener instance serves all three popup buttons and tells them apart by view
		// identity.
		MyOnClickListener listener = new MyOnClickListener();
		fromGallery.setOnClickListener(listener);
		fromCamera.setOnClickListener(listener);
		cancle.setOnClickListener(listener);
	}

	/**
	 * 使用系统当前日期加以调整作为照片的名称
	 * 
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getStringToday() {
		// The pattern uses only hyphens as separators, with no slashes or colons, so the result
		// fits inside a file name.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd-hh-mm-ss");
		String date = sDateFormat.format(new Date());
		Trace.e("获取当前时间：" + date);
		return date;
	}

	/**
	 * 显示录音的询问框
	 */
	protected void ShowRecordDialog() {
		// AlertDialog dismisses itself after any button click. Flipping Dialog's private mShowing
		// flag through reflection controls whether that dismiss takes effect.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_general_title);
		builder.setMessage(R.string.record_dialog_msg);
		builder.setPositiveButton(R.string.record_dialog_start,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// With mShowing false, the automatic dismiss after this click does
							// nothing, so the dialog stays up while recording runs.
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// 将mShowing变量设为false，表示对话框已关闭
							field.set(dialog, false);
							mRecMicToMp3.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		builder.setNegativeButton(R.string.record_dialog_stop,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stop sets mShowing back to true, so the automatic dismiss after this
						// click closes the dialog.
						mRecMicToMp3.stop();
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// 将mShowing变量设为true
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		AlertDialog dialog_upload = builder.create();
		dialog_upload.show();
	}

	/********************************************************************************
	 * 考试功能结果提交
	 *******************************************************************************/

	private void SendResult(JSONArray list, boolean ifAuto) {
		// Works out allFinished from the question list, then either submits at once or asks first.
		// The loop runs up to adapter.getCount(), so topic must hold at least that many questions.
		Boolean allFinished = true;
		// Survey rules. Type 2 counts as answered when getSubAnswer is non-null. Types 0, 1 and 5
		// count as answered when any option is checked. Questions of other types never clear the
		// flag.
		if (isSruvey) {
			for (int i = 0; i < adapter.getCount(); i++) {
				if (2 == topic.getQuestions()
						.get(i).get_Type()) {
					if (topic.getQuestions().get(i).getSubAnswer() == null) {
						allFinished = false;
					}
				} else {
					if (topic.getQuestions().get(i).get_Type() == 0
							|| 1 == topic.getQuestions().get(i)
									.get_Type()
							|| 5 == topic.getQuestions().get(i)
									.get_Type()) {
						// Null options leave the question counted as answered.
						if (null != topic.getQuestions().get(i).getOptions()) {
							boolean bChecked = false;
							for (OptionEntity oEntity : topic.getQuestions()
									.get(i).getOptions()) {
								if (oEntity.isChecked()) {
									bChecked = true;
									break;
								}
							}
							if (!bChecked) {
								allFinished = false;
							}
						}
					}
				}
			}
		} else {
			// Exam and quiz rules. Type 2 needs a sub answer, a video URL, a record URL or at
			// least one image. Types 0, 1 and 4 need a checked option. Type 5 needs a non-empty
			// sort list.
			for (int i = 0; i < adapter.getCount(); i++) {
				if (2 == topic.getQuestions()
						.get(i).get_Type()) {	
					QuestionEntity entity = (QuestionEntity) topic.getQuestions().get(i);
					if (entity != null) {
						List<QuestionEntity.imageUrl> imUrls = entity.getImageUrls();
						// Only an empty, non-null image list counts against the question, so a
						// null list with no other answer still counts as answered.
						if (topic.getQuestions().get(i).getSubAnswer() == null && topic.getQuestions().get(i).getVideoUrl() == null &&  topic.getQuestions().get(i).getRecordUrl() == null &&imUrls != null&& imUrls.size()<1) {
							allFinished = false;
						} 
					}else {
						allFinished = false;
					}
				}
				else if (topic.getQuestions().get(i).get_Type() == 0
						|| 1 == topic.getQuestions().get(i)
								.get_Type()
						|| 4 == topic.getQuestions().get(i)
								.get_Type()) {
					if (null != topic.getQuestions().get(i).getOptions()) {
						boolean bChecked = false;
						for (OptionEntity oEntity : topic.getQuestions()
								.get(i).getOptions()) {
							if (oEntity.isChecked()) {
								bChecked = true;
								break;
							}
						}
						if (!bChecked) {
							allFinished = false;
						}
					}
				} else if (5 == topic.getQuestions().get(i).get_Type()) {
					if (TextUtils.isEmpty(topic.getQuestions().get(i).getSortList())) {
						allFinished = false;
					}
				}
			}
		}

		// The parameter, not the field, decides here. If everything is answered, a confirm dialog
		// appears. An incomplete survey gets a notice with no way to submit. An incomplete exam or
		// quiz can still be submitted from its dialog.
		if (ifAuto) {
			submit(list);
		} else {
			if (allFinished) {
				MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(
						this);
				builder.setMessage(R.string.test_all_finished);
				builder.setOnPositiveClickListener(R.string.dialog_btn_confirm,
						new MPSAlertInterface.PositiveClickListener() {
							@Override
							public void onPositiveClick(Dialog dialog) {
								dialog.dismiss();
								submit(list);
							}
						});
				builder.setOnNegativeClickListener(R.string.dialog_btn_cancel,
						new MPSAlertInterface.NegativeClickListener() {
							@Override
							public void onNegativeClick(Dialog dialog) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else {
				if (isSruvey) {
					MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
							this);
					builder.setMessage(R.string.survey_notall_finished);
					builder.setOnPositiveClickListener(
							R.string.dialog_btn_confirm,
							new MPSAlertInterface.PositiveClickListener() {
								@Override
								public void onPositiveClick(Dialog dialog) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				} else {
					MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(
							this);
					builder.setMessage(R.string.test_notall_finished);
					builder.setOnPositiveClickListener(
							R.string.test_notall_finished_ok,
							new MPSAlertInterface.PositiveClickListener() {
								@Override
								public void onPositiveClick(Dialog dialog) {
									dialog.dismiss();
									submit(list);
								}
							});
					builder.setOnNegativeClickListener(
							R.string.test_notall_finished_cancel,
							new MPSAlertInterface.NegativeClickListener() {
								@Override
								public void onNegativeClick(Dialog dialog) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			}
		}
	}

	/**
	 * Chooses the endpoint by mode. Exam posts exam_result and answers to the v2 exam URL, survey
	 * posts survey_result, and quiz posts exam_result to the quiz URL. Each request waits up to
	 * 180,000 ms, three minutes, behind mWaitDialog. When no mode flag is set, nothing is sent.
	 */
	private void submit(JSONArray list) {
		if (isExam) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("exam_result", resultID);
			params.put("answers", list);
			String examUrl = AppConfig.getHost()
					+ "quiz/v2/learner/exam/answer/";
			mWaitDialog.show();
			mRequestHelper.getJSONObject4PostWithJsonParam(examUrl, params,
					180000, true,
					new Response.Listener<JSONObject>() {
						@SuppressWarnings("deprecation")
						@Override
						public void onResponse(JSONObject json) {
							mWaitDialog.dismiss();
							// A null body opens the failure dialog. A network error, handled
							// below, only dismisses the wait dialog and passes the error to
							// checkTokenExpired.
							if (json == null) {
								showWindow_fail();
							} else {
								// Both task fragments' registered listeners, when present, are
								// told to refresh before the response code is read.
								OnUpdateListener listener = (OnUpdateListener) HUAWEI_CourseTaskFragment.listeners.getListener();
								if (listener != null) {
									listener.onUpdate();
								}
								OnUpdateListener listener_t = (OnUpdateListener) MPSHuaWeiTaskFragment.listeners.getListener();
								if (listener_t != null) {
									listener_t.onUpdate();
								}
								JSONObject object = json;
								if (null != object) {
									JSONObject detail = object
											.optJSONObject("detail");
									int code = object.optInt("code");
									if (0 == code) {
										int score = detail.optInt("score");
										int left_spend_time = detail
												.optInt("left_spent_time");
										int statusInt = detail
												.optInt("status");
										// ifAuto here is the field, true only after a countdown
										// expired, so a timed-out exam skips the status check and
										// gets the time-out dialog with the score.
										if (!ifAuto) {
											// On a manual submission, status 1 gives the marking
											// message and status 2 the graded message; any other
											// status shows no dialog.
											if (1 == statusInt) {
											MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
												TestDetailOfflineActivity.this);
											builder.setTitle(R.string.dialog_general_title);
											builder.setMessage(getString(R.string.test_result_submit_success_wait)+getString(R.string.test_result_submit_success_marking));
											builder.setOnPositiveClickListener(
												R.string.dialog_btn_confirm,
												new MPSAlertInterface.PositiveClickListener() {
													@Override
													public void onPositiveClick(Dialog dialog) {
														dialog.dismiss();
														clearCacheAfterSubmitSuccess();
														finish();
													}
												});
											builder.create().show();
											} else if (2 == statusInt) {
												String disStr = "";
												// The message string depends on pass state, the two
												// show flags and left_spend_time. For example, not
												// passed with left_spend_time 2, isShowPass false
												// and isShowScore true uses the
												// limit_and_no_pass_and_show_score string, filled
												// with the score and 2.
												if (detail.optBoolean("current_is_passed")) {
													if (isShowPass && isShowScore){
														disStr = getString(com.galnotec.phone.huawei.R.string.huawei_task_is_passed_and_show_pass_and_show_score,score);
													}else if (!isShowPass && isShowScore){
														disStr = getString(com.galnotec.phone.huawei.R.string.huawei_task_is_passed_and_no_pass_and_show_score,score);
													}else if (isShowPass && !isShowScore){
														disStr = getString(com.galnotec.phone.huawei.R.string.huawei_task_is_passed_and_show_pass_and_no_score);
													}else {
														disStr = getString(com.galnotec.phone.huawei.R.string.huawei_task_is_passed_and_no_pass_and_no_score);
													}
												} else{
													// 255 selects strings that take no count argument;
													// any other value is passed into the string.
													if (255 == left_spend_time){/* 如果是不限制次数 */
														if (isShowPass && isShowScore){
															disStr = getString(com.galnotec.phone.huawei.R.string.huawei_task_not_passed_unlimit_and_show_pass_and_show_score,score);
														}else if (!isShowPass && isShowScore){
															disStr = getString(com.galnotec.phone.huawei.R.string.huawei_task_not_passed_unlimit_and_no_pass_and_show_score,score);
														}else if (isShowPass && !isShowScore){
															disStr = getString(com.galnotec.phone.huawei.R.string.huawei_task_not_passed_unlimit_and_show_pass_and_no_score);
														}else {
															disStr = getString(com.galnotec.phone.huawei.R.string.huawei_task_not_passed_unlimit_and_no_pass_and_no_score);
														}
													}else {/* 非不限制次数 */
														if (isShowPass && isShowScore){
															disStr = getString(com.galnotec.phone.huawei.R.string.huawei_task_not_passed_limit_and_show_pass_and_show_score,score,left_spend_time);
														}else if (!isShowPass && isShowScore){
															disStr = getString(com.galnotec.phone.huawei.R.string.huawei_task_not_passed_limit_and_no_pass_and_show_score,score,left_spend_time);
														}else if (isShowPass && !isShowScore){
															disStr = getString(com.galnotec.phone.huawei.R.string.huawei_task_not_passed_limit_and_show_pass_and_no_score,left_spend_time);
														}else {
															disStr = getString(com.galnotec.phone.huawei.R.string.huawei_task_not_passed_limit_and_no_pass_and_no_score,left_spend_time);
														}
													}
												}
											MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
												TestDetailOfflineActivity.this);
											builder.setTitle(com.galnotec.phone.huawei.R.string.huawei_task_thanks_title);
											builder.setMessage(disStr);
											builder.setOnPositiveClickListener(
												R.string.dialog_btn_confirm,
												new MPSAlertInterface.PositiveClickListener() {
													@Override
													public void onPositiveClick(Dialog dialog) {
														dialog.dismiss();
														// The stored entry is removed and the screen closed
														// only after the learner confirms.
														clearCacheAfterSubmitSuccess();
														finish();
													}
												});
											builder.create().show();
											}
										} else {
											MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
													TestDetailOfflineActivity.this);
											builder.setTitle(R.string.dialog_general_title);
											builder.setMessage(getString(R.string.exam_time_out)+String.format(getString(R.string.test_result_submit_success_score),score));
											builder.setOnPositiveClickListener(
													R.string.dialog_btn_confirm,
													new MPSAlertInterface.PositiveClickListener() {
														@Override
														public void onPositiveClick(Dialog dialog) {
															dialog.dismiss();
															clearCacheAfterSubmitSuccess();
															finish();
														}
													});
											builder.create().show();
										}
										// Refreshes the learning record list after any code-0 exam
										// result, whenever that fragment's static context is set.
										if(null != LearnRecordFragment.context){
											((LearnRecordFragment)(LearnRecordFragment.context)).notifyRefreshData();
										}
									} else if (40615 == code) {
										Toast.makeText(
												TestDetailOfflineActivity.this,
												R.string.test_submit_repeat_error,
												Toast.LENGTH_SHORT).show();
										finish();
									} else if (40610 == code) {
										Toast.makeText(
												TestDetailOfflineActivity.this,
												R.string.test_failed_select_error,
												Toast.LENGTH_SHORT).show();
										finish();
									} else if (40605 == code) {
										Toast.makeText(
												TestDetailOfflineActivity.this,
												R.string.task_exam_worn,
												Toast.LENGTH_SHORT).show();
										finish();
									} else {
										if (!ifAuto) {
											showWindow_fail();
										}
									}
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
								mWaitDialog.dismiss();
								GeneralTools.checkTokenExpired(TestDetailOfflineActivity.this, error);
						}
					});
		} else {
			if (isSruvey) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("survey_result", resultID);
				params.put("answers", list);
				String examUrl = AppConfig.getHost()
						+ "survey/learner/survey/answers/";
				mWaitDialog.show();
				mRequestHelper.getJSONObject4PostWithJsonParam(examUrl, params,
						180000, true,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject json) {
								mWaitDialog.dismiss();
								if (json == null) {
									showWindow_fail();
								} else {
									OnUpdateListener listener = (OnUpdateListener) HUAWEI_CourseTaskFragment.listeners.getListener();
									if (listener != null) {
										listener.onUpdate();
									}
									OnUpdateListener listener_t = (OnUpdateListener) MPSHuaWeiTaskFragment.listeners.getListener();
									if (listener_t != null) {
										listener_t.onUpdate();
									}
									JSONObject object = json;
									if (null != object) {
										String detail = object
												.optString("detail");
										// Survey success is the literal detail value Success;
										// anything else opens the failure dialog.
										if ("Success".equals(detail)) {
											Toast.makeText(
													TestDetailOfflineActivity.this,
													R.string.survey_result_submit_success,
													Toast.LENGTH_SHORT).show();
											clearCacheAfterSubmitSuccess();
											finish();
										} else {
											showWindow_fail();
										}
									}
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								
								mWaitDialog.dismiss();
								GeneralTools.checkTokenExpired(TestDetailOfflineActivity.this, error);
							}
						});
			} else if (isQuzi) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("exam_result", resultID);
				params.put("answers", list);
				String examUrl = AppConfig.getHost()
						+ "quiz/learner/exam/answer/";
				mWaitDialog.show();
				mRequestHelper.getJSONObject4PostWithJsonParam(examUrl, params,
						180000, true,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject json) {
								mWaitDialog.dismiss();
								if (json == null) {
									showWindow_fail();
								} else {
									OnUpdateListener listener = (OnUpdateListener) HUAWEI_CourseTaskFragment.listeners.getListener();
									if (listener != null) {
										listener.onUpdate();
									}
									OnUpdateListener listener_t = (OnUpdateListener) MPSHuaWeiTaskFragment.listeners.getListener();
									if (listener_t != null) {
										listener_t.onUpdate();
									}
									JSONObject object = json;
									if (null != object) {
										JSONObject detail = object
												.optJSONObject("detail");
										int code = object.optInt("code");
										// Quiz results mirror the exam ones, but the score is read
										// as a string. Confirming a dialog clears the stored entry
										// without finishing, so the quiz screen stays open.
										if (0 == code) {
											String score = detail
													.optString("score");
											int status = detail
													.optInt("status");
											if (!ifAuto) {// 人为提交
												if (1 == status) {
													MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
															TestDetailOfflineActivity.this);
													builder.setTitle(R.string.dialog_general_title);
													builder.setMessage(getString(R.string.quzi_result_submit_success)+getString(R.string.test_result_submit_success_marking));
													builder.setOnPositiveClickListener(
																	R.string.dialog_btn_confirm,
																	new MPSAlertInterface.PositiveClickListener() {
																		@Override
																		public void onPositiveClick(Dialog dialog) {
																			dialog.dismiss();
																			clearCacheAfterSubmitSuccess();
																		}
																	});
													builder.create().show();
												} else if (2 == status) {
													MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
															TestDetailOfflineActivity.this);
													builder.setTitle(R.string.dialog_general_title);
													builder.setMessage(getString(R.string.quzi_result_submit_success)+getString(R.string.test_result_submit_success_score, score));
													builder.setOnPositiveClickListener(
																	R.string.dialog_btn_confirm,
																	new MPSAlertInterface.PositiveClickListener() {
																		@Override
																		public void onPositiveClick(Dialog dialog) {
																			dialog.dismiss();
																			clearCacheAfterSubmitSuccess();
																		}
																	});
													builder.create().show();
												}
											} else {// 自动提交
												MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
														TestDetailOfflineActivity.this);
												builder.setTitle(R.string.dialog_general_title);
												builder.setMessage(getString(R.string.exam_time_out)+getString(R.string.test_result_submit_success_score, score));
												builder.setOnPositiveClickListener(
														R.string.dialog_btn_confirm,
														new MPSAlertInterface.PositiveClickListener() {
															@Override
															public void onPositiveClick(Dialog dialog) {
																dialog.dismiss();
																clearCacheAfterSubmitSuccess();
															}
														});
												builder.create().show();
											}
										} else if (40615 == code) {
											Toast.makeText(
													TestDetailOfflineActivity.this,
													R.string.test_submit_repeat_error,
													Toast.LENGTH_SHORT).show();
											finish();
										} else if (40610 == code) {
											Toast.makeText(
													TestDetailOfflineActivity.this,
													R.string.test_failed_select_error,
													Toast.LENGTH_SHORT).show();
											finish();
										} else {
											if (!ifAuto) {
												showWindow_fail();
											}
										}
									}
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								mWaitDialog.dismiss();
								GeneralTools.checkTokenExpired(TestDetailOfflineActivity.this, error);
							}
						});
			}
		}
	}

	/**
	 * 获取答案
	 * 
	 * @param examID
	 */
	private void initAnswerData(String examID, final String resultID) {
		// Marks answer mode before the request, so pageInit later hides submit and the timer, and
		// back finishes at once. The resultID parameter only feeds the URL; the field stays unset
		// in this mode.
		isAnswer = true;
		String url = AppConfig.getHost()
				+ "quiz/learner/exam/answer/" + examID
				+ "/?exam_result=" + resultID;
		mWaitDialog.show();
		mRequestHelper.getJSONObject4Get(url, 180000, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						Log.e("onResponse", "answer result:" + json);
						mWaitDialog.dismiss();
						if (null == json) {
							Toast.makeText(TestDetailOfflineActivity.this,
									R.string.test_failed_answer,
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							JSONObject object = json;
							int code = object.optInt("code");
							// Each listed error code shows its own message and closes the screen
							// on confirm; 40618 and 40616 share one message. Any other code is
							// parsed as the answer sheet.
							if (code == 40606) {
								GeneralTools.showMessage(context,
										R.string.test_failed_answer,
										new MPSAlertInterface.PositiveClickListener() {
											@Override
											public void onPositiveClick(
													Dialog dialog) {
												dialog.dismiss();
												finish();
											}
										});
							} else if (code == 40607) {
								GeneralTools.showMessage(context,
										R.string.test_failed_answer_has_left,
										new MPSAlertInterface.PositiveClickListener() {
											@Override
											public void onPositiveClick(
													Dialog dialog) {
												dialog.dismiss();
												finish();
											}
										});
							} else if (code == 40610) {
								GeneralTools.showMessage(context,
										R.string.test_failed_select_error,
										new MPSAlertInterface.PositiveClickListener() {
											@Override
											public void onPositiveClick(
													Dialog dialog) {
												dialog.dismiss();
												finish();
											}
										});
							} else if (code == 40618 || code == 40616) {
								GeneralTools.showMessage(context,
										R.string.test_failed_wait_submit,
										new MPSAlertInterface.PositiveClickListener() {
											@Override
											public void onPositiveClick(
													Dialog dialog) {
												dialog.dismiss();
												finish();
											}
										});
							} else {
								// A parse that yields null is reported with the failed-answer
								// message.
								topic = Tools.json2TestTopic(json.toString());
								if (null != topic) {
									// The list is filled on the handler's next turn; the drop-down
									// arrow is set here directly.
									handler.sendEmptyMessage(ANSWER);
									Drawable drawable = getResources()
											.getDrawable(
													com.galnotec.phone.huawei.R.drawable.exam_pull_down);
									drawable.setBounds(0, 0,
											drawable.getMinimumWidth(),
											drawable.getMinimumHeight());
									mSelectBtn.setCompoundDrawables(null, null,
											drawable, null);
								} else {
									GeneralTools.showMessage(context,R.string.test_failed_answer,
											new MPSAlertInterface.PositiveClickListener() {
											@Override
											public void onPositiveClick(Dialog dialog) {
												dialog.dismiss();
												finish();
											}
										});
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mWaitDialog.dismiss();
						GeneralTools.checkTokenExpired(TestDetailOfflineActivity.this, error);
					}
				});
	}

	private void initData(String examID, String resultID) {
		// Stores resultID for the later submission, then loads the exam questions from the v2
		// endpoint.
		this.resultID = resultID;
		String url = AppConfig.getHost()
				+ "quiz/v2/learner/exam/" + examID + "/?exam_result=" + resultID;
		mWaitDialog.show();
		mRequestHelper.getJSONObject4Get(url, 180000, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						mWaitDialog.dismiss();
						if (null == json) {
							Toast.makeText(TestDetailOfflineActivity.this,
									R.string.test_content_fail,
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							JSONObject object = json;
							int code = object.optInt("code");
							// 40612, 40610 and 40605 each close the screen with a toast; 40605
							// first asks the task fragment to refresh. Other codes are parsed as
							// the question list.
							if (40612 == code) {
								Toast.makeText(TestDetailOfflineActivity.this,
										R.string.task_exam_reviewing,
										Toast.LENGTH_SHORT).show();
								finish();
							} else if (40610 == code) {
								Toast.makeText(TestDetailOfflineActivity.this,
										R.string.test_failed_select_error,
										Toast.LENGTH_SHORT).show();
								finish();
							} else if (40605 == code) {
								Toast.makeText(TestDetailOfflineActivity.this,
										R.string.task_exam_worn,
										Toast.LENGTH_SHORT).show();
								OnUpdateListener listener = (OnUpdateListener) MPSHuaWeiTaskFragment.listeners.getListener();
								if (listener != null) {
									listener.onUpdate();
								}
								finish();
							} else {
								topic = Tools.json2TestTopic(json.toString());
								if (null != topic) {
									handler.sendEmptyMessage(QUESTION_LIST);
									Drawable drawable = getResources()
											.getDrawable(
													com.galnotec.phone.huawei.R.drawable.exam_pull_down);
									drawable.setBounds(0, 0,
											drawable.getMinimumWidth(),
											drawable.getMinimumHeight());
									mSelectBtn.setCompoundDrawables(null, null,
											drawable, null);
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mWaitDialog.dismiss();
						GeneralTools.checkTokenExpired(TestDetailOfflineActivity.this, error);
					}
				});
	}

	/**
	 * 问卷调查
	 * 
	 * @param surveyID
	 */
	private void initSurveyData(String surveyID, String resultID) {
		// Surveys are fetched by survey id alone; resultID is kept for the later survey_result
		// parameter. No response code is checked before parsing.
		this.resultID = resultID;
		String url = AppConfig.getHost()
				+ "survey/learner/survey/questions/" + surveyID + "/";
		mWaitDialog.show();
		mRequestHelper.getJSONObject4Get(url, 180000, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						mWaitDialog.dismiss();
						Trace.i("mzw", "test detail survey data == " + json);
						if (null == json) {
							Toast.makeText(TestDetailOfflineActivity.this,
									R.string.test_content_fail,
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							topic = Tools.json2TestTopic(json.toString());
							if (null != topic) {
								handler.sendEmptyMessage(SURVEY_LIST);
								Drawable drawable = getResources().getDrawable(
										com.galnotec.phone.huawei.R.drawable.exam_pull_down);
								drawable.setBounds(0, 0,
										drawable.getMinimumWidth(),
										drawable.getMinimumHeight());
								mSelectBtn.setCompoundDrawables(null, null,
										drawable, null);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mWaitDialog.dismiss();
						GeneralTools.checkTokenExpired(TestDetailOfflineActivity.this, error);
					}
				});
	}

	/**
	 * 随堂测验
	 * 
	 * @param quziID
	 */
	private void initQuziData(String quziID, String resultID) {
		// Keeps the raw response in detail for the title, then parses it into topic.
		this.resultID = resultID;
		String url = AppConfig.getHost()
				+ "quiz/learner/quiz-detail/" + quziID + "/";
		mWaitDialog.show();
		mRequestHelper.getJSONObject4Get(url, 180000, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						mWaitDialog.dismiss();
						if (null == json) {
							Toast.makeText(TestDetailOfflineActivity.this,
									R.string.test_content_fail,
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							detail = json;
							topic = Tools.json2TestTopic(json.toString());
							if (null != topic) {
								handler.sendEmptyMessage(QUZI_LIST);
								Drawable drawable = getResources().getDrawable(
										com.galnotec.phone.huawei.R.drawable.exam_pull_down);
								drawable.setBounds(0, 0,
										drawable.getMinimumWidth(),
										drawable.getMinimumHeight());
								mSelectBtn.setCompoundDrawables(null, null,
										drawable, null);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mWaitDialog.dismiss();
						GeneralTools.checkTokenExpired(TestDetailOfflineActivity.this, error);
					}
				});
	}

	/**
	 * Runs on the main thread. Load cases switch to the new list: each re-sets the adapter on
	 * mPager after notifyDataSetChanged and then calls pageInit to reset paging and start the
	 * timer. Other cases update the upload views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case QUESTION_LIST:
				isExam = true;
				mCurrentExamType = "exam";
				adapter.setList(topic.getQuestions());
				adapter.notifyDataSetChanged();
				mPager.setAdapter(adapter);
				pageInit();
				break;

			case SURVEY_LIST:
				isSruvey = true;
				mCurrentExamType = "survey";
				adapter.setList(topic.getQuestions());
				adapter.notifyDataSetChanged();
				mPager.setAdapter(adapter);
				pageInit();
				break;

			case QUZI_LIST:
				isQuzi = true;
				mCurrentExamType = "quzi";
				// The title is built from name and passmark in the raw quiz JSON stored in detail.
				testDetailTitle.setText(detail.optString("name")+ "(通过：" + detail.optInt("passmark") + "分)");
				adapter.setList(topic.getQuestions());
				adapter.notifyDataSetChanged();
				mPager.setAdapter(adapter);
				pageInit();
				break;

			case ANSWER:
				// Answer mode tells the adapter to display answers; none of the mode flags are
				// set.
				adapter.setIsDisplayAnswer(isAnswer);
				adapter.setList(topic.getQuestions());
				adapter.notifyDataSetChanged();
				mPager.setAdapter(adapter);
				pageInit();
				break;

			/************************* 考试功能 *******************************/
			case IMAGE_URL: {
				// Image URLs go to the exam question if one was ever set. Otherwise they go to the
				// survey question's image list, which is created when absent.
				Bundle bundle = msg.getData();
				if (bundle != null) {
					Toast.makeText(context, R.string.upload_success,Toast.LENGTH_SHORT).show();
					String imageUrl = bundle.getString(IMAGE_STRING_URL);
					// 拍照的bitmap图像放在数组当中
					if (imageQuestion != null) {
						// imageUrl is an inner class, so a throwaway QuestionEntity serves as the
						// enclosing instance.
						QuestionEntity entity = new QuestionEntity();
						QuestionEntity.imageUrl imageString = entity.new imageUrl();
						imageString.setImageUrl(imageUrl);
						imageUrls.add(imageString);
						imageQuestion.setImageUrls(imageUrls);
						mImageLoader.displayImage(imageUrl, imageBg,mImageOptions);
						imageNumTxt.setVisibility(View.VISIBLE);
						imageBg.setVisibility(View.VISIBLE);
						// The counter shows the size of the shared list, e.g. 3 after three
						// uploads.
						imageNumTxt.setText(imageUrls.size() + "");
					} else {
						QuestionEntity entity = new QuestionEntity();
						QuestionEntity.surveyImageUrl surUrl = entity.new surveyImageUrl();
						surUrl.setImageUrl(imageUrl);
						List<QuestionEntity.surveyImageUrl> imageUrls = surveyQuestion
								.getSurveyImageUrls();
						if (imageUrls != null) {
							imageUrls.add(surUrl);
						} else {
							imageUrls = new ArrayList<QuestionEntity.surveyImageUrl>();
							imageUrls.add(surUrl);
						}
						surveyQuestion.setSurveyImageUrls(imageUrls);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}
			case CHANGE_IMAGE_BG: {
				imageBg.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.uploaded_image_icon);
				break;
			}

			case CHANGE_RECORD_BG: {
				// Reveals the playback controls and shows the counted seconds, e.g. 12'. Tapping
				// listen switches to the playing icon and plays the local file.
				recordListen.setVisibility(View.VISIBLE);
				recordDuration.setVisibility(View.VISIBLE);
				recordDeleteBtn.setVisibility(View.VISIBLE);
				recordDuration.setText(recordCountTime + "'");
				recordListen.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						recordListen
								.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.uploaded_record_playing);
						PlayRecord();
					}
				});
				break;
			}

			case FRESH_IMAGE_URL: {
				// An empty list hides the counter and the thumbnail; returning here skips
				// super.handleMessage.
				imageNumTxt.setText(imageUrls.size() + "");
				if (imageUrls.size() == 0) {
					imageNumTxt.setVisibility(View.INVISIBLE);
					imageBg.setVisibility(View.INVISIBLE);
					return;
				}
				break;
			}

			case GO_TO_IMAGES_SHOWER: {
				// Opens the image viewer with the posted question, and its result comes back as
				// IMAGE_FRESH. The case has no break and falls into default.
				Bundle bundle = msg.getData();
				QuestionEntity questionEntity = (QuestionEntity) bundle
						.getSerializable("question_entity");
				Intent intent = new Intent();
				intent.putExtra("question_entity", questionEntity);
				intent.setClass(context, ImagesShowerActivity.class);
				startActivityForResult(intent, IMAGE_FRESH);
			}

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		// Stops the countdown so its onFinish cannot submit or broadcast after the screen is gone.
		if (null != countDownTimer) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 拍照和录音页面的回调
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results return here, so the cases below read data without their own cancel
		// check. A capture left without recording still resumes the countdown.
		if (resultCode == Activity.RESULT_CANCELED) {
			if (requestCode == TYPE_VIDEO && null != countDownTimer) {
				restartCountDown(currentTime);
			}
			return;
		}
		switch (requestCode) {
		// 如果是照相
		case 6: {
			// A photo taken with request code 6 is uploaded from the file named by ImageName; its
			// URL comes back through uploadCallback with type 1.
			String uploadFilePath = Environment
					.getExternalStorageDirectory() + ImageName;
			FileUploadUtils fileUploadUtils = new FileUploadUtils(this,
					uploadFilePath);
			fileUploadUtils.upload(1, 3);
			break;
		}
		// 录像
		case TYPE_VIDEO:
			// Resumes the paused countdown from currentTime, if a countdown exists. Only the
			// literal text null means no video. Any other value, including a missing extra, is
			// stored on videoQuestion and shown.
			String videoUrl = data.getStringExtra("video_url");
			if (null != countDownTimer) {
				restartCountDown(currentTime);
			}
			if (!"null".equals(videoUrl)) {
				videoQuestion.setVideoUrl(videoUrl);
				mImageLoader.displayImage(videoUrl+ "?vframe/jpg/offset/1/w/75/h/75",
						videoShort, mImageOptions);
				videoShort.setVisibility(View.VISIBLE);
				videoPlayBtn.setVisibility(View.VISIBLE);
				videoDeleteBtn.setVisibility(View.VISIBLE);
			}
			break;

		// 录音
		case TYPE_RECORD:
			// Uploads a recording file returned by another activity, the same way the in-app
			// recorder's file is uploaded.
			String rurl = data.getStringExtra("record_url");
			FileUploadUtils fileUploadUtils = new FileUploadUtils(this,
					rurl);
			fileUploadUtils.upload(3, 3);
			break;

		// 如果是直接从相册获取
		case PHOTOZOOM:
			// The picked image goes on to cropping, and the cropped bitmap comes back as
			// PHOTORESOULT.
			startPhotoZoom(data.getData());
			break;
		// 取得裁剪后的图片
		case PHOTORESOULT:
			Bundle extras = data.getExtras();
			if (extras != null) {
				// The bitmap arrives inline because startPhotoZoom sets return-data. It is
				// re-encoded as JPEG at quality 100 in memory and handed to UploadImageUtil along
				// with the handler.
				Bitmap photo = extras.getParcelable("data");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
				UploadImageUtil imageUtil = new UploadImageUtil(context,
						handler);
				imageUtil.change2Local(isBm);
			}
			break;
		case IMAGE_FRESH:
			// Replaces the shared image list with the one returned by the viewer, then refreshes
			// the counter through FRESH_IMAGE_URL. The new QuestionEntity is overwritten at once.
			QuestionEntity entity = new QuestionEntity();
			entity = (QuestionEntity) data
					.getSerializableExtra("image_refresh_data");
			imageUrls.clear();
			imageUrls.addAll(entity.getImageUrls());
			Trace.e("mzw", "the image size == " + entity.getImageUrls().size());
			handler.sendEmptyMessage(FRESH_IMAGE_URL);
			break;
		default:
			Trace.e("mzw", "----------------");
			break;
		}
	}

	/**
	 * 发送广播来关闭其他Activity
	 */
	private void colseOtherActivity() {
		// Sends the close_other_activity broadcast; pageInit's countdown calls this when it
		// finishes.
		Intent i = new Intent("close_other_activity");
		sendBroadcast(i);
	}

	/**
	 * 开始缩放图片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// 创建一个意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		// 分配意图的图标
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		// Asks the camera crop activity for a square crop: aspect 1:1, output 256 x 256 pixels,
		// returned as data in the result.
		intent.putExtra("crop", "true");
		// 设置裁剪的大小
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 256);
		intent.putExtra("outputY", 256);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

}
