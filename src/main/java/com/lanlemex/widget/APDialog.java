/*
 * A dialog base that stores window gravity, size and dim values and applies them to the window in
 * onCreate. The setters therefore only take effect if they are called before the dialog is first
 * created. The Builder collects the same values and builds an APDialog only when a content layout
 * has been set.
 */
package com.lanlemex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.lanlemex.R;

public class APDialog extends Dialog {
	protected int gravity, width, height;
	protected float dimAmount;
	
	public APDialog(Context context, int layoutResId) {
		super(context, R.style.dialog);
		setContentView(layoutResId);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		gravity = Gravity.CENTER;
		width = WindowManager.LayoutParams.WRAP_CONTENT;
		height = WindowManager.LayoutParams.WRAP_CONTENT;
		// -1 marks the dim amount as unset, which leaves the dim from the dialog style in place.
		dimAmount = -1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = gravity;
		params.width = width;
		params.height = height;
		// The window's dim is overridden only when a value was set; passing exactly -1 also keeps
		// the style's dim.
		if(-1 != dimAmount) {
			params.dimAmount = dimAmount;
		}
		getWindow().setAttributes(params);
	}
	
	public void setDimAmount(float dimAmount) {
		this.dimAmount = dimAmount;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}
	
	public void setLayoutParams(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	public static class Builder {
		private Context bContext;
		private int bLayoutResourceId;
		private int bGravity;
		private int bWidth;
		private int bHeight;
		private float bDimAmount;
		
		private Builder(Context context) {
			bContext = context;
			bGravity = Gravity.CENTER;
			bWidth = WindowManager.LayoutParams.WRAP_CONTENT;
			bHeight = WindowManager.LayoutParams.WRAP_CONTENT;
			bDimAmount = -1;
			// -1 marks that no content layout has been chosen yet.
			bLayoutResourceId = -1;
		}
		
		public static Builder from(Context context) {
			return new Builder(context);
		}

		/**
		 * Returns null when setContentView was never called, since -1 is the unset marker for the
		 * layout id.
		 */
		public APDialog create() {
			APDialog dialog = null;
			if(-1 != bLayoutResourceId) {
				dialog = new APDialog(bContext, bLayoutResourceId);
				dialog.setGravity(bGravity);
				dialog.setLayoutParams(bWidth, bHeight);
				dialog.setDimAmount(bDimAmount);
			}
			return dialog;
		}
		
		public Builder setContentView(int layoutResId) {
			bLayoutResourceId = layoutResId;
			return this;
		}
		
		public Builder setDimAmount(float dimAmount) {
			bDimAmount = dimAmount;
			return this;
		}
		
		public Builder setGravity(int gravity) {
			bGravity = gravity;
			return this;
		}
		
		public Builder setLayoutParams(int width, int height) {
			bWidth = width;
			bHeight = height;
			return this;
		}
	}
}
