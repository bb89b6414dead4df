// Stand-in for the iFlytek speech SDK's SpeechRecognizer. The app only sets its dictation
// parameters and frees it; the listening itself is done by ui.RecognizerDialog, which here takes
// typed words as there is no microphone engine.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechRecognizer {

    private SpeechRecognizer() {
    }

    /** Needs nothing to start, so listener is told 0 at once. */
    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            listener.onInit(0);
        }
        return recognizer;
    }

    /** The dictation runs in ui.RecognizerDialog, so nothing here reads the parameters. */
    public boolean setParameter(String key, String value) {
        return true;
    }

    /** No session runs in the recognizer itself, so there is nothing to cancel. */
    public void cancel() {
    }

    public boolean destroy() {
        return true;
    }
}
