/*
 * Requests one page of books in one ranking. id picks the ranking, page defaults to "1", and the
 * action is srcbooklist.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

import com.google.gson.annotations.Expose;

/**
 * 排行榜的图书列表
 */
public class SrcBookListRequest extends SimpleRequest {
	@Expose private String id;
	@Expose private String page = "1";

	public SrcBookListRequest(Context context) {
		super(context);
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPage(String page) {
		this.page = page;
	}
}
