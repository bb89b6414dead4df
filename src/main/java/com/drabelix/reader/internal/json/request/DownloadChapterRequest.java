/*
 * Downloads one chapter's content, identified by both a book id and a chapter id, each an @Expose
 * string left null until its setter runs.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

import com.google.gson.annotations.Expose;

/**
 * 下载单章节内容
 */
public class DownloadChapterRequest extends SimpleRequest {
	@Expose private String bookid;
	@Expose private String chapterid;
	
	public DownloadChapterRequest(Context context) {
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
