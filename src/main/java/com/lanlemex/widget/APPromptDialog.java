/*
 * A non-cancelable prompt dialog built through its Builder. The Builder either inflates a custom
 * layout into the content slot or sets a message text. It then shows either one middle button, or
 * a left and right pair with a divider between them.
 */
package com.lanlemex.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanlemex.R;

public class APPromptDialog extends APDialog {

	protected APPromptDialog(Context context) {
		super(context, R.layout.ap_dialog_prompt);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	public static class Builder {
		private Context bContext;
		private String bBtnLeftText;
		private String bBtnRightText;
		private String bBtnMiddleText;
		private String bMsg;
		private int bCustomViewResId;
		/**
		 * setMiddleButton sets this flag; once it is true, the left and right button settings are
		 * not applied.
		 */
		private boolean isBtnMiddleStyle;
		private View.OnClickListener bBtnLeftOnClickListener;
		private View.OnClickListener bBtnMiddleOnClickListener;
		private View.OnClickListener bBtnRightOnClickListener;

		private Builder(Context context) {
			bContext = context;
			// -1 means no custom view, so the plain message is used.
			bCustomViewResId = -1;
			isBtnMiddleStyle = false;
		}
		
		public static Builder from(Context context) {
			return new Builder(context);
		}

		public APPromptDialog create() {
			APPromptDialog dialog = new APPromptDialog(bContext);
			// A custom layout replaces the content slot's children, and bMsg is not applied in
			// that case.
			if(-1 != bCustomViewResId) {
				FrameLayout contentView = (FrameLayout)dialog.findViewById(R.id.content);
				contentView.removeAllViews();
				LayoutInflater.from(bContext).inflate(bCustomViewResId, contentView, true);
			} else {
				((TextView)dialog.findViewById(R.id.text_msg)).setText(bMsg);
			}

			TextView btnLeft = (TextView) dialog.findViewById(R.id.btn_left);
			TextView btnMiddle = (TextView) dialog.findViewById(R.id.btn_middle);
			TextView btnRight = (TextView) dialog.findViewById(R.id.btn_right);
			View divider = dialog.findViewById(R.id.divider_btn);
			// Middle style hides the pair and its divider; otherwise the middle button is hidden.
			// Texts and listeners that were never set are passed to the views as null.
			if(isBtnMiddleStyle) {
				btnLeft.setVisibility(View.GONE);
				btnRight.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				btnMiddle.setVisibility(View.VISIBLE);
				btnMiddle.setText(bBtnMiddleText);
				btnMiddle.setOnClickListener(bBtnMiddleOnClickListener);
			} else {
				btnMiddle.setVisibility(View.GONE);
				btnLeft.setVisibility(View.VISIBLE);
				btnRight.setVisibility(View.VISIBLE);
				divider.setVisibility(View.VISIBLE);
				btnLeft.setText(bBtnLeftText);
				btnLeft.setOnClickListener(bBtnLeftOnClickListener);
				btnRight.setText(bBtnRightText);
				btnRight.setOnClickListener(bBtnRightOnClickListener);
			}
			return dialog;
		}
		
		public Builder setCustomView(int layoutResId) {
			bCustomViewResId = layoutResId;
			return this;
		}

		public Builder setLeftButton(String btnText, View.OnClickListener listener) {
			bBtnLeftText = btnText;
			bBtnLeftOnClickListener = listener;
			return this;
		}

		/**
		 * Calling this at any point before create switches the dialog to the single-button layout.
		 */
		public Builder setMiddleButton(String btnText, View.OnClickListener listener) {
			isBtnMiddleStyle = true;
			bBtnMiddleText = btnText;
			bBtnMiddleOnClickListener = listener;
			return this;
		}
		
		public Builder setMsg(String msg) {
			bMsg = msg;
			return this;
		}

		public Builder setRightButton(String btnText, View.OnClickListener listener) {
			bBtnRightText = btnText;
			bBtnRightOnClickListener = listener;
			return this;
		}
	}
}
