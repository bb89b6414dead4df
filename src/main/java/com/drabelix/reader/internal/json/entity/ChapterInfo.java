/*
 * Gson-mapped record of eight exposed string fields with plain getters and setters and no logic of
 * its own. A JSON key that is absent leaves its field null.
 */
package com.drabelix.reader.internal.json.entity;

import com.google.gson.annotations.Expose;

public class ChapterInfo {

	@Expose
	private String chapterid;
	@Expose
	private String chaptertitle;
	/**
	 * Stored exactly as the JSON supplied it. Any flag or numeric meaning, as with wordcount, is
	 * interpreted by callers, not here.
	 */
	@Expose
	private String finishflag;
	@Expose
	private String lastupdate;
	/**
	 * Neighbouring-chapter values are only stored. This class does no lookup with them, and either
	 * can be null when the JSON omits it.
	 */
	@Expose
	private String next;
	@Expose
	private String pre;
	@Expose
	private String text;
	@Expose
	private String wordcount;

	public String getChapterid() {
		return chapterid;
	}

	public String getChaptertitle() {
		return chaptertitle;
	}

	public String getFinishflag() {
		return finishflag;
	}

	public String getLastupdate() {
		return lastupdate;
	}

	public String getNext() {
		return next;
	}

	public String getPre() {
		return pre;
	}

	public String getText() {
		return text;
	}

	public String getWordcount() {
		return wordcount;
	}

	public void setChapterid(String chapterid) {
		this.chapterid = chapterid;
	}

	public void setChaptertitle(String chaptertitle) {
		this.chaptertitle = chaptertitle;
	}

	public void setFinishflag(String finishflag) {
		this.finishflag = finishflag;
	}

	public void setLastupdate(String lastupdate) {
		this.lastupdate = lastupdate;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public void setPre(String pre) {
		this.pre = pre;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setWordcount(String wordcount) {
		this.wordcount = wordcount;
	}

}
