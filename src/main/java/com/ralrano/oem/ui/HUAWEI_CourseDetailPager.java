/*
 * Runs a video-player activity that shows the course detail fragment and plays videos requested
 * through a static listener proxy. onCreate reads the intent extras and hands them to the
 * fragment. It also registers the activity with the proxy, and onDestroy removes it again.
 * onUpdate only sets a flag. On destroy, when the screen was not opened from a record and an
 * update arrived, the listener of the originating module is told to refresh.
 */
package com.ralrano.oem.ui;

import android.os.Bundle;
import android.util.Log;

import com.ralrano.listeners.OnUpdateListener;
import com.ralrano.listeners.OnVideoChangedListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.ui.fragments.MPSHuaWeiPublicFragment;
import com.ralrano.ui.fragments.MPSHuaWeiTaskFragment;
import com.ralrano.video.BaseVideoPlayer;

public class HUAWEI_CourseDetailPager extends BaseVideoPlayer implements OnVideoChangedListener, OnUpdateListener {

    private boolean isRecord = true;
    private final static String TAG = HUAWEI_CourseDetailPager.class.getSimpleName();
    public static MPSMonitorProxy listeners =
            new MPSMonitorProxy(OnVideoChangedListener.class, OnUpdateListener.class);
    private HUAWEI_CourseDetailFragment mCourseFragment;
    public static final int FROM_COURSE_PUBLIC = 1; // 来自课程公共库
    public static final int FROM_COURSE_TASK = 2; // 来自课程任务
    private int mFromModule = -1;
    private boolean isChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getExtras();
        // A missing key yields false here, which later permits the update notification on destroy.
        isRecord = args.getBoolean("from_record");
        // The default of -1 matches neither module constant, so no module gets notified.
        mFromModule = args.getInt("from_module", -1);
        mCourseFragment = new HUAWEI_CourseDetailFragment();
        mCourseFragment.setArguments(args);
        setContentFragment(mCourseFragment);
        listeners.addListener(this);
    }

    @Override
    protected void onDestroy() {
        listeners.removeListener(this);
        super.onDestroy();

        if (!isRecord && isChanged) {
            OnUpdateListener listener = null;
            if (mFromModule == FROM_COURSE_PUBLIC) {
                listener = (OnUpdateListener) MPSHuaWeiPublicFragment.listeners.getListener();
            } else if (mFromModule == FROM_COURSE_TASK) {
                listener = (OnUpdateListener) MPSHuaWeiTaskFragment.listeners.getListener();
            }
            if (listener != null) {
                listener.onUpdate();
            }
        }

    }

    @Override
    public void onVideoChanged(Bundle args) {
        Log.e(TAG, "onChange:课程信息：" + args);
        String url = args.getString("video_url");
        String playType = args.getString("play_type");
        // Encryption defaults to true when the caller does not supply the flag.
        boolean isEncrypt = args.getBoolean("should_encrypt_video", true);
        String title = args.getString("title");
        String id = args.getString("id");
        String urlID = args.getString("urlID");
        int ratio = args.getInt("current_ratio");
        // A play type of "1" becomes true; any other value, including null, becomes false.
        playVideo(title, url, id, urlID, ratio, isEncrypt, "1".equals(playType), isRecord);
    }

    @Override
    public void onUpdate() {
        isChanged = true;
    }
}
