/*
 * Keeps a history of viewed store books in the book_history table, newest first. addHistory
 * inserts a new book, or refreshes an existing row, and stamps it with the current time.
 * getHistory reads rows back ordered by that stamp, and addHistory relies on that order to trim
 * the table to 200 rows by clearing it and reinserting the newest ones. toContentValues builds the
 * columns shared by inserts and updates, and leaves lastmodify for callers to set.
 */
package com.drabelix.reader.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.drabelix.reader.internal.json.entity.StoreBook;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO methods for book history. Call "getInstance" method to create a new instance. 
 **/
public final class BookHistoryStore extends BaseStore {
	
	private BookHistoryStore(Context context) {
		super(context);
	}
	public static BookHistoryStore getInstance(Context context) {
		return new BookHistoryStore(context);
	}
	
	/**
	 * Returns an empty list when the cursor is null or has no rows, and closes the cursor before
	 * returning.
	 */
	public final List<StoreBook> getHistory() {
		List<StoreBook> history = new ArrayList<StoreBook>();
		Cursor cursor = database.query("book_history", new String[]{"bookid", "title", "author", "description", "image",
				"finishflag", "categoryname", "star", "totalviews", "wordtotal", "lastupdate", "lastmodify"}, 
				null, null, null, null, "lastmodify DESC");
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String bookId = cursor.getString(cursor.getColumnIndex("bookid"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String author = cursor.getString(cursor.getColumnIndex("author"));
				String description = cursor.getString(cursor.getColumnIndex("description"));
				String image = cursor.getString(cursor.getColumnIndex("image"));
				String finishflag = cursor.getString(cursor.getColumnIndex("finishflag"));
				String categoryname = cursor.getString(cursor.getColumnIndex("categoryname"));
				String star = cursor.getString(cursor.getColumnIndex("star"));
				String totalviews = cursor.getString(cursor.getColumnIndex("totalviews"));
				String wordtotal = cursor.getString(cursor.getColumnIndex("wordtotal"));
				String lastupdate = cursor.getString(cursor.getColumnIndex("lastupdate"));
				// lastmodify is read as a long because addHistory stores epoch milliseconds there.
				long lastmodify = cursor.getLong(cursor.getColumnIndex("lastmodify"));
				StoreBook book = new StoreBook();
				book.setBookid(bookId);
				book.setTitle(title);
				book.setAuthor(author);
				book.setDescription(description);
				book.setImage(image);
				book.setFinishflag(finishflag);
				book.setCategoryname(categoryname);
				book.setStar(star);
				book.setTotalviews(totalviews);
				book.setWordcount(wordtotal);
				book.setLastupdate(lastupdate);
				book.setLastmodify(lastmodify);
				history.add(book);
			} 
			while(cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return history;
	}

	public final void addHistory(StoreBook book) {
		ContentValues values = toContentValues(book);
		// Both the insert path and the update path get this timestamp, and it decides the book's
		// place in getHistory.
		values.put("lastmodify", System.currentTimeMillis());
		// Check if book history exists
		String bookId = book.getBookid();
		boolean exists = false;
		// Existence is checked by bookid alone, and a match updates the existing rows instead of
		// adding a duplicate.
		Cursor cursor = database.query("book_history", new String[]{"bookid"}, "bookid=?", 
				new String[]{bookId}, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			exists = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		if (!exists) {
			database.insert("book_history", null, values);
			
			// Clear history if amount becomes too large
			List<StoreBook> list = getHistory();
			// The new row has the latest lastmodify, so it is first in the descending list and is
			// never trimmed. With 201 rows, one removal drops the single oldest entry.
			if (list != null && list.size() > 200) {
				while (list.size() > 200) {
					list.remove(list.size() - 1);
				}
				// The whole table is emptied, then the 200 kept rows are written back inside one
				// transaction.
				clear();
				
				database.beginTransaction();
				try {
					for (int index = 0; index < list.size(); index++) {
						StoreBook b = list.get(index);
						ContentValues cv = toContentValues(b);
						// Maintain the lastmodify value
						cv.put("lastmodify", b.getLastmodify());
						database.insert("book_history", null, cv);
					}
					// This line is reached only when every insert succeeds; otherwise
					// endTransaction rolls the reinserts back.
					database.setTransactionSuccessful();
				}
				catch(Exception e) {
				}
				database.endTransaction();
			}
		}
		else {
			// Refreshes all stored columns and moves the book to the front of the history.
			database.update("book_history", values, "bookid=?", new String[]{book.getBookid()});
		}
	}
	
	public final void clear() {
		database.delete("book_history", null, null);
	}
	
	/**
	 * Leaves out lastmodify, so each caller decides whether to stamp the current time or keep an
	 * old value.
	 */
	private static ContentValues toContentValues(StoreBook book) {
		ContentValues values = new ContentValues();
		values.put("bookid", book.getBookid());
		values.put("title", book.getTitle());
		values.put("author", book.getAuthor());
		values.put("description", book.getDescription());
		values.put("image", book.getImage());
		values.put("finishflag", book.getFinishflag());
		values.put("categoryname", book.getCategoryname());
		values.put("star", book.getStar());
		values.put("totalviews", book.getTotalviews());
		values.put("wordtotal", book.getWordcount());
		values.put("lastupdate", book.getLastupdate());
		return values;
	}
}
