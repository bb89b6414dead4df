/*
 * Click handler that only dismisses the reader's promptDialog, leaving the activity and its
 * reading state as they are.
 */
package com.drabelix.reader.internal.activity;

import android.view.View;

final class ReaderDismissClickListener implements View.OnClickListener {
    final BookReaderActivity activity;

    ReaderDismissClickListener(BookReaderActivity activity) {
        super();
        this.activity = activity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onClick(View view) {
		this.activity.promptDialog.dismiss();
	}
}
