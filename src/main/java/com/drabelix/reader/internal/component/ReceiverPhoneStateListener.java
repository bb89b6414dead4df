/*
 * Call-state listener tied to PhoneStateReceiver that only logs. It maps the TelephonyManager
 * state to an idle, ringing or off-hook log line, and logs a generic line for any other value. It
 * sends nothing and changes no state; the receiver field is only stored.
 */
package com.drabelix.reader.internal.component;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lanlemex.util.LogUtil;

final class ReceiverPhoneStateListener extends PhoneStateListener {
  final PhoneStateReceiver receiver;

  ReceiverPhoneStateListener(PhoneStateReceiver receiver) {
    this.receiver = receiver;
  }

  public final void onCallStateChanged(int state, String phoneNumber) {
    super.onCallStateChanged(state, phoneNumber);
    LogUtil.i("PhoneStateReceiver", "phone onCallStateChanged");
    switch (state) {
    case TelephonyManager.CALL_STATE_IDLE:
      LogUtil.i("PhoneStateReceiver", "phone CALL_STATE_IDLE");
      break;
    case TelephonyManager.CALL_STATE_RINGING:
      LogUtil.i("PhoneStateReceiver", "phone CALL_STATE_RINGING");
      break;
    case TelephonyManager.CALL_STATE_OFFHOOK:
      LogUtil.i("PhoneStateReceiver", "phone CALL_STATE_OFFHOOK");
      break;
    default:
      LogUtil.i("PhoneStateReceiver", "phone other");
    }
  }
}
