/*
 * Carries profile changes for one user: an image, nickname, signature, and a password change given
 * as the old and the new password. Each field is a separate @Expose string with no checks here, so
 * any field left null is omitted by a default Gson and only the fields that were set are sent.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

import com.google.gson.annotations.Expose;

/**
 * 修改用户信息
 */
public class ModifyUserInfoRequest extends SimpleRequest {
	@Expose private String image;
	/**
	 * Passwords are held as plain strings, as given, until serialization.
	 */
	@Expose private String newpassword;
	@Expose private String nickname;
	@Expose private String oldpassword;
	@Expose private String personalizedsignature;
	@Expose private String uid;
	
	public ModifyUserInfoRequest(Context context) {
		super(context);
	}

	public String getImage() {
		return image;
	}

	public String getNewpassword() {
		return newpassword;
	}

	public String getNickname() {
		return nickname;
	}

	public String getOldpassword() {
		return oldpassword;
	}

	public String getPersonalizedsignature() {
		return personalizedsignature;
	}

	public String getUid() {
		return uid;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setNewpassword(String newpassword) {
		this.newpassword = newpassword;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setOldpassword(String oldpassword) {
		this.oldpassword = oldpassword;
	}

	public void setPersonalizedsignature(String personalizedsignature) {
		this.personalizedsignature = personalizedsignature;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
