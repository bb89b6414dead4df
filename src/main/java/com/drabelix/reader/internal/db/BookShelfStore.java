/*
 * Stores the user's shelf in the book_shelf table: one row per bookid, plus a catalog string and a
 * last reading position. The writes that mark reading activity (addBook, addBooks, touch,
 * updateLastPosition) stamp lastmodify through nextModifyTime. getAllBooks orders by that stamp,
 * so the most recently used book comes first. readBook and toContentValues are mirror mappings
 * between ShelfBook fields and columns, and columnNames lists the columns readBook expects.
 * Duplicate rows are avoided by calling exists before each insert.
 */
package com.drabelix.reader.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.drabelix.reader.internal.entity.ShelfBook;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO methods for book shelf. Call "getInstance" method to create a new instance. 
 **/
public final class BookShelfStore extends BaseStore {
	
	private BookShelfStore(Context context) {
		super(context);
	}
	
	public static BookShelfStore getInstance(Context context) {
		return new BookShelfStore(context);
	}
	
	/**
	 * This static field is shared by all instances and guarded by the class lock of
	 * nextModifyTime. It starts at zero, so the first call returns the clock.
	 */
	private static long lastModifyTime;
	
	/**
	 * Each call returns a later time than the one before, so books touched one after another in the
	 * same millisecond keep the order they were touched in.
	 */
	private static synchronized long nextModifyTime() {
		// Example: if the last value was 1000 and the clock still reads 1000, this returns 1001;
		// if the clock has moved to 1005, it returns 1005.
		lastModifyTime = Math.max(System.currentTimeMillis(), lastModifyTime + 1);
		return lastModifyTime;
	}
	
	/**
	 * Returns null when no row matches; when several rows match, only the first is read.
	 */
	public final ShelfBook findBook(String bookId) {
		ShelfBook book = null;
		Cursor cursor = database.query("book_shelf", 
				columnNames(), "bookid=?", 
				new String[]{bookId}, null, null, null
		);
		if (cursor != null && cursor.moveToFirst()) {
			book = readBook(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return book;
	}
	
	/**
	 * Return all books in the shelf. Book will be sorted descending by modify time, which means last
	 * modified book will be the first in the list.
	 * @return Book list
	 */	
	public final List<ShelfBook> getAllBooks() {
		List<ShelfBook> books = new ArrayList<ShelfBook>();
		// Reads only the columns in columnNames, so catalog_content and lastmodify are not loaded
		// here.
		Cursor cursor = database.query("book_shelf", columnNames(), null, null, null, null, "lastmodify DESC");
		if (cursor != null && cursor.moveToFirst()) {
			do {
				ShelfBook book = readBook(cursor);
				books.add(book);
			} 
			while(cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return books;
	}
	
	public final void addBook(ShelfBook book) {
		ContentValues values = toContentValues(book);
		// A stamp is taken even when the book turns out to exist and nothing is inserted.
		values.put("lastmodify", nextModifyTime());
		
		// Ignore duplications internally
		if (!exists(book.getBookId())) {
			database.insert("book_shelf", null, values);
		}
	}
	
	/**
	 * A null list does nothing. All inserts run in one transaction: if any lookup or insert
	 * throws, setTransactionSuccessful is skipped and endTransaction rolls back the whole batch.
	 * Each book gets a later stamp than the one before, so the last book in the list ends up first
	 * in getAllBooks.
	 */
	public final void addBooks(List<ShelfBook> books) {
		if (books != null) {
			database.beginTransaction();
			try {
				for (int index = 0; index < books.size(); index++) {
					ShelfBook book = books.get(index);
					ContentValues values = toContentValues(book);
					values.put("lastmodify", nextModifyTime());
					if (!exists(book.getBookId())) {
						database.insert("book_shelf", null, values);
					}
				}
				database.setTransactionSuccessful();
			}
			catch(Exception e) {
			}
			database.endTransaction();
		}
	}
	
	public final void removeBook(String bookId) {
		database.delete("book_shelf", "bookid=?", new String[]{bookId});
	}
	
	/**
	 * Changes only lastmodify, which moves the book to the front of getAllBooks.
	 */
	public final void touch(String bookId) {
		ContentValues values = new ContentValues();
		values.put("lastmodify", nextModifyTime());
		database.update("book_shelf", values, "bookid=?", new String[]{bookId});
	}
	
	/**
	 * Does not change lastmodify, so saving a catalog leaves the shelf order as it is.
	 */
	public final void updateCatalog(String bookId, String catalog) {
		ContentValues values = new ContentValues();
		values.put("catalog_content", catalog);
		database.update("book_shelf", values, "bookid=?", new String[]{bookId});
	}
	
	/**
	 * Returns null when the book is absent or the column was never set.
	 */
	public final String getCatalog(String bookId) {
		String catalog = null;
		Cursor cursor = database.query("book_shelf", new String[]{"catalog_content"}, "bookid=?", 
				new String[]{bookId}, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			catalog = cursor.getString(cursor.getColumnIndex("catalog_content"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return catalog;
	}
	
	/**
	 * Also stamps lastmodify, so saving a reading position moves the book to the front of the
	 * shelf.
	 */
	public final void updateLastPosition(String bookId, String chapterId, int byteIndex, int charIndex) {
		ContentValues values = new ContentValues();
		values.put("lastposition_chapter_id", chapterId);
		values.put("lastposition_byte_index", byteIndex);
		values.put("lastposition_char_index", charIndex);
		values.put("lastmodify", nextModifyTime());
		database.update("book_shelf", values, "bookid=?", new String[]{bookId});
	}
	
	public final void updateLastUpdate(String bookId, String lastupdate) {
		ContentValues values = new ContentValues();
		values.put("lastupdate", lastupdate);
		database.update("book_shelf", values, "bookid=?", new String[]{bookId});
	}
	
	/**
	 * True when at least one row has this bookid.
	 */
	public final boolean exists(String bookId) {
		boolean exists = false;
		Cursor cursor = database.query("book_shelf", new String[]{"bookid"}, "bookid=?", 
				new String[]{bookId}, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			exists = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return exists;
	}
	
	/**
	 * Some columns feed fields with different names: lastposition_chapter_id goes to extra, the
	 * byte index to readChapter, the char index to readPage, and isnative to sourceType.
	 * toContentValues writes them back the same way.
	 */
	private static ShelfBook readBook(Cursor cursor) {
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
		String path = cursor.getString(cursor.getColumnIndex("path"));
		String lastposition_chapter_id = cursor.getString(cursor.getColumnIndex("lastposition_chapter_id"));
		int lastposition_byte_index = cursor.getInt(cursor.getColumnIndex("lastposition_byte_index"));
		int lastposition_char_index = cursor.getInt(cursor.getColumnIndex("lastposition_char_index"));
		int sourcetype = cursor.getInt(cursor.getColumnIndex("isnative"));
		// Set values to book object
		ShelfBook book = new ShelfBook();
		book.setBookId(bookId);
		book.setTitle(title);
		book.setAuthor(author);
		book.setDescription(description);
		book.setImage(image);
		book.setFinishFlag(finishflag);
		book.setCategoryName(categoryname);
		book.setStar(star);
		book.setTotalViews(totalviews);
		book.setWordCount(wordtotal);
		book.setLastUpdate(lastupdate);
		book.setLocalPath(path);
		book.setExtra(lastposition_chapter_id);
		book.setReadChapter(lastposition_byte_index);
		book.setReadPage(lastposition_char_index);
		book.setSourceType(sourcetype);
		return book;
	}
	
	private static ContentValues toContentValues(ShelfBook book) {
		ContentValues values = new ContentValues();
		values.put("bookid", book.getBookId());
		values.put("title", book.getTitle());
		values.put("author", book.getAuthor());
		values.put("description", book.getDescription());
		values.put("image", book.getImage());
		values.put("finishflag", book.getFinishFlag());
		values.put("categoryname", book.getCategoryName());
		values.put("star", book.getStar());
		values.put("totalviews", book.getTotalViews());
		values.put("wordtotal", book.getWordCount());
		values.put("lastupdate", book.getLastUpdate());
		values.put("path", book.getLocalPath());
		values.put("lastposition_chapter_id", book.getExtra());
		values.put("lastposition_byte_index", book.getReadChapter());
		values.put("lastposition_char_index", book.getReadPage());
		values.put("isnative", book.getSourceType());
		return values;
	}
	
	/**
	 * Builds a new array on each call. The order of the names does not matter because readBook
	 * looks columns up by name.
	 */
	private static String[] columnNames() {
		return new String[] {"bookid", "title", "author", "description", "image",
        	"finishflag", "categoryname", "star", "totalviews", "wordtotal",
        	"lastupdate", "path", "lastposition_chapter_id", "lastposition_byte_index",
        	"lastposition_char_index", "isnative"};
	}
}
