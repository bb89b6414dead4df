/*
 * Margin slider that shows its raw progress in pagePaddingText while dragging; on release the
 * value becomes readerView's horizontal margin, the page is reset, and LocalPrefs.setPagePadding
 * saves it.
 */
package com.drabelix.reader.internal.activity;

import android.widget.SeekBar;

import com.drabelix.reader.internal.LocalPrefs;

final class ReaderMarginSeekListener implements SeekBar.OnSeekBarChangeListener {
    final BookReaderActivity activity;

    ReaderMarginSeekListener(BookReaderActivity activity) {
        super();
        this.activity = activity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		this.activity.pagePaddingText.setText(Integer.toString(progress));
	}

	/** {@inheritDoc} */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	/** {@inheritDoc} */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		int paddingIndex = seekBar.getProgress();
		// The progress is passed unscaled as the margin index, e.g. progress 3 sets margin 3 and
		// stores 3.
		this.activity.readerView.setHorizontalMargin(paddingIndex);
		this.activity.pageView.resetPage();
		LocalPrefs.setPagePadding(this.activity, paddingIndex);
	}
}
