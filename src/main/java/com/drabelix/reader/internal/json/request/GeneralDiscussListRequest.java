/*
 * Requests the shared topic list, filtered by a category id and a sort value for a user, one page
 * at a time.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

import com.google.gson.annotations.Expose;

/**
 * 综合话题列表(公共)
 */
public class GeneralDiscussListRequest extends SimpleRequest {
	@Expose private String category; 	// 分类id
	@Expose private String sort;
	@Expose private String uid;
	/**
	 * The page number is a string starting at "1"; category, sort and uid have no defaults and
	 * stay null until set.
	 */
	@Expose private String page = "1";
	
	public GeneralDiscussListRequest(Context context) {
		super(context);
	}

	public String getCategory() {
		return category;
	}

	public String getPage() {
		return page;
	}

	public String getSort() {
		return sort;
	}

	public String getUid() {
		return uid;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
