/*
 * Downloads several chapters of one book, taking chapter ids one at a time or as a whole list.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载多章节的内容
 */
public class DownloadMultiChapterRequest extends SimpleRequest {
	@Expose private String bookid;
	@Expose private List<String> chapterids;
	
	public DownloadMultiChapterRequest(Context context) {
		super(context);
	}
	
	/**
	 * Creates the list on the first call, so a request with no ids keeps chapterids null; ids are
	 * appended in call order and duplicates are kept.
	 */
	public void addChapterid(String id) {
		if (chapterids == null) {
			chapterids = new ArrayList<String>();
		}
		chapterids.add(id);
	}

	public String getBookid() {
		return bookid;
	}

	public List<String> getChapterids() {
		return chapterids;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	/**
	 * Stores the given list itself, so later addChapterid calls append to the caller's list.
	 */
	public void setChapterids(List<String> chapterids) {
		this.chapterids = chapterids;
	}
}
