/*
 * Creates an account from a phone number, nickname, password and gender choice. Two tappable rows
 * act like a radio pair over their checkboxes. onClick validates the fields, sends the
 * registration request and sets registering to block repeats. On ret "1", onAsyncTaskFinish stores
 * the returned uid with the typed phone, nickname and password in local UserInfo and finishes with
 * RESULT_OK. Up returns to the sign-in fragment inside the same SignActivity instead of closing
 * it.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanlemex.task.APAsyncTask.OnAsyncTaskListener;
import com.lanlemex.util.APUtil;
import com.lanlemex.widget.APActionBar;
import com.lanlemex.widget.APActionBar.OnActionBarListener;
import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.StringIds;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.activity.SignActivity;
import com.drabelix.reader.internal.json.entity.UserInfo;
import com.drabelix.reader.internal.json.request.RegKuaiTingRequest;
import com.drabelix.reader.internal.json.response.RegKuaiTingResponse;
import com.drabelix.reader.internal.json.task.SimpleJsonTask;

/**
 * 注册界面。
 * 
 */
public final class RegisterFragment extends BaseFragment implements
		OnClickListener, OnAsyncTaskListener, OnActionBarListener {
	private APActionBar actionBar;
	private EditText phoneInput, nicknameInput, passwordInput;
	private Button registerButton;
	/**
	 * The rows take the taps; tapping a row checks its box and clears the other one.
	 */
	private LinearLayout maleLayout, femaleLayout;
	private CheckBox maleCheck, femaleCheck;

	/**
	 * True while a registration request is running; cleared in onAsyncTaskFinish whatever the
	 * outcome.
	 */
	private boolean registering;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(LayoutIds2.fragmentRegister, container, false);
		actionBar = (APActionBar) contentView
				.findViewById(ViewIds.actionBar);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("用户注册");
		actionBar.setOnActionBarListener(this);
		phoneInput = (EditText) contentView
				.findViewById(ViewIds.phone);
		nicknameInput = (EditText) contentView
				.findViewById(ViewIds.nickname);
		passwordInput = (EditText) contentView
				.findViewById(ViewIds.password);
		registerButton = (Button) contentView
				.findViewById(ViewIds.submit);
		maleLayout = (LinearLayout) contentView.findViewById(ViewIds.maleLayout);
		maleCheck = (CheckBox) contentView
				.findViewById(ViewIds.maleCheck);
		femaleLayout = (LinearLayout) contentView.findViewById(ViewIds.femaleLayout);
		femaleCheck = (CheckBox) contentView
				.findViewById(ViewIds.femaleCheck);
		maleLayout.setOnClickListener(this);
		femaleLayout.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		return contentView;
	}

	@Override
	public void onAction(APActionBar actionBar, int position, View itemView) {

	}

	@Override
	public void onActionUp(APActionBar actionBar) {
		// Up switches back to the sign-in fragment rather than finishing, so no activity result is
		// set here.
		APUtil.hideSoftInputFromWindow(getActivity(), phoneInput);
		((SignActivity) getActivity()).showFragment("tag_sign_in");
	}

	@Override
	public void onAsyncTaskFinish(String asyncId, Object result) {
		if (getActivity() == null)
			return;
		if (getActivity().isFinishing())
			return;
		// As in login, the task is created with a null id, so every result is cast to a
		// registration response.
		RegKuaiTingResponse response = (RegKuaiTingResponse) result;
		dismissProgressDialog();
		registering = false;
		if (response != null) {
			String ret = response.getRet();
			if ("1".equals(ret)) {
				getActivity().setResult(Activity.RESULT_OK);
				// The username saved is the trimmed phone, the same value sent in the request;
				// only the uid comes from the response.
				UserInfo.readFromLocal(getActivity()).setUid(response.getUid())
						.setUsername(phoneInput.getText().toString().trim())
						.setNickname(nicknameInput.getText().toString())
						.setPassword(passwordInput.getText().toString())
						.writeIntoLocal(getActivity());
				APUtil.toast(getActivity(), "注册成功", Toast.LENGTH_SHORT);
				getActivity().finish();
			} else {
				// Codes 2, 3 and 4 get specific messages; any other code falls back to the
				// unknown-error text.
				String msg = "";
				if ("2".equals(ret)) {
					msg = "用户名已存在";
				} else if ("3".equals(ret)) {
					msg = "您输入的密码不符合要求";
				} else if ("4".equals(ret)) {
					msg = "注册异常";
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
		if (registerButton == v) {
			if (registering) {
				return;
			}
			String phone = phoneInput.getText().toString().trim();
			String nickname = nicknameInput.getText().toString();
			String password = passwordInput.getText().toString();
			// Checks run in order (phone, nickname, password length 6 to 16), and only the first
			// failure is reported.
			if (TextUtils.isEmpty(phone)) {
				APUtil.toast(getActivity(), "请输入手机号",
						Toast.LENGTH_SHORT);
				return;
			}
			if (TextUtils.isEmpty(nickname)) {
				APUtil.toast(getActivity(), "请输入昵称",
						Toast.LENGTH_SHORT);
				return;
			}
			int length = password.length();
			if (!(length >= 6 && length <= 16)) {
				APUtil.toast(getActivity(), "请输入6到16位密码",
						Toast.LENGTH_SHORT);
				return;
			}
			RegKuaiTingRequest request = new RegKuaiTingRequest(getActivity());
			request.setUsername(phone);
			request.setNickname(nickname);
			request.setPassword(password);
			// Gender is "1" only when the male box is checked; otherwise it is "2", including when
			// neither box is checked.
			request.setGender(maleCheck.isChecked() ? "1" : "2");
			SimpleJsonTask task = SimpleJsonTask.from(getActivity(), null,
					this);
			task.configAndExecute(request,
					RegKuaiTingResponse.class);
			registering = true;
			showProgressDialog(getString(StringIds.loading));
		} else if (maleLayout == v) {
			// Tapping an already-checked row does nothing, so a tap can never leave both boxes
			// unchecked.
			if (!maleCheck.isChecked()) {
				maleCheck.setChecked(true);
				femaleCheck.setChecked(false);
			}
		} else if (femaleLayout == v) {
			if (!femaleCheck.isChecked()) {
				femaleCheck.setChecked(true);
				maleCheck.setChecked(false);
			}
		}
	}
}
