/*
 * Sticky service that registers ServicePhoneStateListener with TelephonyManager for call-state
 * changes in onCreate and removes it with LISTEN_NONE in onDestroy. The listener turns each change
 * into an in-package broadcast. stopped is set before unregistering, so a callback arriving during
 * teardown returns without broadcasting.
 */
package com.drabelix.reader.internal.component;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lanlemex.util.LogUtil;

public class PhoneStateService extends Service {
  
  /**
   * Read by ServicePhoneStateListener at the start of every callback.
   */
  boolean stopped;

  PhoneStateListener listener = new ServicePhoneStateListener(this);

  public IBinder onBind(Intent intent) {
    return null;
  }

  public void onCreate() {
    super.onCreate();
    this.stopped = false;
    LogUtil.i("PhoneStateService", "phone state listen");
    ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(this.listener, PhoneStateListener.LISTEN_CALL_STATE);
  }

  public void onDestroy() {
    this.stopped = true;
    ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(this.listener, PhoneStateListener.LISTEN_NONE);
    super.onDestroy();
  }

  public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);
    // START_STICKY asks the system to recreate the service after it is killed, and onCreate then
    // registers the listener again.
    return START_STICKY;
  }
}
