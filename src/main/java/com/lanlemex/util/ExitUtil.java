package com.lanlemex.util;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * Back-to-exit: the first press only prompts; a second one within EXIT_INTERVAL lets the caller
 * close.
 */
public class ExitUtil {
	private static final long EXIT_INTERVAL = 2000;

	private Context context;
	private long lastPressTime;

	private ExitUtil(Context context) {
		this.context = context;
	}

	public static ExitUtil fromContext(Context context) {
		return new ExitUtil(context);
	}

	/**
	 * Returns true when this press was handled here (the prompt), false when the caller should
	 * close.
	 */
	public boolean exit() {
		long now = SystemClock.uptimeMillis();
		if (lastPressTime != 0 && now - lastPressTime < EXIT_INTERVAL) {
			lastPressTime = 0;
			return false;
		}
		lastPressTime = now;
		APUtil.toast(context, "再按一次退出", Toast.LENGTH_SHORT);
		return true;
	}
}
