/*
 * Update status for shelf books as a list of BookUpdateInfo entries, read by Gson.
 */
package com.drabelix.reader.internal.json.response;

import com.google.gson.annotations.Expose;
import com.drabelix.reader.internal.json.entity.BookUpdateInfo;

import java.util.List;

/**
 * 书架图书的更新情况
 */
public class UpdateBooksResponse extends JsonResponse {

	@Expose
	private List<BookUpdateInfo> booksupdateinfo;

	public List<BookUpdateInfo> getBooksupdateinfo() {
		return booksupdateinfo;
	}
}
