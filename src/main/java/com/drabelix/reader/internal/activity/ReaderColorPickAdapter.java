/*
 * Receives picked colours from the colour picker and stores them in the activity's
 * pendingTextColor or pendingBgColor, previewing both through readerView.setFixedColor.
 */
package com.drabelix.reader.internal.activity;

import com.drabelix.reader.internal.widget.ColorPickListener;

final class ReaderColorPickAdapter implements ColorPickListener {
    final BookReaderActivity activity;

    ReaderColorPickAdapter(BookReaderActivity activity) {
        super();
        this.activity = activity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onColorPicked(int color) {
		// A checked text colour radio means the text colour changes; otherwise the background changes.
		if (this.activity.textColorRadio.isChecked()) {
			this.activity.pendingTextColor = color;
			// The preview always passes the text colour first and the background second, so the
			// colour not being edited keeps its pending value.
			this.activity.readerView.setFixedColor(color,
					this.activity.pendingBgColor);
		} else {
			this.activity.pendingBgColor = color;
			this.activity.readerView.setFixedColor(
					this.activity.pendingTextColor, color);
		}
	}
}
