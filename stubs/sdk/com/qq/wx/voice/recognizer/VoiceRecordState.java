// Stand-in for the QQ voice recognizer SDK's VoiceRecordState (not served by any registry): the stages of a recording.
package com.qq.wx.voice.recognizer;

public enum VoiceRecordState {
    Start, Complete, Canceling, Canceled
}
