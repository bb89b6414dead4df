/*
 * Requests a user's server bookshelf: set uid before sending, and SimpleRequest names the action
 * bookshelflist.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

import com.google.gson.annotations.Expose;

/**
 * 用户在服务器上的书架
 */
public class BookShelfListRequest extends SimpleRequest {
	@Expose private String uid;

	public BookShelfListRequest(Context context) {
		super(context);
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
