package com.drabelix.reader.internal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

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
		main = run.launch(SplashActivity.class, TabHostActivity.class);
	}

	@After
	public void stop() {
		run.stop();
	}

	// ---- J45 ----

	@Test
	public void historyListsOpenedBooksNewestFirstOpensOneAndClears() throws Exception {
		assertTrue(AppRun.until(() -> AppRun.find(main.getWindow().getDecorView(), "星海拾光") != null));
		tap(main.getWindow().getDecorView(), "城南小馆");
		run.open(shadowOf(main).getNextStartedActivity(), BookDetailActivity.class);
		Thread.sleep(5);
		tap(main.getWindow().getDecorView(), "星海拾光");
		run.open(shadowOf(main).getNextStartedActivity(), BookDetailActivity.class);

		main.findViewById(ViewIds.userTab).performClick();
		AppRun.idle(0);
		tap(main.getWindow().getDecorView(), "浏览历史");
		BookHistoryActivity history = run.open(shadowOf(main).getNextStartedActivity(), BookHistoryActivity.class);
		String texts = AppRun.visibleTexts(history.getWindow().getDecorView());
		assertTrue(texts, texts.indexOf("星海拾光") >= 0 && texts.indexOf("星海拾光") < texts.indexOf("城南小馆"));

		tap(history.getWindow().getDecorView(), "城南小馆");
		Intent detail = shadowOf(history).getNextStartedActivity();
		assertEquals("1003", ((StoreBook) detail.getParcelableExtra("store_book")).getBookid());
		run.open(detail, BookDetailActivity.class);

		tap(history.getWindow().getDecorView(), "清空");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(AppRun.visibleTexts(dialog.getWindow().getDecorView()).contains("确定要清空浏览历史吗?"));
		tap(dialog.getWindow().getDecorView(), "确定");
		texts = AppRun.visibleTexts(history.getWindow().getDecorView());
		assertTrue(texts, texts.contains("没有数据") && !texts.contains("城南小馆"));
		assertTrue(BookHistoryStore.getInstance(history).getHistory().isEmpty());
	}

	@Test
	public void historyKeepsTheNewest200AndAReopenedBookMovesToTheFront() throws Exception {
		BookHistoryStore store = BookHistoryStore.getInstance(main);
		for (int i = 0; i <= 200; i++) {
			store.addHistory(book("b" + i));
			Thread.sleep(1);
		}
		List<StoreBook> list = store.getHistory();
		assertEquals(200, list.size());
		assertEquals("b200", list.get(0).getBookid());
		assertEquals("b1", list.get(199).getBookid());
		store.addHistory(book("b1"));
		list = store.getHistory();
		assertEquals(200, list.size());
		assertEquals("b1", list.get(0).getBookid());
		assertEquals("b2", list.get(199).getBookid());
	}

	// ---- J47 ----

	@Test
	public void aboutFromTheShelfMenuShowsTheVersionCopiesTheMailAndOpensTheSite() throws Exception {
		main.findViewById(ViewIds.bookshelfTab).performClick();
		AppRun.idle(0);
		View shelf = main.getSupportFragmentManager().findFragmentByTag("tag_bookshelf").getView();
		ViewGroup actions = (ViewGroup) shelf.findViewById(com.lanlemex.R.id.layout_actions);
		actions.getChildAt(actions.getChildCount() - 1).performClick();
		PopupWindow menu = shadowOf((Application) run.context).getLatestPopupWindow();
		ListView list = (ListView) menu.getContentView().findViewById(com.lanlemex.R.id.list_view);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (AppRun.visibleTexts(list.getAdapter().getView(i, null, list)).contains("关于快听")) list.performItemClick(null, i, i);
		}
		AboutActivity about = run.open(shadowOf(main).getNextStartedActivity(), AboutActivity.class);
		View screen = about.getWindow().getDecorView();
		assertTrue(AppRun.visibleTexts(screen), AppRun.visibleTexts(screen).contains("版本:\u3000v1.0"));

		tap(screen, "support@novelreader.example");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(AppRun.visibleTexts(dialog.getWindow().getDecorView()).contains("是否复制到粘贴板?"));
		tap(dialog.getWindow().getDecorView(), "确定");
		assertEquals("support@novelreader.example",
				((ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		tap(screen, "www.novelreader.example");
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(Uri.parse("http://www.novelreader.example"), site.getData());
	}

	// ---- helpers ----

	private static StoreBook book(String id) {
		StoreBook book = new StoreBook();
		book.setBookid(id);
		book.setTitle("书" + id);
		return book;
	}

	// ---- helpers ----

	/** Taps the list row or the clickable view that holds the given text. */
	static void tap(View root, String text) {
		View found = AppRun.find(root, text);
		if (found == null) throw new AssertionError("no " + text + " in\n" + AppRun.visibleTexts(root));
		View child = found;
		for (View v = found; v.getParent() instanceof View; v = (View) v.getParent()) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				AppRun.idle(0);
				return;
			}
		}
		while (!child.isClickable()) child = (View) child.getParent();
		child.performClick();
		AppRun.idle(0);
	}

}
