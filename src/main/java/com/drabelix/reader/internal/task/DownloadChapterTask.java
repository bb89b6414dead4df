/*
 * Requests one chapter by its book id and chapter id and leaves the reply in the public response
 * field, for the caller to read once the task has finished, such as from a TaskListener's
 * onTaskFinished. Request errors are logged and leave response null.
 */
package com.drabelix.reader.internal.task;

import android.content.Context;

import com.lanlemex.util.LogUtil;
import com.drabelix.reader.internal.json.request.DownloadChapterRequest;
import com.drabelix.reader.internal.json.response.DownloadChapterResponse;
import com.drabelix.reader.internal.reader.book.ChapterBook;

public final class DownloadChapterTask extends BaseTask2 {

    public ChapterBook chapter;
    public boolean saveResult = false;

    /** 下载结果。网络异常时为 null；业务状态码非 "0" 时由外部自行判断。 */
    public DownloadChapterResponse response;

    public DownloadChapterTask(Context context, ChapterBook chapter, boolean saveResult) {
        super(context);
        this.chapter = chapter;
        this.saveResult = saveResult;
    }

    @Override
    public final String getType() {
        return "type_download_chapter";
    }

    @Override
    public final void execute() {
        DownloadChapterRequest request = new DownloadChapterRequest(context);
        request.setBookid(chapter.getBookId());
        request.setChapterid(chapter.getChapterId());
        // Reset before the request so a failure cannot leave a reply from an earlier run.
        response = null;
        try {
            response = request.performRequest(DownloadChapterResponse.class);
        } catch (Exception e) {
            LogUtil.e("DownloadChapterRunnable", e.getMessage());
        }
    }
}
