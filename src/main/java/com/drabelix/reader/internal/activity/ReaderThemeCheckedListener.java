/*
 * When the text or background radio changes, loads the matching pending colour into colorPicker,
 * so the picker starts from the colour about to be edited; checkedId is ignored and the radio's
 * state decides.
 */
package com.drabelix.reader.internal.activity;

import android.widget.RadioGroup;

final class ReaderThemeCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final BookReaderActivity activity;

    ReaderThemeCheckedListener(BookReaderActivity activity) {
        super();
        this.activity = activity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		if (this.activity.textColorRadio.isChecked())
			this.activity.colorPicker
                    .setColor(this.activity.pendingTextColor);
		else
			this.activity.colorPicker.setColor(this.activity.pendingBgColor);
	}
}
