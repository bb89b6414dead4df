/*
 * Shows the about screen: onCreate fills a version line from the installed version name and
 * underlines the email and website texts, whose click listeners are other classes in this package.
 * The static helpers take the activity as an argument and use only its package-visible fields, so
 * any class in this package can open the copy prompt or write to the clipboard. The up arrow on
 * the action bar finishes the screen.
 */
package com.drabelix.reader.internal.activity;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import com.lanlemex.util.APUtil;
import com.lanlemex.widget.APActionBar;
import com.lanlemex.widget.APPromptDialog;
import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.ViewIds;

/**
 * 关于页.
 */
public class AboutActivity extends BaseActivity implements APActionBar.OnActionBarListener {

	/**
	 * 复制对话框.
	 */
	APPromptDialog copyDialog;

	/**
	 * 上边栏.
	 */
	private APActionBar actionBar;

	/**
	 * 版本号.
	 */
	private TextView versionText;

	/**
	 * 邮箱.
	 */
	TextView emailText;

	/**
	 * 网址.
	 */
	TextView websiteText;

	/**
	 * 显示是否复制到粘贴板的对话框.
	 *
	 * @param activity 关于页
	 */
	static void showCopyDialog(final AboutActivity activity) {
		// Each call builds a fresh dialog and replaces the copyDialog reference before showing it.
		// The left button is wired to CopyFeedbackClickListener and the right button to
		// AboutDismissClickListener, and both get this activity.
		activity.copyDialog = APPromptDialog.Builder.from(activity).setMsg("是否复制到粘贴板?")
				.setLeftButton("确定", new CopyFeedbackClickListener(activity))
				.setRightButton("取消", new AboutDismissClickListener(activity)).create();
		activity.copyDialog.show();
	}

	/**
	 * 复制文字到粘贴板.
	 *
	 * @param activity 关于页
	 * @param text 文字
	 */
	static void copyToClipboard(final AboutActivity activity, final String text) {
		((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
	}

	@Override
	public void onAction(final APActionBar bar, final int actionId, final View view) {
		// do nothing
	}

	@Override
	public void onActionUp(final APActionBar bar) {
		// Only closes the screen; no result is set for the caller.
		finish();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.activity_about);

		this.actionBar = (APActionBar) findViewById(ViewIds.action_bar);
		this.actionBar.setDisplayHomeAsUpEnabled(true);
		this.actionBar.setTitle("关于");
		this.actionBar.setOnActionBarListener(this);
		this.versionText = (TextView) findViewById(ViewIds.version_text);
		this.emailText = (TextView) findViewById(ViewIds.email_text);
		this.websiteText = (TextView) findViewById(ViewIds.website_text);

		String versionName = APUtil.getVersionName(this);
		this.versionText.setText("版本:\u3000v" + versionName);

		// Paint.setFlags replaces the whole flag set, so the email text's paint ends up with only
		// the underline flag rather than gaining it on top of its existing flags.
		this.emailText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		this.emailText.setOnClickListener(new AboutEmailClickListener(this));

		this.websiteText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		this.websiteText.setOnClickListener(new OpenWebsiteClickListener(this));
	}

}
