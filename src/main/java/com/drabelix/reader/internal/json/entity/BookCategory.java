/*
 * Holds one store category read from JSON, its id, title and description as Strings, with no
 * setters, so the values come only from deserialization.
 */
package com.drabelix.reader.internal.json.entity;

import com.google.gson.annotations.Expose;

/**
 * 书城分类
 */
public class BookCategory {

	@Expose
	private String id;
	@Expose
	private String title;
	@Expose
	private String description;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
