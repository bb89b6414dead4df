/*
 * Keeps one process-wide holder of the application context, a TaskManager and a LocalBundle,
 * created lazily by the first getInstance call. Later calls return that same object and ignore the
 * context they pass.
 */
package com.drabelix.reader.internal;

import android.content.Context;

import com.lanlemex.util.LocalBundle;
import com.drabelix.reader.internal.task.TaskManager;

public final class AppHolder {
	private static AppHolder instance = null;
	protected Context context;
	private TaskManager taskManager;
	private LocalBundle bundle;
	
	private AppHolder(Context context) {
		// Storing the application context rather than the given one keeps this long-lived object
		// from holding on to an activity or other short-lived context.
		this.context = context.getApplicationContext();
		this.taskManager = new TaskManager();
		this.bundle = new LocalBundle();
	}
	
	public static AppHolder getInstance(Context context) {
		if (instance == null) 
			instance = new AppHolder(context);
		return instance;
	}
	
	public final TaskManager getTaskManager() {
		return taskManager;
	}
	
	public final LocalBundle getBundle() {
		return bundle;
	}
	
}
