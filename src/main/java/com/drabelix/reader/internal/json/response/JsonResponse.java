/*
 * Base for every reply class here: the three status fields are read by Gson and inherited, so
 * subclasses declare only their own payload.
 */
package com.drabelix.reader.internal.json.response;

import com.google.gson.annotations.Expose;

/**
 * 所有响应的基类。ret为状态码，msg为出错信息，token为服务器下发的新token。
 */
public class JsonResponse {

	@Expose
	private String ret;
	@Expose
	private String msg;
	@Expose
	private String token;

	public String getRet() {
		return ret;
	}

	public String getMsg() {
		return msg;
	}

	public String getToken() {
		return token;
	}
}
