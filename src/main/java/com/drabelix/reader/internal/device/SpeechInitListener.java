/*
 * Receives the recognizer's init result code and stores success in the helper's package-visible
 * flag, which SpeechHelper.listen checks.
 */
package com.drabelix.reader.internal.device;

import android.util.Log;

import com.iflytek.cloud.InitListener;

/**
 * 语音助手服务初始化监听器<br>
 *
 */
final class SpeechInitListener implements InitListener {
  
  final SpeechHelper helper;
  
  SpeechInitListener(SpeechHelper helper)
  {
    this.helper = helper;
  }
  
  @Override
  public final void onInit(int code)
  {
    Log.d("SpeechHelper", "SpeechRecognizer init() code = " + code);
    
    // Only code 0 counts as success.
    if (code != 0)
    {
      helper.initialized = false;
    }
    else
    {
      helper.initialized = true;
    }
  }
  
}
