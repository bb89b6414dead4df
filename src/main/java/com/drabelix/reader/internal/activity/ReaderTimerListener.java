package com.drabelix.reader.internal.activity;

import sybelix.plus.reader.view.PageCallback;

/**
 * Auto reading stops when the page turning reaches its end.
 */
final class ReaderTimerListener implements PageCallback {
    final BookReaderActivity activity;

    ReaderTimerListener(BookReaderActivity activity) {
        super();
        this.activity = activity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onFinished() {
		this.activity.stopAutoRead();
	}
}
