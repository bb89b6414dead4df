package com.drabelix.reader.internal.component;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lanlemex.util.LogUtil;

public class PhoneStateService extends Service {
  
  boolean stopped;

  PhoneStateListener listener = new ServicePhoneStateListener(this);

  public IBinder onBind(Intent paramIntent) {
    return null;
  }

  public void onCreate() {
    super.onCreate();
    this.stopped = false;
    LogUtil.i("PhoneStateService", "phone state listen");
    ((TelephonyManager) getSystemService("phone")).listen(this.listener, 32);
  }

  public void onDestroy() {
    this.stopped = true;
    ((TelephonyManager) getSystemService("phone")).listen(this.listener, 0);
    super.onDestroy();
  }

  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2) {
    super.onStartCommand(paramIntent, paramInt1, paramInt2);
    return super.START_STICKY;
  }
}
