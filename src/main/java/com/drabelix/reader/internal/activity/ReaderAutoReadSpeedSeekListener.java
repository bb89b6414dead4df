/*
 * Slider listener for auto read speed: dragging only updates autoScrollText, and release saves the
 * value in LocalPrefs and then applies it to the activity.
 */
package com.drabelix.reader.internal.activity;

import android.widget.SeekBar;

import com.drabelix.reader.internal.LocalPrefs;

final class ReaderAutoReadSpeedSeekListener implements SeekBar.OnSeekBarChangeListener {
    final BookReaderActivity activity;

    ReaderAutoReadSpeedSeekListener(BookReaderActivity activity) {
        super();
        this.activity = activity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The speed is twice the progress here and on release alike, e.g. progress 15 shows, saves
		// and applies 30.
		this.activity.autoScrollText.setText(Integer.toString(progress * 2));
	}

	/** {@inheritDoc} */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	/** {@inheritDoc} */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		LocalPrefs.setAutoReadSpeed(this.activity, seekBar.getProgress() * 2);
		this.activity.setAutoReadSpeed(seekBar.getProgress() * 2);
	}
}
