/*
 * Runs one JsonRequest in BaseTask's background step and parses the reply into the class given to
 * configAndExecute. The result goes to the listener along with the tag. The result is null when
 * there is no request or when any exception is thrown.
 */
package com.drabelix.reader.internal.json.task;

import android.content.Context;

import com.lanlemex.task.APAsyncTask.OnAsyncTaskListener;
import com.lanlemex.task.BaseTask;
import com.lanlemex.util.LogUtil;
import com.drabelix.reader.internal.json.request.JsonRequest;
import com.drabelix.reader.internal.json.response.JsonResponse;

public class SimpleJsonTask extends BaseTask {

	private JsonRequest request;
	private Class classOfResponse;
	private SimpleJsonTask(Context ctx, String tag, OnAsyncTaskListener l) {
		super(ctx, tag, l);
	}
	
	public static SimpleJsonTask from(Context ctx, String tag, OnAsyncTaskListener l) {
		return new SimpleJsonTask(ctx, tag, l);
	}
	
	/**
	 * Both fields are stored before execute() so that doInBackground can read them. The task is
	 * returned for chaining.
	 */
	public <T> SimpleJsonTask configAndExecute(JsonRequest req, Class<T> clazz) {
		this.request = req;
		this.classOfResponse = clazz;
		execute();
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground() {
		try {
			if (request != null) {
				// A reply that is not a JsonResponse throws ClassCastException here, and the catch
				// logs it and returns null.
				return (JsonResponse) request.performRequest(classOfResponse);
			} 
		} catch (Exception e) {
			LogUtil.e("SimpleJsonTask", e.getMessage());
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (listener != null) {
			listener.onAsyncTaskFinish(tag, result);
		}
	}

}
