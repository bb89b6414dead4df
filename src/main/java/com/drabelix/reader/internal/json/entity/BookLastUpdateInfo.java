/*
 * Holds three string fields that Gson fills from JSON and writes back; each field carries @Expose,
 * so all three survive a Gson built with excludeFieldsWithoutExposeAnnotation, and the accessors
 * only read and write them.
 */
package com.drabelix.reader.internal.json.entity;

import com.google.gson.annotations.Expose;

public class BookLastUpdateInfo {

	@Expose
	private String chapterid;
	@Expose
	private String chaptertitle;
	@Expose
	private String updatetime;

	public String getChapterid() {
		return chapterid;
	}

	public String getChaptertitle() {
		return chaptertitle;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setChapterid(String chapterid) {
		this.chapterid = chapterid;
	}

	public void setChaptertitle(String chaptertitle) {
		this.chaptertitle = chaptertitle;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

}
