package com.drabelix.reader.internal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * On ACTION_BATTERY_CHANGED, gives the reader's status bar the battery level in percent and
 * redraws the page.
 */
final class ReaderBatteryChangedReceiver extends BroadcastReceiver {
    final BookReaderActivity activity;

    ReaderBatteryChangedReceiver(BookReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        activity.readerView.setBattery(scale > 0 ? level * 100 / scale : level);
        activity.pageView.resetPage();
    }
}
