/*
 * Sends only shelf changes for one user: book ids to add and book ids to delete, gathered in two
 * lists.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * 更新书架列表,只更新差异数据
 */
public class UpdateBookShelfListRequest extends SimpleRequest {
	@Expose private String uid;
	/**
	 * Both lists start empty, not null, so they serialize as [] when unused and addBook or delBook
	 * can append at once; duplicates are not filtered.
	 */
	@Expose private List<String> add = new ArrayList<String>();
	@Expose private List<String> del = new ArrayList<String>();

	public UpdateBookShelfListRequest(Context context) {
		super(context);
	}

	public void addBook(String add) {
		this.add.add(add);
	}
	
	public void delBook(String del) {
		this.del.add(del);
	}
	
	public List<String> getAdd() {
		return add;
	}

	public List<String> getDel() {
		return del;
	}

	public String getUid() {
		return uid;
	}

	public void setAdd(List<String> add) {
		this.add = add;
	}

	public void setDel(List<String> del) {
		this.del = del;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
