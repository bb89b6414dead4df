/*
 * Opens main.db at schema version 200 through SQLiteOpenHelper, which calls onCreate for a new
 * database and onUpgrade when the stored version is lower. onCreate builds the book_shelf and
 * book_history tables used by the store classes. onUpgrade drops the older tables and then
 * rebuilds through onCreate.
 */
package com.drabelix.reader.internal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanlemex.util.LogUtil;

final class DatabaseHelper extends SQLiteOpenHelper {
	final DatabaseManager manager;

	public DatabaseHelper(DatabaseManager manager, Context context) {
		// Raising this version number is what makes SQLiteOpenHelper call onUpgrade on existing
		// installs.
		super(context, "main.db", null, 200);
		this.manager = manager;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// bookid has no unique constraint, so the stores check for an existing row before
		// inserting.
		db.execSQL("CREATE TABLE book_shelf (_id integer primary key autoincrement, " +
        		"bookid text, " + 
        		"title text, " +
        		"author text, " +
        		"description text, " +
        		"image text, " +
        		"finishflag text, " +
        		"categoryname text, " +
        		"star text, " +
        		"totalviews text, " +
        		"wordtotal text, " +
        		"lastupdate text, " +
        		"path text, " +
        		"catalog_content text, " +
        		"lastposition_chapter_id text, " +
        		"lastposition_byte_index integer, " +
        		"lastposition_char_index integer, " +
        		"isnative integer, " +
        		"lastmodify integer);");
		
		// book_history holds the same book columns as book_shelf, without the path, catalog and
		// reading position columns.
		db.execSQL("CREATE TABLE book_history (_id integer primary key autoincrement, " +
				"bookid text, " + 
        		"title text, " +
        		"author text, " +
        		"description text, " +
        		"image text, " +
        		"finishflag text, " +
        		"categoryname text, " +
        		"star text, " +
        		"totalviews text, " +
        		"wordtotal text, " +
        		"lastupdate text, " +
				"lastmodify integer);");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.i("DBManager", "onUpgrade from " + oldVersion + " to " + newVersion);
		// Any version older than 200 uses the legacy tables, which are dropped and rebuilt
		if (oldVersion < 200) {
			db.execSQL("DROP TABLE IF EXISTS booksf");
			db.execSQL("DROP TABLE IF EXISTS booksq");
			db.execSQL("DROP TABLE IF EXISTS Bookmulu");
			db.execSQL("DROP TABLE IF EXISTS lastread");
			db.execSQL("DROP TABLE IF EXISTS auto");
			db.execSQL("DROP TABLE IF EXISTS hdbook");
			// Creates book_shelf and book_history once the legacy tables are gone.
			onCreate(db);
		}
	}
}
