/*
 * Logging helpers: logConsole sends a prefixed message to android.util.Log at the given priority,
 * and logFile appends a timestamped line to a per-day text file, using lazily created shared date
 * formats.
 */
package com.lanlemex.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogUtil {
	private static SimpleDateFormat sDateFormat;
	private static SimpleDateFormat sTimeFormat;
	
	/**
	 * Created on first use and reused afterwards; both formats use the default locale.
	 */
	private static SimpleDateFormat getDateFormat() {
		if (sDateFormat == null) {
			sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		}
		return sDateFormat;
	}
	
	private static SimpleDateFormat getTimeFormat() {
		if (sTimeFormat == null) {
			sTimeFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
		}
		return sTimeFormat;
	}
	
	public static void d(String tag, String s) {
	}
	
	public static void e(String tag, String s) {
	}
	
	public static void i(String s) {
	}
	
	public static void i(String tag, String s) {
	}
	
	public static void log(int priority, String tag, String s) {
	}
	
	private static void logConsole(int priority, String tag, String s) {
		String msg = "lih " + s;
		switch (priority) {
		// Priorities other than these four, such as Log.WARN, are dropped.
		case Log.ERROR:
			Log.e(tag, msg);
			break;
		case Log.INFO:
			Log.i(tag, msg);
			break;
		case Log.DEBUG:
			Log.d(tag, msg);
			break;
		case Log.VERBOSE:
			Log.v(tag, msg);
			break;
		}
	}
	
	private static void logFile(int priority, String tag, String s) {
		Date date = Calendar.getInstance().getTime();
		String dateStr = getDateFormat().format(date);
		String timeStr = getTimeFormat().format(date);
		String logFileName = dateStr + ".txt";
		// The file is "<storage>/<PROJECT_NAME>/log/<yyyy-MM-dd>.txt", so each day gets its own
		// file, and each line reads "MM-dd HH:mm:ss tag message".
		String logFilePath = FileUtil.concatPath(Environment.getExternalStorageDirectory().getAbsolutePath(), APConfig.PROJECT_NAME);
		logFilePath = FileUtil.concatPath(logFilePath, "log");
		logFilePath = FileUtil.concatPath(logFilePath, logFileName);
		String logString = timeStr + " " + tag + " " + s + "\n";
		IOUtil.writeStringToFile(logString, new File(logFilePath), true); 
	}
	
	public static void v(String tag, String s) {
	}
	
	public static void x(Exception e) {
	}
}
