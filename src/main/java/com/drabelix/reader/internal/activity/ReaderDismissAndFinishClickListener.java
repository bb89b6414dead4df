/*
 * Click handler that dismisses the reader's promptDialog and then finishes BookReaderActivity; the
 * clicked view is not used.
 */
package com.drabelix.reader.internal.activity;

import android.view.View;

final class ReaderDismissAndFinishClickListener implements View.OnClickListener {
    final BookReaderActivity activity;

    ReaderDismissAndFinishClickListener(BookReaderActivity activity) {
        super();
        this.activity = activity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onClick(View view) {
		this.activity.promptDialog.dismiss();
		this.activity.finish();
	}
}
