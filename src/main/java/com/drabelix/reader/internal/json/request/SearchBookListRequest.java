/*
 * Searches books by keyword, with a string page number and a string search type.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

import com.google.gson.annotations.Expose;

/**
 * 搜索书籍列表。
 */
public class SearchBookListRequest extends SimpleRequest {
	@Expose private String keyword;
	@Expose private String page = "1";
	/**
	 * New requests send searchtype "0" and page "1"; keyword has no default and stays null until
	 * set.
	 */
	@Expose private String searchtype = "0";
	
	public SearchBookListRequest(Context context) {
		super(context);
	}

	public String getKeyword() {
		return keyword;
	}

	public String getPage() {
		return page;
	}

	public String getSearchtype() {
		return searchtype;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setSearchtype(String searchtype) {
		this.searchtype = searchtype;
	}
}
