/*
 * Stores the context, tag and listener that tasks share; the tag is handed back to the listener
 * with the result.
 */
package com.lanlemex.task;

import android.content.Context;

public abstract class BaseTask extends APAsyncTask {
	protected APAsyncTask.OnAsyncTaskListener listener;
	protected String tag;
	protected Context context;

	public BaseTask(Context context, String tag, APAsyncTask.OnAsyncTaskListener listener) {
		this.context = context;
		this.tag = tag;
		this.listener = listener;
	}
}
