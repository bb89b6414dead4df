/*
 * The ranking lists as BookRank entries, answering SrcListRequest.
 */
package com.drabelix.reader.internal.json.response;

import com.google.gson.annotations.Expose;
import com.drabelix.reader.internal.json.entity.BookRank;

import java.util.List;

/**
 * 排行榜列表
 */
public class SrcListResponse extends JsonResponse {

	@Expose
	private List<BookRank> srclistinfo;

	public List<BookRank> getSrclistinfo() {
		return srclistinfo;
	}
}
