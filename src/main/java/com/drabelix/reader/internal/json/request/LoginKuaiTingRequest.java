/*
 * Login request: callers set the username and the password before sending it. Each field stays
 * null if its setter is never called.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

import com.google.gson.annotations.Expose;

/**
 * 登录
 */
public class LoginKuaiTingRequest extends SimpleRequest {
	@Expose private String username;
	@Expose private String password;

	public LoginKuaiTingRequest(Context context) {
		super(context);
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
