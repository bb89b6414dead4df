/*
 * The user's server bookshelf as a list of StoreBook entries. The list is null if the reply lacks
 * the key.
 */
package com.drabelix.reader.internal.json.response;

import com.google.gson.annotations.Expose;
import com.drabelix.reader.internal.json.entity.StoreBook;

import java.util.List;

/**
 * 用户在服务器上的书架
 */
public class BookShelfListResponse extends JsonResponse {

	@Expose
	private List<StoreBook> bookshelflistinfo;

	public List<StoreBook> getBookshelflistinfo() {
		return bookshelflistinfo;
	}
}
