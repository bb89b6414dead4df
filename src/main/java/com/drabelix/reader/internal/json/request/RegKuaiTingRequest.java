/*
 * Registration request with four String parameters, each null until its setter runs. The action is
 * regkuaiting, and gender is passed as text rather than as a number.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

import com.google.gson.annotations.Expose;

/**
 * 注册。gender: 1男，2女
 */
public class RegKuaiTingRequest extends SimpleRequest {
	@Expose private String username;
	@Expose private String nickname;
	@Expose private String password;
	@Expose private String gender;

	public RegKuaiTingRequest(Context context) {
		super(context);
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
}
