package com.drabelix.reader.internal.activity;

import android.widget.SeekBar;

import com.drabelix.reader.internal.LocalPrefs;

/**
 * Slider whose raw progress is shown in wordSpacingText and applied as word spacing with no
 * offset.
 */
final class ReaderLineSpacingSeekListener implements SeekBar.OnSeekBarChangeListener {
    final BookReaderActivity activity;

    ReaderLineSpacingSeekListener(BookReaderActivity bookreaderactivity) {
        super();
        this.activity = bookreaderactivity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
		this.activity.wordSpacingText.setText(Integer.toString(i));
	}

	/** {@inheritDoc} */
	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	/** {@inheritDoc} */
	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {
		// Applied, redrawn and saved only when the drag ends, not while it moves.
		int spacing = seekbar.getProgress();
		this.activity.readerView.setLineSpacing(spacing);
		this.activity.pageView.resetPage();
		LocalPrefs.setWordSpacing(this.activity, spacing);
	}
}
