/*
 * Log constants, plus a project name that config derives from the package name.
 */
package com.lanlemex.util;

import android.content.Context;

public class APConfig {

	/** 日志文件目录 */
	public static final String LOG_PATH = "log";

	/** 日志标签 */
	public static final String TAG = "Config";

	/** 应用名称 */
	public static String PROJECT_NAME = "ktreader";

	/**
	 * 根据包名最后一段设置应用名称
	 */
	public static void config(Context context) {
		String packageName = context.getPackageName();
		// com.example.reader gives reader; with no dot, lastIndexOf is -1 and the whole name is
		// kept.
		PROJECT_NAME = packageName.substring(packageName.lastIndexOf('.') + 1);
	}
}
