package com.android.galnotec.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.gikoomlp.phone.util.Tools;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;
import com.ralrano.video.BaseVideoPlayer;

import ralrano.core.share.ReportParams;
import ralrano.core.share.ShareModel;
import ralrano.core.share.SharedDialog;

import io.vov.vitamio.MediaPlayer;

/**
 * Plays one video full screen: a local file (play_type "1") or a remote address (play_type "2").
 * A course video can switch to its audio, and a notice video can be shared.
 */
public class ActivityVideoPlayer extends BaseVideoPlayer {

	/**
	 * The player that was opened last; ActivityAudioPlayer finishes it when the user backs out.
	 */
	public static Context mContext;
	private Bundle bundle;
	private View mShareBtn;
	private View mSwitchBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		bundle = getIntent().getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}

		// The video fills the screen; there is no content below it.
		ViewGroup.LayoutParams params = mVideoLayout.getLayoutParams();
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		mVideoLayout.setLayoutParams(params);
		mContentLayout.setVisibility(View.GONE);

		String url = bundle.getString("video_url");
		boolean isLocal = "1".equals(bundle.getString("play_type"));
		String id = bundle.getString("id");
		// Nothing is reported when opened from the learning record or from the course library,
		// whose sections are no user tasks.
		boolean isRecord = bundle.getBoolean("from_record") || bundle.getBoolean("from_huawei_course_lib");
		// Downloads are stored encrypted in the download folder; recordings lie elsewhere.
		boolean isEncrypt = bundle.getBoolean("should_encrypt_video",
				isLocal && url != null && url.startsWith(Tools.getSavePath(null)));

		mSwitchBtn = findViewById(R.id.mediacontroller_switch);
		mSwitchBtn.setOnClickListener(this);
		// The audio of a course video lies at its address with ".mp3" appended.
		if (!isLocal && !TextUtils.isEmpty(id)) {
			mSwitchBtn.setVisibility(View.VISIBLE);
		}
		mShareBtn = findViewById(R.id.video_share_btn);
		mShareBtn.setOnClickListener(this);
		if (bundle.getBoolean("share_able")) {
			mShareBtn.setVisibility(View.VISIBLE);
		}

		playVideo(bundle.getString("title"), url, id, bundle.getString("urlID"),
				bundle.getInt("current_ratio"), isEncrypt, isLocal, isRecord);
	}

	@Override
	public void onClick(View v) {
		if (v == mSwitchBtn) {
			Intent intent = new Intent(this, ActivityAudioPlayer.class);
			// Passes on the accepted ratio under the key the audio player reads.
			bundle.putInt("current_ratio", getCurrentRatio());
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		} else if (v == mShareBtn) {
			ReportParams reportParams = new ReportParams();
			reportParams.setReportUrl(AppConfig.getHost() + "social/sharenotice/");
			reportParams.setNoticeId(bundle.getString("notice_id"));
			reportParams.setToken(Preferences.getString("token", ""));
			ShareModel model = (ShareModel) bundle.getSerializable("share_entity");
			new SharedDialog(this, model, reportParams, SharedDialog.Config.BASE,
					AppConfig.getDomain(), null).show();
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		super.onCompletion(mp);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (mContext == this) {
			mContext = null;
		}
		super.onDestroy();
	}
}
