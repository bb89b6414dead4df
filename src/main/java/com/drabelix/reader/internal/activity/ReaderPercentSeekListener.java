package com.drabelix.reader.internal.activity;

import android.widget.SeekBar;

/**
 * Reading position slider whose label shows the progress as a percent; for example, 42 shows
 * "42%".
 */
final class ReaderPercentSeekListener implements SeekBar.OnSeekBarChangeListener {
    final BookReaderActivity activity;

    ReaderPercentSeekListener(BookReaderActivity bookreaderactivity) {
        super();
        this.activity = bookreaderactivity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
		this.activity.chapterText.setText(Integer.toString(i) + "%");
	}

	/** {@inheritDoc} */
	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
		// Remembers the start position so that releasing at the same place causes no jump.
		this.activity.lastPageIndex = seekbar.getProgress();
	}

	/** {@inheritDoc} */
	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {
		int progress = seekbar.getProgress();
		if (progress != this.activity.lastPageIndex)
            this.activity.jumpToProgress(progress);
	}
}
