/*
 * Carries a book's detail page from JSON: eleven String fields of text and counters, a nested
 * latest-update record and a list of related StoreBook entries. Values pass from Gson to the
 * getters without conversion, so counts, the finish flag and the star rating stay text for callers
 * to parse.
 */
package com.drabelix.reader.internal.json.response;

import com.google.gson.annotations.Expose;
import com.drabelix.reader.internal.json.entity.BookLastUpdateInfo;
import com.drabelix.reader.internal.json.entity.StoreBook;

import java.util.List;

/**
 * 图书详情
 */
public class BookDetailResponse extends JsonResponse {

	@Expose
	private String image;
	@Expose
	private String author;
	/**
	 * These three count keys match the totals returned by AddBookPraiseResponse,
	 * AddBookEggResponse and BookMoreResponse, so a screen can swap in the new total after each
	 * action.
	 */
	@Expose
	private String praisescount;
	@Expose
	private String eggscount;
	@Expose
	private String morecount;
	@Expose
	private String totalviews;
	@Expose
	private String categoryname;
	@Expose
	private String wordtotal;
	@Expose
	private String finishflag;
	@Expose
	private String description;
	@Expose
	private String star;
	/**
	 * A nested object rather than a String, so it is null as a whole when the reply omits it.
	 */
	@Expose
	private BookLastUpdateInfo lastupdateinfo;
	/**
	 * Gson leaves this null, not an empty list, when the key is missing, so callers check before
	 * iterating.
	 */
	@Expose
	private List<StoreBook> relatedbookinfo;

	public String getImage() {
		return image;
	}

	public String getAuthor() {
		return author;
	}

	public String getPraisescount() {
		return praisescount;
	}

	public String getEggscount() {
		return eggscount;
	}

	public String getMorecount() {
		return morecount;
	}

	public String getTotalviews() {
		return totalviews;
	}

	public String getCategoryname() {
		return categoryname;
	}

	public String getWordtotal() {
		return wordtotal;
	}

	public String getFinishflag() {
		return finishflag;
	}

	public String getDescription() {
		return description;
	}

	public String getStar() {
		return star;
	}

	public BookLastUpdateInfo getLastupdateinfo() {
		return lastupdateinfo;
	}

	public List<StoreBook> getRelatedbookinfo() {
		return relatedbookinfo;
	}
}
