/*
 * Drives sentence-by-sentence read-aloud of the reader's current page through a speech
 * synthesizer. startSpeaking splits the page text into sentence Selections, speaks one and
 * highlights it; each completion returns through SynthesizerCallback and SpeechHandler, which
 * advance segmentIndex and turn pages. Three flags hold the mode: speaking, paused, and
 * pageReading, which means the helper is registered as a page listener and waits for a laid-out
 * page before it tries again. startSpeaking refuses to run until InitCallback sets initialized. A
 * voice or speed change restarts the current sentence with the new parameters.
 */
package com.drabelix.reader.internal.device;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.lanlemex.util.APUtil;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.drabelix.reader.internal.LocalPrefs;

import java.util.ArrayList;
import java.util.List;

import sybelix.plus.reader.Page.PageIndex;
import sybelix.plus.reader.PageListener;
import sybelix.plus.reader.model.PageState;
import sybelix.plus.reader.model.Position;
import sybelix.plus.reader.model.Selection;
import sybelix.plus.reader.model.TextElement;
import sybelix.plus.reader.view.PageView;
import sybelix.plus.reader.view.TextPageView;

public final class ReadAloudHelper implements PageListener {
    Context context;
    private boolean pageReading;//整页朗读模式标志
    PageView readerView;
    protected TextPageView textView;
    private SpeechSynthesizer synthesizer;//语音合成器

    boolean initialized;//初始化成功
    boolean speaking;//语音阅读中
    private boolean paused;//语音阅读暂停中
    private String voiceName;//语音
    private int speed;//语速
    /**
     * Callback of the sentence being spoken. It is cancelled before every stop or restart so that
     * a late completion cannot advance the index.
     */
    private SynthesizerCallback currentCallback;
    /**
     * Last sentence passed to speakSegment. findCurrentSegment uses it to resume at the same
     * sentence, and SpeechHandler clears it on a page turn.
     */
    Selection currentSegment;
    /**
     * Sentences of the current page in reading order, plus the index of the one being spoken;
     * SpeechHandler writes both fields as well.
     */
    List<Selection> segments;
    int segmentIndex;

    public ReadAloudHelper(Context context, PageView readerView, TextPageView textView) {
        this.context = context;
        this.readerView = readerView;
        this.textView = textView;
        // 初始化合成对象
        this.synthesizer = SpeechSynthesizer.createSynthesizer(context, initListener);
        this.speaking = false;
        this.paused = false;
        this.pageReading = false;
        this.voiceName = LocalPrefs.getSpeaker(context);
        this.speed = LocalPrefs.getSpeedSpeech(context);
        this.segments = new ArrayList<Selection>();
    }

    /**
     * Dismissed by SpeechHandler on message 2002 when it is non-null.
     */
    ProgressDialog progressDialog;
    protected Handler handler = new SpeechHandler(this);
    private InitListener initListener = new InitCallback(this);

    /**
     * Splits slice.text between startOffset and endOffset into Selections, each ending just after
     * the earliest separator. Text after the last separator becomes a final Selection, and an
     * empty or reversed range gives none. Offsets in the results are absolute positions in
     * slice.text.
     */
    private static List<Selection> splitSentences(TextElement slice, int startOffset, int endOffset) {
        List<Selection> result = new ArrayList<Selection>();
        if (startOffset >= endOffset) {
            return result;
        }
        String paragraph = new String(slice.text, startOffset, endOffset - startOffset);
        // List order matters for ties: at the same position a later separator that starts with the
        // current pick wins. For example, in "Hi... ok" both "." and "..." match at 2, so "..." is
        // taken and the first sentence is "Hi...".
        String separators[] = new String[]{",", "，", ".", "。", "?", "？", ".\"", ".”", "。\"", "。”", "?\"", "?”", "!", "！", "!\"", "!”", "..."};
        List<String> seps = new ArrayList<String>();

        for (int i = 0; i < separators.length; ++i) {
            seps.add(separators[i]);
        }
        int[] indexes = new int[seps.size()];
        String sep = "";
        int offset = 0;
        while (offset < paragraph.length()) {
            //find the earliest delimiter
            for (int i = 0; i < seps.size(); ++i) {
                indexes[i] = paragraph.indexOf(seps.get(i), offset);
            }
            int minOffset = -1;

            for (int i = 0; i < seps.size(); ++i) {
                // Until a match is found, each index is taken as it is, so a -1 keeps the search
                // open; after that, -1 entries are skipped.
                if (minOffset == -1) {
                    minOffset = indexes[i];
                    sep = seps.get(i);
                } else if (indexes[i] == -1) {
                    //skip
                } else if (indexes[i] < minOffset) {
                    minOffset = indexes[i];
                    sep = seps.get(i);
                } else if (indexes[i] == minOffset
                    && seps.get(i).indexOf(sep) == 0
                    && seps.get(i).contains(sep)) {
                    //同样都是最近的，那这个分隔符比较后，长度更长的，效果更好
                    minOffset = indexes[i];
                    sep = seps.get(i);
                }
            }

            // When no separator remains, the rest of the range becomes the last Selection and the
            // loop ends.
            if (minOffset == -1) {
                result.add(new Selection(slice, startOffset + offset, paragraph.length() + startOffset));
                offset = paragraph.length();
            } else {
                // The separator stays at the end of its sentence. E.g. "Hello, ok." at startOffset
                // 10: the comma at 5 gives 10–16, then the "." at 9 gives 16–20.
                result.add(new Selection(slice, startOffset + offset, startOffset + minOffset + sep.length()));
                offset = minOffset + sep.length();
            }
        }
        return result;
    }

    /**
     * Speaks segments[i] with a fresh callback, so only this utterance's completion can advance
     * reading; i must be a valid index.
     */
    final void speakSegment(int i) {
        Selection sel = segments.get(i);
        String text = new String(sel.element.text, sel.start, sel.end - sel.start);
        currentCallback = new SynthesizerCallback(this);
        synthesizer.startSpeaking(text, currentCallback);
        currentSegment = sel;
    }

    /**
     * Enters page reading mode by registering for page events, so onPageSelected can start
     * speaking once a page is laid out. The flag prevents double registration.
     */
    final void startReading() {
        if (!this.pageReading) {
            this.pageReading = true;
            this.readerView.addListener(this);
        }
    }

    private void stopReading() {
        if (this.pageReading) {
            this.pageReading = false;
            this.readerView.removeListener(this);
        }
    }

    /**
     * While speaking, cancels the old callback before stopping so its completion does not advance
     * the index, then reapplies parameters and speaks the same sentence again from its start.
     * While paused or idle it does nothing, and new settings apply at the next applyParameters
     * call.
     */
    private void restartSpeaking() {
        if (this.speaking) {
            if (this.currentCallback != null) {
                this.currentCallback.cancel();
                this.currentCallback = null;
            }
            this.synthesizer.stopSpeaking();
            applyParameters();
            speakSegment(this.segmentIndex);
            this.readerView.setSelection(this.segments.get(this.segmentIndex));
        }
    }

    /**
     * Resets all synthesizer parameters, then sets the engine, voice, speed and a fixed pitch of
     * 50 from the stored fields.
     */
    private void applyParameters() {
        // 清空参数
        synthesizer.setParameter("params", null);
        // 使用本地合成引擎
        synthesizer.setParameter("engine_type", "local");
        // 设置发音人
        synthesizer.setParameter("voice_name", this.voiceName);

        //设置合成语速
        synthesizer.setParameter("speed", Integer.toString(this.speed));
        //设置合成音调
        synthesizer.setParameter("pitch", "50");
    }

    /**
     * Collects sentence Selections from the current page's start position up to the next page's
     * start. It walks text elements through Position.getNext and splits each one from its offset
     * to the element's end. In the element that holds the next page's start, sentences starting at
     * or after that offset are dropped, so the last kept sentence can run past the page break.
     */
    final List<Selection> readPageSegments() {
        //从当前页的开头开始，读取每个文本元素，将它分割成一组句子的列表
        List<Selection> result = new ArrayList<Selection>();
        PageState curPage = this.readerView.getPage(PageIndex.current);
        this.readerView.layoutPage(curPage);//确保页面排版时正常的，例如，确保能排出当前页的current和next属性

        // Positions are read only when the layout reports state 5; any other state gives an empty
        // list.
        if (curPage.state != 5) {
            return result;
        }

        Position current = new Position();
        current.copyFrom(curPage.current);
        Position next = new Position();
        next.copyFrom(curPage.next);
        boolean meetNext = false;
        while (true) {
            // The walk continues only while current precedes next, comparing slice start first and
            // then offset. E.g. equal starts with offsets 40 and 120 continue; an empty position
            // on either side ends the walk.
            if (!current.isEmpty() && !next.isEmpty()) {
                if (current.slice.start < next.slice.start) {
                    meetNext = true;
                } else if (current.slice.start == next.slice.start) {
                    if (current.offset < next.offset) {
                        meetNext = true;
                    } else {
                        meetNext = false;
                    }
                } else {
                    meetNext = false;
                }
            } else {
                meetNext = false;
            }

            if (!meetNext) {
                break;
            }

            boolean contains = false;
            if (!current.isEmpty() && !next.isEmpty()) {
                // Equal slice starts mean current has reached the element where the next page
                // begins.
                if (current.slice.start == next.slice.start) {
                    contains = true;
                } else {
                    contains = false;
                }
            } else {
                contains = false;
            }
            if (contains) {
                List<Selection> segs = splitSentences(current.slice, current.offset, current.slice.length());
                // With next.offset 120, sentences 80–110 and 110–130 are kept and 130–150 is
                // removed.
                while (segs.size() > 0 && segs.get(segs.size() - 1).start >= next.offset) {
                    segs.remove(segs.size() - 1);
                }
                result.addAll(segs);
                break;
            } else {
                // The whole element after the offset lies on this page.
                List<Selection> segs = splitSentences(current.slice, current.offset, current.slice.length());
                result.addAll(segs);
            }

            Position pos = current.getNext();
            if (pos == null || pos.isEmpty()) {
                break;
            }
            current.copyFrom(pos);
        }

        return result;
    }

    /**
     * Finds currentSegment in segments by matching element, start and end. It returns -1 when
     * there is no match or currentSegment is null.
     */
    private int findCurrentSegment() {
        int i = -1;
        if (this.currentSegment != null) {
            i = -1;
            for (int j = 0; j < this.segments.size(); ++j) {
                Selection curSeg = this.segments.get(j);
                if (this.currentSegment.element.isSameAs(curSeg.element)
                    && this.currentSegment.start == curSeg.start
                    && this.currentSegment.end == curSeg.end) {
                    i = j;
                    break;
                }
            }
        }
        return i;
    }

    /**
     * If the stored voice is not among the names from getSpeakers, switches to the literal
     * fallback name, saves it to prefs and calls setVoice, which restarts only while speaking.
     */
    private void ensureVoiceAvailable() {
        List<SpeakerInfo> speakers = getSpeakers();
        boolean selected = false;
        for (int i = 0; i < speakers.size(); ++i) {
            if (this.voiceName.equals(speakers.get(i).voiceName)) {
                selected = true;
            }
        }
        if (!selected) {
            this.voiceName = "xiaoyan";
            LocalPrefs.setSpeaker(context, this.voiceName);
            setVoice(this.voiceName);
        }
    }

    /**
     * Returns at once while any mode is active, so repeated taps do not restart reading. Without
     * the speech service installed it shows a download dialog. Otherwise, once initialized, it
     * rebuilds the segments and resumes at currentSegment if it is still on the page, or else at
     * the first sentence.
     */
    public final void startSpeaking() {
        if (this.isActive()) {
            return;
        }
        if (this.pageReading) {
            stopReading();
        }
        if (!SpeechUtility.getUtility().checkServiceInstalled()) {
            new AlertDialog.Builder(this.context)
                .setTitle("提示")
                .setMessage("语音阅读需要安装讯飞语音+服务，是否下载安装？")
                .setPositiveButton("确定", new DownloadClickListener(this))
                .setNegativeButton("取消", new CancelClickListener(this))
                .show();
        } else {
            if (!this.initialized) {
                APUtil.toast(this.context, "讯飞语音+初始化失败", Toast.LENGTH_SHORT);
                return;
            }
            ensureVoiceAvailable();
            applyParameters();
            //从当前坐标开始，读取每个文本元素，将它分割成一组句子的列表
            segments.clear();
            segments.addAll(this.readPageSegments());
            this.segmentIndex = this.findCurrentSegment();
            if (segmentIndex == -1) {
                this.segmentIndex = 0;
            }
            // With no sentences nothing is spoken and all flags stay off.
            if (segments.size() > 0) {
                this.speakSegment(this.segmentIndex);
                this.speaking = true;
                this.paused = false;
                // Registers for page events so that a page turn while speaking makes
                // onPageSelected restart reading from the new page.
                this.readerView.addListener(this);
                //设置当前句为选中状态。
                this.readerView.setSelection(this.segments.get(this.segmentIndex));
            }
        }
    }

    /**
     * Clamps to 1–100, e.g. 0 becomes 1 and 150 becomes 100, then restarts the current sentence if
     * speaking.
     */
    public final void setSpeed(int value) {
        this.speed = Math.max(value, 1);
        this.speed = Math.min(this.speed, 100);
        this.restartSpeaking();
    }

    public final void setVoice(String voiceName) {
        this.voiceName = voiceName;
        this.restartSpeaking();
    }

    /**
     * Cancels the callback before stopping so that no late completion advances reading, then
     * clears both flags, detaches from page events, clears the highlight and leaves page reading
     * mode. On an idle helper it changes nothing.
     */
    public final void stop() {
        if (this.speaking || this.paused) {
            if (this.currentCallback != null) {
                this.currentCallback.cancel();
                this.currentCallback = null;
            }
            this.synthesizer.stopSpeaking();
            this.speaking = false;
            this.paused = false;
            this.readerView.removeListener(this);
            this.readerView.setSelection(null);
        }
        if (this.pageReading) {
            stopReading();
        }
    }

    /**
     * Clearing speaking makes SpeechHandler ignore completions until resume; the page listener
     * stays registered, but onPageSelected ignores events while neither flag is set.
     */
    public final void pause() {
        if (paused) {
            return;
        }
        if (this.speaking) {
            this.speaking = false;
            this.paused = true;
            this.synthesizer.pauseSpeaking();
        }
        if (this.pageReading) {
            stopReading();
        }
    }

    /**
     * Acts only when paused, and resumes the synthesizer where it stopped instead of restarting
     * the sentence.
     */
    public final void resume() {
        if (this.paused) {
            this.paused = false;
            this.speaking = true;
            this.synthesizer.resumeSpeaking();
        }
    }

    public final boolean isActive() {
        return this.speaking || this.paused || this.pageReading;
    }

    public final boolean isPaused() {
        return paused;
    }

    public final boolean isPlaying() {
        return speaking;
    }

    /**
     * Parses "local_speakers" as ";"-separated "voice:display" pairs, e.g. "a:A;b:B" gives two
     * entries, and an empty value none. Each pair is expected to contain ':'.
     */
    public final List<SpeakerInfo> getSpeakers() {
        List<SpeakerInfo> result = new ArrayList<SpeakerInfo>();
        String localSpeakers = synthesizer.getParameter("local_speakers");
        String pairs[] = localSpeakers.length() == 0 ? new String[0] : localSpeakers.split(";");
        for (int i = 0; i < pairs.length; ++i) {
            SpeakerInfo speaker = new SpeakerInfo(this);
            speaker.displayName = pairs[i].split(":")[1];
            speaker.voiceName = pairs[i].split(":")[0];
            result.add(speaker);
        }
        return result;
    }

    /**
     * Only values 2 and 3 are handled. On 2 while speaking, reading restarts at the new page's
     * first sentence, or page reading mode is used if its state is not 5. On 3, only page reading
     * mode tries to start, and keeps waiting while the page's state is not 5.
     */
    @Override
    public final void onPageSelected(int what) {
        if (what == 2) {
            if (this.speaking) {
                // Cancels before stopping so the interrupted sentence's completion does not
                // advance into the new list.
                if (this.currentCallback != null) {
                    currentCallback.cancel();
                    this.currentCallback = null;
                }
                this.synthesizer.stopSpeaking();
                PageState curPage = this.readerView.getPage(PageIndex.current);
                this.readerView.layoutPage(curPage);//确保页面排版时正常的，例如，确保能排出当前页的current和next属性
                if (curPage.state == 5) {
                    segments.clear();
                    segments.addAll(this.readPageSegments());
                    // Reading on the new page starts at its first sentence, not at a saved one.
                    this.segmentIndex = 0;
                    if (segments.size() > 0) {
                        this.speakSegment(this.segmentIndex);
                        this.readerView.setSelection(this.segments.get(this.segmentIndex));
                    } else {
                        this.stop();
                    }
                } else {
                    // stop clears speaking, then startReading keeps listening until a later event
                    // finds the page laid out.
                    this.stop();
                    this.startReading();
                }
            } else if (this.pageReading) {
                // Page reading mode is left first because startSpeaking returns early while
                // pageReading is set.
                this.stopReading();
                PageState curPage = this.readerView.getPage(PageIndex.current);
                this.readerView.layoutPage(curPage);//确保页面排版时正常的，例如，确保能排出当前页的current和next属性
                if (curPage.state == 5) {
                    this.startSpeaking();
                } else {
                    this.startReading();
                }
            }
        } else if (what == 3) {
            if (this.pageReading) {
                // stop also leaves page reading mode, which lets startSpeaking proceed.
                this.stop();
                PageState curPage = this.readerView.getPage(PageIndex.current);
                this.readerView.layoutPage(curPage);
                if (curPage.state == 5) {
                    this.startSpeaking();
                } else {
                    this.startReading();
                }
            }
        }
    }

    /**
     * Stops everything before destroying the synthesizer; later calls on this helper would reach a
     * destroyed synthesizer.
     */
    public final void release() {
        this.stop();
        this.synthesizer.destroy();
    }
}
