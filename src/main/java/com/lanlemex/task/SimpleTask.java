/*
 * Runs one BaseRequest on the shared task pool and hands its response, with the tag, to the
 * listener. Build with from, then call configAndExecute, which stores the request before starting
 * so doInBackground can see it.
 */
package com.lanlemex.task;

import android.content.Context;

public class SimpleTask extends BaseTask {
	private BaseRequest request;

	private SimpleTask(Context context, String tag, APAsyncTask.OnAsyncTaskListener listener) {
		super(context, tag, listener);
	}

	public static SimpleTask from(Context context, String tag, APAsyncTask.OnAsyncTaskListener listener) {
		return new SimpleTask(context, tag, listener);
	}

	public SimpleTask configAndExecute(BaseRequest request) {
		this.request = request;
		execute();
		return this;
	}

	@Override
	protected Object doInBackground() {
		BaseResponse response = null;

		// A null request or any exception yields a null result for the listener.
		try {
			if (request != null) {
				response = request.performRequest();
			}
		} catch (Exception e) {
			response = null;
		}

		return response;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (listener != null) {
			listener.onAsyncTaskFinish(tag, result);
		}
	}
}
