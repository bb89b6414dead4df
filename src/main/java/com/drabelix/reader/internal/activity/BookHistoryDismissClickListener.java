/*
 * Click handler that only dismisses BookHistoryActivity's clearDialog and leaves the history
 * untouched; the clicked view is ignored.
 */
package com.drabelix.reader.internal.activity;

import android.view.View;

final class BookHistoryDismissClickListener implements View.OnClickListener {
    final BookHistoryActivity activity;

    BookHistoryDismissClickListener(BookHistoryActivity activity) {
        super();
        this.activity = activity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onClick(View view) {
		this.activity.clearDialog.dismiss();
	}
}
