/*
 * Reply to an update request, giving the new morecount total as a String.
 */
package com.drabelix.reader.internal.json.response;

import com.google.gson.annotations.Expose;

/**
 * 催更后的总数
 */
public class BookMoreResponse extends JsonResponse {

	@Expose
	private String morecount;

	public String getMorecount() {
		return morecount;
	}
}
