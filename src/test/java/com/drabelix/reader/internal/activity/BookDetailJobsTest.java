/*
 * Drives the book detail screen end to end. Each test builds an AppRun with its local server and
 * registers a user through the server's API. Through openDetail, it then launches the app and taps
 * a title in the store's hot list. Server state is set up or read back with run.post, and the
 * app's answers are awaited with AppRun.until because they arrive from background threads. Shelf
 * and history are emptied first because the database persists between tests. stallServer and the
 * chapter-file reader let the download test watch progress and stored text.
 */
package com.drabelix.reader.internal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.drabelix.reader.internal.AppHolder;
import com.drabelix.reader.internal.AppRun;
import com.drabelix.reader.internal.StringIds;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.db.BookHistoryStore;
import com.drabelix.reader.internal.db.BookShelfStore;
import com.drabelix.reader.internal.entity.ShelfBook;
import com.drabelix.reader.internal.json.entity.StoreBook;
import com.drabelix.reader.internal.reader.book.BookHelper;
import com.lanlemex.widget.ListLayout;

import sybelix.plus.reader.cache.ChapterStore;

/** The book detail's jobs (J29-J35), each from a book tapped in the store's hot list, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailJobsTest {
	private AppRun run;
	/**
	 * Set on the first call to hotList and reused after that, so every openDetail in a test shares
	 * one launched main screen.
	 */
	private TabHostActivity main;
	/**
	 * The id the server gave the registered user; the server-side votes, reviews and shelf query
	 * below all send it.
	 */
	private String uid;

	@Before
	public void start() throws Exception {
		run = new AppRun();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.System.putInt(run.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
		for (ShelfBook book : BookShelfStore.getInstance(run.context).getAllBooks()) {
			BookShelfStore.getInstance(run.context).removeBook(book.getBookId()); // the database outlives a test
		}
		BookHistoryStore.getInstance(run.context).clear();
		// The phone and password registered here are the ones signIn types later, so signing in in
		// the app matches this account.
		uid = run.post("{\"action\":\"regkuaiting\",\"username\":\"13800000000\",\"password\":\"secret1\",\"nickname\":\"读者甲\"}")
				.get("uid").getAsString();
	}

	@After
	public void stop() {
		run.stop();
	}

	/** J29: the server's detail with counts, rating, latest chapter, related books and the first reviews; the visit is in the history. */
	@Test
	public void detailShowsTheServersBookAndIsRecordedInHistory() throws Exception {
		// Three praises, one egg and one urge go straight to the server before the page opens, so
		// the counts asserted below read 3, 1 and 1.
		for (String vote : new String[] {"addbookpraise", "addbookpraise", "addbookpraise", "addbookegg", "bookmore"}) {
			run.post("{\"action\":\"" + vote + "\",\"uid\":\"" + uid + "\",\"bookid\":\"1003\"}");
		}
		review("面的味道写得真好");
		BookDetailActivity detail = openDetail("城南小馆");
		// openDetail only waited for the detail's labels; the reviews may come later, so the test
		// waits for the review text itself.
		assertTrue(AppRun.until(() -> texts(detail).contains("面的味道写得真好")));
		String shown = texts(detail);
		// The prefix stops at the update label, so the value after it is not checked.
		assertTrue(shown, shown.startsWith("城南小馆\n苏晚\n星级: \n人气: 541\n分类: 都市\n字数: 85\n状态: 连载中\n最近更新: "));
		// The counts follow the votes sent above (点赞 3, 扔鸡蛋 1, 催更 1), and 共1条 is the single review
		// posted.
		assertTrue(shown, shown.contains("第三章 雨夜\n一间只在夜里开门的小饭馆，和来吃饭的人。\n点赞 3\n扔鸡蛋 1\n分享\n催更 1\n相关书籍\n地铁末班车\n共1条\n"));
		assertEquals(4f, ((RatingBar) detail.findViewById(ViewIds.ratingBar)).getRating(), 0f);
		// Opening the detail put book 1003 first in the reading history.
		assertEquals("1003", BookHistoryStore.getInstance(detail).getHistory().get(0).getBookid());

		((ListLayout) detail.findViewById(ViewIds.relatedList)).getChildAt(0).performClick();
		StoreBook related = shadowOf(detail).getNextStartedActivity().getParcelableExtra("store_book");
		assertEquals("地铁末班车", related.getTitle());
	}

	/** J30: logged in, the book goes on the shelf here and on the server's shelf; again, it is only told. */
	@Test
	public void addToShelfPutsTheBookOnBothShelves() throws Exception {
		BookDetailActivity detail = openDetail("城南小馆");
		// Praise while logged out starts the sign-in screen instead of voting; signIn fills it in
		// and hands its result back to the detail.
		detail.findViewById(ViewIds.praiseText).performClick();
		run.signIn(detail, shadowOf(detail).getNextStartedActivity(), "13800000000", "secret1");
		// Signing in starts a shelf sync; waiting until no task of that type is left lets the add
		// below run after it.
		assertTrue(AppRun.until(() -> AppHolder.getInstance(run.context).getTaskManager().getTasksByType("type_sync_book_shelf").isEmpty()));
		detail.findViewById(ViewIds.addShelfButton).performClick();
		assertEquals("已加入书架", ShadowToast.getTextOfLatestToast());
		assertNotNull(BookShelfStore.getInstance(detail).findBook("1003"));
		// The add reaches the server's shelf asynchronously, so it is polled until the server
		// lists exactly book 1003, which shelfOnServer gives as '1003|'.
		assertTrue(AppRun.until(() -> shelfOnServer().equals("1003|")));
		// A second add gives the same toast and leaves one book on the local shelf, not two.
		detail.findViewById(ViewIds.addShelfButton).performClick();
		assertEquals("已加入书架", ShadowToast.getTextOfLatestToast());
		assertEquals(1, BookShelfStore.getInstance(detail).getAllBooks().size());
	}

	/** J31: the whole book comes down into its chapter file, with progress on the shelf tile while it runs. */
	@Test
	public void downloadStoresEveryChapterWithProgressOnTheShelf() throws Exception {
		BookDetailActivity detail = openDetail("城南小馆");
		assertTrue(AppRun.until(() -> texts(detail).contains("第三章 雨夜")));
		// While this socket is open, the server's request thread waits for the 100-byte body
		// stallServer never sends. The download therefore gets no chapter and the shelf tile holds
		// at 0%. Closing the socket at the end of the block lets it go on.
		try (Socket slow = stallServer()) {
			detail.findViewById(ViewIds.downloadButton).performClick();
			assertEquals("已加入书架下载列表", ShadowToast.getTextOfLatestToast());
			// Finishing the detail leaves the main screen, where the shelf tab shows the
			// download's tile.
			detail.finish();
			main.findViewById(ViewIds.bookshelfTab).performClick();
			AppRun.idle(0);
			assertTrue(texts(main), texts(main).contains("0%\n城南小馆\n"));
		}
		// Once every chapter is stored, the tile no longer shows a percentage.
		assertTrue(AppRun.until(() -> !texts(main).contains("%")));
		// The three chapter texts come in the order asked for, each followed by '|', as chapters
		// builds them.
		assertEquals("小馆晚上十点开门，菜单只有三样。第一位客人点了一碗阳春面。|穿西装的男人每周三都来，总是坐在靠窗的位置，总是不说话。|那天雨很大，男人终于开口：这面的味道，和我母亲做的一样。|",
				chapters("1003", "1", "2", "3"));
	}

	/** J32: "read", the latest chapter and the catalogue each open the reader on their chapter, fetched from the server. */
	@Test
	public void readOnlineOpensTheReaderOnTheChosenChapter() throws Exception {
		BookDetailActivity detail = openDetail("星海拾光");
		assertTrue(AppRun.until(() -> texts(detail).contains("第三章 回答")));
		detail.findViewById(ViewIds.readButton).performClick();
		Intent read = shadowOf(detail).getNextStartedActivity();
		// Book 1005 is not on the shelf, so the reader is told it comes from the store; after the
		// add below, the same button sends from_book_shelf.
		assertEquals("from_book_online", read.getStringExtra("from"));
		// A chapter counts as fetched once the chapter file holds text starting with its opening
		// words.
		assertTrue(readerFetches(read, "1", "拾光号是一艘旧飞船"));

		detail.findViewById(ViewIds.lastChapterButton).performClick();
		Intent latest = shadowOf(detail).getNextStartedActivity();
		// The latest-chapter intent names chapter 3 directly.
		assertEquals("3", latest.getStringExtra("chapter_id"));
		assertTrue(readerFetches(latest, "3", "船长按下了发送键"));

		detail.findViewById(ViewIds.catalogButton).performClick();
		final BookCatalogActivity catalog = run.open(shadowOf(detail).getNextStartedActivity(), BookCatalogActivity.class);
		final ListView list = catalog.findViewById(ViewIds.ptr_list_view);
		assertTrue(AppRun.until(() -> AppRun.visibleTexts(list).contains("第一章 拾荒者\n第二章 信号\n第三章 回答\n")));
		// The position after the header rows plus one is the second row, 第二章 信号. The chosen intent
		// therefore asks for chapter 2, and the catalog closes itself.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		Intent chosen = shadowOf(catalog).getNextStartedActivity();
		assertEquals(BookReaderActivity.class.getName(), chosen.getComponent().getClassName());
		assertEquals("2", chosen.getStringExtra("chapter_id"));
		assertTrue(catalog.isFinishing());

		detail.findViewById(ViewIds.addShelfButton).performClick();
		detail.findViewById(ViewIds.readButton).performClick();
		assertEquals("from_book_shelf", shadowOf(detail).getNextStartedActivity().getStringExtra("from"));
	}

	/** J33: logged out, praise opens sign-in; logged in, praise, egg and urge each raise their count here and on the server. */
	@Test
	public void praiseEggAndUrgeRaiseTheCountsOnceLoggedIn() throws Exception {
		BookDetailActivity detail = openDetail("城南小馆");
		// Nothing has voted for the book in this test, so both counts start at 0.
		assertTrue(AppRun.until(() -> texts(detail).contains("点赞 0\n扔鸡蛋 0\n")));
		detail.findViewById(ViewIds.praiseText).performClick();
		// Logged out, the click only opens sign-in, so the count is unchanged.
		assertTrue(texts(detail).contains("点赞 0\n"));
		run.signIn(detail, shadowOf(detail).getNextStartedActivity(), "13800000000", "secret1");

		detail.findViewById(ViewIds.praiseText).performClick();
		assertTrue(AppRun.until(() -> texts(detail).contains("点赞 1\n")));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		assertEquals(5f, ((RatingBar) detail.findViewById(ViewIds.ratingBar)).getRating(), 0f);
		detail.findViewById(ViewIds.eggText).performClick();
		assertTrue(AppRun.until(() -> texts(detail).contains("扔鸡蛋 1\n")));
		assertEquals(3f, ((RatingBar) detail.findViewById(ViewIds.ratingBar)).getRating(), 0f);
		detail.findViewById(ViewIds.urgeUpdateText).performClick();
		assertTrue(AppRun.until(() -> texts(detail).contains("催更 1\n")));
		assertEquals("催更成功", ShadowToast.getTextOfLatestToast());

		// The server's own detail reply confirms each vote arrived once; it is read as
		// praise/egg/urge.
		JsonObject server = run.post("{\"action\":\"bookdetail\",\"bookid\":\"1003\"}");
		assertEquals("1/1/1", server.get("praisescount").getAsString() + "/" + server.get("eggscount").getAsString()
				+ "/" + server.get("morecount").getAsString());
	}

	/** J34: share hands the share text to the system's chooser. */
	@Test
	public void shareCarriesTheShareText() throws Exception {
		BookDetailActivity detail = openDetail("城南小馆");
		detail.findViewById(ViewIds.shareText).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(detail.getString(StringIds.shareContent), send.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(send.getStringExtra(Intent.EXTRA_TEXT).isEmpty());
	}

	/** J35: "more comments" pages the reviews to the end; writing one (signed in, not empty) puts it at the top. */
	@Test
	public void commentsArePagedAndANewOneIsListed() throws Exception {
		// Four reviews are posted before the page opens, 第1条 oldest and 第4条 newest.
		for (int i = 1; i <= 4; i++) {
			review("第" + i + "条");
		}
		BookDetailActivity detail = openDetail("城南小馆");
		assertTrue(AppRun.until(() -> texts(detail).contains("共4条")));
		// The detail shows the newest reviews and not all of them: 第4条 and 第2条 appear, but 第1条,
		// the oldest, does not.
		assertTrue(texts(detail).contains("第4条") && texts(detail).contains("第2条") && !texts(detail).contains("第1条"));
		detail.findViewById(ViewIds.commentsButton).performClick();
		final BookCommentListActivity comments = run.open(shadowOf(detail).getNextStartedActivity(), BookCommentListActivity.class);
		final ListView list = comments.findViewById(ViewIds.ptr_list_view);
		// The count includes the list's header and footer rows; 6 is the list after its first page
		// has loaded.
		assertTrue(AppRun.until(() -> list.getCount() == 6));
		// Selecting the last row asks for more; 第1条 then appears and the count rises by one to 7.
		list.setSelection(list.getCount() - 1);
		assertTrue(AppRun.until(() -> AppRun.visibleTexts(list).contains("第1条")));
		assertEquals(7, list.getCount());

		comments.findViewById(ViewIds.write_comment_entry).performClick();
		// Writing needs a signed-in user, so the entry first starts sign-in for a result; the
		// editor is started once that result arrives.
		Intent sign = shadowOf(comments).getNextStartedActivityForResult().intent;
		assertEquals(SignActivity.class.getName(), sign.getComponent().getClassName());
		run.signIn(comments, sign, "13800000000", "secret1");
		Intent editor = shadowOf(comments).getNextStartedActivityForResult().intent;
		final AddCommentForBookActivity add = run.open(editor, AddCommentForBookActivity.class);
		// Submitting with no text only shows a toast and keeps the editor open.
		add.findViewById(ViewIds.submit_button).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		((EditText) add.findViewById(ViewIds.content_input)).setText("新写的一条");
		add.findViewById(ViewIds.submit_button).performClick();
		assertTrue(AppRun.until(() -> add.isFinishing()));
		assertEquals("发表评论成功", ShadowToast.getTextOfLatestToast());
		// Robolectric does not deliver the editor's result, so it is passed back by hand; the list
		// then shows the new review.
		shadowOf(comments).receiveResult(editor, shadowOf(add).getResultCode(), null);
		list.setSelection(0);
		// Back at the top, the total is 5 and the first review is the new one, by the registered
		// nickname 读者甲, numbered 1#.
		assertTrue(AppRun.until(() -> AppRun.visibleTexts(list).contains("共5条\n读者甲\n1#\n")));
		assertTrue(AppRun.visibleTexts(list).contains("新写的一条"));
	}

	/** A failed reply (the server gone) leaves the detail page on the load-failed message and the empty state. */
	@Test
	public void failedDetailReplyShowsLoadFailed() throws Exception {
		final ListView hot = hotList();
		assertTrue(AppRun.until(() -> AppRun.visibleTexts(hot).contains("城南小馆")));
		// This is the first row after the header rows.
		View row = hot.getChildAt(hot.getHeaderViewsCount());
		hot.performItemClick(row, hot.getPositionForView(row), 0);
		// The server stops after the tap but before the detail screen opens, so the detail's first
		// request fails.
		run.stop();
		BookDetailActivity detail = run.open(shadowOf(main).getNextStartedActivity(), BookDetailActivity.class);
		assertTrue(AppRun.until(() -> "加载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(texts(detail).contains("暂无内容，点击重新加载"));
		// The failed page started no other screen.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	// ---- helpers ----

	private ListView hotList() throws Exception {
		if (main == null) {
			main = run.launch(SplashActivity.class, TabHostActivity.class);
		}
		// The hot list sits in a child fragment, tag_hot, inside the store fragment,
		// tag_bookstore.
		return main.getSupportFragmentManager().findFragmentByTag("tag_bookstore").getChildFragmentManager()
				.findFragmentByTag("tag_hot").getView().findViewById(ViewIds.list_view);
	}

	/** Launches the app and taps the book in the store's hot list. */
	private BookDetailActivity openDetail(String title) throws Exception {
		final ListView hot = hotList();
		// Matching the title plus a newline keeps one title from matching a longer one it only
		// begins.
		assertTrue(AppRun.until(() -> AppRun.visibleTexts(hot).contains(title + "\n")));
		for (int i = 0; i < hot.getChildCount(); i++) {
			View child = hot.getChildAt(i);
			// Only rows that are on screen are searched; a title lower in the list ends in the
			// AssertionError below.
			if (AppRun.visibleTexts(child).startsWith(title + "\n")) {
				hot.performItemClick(child, hot.getPositionForView(child), 0);
				final BookDetailActivity detail = run.open(shadowOf(main).getNextStartedActivity(), BookDetailActivity.class);
				// '人气: ' appears once the detail's reply has filled the page.
				assertTrue(AppRun.until(() -> texts(detail).contains("人气: ")));
				return detail;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** Holds the server's one request thread on a request whose body never comes, until the socket closes. */
	private Socket stallServer() throws Exception {
		Socket socket = new Socket("127.0.0.1", run.server.getPort());
		OutputStream out = socket.getOutputStream();
		// The headers promise a 100-byte body that is never written.
		out.write("POST /app.php HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Length: 100\r\n\r\n".getBytes(StandardCharsets.UTF_8));
		out.flush();
		// This gives the server time to accept the connection and start reading before the caller
		// goes on.
		Thread.sleep(200);
		return socket;
	}

	/** Opens the reader with the intent and waits until the chapter of 1005 is stored; then closes the reader. */
	private boolean readerFetches(Intent intent, String chapterId, String text) throws Exception {
		assertEquals(BookReaderActivity.class.getName(), intent.getComponent().getClassName());
		// The reader gets its own controller so it can be torn down below, apart from the detail
		// that started it.
		ActivityController<BookReaderActivity> reader = Robolectric.buildActivity(BookReaderActivity.class, intent).setup();
		// The book id is fixed at 1005, the book the read test opens.
		boolean fetched = AppRun.until(() -> chapters("1005", chapterId).startsWith(text));
		// The reader is torn down before returning, whatever the wait's result.
		reader.pause().stop().destroy();
		return fetched;
	}

	/** The stored texts of the book's chapters, as the chapter file holds them. */
	private String chapters(String bookId, String... ids) {
		// Opens the chapter file at the download directory and name that BookHelper derives from
		// the book id; it is closed before returning.
		ChapterStore store = ChapterStore.open(run.context, BookHelper.getBookDownloadDir(run.context), BookHelper.getBookDownloadName(bookId));
		StringBuilder out = new StringBuilder();
		for (String id : ids) {
			out.append(store.getContent(id)).append('|');
		}
		store.close();
		return out.toString();
	}

	private String shelfOnServer() {
		StringBuilder out = new StringBuilder();
		// Book ids from the server's shelf list, each followed by '|', so a shelf holding only
		// book 1003 reads '1003|'.
		run.post("{\"action\":\"bookshelflist\",\"uid\":\"" + uid + "\"}").getAsJsonArray("bookshelflistinfo")
				.forEach(b -> out.append(b.getAsJsonObject().get("bookid").getAsString()).append('|'));
		return out.toString();
	}

	private void review(String text) {
		// Every review goes to book 1003 under the registered uid, with the text placed into the
		// JSON as it is.
		run.post("{\"action\":\"addbookreview\",\"uid\":\"" + uid + "\",\"bookid\":\"1003\",\"text\":\"" + text + "\"}");
	}

	private static String texts(Activity activity) {
		return AppRun.visibleTexts(activity.getWindow().getDecorView());
	}
}
