/*
 * Font size slider whose progress is an index: LocalPrefs.indexToFontSize turns it into a size for
 * the label while dragging and for the renderer on release, and only the index is saved.
 */
package com.drabelix.reader.internal.activity;

import android.util.TypedValue;
import android.widget.SeekBar;

import com.drabelix.reader.internal.LocalPrefs;

final class ReaderFontSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final BookReaderActivity activity;

    ReaderFontSizeSeekListener(BookReaderActivity activity) {
        super();
        this.activity = activity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int fontSize = LocalPrefs.indexToFontSize(progress);
		this.activity.fontSizeText.setText(Integer.toString(fontSize));
	}

	/** {@inheritDoc} */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	/** {@inheritDoc} */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		int fontSize = LocalPrefs.indexToFontSize(seekBar.getProgress());
		// The size is set in raw pixels, and the renderer change comes before invalidate and
		// resetPage so that both run after the new size is in place.
		this.activity.pageManager.renderer.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		this.activity.readerView.invalidate();
		this.activity.pageView.resetPage();
		LocalPrefs
                .setFontSizeIndex(this.activity, seekBar.getProgress());
	}
}
