package com.drabelix.reader.internal.activity;

import android.widget.SeekBar;

import com.drabelix.reader.internal.LocalPrefs;

/**
 * Slider for how many minutes the screen stays on. The progress is used directly as minutes.
 */
final class ReaderTextSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final BookReaderActivity activity;

    ReaderTextSizeSeekListener(BookReaderActivity bookreaderactivity) {
        super();
        this.activity = bookreaderactivity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
		this.activity.screenOffText.setText(Integer.toString(i));
	}

	/** {@inheritDoc} */
	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	/** {@inheritDoc} */
	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {
		int minute = seekbar.getProgress();
		LocalPrefs.setScreenBrightLockMinute(this.activity, minute);
		// Zero minutes releases the wake lock instead of starting a timer.
		if (minute <= 0) {
			this.activity.releaseWakeLock();
		} else {
			this.activity.setScreenOnTimer(minute);
		}
	}
}
