// Stand-in for the iFlytek speech SDK's SynthesizerListener: the events of one startSpeaking.
package com.iflytek.cloud;

import android.os.Bundle;

public interface SynthesizerListener {

    void onSpeakBegin();

    void onBufferProgress(int percent, int beginPos, int endPos, String info);

    void onSpeakPaused();

    void onSpeakResumed();

    void onSpeakProgress(int percent, int beginPos, int endPos);

    /** Called once when the text has been spoken; error is null on success. */
    void onCompleted(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
