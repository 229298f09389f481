package com.android.galnotec.phone;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.widget.SeekBar;

/**
 * Plays one audio address for ActivityAudioPlayer and moves its seek bar along. A ringing call
 * pauses it; it goes on when the call is over.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener {

	private static final String TAG = AudioPlayer.class.getSimpleName();
	public MediaPlayer mediaPlayer;
	private ActivityAudioPlayer context;
	private String url;
	private SeekBar seekBar;
	private Handler handler = new Handler();
	private boolean prepared;
	private boolean stopped;
	/**
	 * Set when a call paused the playing audio, so only that pause is undone when it ends.
	 */
	private boolean pausedByCall;
	private int startPosition;

	/**
	 * Moves the bar once a second while playing.
	 */
	private Runnable updateProgress = new Runnable() {
		@Override
		public void run() {
			if (prepared && !stopped) {
				int duration = mediaPlayer.getDuration();
				if (duration > 0) {
					seekBar.setProgress((int) ((long) mediaPlayer.getCurrentPosition() * seekBar.getMax() / duration));
				}
				handler.postDelayed(this, 1000);
			}
		}
	};

	public AudioPlayer(ActivityAudioPlayer context, String url, SeekBar seekBar) {
		this.context = context;
		this.url = url;
		this.seekBar = seekBar;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
	}

	/**
	 * Loads the address and starts playing from msec once it is ready.
	 */
	public void play(int msec) {
		startPosition = msec;
		try {
			mediaPlayer.reset();
			prepared = false;
			stopped = false;
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "play error : " + url, e);
			context.InitPlayerError();
		}
	}

	/**
	 * Pauses a playing audio, or plays a paused one. Returns true when it is paused now.
	 */
	public boolean pause() {
		if (!prepared || stopped) {
			return true;
		}
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			return true;
		}
		mediaPlayer.start();
		handler.removeCallbacks(updateProgress);
		handler.post(updateProgress);
		return false;
	}

	/**
	 * Stops playing. The player keeps its position, so callers can still read it.
	 */
	public void stop() {
		handler.removeCallbacks(updateProgress);
		if (prepared && !stopped) {
			mediaPlayer.stop();
		}
		stopped = true;
	}

	public void callIsComing() {
		if (prepared && !stopped && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			pausedByCall = true;
		}
	}

	public void callIsDown() {
		if (pausedByCall) {
			pausedByCall = false;
			if (prepared && !stopped) {
				mediaPlayer.start();
				handler.removeCallbacks(updateProgress);
				handler.post(updateProgress);
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		if (stopped) {
			return;
		}
		if (startPosition > 0 && startPosition < mp.getDuration()) {
			mp.seekTo(startPosition);
		}
		mp.start();
		handler.post(updateProgress);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "play error " + what + "|" + extra + " : " + url);
		handler.removeCallbacks(updateProgress);
		context.InitPlayerError();
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		handler.removeCallbacks(updateProgress);
		seekBar.setProgress(seekBar.getMax());
	}
}
