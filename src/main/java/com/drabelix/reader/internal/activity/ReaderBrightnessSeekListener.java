package com.drabelix.reader.internal.activity;

import android.widget.SeekBar;

import com.drabelix.reader.internal.LocalPrefs;
import com.drabelix.reader.internal.device.Brightness;

/**
 * Brightness slider. Progress 0 maps to level 1, and the level is applied to the window live while
 * dragging.
 */
final class ReaderBrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
    final BookReaderActivity activity;

    ReaderBrightnessSeekListener(BookReaderActivity bookreaderactivity) {
        super();
        this.activity = bookreaderactivity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
		this.activity.brightnessText.setText(Integer.toString(i + 1));
		Brightness.setWindowBrightness(this.activity, i + 1);
	}

	/** {@inheritDoc} */
	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
		// Dragging turns off automatic brightness. The checkbox listener is detached first, so
		// unchecking it does not call the activity's handler.
		if (this.activity.brightnessAutoCheckBox.isChecked()) {
			this.activity.brightnessAutoCheckBox
                    .setOnCheckedChangeListener(null);
			this.activity.brightnessAutoCheckBox.setChecked(false);
			LocalPrefs.setSystemBrightness(this.activity, false);
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {
		LocalPrefs.setBrightness(this.activity, seekbar.getProgress() + 1);
		// The listener is attached again only after the new value is stored.
		this.activity.brightnessAutoCheckBox
                .setOnCheckedChangeListener(this.activity);
	}
}
