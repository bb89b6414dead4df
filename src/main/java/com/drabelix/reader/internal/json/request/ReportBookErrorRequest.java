/*
 * Reports an error found in a book, naming the book by id, title and author, the chapter by id and
 * title, and the error text. All six fields are optional strings with plain accessors; nothing
 * here checks that the ids agree with the titles.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

import com.google.gson.annotations.Expose;

/**
 * 报告图书错误
 */
public class ReportBookErrorRequest extends SimpleRequest {
	@Expose private String author;
	@Expose private String bookid;
	@Expose private String chapterid;
	/**
	 * The JSON key is chaptertitile as spelled, because it is taken from the field name.
	 */
	@Expose private String chaptertitile;
	@Expose private String errorcontent;
	@Expose private String title;
	
	public ReportBookErrorRequest(Context context) {
		super(context);
	}

	public String getAuthor() {
		return author;
	}

	public String getBookid() {
		return bookid;
	}

	public String getChapterid() {
		return chapterid;
	}

	public String getChaptertitile() {
		return chaptertitile;
	}

	public String getErrorcontent() {
		return errorcontent;
	}

	public String getTitle() {
		return title;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public void setChapterid(String chapterid) {
		this.chapterid = chapterid;
	}

	public void setChaptertitile(String chaptertitile) {
		this.chaptertitile = chaptertitile;
	}

	public void setErrorcontent(String errorcontent) {
		this.errorcontent = errorcontent;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
