package com.drabelix.reader.internal.component;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.lanlemex.util.LogUtil;
import com.drabelix.reader.internal.DrawableIds;
import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.StringIds;
import com.drabelix.reader.internal.ViewIds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpgradeAPKService extends Service {

  File appDir = null;

  File apkFile = null;

  String downloadUrl = null;

  boolean started = false;

  NotificationManager notificationManager = null;

  Notification notification = null;

  Intent serviceIntent = null;

  PendingIntent pendingIntent;

  Handler handler = new UpgradeHandler(this);

  public final long downloadFile(String urlStr, File desFile) throws Exception {

    URL url = new URL(urlStr);
    HttpURLConnection localHttpURLConnection = null;
    InputStream input = null;
    FileOutputStream localFileOutputStream = null;
    try {
      int i = 0;
      long j = 0L;
      localHttpURLConnection = (HttpURLConnection) url.openConnection();
      localHttpURLConnection.setRequestProperty("User-Agent",
          "PacificHttpClient");
      localHttpURLConnection.setConnectTimeout(10000);
      localHttpURLConnection.setReadTimeout(20000);
      long totalSize = localHttpURLConnection.getContentLength();
      int httpCode = localHttpURLConnection.getResponseCode();

      if (httpCode == HttpURLConnection.HTTP_NOT_FOUND) {
        throw new Exception("fail!");
      }

      input = localHttpURLConnection.getInputStream();
      localFileOutputStream = new FileOutputStream(desFile, false);
      byte[] by = new byte[1024 * 4];
      while (true) {
        int len = input.read(by);
        int k;
        if (len <= 0)
          break;
        localFileOutputStream.write(by, 0, len);
        j += len;
        k = (int) (100L * j / totalSize);
        // Refresh the notification only every 5 percent.
        if (k - i < 5)
          continue;
        i = k;
        LogUtil.i("UpgradeAPKService", "download(" + j + ","
            + totalSize + "):" + (int) (100L * j / totalSize));
        notification.contentView.setProgressBar(ViewIds.progressBar, 100,
            (int) (100L * j / totalSize), false);
        notification.contentView.setTextViewText(ViewIds.progressText, "进度"
            + (int) (100L * j / totalSize) + "%");
        notification.contentIntent = pendingIntent;
        notificationManager.notify(0, notification);
      }
      return j;
    } finally {
      if (localHttpURLConnection != null) {
        localHttpURLConnection.disconnect();
      }
      if (input != null) {
        input.close();
      }
      if (localFileOutputStream != null) {
        localFileOutputStream.close();
      }
    }
  }

  public IBinder onBind(Intent paramIntent) {
    return null;
  }

  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2) {
    super.onStartCommand(paramIntent, paramInt1, paramInt2);
    if (paramIntent != null) {
      if (this.started)
        return START_STICKY;
      this.downloadUrl = paramIntent.getStringExtra("url");
      LogUtil.i("UpgradeAPKService", "启动下载   :" + this.downloadUrl);
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        this.appDir = new File(Environment.getExternalStorageDirectory(),
            "ktreader");
        this.apkFile = new File(this.appDir, "ktreader-up.apk");
        if (this.apkFile.exists())
          this.apkFile.delete();
      }

      this.serviceIntent = new Intent(this, UpgradeAPKService.class);
      Notification localNotification = null;

      this.notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
      localNotification = new Notification(DrawableIds.notificationIcon,
          getString(StringIds.appName) + "提醒", System.currentTimeMillis());
      this.notification = localNotification;
      this.pendingIntent = PendingIntent
          .getActivity(this, 0, new Intent(), 0);
      localNotification.contentView = new RemoteViews(getApplication()
          .getPackageName(), LayoutIds2.downloadNotification);

      localNotification.contentView.setProgressBar(ViewIds.progressBar, 100, 0, false);
      localNotification.contentView.setTextViewText(ViewIds.progressText, "进度0%");
      localNotification.contentIntent = this.pendingIntent;
      this.notificationManager.notify(0, localNotification);
      Thread localThread = new Thread(new ApkDownloadRunnable(this));
      localThread.start();
      this.started = true;
    }
    return START_STICKY;
  }
}
