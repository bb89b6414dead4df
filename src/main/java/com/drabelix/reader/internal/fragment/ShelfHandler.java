/*
 * Carries task events posted by the shelf fragment onto this handler's thread and applies them to
 * the fragment there. Each message is dropped once the fragment's activity is gone or finishing. A
 * finished download moves the batch on. Download progress updates the entry, refreshes the list
 * and reloads covers. A shelf sync rebuilds the shelf, and a catalog result resets the matching
 * book's status before covers reload.
 */
package com.drabelix.reader.internal.fragment;

import android.os.Handler;
import android.os.Message;

import com.drabelix.reader.internal.entity.ShelfItem;
import com.drabelix.reader.internal.task.CatalogResult;
import com.drabelix.reader.internal.task.ChapterDownloadTask;

final class ShelfHandler extends Handler {
    final BookShelfFragment shelf;

    ShelfHandler(BookShelfFragment shelf) {
        super();
        this.shelf = shelf;
    }

    public static final int MESSAGE_DOWNLOAD_FINISHED = 0;
    public static final int MESSAGE_BOOK_DOWNLOADING = 1;
    public static final int MESSAGE_SHELF_SYNCED = 2;
    public static final int MESSAGE_RELOAD_COVERS = 3;

    @Override
    public final void handleMessage(Message msg) {
        // Checked again here because a message can be handled after the activity has started
        // finishing since it was posted.
        if (shelf.getActivity() == null || shelf.getActivity().isFinishing()) {
            return;
        }
        switch (msg.what) {
            case MESSAGE_DOWNLOAD_FINISHED:
                shelf.onDownloadFinished(((ChapterDownloadTask) msg.obj));
                break;
            case MESSAGE_BOOK_DOWNLOADING:
                shelf.applyDownloadTask(((ChapterDownloadTask) msg.obj));
                shelf.refreshList();
                shelf.loadCovers();
                break;
            case MESSAGE_SHELF_SYNCED:
                shelf.reloadShelf();
                break;
            case MESSAGE_RELOAD_COVERS:
                // A null payload or null book id is ignored and covers are not reloaded.
                if (msg.obj != null) {
                    CatalogResult result = (CatalogResult) msg.obj;
                    String bookId = result.bookId;
                    if (bookId != null) {
                        for (int i = 0; i < shelf.items.size(); i++) {
                            ShelfItem item = shelf.items.get(i);
                            if (1 == item.type) {
                                if (item.book.getSourceType() == 0) {
                                    if (bookId.equals(item.book.getBookId())) {
                                        // Only the first matching own-source entry is changed;
                                        // refreshList sets status 1 when it shows a badge.
                                        item.book.setStatus(0);
                                        break;
                                    }
                                }
                            }

                        }
                        // Runs even when no entry matched, as long as the book id was non-null.
                        shelf.loadCovers();
                    }
                }
                break;
        }
    }
}
