/*
 * Listener registered by PhoneStateService that turns each call-state change into a broadcast.
 * There is one action string each for idle, ringing and off-hook, and any other state is only
 * logged. Once the service has set stopped, callbacks return at once, before the superclass call
 * and before any broadcast.
 */
package com.drabelix.reader.internal.component;

import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lanlemex.util.LogUtil;

final class ServicePhoneStateListener extends PhoneStateListener {

  final PhoneStateService service;

  ServicePhoneStateListener(PhoneStateService service) {
    this.service = service;
  }

  public final void onCallStateChanged(int state, String phoneNumber) {
    Intent intent = null;
    if (this.service.stopped)
      return;
    super.onCallStateChanged(state, phoneNumber);
    LogUtil.i("PhoneStateService", "phone onCallStateChanged");
    switch (state) {
    case TelephonyManager.CALL_STATE_IDLE:
      LogUtil.i("PhoneStateService", "phone CALL_STATE_IDLE");
      intent = new Intent("com.drabelix.action.phone_state_idle");
      // setPackage limits delivery to receivers inside this app's own package, so other apps do
      // not receive the call-state broadcast; the same applies to the other two cases.
      intent.setPackage(this.service.getPackageName());
      this.service.sendBroadcast(intent);
      break;
    case TelephonyManager.CALL_STATE_RINGING:
      LogUtil.i("PhoneStateService", "phone CALL_STATE_RINGING");
      intent = new Intent("com.drabelix.action.phone_state_ringing");
      intent.setPackage(this.service.getPackageName());
      this.service.sendBroadcast(intent);
      break;
    case TelephonyManager.CALL_STATE_OFFHOOK:
      LogUtil.i("PhoneStateService", "phone CALL_STATE_OFFHOOK");
      intent = new Intent("com.drabelix.action.phone_state_offhook");
      intent.setPackage(this.service.getPackageName());
      this.service.sendBroadcast(intent);
      break;
    default:
      LogUtil.i("PhoneStateService", "phone other");
    }
  }
}
