/*
 * Main-thread handler for the outcome of ApkDownloadRunnable. what 0 opens the downloaded file
 * with the package-archive MIME type, removes the progress notification and stops the service.
 * what 1 turns the notification into a plain failure notice and stops the service. Any other value
 * only stops the service.
 */
package com.drabelix.reader.internal.component;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.drabelix.reader.internal.StringIds;

final class UpgradeHandler extends Handler {

  final UpgradeAPKService service;

  UpgradeHandler(UpgradeAPKService service) {
    this.service = service;
  }

  public final void handleMessage(Message msg) {
    Uri apkUri;
    Intent installIntent;
    switch (msg.what) {
    case 0:
      // Uri.fromFile yields a file: Uri for the apkFile chosen in onStartCommand.
      apkUri = Uri.fromFile(this.service.apkFile);
      installIntent = new Intent(Intent.ACTION_VIEW);
      installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      installIntent.setDataAndType(apkUri,
          "application/vnd.android.package-archive");
      this.service.startActivity(installIntent);
      this.service.notificationManager.cancel(0);
      this.service.stopService(this.service.serviceIntent);
      return;
    case 1:
      this.service.notification.contentView = null;
      this.service.notification.setLatestEventInfo(this.service,
          this.service.getString(StringIds.appName), "下载失败",
          this.service.pendingIntent);
      // The same id 0 is used, so the failure notice replaces the progress notification instead of
      // adding a second one.
      this.service.notificationManager.notify(0, this.service.notification);
      this.service.stopService(this.service.serviceIntent);
      return;
    }
    this.service.stopService(this.service.serviceIntent);
  }
}
