/*
 * Sticky service that owns an UpdateBooksHandler and starts a PeriodicUpdateThread in onCreate.
 * The thread, the handler and CheckUpdateThread all reach back through the package-private handler
 * and stopped fields. onDestroy sets stopped, so the timer thread ends at its next check.
 */
package com.drabelix.reader.internal.component;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

// Ticks every minute; the handler runs the book update check once around 21:00.
public class UpdateBooksService extends Service {
    Handler handler;

    boolean stopped;

    public UpdateBooksService() {
        // The handler is created in the constructor, so it binds to the looper of the thread that
        // constructs the service.
        this.handler = new UpdateBooksHandler(this);
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        new PeriodicUpdateThread(this).start();
    }

    public void onDestroy() {
        super.onDestroy();
        this.stopped = true;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }
}
