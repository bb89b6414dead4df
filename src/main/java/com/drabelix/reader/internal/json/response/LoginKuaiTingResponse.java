/*
 * Login reply: the user's id, names, experience, contributions, review count, image and signature,
 * all as Strings. Numbers such as experience and review count are not converted, and any key the
 * reply omits stays null. The token for later requests comes from the inherited JsonResponse
 * field, not from here.
 */
package com.drabelix.reader.internal.json.response;

import com.google.gson.annotations.Expose;

/**
 * 登录的结果
 */
public class LoginKuaiTingResponse extends JsonResponse {

	@Expose
	private String uid;
	@Expose
	private String username;
	@Expose
	private String nickname;
	@Expose
	private String experience;
	@Expose
	private String contributions;
	@Expose
	private String reviewcount;
	@Expose
	private String image;
	@Expose
	private String personalizedsignature;

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public String getExperience() {
		return experience;
	}

	public String getContributions() {
		return contributions;
	}

	public String getReviewcount() {
		return reviewcount;
	}

	public String getImage() {
		return image;
	}

	public String getPersonalizedsignature() {
		return personalizedsignature;
	}
}
