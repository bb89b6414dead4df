/*
 * Main-thread handler for UpdateBooksService that runs the book update check once per evening.
 * Message 1 comes each minute from PeriodicUpdateThread and reads the is_run flag from the
 * pref_local preferences. Message 2 sets that flag and starts CheckUpdateThread. Message 3 comes
 * from that thread and shows a notification with the number of updated works.
 */
package com.drabelix.reader.internal.component;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.drabelix.reader.internal.DrawableIds;
import com.drabelix.reader.internal.LocalPrefs;
import com.drabelix.reader.internal.StringIds;
import com.drabelix.reader.internal.activity.SplashActivity;

import java.util.Date;

final class UpdateBooksHandler extends Handler {
  
  final UpdateBooksService service;

  UpdateBooksHandler(UpdateBooksService service) {
    this.service = service;
  }

  @SuppressWarnings("deprecation")
  public final void handleMessage(Message msg) {
    switch (msg.what) {
    default:
      return;
    // Example: at 21:00 with the flag at 0, message 2 is queued and the flag becomes 1; at 21:01
    // the flag is 1, so nothing happens; at 22:00 the flag is still 1 outside hour 21, so it is
    // reset to 0, ready for the next evening.
    case 1:
      Date now;
      boolean running;
      now = new Date();
      SharedPreferences prefs = this.service
          .getSharedPreferences("pref_local", Context.MODE_PRIVATE);
      if (prefs.getInt("is_run", 0) == 1) {
        running = true;
      } else {
        running = false;
      }
      // getHours reads the hour in the device's local time zone, so "hour 21" follows the phone's
      // clock.
      if (now.getHours() == 21 && !running) {
        this.service.handler.sendEmptyMessage(2);
      }
      // Returns when the flag is clear or the hour is still 21, so only a set flag outside that
      // hour reaches the reset below.
      if (!running || now.getHours() == 21)
        return;
      LocalPrefs.setRun(this.service, false);
      return;
    case 2:
      // The flag is set before the thread starts, so later minute ticks within hour 21 find it set
      // and queue no second check.
      LocalPrefs.setRun(this.service, true);
      new CheckUpdateThread(this.service).start();
      return;
    case 3:
      NotificationManager notificationManager = (NotificationManager) this.service
          .getSystemService(Context.NOTIFICATION_SERVICE);
      String tickerText = this.service.getString(StringIds.appName);
      Notification notification = new Notification(DrawableIds.notificationIcon,
          tickerText, System.currentTimeMillis());
      // Tapping the notification opens SplashActivity, and FLAG_AUTO_CANCEL below removes the
      // notification on that tap.
      Intent intent = new Intent(this.service, SplashActivity.class);
      PendingIntent pendingIntent = PendingIntent.getActivity(
          this.service, 0, intent, 0);
      Context appContext = this.service.getApplicationContext();
      String title = this.service.getString(StringIds.appName)
          + "提醒";
      // msg.arg1 is the updatedCount that CheckUpdateThread put into the message.
      String text = "您正在阅读的作品有" + msg.arg1 + "部已有更新，请随时阅读！";
      notification.setLatestEventInfo(appContext, title, text,
          pendingIntent);
      notification.flags |= Notification.FLAG_AUTO_CANCEL;
      notification.defaults = (Notification.DEFAULT_SOUND | notification.defaults);
      // The fixed id 1 makes a newer update notice replace the previous one instead of adding
      // another.
      notificationManager.notify(1, notification);
    }
  }
}
