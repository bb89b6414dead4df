/*
 * Request body for praising a book: a book id and a user id as @Expose strings with plain
 * accessors, so unset values stay null and a default Gson omits them.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

import com.google.gson.annotations.Expose;

/**
 * 给书点赞
 */
public class AddBookPraiseRequest extends SimpleRequest {
	@Expose private String bookid;
	@Expose private String uid;
	
	public AddBookPraiseRequest(Context context) {
		super(context);
	}

	public String getBookid() {
		return bookid;
	}

	public String getUid() {
		return uid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
