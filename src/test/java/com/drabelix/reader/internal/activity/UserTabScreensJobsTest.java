/*
 * Robolectric tests of the User tab's browsing history and the About screen, each started on a
 * main screen that start launches from the splash screen. Opening a book's detail screen records
 * it in the history store; the history screen lists entries newest first, opens a detail screen
 * from an entry and clears them all after a confirmation dialog. The store test adds entries
 * directly and checks its cap of 200 and that re-adding a book moves it to the front. The About
 * test reaches the screen from the shelf's menu and checks the version text, copying the mail
 * address and opening the site.
 */
package com.drabelix.reader.internal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.drabelix.reader.internal.AppRun;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.db.BookHistoryStore;
import com.drabelix.reader.internal.json.entity.StoreBook;

/** The User tab's browsing history and the About screen, run from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class UserTabScreensJobsTest {
	private AppRun run;
	private TabHostActivity main;

	@Before
	public void start() throws Exception {
		run = new AppRun();
		// Every test begins on the launched main screen, which also makes the first bookstore
		// request.
		main = run.launch(SplashActivity.class, TabHostActivity.class);
	}

	@After
	public void stop() {
		run.stop();
	}

	// ---- J45 ----

	@Test
	public void historyListsOpenedBooksNewestFirstOpensOneAndClears() throws Exception {
		// The bookstore listing loads in the background, so the test waits until the second book
		// appears.
		assertTrue(AppRun.until(() -> AppRun.find(main.getWindow().getDecorView(), "星海拾光") != null));
		AppRun.tap(main.getWindow().getDecorView(), "城南小馆");
		// Opening the detail screen built from the tapped book's intent is what records the book
		// in history.
		run.open(shadowOf(main).getNextStartedActivity(), BookDetailActivity.class);
		// The pause gives the two visits different timestamps, so newest-first ordering is decided
		// by time and not by a tie.
		Thread.sleep(5);
		AppRun.tap(main.getWindow().getDecorView(), "星海拾光");
		run.open(shadowOf(main).getNextStartedActivity(), BookDetailActivity.class);

		main.findViewById(ViewIds.userTab).performClick();
		AppRun.idle(0);
		AppRun.tap(main.getWindow().getDecorView(), "浏览历史");
		BookHistoryActivity history = run.open(shadowOf(main).getNextStartedActivity(), BookHistoryActivity.class);
		String texts = AppRun.visibleTexts(history.getWindow().getDecorView());
		// The book visited second must appear, and appear before the one visited first.
		assertTrue(texts, texts.indexOf("星海拾光") >= 0 && texts.indexOf("星海拾光") < texts.indexOf("城南小馆"));

		AppRun.tap(history.getWindow().getDecorView(), "城南小馆");
		Intent detail = shadowOf(history).getNextStartedActivity();
		// The detail intent carries the tapped entry as a parcelable "store_book"; its id must be
		// the first book's, "1003".
		assertEquals("1003", ((StoreBook) detail.getParcelableExtra("store_book")).getBookid());
		run.open(detail, BookDetailActivity.class);

		AppRun.tap(history.getWindow().getDecorView(), "清空");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(AppRun.visibleTexts(dialog.getWindow().getDecorView()).contains("确定要清空浏览历史吗?"));
		AppRun.tap(dialog.getWindow().getDecorView(), "确定");
		texts = AppRun.visibleTexts(history.getWindow().getDecorView());
		assertTrue(texts, texts.contains("没有数据") && !texts.contains("城南小馆"));
		// Clearing must empty the store itself, not only the list on screen.
		assertTrue(BookHistoryStore.getInstance(history).getHistory().isEmpty());
	}

	@Test
	public void historyKeepsTheNewest200AndAReopenedBookMovesToTheFront() throws Exception {
		BookHistoryStore store = BookHistoryStore.getInstance(main);
		long start = System.currentTimeMillis();
		// Adds 201 books, b0 to b200, one millisecond apart, so the cap of 200 must drop b0, the
		// oldest.
		for (int i = 0; i <= 200; i++) {
			store.addHistory(book("b" + i));
			Thread.sleep(1);
		}
		List<StoreBook> list = store.getHistory();
		assertEquals(200, list.size());
		assertEquals("b200", list.get(0).getBookid());
		assertEquals("b1", list.get(199).getBookid());
		// The entry's time is set when it is added, so it cannot be earlier than the loop's start.
		assertTrue(list.get(199).getLastmodify() >= start);
		// Re-adding b1 moves it to the front without growing the list, so b2 becomes the oldest at
		// index 199.
		store.addHistory(book("b1"));
		list = store.getHistory();
		assertEquals(200, list.size());
		assertEquals("b1", list.get(0).getBookid());
		assertEquals("b2", list.get(199).getBookid());
	}

	// ---- J47 ----

	@Test
	public void aboutFromTheShelfMenuShowsTheVersionCopiesTheMailAndOpensTheSite() throws Exception {
		// The About entry is in the shelf's menu, so the shelf tab is selected first.
		main.findViewById(ViewIds.bookshelfTab).performClick();
		AppRun.idle(0);
		AppRun.shelfMenu(main, "关于快听");
		AboutActivity about = run.open(shadowOf(main).getNextStartedActivity(), AboutActivity.class);
		View screen = about.getWindow().getDecorView();
		// The version label and value are separated by an ideographic space, U+3000.
		assertTrue(AppRun.visibleTexts(screen), AppRun.visibleTexts(screen).contains("版本:\u3000v1.0"));

		// Tapping the mail address asks for confirmation before anything is copied.
		AppRun.tap(screen, "support@novelreader.example");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(AppRun.visibleTexts(dialog.getWindow().getDecorView()).contains("是否复制到粘贴板?"));
		AppRun.tap(dialog.getWindow().getDecorView(), "确定");
		assertEquals("support@novelreader.example",
				((ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		AppRun.tap(screen, "www.novelreader.example");
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(Uri.parse("http://www.novelreader.example"), site.getData());
	}

	// ---- helpers ----

	private static StoreBook book(String id) {
		// Only an id and a title are set, which is all the history store test reads back.
		StoreBook book = new StoreBook();
		book.setBookid(id);
		book.setTitle("书" + id);
		return book;
	}

}
