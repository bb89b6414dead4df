/*
 * Reply to a user-info change, returning only the uid as a String.
 */
package com.drabelix.reader.internal.json.response;

import com.google.gson.annotations.Expose;

/**
 * 修改用户信息的结果
 */
public class ModifyUserInfoResponse extends JsonResponse {

	@Expose
	private String uid;

	public String getUid() {
		return uid;
	}
}
