package com.drabelix.reader.internal.activity;

import com.drabelix.reader.internal.widget.ColorPickListener;

/**
 * Puts a picked colour into one of two pending slots and previews both colours together.
 */
final class ReaderColorPickAdapter implements ColorPickListener {
    final BookReaderActivity activity;

    ReaderColorPickAdapter(BookReaderActivity activity) {
        super();
        this.activity = activity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onColorPicked(int color) {
		// A checked custom radio means the start colour changes; otherwise the end colour changes.
		if (this.activity.customColorRadio.isChecked()) {
			this.activity.pendingColorStart = color;
			this.activity.readerView.setFixedColor(color,
					this.activity.pendingColorEnd);
		} else {
			this.activity.pendingColorEnd = color;
			this.activity.readerView.setFixedColor(
					this.activity.pendingColorStart, color);
		}
	}
}
