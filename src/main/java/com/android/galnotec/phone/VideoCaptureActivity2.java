/*
 * Records a short clip with the camera, lets the user play it back and upload it, and reports back
 * to the caller with result code 7. The start/stop button toggles between two states. Starting
 * releases the camera preview so MediaRecorder can take the camera source, records into a temp
 * file, and runs a one-second timer task. Stopping renames the file to a timestamp name through
 * videoRename and reopens the preview. The static videoPath set by videoRename gates both the
 * preview and the send buttons. uploadCallback forwards the upload outcome to a main-thread
 * handler that shows a toast and finishes.
 */
package com.android.galnotec.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.galnotec.phone.util.FileUploadUtils;
import com.ralrano.common.GeneralTools;

import ralrano.core.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoCaptureActivity2 extends Activity {
	/**
	 * Set to this in onCreate and cleared in onDestroy only if it still points to this instance,
	 * so a newer instance's reference survives an older one being destroyed.
	 */
	public static Context context = null;

	protected Camera camera;
	protected boolean isPreview;

	private SurfaceHolder mSurfaceHolder;
	private SurfaceView mSurfaceview;

	/**
	 * Despite the name, true means idle. The start/stop handler starts recording when it is true
	 * and flips it to false only after a successful start.
	 */
	private boolean isRecording = true;
	private MediaRecorder mMediaRecorder;

	private TextView timer;
	/**
	 * Elapsed recording time. It is reset on each start and advanced by task.
	 */
	private int hour = 0;
	private int minute = 0;
	private int second = 0;

	private ImageView mStartOrStopBtn;

	/**
	 * mRecVedioPath is the output folder; mRecAudioFile is the temp file of the current or last
	 * recording, renamed by videoRename.
	 */
	private File mRecVedioPath;
	private File mRecAudioFile;

	/**
	 * Gates the timer task; clearing it ends the tick chain.
	 */
	private boolean isTiming;

	private TextView previewBtn;

	private TextView sendBtn;

	private Drawable iconStart;

	private Drawable iconStop;

	/**
	 * Static and cleared in onCreate, so a new instance does not offer a clip recorded by an
	 * earlier one.
	 */
	private static String videoPath;

	private static String videoName;

	/**
	 * On success, sets result 7 carrying the URL, then posts what 0; on failure, posts what 1. The
	 * handler was created on the main thread, so its toast and finish run there whatever thread
	 * calls this.
	 */
	public void uploadCallback(boolean isUploadSuccess, String qiniuUrl) { // 上传结束回掉函数
		if (isUploadSuccess == true) {
			Intent intent = new Intent();
			intent.putExtra("video_url", qiniuUrl);
			setResult(7, intent);
			Message msg = new Message();
			msg.what = 0;
			msg.obj = qiniuUrl;
			handler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = qiniuUrl;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(com.galnotec.phone.huawei.R.layout.activity_camera2);
		context = this;
		videoPath = null;
		videoName = null;
		iconStart = getResources().getDrawable(com.galnotec.phone.huawei.R.drawable.video_capture_start);
		iconStop = getResources().getDrawable(com.galnotec.phone.huawei.R.drawable.video_capture_stop);
		timer = (TextView) findViewById(com.galnotec.phone.huawei.R.id.video_capture_timer);
		mStartOrStopBtn = (ImageView) findViewById(com.galnotec.phone.huawei.R.id.video_capture_start_stop);
		mSurfaceview = (SurfaceView) findViewById(com.galnotec.phone.huawei.R.id.video_capture_view);
		previewBtn = (TextView) findViewById(com.galnotec.phone.huawei.R.id.video_preview_btn);
		sendBtn = (TextView) findViewById(com.galnotec.phone.huawei.R.id.video_send_btn);
		previewBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // 预览播放
				Log.v("tbp", "video path:" + videoPath + " ,video name:"
						+ videoName); // 测试录制完的视频路径,名字
				// videoPath is set only by videoRename, so playback needs a finished recording.
				if (TextUtils.isEmpty(videoPath)) {
					showToast(R.string.video_preview_send_tip);
					return;
				}
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("video_url", videoPath);
				bundle.putString("play_type", "1");
				bundle.putString("urlID", videoName);
				intent.putExtras(bundle);
				intent.setClass(VideoCaptureActivity2.this,
						ActivityVideoPlayer.class);
				startActivity(intent);
			}
		});

		sendBtn.setOnClickListener(new View.OnClickListener() { // 发送
					@Override
					public void onClick(View v) {
						if (TextUtils.isEmpty(videoPath)) {
							showToast(R.string.video_preview_send_tip);
						} else {
							FileUploadUtils fileUploadUtils = new FileUploadUtils(
									VideoCaptureActivity2.this, videoPath);
							fileUploadUtils.upload(2, 1);
						}
					}
				});

		timer.setVisibility(View.GONE);
		mRecVedioPath = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Gikoo_Upload/"); // 视频录制路径
		if (!mRecVedioPath.exists()) {
			mRecVedioPath.mkdirs();
		}
		SurfaceHolder holder = mSurfaceview.getHolder();
		holder.addCallback(new SurfaceHolder.Callback() { // Camera参数设置

					@Override
					public void surfaceDestroyed(SurfaceHolder holder) {
						if (camera != null) {
							if (isPreview) {
								camera.stopPreview();
								isPreview = false;
							}
							camera.release();
							camera = null;
						}
						mSurfaceview = null;
						mSurfaceHolder = null;
						if (mMediaRecorder != null) {
							if (!isRecording) { // 录制中则先停止录制
								isTiming = false;
								try {
									mMediaRecorder.stop();
									videoRename();
								} catch (Exception e) {
									e.printStackTrace();
								}
								isRecording = true;
								mStartOrStopBtn.setBackgroundDrawable(iconStart);
							}
							mMediaRecorder.release();
						}
						mMediaRecorder = null;
					}

					@Override
					public void surfaceCreated(SurfaceHolder holder) {
						// On any failure to open or start the camera, shows a toast and finishes
						// with result 7 and the text "null" as the URL. The holder is still stored
						// afterwards.
						try {
							camera = Camera.open();
							Camera.Parameters parameters = camera.getParameters();
							parameters.setPictureFormat(ImageFormat.JPEG);
							camera.setParameters(parameters);
							camera.setPreviewDisplay(holder);
							camera.startPreview();
							isPreview = true;
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(VideoCaptureActivity2.this,
									R.string.camera_worn, Toast.LENGTH_SHORT)
									.show();
							Intent intent = new Intent();
							intent.putExtra("video_url",
									"null");
							setResult(7,
									intent);
							finish();
						}
						mSurfaceHolder = holder; // 将Holder中的参数赋给mSurfaceHolder
					}

					@Override
					public void surfaceChanged(SurfaceHolder holder,
							int format, int width, int height) {
						mSurfaceHolder = holder;
					}
				});
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		mStartOrStopBtn.setOnClickListener(new View.OnClickListener() { // 开始和停止按钮
					@Override
					public void onClick(View v) {
						// The preview camera is released first so the recorder, which uses the
						// camera video source, can open the camera itself.
						if (isRecording) { // 开始录制视频
							if (isPreview) {
								camera.stopPreview(); // 停止预览
								camera.release(); // 释放资源
								camera = null;
								isPreview = false;
							}

							second = 0;
							minute = 0;
							hour = 0;

							isTiming = true;
							if (mMediaRecorder == null) {
								mMediaRecorder = new MediaRecorder();
							} else {
								// An existing recorder is reset and reused rather than replaced.
								mMediaRecorder.reset();
							}
							// MediaRecorder requires this order: sources before output format,
							// format before encoders, size and frame rate, and output file before
							// prepare.
							mMediaRecorder.setPreviewDisplay(mSurfaceHolder
									.getSurface());
							mMediaRecorder
									.setVideoSource(MediaRecorder.VideoSource.CAMERA);
							mMediaRecorder
									.setAudioSource(MediaRecorder.AudioSource.MIC);
							mMediaRecorder
									.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);// 视频输出格式
							mMediaRecorder
									.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);// 视频编码
							mMediaRecorder
									.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 音频编码
							mMediaRecorder.setVideoSize(320, 240);
							mMediaRecorder.setVideoFrameRate(15);
							mMediaRecorder.setMaxDuration(1000 * 20); // 限制最长录制时间是20s
							// At the 20000 ms limit, a click is simulated while recording, so the
							// stop branch runs and the clip is saved like a manual stop.
							mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
								@Override
								public void onInfo(MediaRecorder mr, int what, int extra) {
									if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
											&& !isRecording) {
										mStartOrStopBtn.performClick();
									}
								}
							});
							try {
								// 生成预录Temp文件，在录制完成后重命名
								mRecAudioFile = File.createTempFile("Vedio",
										".mp4", mRecVedioPath);
							} catch (IOException e1) {
								// Returning without flipping isRecording leaves the state idle, so
								// the next click tries to start again.
								e1.printStackTrace();
								isTiming = false;
								mMediaRecorder.release();
								mMediaRecorder = null;
								return;
							}
							mMediaRecorder.setOutputFile(mRecAudioFile
									.getAbsolutePath()); // 设置路径

							try {
								mMediaRecorder.prepare(); // 准备
								timer.setVisibility(View.VISIBLE);
								// The first tick is scheduled before start; if prepare or start
								// throws, the catch removes it and hides the timer again.
								timeHandler.postDelayed(task, 1000);
								mMediaRecorder.start(); // 开始录制视频
							} catch (Exception e) {
								e.printStackTrace();
								isTiming = false;
								timeHandler.removeCallbacks(task);
								timer.setVisibility(View.GONE);
								mMediaRecorder.release();
								mMediaRecorder = null;
								return;
							}
							showToast(R.string.video_recorder_start);
							mStartOrStopBtn.setBackgroundDrawable(iconStop);
							isRecording = !isRecording;
						} else { // 停止录制视频
							// isTiming is cleared first so the timer stops ticking. stop may
							// throw, for example when no data was recorded yet, and then the
							// rename is skipped. The recorder is released in either case.
							try {
								isTiming = false;
								mMediaRecorder.stop();
								timer.setText(format(hour) + ":"
										+ format(minute) + ":"
										+ format(second));
								videoRename();
							} catch (Exception e) {
								e.printStackTrace();
							}
							mMediaRecorder.release();
							mMediaRecorder = null;
							isRecording = !isRecording;
							mStartOrStopBtn.setBackgroundDrawable(iconStart);
							showToast(R.string.video_recorder_stop);

							try {
								// Reopens the camera onto the same holder so the preview returns
								// after recording.
								camera = Camera.open();// 打开照相机
								Camera.Parameters parameters = camera.getParameters();
								parameters.setPictureFormat(ImageFormat.JPEG);
								camera.setParameters(parameters);
								camera.setPreviewDisplay(mSurfaceHolder);// 设置显示
								camera.startPreview();
								isPreview = true;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		GeneralTools.updateLanguageConfiguration(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(context==this){
			context=null;
		}
	}

	/**
	 * what 0 means the upload succeeded and what 1 means it failed; both show a toast and close
	 * the screen.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showToast(R.string.upload_success);
				finish();
				break;
			case 1:
				showToast(R.string.upload_fail);
				finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private Handler timeHandler = new Handler();
	private Runnable task = new Runnable() {
		public void run() {
			// The task reposts itself only while isTiming is true, so clearing the flag ends the
			// chain at the next tick. For example, 0:59:59 advances to second 60, which carries to
			// minute 60, which carries to 1:00:00.
			if (isTiming) {
				timeHandler.postDelayed(this, 1000);
				second++;
				if (second >= 60) {
					minute++;
					second = second % 60;
				}
				if (minute >= 60) {
					hour++;
					minute = minute % 60;
				}
				timer.setText(format(hour) + ":" + format(minute) + ":"
						+ format(second));
			}
		}
	};

	/**
	 * Pads one-digit values to two digits: 5 gives "05", while 12 stays "12".
	 */
	public String format(int value) {

		String temp = value + "";
		if (temp.length() == 1) {
			temp = "0" + temp;

		}
		return temp;
	}

	@SuppressLint("SimpleDateFormat")
	protected void videoRename() { // 本地存储的视频文件重命名
		String loc_Path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Gikoo_Upload/";
		Date date = new Date();
		String strDateFormat = "yyyyMMddHHmmss";
		SimpleDateFormat nowtime = new SimpleDateFormat(strDateFormat);
		String mName = nowtime.format(date) + ".mp4";
		File file1 = new File(loc_Path);
		if (!file1.exists()) {
			file1.mkdirs();
		}
		File file2 = new File(loc_Path, mName);
		if (mRecAudioFile.exists()) {
			mRecAudioFile.renameTo(file2);
		}
		videoPath = file2.getAbsolutePath();
		videoName = file2.getName();
	}

	/**
	 * Accepts a String or an Integer string-resource id; any other type shows nothing.
	 */
	private void showToast(Object txt) {
		if (txt instanceof String) {
			Toast.makeText(this, (String) txt, Toast.LENGTH_SHORT).show();
		}
		if (txt instanceof Integer) {
			Toast.makeText(this, (Integer) txt, Toast.LENGTH_SHORT).show();
		}
	}


    @Override
    public void onBackPressed() {
        // In the shown paths, a non-null recorder means a recording is in progress, so it is
        // stopped and renamed before leaving.
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
                videoRename();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        finish();
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			intent.putExtra("video_url", "null");
			setResult(7, intent);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
