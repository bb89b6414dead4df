/*
 * Reports a click on one block of a row, with its position.
 */
package com.lanlemex.adapter;

import android.view.View;

public interface OnItemBlockClickListener {
	void onItemBlockClick(View parent, View view, int position, int blockId);
}
