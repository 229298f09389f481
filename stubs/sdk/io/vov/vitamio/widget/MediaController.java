// Stand-in for the Vitamio SDK's MediaController (not served by any registry): Android's own android.widget.MediaController, laid out by the app's layout with Vitamio's ids.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import io.vov.vitamio.R;
import io.vov.vitamio.utils.StringUtils;

/**
 * The controller stands in the layout with its own children (play/pause, seek bar, times), so it
 * keeps them, needs no anchor, and shows or hides itself in place.
 */
public class MediaController extends android.widget.MediaController {

    private static final int DEFAULT_TIMEOUT = 3000;

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }

    private MediaPlayerControl mPlayer;
    private OnShownListener mShownListener;
    private OnHiddenListener mHiddenListener;
    private boolean mShowing;
    private boolean mDragging;
    private ImageView mPauseButton;
    private SeekBar mProgress;
    private TextView mEndTime;
    private TextView mCurrentTime;

    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            long pos = setProgress();
            if (!mDragging && mShowing && mPlayer != null && mPlayer.isPlaying()) {
                postDelayed(this, 1000 - (pos % 1000));
            }
        }
    };

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mPauseButton = (ImageView) findViewById(R.id.mediacontroller_play_pause);
        if (mPauseButton != null) {
            mPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPlayer == null) {
                        return;
                    }
                    if (mPlayer.isPlaying()) {
                        mPlayer.pause();
                    } else {
                        mPlayer.start();
                    }
                    updatePausePlay();
                    show(DEFAULT_TIMEOUT);
                }
            });
        }
        mProgress = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
        if (mProgress != null) {
            mProgress.setMax(1000);
            mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                    mDragging = true;
                    show(3600000);
                    removeCallbacks(mShowProgress);
                }

                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    if (!fromUser || mPlayer == null) {
                        return;
                    }
                    long newPosition = (long) mPlayer.getDuration() * progress / 1000L;
                    mPlayer.seekTo((int) newPosition);
                    if (mCurrentTime != null) {
                        mCurrentTime.setText(StringUtils.generateTime(newPosition));
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                    mDragging = false;
                    setProgress();
                    updatePausePlay();
                    show(DEFAULT_TIMEOUT);
                }
            });
        }
        mEndTime = (TextView) findViewById(R.id.mediacontroller_time_total);
        mCurrentTime = (TextView) findViewById(R.id.mediacontroller_time_current);
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        super.setMediaPlayer(player);
        mPlayer = player;
        updatePausePlay();
    }

    /** The controller keeps its place in the layout. */
    @Override
    public void setAnchorView(View view) {
    }

    public void setOnShownListener(OnShownListener l) {
        mShownListener = l;
    }

    public void setOnHiddenListener(OnHiddenListener l) {
        mHiddenListener = l;
    }

    @Override
    public void show(int timeout) {
        if (!mShowing) {
            setVisibility(View.VISIBLE);
            mShowing = true;
            if (mShownListener != null) {
                mShownListener.onShown();
            }
        }
        updatePausePlay();
        removeCallbacks(mShowProgress);
        post(mShowProgress);
        removeCallbacks(mFadeOut);
        if (timeout != 0) {
            postDelayed(mFadeOut, timeout);
        }
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public void hide() {
        if (mShowing) {
            removeCallbacks(mShowProgress);
            removeCallbacks(mFadeOut);
            setVisibility(View.GONE);
            mShowing = false;
            if (mHiddenListener != null) {
                mHiddenListener.onHidden();
            }
        }
    }

    private long setProgress() {
        if (mPlayer == null || mDragging) {
            return 0;
        }
        long position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        if (mProgress != null && duration > 0) {
            mProgress.setProgress((int) (1000L * position / duration));
        }
        if (mEndTime != null) {
            mEndTime.setText(StringUtils.generateTime(duration));
        }
        if (mCurrentTime != null) {
            mCurrentTime.setText(StringUtils.generateTime(position));
        }
        return position;
    }

    private void updatePausePlay() {
        if (mPauseButton == null || mPlayer == null) {
            return;
        }
        mPauseButton.setImageResource(mPlayer.isPlaying() ? R.drawable.mediacontroller_pause
                : R.drawable.mediacontroller_play);
    }
}
