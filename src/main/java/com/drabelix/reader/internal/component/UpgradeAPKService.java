/*
 * Sticky service that downloads an upgrade APK and then hands it to the system installer.
 * onStartCommand reads the URL from the url extra, picks a fixed file on external storage, posts a
 * progress notification with id 0 and starts ApkDownloadRunnable. That runnable calls
 * downloadFile, which streams into the file and updates the notification, and passes the result to
 * UpgradeHandler. While started is set, further start requests are ignored, and the runnable
 * clears the flag when it finishes.
 */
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

  /**
   * Set together with apkFile only when external storage is mounted; otherwise both stay null.
   */
  File appDir = null;

  File apkFile = null;

  String downloadUrl = null;

  boolean started = false;

  NotificationManager notificationManager = null;

  Notification notification = null;

  /**
   * Intent naming this service, used by UpgradeHandler to stop it once the download has ended.
   */
  Intent serviceIntent = null;

  /**
   * Placeholder activity PendingIntent built from an empty Intent and set as the contentIntent of
   * every notification update.
   */
  PendingIntent pendingIntent;

  /**
   * Created at field initialisation, so it runs on the looper of the thread that constructs the
   * service; it receives what 0 for success and 1 for failure.
   */
  Handler handler = new UpgradeHandler(this);

  /**
   * Streams urlStr into desFile, overwriting it, and returns the number of bytes written. A 404
   * response throws, and so do network or file errors. The finally block disconnects and closes
   * both streams on every path. The progress notification is refreshed in steps of at least 5
   * percent of the reported Content-Length.
   */
  public final long downloadFile(String urlStr, File desFile) throws Exception {

    URL url = new URL(urlStr);
    HttpURLConnection connection = null;
    InputStream input = null;
    FileOutputStream output = null;
    try {
      int lastPercent = 0;
      long downloaded = 0L;
      connection = (HttpURLConnection) url.openConnection();
      connection.setRequestProperty("User-Agent",
          "PacificHttpClient");
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(20000);
      // getContentLength returns -1 when the server sends no length; percent is then negative, and
      // the 5-point check below never lets a progress refresh through.
      long totalSize = connection.getContentLength();
      int httpCode = connection.getResponseCode();

      if (httpCode == HttpURLConnection.HTTP_NOT_FOUND) {
        throw new Exception("fail!");
      }

      input = connection.getInputStream();
      // false opens the file in truncate mode, so any earlier content is overwritten rather than
      // appended.
      output = new FileOutputStream(desFile, false);
      byte[] buffer = new byte[1024 * 4];
      while (true) {
        int len = input.read(buffer);
        int percent;
        if (len <= 0)
          break;
        output.write(buffer, 0, len);
        downloaded += len;
        // The multiplication by 100L happens in long arithmetic before the division. Example:
        // totalSize 2,000,000 and downloaded 100,000 give 10,000,000 / 2,000,000 = 5, so the first
        // refresh happens at 5%.
        percent = (int) (100L * downloaded / totalSize);
        // Refresh the notification only every 5 percent.
        if (percent - lastPercent < 5)
          continue;
        lastPercent = percent;
        LogUtil.i("UpgradeAPKService", "download(" + downloaded + ","
            + totalSize + "):" + percent);
        notification.contentView.setProgressBar(ViewIds.progressBar, 100,
            percent, false);
        notification.contentView.setTextViewText(ViewIds.progressText, "进度"
            + percent + "%");
        notification.contentIntent = pendingIntent;
        notificationManager.notify(0, notification);
      }
      return downloaded;
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
      if (input != null) {
        input.close();
      }
      if (output != null) {
        output.close();
      }
    }
  }

  public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * A null intent, as when the system restarts the sticky service, skips all setup and only
   * returns START_STICKY.
   */
  public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);
    if (intent != null) {
      // An early return while a download is running keeps a second download thread from starting.
      if (this.started)
        return START_STICKY;
      this.downloadUrl = intent.getStringExtra("url");
      LogUtil.i("UpgradeAPKService", "启动下载   :" + this.downloadUrl);
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        this.appDir = new File(Environment.getExternalStorageDirectory(),
            "ktreader");
        this.apkFile = new File(this.appDir, "ktreader-up.apk");
        // The old file is deleted so the download starts fresh; ApkDownloadRunnable creates the
        // directory and file again before writing.
        if (this.apkFile.exists())
          this.apkFile.delete();
      }

      this.serviceIntent = new Intent(this, UpgradeAPKService.class);
      Notification notification = null;

      this.notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
      notification = new Notification(DrawableIds.notificationIcon,
          getString(StringIds.appName) + "提醒", System.currentTimeMillis());
      this.notification = notification;
      this.pendingIntent = PendingIntent
          .getActivity(this, 0, new Intent(), 0);
      // This custom layout holds the progress bar and text views that downloadFile later updates
      // by view id.
      notification.contentView = new RemoteViews(getApplication()
          .getPackageName(), LayoutIds2.downloadNotification);

      notification.contentView.setProgressBar(ViewIds.progressBar, 100, 0, false);
      notification.contentView.setTextViewText(ViewIds.progressText, "进度0%");
      notification.contentIntent = this.pendingIntent;
      // Id 0 is shared with downloadFile and UpgradeHandler, so each later update or cancel acts
      // on this same notification.
      this.notificationManager.notify(0, notification);
      new Thread(new ApkDownloadRunnable(this)).start();
      this.started = true;
    }
    return START_STICKY;
  }
}
