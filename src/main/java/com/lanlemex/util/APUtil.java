package com.lanlemex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.security.MessageDigest;

public class APUtil {

	public static void toast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	public static boolean isNetConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static void hideSoftInputFromWindow(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * The manifest's versionName, or "" if the package can't be read.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Callers may pass a plain Context, so the intent starts a new task when it isn't an Activity.
	 */
	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void handleShare(Context context, String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, title));
	}

	/**
	 * Ends the process. Called when the main screen goes away other than through back, which
	 * would also end a download service left running, so callers skip it then.
	 */
	public static void handleExit() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/** Hex of the string's UTF-8 MD5 digest, as from toHexString. */
	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return toHexString(digest.digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Upper-case hex, two digits a byte. */
	public static String toHexString(byte[] bytes) {
		return AESUtil.toHex(bytes);
	}

	public static boolean isSDCardMounted() {
		return FileUtil.isSdcardMounted();
	}

	public static boolean isSDCardAvailability() {
		return FileUtil.isExternalWritable();
	}

	public static int getTouchSlop(Context context) {
		return ViewConfiguration.get(context).getScaledTouchSlop();
	}
}
