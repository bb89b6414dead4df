/*
 * Lists the books in one category, ordered by a sort id, one page at a time.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

import com.google.gson.annotations.Expose;

/**
 * 按分类获得图书列表。
 */
public class CategoryBookListRequest extends SimpleRequest {
	@Expose private String id; // 分类的id
	@Expose private String sortid; // 排序的id
	/**
	 * A new request asks for page "1", as a string; id and sortid have no defaults and stay null
	 * until set.
	 */
	@Expose private String page = "1";
	
	public CategoryBookListRequest(Context context) {
		super(context);
	}

	public String getId() {
		return id;
	}

	public String getPage() {
		return page;
	}

	public String getSortid() {
		return sortid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setSortid(String sortid) {
		this.sortid = sortid;
	}
}
