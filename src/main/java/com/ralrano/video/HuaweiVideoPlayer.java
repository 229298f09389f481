/*
 * Full-screen video player activity built on Vitamio's VideoView and MediaController. It reads the
 * video URL and title from the launching intent and keeps the last playback position for each URL
 * in a SharedPreferences file named after the stored account name. At start, a saved position
 * above zero brings up a dialog to resume or restart; onPause stores the position, and
 * onCompletion deletes it before closing. Buffering callbacks drive a loading overlay, and the
 * buffering-end callback is where playback starts and the play button is enabled.
 */
package com.ralrano.video;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotec.phone.huawei.R;
import com.ralrano.common.Preferences;
import com.ralrano.engine.BaseActivity;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class HuaweiVideoPlayer extends BaseActivity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
        View.OnClickListener, MediaPlayer.OnCompletionListener {

    /**
     * Position in milliseconds that onResume seeks to; it starts at 0 and is updated only by
     * onPause.
     */
    private Long mPreviousPlayPosition = 0L;
    /**
     * Set by onCompletion so that a later onPause does not store a position again after the stored
     * key was removed.
     */
    private boolean mCompleted;
    /**
     * Keyed by video URL, with the position in milliseconds as a long value.
     */
    private SharedPreferences mVideoPrefs;;
    private String mVideoUrl;
    protected View mPlayBtn;
    protected ImageButton mZoomSwitchBtn;
    protected TextView mVideoTitle;
    private RelativeLayout mMediaTopLayout;
    private MediaController mMediaController;
    private RelativeLayout mMediaScreenWrapper;
    private LinearLayout mBufferLayout;
    private ImageView mBackBtn;
    protected VideoView mVideoView;
    private TextView mloadRate;
    private TextView mLoadPercent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The whole setup runs only when the Vitamio library check returns true.
        if (LibsChecker.checkVitamioLibs(this)) {
            setContentView(R.layout.huawei_video_player);
            mVideoUrl = getIntent().getStringExtra("video_url");
            String title = getIntent().getStringExtra("course_name");
            // A fixed default account name is used when none is stored, so all such users share
            // one position file.
            String account = Preferences.getString("account_name", "gikoo");
            mVideoPrefs = getSharedPreferences(account, Context.MODE_PRIVATE);
            mMediaScreenWrapper = (RelativeLayout) findViewById(R.id.screen_wrapper_layout);
            mMediaTopLayout = (RelativeLayout) findViewById(R.id.mediacontroller_top_layout);
            mVideoTitle = (TextView) findViewById(R.id.video_title_text);
            mVideoTitle.setText(title);
            mBackBtn = (ImageView) findViewById(R.id.video_back_btn);
            mBackBtn.setOnClickListener(this);
            mZoomSwitchBtn = (ImageButton) findViewById(R.id.mediacontroller_screen_size);
            mPlayBtn = findViewById(io.vov.vitamio.R.id.mediacontroller_play_pause);

            mMediaController = (MediaController) findViewById(R.id.media_play_controler);
            // The top title bar is shown and hidden together with the media controller.
            mMediaController.setOnShownListener(new MediaController.OnShownListener() {

                @Override
                public void onShown() {

                    mMediaTopLayout.setVisibility(View.VISIBLE);
                }
            });
            mMediaController.setOnHiddenListener(new MediaController.OnHiddenListener() {

                @Override
                public void onHidden() {

                    mMediaTopLayout.setVisibility(View.GONE);
                }
            });
            // The controller stays hidden and play stays disabled until playVideo and the
            // buffering-end callback turn them on; the zoom button stays hidden throughout.
            mMediaController.setVisibility(View.GONE);
            mZoomSwitchBtn.setEnabled(false);
            mZoomSwitchBtn.setVisibility(View.INVISIBLE);
            mPlayBtn.setEnabled(false);


            mVideoView = (VideoView) findViewById(R.id.surface_view);
            mVideoView.setMediaController(mMediaController);
            mVideoView.requestFocus();
            mVideoView.setOnInfoListener(this);
            mVideoView.setOnBufferingUpdateListener(this);
            mVideoView.setOnPreparedListener(this);
            mVideoView.setOnCompletionListener(this);
            mVideoView.pause();
            mBufferLayout = (LinearLayout) findViewById(R.id.mediacontroller_buffer_layout);
            mloadRate = (TextView) findViewById(R.id.vid_load_rate);
            mLoadPercent = (TextView) findViewById(R.id.vid_load_percent);

            // A stored position above 0, for example 65000, leads to the resume dialog; 0 or a
            // missing key starts from the beginning.
            long pausePosition = mVideoPrefs.getLong(mVideoUrl, 0L);
            if (pausePosition > 0) {
                showPlayPositionAlert(pausePosition);
            } else {
                playVideo(0L);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved when leaving, whether playing or already paused. With no position
        // yet, or after the end was reached, both mPreviousPlayPosition and the stored key keep
        // their earlier values.
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        long position = mVideoView.getCurrentPosition();
        if (position > 0 && !mCompleted) {
            mPreviousPlayPosition = position;
            savePauseTime();
        }
    }

    /**
     * On the first resume mPreviousPlayPosition is still 0; after a pause it holds the position
     * saved in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mVideoView.seekTo(mPreviousPlayPosition);
        mVideoView.pause();
    }

    /**
     * Sets the source and the start offset in milliseconds; in the shown code start() is called
     * only when the buffering-end event arrives.
     */
    private void playVideo(long time) {
        mVideoView.setVideoPath(mVideoUrl);
        mVideoView.seekTo(time);
        mVideoView.requestFocus();
        mMediaController.setVisibility(View.VISIBLE);
    }

    public void showPlayPositionAlert(final long time) {
        // The dialog is skipped when the activity is already finishing.
        if (!isFinishing()) {
            String timeStr = formatTime(time);
            MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
            builder.setTitle(ralrano.core.R.string.continue_watch_title);
            builder.setMessage(String.format(getString(ralrano.core.R.string.continue_watch_message), timeStr));
            // Resume continues from the stored time, while restart plays from 0; either choice
            // dismisses the dialog first.
            builder.setOnPositiveClickListener(ralrano.core.R.string.continue_watch, new MPSAlertInterface.PositiveClickListener() {
                @Override
                public void onPositiveClick(Dialog dialog) {
                    dialog.dismiss();
                    playVideo(time);
                }
            });
            builder.setOnNegativeClickListener(ralrano.core.R.string.continue_watch_restart, new MPSAlertInterface.NegativeClickListener() {
                @Override
                public void onNegativeClick(Dialog dialog) {
                    dialog.dismiss();
                    playVideo(0L);
                }
            });
            builder.create().show();
        }
    }

    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss once an hour is reached: 3725000 gives second
     * 3725, s 5, m 62 % 60 = 2, h 1, so "01:02:05"; 125000 gives "02:05".
     */
    private String formatTime(long ms) {
        long second = ms / 1000;
        long s = second % 60;
        long m = second / 60 % 60;
        long h = second / 3600;
        return h > 0 ? String.format("%02d:%02d:%02d", h, m, s).toString() : String.format("%02d:%02d", m, s).toString();
    }

    /**
     * Reads the current position again rather than using mPreviousPlayPosition, and commit writes
     * it synchronously before the video is paused.
     */
    private void savePauseTime() {
        if (mVideoView != null) {
            long position = mVideoView.getCurrentPosition();
            mVideoPrefs.edit().putLong(mVideoUrl, position).commit();
            mVideoView.pause();
        }
    }


    /**
     * Removing the key means the next launch for this URL starts from 0 without the resume dialog.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mCompleted = true;
        mVideoPrefs.edit().remove(mVideoUrl).commit();
        finish();
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view that registers this listener.
        if (v == mBackBtn) {
            finish();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent is shown as is, for example 42 becomes "42%".
        mLoadPercent.setText(percent + "%");
    }

    /**
     * Returns true for every info code, including the ones not handled here.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            // While buffering, the overlay is shown, the old rate and percent are cleared,
            // playback pauses and play is disabled.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                mBufferLayout.setVisibility(View.VISIBLE);
                mloadRate.setText(null);
                mLoadPercent.setText(null);
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                }
                mPlayBtn.setEnabled(false);
                break;
            // Buffering end hides the overlay and starts playback, which also happens on the first
            // buffering after playVideo.
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                mBufferLayout.setVisibility(View.GONE);
                mVideoView.start();
                mZoomSwitchBtn.setEnabled(false);
                mZoomSwitchBtn.setVisibility(View.INVISIBLE);
                mPlayBtn.setEnabled(true);
                break;
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                // extra is shown as the download rate, for example 300 becomes "300kb/s".
                mloadRate.setText(extra + "kb/s" + "  ");
                break;
        }
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback speed is reset to normal, 1.0, each time a video is prepared.
        mediaPlayer.setPlaybackSpeed(1.0f);
    }
}
