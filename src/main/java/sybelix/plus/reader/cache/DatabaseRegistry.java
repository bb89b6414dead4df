/*
 * Process-wide map from database path to its ChapterDbHelper, so stores opened on the same book
 * share one helper. getInstance lazily builds the single instance from the first caller's
 * application context; register keeps the first helper given for a path, and unregister closes
 * that helper and drops it.
 */
package sybelix.plus.reader.cache;

public final class DatabaseRegistry {
	private DatabaseRegistry(android.content.Context context) {
		this.appContext = context.getApplicationContext();
		this.databases = new java.util.HashMap<String, ChapterDbHelper>();
	}

	public static DatabaseRegistry getInstance(android.content.Context context) {
		if (instance ==null) {
			instance = new DatabaseRegistry(context);
		}
		return instance;
	}

	public static DatabaseRegistry instance;
	protected android.content.Context appContext;

	private java.util.HashMap<String, ChapterDbHelper> databases;

	public final ChapterDbHelper getDatabase(String path) {
		// Returns null when no helper is registered for the path.
		return !this.databases.containsKey(path) ? null : this.databases.get(path);
	}

	public final void register(String path, ChapterDbHelper db) {
		if (!this.databases.containsKey(path)) {
			this.databases.put(path, db);
		}
	}

	public final void unregister(String path) {
		if (this.databases.containsKey(path)) {
			this.databases.get(path).close();
			this.databases.remove(path);
		}
	}
}
