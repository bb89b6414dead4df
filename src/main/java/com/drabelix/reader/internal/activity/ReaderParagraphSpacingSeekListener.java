package com.drabelix.reader.internal.activity;

import android.widget.SeekBar;

import com.drabelix.reader.internal.LocalPrefs;

/**
 * Slider whose raw progress is shown in lineSpacingText and applied as line spacing with no
 * offset.
 */
final class ReaderParagraphSpacingSeekListener implements
		SeekBar.OnSeekBarChangeListener {
    final BookReaderActivity activity;

    ReaderParagraphSpacingSeekListener(BookReaderActivity bookreaderactivity) {
        super();
        this.activity = bookreaderactivity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
		this.activity.lineSpacingText.setText(Integer.toString(i));
	}

	/** {@inheritDoc} */
	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	/** {@inheritDoc} */
	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {
		// Spacing is set on the view before the page refresh so the redraw uses it. It is stored
		// only on release.
		int spacing = seekbar.getProgress();
		this.activity.readerView.setParagraphSpacing(spacing);
		this.activity.pageView.resetPage();
		LocalPrefs.setLineSpacing(this.activity, spacing);
	}
}
