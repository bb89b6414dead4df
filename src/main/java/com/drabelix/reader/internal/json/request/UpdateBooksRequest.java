/*
 * Asks for updates to several books at once. Before sending, onPreExecute reads each book's stored
 * catalog JSON from BookShelfStore and sets that book's chapter id to the last chapter listed, so
 * the id sent is the newest chapter stored on the device.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.drabelix.reader.internal.db.BookShelfStore;
import com.drabelix.reader.internal.json.entity.BookUpdateInfo;
import com.drabelix.reader.internal.reader.book.BookCatalog;
import com.drabelix.reader.internal.reader.book.BookCatalogItem;

import java.util.List;

/**
 * 更新书籍最新章节id，以便取得更新的
 */
public class UpdateBooksRequest extends SimpleRequest {
	@Expose private List<BookUpdateInfo> booksinfo;

	public UpdateBooksRequest(Context context) {
		super(context);
	}

	public List<BookUpdateInfo> getBooksinfo() {
		return booksinfo;
	}

	@Override
	public void onPreExecute() {
		// A null list is skipped; setBooksinfo keeps the caller's list, so the caller's
		// BookUpdateInfo objects change in place.
		if (booksinfo != null) { // 设置最近一章节，以便正确设置章节id的最大值
			BookShelfStore bookShelfStore = BookShelfStore.getInstance(context);
			for (int i = 0; i < booksinfo.size(); i++) {
				BookUpdateInfo book = booksinfo.get(i);
				String lastData = bookShelfStore.getCatalog(book.getBookid());
				if (!TextUtils.isEmpty(lastData)) {
					try {
						Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
						BookCatalog bookCatalog = gson.fromJson(lastData, BookCatalog.class);
						if (bookCatalog != null && bookCatalog.getChapterList() != null
								&& bookCatalog.getChapterList().size() > 0) {
							// The last entry wins: a catalog of 3 chapters gives index 2. An empty
							// list, a missing catalog or a parse error leaves that book's chapter
							// id unchanged.
							BookCatalogItem catalogItem = bookCatalog.getChapterList().get(
									bookCatalog.getChapterList().size() - 1);
							book.setChapterid(catalogItem.getChapterId());
						}
					} catch (Exception e) { // 忽略
					}
				}
			}
		}
	}

	public void setBooksinfo(List<BookUpdateInfo> booksinfo) {
		this.booksinfo = booksinfo;
	}
}
