// Stand-in for the Baidu Mobstat analytics SDK's StatService: the app reports each activity's pause
// and resume; here nothing is recorded or sent.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
