/*
 * One page of recommended books as StoreBook entries, plus nextpage. This matches the paging of
 * RecommendedBookListRequest's page field.
 */
package com.drabelix.reader.internal.json.response;

import com.google.gson.annotations.Expose;
import com.drabelix.reader.internal.json.entity.StoreBook;

import java.util.List;

/**
 * 推荐图书列表。nextpage为空时没有更多
 */
public class RecommendedBookListResponse extends JsonResponse {

	@Expose
	private List<StoreBook> recommendedbooklistinfo;
	@Expose
	private String nextpage;

	public List<StoreBook> getRecommendedbooklistinfo() {
		return recommendedbooklistinfo;
	}

	public String getNextpage() {
		return nextpage;
	}
}
