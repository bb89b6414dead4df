/*
 * Broadcast receiver whose onReceive does nothing. It only holds a ReceiverPhoneStateListener
 * built around itself, and this class never registers that listener.
 */
package com.drabelix.reader.internal.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;

public class PhoneStateReceiver extends BroadcastReceiver {
  
  PhoneStateListener listener = new ReceiverPhoneStateListener(this);

  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
