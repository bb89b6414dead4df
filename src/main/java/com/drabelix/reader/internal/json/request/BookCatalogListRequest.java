/*
 * Requests a book's whole catalogue: set bookid before sending, and SimpleRequest names the action
 * bookcataloglist.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

import com.google.gson.annotations.Expose;

/**
 * 图书的全部目录
 */
public class BookCatalogListRequest extends SimpleRequest {
	@Expose private String bookid;

	public BookCatalogListRequest(Context context) {
		super(context);
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}
}
