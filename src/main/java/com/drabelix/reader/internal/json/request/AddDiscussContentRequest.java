/*
 * Builds a request to post a new thread. The constructor passes the Context to SimpleRequest, the
 * setters fill uid, title and text, and the action becomes adddiscusscontent.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

import com.google.gson.annotations.Expose;

/**
 * 发新帖
 */
public class AddDiscussContentRequest extends SimpleRequest {
	@Expose private String uid;
	@Expose private String title;
	@Expose private String text;

	public AddDiscussContentRequest(Context context) {
		super(context);
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}
}
