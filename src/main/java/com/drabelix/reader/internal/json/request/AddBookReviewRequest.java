/*
 * Carries the book id, review text and user id for adding a book review; the text is sent as
 * given, with no trimming or length check here, and any unset field stays null.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

import com.google.gson.annotations.Expose;

/**
 * 给本书添加评论
 */
public class AddBookReviewRequest extends SimpleRequest {
	@Expose private String bookid;
	@Expose private String text;
	@Expose private String uid;
	
	public AddBookReviewRequest(Context context) {
		super(context);
	}

	public String getBookid() {
		return bookid;
	}

	public String getText() {
		return text;
	}

	public String getUid() {
		return uid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
