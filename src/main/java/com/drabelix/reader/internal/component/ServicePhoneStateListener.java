package com.drabelix.reader.internal.component;

import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lanlemex.util.LogUtil;

final class ServicePhoneStateListener extends PhoneStateListener {

  final PhoneStateService service;

  ServicePhoneStateListener(PhoneStateService paramPhoneStateService) {
    this.service = paramPhoneStateService;
  }

  public final void onCallStateChanged(int paramInt, String paramString) {
    Intent localIntent = null;
    if (this.service.stopped)
      return;
    super.onCallStateChanged(paramInt, paramString);
    LogUtil.i("PhoneStateService", "phone onCallStateChanged");
    switch (paramInt) {
    case TelephonyManager.CALL_STATE_IDLE:
      LogUtil.i("PhoneStateService", "phone CALL_STATE_IDLE");
      localIntent = new Intent("com.drabelix.action.phone_state_idle");
      localIntent.setPackage(this.service.getPackageName());
      this.service.sendBroadcast(localIntent);
      break;
    case TelephonyManager.CALL_STATE_RINGING:
      LogUtil.i("PhoneStateService", "phone CALL_STATE_RINGING");
      localIntent = new Intent("com.drabelix.action.phone_state_ringing");
      localIntent.setPackage(this.service.getPackageName());
      this.service.sendBroadcast(localIntent);
      break;
    case TelephonyManager.CALL_STATE_OFFHOOK:
      LogUtil.i("PhoneStateService", "phone CALL_STATE_OFFHOOK");
      localIntent = new Intent("com.drabelix.action.phone_state_offhook");
      localIntent.setPackage(this.service.getPackageName());
      this.service.sendBroadcast(localIntent);
      break;
    default:
      LogUtil.i("PhoneStateService", "phone other");
    }
  }
}
