// Stand-in for the Umeng social SDK's UMSocialService (not served by any registry): sharing reports each post as sent (start, then complete with 200) to its listeners.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {

    private final SocializeEntity entity;
    private final SocializeConfig config = new SocializeConfig();
    private final List<SnsPostListener> listeners = new ArrayList<SnsPostListener>();
    private String shareContent;
    private UMImage shareMedia;

    UMSocialService(String descriptor) {
        entity = new SocializeEntity(descriptor);
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setShareMedia(UMImage media) {
        shareMedia = media;
    }

    public void registerListener(SnsPostListener listener) {
        listeners.add(listener);
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void postShare(Context context, final SHARE_MEDIA platform, SnsPostListener listener) {
        final List<SnsPostListener> targets = new ArrayList<SnsPostListener>(listeners);
        if (listener != null) {
            targets.add(listener);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (SnsPostListener l : targets) {
                    l.onStart();
                }
                for (SnsPostListener l : targets) {
                    l.onComplete(platform, 200, entity);
                }
            }
        });
    }
}
