package com.lanlemex.widget;

import android.view.View;

/**
 * Told by a CheckableWidget when its checked state changes.
 */
public interface OnExtCheckedChangeListener {
	void onExtCheckedChanged(View v, boolean isChecked);
}
