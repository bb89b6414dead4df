/*
 * Confirm handler that dismisses the activity's clearDialog, then calls the static
 * BookHistoryActivity.clearHistory, so the dialog closes before the history is cleared.
 */
package com.drabelix.reader.internal.activity;

import android.view.View;

final class BookHistoryDeleteClickListener implements View.OnClickListener {
    final BookHistoryActivity activity;

    BookHistoryDeleteClickListener(BookHistoryActivity activity) {
        super();
        this.activity = activity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onClick(View view) {
		this.activity.clearDialog.dismiss();
		BookHistoryActivity.clearHistory(this.activity);
	}
}
