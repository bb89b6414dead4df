/*
 * Creates a new discussion thread from a title and a body. The submit tap checks login first, then
 * requires a non-empty title and then a non-empty body, and only then sends both with the user id
 * as an AddDiscussContentRequest through SimpleJsonTask. The submitting flag covers the time
 * between starting that request and onAsyncTaskFinish, so only one post can be in flight at a
 * time. onAsyncTaskFinish sets RESULT_OK and closes on success, and otherwise shows a toast while
 * keeping the input. Back and up leave with RESULT_CANCELED.
 */
package com.drabelix.reader.internal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanlemex.util.APUtil;
import com.lanlemex.widget.APActionBar;
import com.drabelix.reader.internal.LocalPrefs;
import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.StringIds;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.json.entity.UserInfo;
import com.drabelix.reader.internal.json.request.AddDiscussContentRequest;
import com.drabelix.reader.internal.json.response.JsonResponse;
import com.drabelix.reader.internal.json.task.SimpleJsonTask;

/**
 * 发表帖子.
 */
public class AddThreadActivity extends BaseActivity implements View.OnClickListener,
		APActionBar.OnActionBarListener {

	/**
	 * 操作栏.
	 */
	private APActionBar actionBar;

	/**
	 * 发表内容主题输入.
	 */
	private EditText titleInput;

	/**
	 * 发表内容输入.
	 */
	private EditText contentInput;

	/**
	 * 发表按钮.
	 */
	private Button submitButton;

	/**
	 * 正在提交.
	 */
	private boolean submitting;

	@Override
	public void onClick(final View view) {
		// Clicks from other views, and all clicks while a post is pending, do nothing.
		if (this.submitButton == view && !this.submitting) {
			// Without a login the user is sent to SignActivity and neither field is checked.
			if (!LocalPrefs.isLoggedIn(this)) { // 未登录，移到登录界面
				startActivity(new Intent(this, SignActivity.class));
			} else {
				String title = this.titleInput.getText().toString();
				// The title is checked before the body, so when both are empty only the title
				// prompt appears.
				if (TextUtils.isEmpty(title)) {
					APUtil.toast(this, "请输入标题", Toast.LENGTH_SHORT);
				} else {
					// 内容判空
					String content = this.contentInput.getText().toString();
					// As with the title, text made only of spaces is accepted.
					if (TextUtils.isEmpty(content)) {
						APUtil.toast(this, "请输入内容", Toast.LENGTH_SHORT);
					} else { // 输入正确且用户已经登录
					// 构建JSON请求并异步提交
						AddDiscussContentRequest request = new AddDiscussContentRequest(this);
						request.setUid(UserInfo.readFromLocal(this).getUid());
						request.setTitle(title);
						request.setText(content);
						// The request is sent before submitting is set and the progress dialog
						// shown. The answer arrives later through onAsyncTaskFinish on this
						// activity.
						SimpleJsonTask.from(this, null, this).configAndExecute(request, JsonResponse.class);
						this.submitting = true;
						showProgressDialog(getString(StringIds.submitting_message));
					}
				}
			}
		}
	}

	@Override
	public void onAction(final APActionBar bar, final int actionId, final View view) {
		// 不做处理
	}

	/**
	 * 取消并退出.
	 *
	 * @return 是否成功
	 */
	private boolean cancelAndFinish() {
		setResult(RESULT_CANCELED);
		finish();
		// Always true, so the back key counts as consumed in onKeyDown.
		return true;
	}

	@Override
	public void onActionUp(final APActionBar bar) {
		cancelAndFinish();
	}

	@Override
	public void onAsyncTaskFinish(final String url, final Object object) {
		// Late replies after the screen started finishing are dropped, which avoids showing
		// dialogs or toasts on a closing activity.
		if (!isFinishing()) {
			JsonResponse res = (JsonResponse) object;
			dismissProgressDialog();
			this.submitting = false;
			if (res != null) { // 有正确返回值
				// Success requires a ret of exactly "0"; a null or any other value shows the
				// server message.
				if ("0".equals(res.getRet())) { // 操作正确
					setResult(RESULT_OK);
					APUtil.toast(this, "发表新帖成功", Toast.LENGTH_SHORT);
					finish();
				} else { // 操作错误
					String msg = res.getMsg();
					// An empty or null message is replaced by "未知错误".
					APUtil.toast(this, TextUtils.isEmpty(msg) ? "未知错误" : msg, Toast.LENGTH_SHORT);
				}
			} else { // 网络连接错误
				// A null object is treated as a connection failure; both inputs stay filled for
				// another try.
				APUtil.toast(this, "网络错误", Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean consumed;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back during a pending post still closes with RESULT_CANCELED, and the later reply is
			// skipped by the isFinishing check.
			consumed = cancelAndFinish();
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.activity_add_thread);

		// 设置上边栏
		this.actionBar = (APActionBar) findViewById(ViewIds.action_bar);
		this.actionBar.setDisplayHomeAsUpEnabled(true);
		this.actionBar.setTitle("发表新帖");
		this.actionBar.setOnActionBarListener(this);

		this.titleInput = (EditText) findViewById(ViewIds.title_input);
		this.contentInput = (EditText) findViewById(ViewIds.content_input);
		this.submitButton = (Button) findViewById(ViewIds.submit_button);
		this.submitButton.setOnClickListener(this);
	}

}
