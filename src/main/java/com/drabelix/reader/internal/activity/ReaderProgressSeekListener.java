package com.drabelix.reader.internal.activity;

import android.widget.SeekBar;

import com.drabelix.reader.internal.LocalPrefs;

/**
 * Speech speed slider. Progress starts at 0, so the shown and stored speed is progress plus one.
 */
final class ReaderProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final BookReaderActivity activity;

    ReaderProgressSeekListener(BookReaderActivity bookreaderactivity) {
        super();
        this.activity = bookreaderactivity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
		// Progress 0 is shown as 1, so the label never reads zero.
		this.activity.paragraphSpacingText.setText(Integer
                .toString(i + 1));
	}

	/** {@inheritDoc} */
	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	/** {@inheritDoc} */
	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {
		// Speed is applied and saved only on release, not at every drag step.
		this.activity.speechController.setSpeed(seekbar.getProgress() + 1);
		LocalPrefs.setSpeedSpeech(this.activity, seekbar.getProgress() + 1);
	}
}
