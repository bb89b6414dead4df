package com.drabelix.reader.internal.component;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;

public class DownloadBooksService extends Service {
  
  private DownloadBooksRunnable downloader;

  volatile boolean stopped;

  public IBinder onBind(Intent paramIntent) {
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

  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2) {
    DownloadBooksRunnable localDownloadBooksRunnable = null;
    if (paramIntent != null) {
      ArrayList<String> localArrayList = paramIntent.getStringArrayListExtra("book_ids");
      if (localArrayList != null && localArrayList.size() > 0) {
        localDownloadBooksRunnable = new DownloadBooksRunnable(this, this, localArrayList);
        this.downloader = localDownloadBooksRunnable;
        new Thread(localDownloadBooksRunnable).start();
      }
    }
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
