package com.drabelix.reader.internal.activity;

import android.content.DialogInterface;

import com.drabelix.reader.internal.LocalPrefs;

/**
 * Cancelling the colour dialog still saves both pending colours as the text and the background
 * colour.
 */
final class ReaderColorCancelListener implements
		DialogInterface.OnCancelListener {
    final BookReaderActivity activity;

    ReaderColorCancelListener(BookReaderActivity activity) {
        super();
        this.activity = activity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Each colour is committed through its own editor.
		LocalPrefs.getEditor(this.activity)
                .putInt("color_reader_text",
                        this.activity.pendingTextColor)
                .commit();
		LocalPrefs.getEditor(this.activity).putInt("color_reader_bg",
				this.activity.pendingBgColor).commit();
	}
}
