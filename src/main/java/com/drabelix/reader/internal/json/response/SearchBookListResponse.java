/*
 * One page of search results as StoreBook entries, with nextpage telling the caller whether more
 * pages remain.
 */
package com.drabelix.reader.internal.json.response;

import com.google.gson.annotations.Expose;
import com.drabelix.reader.internal.json.entity.StoreBook;

import java.util.List;

/**
 * 搜索结果。nextpage为空时没有更多
 */
public class SearchBookListResponse extends JsonResponse {

	@Expose
	private List<StoreBook> searchbooklistinfo;
	@Expose
	private String nextpage;

	public List<StoreBook> getSearchbooklistinfo() {
		return searchbooklistinfo;
	}

	public String getNextpage() {
		return nextpage;
	}
}
