// Stand-in for the iFlytek speech SDK's SpeechSynthesizer. It plays no sound but times each text
// as if it were spoken: onSpeakBegin, progress, then one onCompleted(null) after a time that grows
// with the text's length and falls with the "speed" parameter (1..100). Pausing holds the time,
// stopping or destroying drops the text without a completion. Events come on the main looper.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    /** The voices of the local engine, as "voice:display" pairs joined by ";". */
    private static final String LOCAL_SPEAKERS = "xiaoyan:小燕;xiaoyu:小宇";

    private static final long TICK_MS = 100;

    private final Map<String, String> params = new HashMap<String, String>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Utterance current;

    private SpeechSynthesizer() {
    }

    /** The local engine needs nothing to start, so listener is told 0 at once. */
    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            listener.onInit(0);
        }
        return synthesizer;
    }

    /** "params" with null clears every parameter. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        if ("local_speakers".equals(key)) {
            return LOCAL_SPEAKERS;
        }
        return params.get(key);
    }

    /** Any text still speaking is dropped first. Returns 0. */
    public int startSpeaking(String text, SynthesizerListener listener) {
        stopSpeaking();
        current = new Utterance(text == null ? "" : text, listener, durationOf(text));
        handler.post(current);
        return 0;
    }

    public void pauseSpeaking() {
        if (current != null && !current.paused) {
            current.paused = true;
            handler.removeCallbacks(current);
            current.listener.onSpeakPaused();
        }
    }

    public void resumeSpeaking() {
        if (current != null && current.paused) {
            current.paused = false;
            current.listener.onSpeakResumed();
            handler.postDelayed(current, TICK_MS);
        }
    }

    public void stopSpeaking() {
        if (current != null) {
            handler.removeCallbacks(current);
            current = null;
        }
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }

    /**
     * Time to speak text: from about 2 characters a second at speed 1 to 10 at speed 100 (6 at
     * the default 50), at least one tick.
     */
    private long durationOf(String text) {
        int speed = 50;
        try {
            speed = Integer.parseInt(params.get("speed"));
        } catch (NumberFormatException e) {
            // no or bad speed: the default
        }
        speed = Math.max(1, Math.min(100, speed));
        int length = text == null ? 0 : text.length();
        long ms = length * 1000L * 25 / (50 + 2 * speed);
        return Math.max(TICK_MS, ms);
    }

    /** One text being "spoken": runs once per tick on the main looper until its time is used. */
    private final class Utterance implements Runnable {
        final String text;
        final SynthesizerListener listener;
        final long duration;
        long elapsed = -1;
        boolean paused;

        Utterance(String text, SynthesizerListener listener, long duration) {
            this.text = text;
            this.listener = listener;
            this.duration = duration;
        }

        @Override
        public void run() {
            if (current != this) {
                return;
            }
            if (elapsed < 0) {
                elapsed = 0;
                listener.onBufferProgress(100, 0, text.length(), null);
                listener.onSpeakBegin();
                handler.postDelayed(this, TICK_MS);
                return;
            }
            elapsed = Math.min(duration, elapsed + TICK_MS);
            int percent = (int) (elapsed * 100 / duration);
            int end = (int) (text.length() * elapsed / duration);
            listener.onSpeakProgress(percent, 0, end);
            if (elapsed >= duration) {
                current = null;
                listener.onCompleted(null);
            } else {
                handler.postDelayed(this, TICK_MS);
            }
        }
    }
}
