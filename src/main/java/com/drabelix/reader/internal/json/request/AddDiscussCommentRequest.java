/*
 * Carries a topic id, comment text and user id for adding a topic comment. The JSON key follows
 * the field name disscussid as spelled, so renaming the field would change the key the server
 * receives.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

import com.google.gson.annotations.Expose;

/**
 * 添加话题评论
 */
public class AddDiscussCommentRequest extends SimpleRequest {
	@Expose private String disscussid;
	@Expose private String text;
	@Expose private String uid;
	
	
	public AddDiscussCommentRequest(Context context) {
		super(context);
	}

	public String getDisscussid() {
		return disscussid;
	}

	public String getText() {
		return text;
	}

	public String getUid() {
		return uid;
	}

	public void setDisscussid(String disscussid) {
		this.disscussid = disscussid;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
