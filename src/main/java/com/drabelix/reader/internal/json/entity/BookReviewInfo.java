/*
 * Holds one review read from JSON: reviewer image and nickname, review time and text. All four are
 * Strings with no setters, so callers parse the time themselves.
 */
package com.drabelix.reader.internal.json.entity;

import com.google.gson.annotations.Expose;

/**
 * 一条书评。reviewtime为秒数。
 */
public class BookReviewInfo {

	@Expose
	private String image;
	@Expose
	private String nickname;
	@Expose
	private String reviewtime;
	@Expose
	private String text;

	public String getImage() {
		return image;
	}

	public String getNickname() {
		return nickname;
	}

	public String getReviewtime() {
		return reviewtime;
	}

	public String getText() {
		return text;
	}
}
