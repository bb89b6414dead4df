/*
 * Runnable whose run saves the reader's reading progress through the activity, so saving can be
 * posted or scheduled as a task.
 */
package com.drabelix.reader.internal.activity;

final class ReaderRefreshRunnable implements Runnable {
    final BookReaderActivity activity;

    ReaderRefreshRunnable(BookReaderActivity activity) {
        super();
        this.activity = activity;
    }

	/** {@inheritDoc} */
	@Override
	public final void run() {
		this.activity.saveReadingProgress();
	}
}
