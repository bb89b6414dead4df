/*
 * Click handler that dismisses promptDialog, then calls the static
 * BookReaderActivity.addToShelfAndFinish with the held activity; the clicked view is not used.
 */
package com.drabelix.reader.internal.activity;

import android.view.View;

final class ReaderDismissAndRunClickListener implements View.OnClickListener {
    final BookReaderActivity activity;

    ReaderDismissAndRunClickListener(BookReaderActivity activity) {
        super();
        this.activity = activity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onClick(View view) {
		this.activity.promptDialog.dismiss();
		BookReaderActivity.addToShelfAndFinish(this.activity);
	}
}
