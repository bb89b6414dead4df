/*
 * Background job for UpgradeAPKService that makes sure the target directory and file exist, then
 * downloads the APK through the service. It posts at most one message to the service's handler:
 * what 0 when bytes were written, what 1 on any exception. It finally clears the service's started
 * flag so a later start request can begin a new download.
 */
package com.drabelix.reader.internal.component;

import android.os.Message;

final class ApkDownloadRunnable implements Runnable {

  final UpgradeAPKService service;
  Message message;

  ApkDownloadRunnable(UpgradeAPKService service) {
    this.service = service;
    // The Message is obtained once here, so run can reuse the same object for either outcome.
    this.message = service.handler.obtainMessage();
  }

  public final void run() {
    this.message.what = 0;
    try {
      if (!this.service.appDir.exists())
        this.service.appDir.mkdirs();
      if (!this.service.apkFile.exists())
        this.service.apkFile.createNewFile();
      long downloaded = this.service.downloadFile(this.service.downloadUrl,
          this.service.apkFile);
      // A zero-byte result sends nothing, so the handler neither installs nor reports a failure.
      if (downloaded > 0L)
        this.service.handler.sendMessage(this.message);
    } catch (Exception e) {
      e.printStackTrace();
      this.message.what = 1;
      this.service.handler.sendMessage(this.message);
    }
    this.service.started = false;
  }
}
