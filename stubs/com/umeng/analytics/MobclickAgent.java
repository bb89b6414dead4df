// Stand-in for the Umeng analytics SDK's MobclickAgent: the app reports each activity's pause and
// resume; here nothing is recorded or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
