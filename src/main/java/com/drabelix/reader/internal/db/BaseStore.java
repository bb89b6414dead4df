/*
 * Base for the store classes: each instance takes the shared writable database once, when it is
 * constructed.
 */
package com.drabelix.reader.internal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class BaseStore {
	protected SQLiteDatabase database;
	
	public BaseStore(Context context) {
		database = DatabaseManager.getInstance(context).getDatabase();
	}
}
