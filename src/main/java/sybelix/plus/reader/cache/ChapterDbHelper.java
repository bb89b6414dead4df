/*
 * SQLiteOpenHelper for one book's chapter cache, stored as directory/bookId through CacheContext,
 * with a single table of chapter id and content. It registers itself in DatabaseRegistry under
 * that path and counts acquire and release calls; the release that brings the count to zero or
 * below closes it and removes the registry entry.
 */
package sybelix.plus.reader.cache;

final class ChapterDbHelper extends android.database.sqlite.SQLiteOpenHelper {

	public ChapterDbHelper(android.content.Context context, String directory, String bookId) {
		super(new CacheContext(context, directory),
			bookId, null, 10);
		this.path = directory + java.io.File.separator + bookId;
		this.openCount = 0;
		this.registry = DatabaseRegistry.getInstance(context);
		this.registry.register(this.path, this);
	}

	private DatabaseRegistry registry;
	private String path;

	private int openCount;

	public final void acquire() {
		this.openCount ++;
	}

	public final void release() {
		this.openCount --;
		// A release without a matching acquire also reaches this branch and closes the helper.
		if (this.openCount <= 0) {
			this.close();
			this.registry.unregister(this.path);
		}
	}

	@Override
	public final void onCreate(android.database.sqlite.SQLiteDatabase db) {
		db.execSQL("CREATE TABLE chapter (_id integer primary key autoincrement, chapter_id text, content text);");
	}

	@Override
	public final void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading from any older schema version discards every cached chapter and recreates an
		// empty table.
		db.execSQL("DROP TABLE IF EXISTS chapter");
		db.execSQL("CREATE TABLE chapter (_id integer primary key autoincrement, chapter_id text, content text);");
	}
}
