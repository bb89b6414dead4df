/*
 * Asks for a book's newest chapters, sending a book id and a chapter id as strings; unlike
 * UpdateBooksRequest, the chapter id is sent as set and is not looked up from the stored catalog.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

import com.google.gson.annotations.Expose;

/**
 * 更新书的最新章节
 */
public class UpdateBookRequest extends SimpleRequest {
	@Expose private String bookid;
	@Expose private String chapterid;

	public UpdateBookRequest(Context context) {
		super(context);
	}

	public String getBookid() {
		return bookid;
	}

	public String getChapterid() {
		return chapterid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public void setChapterid(String chapterid) {
		this.chapterid = chapterid;
	}
}
