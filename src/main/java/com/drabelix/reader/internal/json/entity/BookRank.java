/*
 * Holds one ranking list, its id and title, read from JSON and handed out unchanged through
 * getters.
 */
package com.drabelix.reader.internal.json.entity;

import com.google.gson.annotations.Expose;

/**
 * 排行榜
 */
public class BookRank {

	@Expose
	private String id;
	@Expose
	private String title;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
