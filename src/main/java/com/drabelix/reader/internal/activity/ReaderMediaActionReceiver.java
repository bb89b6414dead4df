/*
 * Receiver that toggles speech in the reader on any broadcast it gets, without reading the
 * intent's action or extras.
 */
package com.drabelix.reader.internal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ReaderMediaActionReceiver extends BroadcastReceiver {
    final BookReaderActivity activity;

    ReaderMediaActionReceiver(BookReaderActivity activity) {
        super();
        this.activity = activity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onReceive(Context context, Intent intent) {
		// abortBroadcast stops an ordered broadcast from reaching lower priority receivers.
		abortBroadcast();
		this.activity.toggleSpeech();
	}
}
