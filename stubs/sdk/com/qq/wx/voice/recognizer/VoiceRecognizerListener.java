// Stand-in for the QQ voice recognizer SDK's VoiceRecognizerListener (not served by any registry): receives recording states and the recognised text.
package com.qq.wx.voice.recognizer;

public interface VoiceRecognizerListener {

    void onGetResult(VoiceRecognizerResult result);

    void onGetError(int errorCode);

    void onGetVoiceRecordState(VoiceRecordState state);

    void onVolumeChanged(int volume);
}
