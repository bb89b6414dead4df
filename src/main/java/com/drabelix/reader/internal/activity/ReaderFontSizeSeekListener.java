package com.drabelix.reader.internal.activity;

import android.util.TypedValue;
import android.widget.SeekBar;

import com.drabelix.reader.internal.LocalPrefs;

/**
 * Font size slider. The progress is an index that LocalPrefs maps to an actual size.
 */
final class ReaderFontSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final BookReaderActivity activity;

    ReaderFontSizeSeekListener(BookReaderActivity bookreaderactivity) {
        super();
        this.activity = bookreaderactivity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
		int index = LocalPrefs.indexToSpeedValue(i);
		this.activity.fontSizeText.setText(Integer.toString(index));
	}

	/** {@inheritDoc} */
	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	/** {@inheritDoc} */
	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {
		// The size is set first, then the view is laid out again before the page is redrawn.
		int i = LocalPrefs.indexToSpeedValue(seekbar.getProgress());
		this.activity.pageManager.renderer.setTextSize(TypedValue.COMPLEX_UNIT_PX, i);
		this.activity.readerView.invalidate();
		this.activity.pageView.resetPage();
		// The index is stored, not the mapped size.
		LocalPrefs
                .setFontSizeIndex(this.activity, seekbar.getProgress());
	}
}
