/*
 * Builds popup windows that wrap their content, and dialogs themed with R.style.dialog.
 */
package com.lanlemex.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lanlemex.R;

public class WindowUtil {
	public static PopupWindow generatePopupWindow(Context context, View contentView, boolean focusable) {
		PopupWindow popup = new PopupWindow(context);
		if (focusable) {
			popup.setFocusable(true);
			popup.setTouchable(true);
			// Outside touches plus a background drawable let a tap outside a focusable popup
			// dismiss it; when focusable is false, none of these are set.
			popup.setOutsideTouchable(true);
			popup.setBackgroundDrawable(new BitmapDrawable());
	    }
		popup.setContentView(contentView);
		popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		return popup;
	}
	
	public static Dialog newDialog(Context context) {
		return new Dialog(context, R.style.dialog);
	}
}
