/*
 * Receives the synthesizer's initialization result and records success in the helper flag that
 * startSpeaking checks before reading. A failure is logged and shown as a short toast with the
 * code.
 */
package com.drabelix.reader.internal.device;

import android.widget.Toast;

import com.lanlemex.util.APUtil;
import com.lanlemex.util.LogUtil;
import com.iflytek.cloud.InitListener;

final class InitCallback implements InitListener {

    final ReadAloudHelper helper;

    InitCallback(ReadAloudHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onInit(int code) {
        LogUtil.i("SpeechHelper", "InitListener init() code = " + code);
        // Only code 0 counts as success; any other code leaves initialized false, so later start
        // requests show a failure toast instead of speaking.
        if (code != 0) {
            APUtil.toast(this.helper.context, "讯飞语音+初始化失败(" + code + ")", Toast.LENGTH_SHORT);
        } else {
            // 初始化成功，之后可以调用startSpeaking方法
            this.helper.initialized = true;
        }
    }
}
