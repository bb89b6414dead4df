package com.drabelix.reader.internal.activity;

import android.widget.SeekBar;

import com.drabelix.reader.internal.LocalPrefs;

/**
 * Auto-read speed slider in steps of two; for example, progress 5 gives speed 10.
 */
final class ReaderSpeedSeekListener implements SeekBar.OnSeekBarChangeListener {
    final BookReaderActivity activity;

    ReaderSpeedSeekListener(BookReaderActivity bookreaderactivity) {
        super();
        this.activity = bookreaderactivity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
		this.activity.autoScrollText.setText(Integer.toString(i * 2));
	}

	/** {@inheritDoc} */
	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	/** {@inheritDoc} */
	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {
		// Speed is stored and applied only when dragging ends.
		LocalPrefs.setAutoReadSpeed(this.activity, seekbar.getProgress() * 2);
		this.activity.setAutoReadSpeed(seekbar.getProgress() * 2);
	}
}
