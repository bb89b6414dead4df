/*
 * The store's categories as BookCategory entries, read by Gson. The list is null if the reply
 * lacks the key.
 */
package com.drabelix.reader.internal.json.response;

import com.google.gson.annotations.Expose;
import com.drabelix.reader.internal.json.entity.BookCategory;

import java.util.List;

/**
 * 书城分类列表
 */
public class CategoryListResponse extends JsonResponse {

	@Expose
	private List<BookCategory> categorylistinfo;

	public List<BookCategory> getCategorylistinfo() {
		return categorylistinfo;
	}
}
