/*
 * Unbound service that reads an ArrayList of book ids from the book_ids extra and runs a
 * DownloadBooksRunnable for it on a new thread. onDestroy sets stopped and cancels the current
 * task of the latest runnable. Each start with a non-empty list starts another thread, but
 * downloader keeps only the newest one.
 */
package com.drabelix.reader.internal.component;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;

public class DownloadBooksService extends Service {
  
  private DownloadBooksRunnable downloader;

  /**
   * volatile because the download thread reads it while onDestroy writes it on the main thread.
   */
  volatile boolean stopped;

  public IBinder onBind(Intent intent) {
    return null;
  }

  public void onCreate() {
    super.onCreate();
    this.stopped = false;
  }

  public void onDestroy() {
    this.stopped = true;
    if (this.downloader != null)
      this.downloader.cancel();
    super.onDestroy();
  }

  public int onStartCommand(Intent intent, int flags, int startId) {
    DownloadBooksRunnable runnable = null;
    if (intent != null) {
      ArrayList<String> bookIds = intent.getStringArrayListExtra("book_ids");
      if (bookIds != null && bookIds.size() > 0) {
        runnable = new DownloadBooksRunnable(this, this, bookIds);
        this.downloader = runnable;
        new Thread(runnable).start();
      }
    }
    // A null intent or an empty list starts nothing, and the result is still the default from the
    // superclass.
    return super.onStartCommand(intent, flags, startId);
  }
}
