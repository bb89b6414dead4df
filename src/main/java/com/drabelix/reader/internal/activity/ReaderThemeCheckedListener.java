package com.drabelix.reader.internal.activity;

import android.widget.RadioGroup;

final class ReaderThemeCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final BookReaderActivity activity;

    ReaderThemeCheckedListener(BookReaderActivity bookreaderactivity) {
        super();
        this.activity = bookreaderactivity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onCheckedChanged(RadioGroup radiogroup, int i) {
		// Loads the selected slot's pending colour into the picker, so editing continues from that
		// colour.
		if (this.activity.customColorRadio.isChecked())
			this.activity.colorPicker
                    .setColor(this.activity.pendingColorStart);
		else
			this.activity.colorPicker.setColor(this.activity.pendingColorEnd);
	}
}
