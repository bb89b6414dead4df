/*
 * Handles messages posted to the helper. 2001 installs a bundled package and then posts 2002, 2002
 * dismisses the helper's progress dialog, and 2005 advances reading after a sentence finishes. On
 * 2005 it speaks the next sentence of the current page. At the page's end it turns to the next
 * page and reads its sentences, turning again only when overlap removal leaves none. It shares
 * segments, segmentIndex, currentSegment and the flags with ReadAloudHelper, which it updates
 * directly.
 */
package com.drabelix.reader.internal.device;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lanlemex.util.LogUtil;

import java.util.List;

import sybelix.plus.reader.Page.PageIndex;
import sybelix.plus.reader.model.PageState;
import sybelix.plus.reader.model.Selection;
import sybelix.plus.reader.view.PageView;

/**
 * Created by ReadAloudHelper's field initializer with the no-argument Handler constructor, so it
 * runs on that thread's looper. Synthesizer completions are posted here before they touch views.
 */
final class SpeechHandler extends Handler {
    final ReadAloudHelper helper;

    SpeechHandler(ReadAloudHelper helper) {
        super();
        this.helper = helper;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 2001: {
                Context context = this.helper.context;
                if (!ApkInstaller.install(context, "SpeechService.apk")) {
                    Toast.makeText(context, "安装失败", Toast.LENGTH_SHORT).show();
                }
                Message message = new Message();
                message.what = 2002;
                // 2002 is posted even after a failed install, so the dialog is dismissed in both
                // cases.
                this.helper.handler.sendMessage(message);
            }
            break;

            case 2002: {
                if (this.helper.progressDialog != null) {
                    this.helper.progressDialog.dismiss();
                }
            }
            break;

            case 2005: {
                //一句读完。
                int speechComplete = msg.arg1;
                LogUtil.v("tag", "onSpeakComplete " + speechComplete);
                // Completions that arrive while paused or stopped are ignored, because speaking is
                // false in both states.
                if (helper.speaking) {
                    helper.segmentIndex++;
                    if (helper.segmentIndex >= helper.segments.size()) {
                        //当前页读完，从后续页中取朗读内容，直到取到可读的句子
                        do {
                            List<Selection> newSegs;
                            if (helper.readerView.hasPage(PageIndex.next)) {
                                // With currentSegment cleared, a later startSpeaking finds no
                                // match and begins at index 0.
                                helper.currentSegment = null;
                                helper.textView.stopScroll();
                                // The helper is removed as a listener around the turn and re-added
                                // afterwards, so page events sent during the turn do not reach
                                // onPageSelected.
                                helper.readerView.removeListener(helper);
                                PageView view = helper.readerView;
                                if (view.hasPage(PageIndex.next)) {
                                    view.layoutPage(view.getPage(PageIndex.next));
                                    view.turnPage(PageIndex.next);
                                    helper.textView.resetPage();
                                }
                                helper.readerView.addListener(helper);

                                PageState newPage = helper.readerView.getPage(PageIndex.current);
                                helper.readerView.layoutPage(newPage);
                                if (newPage.state != 5) {
                                    //新页未就绪时停止朗读，待页面变化后再继续
                                    helper.stop();
                                    // pageReading stays set, so a later onPageSelected calls
                                    // startSpeaking once the page has state 5.
                                    helper.startReading();
                                    return;
                                }
                                newSegs = helper.readPageSegments();//从当前位置读取当前页面内文本对象中的句子块，返回到newSegs
                            } else {
                                newSegs = null;
                            }
                            // No next page, or a next page without sentences, ends reading
                            // entirely.
                            if (newSegs == null || newSegs.size() <= 0) {
                                helper.stop();
                                return;
                            }

                            Selection headNewSeg = null;
                            if (newSegs.size() > 0) {
                                headNewSeg = newSegs.get(0);
                            }
                            Selection tailCurSeg = null;
                            if (helper.segments.size() > 0) {
                                tailCurSeg = helper.segments.get(helper.segments.size() - 1);
                            }
                            // A sentence crossing the page break appears on both pages. E.g. the
                            // old last sentence is 90–120 and the new page starts at 100, giving
                            // 100–120 first; 100 < 120 in the same element, so that first sentence
                            // is dropped to avoid reading it twice.
                            if (headNewSeg != null && tailCurSeg != null
                                && headNewSeg.element.isSameAs(tailCurSeg.element)
                                && headNewSeg.start < tailCurSeg.end) {
                                newSegs.remove(0);//remove the first slice from the new slices
                            }
                            helper.segments.clear();
                            helper.segments.addAll(newSegs);
                            helper.segmentIndex = 0;
                        } while (helper.segments.size() <= 0);
                        helper.speakSegment(helper.segmentIndex);
                        helper.readerView.setSelection(helper.segments.get(helper.segmentIndex));
                    } else {
                        helper.speakSegment(helper.segmentIndex);
                        helper.readerView.setSelection(helper.segments.get(helper.segmentIndex));
                    }
                }
            }
            break;

            default:
                break;

        }
    }

}
