/*
 * Reads and writes cached chapter text for one book in a SQLite table. open shares one
 * ChapterDbHelper per directory/bookId path through DatabaseRegistry and acquires it, so each
 * store must be closed exactly once to release it. When no SD card is mounted the database stays
 * null and every method does nothing, returning null or false.
 */
package sybelix.plus.reader.cache;

import com.drabelix.reader.internal.json.entity.ChapterInfo;
import com.drabelix.reader.internal.reader.book.BookCatalogItem;

import java.util.List;

public final class ChapterStore {

	private ChapterStore(android.content.Context context, String directory, String bookId) {
		if (com.lanlemex.util.APUtil.isSDCardMounted()) {
			// Reuses the helper already registered for this path, so several stores on one book
			// share one open database.
			this.helper = DatabaseRegistry.getInstance(context).getDatabase(directory + java.io.File.separator + bookId);
			if (this.helper == null) this.helper = new ChapterDbHelper(context, directory, bookId);
			this.helper.acquire();
			this.database = this.helper.getWritableDatabase();
		}
	}

	public static ChapterStore open(android.content.Context context, String directory, String bookId) {
		return new ChapterStore(context, directory, bookId);
	}

	private ChapterDbHelper helper;
	private android.database.sqlite.SQLiteDatabase database;

	/**
	 * True only when at least one row with this chapter_id exists in an open database.
	 */
	private boolean hasChapter(String chapterId) {
		if (this.database != null && this.database.isOpen()) {
			boolean found = false;
			android.database.Cursor cursor = this.database.query("chapter", new String[]{"chapter_id"}, "chapter_id=?", new String[]{chapterId}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				found = true;
			}
			if (cursor != null) cursor.close();
			return found;
		} else return false;
	}

	/**
	 * Returns the content of the first matching row, or null when there is no open database, no
	 * row, or the row's content is still null, as for rows written by saveCatalog.
	 */
	public final String getContent(String chapterId) {
		if (this.database != null && this.database.isOpen()) {
			String content = null;
			android.database.Cursor cursor = this.database.query("chapter",
				new String[]{"chapter_id", "content"}, "chapter_id=?", new String[]{chapterId}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				content = cursor.getString(cursor.getColumnIndex("content"));
			}
			if (cursor != null) cursor.close();
			return content;
		} else return null;
	}

	public final void close() {
		if (this.database != null) {
			// database is set to null after releasing, so a second close does not release the
			// shared helper again.
			this.helper.release();
			this.database = null;
		}
	}

	/**
	 * Updates every row with this chapter_id if one exists, otherwise inserts one; only this
	 * method is synchronized.
	 */
	public final synchronized void saveChapter(String chapterId, String content) {
		if (this.database != null && this.database.isOpen()) {
			if (!this.hasChapter(chapterId)) {
				android.content.ContentValues vs = new android.content.ContentValues();
				vs.put("chapter_id", chapterId);
				vs.put("content", content);
				this.database.insert("chapter", null, vs);
			} else {
				android.content.ContentValues vs = new android.content.ContentValues();
				vs.put("chapter_id", chapterId);
				vs.put("content", content);
				this.database.update("chapter", vs, "chapter_id=?", new String[]{chapterId});
			}
		}
	}

	public final void saveChapters(List<ChapterInfo> chapters) {
		// Null or empty lists, or a closed database, leave the table untouched.
		if (chapters != null && chapters.size() > 0 && this.database != null && this.database.isOpen()) {
			this.database.beginTransaction();
			try {
				for (int i = 0; i < chapters.size(); i ++) {
					ChapterInfo chapter = chapters.get(i);
					if (!this.hasChapter(chapter.getChapterid())) {
						android.content.ContentValues vs = new android.content.ContentValues();
						vs.put("chapter_id", chapter.getChapterid());
						vs.put("content", chapter.getText());
						this.database.insert("chapter", null, vs);
					} else {
						android.content.ContentValues vs = new android.content.ContentValues();
						vs.put("chapter_id", chapter.getChapterid());
						vs.put("content", chapter.getText());
						this.database.update("chapter", vs, "chapter_id=?", new String[]{chapter.getChapterid()});
					}
				}
				// An exception in the loop skips this call, so endTransaction rolls back every row
				// of the batch and the method still returns normally.
				this.database.setTransactionSuccessful();
			} catch (Exception ex) {

			}
			this.database.endTransaction();
		}
	}

	public final void saveCatalog(List<BookCatalogItem> catalog, boolean updateHint) {
		if (catalog != null && catalog.size() > 0 && this.database != null && this.database.isOpen()) {
			this.database.beginTransaction();
			try {
				// With updateHint false the whole table is emptied first; with it true, rows are
				// added beside the existing ones.
				if (!updateHint) {
					if (this.database != null && this.database.isOpen())
						this.database.delete("chapter", null, null);
				}
				for (int k = 0; k < catalog.size(); k ++) {
					BookCatalogItem item = catalog.get(k);
					android.content.ContentValues vs = new android.content.ContentValues();
					vs.put("chapter_id", item.getChapterId());
					vs.put("content", (String)null);
					// Inserts one row per catalog item with null content, without checking whether
					// the chapter_id already has a row.
					this.database.insert("chapter", null, vs);
				}
				this.database.setTransactionSuccessful();
			} catch (Exception ex) {

			}
			this.database.endTransaction();
		}
	}
}
