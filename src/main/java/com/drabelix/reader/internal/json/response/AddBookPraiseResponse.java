/*
 * Reply to a praise, holding the new total as a String beside the base status fields.
 */
package com.drabelix.reader.internal.json.response;

import com.google.gson.annotations.Expose;

/**
 * 点赞后的总数
 */
public class AddBookPraiseResponse extends JsonResponse {

	@Expose
	private String praisescount;

	public String getPraisescount() {
		return praisescount;
	}
}
