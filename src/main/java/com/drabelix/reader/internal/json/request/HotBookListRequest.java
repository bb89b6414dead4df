/*
 * Requests one page of hot books with the action hotbooklist. The page is text and stays "1"
 * unless setPage changes it.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

import com.google.gson.annotations.Expose;

/**
 * 热门图书列表
 */
public class HotBookListRequest extends SimpleRequest {
	@Expose private String page = "1";

	public HotBookListRequest(Context context) {
		super(context);
	}

	public void setPage(String page) {
		this.page = page;
	}
}
