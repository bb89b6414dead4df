/*
 * Wraps a context so that SQLite database files resolve to, and open from, a given directory
 * instead of the app's default database location; a SQLiteOpenHelper built on it stores its file
 * there.
 */
package sybelix.plus.reader.cache;

public final class CacheContext extends android.content.ContextWrapper {

	public CacheContext(android.content.Context base, String directory) {
		super(base.getApplicationContext());
		this.directory = directory;
	}

	private String directory;

	@Override
	public final java.io.File getDatabasePath(String name) {
		java.io.File f = new java.io.File(this.directory + java.io.File.separator + name);
		// Creates the parent directories on the first lookup, so opening a database in a new
		// directory does not fail for want of them.
		if (!f.getParentFile().exists()) f.getParentFile().mkdirs();
		return f;
	}

	@Override
	public final android.database.sqlite.SQLiteDatabase openOrCreateDatabase(String name, int mode, android.database.sqlite.SQLiteDatabase.CursorFactory factory) {
		// The mode argument is ignored; the file is opened by path only, in both overloads.
		return android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(this.getDatabasePath(name), factory);
	}
	@Override
	public final android.database.sqlite.SQLiteDatabase openOrCreateDatabase(String name, int mode, android.database.sqlite.SQLiteDatabase.CursorFactory factory, android.database.DatabaseErrorHandler handler) {
		return android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(this.getDatabasePath(name).getAbsolutePath(), factory, handler);
	}
}
