/*
 * One page of a ranking's books as StoreBook entries, plus nextpage. It answers
 * SrcBookListRequest.
 */
package com.drabelix.reader.internal.json.response;

import com.google.gson.annotations.Expose;
import com.drabelix.reader.internal.json.entity.StoreBook;

import java.util.List;

/**
 * 排行榜的图书列表。nextpage为空时没有更多
 */
public class SrcBookListResponse extends JsonResponse {

	@Expose
	private List<StoreBook> srcbooklistinfo;
	@Expose
	private String nextpage;

	public List<StoreBook> getSrcbooklistinfo() {
		return srcbooklistinfo;
	}

	public String getNextpage() {
		return nextpage;
	}
}
