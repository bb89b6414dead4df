/*
 * Lets a signed-in user post a review of one book. onCreate reads the book id from the "book_id"
 * extra. A tap on the submit button sends the text as an AddBookReviewRequest through
 * SimpleJsonTask, and this activity receives the reply in onAsyncTaskFinish. The submitting flag
 * is set when a request starts and cleared when its reply arrives, and it blocks further taps in
 * between. Success hands RESULT_OK to the caller and closes the screen; the back key and the up
 * arrow both hand back RESULT_CANCELED.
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
import com.drabelix.reader.internal.json.request.AddBookReviewRequest;
import com.drabelix.reader.internal.json.response.JsonResponse;
import com.drabelix.reader.internal.json.task.SimpleJsonTask;

/**
 * 对小说发表评论.
 */
public class AddCommentForBookActivity extends BaseActivity implements View.OnClickListener,
		APActionBar.OnActionBarListener {

	/**
	 * 顶部操作栏.
	 */
	private APActionBar actionBar;

	/**
	 * 评论内容输入框.
	 */
	private EditText contentInput;

	/**
	 * 操作按钮.
	 */
	private Button submitButton;

	/**
	 * 小说ID.
	 */
	private String bookId;

	/**
	 * 正在提交.
	 */
	private boolean submitting;

	@Override
	public void onClick(final View view) {
		// Taps on any other view, or any tap while a request is pending, do nothing.
		if (this.submitButton == view && !this.submitting) {
			if (!LocalPrefs.isLoggedIn(this)) { // 未登录，移到登录界面
				startActivity(new Intent(this, SignActivity.class));
			} else {
				String input = this.contentInput.getText().toString();
				// TextUtils.isEmpty rejects only null or zero-length text, so a comment made only
				// of spaces is still sent.
				if (TextUtils.isEmpty(input)) {
					APUtil.toast(this, "请输入评论内容", Toast.LENGTH_SHORT);
				} else { // 输入完整且用户已经登录
					// 构建JSON请求并异步提交
					AddBookReviewRequest request = new AddBookReviewRequest(this);
					request.setBookid(this.bookId);
					request.setUid(UserInfo.readFromLocal(this).getUid());
					request.setText(input);
					// The flag and the progress dialog are set only after the task has started.
					// The reply comes back later through onAsyncTaskFinish on this activity.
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
		// Always true, so onKeyDown reports the back key as handled instead of passing it to the
		// superclass.
		return true;
	}

	@Override
	public void onActionUp(final APActionBar bar) {
		cancelAndFinish();
	}

	@Override
	public void onAsyncTaskFinish(final String url, final Object object) {
		// A reply that arrives after the screen has begun finishing is dropped, and the flag and
		// dialog are left as they were.
		if (!isFinishing()) {
			JsonResponse res = (JsonResponse) object;
			dismissProgressDialog();
			this.submitting = false;
			if (res != null) { // 有正确返回值
				// A null ret fails this test and counts as an error. Any value other than "0"
				// shows the server message, or "未知错误" when that message is empty.
				if ("0".equals(res.getRet())) { // 操作正确
					setResult(RESULT_OK);
					APUtil.toast(this, "发表评论成功", Toast.LENGTH_SHORT);
					finish();
				} else { // 操作错误
					String msg = res.getMsg();
					APUtil.toast(this, TextUtils.isEmpty(msg) ? "未知错误" : msg, Toast.LENGTH_SHORT);
				}
			} else { // 网络连接错误
				// A null response object is taken as a network failure. The screen stays open and
				// the user can tap submit again.
				APUtil.toast(this, "网络错误", Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean consumed;

		// Back during a pending request still cancels and closes the screen; the late reply is
		// then skipped by the isFinishing check.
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
		setContentView(LayoutIds2.activity_add_comment);

		// 获取小说ID
		this.bookId = getIntent().getStringExtra("book_id");

		// 设置上边栏
		this.actionBar = (APActionBar) findViewById(ViewIds.action_bar);
		this.actionBar.setDisplayHomeAsUpEnabled(true);
		this.actionBar.setTitle("发表评论");
		this.actionBar.setOnActionBarListener(this);

		this.contentInput = (EditText) findViewById(ViewIds.content_input);
		this.submitButton = (Button) findViewById(ViewIds.submit_button);
		this.submitButton.setOnClickListener(this);
	}

}
