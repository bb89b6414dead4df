/*
 * Base class for the requests here: it derives the action from the class name and does nothing
 * before running.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

import java.util.Locale;

/**
 * 请求的基类。action为类名去掉"Request"后的小写，如LoginKuaiTingRequest为loginkuaiting。
 */
public abstract class SimpleRequest extends JsonRequest {

	public SimpleRequest(Context context) {
		super(context);
	}

	@Override
	public String getAction() {
		String name = getClass().getSimpleName();
		// Subclass names must end in Request, since seven characters are cut off. Locale.US keeps
		// the lowercasing the same on every device locale.
		return name.substring(0, name.length() - "Request".length()).toLowerCase(Locale.US);
	}

	@Override
	public void onPreExecute() {
	}
}
