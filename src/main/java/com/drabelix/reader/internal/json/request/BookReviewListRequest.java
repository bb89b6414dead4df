/*
 * Requests the review list of one book, one page at a time.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

import com.google.gson.annotations.Expose;

/**
 * 图书书评列表
 */
public class BookReviewListRequest extends SimpleRequest {
	@Expose private String bookid;
	/**
	 * Page numbers travel as strings; a new request asks for page "1" unless setPage replaces it.
	 */
	@Expose private String page = "1";
	
	public BookReviewListRequest(Context context) {
		super(context);
	}

	public String getBookid() {
		return bookid;
	}

	public String getPage() {
		return page;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public void setPage(String page) {
		this.page = page;
	}
}
