/*
 * Brightness slider that changes the window brightness live while dragging, turns automatic
 * brightness off when touched and saves the level on release.
 */
package com.drabelix.reader.internal.activity;

import android.widget.SeekBar;

import com.drabelix.reader.internal.LocalPrefs;
import com.drabelix.reader.internal.device.Brightness;

final class ReaderBrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
    final BookReaderActivity activity;

    ReaderBrightnessSeekListener(BookReaderActivity activity) {
        super();
        this.activity = activity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Levels are progress plus one, so progress 0 gives level 1 and the level is never zero;
		// the label and the window use the same value.
		this.activity.brightnessText.setText(Integer.toString(progress + 1));
		Brightness.setWindowBrightness(this.activity, progress + 1);
	}

	/** {@inheritDoc} */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		if (this.activity.brightnessAutoCheckBox.isChecked()) {
			// The activity's checked listener is detached before unchecking so that its handler
			// does not run for this change; onStopTrackingTouch reattaches it on every release,
			// whether or not it was detached.
			this.activity.brightnessAutoCheckBox
                    .setOnCheckedChangeListener(null);
			this.activity.brightnessAutoCheckBox.setChecked(false);
			LocalPrefs.setSystemBrightness(this.activity, false);
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		LocalPrefs.setBrightness(this.activity, seekBar.getProgress() + 1);
		this.activity.brightnessAutoCheckBox
                .setOnCheckedChangeListener(this.activity);
	}
}
