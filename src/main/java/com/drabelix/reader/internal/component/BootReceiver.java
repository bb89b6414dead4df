package com.drabelix.reader.internal.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlemex.util.LogUtil;
import com.drabelix.reader.internal.LocalPrefs;

public class BootReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context paramContext, Intent paramIntent) {
    LogUtil.d("BootReceiver", "BootReceiver complete");
    if (!LocalPrefs.isSetPush(paramContext))
      return;
    Intent localIntent = new Intent(paramContext, UpdateBooksService.class);
    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    paramContext.startService(localIntent);
  }
}
