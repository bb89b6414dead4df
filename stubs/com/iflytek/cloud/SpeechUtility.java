// Stand-in for the iFlytek speech SDK's SpeechUtility: the app-wide handle made once at start-up.
// The speech service it reports on is the stand-in SpeechSynthesizer/SpeechRecognizer in this
// package, which ship with the app, so it is always installed and has no settings screen.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    /** params is "appid=..."; the local service needs none of it. */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility();
        return utility;
    }

    /** The handle made by createUtility, or null before it. */
    public static synchronized SpeechUtility getUtility() {
        return utility;
    }

    public boolean checkServiceInstalled() {
        return true;
    }

    /** Where the service would be downloaded: nowhere outside, as it ships with the app. */
    public String getComponentUrl() {
        return "http://127.0.0.1/";
    }

    /** There are no engine settings beyond the voice and speed the app sets; opens nothing. */
    public boolean openEngineSettings(String page) {
        return false;
    }
}
