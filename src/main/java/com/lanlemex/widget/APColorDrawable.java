package com.lanlemex.widget;

import android.graphics.drawable.ColorDrawable;

/**
 * A plain colour fill over its bounds.
 */
public class APColorDrawable extends ColorDrawable {
	public APColorDrawable(int color) {
		super(color);
	}
}
