/*
 * Plays a course's audio track with a seek bar, a cover image and a play/pause control, and
 * reports listening progress to the server as a percentage. onCreate copies the intent extras into
 * static fields, builds the views and the AudioPlayer, resumes from the saved "pause_pos"
 * preference, then starts a timer that checks the percentage every 30 seconds. onPause checks it
 * once more. A percentage is posted only when it is above currentRatio, and a successful post
 * raises currentRatio so the same value is not resent. The switch button saves the position and
 * passes the same extras to the video player.
 */
package com.android.galnotec.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.galnotec.phone.service.NetStateService;
import com.android.volley.Response;
import com.android.gikoomlp.phone.CourseDetailActivity;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.oem.AppConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.vov.vitamio.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ActivityAudioPlayer extends Activity {

	private AudioPlayer player;
	private TextView mTimeTotal,mTimeCurrent;
	private ImageButton mPlayPauseBtn;
	private ImageView mCourseImg,mSwitchBtn;
	private SeekBar mSeekBar;
	private ImageLoader mImageLoader = ImageLoader.getInstance();  
	private static final String TAG = ActivityAudioPlayer.class.getSimpleName();
	private static Bundle bundle = null;
	private static String bigCover = null;
	private static String audioUrl = null;
	private static String courseId = null;
	private static int currentRatio;
	private static int updateRatio;
	private static int submitRatio;
	private static boolean fromRecord;
	private DisplayImageOptions mImageOptions;
	public static Context context;
	private Timer timer;
	private VolleyRequestHelper mRequestHelper;
	private PhoneListener mPhoneListener;

	
	/**
	 * Returns at once for from_record sessions. Otherwise it schedules on timer, so timer must
	 * already exist; the first check runs after 1 s and then every 30 s.
	 */
	private void submitRatio(){
		try {
			if(fromRecord){
				return;
			}
			TimerTask task=new TimerTask(){
				@Override
				public void run() {
					Log.v("tbp", "Timertask update ratio");
					// Played percentage in integer arithmetic: 45000 ms of 180000 gives 25.
					// Anything over 95 is sent as 100, so the last few percent count as complete.
					updateRatio=player.mediaPlayer.getCurrentPosition()*100/player.mediaPlayer.getDuration();
					Log.v("stemp","currentRatio:"+currentRatio+",updateRatio:"+updateRatio);
					if(currentRatio<updateRatio&& !fromRecord){
						if(updateRatio>95){
							submitRatio=100;
						}else{
							submitRatio=updateRatio;
						}
						Log.v("stemp","update ratio action: ratio=" +submitRatio);
						doSubmitRatio();
					}					
				}				
			};
			timer.schedule(task, 1000, 30000);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_audio_play);
	        context=this;
	        mRequestHelper = new VolleyRequestHelper(this, TAG);
	        
			// The bundle is kept statically so the switch button can forward the same extras to
			// the video player.
			bundle =getIntent().getExtras();			
			fromRecord = bundle.getBoolean("from_record");
			
	        bigCover=bundle.getString("big_cover");
	        audioUrl=bundle.getString("video_url");
	        courseId=bundle.getString("id");
	        currentRatio=bundle.getInt("current_ratio");
	        
	       
	        Log.v("tbp", "audioUrl:"+audioUrl);
	        Log.v("tbp", "courseId:"+courseId);
	        Log.v("tbp", "currentRatio:"+currentRatio);
	        

	        initViews();
	        
	        // Start position in ms, written by the switch button and reset to 0 on back press.
	        int msec=PreferenceManager.getDefaultSharedPreferences(this).getInt("pause_pos", 0);
	        
	        startPlay(msec);
	        
	   
	        // Daemon timer, cancelled in onDestroy. It is created before submitRatio schedules its
	        // task on it.
	        timer=new Timer(true);
	        submitRatio();
	    }

	@Override
	protected void onResume(){
		super.onResume();
		GeneralTools.updateLanguageConfiguration(ActivityAudioPlayer.this);
	}
	@SuppressWarnings("deprecation")
	private void initViews() {
		mTimeTotal = (TextView)findViewById(io.vov.vitamio.R.id.mediacontroller_time_total);
		mTimeCurrent = (TextView)findViewById(io.vov.vitamio.R.id.mediacontroller_time_current);
		mPlayPauseBtn = (ImageButton)findViewById(io.vov.vitamio.R.id.mediacontroller_play_pause);
		mCourseImg=(ImageView)findViewById(R.id.courseImg);
		mSwitchBtn=(ImageView)findViewById(R.id.mediacontroller_switch);
		mSeekBar = (SeekBar)findViewById(io.vov.vitamio.R.id.mediacontroller_seekbar);
		mSeekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		
		mImageOptions=new DisplayImageOptions.Builder()
	    .showImageOnLoading(R.drawable.course_detail_defaut)
	    .showImageForEmptyUri(R.drawable.course_detail_defaut)
	    .showImageOnFail(R.drawable.course_detail_defaut)
	    .cacheInMemory(false)
	    .cacheOnDisc(true)
	    .considerExifParams(true)
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .build();
		mImageLoader.displayImage(bigCover,mCourseImg, mImageOptions);
		mPlayPauseBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				boolean mPaused=player.pause();
				if(mPaused){
					mPlayPauseBtn.setImageResource(io.vov.vitamio.R.drawable.mediacontroller_play);
				}else{
					mPlayPauseBtn.setImageResource(io.vov.vitamio.R.drawable.mediacontroller_pause);
				}
			}});
		
		mSwitchBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				player.stop();
				SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(ActivityAudioPlayer.this);
				// Saves the position under the key onCreate reads, and forwards currentRatio,
				// which may have risen since the extras were read.
				pref.edit().putInt("pause_pos", player.mediaPlayer.getCurrentPosition()).commit();
				Intent intent=new Intent(ActivityAudioPlayer.this,ActivityVideoPlayer.class);
				bundle.putInt("current_ratio", currentRatio);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
			
		});
		
		// ".mp3" is appended to the URL from the extras; the player receives the seek bar.
		player = new AudioPlayer(this, audioUrl+".mp3", mSeekBar);
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		mPhoneListener = new PhoneListener();
		// Call-state events reach PhoneListener until onDestroy switches it to LISTEN_NONE.
		tm.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);

	}

	private void startPlay(int msec) {
		// With an empty or missing URL nothing plays, though the timer is still started.
		if (!TextUtils.isEmpty(audioUrl)) {
			player.play(msec);
		}
	}
	/**
	 * Disables seeking, shows the play icon and shows a toast about the audio address.
	 */
	public void InitPlayerError() {
		mSeekBar.setEnabled(false);
		mPlayPauseBtn.setImageResource(io.vov.vitamio.R.drawable.mediacontroller_play);
		Toast.makeText(this, ralrano.core.R.string.audio_file_valid_address, Toast.LENGTH_LONG).show();
	}
	public void onBackPressed() {
		player.stop();
		SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(this);
		// Resets the saved position so the next start begins at 0.
		pref.edit().putInt("pause_pos", 0).commit();
		finish();
		// Also closes the video player if its static context is still set.
		if(ActivityVideoPlayer.mContext!=null)
		{
			((Activity) ActivityVideoPlayer.mContext).finish();
		}
	    super.onBackPressed();
	}
	protected void onStop() {
		super.onStop();
		if (player != null)
			player.stop();
	}
	@Override
	protected void onPause(){
		super.onPause();
		
		// Same check as the timer task, run on every pause so progress between 30 s ticks is not
		// lost.
		updateRatio=player.mediaPlayer.getCurrentPosition()*100/player.mediaPlayer.getDuration();
		Log.v("stemp","on pause currentRatio:"+currentRatio+",updateRatio:"+updateRatio);
		if(currentRatio<updateRatio&& !fromRecord){
			if(updateRatio>95){
				submitRatio=100;
			}else{
				submitRatio=updateRatio;
			}
			Log.v("stemp","on destory update ratio action: ratio=" +submitRatio);
			doSubmitRatio();
		}
	}
	@Override
	protected void onDestroy() {
		mRequestHelper.cancelRequest();
		super.onDestroy();
		
		if(timer!=null){
			timer.cancel();
		}
		if(mPhoneListener!=null){
			TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
			mPhoneListener = null;
		}
		// Clears the static reference only if it still points at this instance, so a newer
		// instance keeps its own.
		if(context==this){
			context=null;
		}
	}
	
	
	private void doSubmitRatio(){
		// With no connection nothing is sent and currentRatio stays the same, so the next check
		// tries again.
		if(NetStateService.getState()){
			String url = AppConfig.getHost() + "notification/user-task/"+courseId+"/";
	    	Map<String, Object> params = new HashMap<String, Object>();
			params.put("ratio", String.valueOf(submitRatio));
			// 3-minute timeout. On success currentRatio takes the sent value and an open course
			// detail screen is refreshed; no error listener is given.
			mRequestHelper.getJSONObject4PostWithJsonParam(url, params, 3*60*1000, true,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {						
							Log.v("stemp","update ratio success.");
							currentRatio=submitRatio;
							if(CourseDetailActivity.context!=null){
								((CourseDetailActivity) CourseDetailActivity.context).notifyRefreshData();
							}
						}
			}, null);
		}
	}
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener
	{
		int progress;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Maps bar progress to ms: with a bar max of 1000, progress 250 and a 200000 ms track
			// this gives 50000.
			this.progress = progress * player.mediaPlayer.getDuration()/ seekBar.getMax();
			long newposition = player.mediaPlayer.getDuration()* seekBar.getProgress() / seekBar.getMax();
			String time = StringUtils.generateTime(newposition);
			mTimeTotal.setText(StringUtils.generateTime(player.mediaPlayer.getDuration()));
			mTimeCurrent.setText(time);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {		
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks only when the touch ends, using the last position stored by onProgressChanged,
			// so dragging does not seek at every step.
			player.mediaPlayer.seekTo(progress);
		}
		
	}
	private final class PhoneListener extends PhoneStateListener {
		public void onCallStateChanged(int state, String incomingNumber) {
			switch(state){
			case TelephonyManager.CALL_STATE_RINGING:
				player.callIsComing();
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				player.callIsDown();
				break;
			// Off-hook needs no action; only ringing and idle are passed to the player.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			}
		}
	}
}
