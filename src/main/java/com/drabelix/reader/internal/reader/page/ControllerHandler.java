/*
 * Receives the results of ReaderController's background tasks as Handler messages and calls back
 * into the same controller. Code 0 carries a finished catalog download, 1 a chapter download and 2
 * a catalog refresh.
 */
package com.drabelix.reader.internal.reader.page;

import android.os.Handler;
import android.os.Message;

import com.drabelix.reader.internal.reader.book.BookCatalog;
import com.drabelix.reader.internal.task.CatalogResult;
import com.drabelix.reader.internal.task.DownloadCatalogTask;
import com.drabelix.reader.internal.task.DownloadChapterTask;

final class ControllerHandler extends Handler {

	final ReaderController controller;

	ControllerHandler(ReaderController ctrl) {
		this.controller = ctrl;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Once close() sets the controller's closed flag, any messages still queued are dropped.
		if (controller.closed) {
			return;
		}
		switch (msg.what) {
		case 0:
			// Catalog download
			if (msg.obj != null) {
				DownloadCatalogTask task = (DownloadCatalogTask) msg.obj;
				controller.onCatalogLoaded(task.catalogResponse);
			}
			break;
		case 1:
			// Chapter download
			if (msg.obj != null) {
				DownloadChapterTask task = (DownloadChapterTask) msg.obj;
				controller.onChapterDownloaded(task.chapter, task.response);
			}
			break;
		case 2:
			// Catalog updating
			if (msg.obj != null) {
				CatalogResult result = (CatalogResult) msg.obj;
				String bookId = result.bookId;
				BookCatalog catalog = result.catalog;
				if (bookId != null) {
					// A refresh replaces the chapter list only when it belongs to the open book
					// and has at least one chapter. An empty or foreign result keeps the current
					// list.
					if (catalog != null && bookId.equals(controller.offlineBook.getBookId())) {
						if (catalog.getChapterList() != null && catalog.getChapterList().size() > 0) {
							controller.offlineBook.setChapterList(catalog.getChapterList());
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

}
