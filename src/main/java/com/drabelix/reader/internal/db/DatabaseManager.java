/*
 * Holds one process-wide DatabaseHelper built from the application context and hands out its
 * writable database, reopening it if it has been closed.
 */
package com.drabelix.reader.internal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

final class DatabaseManager {
	private static DatabaseManager instance;
	private DatabaseHelper helper;
	private SQLiteDatabase database;
	
	private DatabaseManager(Context context) {
		helper = new DatabaseHelper(this, context);
	}
	
	public static DatabaseManager getInstance(Context context) {
		if (instance == null) {
			// Using the application context keeps the singleton from holding on to an activity.
			instance = new DatabaseManager(context.getApplicationContext());
		}
		return instance;
	}
	
	public SQLiteDatabase getDatabase() {
		if (database == null) {
			database = helper.getWritableDatabase();
		}
		else {
			if (!database.isOpen()) {
				database = helper.getWritableDatabase();
			}
		}
		return database;
	}
}
