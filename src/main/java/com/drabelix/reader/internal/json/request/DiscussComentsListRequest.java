/*
 * Pages through the comments of one topic, keyed by the field disscussid as spelled.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

import com.google.gson.annotations.Expose;

/**
 * 话题评论列表
 */
public class DiscussComentsListRequest extends SimpleRequest {
	@Expose private String disscussid;
	/**
	 * Defaults to the first page, "1", held as a string.
	 */
	@Expose private String page = "1";
	
	public DiscussComentsListRequest(Context context) {
		super(context);
	}

	public String getDisscussid() {
		return disscussid;
	}

	public String getPage() {
		return page;
	}

	public void setDisscussid(String disscussid) {
		this.disscussid = disscussid;
	}

	public void setPage(String page) {
		this.page = page;
	}
}
