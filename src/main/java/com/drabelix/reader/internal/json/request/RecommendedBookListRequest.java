/*
 * Requests one page of recommended books with the action recommendedbooklist. The page stays "1"
 * until setPage changes it.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

import com.google.gson.annotations.Expose;

/**
 * 推荐图书列表
 */
public class RecommendedBookListRequest extends SimpleRequest {
	@Expose private String page = "1";

	public RecommendedBookListRequest(Context context) {
		super(context);
	}

	public void setPage(String page) {
		this.page = page;
	}
}
