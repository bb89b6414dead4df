package com.drabelix.reader.internal.activity;

import android.view.View;

/**
 * Cancel button of the clear-history dialog. It only closes the dialog.
 */
final class BookHistoryDismissClickListener implements View.OnClickListener {
    final BookHistoryActivity activity;

    BookHistoryDismissClickListener(BookHistoryActivity bookhistoryactivity) {
        super();
        this.activity = bookhistoryactivity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onClick(View view) {
		this.activity.clearDialog.dismiss();
	}
}
