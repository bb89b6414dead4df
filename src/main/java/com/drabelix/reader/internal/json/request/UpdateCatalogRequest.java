/*
 * Requests a catalog update for a book, sending its id and a chapter id; both are @Expose strings
 * left null until their setters run.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

import com.google.gson.annotations.Expose;

/**
 * 更新目录列表
 */
public class UpdateCatalogRequest extends SimpleRequest {
	@Expose private String bookid;
	@Expose private String chapterid;
	
	public UpdateCatalogRequest(Context context) {
		super(context);
	}

	public String getBookid() {
		return bookid;
	}

	public String getChapterid() {
		return chapterid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public void setChapterid(String chapterid) {
		this.chapterid = chapterid;
	}
}
