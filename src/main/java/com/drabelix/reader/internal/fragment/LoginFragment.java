/*
 * Signs a user in with a phone number and password. onClick validates the input, starts a login
 * request and sets loggingIn to block repeat taps. onAsyncTaskFinish clears that flag and, on ret
 * "1", saves the returned profile together with the typed password into local UserInfo. It then
 * queues a bookshelf sync and finishes the activity with RESULT_OK. The register link asks the
 * host SignActivity to switch to the sign-up fragment.
 */
package com.drabelix.reader.internal.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlemex.task.APAsyncTask.OnAsyncTaskListener;
import com.lanlemex.util.APUtil;
import com.lanlemex.widget.APActionBar;
import com.lanlemex.widget.APActionBar.OnActionBarListener;
import com.drabelix.reader.internal.AppHolder;
import com.drabelix.reader.internal.StringIds;
import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.activity.SignActivity;
import com.drabelix.reader.internal.json.entity.UserInfo;
import com.drabelix.reader.internal.json.request.LoginKuaiTingRequest;
import com.drabelix.reader.internal.json.response.LoginKuaiTingResponse;
import com.drabelix.reader.internal.json.task.SimpleJsonTask;
import com.drabelix.reader.internal.task.SyncBookShelfTask;

/**
 * 登录界面。
 * 
 */
public final class LoginFragment extends BaseFragment implements
		OnClickListener, OnAsyncTaskListener, OnActionBarListener {
	private APActionBar actionBar;
	private EditText phoneInput, passwordInput;
	private Button loginButton;
	private TextView registerLink;

	/**
	 * Guards against a second login request while one is in flight; cleared in onAsyncTaskFinish.
	 */
	private boolean loggingIn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(LayoutIds2.fragmentLogin, container, false);
		actionBar = (APActionBar) contentView
				.findViewById(ViewIds.actionBar);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("用户登录");
		actionBar.setOnActionBarListener(this);
		phoneInput = (EditText) contentView
				.findViewById(ViewIds.phone);
		passwordInput = (EditText) contentView
				.findViewById(ViewIds.password);
		loginButton = (Button) contentView
				.findViewById(ViewIds.submit);
		registerLink = (TextView) contentView
				.findViewById(ViewIds.signUp);
		loginButton.setOnClickListener(this);
		registerLink.setOnClickListener(this);
		return contentView;
	}

	@Override
	public void onAction(APActionBar actionBar, int position, View itemView) {

	}

	@Override
	public void onActionUp(APActionBar actionBar) {
		// Up reports RESULT_CANCELED, so the caller can tell that no login happened.
		getActivity().setResult(Activity.RESULT_CANCELED);
		getActivity().finish();
	}

	@Override
	public void onAsyncTaskFinish(String asyncId, Object result) {
		// The callback may run after detachment or while the activity is finishing; no UI work is
		// done then.
		if (getActivity() == null)
			return;
		if (getActivity().isFinishing())
			return;
		// asyncId is not checked: the only task this fragment starts is created with a null id,
		// and every result is treated as a login response.
		LoginKuaiTingResponse response = (LoginKuaiTingResponse) result;
		dismissProgressDialog();
		loggingIn = false;
		if (response != null) {
			String ret = response.getRet();
			if ("1".equals(ret)) {
				/*
				 * 登录成功之后，把登录响应结果简单保存。
				 */
				getActivity().setResult(Activity.RESULT_OK);
				// The stored record is loaded and then partly overwritten, so fields not set here
				// keep their stored values; the password comes from the input field rather than
				// from the response.
				UserInfo.readFromLocal(getActivity()).setUid(response.getUid())
						.setUsername(response.getUsername())
						.setPassword(passwordInput.getText().toString())
						.setNickname(response.getNickname())
						.setExperience(response.getExperience())
						.setContributions(response.getContributions())
						.setReviewcount(response.getReviewcount())
						.setImage(response.getImage())
						.setPersonalizedsignature(response.getPersonalizedsignature())
						.writeIntoLocal(getActivity());
				APUtil.toast(getActivity(), "登录成功", Toast.LENGTH_SHORT);
				// The sync task is handed to the task manager held by AppHolder, not to this
				// fragment, just before the activity finishes.
				SyncBookShelfTask task = new SyncBookShelfTask(getActivity());
				AppHolder.getInstance(getActivity()).getTaskManager()
						.addTask(task);
				getActivity().finish();
			} else {
				// Codes 2, 3 and 4 get their own messages; anything else, including null, becomes
				// the unknown-error text.
				String msg = "";
				if ("2".equals(ret)) {
					msg = "用户名已存在";
				} else if ("3".equals(ret)) {
					msg = "密码错误";
				} else if ("4".equals(ret)) {
					msg = "登录异常";
				}
				if (TextUtils.isEmpty(msg)) {
					msg = "未知错误";
				}
				APUtil.toast(getActivity(), msg, Toast.LENGTH_SHORT);
			}
		} else {
			APUtil.toast(getActivity(), "网络错误", Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onClick(View v) {
		if (loginButton == v) {
			if (loggingIn) {
				return;
			}
			// The phone is trimmed, so spaces alone count as empty; the password is not trimmed,
			// so spaces count toward its 6 to 16 character length.
			String phone = phoneInput.getText().toString().trim();
			String password = passwordInput.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				APUtil.toast(getActivity(), "请输入手机号",
						Toast.LENGTH_SHORT);
				return;
			}
			int length = password.length();
			if (!(length >= 6 && length <= 16)) {
				APUtil.toast(getActivity(), "请输入6到16位密码",
						Toast.LENGTH_SHORT);
				return;
			}
			LoginKuaiTingRequest request = new LoginKuaiTingRequest(
					getActivity());
			request.setUsername(phone);
			request.setPassword(password);
			SimpleJsonTask task = SimpleJsonTask.from(getActivity(), null,
					this);
			task.configAndExecute(request, LoginKuaiTingResponse.class);
			loggingIn = true;
			showProgressDialog(getString(StringIds.loading));
		} else if (registerLink == v) {
			// The keyboard is hidden before the swap; the cast requires the host activity to be a
			// SignActivity.
			APUtil.hideSoftInputFromWindow(getActivity(), phoneInput);
			((SignActivity) getActivity()).showFragment("tag_sign_up");
		}
	}
}
