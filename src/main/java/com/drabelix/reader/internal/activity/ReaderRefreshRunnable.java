package com.drabelix.reader.internal.activity;

/**
 * Runnable that saves the current reading progress when run.
 */
final class ReaderRefreshRunnable implements Runnable {
    final BookReaderActivity activity;

    ReaderRefreshRunnable(BookReaderActivity bookreaderactivity) {
        super();
        this.activity = bookreaderactivity;
    }

	/** {@inheritDoc} */
	@Override
	public final void run() {
		this.activity.saveReadingProgress();
	}
}
