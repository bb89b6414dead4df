package com.drabelix.reader.internal.activity;

import android.widget.SeekBar;

import com.drabelix.reader.internal.LocalPrefs;

/**
 * Slider whose progress is shown in statusText and, on release, stored as the speak timer minutes.
 */
final class ReaderIndentSeekListener implements SeekBar.OnSeekBarChangeListener {
    final BookReaderActivity activity;

    ReaderIndentSeekListener(BookReaderActivity bookreaderactivity) {
        super();
        this.activity = bookreaderactivity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
		this.activity.statusText.setText(Integer.toString(i));
	}

	/** {@inheritDoc} */
	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	/** {@inheritDoc} */
	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {
		LocalPrefs.setSpeakTimerMinute(this.activity, seekbar.getProgress());
	}
}
