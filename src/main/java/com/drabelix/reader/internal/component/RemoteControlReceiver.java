package com.drabelix.reader.internal.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Media-button receiver that BookReaderActivity registers through AudioManager. Each key press
 * (its first ACTION_DOWN) is passed on to the app as the ordered broadcast
 * "com.drabelix.action.mediabutton", whose receiver in the reader aborts it and starts or pauses
 * reading aloud.
 */
public class RemoteControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            return;
        }
        Intent relay = new Intent("com.drabelix.action.mediabutton");
        relay.setPackage(context.getPackageName());
        context.sendOrderedBroadcast(relay, null);
    }
}
