/*
 * Converts between dp and pixels by the display density, truncating toward zero; a null context
 * gives 0. Example: 10 dp at density 1.5 is 15 px.
 */
package com.lanlemex.util;

import android.content.Context;

public class PixelUtil {
	public static int dpToPx(Context context, int dp) {
		if (context == null) {
			return 0;
		}
		float px = dp
				* context.getResources().getDisplayMetrics().density;
		return (int) px;
	}
	
	public static int pxToDp(Context context, int px) {
		if (context == null) {
			return 0;
		}
		float dp = px
				/ context.getResources().getDisplayMetrics().density;
		return (int) dp;
	}
}
