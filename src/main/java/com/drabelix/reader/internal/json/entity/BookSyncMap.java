/*
 * Tracks two lists of book ids, one of additions and one of deletions, saved as JSON under the
 * "book_sync_map" key. readFromPreference loads the object, add and del move an id between the two
 * lists, and writeIntoPreference saves it back, so changes stay in memory until that write.
 */
package com.drabelix.reader.internal.json.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.drabelix.reader.internal.LocalPrefs;

import java.util.ArrayList;
import java.util.List;

public class BookSyncMap {

	@Expose
	private List<String> addlist;
	@Expose
	private List<String> dellist;

	/**
	 * A missing key yields "", which Gson parses to null, so a new empty object is returned; both
	 * lists can still be null and callers must check before iterating.
	 */
	public static final BookSyncMap readFromPreference(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("pref_local", Context.MODE_PRIVATE);
		String json = prefs.getString("book_sync_map", "");
		BookSyncMap entity = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
				.fromJson(json, BookSyncMap.class);
		if (null == entity) {
			entity = new BookSyncMap();
		}
		return entity;
	}

	/**
	 * The id is first dropped from dellist, so an id that is deleted and then added ends up only
	 * in addlist. Duplicates are not checked, so adding the same id twice stores it twice.
	 */
	public void add(String bookid) {
		if (dellist != null) {
			dellist.remove(bookid);
		}
		if (addlist == null) {
			addlist = new ArrayList<String>();
		}
		addlist.add(bookid);
	}

	/**
	 * Mirror of add: the id leaves addlist before joining dellist. remove(Object) drops only the
	 * first matching entry.
	 */
	public void del(String bookid) {
		if (addlist != null) {
			addlist.remove(bookid);
		}
		if (dellist == null) {
			dellist = new ArrayList<String>();
		}
		dellist.add(bookid);
	}

	public List<String> getAddlist() {
		return addlist;
	}

	public List<String> getDellist() {
		return dellist;
	}

	public void setAddlist(List<String> addlist) {
		this.addlist = addlist;
	}

	public void setDellist(List<String> dellist) {
		this.dellist = dellist;
	}

	/**
	 * Only the two exposed lists are serialized, and Gson omits null lists by default, so they
	 * read back as null.
	 */
	public void writeIntoPreference(Context context) {
		String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
		LocalPrefs.getEditor(context).putString("book_sync_map", json).commit();
	}
}
