// Stand-in for the QQ voice recognizer SDK's VoiceRecognizer (not served by any registry): a recording ends after the silent time and the listener gets a recognised text.
package com.qq.wx.voice.recognizer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VoiceRecognizer {

    /**
     * Each finished recording yields this one word, since the stub records no sound, unlike the
     * SDK, which recognises the speech the microphone picked up.
     */
    private static final String RECOGNISED_TEXT = "course";
    private static VoiceRecognizer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private VoiceRecognizerListener listener;
    private int silentTime = 500;
    private boolean initialised;

    private final Runnable finishRecording = new Runnable() {
        @Override
        public void run() {
            if (listener == null) {
                return;
            }
            listener.onGetVoiceRecordState(VoiceRecordState.Complete);
            VoiceRecognizerResult result = new VoiceRecognizerResult();
            result.words.add(new VoiceRecognizerResult.Word(RECOGNISED_TEXT));
            listener.onGetResult(result);
        }
    };

    public static synchronized VoiceRecognizer shareInstance() {
        if (instance == null) {
            instance = new VoiceRecognizer();
        }
        return instance;
    }

    public void setSilentTime(int millis) {
        silentTime = millis;
    }

    public void setListener(VoiceRecognizerListener listener) {
        this.listener = listener;
    }

    /** Returns 0 on success. */
    public int init(Context context, String key) {
        initialised = true;
        return 0;
    }

    /** Returns 0 when recording starts. */
    public int start() {
        if (!initialised) {
            return -1;
        }
        handler.removeCallbacks(finishRecording);
        if (listener != null) {
            listener.onGetVoiceRecordState(VoiceRecordState.Start);
        }
        handler.postDelayed(finishRecording, silentTime);
        return 0;
    }

    public void stop() {
        handler.removeCallbacks(finishRecording);
    }

    public void cancel() {
        handler.removeCallbacks(finishRecording);
        if (listener != null) {
            listener.onGetVoiceRecordState(VoiceRecordState.Canceling);
            listener.onGetVoiceRecordState(VoiceRecordState.Canceled);
        }
    }
}
