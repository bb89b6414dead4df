/*
 * Registration reply, returning the new uid as a String.
 */
package com.drabelix.reader.internal.json.response;

import com.google.gson.annotations.Expose;

/**
 * 注册的结果
 */
public class RegKuaiTingResponse extends JsonResponse {

	@Expose
	private String uid;

	public String getUid() {
		return uid;
	}
}
