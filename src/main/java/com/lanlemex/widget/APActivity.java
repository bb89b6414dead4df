/*
 * A base activity that logs pause and resume and reports them to APMobStat. It tells subclasses
 * whether a resume is the first one since creation, and owns at most one progress dialog. Async
 * task results are dropped once the activity is finishing. Subclasses override onResume(boolean)
 * and onAsyncTaskFinishSafely rather than the framework callbacks.
 */
package com.lanlemex.widget;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lanlemex.task.APAsyncTask.OnAsyncTaskListener;
import com.lanlemex.util.APMobStat;
import com.lanlemex.util.LogUtil;

public class APActivity extends FragmentActivity implements OnAsyncTaskListener {
	private APProgressDialog progressDialog;
	private boolean hasResumed;
	
	protected void dismissProgressDialog() {
		if(null != progressDialog) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	@Override
	public void onAsyncTaskFinish(final String tag, final Object result) {
		// Results that arrive while the activity is finishing are discarded instead of reaching
		// subclass code.
		if(!isFinishing()) {
			onAsyncTaskFinishSafely(tag, result);
		}
	}

	public void onAsyncTaskFinishSafely(String tag, Object result) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasResumed = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.v(getClass().getSimpleName(), "onPause");
		APMobStat.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// isFirst is true only for the first resume after onCreate, because onCreate clears the
		// flag and it is set right after this call.
		onResume(!hasResumed);
		hasResumed = true;
		LogUtil.v(getClass().getSimpleName(), "onResume");
		APMobStat.onResume(this);		
	}

	protected void onResume(boolean isFirst) {
	}
	
	protected void showProgressDialog(String message) {
		// Any earlier dialog is dismissed and replaced, so only one is tracked at a time.
		if(null != progressDialog) {
			progressDialog.dismiss();
		}
		progressDialog = APProgressDialog.from(this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(message);
		progressDialog.show();
	}
}
