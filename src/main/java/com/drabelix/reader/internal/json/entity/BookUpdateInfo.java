/*
 * Gson-mapped record of four string fields, each marked @Expose so that a Gson excluding
 * unannotated fields keeps them. Its getters and setters do nothing else.
 */
package com.drabelix.reader.internal.json.entity;

import com.google.gson.annotations.Expose;

public class BookUpdateInfo {

	@Expose
	private String bookid;
	@Expose
	private String chapterid;
	/**
	 * Held as text like every field here, so callers must parse it before any arithmetic and
	 * handle null or non-numeric values.
	 */
	@Expose
	private String count;
	@Expose
	private String lastupdate;

	public String getBookid() {
		return bookid;
	}

	public String getChapterid() {
		return chapterid;
	}

	public String getCount() {
		return count;
	}

	public String getLastupdate() {
		return lastupdate;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public void setChapterid(String chapterid) {
		this.chapterid = chapterid;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setLastupdate(String lastupdate) {
		this.lastupdate = lastupdate;
	}

}
