/*
 * Handler that maps two message codes to reader actions: 2004 releases the wake lock and 2003
 * restarts speech; any other code is ignored.
 */
package com.drabelix.reader.internal.activity;

import android.os.Handler;
import android.os.Message;

final class ReaderMessageHandler extends Handler {
    final BookReaderActivity activity;

    ReaderMessageHandler(BookReaderActivity activity) {
        // The no-argument Handler constructor binds to the looper of the thread that creates it.
        super();
        this.activity = activity;
    }

	/** {@inheritDoc} */
	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 2004:
			this.activity.releaseWakeLock();
			break;

		case 2003:
			this.activity.restartSpeech();
			break;
		}
	}
}
