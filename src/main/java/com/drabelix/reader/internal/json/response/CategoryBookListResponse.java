/*
 * One page of books in a category as StoreBook entries, with nextpage telling the caller whether
 * to ask for more.
 */
package com.drabelix.reader.internal.json.response;

import com.google.gson.annotations.Expose;
import com.drabelix.reader.internal.json.entity.StoreBook;

import java.util.List;

/**
 * 分类下的图书列表。nextpage为空时没有更多
 */
public class CategoryBookListResponse extends JsonResponse {

	@Expose
	private List<StoreBook> categorybooklistinfo;
	@Expose
	private String nextpage;

	public List<StoreBook> getCategorybooklistinfo() {
		return categorybooklistinfo;
	}

	public String getNextpage() {
		return nextpage;
	}
}
