/*
 * On a received broadcast, logs and starts UpdateBooksService only when LocalPrefs.isSetPush
 * reports the push setting as on; otherwise it returns without doing anything.
 */
package com.drabelix.reader.internal.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlemex.util.LogUtil;
import com.drabelix.reader.internal.LocalPrefs;

public class BootReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    LogUtil.d("BootReceiver", "BootReceiver complete");
    if (!LocalPrefs.isSetPush(context))
      return;
    Intent serviceIntent = new Intent(context, UpdateBooksService.class);
    serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startService(serviceIntent);
  }
}
