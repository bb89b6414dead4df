/*
 * Runs doInBackground on a pool thread at background priority, then posts the result through one
 * shared handler. onPostExecute then runs on that handler's thread unless cancel was called first.
 * execute uses the shared task pool, while executeOnExecutor accepts any executor. Each instance
 * wraps a single FutureTask, so a repeat execute does no new work.
 */
package com.lanlemex.task;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.lanlemex.util.APThreadPool;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

public abstract class APAsyncTask {

	static class AsyncTaskResult {
		APAsyncTask mTask;
		Object mData;

		AsyncTaskResult(APAsyncTask task, Object data) {
			this.mTask = task;
			this.mData = data;
		}
	}

	static class InternalHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			AsyncTaskResult result = (AsyncTaskResult) msg.obj;
			if (!result.mTask.cancel) {
				result.mTask.onPostExecute(result.mData);
			}
		}
	}
	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that first loads
	 * this class.
	 */
	private static final InternalHandler sHandler = new InternalHandler();
	
	public interface OnAsyncTaskListener {
		void onAsyncTaskFinish(String tag, Object result);
	}

	boolean cancel;

	private Callable<Object> mWorker = new Callable<Object>() {
		@Override
		public Object call() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			return postResult(doInBackground());
		}
	};

	private FutureTask<Object> mFuture = new FutureTask<Object>(mWorker) {
		@Override
		protected void done() {
		}
	};

	public APAsyncTask() {
	}

	protected abstract Object doInBackground();

	public void cancel() {
		// Only suppresses onPostExecute; the background work still runs to completion.
		this.cancel = true;
	}

	public void execute() {
		executeOnExecutor(APThreadPool.getTaskInstance().getExecutor());
	}

	public void executeOnExecutor(Executor executor) {
		executor.execute(this.mFuture);
	}

	protected abstract void onPostExecute(Object result);

	final Object postResult(Object result) {
		sHandler.obtainMessage(0, new AsyncTaskResult(this, result)).sendToTarget();
		return result;
	}
}
