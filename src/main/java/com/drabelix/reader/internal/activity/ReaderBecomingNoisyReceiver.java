package com.drabelix.reader.internal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On AUDIO_BECOMING_NOISY (headphones pulled out), pauses reading aloud, as PhoneStateReceiver
 * does for a call.
 */
final class ReaderBecomingNoisyReceiver extends BroadcastReceiver {
    final BookReaderActivity activity;

    ReaderBecomingNoisyReceiver(BookReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (activity.speechController.isActive()) {
            activity.speechController.pause();
        }
    }
}
