/*
 * Speech speed slider whose speeds are progress plus one: the label follows the drag, and release
 * applies the speed to speechController and saves it in LocalPrefs.
 */
package com.drabelix.reader.internal.activity;

import android.widget.SeekBar;

import com.drabelix.reader.internal.LocalPrefs;

final class ReaderSpeechSpeedSeekListener implements SeekBar.OnSeekBarChangeListener {
    final BookReaderActivity activity;

    ReaderSpeechSpeedSeekListener(BookReaderActivity activity) {
        super();
        this.activity = activity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		this.activity.speechSpeedText.setText(Integer
                .toString(progress + 1));
	}

	/** {@inheritDoc} */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	/** {@inheritDoc} */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// Progress 0 gives speed 1, so the speed is never zero; the label, the controller and the
		// saved value all use the same offset.
		this.activity.speechController.setSpeed(seekBar.getProgress() + 1);
		LocalPrefs.setSpeedSpeech(this.activity, seekBar.getProgress() + 1);
	}
}
