/*
 * Fetches one book's chapter catalog from the server and leaves the response in catalogResponse
 * for the caller to read after the task ends. When saveToCache is set and the server returns code
 * "0", it also stores the chapter list as JSON in BookShelfStore, with its last-update stamp, and
 * writes it into the book's ChapterStore file. Request and write errors are logged, not thrown.
 */
package com.drabelix.reader.internal.task;

import android.content.Context;
import android.text.TextUtils;

import com.lanlemex.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabelix.reader.internal.db.BookShelfStore;
import com.drabelix.reader.internal.json.request.BookCatalogListRequest;
import com.drabelix.reader.internal.json.response.BookCatalogListResponse;
import com.drabelix.reader.internal.reader.book.BookCatalog;
import com.drabelix.reader.internal.reader.book.BookCatalogItem;
import com.drabelix.reader.internal.reader.book.BookHelper;
import sybelix.plus.reader.cache.ChapterStore;

import java.util.List;

public final class DownloadCatalogTask extends BaseTask2 {

    private Context appContext;

    /** 本次下载的书本 id。 */
    public String bookId;

    /** 下载到的目录数据；网络异常时为 null。 */
    public BookCatalogListResponse catalogResponse;

    /** 是否把目录写入 BookShelfStore + ChapterStore 缓存；默认 false 只返回结果让外部自行处理。 */
    public boolean saveToCache = false;

    public DownloadCatalogTask(Context context, String bookId) {
        super(context);
        this.appContext = context.getApplicationContext();
        this.bookId = bookId;
    }

    @Override
    public final String getType() {
        return "type_download_catalog";
    }

    @Override
    public final void execute() {
        BookCatalogListRequest request = new BookCatalogListRequest(appContext);
        request.setBookid(bookId);
        // Cleared first so a failed request leaves null rather than a response from an earlier
        // run.
        this.catalogResponse = null;
        try {
            this.catalogResponse = request.performRequest(BookCatalogListResponse.class);
            // Only ret "0" counts as success; other codes skip caching but the response is still
            // kept for the caller.
            if (saveToCache && this.catalogResponse != null && "0".equals(this.catalogResponse.getRet())) {
                BookShelfStore shelfStore = BookShelfStore.getInstance(appContext);
                String dirPath = BookHelper.getBookDownloadDir(appContext);
                String filename = BookHelper.getBookDownloadName(bookId);
                ChapterStore chapterStore = ChapterStore.open(appContext, dirPath, filename);

                try {
                    List<BookCatalogItem> chapterList = this.catalogResponse.getBookcataloglistinfo();
                    // A cancel that arrives after the request still skips all writes. An empty list
                    // writes nothing, but the chapter store is still closed, as it is when a write
                    // throws.
                    if (chapterList != null && chapterList.size() > 0 && !isCancelled()) {
                        BookCatalog catalog = new BookCatalog();
                        catalog.setBookId(bookId);
                        catalog.setChapterList(chapterList);
                        // Only fields marked @Expose go into the JSON; UpdateCatalogTask reads the
                        // stored string back with the same setting.
                        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                        String cacheCatalog = gson.toJson(catalog);
                        shelfStore.updateCatalog(bookId, cacheCatalog);
                        if (!TextUtils.isEmpty(this.catalogResponse.getLastupdate())) {
                            shelfStore.updateLastUpdate(bookId, this.catalogResponse.getLastupdate());
                        }
                        // Passes false for a full catalog, while UpdateCatalogTask passes true
                        // when it appends newly fetched chapters.
                        chapterStore.saveCatalog(chapterList, false);
                    }
                } finally {
                    chapterStore.close();
                }
            }
        } catch (Exception e) {
            // The tag is the only context logged; the book id is not included.
            LogUtil.e("DownloadCatalogRunnable", e.getMessage());
        }
    }
}
