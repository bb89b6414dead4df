/*
 * Uploads a user's head portrait as one image-data string plus the user id; the string is sent as
 * set, with no encoding or size handling in this class.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

import com.google.gson.annotations.Expose;

/**
 * 更新用户头像
 */
public class UpdateHeadPortraitRequest extends SimpleRequest {
	@Expose private String imagedata;
	@Expose private String uid;
	
	public UpdateHeadPortraitRequest(Context context) {
		super(context);
	}

	public String getImagedata() {
		return imagedata;
	}

	public String getUid() {
		return uid;
	}

	public void setImagedata(String imagedata) {
		this.imagedata = imagedata;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
