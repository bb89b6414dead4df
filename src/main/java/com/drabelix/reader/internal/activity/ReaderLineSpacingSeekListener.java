/*
 * Spacing slider that shows its raw progress in wordSpacingText while dragging; on release the
 * same value goes to readerView.setLineSpacing, the page is reset, and LocalPrefs.setWordSpacing
 * stores it.
 */
package com.drabelix.reader.internal.activity;

import android.widget.SeekBar;

import com.drabelix.reader.internal.LocalPrefs;

final class ReaderLineSpacingSeekListener implements SeekBar.OnSeekBarChangeListener {
    final BookReaderActivity activity;

    ReaderLineSpacingSeekListener(BookReaderActivity activity) {
        super();
        this.activity = activity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		this.activity.wordSpacingText.setText(Integer.toString(progress));
	}

	/** {@inheritDoc} */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	/** {@inheritDoc} */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		int spacing = seekBar.getProgress();
		this.activity.readerView.setLineSpacing(spacing);
		// resetPage follows the spacing change and precedes saving, so the page view is reset
		// against the spacing now in effect.
		this.activity.pageView.resetPage();
		LocalPrefs.setWordSpacing(this.activity, spacing);
	}
}
