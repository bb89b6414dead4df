/*
 * Fetches one topic's content by its id; the JSON key is disscussid as spelled, taken from the
 * field name.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

import com.google.gson.annotations.Expose;

/**
 * 话题内容
 */
public class DiscussContentRequest extends SimpleRequest {
	@Expose private String disscussid;
	
	public DiscussContentRequest(Context context) {
		super(context);
	}

	public String getDisscussid() {
		return disscussid;
	}

	public void setDisscussid(String disscussid) {
		this.disscussid = disscussid;
	}
}
