/*
 * Reply to an egg throw, adding the new total to ret, msg and token.
 */
package com.drabelix.reader.internal.json.response;

import com.google.gson.annotations.Expose;

/**
 * 扔鸡蛋后的总数
 */
public class AddBookEggResponse extends JsonResponse {

	@Expose
	private String eggscount;

	public String getEggscount() {
		return eggscount;
	}
}
