/*
 * A non-cancelable dialog that shows a progress layout with a message text. from is a shorthand
 * constructor, and setMessage returns the dialog so the calls can be chained.
 */
package com.lanlemex.widget;

import android.content.Context;
import android.widget.TextView;

import com.lanlemex.R;

public class APProgressDialog extends APDialog {
	private TextView msgTextView;

	public APProgressDialog(Context context) {
		super(context, R.layout.ap_dialog_progress);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		msgTextView = (TextView) findViewById(R.id.indicator);
	}
	
	public static APProgressDialog from(Context context) {
        return new APProgressDialog(context);
    }
	
	public APProgressDialog setMessage(String msg) {
		msgTextView.setText(msg);
		return this;
	}
}
