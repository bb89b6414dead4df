/*
 * One page of reviews: a total, the entries and the next-page marker, all read from JSON without
 * conversion.
 */
package com.drabelix.reader.internal.json.response;

import com.google.gson.annotations.Expose;
import com.drabelix.reader.internal.json.entity.BookReviewInfo;

import java.util.List;

/**
 * 书评列表。nextpage为空时没有更多
 */
public class BookReviewListResponse extends JsonResponse {

	/**
	 * The spelling must match the JSON key exactly, because the field name is the only mapping
	 * Gson uses.
	 */
	@Expose
	private String bookreviewtotoal;
	@Expose
	private List<BookReviewInfo> bookreviewlistinfo;
	@Expose
	private String nextpage;

	public String getBookreviewtotoal() {
		return bookreviewtotoal;
	}

	public List<BookReviewInfo> getBookreviewlistinfo() {
		return bookreviewlistinfo;
	}

	public String getNextpage() {
		return nextpage;
	}
}
