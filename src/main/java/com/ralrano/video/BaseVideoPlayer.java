package com.ralrano.video;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.galnotec.phone.service.NetStateService;
import com.android.gikoomlp.phone.CourseDetailActivity;
import com.android.volley.Response;
import com.galnotec.phone.huawei.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.engine.BaseActivity;
import com.ralrano.listeners.OnDataChangedListener;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.ui.HUAWEI_CourseListFragment;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.utils.EncryptUtil;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A video area above a content fragment. playVideo loads a video into the area, remembers its
 * position per urlID, and reports the watched ratio of a user task to the server.
 */
public class BaseVideoPlayer extends BaseActivity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, View.OnClickListener {

    private static final String TAG = BaseVideoPlayer.class.getSimpleName();
    /**
     * Progress is reported every 30 s while playing, and on pause, stop and completion.
     */
    private static final int SUBMIT_PERIOD = 30 * 1000;

    protected VideoView mVideoView;
    protected MediaController mMediaController;
    protected View mVideoLayout;
    protected View mContentLayout;
    protected TextView mVideoTitle;
    protected ImageView mCoverImage;
    private View mBufferLayout;
    private ImageView mBackBtn;

    private VolleyRequestHelper mRequestHelper;
    private SharedPreferences mVideoPrefs;
    private final Handler mHandler = new Handler();

    private String mVideoUrl;
    private String mTaskId;
    private String mUrlID;
    private boolean mIsRecord = true;
    /**
     * The last ratio the server accepted for the current video; only a higher one is sent.
     */
    private int mCurrentRatio;
    /**
     * Set while a local file is decrypted for playing; it is encrypted again when it is left.
     */
    private boolean mDecrypted;
    private long mStartPosition;

    private final Runnable mSubmitTask = new Runnable() {
        @Override
        public void run() {
            if (mVideoView.isPlaying()) {
                submitRatio();
            }
            mHandler.postDelayed(this, SUBMIT_PERIOD);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_video_player);
        mRequestHelper = new VolleyRequestHelper(this, TAG);
        String account = Preferences.getString("account_name", "gikoo");
        // Positions live in a preferences file named after the account, as HuaweiVideoPlayer
        // keeps them, keyed by urlID here.
        mVideoPrefs = getSharedPreferences(account, Context.MODE_PRIVATE);

        mVideoLayout = findViewById(R.id.video_layout);
        mContentLayout = findViewById(R.id.content_frame);
        mVideoTitle = (TextView) findViewById(R.id.video_title_text);
        mCoverImage = (ImageView) findViewById(R.id.video_cover);
        mBufferLayout = findViewById(R.id.mediacontroller_buffer_layout);
        mBackBtn = (ImageView) findViewById(R.id.video_back_btn);
        mBackBtn.setOnClickListener(this);

        Bundle args = getIntent().getExtras();
        if (args != null) {
            mVideoTitle.setText(args.getString("course_name"));
            ImageLoader.getInstance().displayImage(args.getString("big_cover"), mCoverImage);
        }

        mMediaController = (MediaController) findViewById(R.id.media_play_controler);
        mVideoView = (VideoView) findViewById(R.id.surface_view);
        mVideoView.setMediaController(mMediaController);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
    }

    /**
     * Shows the fragment below the video area.
     */
    public void setContentFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Plays url in the video area, leaving the video that played before.
     *
     * @param id       the user task id the ratio is reported to
     * @param urlID    the key the play position is kept under
     * @param ratio    the ratio the server already holds
     * @param isEncrypt whether a local file is stored encrypted
     * @param isLocal  url is a local file path, otherwise a remote address
     * @param isRecord opened from the learning record: nothing is reported
     */
    public void playVideo(String title, String url, String id, String urlID, int ratio,
                          boolean isEncrypt, boolean isLocal, boolean isRecord) {
        leaveVideo();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mVideoUrl = url;
        mTaskId = id;
        mUrlID = TextUtils.isEmpty(urlID) ? url : urlID;
        mCurrentRatio = ratio;
        mIsRecord = isRecord;
        if (title != null) {
            mVideoTitle.setText(title);
        }

        if (isLocal && isEncrypt) {
            EncryptUtil.decryptVideo(mVideoUrl);
            mDecrypted = true;
        }

        long pausePosition = mVideoPrefs.getLong(mUrlID, 0L);
        if (pausePosition > 0) {
            showPlayPositionAlert(pausePosition);
        } else {
            startVideo(0L);
        }
    }

    /**
     * The ratio the server has accepted for the current video.
     */
    protected int getCurrentRatio() {
        return mCurrentRatio;
    }

    private void startVideo(long position) {
        mStartPosition = position;
        mCoverImage.setVisibility(View.GONE);
        mBufferLayout.setVisibility(View.VISIBLE);
        mVideoView.setVideoPath(mVideoUrl);
        mVideoView.requestFocus();
    }

    private void showPlayPositionAlert(final long time) {
        if (isFinishing()) {
            return;
        }
        MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
        builder.setTitle(ralrano.core.R.string.continue_watch_title);
        builder.setMessage(String.format(getString(ralrano.core.R.string.continue_watch_message), formatTime(time)));
        builder.setOnPositiveClickListener(ralrano.core.R.string.continue_watch, new MPSAlertInterface.PositiveClickListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                startVideo(time);
            }
        });
        builder.setOnNegativeClickListener(ralrano.core.R.string.continue_watch_restart, new MPSAlertInterface.NegativeClickListener() {
            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
                startVideo(0L);
            }
        });
        builder.create().show();
    }

    /**
     * Milliseconds to mm:ss, or hh:mm:ss from one hour up.
     */
    private String formatTime(long ms) {
        long second = ms / 1000;
        long s = second % 60;
        long m = second / 60 % 60;
        long h = second / 3600;
        return h > 0 ? String.format("%02d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
    }

    /**
     * Saves the position and the ratio of the video that is playing, stops it and encrypts its
     * local file again.
     */
    private void leaveVideo() {
        mHandler.removeCallbacks(mSubmitTask);
        if (mVideoUrl != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
                mVideoPrefs.edit().putLong(mUrlID, mVideoView.getCurrentPosition()).commit();
                submitRatio();
            }
        }
        if (mDecrypted) {
            EncryptUtil.encryptVideo(mVideoUrl);
            mDecrypted = false;
        }
    }

    /**
     * Sends the watched percent when it rose above the accepted one; above 95 counts as 100.
     */
    private void submitRatio() {
        long duration = mVideoView.getDuration();
        if (duration <= 0) {
            return;
        }
        int ratio = (int) (mVideoView.getCurrentPosition() * 100 / duration);
        if (ratio > 95) {
            ratio = 100;
        }
        doSubmitRatio(ratio);
    }

    private void doSubmitRatio(final int ratio) {
        if (mIsRecord || TextUtils.isEmpty(mTaskId) || ratio <= mCurrentRatio) {
            return;
        }
        // Without a network the update is dropped; a later report sends the higher ratio again.
        if (NetStateService.getState()) {
            final String taskId = mTaskId;
            String url = AppConfig.getHost() + "notification/user-task/" + taskId + "/";
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("ratio", String.valueOf(ratio));
            Log.v(TAG, "video doSubmitRatio start ![" + taskId + "|" + ratio + "]");
            mRequestHelper.getJSONObject4Put(url, params, 180000, true,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.v(TAG, "video doSubmitRatio complete !");
                            if (taskId.equals(mTaskId) && mCurrentRatio < ratio) {
                                mCurrentRatio = ratio;
                            }
                            if (CourseDetailActivity.context != null) {
                                ((CourseDetailActivity) CourseDetailActivity.context).notifyRefreshData();
                            }
                            OnDataChangedListener listener = (OnDataChangedListener) HUAWEI_CourseListFragment.listeners.getListener();
                            if (listener != null) {
                                listener.onDataChanged(taskId, ratio);
                            }
                        }
                    }, null);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mBufferLayout.setVisibility(View.GONE);
        if (mStartPosition > 0) {
            mVideoView.seekTo(mStartPosition);
        }
        mVideoView.start();
        mMediaController.show();
        mHandler.removeCallbacks(mSubmitTask);
        mHandler.postDelayed(mSubmitTask, SUBMIT_PERIOD);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mHandler.removeCallbacks(mSubmitTask);
        // With the key gone, the next open starts at 0 without the resume prompt.
        mVideoPrefs.edit().remove(mUrlID).commit();
        doSubmitRatio(100);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mSubmitTask);
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            mStartPosition = mVideoView.getCurrentPosition();
            mVideoPrefs.edit().putLong(mUrlID, mStartPosition).commit();
            submitRatio();
        } else if (mVideoUrl != null && mVideoView.getCurrentPosition() > 0) {
            mStartPosition = mVideoView.getCurrentPosition();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoUrl != null) {
            if (mStartPosition > 0) {
                mVideoView.seekTo(mStartPosition);
            }
            // Reports go on once the user plays again.
            mHandler.removeCallbacks(mSubmitTask);
            mHandler.postDelayed(mSubmitTask, SUBMIT_PERIOD);
        }
    }

    @Override
    protected void onDestroy() {
        // The last ratio report is left to finish, so its request is not cancelled here.
        leaveVideo();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == mBackBtn) {
            finish();
        }
    }
}
