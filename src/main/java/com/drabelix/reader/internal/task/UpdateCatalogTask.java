/*
 * Refreshes the catalog of each book already in BookShelfStore and reports it to listeners. If a
 * usable cached catalog exists, it sends the last cached chapter id and appends the chapters
 * returned; otherwise it downloads the full catalog. Both paths update the JSON copy in
 * BookShelfStore and the book's ChapterStore file, then send a CatalogResult through the manager.
 * Errors are caught, so a result is still sent, holding the cached catalog or null when none could
 * be read or fetched.
 */
package com.drabelix.reader.internal.task;

import android.content.Context;
import android.text.TextUtils;

import com.lanlemex.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabelix.reader.internal.db.BookShelfStore;
import com.drabelix.reader.internal.json.request.BookCatalogListRequest;
import com.drabelix.reader.internal.json.request.UpdateCatalogRequest;
import com.drabelix.reader.internal.json.response.BookCatalogListResponse;
import com.drabelix.reader.internal.json.response.UpdateCatalogResponse;
import com.drabelix.reader.internal.reader.book.BookCatalog;
import com.drabelix.reader.internal.reader.book.BookCatalogItem;
import com.drabelix.reader.internal.reader.book.BookHelper;
import sybelix.plus.reader.cache.ChapterStore;

import java.util.ArrayList;
import java.util.List;

public final class UpdateCatalogTask extends BaseTask2 {

    /**
     * A list, but the constructor fills at most one id; an empty id leaves it empty and execute()
     * does nothing.
     */
    public List<String> bookIds;
    public BookShelfStore catalogCache;

    public UpdateCatalogTask(Context context, String bookId) {
        super(context);

        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(bookId)) {
            list.add(bookId);
        }        
        this.bookIds = new ArrayList<>();
        this.bookIds.addAll(list);

        // Uses this.context, the application context already set by the base constructor.
        this.catalogCache = BookShelfStore.getInstance(this.context);
    }

    @Override
    public final String getType() {
        return "type_update_catalog";
    }

    @Override
    public final void execute() {
        for (int i=0; i<bookIds.size(); i++) {
            String bookId = bookIds.get(i);
            // Books not in BookShelfStore are skipped entirely: no request, no file access and no
            // notification.
            if (!TextUtils.isEmpty(bookId) && catalogCache.exists(bookId)) {
                String dirPath = BookHelper.getBookDownloadDir(context);
                String filename = BookHelper.getBookDownloadName(bookId);
                // Opened per book and closed at the end of the same iteration.
                ChapterStore chapterStore = ChapterStore.open(context, dirPath, filename);
                BookCatalog catalog = null;
                String cacheCatalog = catalogCache.getCatalog(bookId);
                if (!TextUtils.isEmpty(cacheCatalog)) {
                    try {
                        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                        catalog = gson.fromJson(cacheCatalog, BookCatalog.class);
                        // A cached catalog with no chapters counts as missing, so the full
                        // download runs; this also ensures the list is non-empty for the
                        // last-chapter lookup below.
                        if (catalog == null || catalog.getChapterList() == null || catalog.getChapterList().size() <= 0) {
                            catalog = null;
                        }
                    } catch (Exception e) {
                    }
                }

                if (catalog == null) {
                    BookCatalogListRequest request = new BookCatalogListRequest(context);
                    request.setBookid(bookId);

                    try {
                        BookCatalogListResponse response = request.performRequest(BookCatalogListResponse.class);
                        if (response != null && "0".equals(response.getRet())) {
                            // A cancel after the reply arrives skips every write, but a result is
                            // still sent below with catalog null.
                            if (!isCancelled()) {
                                List<BookCatalogItem> chapterList = response.getBookcataloglistinfo();
                                if (chapterList != null) {
                                    if (chapterList.size() > 0) {
                                        catalog = new BookCatalog();
                                        catalog.setBookId(bookId);
                                        catalog.setChapterList(chapterList);
                                        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                                        cacheCatalog = gson.toJson(catalog);
                                        catalogCache.updateCatalog(bookId, cacheCatalog);

                                        chapterStore.saveCatalog(chapterList, false);
                                    }
                                }
                                // The stamp is saved even when the chapter list is empty or null,
                                // as long as the reply succeeded and the task was not cancelled.
                                if (!TextUtils.isEmpty(response.getLastupdate())) {
                                    catalogCache.updateLastUpdate(bookId, response.getLastupdate());
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e("Download", e.getMessage());
                    }
                } else {
                    // Example: cached chapters c1 to c10 send c10; a reply with c11 and c12 makes
                    // the stored list c1 to c12.
                    String lastChapterId= catalog.getChapterList().get(catalog.getChapterList().size()-1).getChapterId();

                    UpdateCatalogRequest req = new UpdateCatalogRequest(context);
                    req.setBookid(bookId);
                    req.setChapterid(lastChapterId);

                    try {
                        UpdateCatalogResponse rsp = req.performRequest(UpdateCatalogResponse.class);
                        if (rsp != null && "0".equals(rsp.getRet())) {
                            if (!isCancelled()) {
                                List<BookCatalogItem> chapterList = rsp.getBookcataloglistinfo();
                                if (chapterList != null) {
                                    if (chapterList.size() > 0) {
                                        // Appends to the parsed catalog in place, so the full list
                                        // is serialized again while ChapterStore receives only the
                                        // new items, with true.
                                        catalog.getChapterList().addAll(chapterList);

                                        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                                        cacheCatalog = gson.toJson(catalog);
                                        catalogCache.updateCatalog(bookId, cacheCatalog);
                                        chapterStore.saveCatalog(chapterList, true);
                                    }
                                }
                                if (!TextUtils.isEmpty(rsp.getLastupdate())) {
                                    catalogCache.updateLastUpdate(bookId, rsp.getLastupdate());
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e("Download", e.getMessage());
                    }                    
                }

                // Reached on both paths, since request and parse errors are caught above.
                chapterStore.close();

                CatalogResult catalogResult = new CatalogResult();
                catalogResult.bookId = bookId;
                catalogResult.catalog = catalog;
                // Sent once per processed book, on the thread running the task and while the
                // manager's lock is held.
                manager.notifyListeners(this, catalogResult);
            }
        }
    }
}
