/*
 * Listens to one synthesizer utterance and, unless cancelled, posts message 2005 to the helper's
 * handler when the utterance completes, so sentence advancing runs on the handler's thread. A new
 * instance is made per sentence, and ReadAloudHelper cancels the old one before a stop or restart,
 * so a stale completion never advances the index.
 */
package com.drabelix.reader.internal.device;

import android.os.Bundle;
import android.os.Message;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

final class SynthesizerCallback implements SynthesizerListener {
    private boolean cancelled;
    final ReadAloudHelper helper;

    public SynthesizerCallback(ReadAloudHelper helper) {
        this.helper = helper;
        this.cancelled = false;
    }

    public final void cancel() {
        this.cancelled = true;
    }

    @Override
    public final void onBufferProgress(int percent, int beginPos, int endPos, String info) {
        // 合成进度
    }

    @Override
    public final void onSpeakPaused() {
        // 暂停播放
    }

    @Override
    public final void onSpeakResumed() {
        // 继续播放
    }

    @Override
    public final void onSpeakBegin() {
        // 开始播放
    }

    @Override
    public final void onSpeakProgress(int percent, int beginPos, int endPos) {
        // 播放进度
    }

    @Override
    public final void onCompleted(SpeechError error) {
        if (this.cancelled) {
            return;
        }
        Message msg = this.helper.handler.obtainMessage(2005);
        // arg1 is 0 on success and 1 on error; the handler only logs it and advances in either
        // case.
        if (error == null) {
            msg.arg1 = 0;
        } else {
            msg.arg1 = 1;
        }
        msg.sendToTarget();

    }

    @Override
    public final void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
    }
}
