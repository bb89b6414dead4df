package com.drabelix.reader.internal.activity;

import android.widget.SeekBar;

import com.drabelix.reader.internal.LocalPrefs;

/**
 * Page padding slider. The progress is passed on unchanged as the padding index.
 */
final class ReaderMarginSeekListener implements SeekBar.OnSeekBarChangeListener {
    final BookReaderActivity activity;

    ReaderMarginSeekListener(BookReaderActivity bookreaderactivity) {
        super();
        this.activity = bookreaderactivity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
		this.activity.pagePaddingText.setText(Integer.toString(i));
	}

	/** {@inheritDoc} */
	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	/** {@inheritDoc} */
	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {
		// Applied to the view, redrawn, then stored, all only once the drag ends.
		int paddingIndex = seekbar.getProgress();
		this.activity.readerView.setHorizontalMargin(paddingIndex);
		this.activity.pageView.resetPage();
		LocalPrefs.setPagePadding(this.activity, paddingIndex);
	}
}
