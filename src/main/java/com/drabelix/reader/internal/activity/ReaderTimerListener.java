package com.drabelix.reader.internal.activity;

import sybelix.plus.reader.view.PageCallback;

/**
 * Any touch on the page stops auto reading.
 */
final class ReaderTimerListener implements PageCallback {
    final BookReaderActivity activity;

    ReaderTimerListener(BookReaderActivity bookreaderactivity) {
        super();
        this.activity = bookreaderactivity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onPageTouched() {
		this.activity.stopAutoRead();
	}
}
