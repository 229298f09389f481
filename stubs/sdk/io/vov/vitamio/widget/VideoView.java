// Stand-in for the Vitamio SDK's VideoView (not served by any registry): holds Android's own android.widget.VideoView and hands the Vitamio calls and listeners on to it.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import io.vov.vitamio.MediaPlayer;

/**
 * Vitamio gives positions as long, which android.widget.VideoView's int getCurrentPosition() can't
 * override, so the Android view is a child here rather than the base class.
 */
public class VideoView extends FrameLayout {

    private final android.widget.VideoView mVideoView;
    private MediaPlayer mMediaPlayer;
    private android.media.MediaPlayer mAndroidPlayer;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoView = new android.widget.VideoView(context);
        addView(mVideoView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mVideoView.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                mp.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
                        if (mOnBufferingUpdateListener != null) {
                            mOnBufferingUpdateListener.onBufferingUpdate(wrap(mp), percent);
                        }
                    }
                });
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(wrap(mp));
                }
                // Vitamio buffers before it plays and reports the end of that first buffering;
                // a prepared Android player has its first buffer, so that is reported here.
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(wrap(mp), MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
                }
            }
        });
        mVideoView.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(wrap(mp));
                }
            }
        });
        mVideoView.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                return mOnInfoListener != null && mOnInfoListener.onInfo(wrap(mp), what, extra);
            }
        });
    }

    private MediaPlayer wrap(android.media.MediaPlayer mp) {
        if (mp != mAndroidPlayer) {
            mAndroidPlayer = mp;
            mMediaPlayer = new MediaPlayer(mp);
        }
        return mMediaPlayer;
    }

    public void setVideoPath(String path) {
        mVideoView.setVideoPath(path);
    }

    public void setMediaController(MediaController controller) {
        mVideoView.setMediaController(controller);
        // Android attaches the controller only once a source is opened; Vitamio's works at once.
        controller.setMediaPlayer(mVideoView);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void start() {
        mVideoView.start();
    }

    public void pause() {
        mVideoView.pause();
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    public long getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    public long getDuration() {
        return mVideoView.getDuration();
    }

    public void seekTo(long msec) {
        mVideoView.seekTo((int) msec);
    }
}
