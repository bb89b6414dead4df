/*
 * Posts a reply to one discussion thread. onCreate reads the thread id from the "thread_id" extra.
 * The submit tap sends the user id, thread id and text as an AddDiscussCommentRequest through
 * SimpleJsonTask, with this activity as the callback target. submitting is true from the moment a
 * request starts until onAsyncTaskFinish runs, so repeated taps cannot send duplicates. A
 * successful reply returns RESULT_OK and closes the screen; back and up both return
 * RESULT_CANCELED.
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
import com.drabelix.reader.internal.json.request.AddDiscussCommentRequest;
import com.drabelix.reader.internal.json.response.JsonResponse;
import com.drabelix.reader.internal.json.task.SimpleJsonTask;

/**
 * 对帖子回复的Activity.
 */
public class AddReplyForThreadActivity extends BaseActivity implements View.OnClickListener,
		APActionBar.OnActionBarListener {

	/**
	 * 顶部操作栏.
	 */
	private APActionBar actionBar;

	/**
	 * 回复内容框.
	 */
	private EditText replyInput;

	/**
	 * 操作按钮.
	 */
	private Button submitButton;

	/**
	 * 帖子ID.
	 */
	private String threadId;

	/**
	 * 正在提交.
	 */
	private boolean submitting;

	@Override
	public void onClick(final View view) {
		// Any tap on another view, or a tap while submitting is true, is ignored.
		if (this.submitButton == view && !this.submitting) {
			// A user who is not logged in is sent to SignActivity and nothing is submitted; this
			// screen stays open underneath.
			if (!LocalPrefs.isLoggedIn(this)) { // 未登录，移到登录界面
				startActivity(new Intent(this, SignActivity.class));
			} else {
				String input = this.replyInput.getText().toString();
				// Only null or zero-length input is refused here; whitespace-only replies pass
				// through.
				if (TextUtils.isEmpty(input)) {
					APUtil.toast(this, "请输入回复内容", Toast.LENGTH_SHORT);
				} else { // 输入完整且用户已经登录
					// 构建JSON请求并异步提交
					AddDiscussCommentRequest request = new AddDiscussCommentRequest(this);
					request.setUid(UserInfo.readFromLocal(this).getUid());
					request.setDisscussid(this.threadId);
					request.setText(input);
					// The server reply is delivered later to onAsyncTaskFinish, which clears
					// submitting and dismisses the progress dialog.
					SimpleJsonTask.from(this, null, this).configAndExecute(request, JsonResponse.class);
					this.submitting = true;
					showProgressDialog(getString(StringIds.submitting_message));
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
		// Returning true lets onKeyDown mark the back key as consumed.
		return true;
	}

	@Override
	public void onActionUp(final APActionBar bar) {
		cancelAndFinish();
	}

	@Override
	public void onAsyncTaskFinish(final String url, final Object object) {
		// If the activity is already finishing, for example after back was pressed mid-request,
		// the reply is ignored entirely.
		if (!isFinishing()) {
			JsonResponse res = (JsonResponse) object;
			dismissProgressDialog();
			this.submitting = false;
			if (res != null) { // 有正确返回值
				// Only a ret of exactly "0" counts as success; a null ret falls into the error
				// branch.
				if ("0".equals(res.getRet())) { // 操作正确
					setResult(RESULT_OK);
					APUtil.toast(this, "回复成功", Toast.LENGTH_SHORT);
					finish();
				} else { // 操作错误
					String msg = res.getMsg();
					// Falls back to "未知错误" when the server gives an empty or null message.
					APUtil.toast(this, TextUtils.isEmpty(msg) ? "未知错误" : msg, Toast.LENGTH_SHORT);
				}
			} else { // 网络连接错误
				// A null object means no parsed response came back. The input is kept so the user
				// can retry.
				APUtil.toast(this, "网络错误", Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean consumed;

		// Back closes the screen even while a request is in flight; the caller then sees
		// RESULT_CANCELED whatever the server later answers.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			consumed = cancelAndFinish();
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.activity_add_reply);

		// 获取帖子ID
		this.threadId = getIntent().getStringExtra("thread_id");
		// 设置上边栏
		this.actionBar = (APActionBar) findViewById(ViewIds.action_bar);
		this.actionBar.setDisplayHomeAsUpEnabled(true);
		this.actionBar.setTitle("我要回复");
		this.actionBar.setOnActionBarListener(this);

		this.replyInput = (EditText) findViewById(ViewIds.content_input);
		this.submitButton = (Button) findViewById(ViewIds.submit_button);
		this.submitButton.setOnClickListener(this);
	}

}
