/*
 * Screen-on slider counting minutes: the label follows the drag, and release saves the minutes,
 * then either releases the wake lock or starts a screen-on timer.
 */
package com.drabelix.reader.internal.activity;

import android.widget.SeekBar;

import com.drabelix.reader.internal.LocalPrefs;

final class ReaderScreenOnSeekListener implements SeekBar.OnSeekBarChangeListener {
    final BookReaderActivity activity;

    ReaderScreenOnSeekListener(BookReaderActivity activity) {
        super();
        this.activity = activity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		this.activity.screenOffText.setText(Integer.toString(progress));
	}

	/** {@inheritDoc} */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	/** {@inheritDoc} */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		int minute = seekBar.getProgress();
		LocalPrefs.setScreenBrightLockMinute(this.activity, minute);
		// Zero or less means off, so releaseWakeLock runs instead of a timer; e.g. 0 releases the
		// lock, while 5 calls setScreenOnTimer(5), and the value is saved either way.
		if (minute <= 0) {
			this.activity.releaseWakeLock();
		} else {
			this.activity.setScreenOnTimer(minute);
		}
	}
}
