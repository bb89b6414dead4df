/*
 * Progress slider that labels its position as a percentage while dragging and jumps the reader to
 * the released position, but only when it differs from where the drag began.
 */
package com.drabelix.reader.internal.activity;

import android.widget.SeekBar;

final class ReaderPercentSeekListener implements SeekBar.OnSeekBarChangeListener {
    final BookReaderActivity activity;

    ReaderPercentSeekListener(BookReaderActivity activity) {
        super();
        this.activity = activity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		this.activity.chapterProgressText.setText(Integer.toString(progress) + "%");
	}

	/** {@inheritDoc} */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		this.activity.trackingStartProgress = seekBar.getProgress();
	}

	/** {@inheritDoc} */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		// The start is recorded in onStartTrackingTouch; e.g. a start of 40 and release at 40
		// means no jump, while release at 55 calls jumpToProgress(55).
		if (progress != this.activity.trackingStartProgress)
            this.activity.jumpToProgress(progress);
	}
}
