/*
 * Lifecycle hooks whose bodies are empty, so calling them does nothing.
 */
package com.lanlemex.util;

import android.content.Context;

public class APMobStat {

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}

}
