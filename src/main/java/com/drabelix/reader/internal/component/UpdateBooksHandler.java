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

  UpdateBooksHandler(UpdateBooksService paramUpdateBooksService) {
    this.service = paramUpdateBooksService;
  }

  @SuppressWarnings("deprecation")
  public final void handleMessage(Message paramMessage) {
    switch (paramMessage.what) {
    default:
      return;
    case 1:
      Date localDate;
      boolean bool1;
      localDate = new Date();
      SharedPreferences localSharedPreferences1 = this.service
          .getSharedPreferences("pref_local", Context.MODE_PRIVATE);
      int i = localSharedPreferences1.getInt("is_run", 0);
      if (i == 1) {
        bool1 = true;
      } else {
        bool1 = false;
      }
      if (localDate.getHours() == 21 && !bool1) {
        this.service.handler.sendEmptyMessage(2);
      }
      if (!bool1 || localDate.getHours() == 21)
        return;
      LocalPrefs.setRun(this.service, false);
      return;
    case 2:
      LocalPrefs.setRun(this.service, true);
      new CheckUpdateThread(this.service).start();
      return;
    case 3:
      NotificationManager localNotificationManager = (NotificationManager) this.service
          .getSystemService(Context.NOTIFICATION_SERVICE);
      String tickerText = this.service.getString(StringIds.appName);
      Notification localNotification = new Notification(DrawableIds.notificationIcon,
          tickerText, System.currentTimeMillis());
      Intent localIntent2 = new Intent(this.service, SplashActivity.class);
      PendingIntent localPendingIntent = PendingIntent.getActivity(
          this.service, 0, localIntent2, 0);
      Context localContext = this.service.getApplicationContext();
      String str2 = this.service.getString(StringIds.appName)
          + "提醒";
      String str3 = "您正在阅读的作品有" + paramMessage.arg1 + "部已有更新，请随时阅读！";
      localNotification.setLatestEventInfo(localContext, str2, str3,
          localPendingIntent);
      localNotification.flags |= Notification.FLAG_AUTO_CANCEL;
      localNotification.defaults = (Notification.DEFAULT_SOUND | localNotification.defaults);
      localNotificationManager.notify(1, localNotification);
    }
  }
}
