/*
 * Catalogue reply: Gson fills the list of BookCatalogItem entries and a lastupdate String beside
 * the status fields. UpdateCatalogResponse reuses both fields by extending this class.
 */
package com.drabelix.reader.internal.json.response;

import com.google.gson.annotations.Expose;
import com.drabelix.reader.internal.reader.book.BookCatalogItem;

import java.util.List;

/**
 * 图书的目录，按阅读顺序
 */
public class BookCatalogListResponse extends JsonResponse {

	@Expose
	private List<BookCatalogItem> bookcataloglistinfo;
	@Expose
	private String lastupdate;

	public List<BookCatalogItem> getBookcataloglistinfo() {
		return bookcataloglistinfo;
	}

	public String getLastupdate() {
		return lastupdate;
	}
}
