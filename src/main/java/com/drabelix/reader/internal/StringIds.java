/*
 * Maps string resource names to the int ids in the generated R, as ids for Context.getString and
 * similar calls.
 */
package com.drabelix.reader.internal;

/**
 * String resources. Compile-time constants taken from the generated R: callers embed the values and
 * need recompiling when the resources change.
 */
public final class StringIds {
	public static final int ERR_CLIENT_REQUEST = R.string.err_client_request;
	/**
	 * LOADING and loading hold the same id. The same holds for loadFailed and load_failed,
	 * networkError and network_error, and shareContent and share_content.
	 */
	public static final int LOADING = R.string.loading;
	public static final int appName = R.string.app_name;
	public static final int f = R.string.report_failed;
	public static final int g = R.string.submitting_message;
	public static final int loadFailed = R.string.load_failed;
	public static final int load_failed = R.string.load_failed;
	public static final int loading = R.string.loading;
	public static final int networkError = R.string.network_error;
	public static final int network_error = R.string.network_error;
	public static final int noPickerApp = R.string.no_picker_app;
	public static final int pleaseWait = R.string.please_wait;
	public static final int shareContent = R.string.share_content;
	public static final int share_content = R.string.share_content;
	public static final int speech_app_id = R.string.speech_app_id;
	public static final int submitting_message = R.string.submitting_message;
}
