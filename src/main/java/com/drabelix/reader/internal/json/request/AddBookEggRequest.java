/*
 * Carries a book id and a user id as @Expose strings; a Gson that writes only exposed fields sends
 * these two, and leaves either out while it is still null.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

import com.google.gson.annotations.Expose;

/**
 * 给书送鸡蛋(花)
 */
public class AddBookEggRequest extends SimpleRequest {
	@Expose private String bookid;
	@Expose private String uid;
	
	public AddBookEggRequest(Context context) {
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
