/*
 * A base fragment that mirrors APActivity. It tracks the first resume per view creation, logs
 * pause and resume, and drops async results once the host activity is gone or finishing. When the
 * host is an APActivity, progress dialogs go through the host, so the two share one dialog. The
 * handle* methods are empty defaults for subclasses to override.
 */
package com.lanlemex.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlemex.task.APAsyncTask.OnAsyncTaskListener;
import com.lanlemex.util.LogUtil;

public class APFragment extends Fragment implements OnAsyncTaskListener {
	private APProgressDialog progressDialog;
	private boolean hasResumed;

	protected void dismissProgressDialog() {
		Activity activity = getActivity();
		if(!activity.isFinishing()) {
			// With an APActivity host the host's dialog is dismissed; otherwise this fragment's
			// own dialog is dismissed and cleared.
			if(activity instanceof APActivity) {
				((APActivity)activity).dismissProgressDialog();
			} else {
				if(null != progressDialog) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {}

	public boolean handleBack() {
		return false;
	}

	public void handleTabChanged(String tabId) {}

	@Override
	public void onAsyncTaskFinish(final String tag, final Object result) {
		FragmentActivity activity = getActivity();
		// getActivity returns null once the fragment is detached, so results are dropped when the
		// host is null as well as when it is finishing.
		if(null != activity && !activity.isFinishing()) {
			onAsyncTaskFinishSafely(tag, result);
		}
	}

	public void onAsyncTaskFinishSafely(String tag, Object result) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The first-resume flag is reset on each view creation, so a fragment whose view is
		// rebuilt gets onResume(true) again. No view is returned.
		hasResumed = false;
		return null;
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.v(getClass().getSimpleName(), "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		onResume(!hasResumed);
		hasResumed = true;
		LogUtil.v(getClass().getSimpleName(), "onResume");
	}

	public void onResume(boolean isFirst) {
	}

	protected void showProgressDialog(String message) {
		Activity activity = getActivity();
		if(!activity.isFinishing()) {
			// Delegating to an APActivity host keeps a single dialog shared by the activity and
			// its fragments.
			if(activity instanceof APActivity) {
				((APActivity)activity).showProgressDialog(message);
			} else {
				if(null != progressDialog) {
					progressDialog.dismiss();
				}
				progressDialog = APProgressDialog.from(getActivity());
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage(message);
				progressDialog.show();
			}
		}
	}
}
