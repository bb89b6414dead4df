/*
 * Requests a book's details: set bookid before sending, and SimpleRequest names the action
 * bookdetail.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

import com.google.gson.annotations.Expose;

/**
 * 图书详情
 */
public class BookDetailRequest extends SimpleRequest {
	@Expose private String bookid;

	public BookDetailRequest(Context context) {
		super(context);
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}
}
