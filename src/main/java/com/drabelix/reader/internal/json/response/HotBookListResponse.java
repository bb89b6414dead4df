/*
 * One page of hot books as StoreBook entries, plus nextpage for paging. This pairs with
 * HotBookListRequest's page field.
 */
package com.drabelix.reader.internal.json.response;

import com.google.gson.annotations.Expose;
import com.drabelix.reader.internal.json.entity.StoreBook;

import java.util.List;

/**
 * 热门图书列表。nextpage为空时没有更多
 */
public class HotBookListResponse extends JsonResponse {

	@Expose
	private List<StoreBook> hotbooklistinfo;
	@Expose
	private String nextpage;

	public List<StoreBook> getHotbooklistinfo() {
		return hotbooklistinfo;
	}

	public String getNextpage() {
		return nextpage;
	}
}
