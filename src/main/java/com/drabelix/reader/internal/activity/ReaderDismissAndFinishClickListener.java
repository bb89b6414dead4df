package com.drabelix.reader.internal.activity;

import android.view.View;

final class ReaderDismissAndFinishClickListener implements View.OnClickListener {
    final BookReaderActivity activity;

    ReaderDismissAndFinishClickListener(BookReaderActivity bookreaderactivity) {
        super();
        this.activity = bookreaderactivity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onClick(View view) {
		// The prompt is closed before the activity finishes.
		this.activity.promptDialog.dismiss();
		this.activity.finish();
	}
}
