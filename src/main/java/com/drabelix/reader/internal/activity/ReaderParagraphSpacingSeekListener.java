/*
 * Slider that shows its raw progress in lineSpacingText while dragging; on release the value
 * becomes readerView's paragraph spacing, the page is reset, and LocalPrefs.setLineSpacing stores
 * it.
 */
package com.drabelix.reader.internal.activity;

import android.widget.SeekBar;

import com.drabelix.reader.internal.LocalPrefs;

final class ReaderParagraphSpacingSeekListener implements
		SeekBar.OnSeekBarChangeListener {
    final BookReaderActivity activity;

    ReaderParagraphSpacingSeekListener(BookReaderActivity activity) {
        super();
        this.activity = activity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		this.activity.lineSpacingText.setText(Integer.toString(progress));
	}

	/** {@inheritDoc} */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	/** {@inheritDoc} */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		int spacing = seekBar.getProgress();
		this.activity.readerView.setParagraphSpacing(spacing);
		// resetPage runs after the spacing change, in the same order as the other spacing and
		// margin sliders.
		this.activity.pageView.resetPage();
		LocalPrefs.setLineSpacing(this.activity, spacing);
	}
}
