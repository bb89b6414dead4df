/*
 * Drives the app's bookshelf through Robolectric, end to end: it launches the splash and tab
 * screens, taps tiles, menus and dialogs, and checks the grid, the shared shelf store, the
 * downloaded chapter files and the server's copy of the shelf. Each test seeds the store through
 * addOnline and txt, opens the shelf with openShelf, and then waits on background work with
 * AppRun.until or AppRun.idle. holdDownloads parks every core thread of the download pool behind
 * gate, so progress and queued states can be seen before the test opens it. All tests share the
 * store, the download pool and the server held by run, so start and stop reset them around each
 * test.
 */
package com.drabelix.reader.internal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;
import com.lanlemex.util.APThreadPool;
import com.drabelix.reader.internal.AppRun;
import com.drabelix.reader.internal.LocalPrefs;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.activity.BookDetailActivity;
import com.drabelix.reader.internal.activity.BookImportActivity;
import com.drabelix.reader.internal.activity.BookReaderActivity;
import com.drabelix.reader.internal.activity.SplashActivity;
import com.drabelix.reader.internal.activity.TabHostActivity;
import com.drabelix.reader.internal.component.DownloadBooksService;
import com.drabelix.reader.internal.db.BookShelfStore;
import com.drabelix.reader.internal.entity.ShelfBook;
import com.drabelix.reader.internal.json.entity.StoreBook;
import com.drabelix.reader.internal.json.entity.UserInfo;
import com.drabelix.reader.internal.json.request.BookShelfListRequest;
import com.drabelix.reader.internal.json.request.RegKuaiTingRequest;
import com.drabelix.reader.internal.json.request.UpdateBookShelfListRequest;
import com.drabelix.reader.internal.json.response.BookShelfListResponse;
import com.drabelix.reader.internal.json.response.JsonResponse;
import com.drabelix.reader.internal.json.response.RegKuaiTingResponse;
import com.drabelix.reader.internal.reader.book.BookCatalog;
import com.drabelix.reader.internal.reader.book.BookCatalogItem;
import com.drabelix.reader.internal.reader.book.BookHelper;
import com.drabelix.reader.internal.task.ChapterDetectTask;
import com.drabelix.reader.internal.task.ChapterDownloadTask;
import com.drabelix.reader.internal.widget.CirclePagerIndicator;
import com.drabelix.reader.internal.widget.NineGridController;

import sybelix.plus.reader.cache.ChapterStore;

/** The bookshelf jobs, run from the main screen against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfJobsTest {
	/**
	 * Holds the app context and the local server that each test talks to. stop shuts the server
	 * down unless networkOff has already done so.
	 */
	private AppRun run;
	/**
	 * Set only by holdDownloads. stop counts it down as well, so download threads parked by a test
	 * that failed before opening the gate are released.
	 */
	private CountDownLatch gate;
	/**
	 * Set by networkOff, which already stopped the server, so stop does not stop it a second time.
	 */
	private boolean serverStopped;
	/**
	 * Every activity opened through open or openShelf, so stop can finish each one.
	 */
	private final List<Activity> opened = new ArrayList<>();

	@Before
	public void start() throws Exception {
		run = new AppRun();
		// Each test starts with storage mounted. Only withoutStorageTheShelfWarnsAndOpensNothing
		// switches it to removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		emptyShelf();
	}

	/** The shelf database stays open across tests in this process: each test starts and ends with an empty shelf. */
	private void emptyShelf() {
		// Removes by the id of each stored book, so local files and store books are cleared alike.
		for (ShelfBook book : store().getAllBooks()) store().removeBook(book.getBookId());
	}

	@After
	public void stop() {
		// Released before the screens finish, so the pool's parked tasks end instead of holding
		// threads into the next test.
		if (gate != null) gate.countDown();
		// Screens left open would still take the app's late callbacks and write to the shared store.
		for (Activity activity : opened) activity.finish();
		// Runs after the screens are finished, so a late callback cannot put a book back after the
		// shelf is emptied.
		emptyShelf();
		if (!serverStopped) run.stop();
	}

	// ---- J4 ----

	@Test
	public void shelfTabShowsStoredBooksInPagesOfNineWithCountsAndLocalTile() throws Exception {
		// The extra is the read chapter. With 3 chapters stored and none read, the tile shows
		// "3章未读"; 1005 has 3 stored with "2" as the extra, and its tile is expected to show
		// "1章未读".
		addOnline("1003", "城南小馆", "1754472800", 3, null);
		addOnline("1005", "星海拾光", "1754772800", 3, "2");
		for (String id : new String[] {"1002", "1004", "1006"}) addOnline(id, "书" + id, "2000000000", 0, null);
		// Five store books plus four local files make nine books. With the "本地文件" tile that is ten
		// tiles, more than one page of nine.
		for (int i = 1; i <= 4; i++) store().addBook(ShelfBook.fromLocalPath(txt("local" + i + ".txt", "第一章 甲\n正文\n", "UTF-8").getPath()));
		TabHostActivity main = openShelf();
		assertTrue(AppRun.until(() -> shelfTexts(main).contains("3章未读")));
		String page1 = AppRun.visibleTexts(grid(main));
		// The first page holds nine book tiles, so the local tile is pushed to the second page.
		assertTrue(page1, page1.contains("城南小馆") && page1.contains("1章未读") && !page1.contains("本地文件"));
		ViewPager pager = (ViewPager) main.findViewById(ViewIds.PAGER_BANNER);
		// Ten tiles at nine per page gives two pages.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, main.findViewById(ViewIds.PAGE_INDICATOR).getVisibility());
		View cover = tile(main, indexOf(main, "城南小馆")).findViewById(ViewIds.M);
		assertEquals(View.VISIBLE, cover.getVisibility());
		// Moves to the page without smooth scrolling, so grid() finds the new page by the pager's
		// scroll position after a short idle.
		pager.setCurrentItem(1, false);
		AppRun.idle(20);
		// The local tile comes first on the last page, after all nine books.
		assertEquals("本地文件", titles(main).get(0));

		// A book removed from the store while the app is away is gone on the next resume.
		store().removeBook("1002");
		pauseAndResume(main);
		// Eight books plus the local tile fit on one page.
		assertEquals(1, pager.getAdapter().getCount());
		assertFalse(shelfTexts(main).contains("书1002"));
	}

	@Test
	public void withoutStorageTheShelfWarnsAndOpensNothing() throws Exception {
		addOnline("1003", "城南小馆", "1754472800", 3, null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		TabHostActivity main = openShelf();
		// The warning dialog shows only its message and the confirm button.
		assertEquals("SD卡不可用\n确定\n", AppRun.visibleTexts(dialog("SD卡不可用")));
		clickItem(main, indexOf(main, "城南小馆"));
		// Tapping a book while storage is gone gives a toast and starts no screen.
		assertEquals("SD卡不可用", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// The file list opened all the same (storage gone as it opens) shows no folder; "上一级" does nothing.
		BookImportActivity files = Robolectric.buildActivity(BookImportActivity.class).setup().get();
		files.findViewById(ViewIds.parent_button).performClick();
		assertEquals(0, ((ListView) files.findViewById(ViewIds.list_view)).getCount());
	}

	// ---- J5 and the shelf order ----

	@Test
	public void booksWithNewerChaptersOnTheServerMoveFirstWithMarkAndCount() throws Exception {
		// The test expects a mark only on books where the server has chapters beyond those stored.
		// 1001 and 1005 store 2 of the 3 chapters in addOnline's table; 1004 has both of its 2
		// stored and 1003 all 3.
		addOnline("1004", "地铁末班车", "1754586400", 2, null);
		addOnline("1001", "青山剑客", "1754086400", 2, null);
		addOnline("1003", "城南小馆", "1754472800", 3, null);
		addOnline("1005", "星海拾光", "1754686400", 2, null);
		store().addBook(ShelfBook.fromLocalPath(txt("mine.txt", "第一章 甲\n", "UTF-8").getPath()));
		TabHostActivity main = openShelf();
		assertTrue(AppRun.until(() -> shelfTexts(main).contains("最近更新: 1章")));
		List<String> titles = titles(main);
		// Compared as sets, because the order of the two marked books among themselves is not
		// fixed.
		assertEquals(titles.toString(), new java.util.HashSet<>(Arrays.asList("青山剑客", "星海拾光")),
				new java.util.HashSet<>(titles.subList(0, 2)));
		assertEquals("本地文件", titles.get(titles.size() - 1));
		// Stops before the last tile, the local one. The "mine" local book still counts and must
		// be unmarked.
		for (int i = 0; i < titles.size() - 1; i++) {
			boolean marked = i < 2;
			// The view with id O is VISIBLE on the two marked tiles and INVISIBLE on every other
			// book tile.
			assertEquals(titles.get(i), marked ? View.VISIBLE : View.INVISIBLE, tile(main, i).findViewById(ViewIds.O).getVisibility());
		}
		// One "最近更新: 1章" per marked book.
		assertEquals(2, occurrences(shelfTexts(main), "最近更新: 1章"));
	}

	@Test
	public void offlineNoMarksAndTheShelfKeepsItsOrderWithTheLastReadBookFirst() throws Exception {
		// Store books of their own (no other test touches them) and one the server has newer chapters for.
		List<String> own = Arrays.asList("甲书", "乙书", "丙书", "丁书", "戊书");
		// Adds 9001 first and the rest later, so the oldest of the five is 甲书.
		addOnline("9001", "甲书", "1754000000", 0, null);
		addOnline("1001", "青山剑客", "1754086400", 2, null);
		// i runs from 1 to 4, giving ids 9002 to 9005 for 乙书 through 戊书.
		for (int i = 1; i < own.size(); i++) addOnline("900" + (i + 1), own.get(i), "1754000000", 0, null);
		// No network and updates on Wi-Fi only: the launch neither syncs nor asks for updates.
		LocalPrefs.getEditor(run.context).putInt("is_update_only_wifi", 1).commit();
		networkOff();
		TabHostActivity main = openShelf();
		Thread.sleep(200); // the shelf's own store writes finish
		assertFalse(shelfTexts(main).contains("最近更新"));
		assertEquals("本地文件", titles(main).get(titles(main).size() - 1));
		// only keeps the five own titles in shelf order, dropping 青山剑客 and the local tile. The
		// newest added comes first.
		assertEquals(Arrays.asList("戊书", "丁书", "丙书", "乙书", "甲书"), only(titles(main), own));

		// The reader stores a position in the oldest book: it comes first, the others keep their order.
		store().updateLastPosition("9001", null, 10, 0);
		pauseAndResume(main);
		Thread.sleep(200);
		// The order is read after the second resume, once the writes made around the first have
		// had time to land.
		pauseAndResume(main);
		assertEquals(Arrays.asList("甲书", "戊书", "丁书", "丙书", "乙书"), only(titles(main), own));
	}

	// ---- J6 ----

	@Test
	public void localFileTileImportsAChosenTxtWithDetectedChaptersAndOpensTheReader() throws Exception {
		File book = txt("novel.txt", "第一章 出发\n清晨。\n第二章 路上\n下午。\n第三章 到达\n夜里。\n", "UTF-8");
		// A folder with no .txt inside and a non-.txt file, to check which entries the file list
		// shows.
		new File(book.getParentFile(), "empty").mkdirs();
		new File(book.getParentFile(), "notes.pdf").createNewFile();
		TabHostActivity main = openShelf();
		clickItem(main, indexOf(main, "本地文件"));
		BookImportActivity files = open(shadowOf(main).getNextStartedActivity(), BookImportActivity.class);
		ListView list = (ListView) files.findViewById(ViewIds.list_view);
		// Only the .txt file and the folder are listed; notes.pdf is left out.
		assertEquals(Arrays.asList("novel.txt", "empty"), rows(list));

		// A folder without .txt files lists nothing; Back returns to the root.
		list.performItemClick(null, 1, 1);
		assertEquals(0, list.getAdapter().getCount());
		files.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Arrays.asList("novel.txt", "empty"), rows(list));
		// Back inside a folder goes up a level instead of closing the screen.
		assertFalse(files.isFinishing());

		list.performItemClick(null, 0, 0);
		Intent reader = shadowOf(files).getNextStartedActivity();
		// Picking a file starts the reader and closes the file list.
		assertTrue(files.isFinishing());
		// The same path gives the same id, so the id can be worked out from the file here.
		String id = ShelfBook.fromLocalPath(book.getPath()).getBookId();
		assertEquals(id, ((ShelfBook) reader.getParcelableExtra("shelf_book")).getBookId());
		// Chapter detection runs in the background, so the catalogue is awaited before it is read.
		assertTrue(AppRun.until(() -> store().getCatalog(id) != null));
		assertEquals(Arrays.asList("第一章 出发", "第二章 路上", "第三章 到达"), chapterTitles(store().getCatalog(id)));
		assertFalse(open(reader, BookReaderActivity.class).isFinishing());
		pauseAndResume(main);
		// After the resume the tile is titled with the file name without ".txt".
		assertTrue(shelfTexts(main), titles(main).contains("novel"));
	}

	// ---- J7 ----

	@Test
	public void viewIntentFromAnotherAppOpensTheTxtAndPutsItOnTheShelf() throws Exception {
		File book = txt("shared.txt", "第一章 来信\n你好。\n第二章 回信\n再见。\n", "UTF-8");
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(book), "text/plain");
		List<ResolveInfo> handlers = run.context.getPackageManager().queryIntentActivities(view, 0);
		// Exactly one activity of the app handles a text/plain file Uri.
		assertEquals(1, handlers.size());
		// Points the intent at that handler, so open builds that activity from it.
		view.setClassName(run.context, handlers.get(0).activityInfo.name);
		BookReaderActivity reader = open(view, BookReaderActivity.class);
		assertFalse(reader.isFinishing());
		String id = ShelfBook.fromLocalPath(book.getPath()).getBookId();
		// The book is stored under the file name without its extension.
		assertEquals("shared", store().findBook(id).getTitle());
		assertTrue(AppRun.until(() -> store().getCatalog(id) != null));
		assertEquals(2, chapterTitles(store().getCatalog(id)).size());

		// A Uri of a file that is not there opens nothing and stores nothing.
		Intent gone = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(book.getParentFile(), "gone.txt")), "text/plain");
		gone.setClassName(run.context, handlers.get(0).activityInfo.name);
		assertTrue(open(gone, BookReaderActivity.class).isFinishing());
		// Only shared.txt is on the shelf; the missing file added nothing.
		assertEquals(1, store().getAllBooks().size());
	}

	// ---- J8 ----

	@Test
	public void longPressUpdatesDeletesOrOpensDetails() throws Exception {
		String uid = logIn();
		addOnline("1001", "青山剑客", "1754086400", 2, null);
		addOnline("1003", "城南小馆", "1754472800", 3, null);
		TabHostActivity main = openShelf();
		// Logged in, the launch sends both store books to the server shelf.
		assertTrue(AppRun.until(() -> serverShelf(uid).containsAll(Arrays.asList("1001", "1003"))));
		assertTrue(AppRun.until(() -> shelfTexts(main).contains("最近更新: 1章")));

		// 更新: progress on the tile, then the new chapter is in the catalogue, all are stored, no mark.
		holdDownloads();
		longPress(main, indexOf(main, "青山剑客"));
		assertEquals("青山剑客\n更新\n删除\n详情\n", AppRun.visibleTexts(dialog("详情")));
		clickText(dialog("更新"), "更新");
		// The progress text appears before any download has run.
		assertTrue(shelfTexts(main), shelfTexts(main).contains("0%"));
		gate.countDown();
		assertTrue(AppRun.until(() -> !shelfTexts(main).contains("%")));
		// After the update, all three chapters of 1001 are stored, so its mark is gone.
		assertFalse(shelfTexts(main).contains("最近更新"));
		assertEquals(Arrays.asList("第一章 下山", "第二章 渡口", "第三章 夜雨"), chapterTitles(store().getCatalog("1001")));
		// addOnline stores only catalogues, so chapter text exists only after a download.
		assertNotNull(chapter("1001", "3"));

		// 详情
		longPress(main, indexOf(main, "城南小馆"));
		clickText(dialog("详情"), "详情");
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the store book as the "store_book" parcelable.
		assertEquals("1003", ((StoreBook) detail.getParcelableExtra("store_book")).getBookid());

		// 删除: asks first; cancel keeps it, confirm removes it here, on the server and its chapters.
		longPress(main, indexOf(main, "青山剑客"));
		clickText(dialog("删除"), "删除");
		// Cancel in the confirm dialog removes nothing.
		clickText(dialog("确定要删除<青山剑客>吗?"), "取消");
		assertTrue(store().exists("1001"));
		longPress(main, indexOf(main, "青山剑客"));
		clickText(dialog("删除"), "删除");
		clickText(dialog("确定要删除<青山剑客>吗?"), "确定");
		assertFalse(store().exists("1001"));
		assertEquals(Arrays.asList("城南小馆", "本地文件"), titles(main));
		// The book's chapter file is deleted with it.
		assertFalse(new File(BookHelper.getBookDownloadDir(run.context), BookHelper.getBookDownloadName("1001")).exists());
		// The server shelf is left holding only 1003.
		assertTrue(AppRun.until(() -> serverShelf(uid).equals(Arrays.asList("1003"))));

		// 更新 with the network off says so and downloads nothing.
		networkOff();
		longPress(main, indexOf(main, "城南小馆"));
		clickText(dialog("更新"), "更新");
		assertEquals("网络出错", ShadowToast.getTextOfLatestToast());
		assertFalse(shelfTexts(main).contains("%"));
		// Nothing was downloaded, so even chapter 1 of 1003 has no stored text.
		assertNull(chapter("1003", "1"));
	}

	// ---- J9 ----

	@Test
	public void updateAllQueuesBooksOneAtATimeAndCancelStopsIt() throws Exception {
		// Zero chapters means addOnline stores no catalogue, so neither book is marked and
		// getCatalog stays null.
		addOnline("1001", "青山剑客", "1754172800", 0, null);
		addOnline("1003", "城南小馆", "1754472800", 0, null);
		store().addBook(ShelfBook.fromLocalPath(txt("mine.txt", "第一章 甲\n", "UTF-8").getPath()));
		TabHostActivity main = openShelf();

		// Nothing marked: the update icon (marked books only) has nothing to do.
		main.findViewById(ViewIds.UPDATE_ICON).performClick();
		// The update icon only acts on marked books, and none are marked here.
		assertEquals("当前没有待更新的书籍", ShadowToast.getTextOfLatestToast());

		holdDownloads();
		menu(main, "一键更新");
		String texts = shelfTexts(main);
		// With the pool held, one book shows 0% and the other waits in the queue.
		assertTrue(texts, texts.contains("0%") && texts.contains("等待下载"));
		menu(main, "取消更新");
		gate.countDown();
		// Gives any queued download time to run after the cancel, so the null catalogues show the
		// queue was dropped.
		AppRun.idle(300);
		assertFalse(shelfTexts(main).contains("等待下载"));
		assertNull(store().getCatalog("1001"));
		assertNull(store().getCatalog("1003"));

		menu(main, "一键更新");
		assertTrue(AppRun.until(() -> store().getCatalog("1001") != null && store().getCatalog("1003") != null
				&& !shelfTexts(main).contains("%") && !shelfTexts(main).contains("等待下载")));
		assertNotNull(chapter("1001", "3"));
		assertNotNull(chapter("1003", "3"));
		// Three chapters stored and none read gives "3章未读".
		assertTrue(shelfTexts(main), shelfTexts(main).contains("3章未读"));
	}

	@Test
	public void aBookDeletedWhileWaitingInTheUpdateIsNotDownloaded() throws Exception {
		addOnline("1001", "青山剑客", "1754172800", 0, null);
		addOnline("1003", "城南小馆", "1754472800", 0, null);
		TabHostActivity main = openShelf();
		holdDownloads();
		menu(main, "一键更新");
		// 青山剑客 is still waiting in the queue when it is deleted.
		assertTrue(shelfTexts(main), AppRun.visibleTexts(tile(main, indexOf(main, "青山剑客"))).contains("等待下载"));
		longPress(main, indexOf(main, "青山剑客"));
		clickText(dialog("删除"), "删除");
		clickText(dialog("确定要删除<青山剑客>吗?"), "确定");
		gate.countDown();
		assertTrue(AppRun.until(() -> store().getCatalog("1003") != null && !shelfTexts(main).contains("%")));
		AppRun.idle(300);
		// The deleted book got no chapter file, even though its queue entry came before the gate
		// opened.
		assertFalse(new File(BookHelper.getBookDownloadDir(run.context), BookHelper.getBookDownloadName("1001")).exists());
	}

	// ---- J10 ----

	@Test
	public void leavingWithADownloadUnfinishedHandsItToTheServiceAndTheNextLaunchStopsIt() throws Exception {
		addOnline("1005", "星海拾光", "1754772800", 0, null);
		TabHostActivity main = openShelf();
		holdDownloads();
		longPress(main, indexOf(main, "星海拾光"));
		clickText(dialog("更新"), "更新");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The first Back only warns; the second finishes the screen.
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
		gate.countDown();
		ThreadPoolExecutor pool = (ThreadPoolExecutor) APThreadPool.getInstanceByTag("tag_pool_download").getExecutor();
		// getTaskCount also counts the parked tasks, so this waits until they and every real
		// download have finished.
		assertTrue(AppRun.until(() -> pool.getCompletedTaskCount() == pool.getTaskCount()));

		// Leaving with 1005 unfinished starts the download service with that id in "book_ids".
		Intent service = AppRun.next(shadowOf((Application) run.context)::getNextStartedService, DownloadBooksService.class);
		assertNotNull("not started: " + DownloadBooksService.class.getName(), service);
		assertEquals(Arrays.asList("1005"), service.getStringArrayListExtra("book_ids"));
		// The service downloads on a thread of its own; the chapter file is read once that thread ends.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		Robolectric.buildService(DownloadBooksService.class, service).create().startCommand(0, 1);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Waits up to ten seconds for each thread the service started.
			if (!before.contains(thread)) thread.join(10000);
		}
		assertNotNull(chapter("1005", "3"));
		assertEquals(3, chapterTitles(store().getCatalog("1005")).size());

		TabHostActivity next = openShelf();
		// The next launch stops the service handed over by the last one.
		Intent stopped = shadowOf((Application) run.context).getNextStoppedService();
		assertEquals(DownloadBooksService.class.getName(), stopped.getComponent().getClassName());

		// Leaving with nothing unfinished hands nothing on.
		next.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		next.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(next.isFinishing());
		// Nothing was left unfinished, so no service is started this time.
		assertNull(AppRun.next(shadowOf((Application) run.context)::getNextStartedService, DownloadBooksService.class));
	}

	// ---- J11 ----

	@Test
	public void launchWhileLoggedInMergesTheServerShelfWithTheLocalOne() throws Exception {
		addOnline("1001", "青山剑客", "1754172800", 0, null);
		store().addBook(ShelfBook.fromLocalPath(txt("mine.txt", "第一章 甲\n", "UTF-8").getPath()));
		// Registers without writing the user locally, so the app still sees no login.
		String uid = register();
		UpdateBookShelfListRequest add = new UpdateBookShelfListRequest(run.context);
		add.setUid(uid);
		add.addBook("1005");
		// Puts 1005 on the server shelf only.
		add.performRequest(JsonResponse.class);

		// Logged out: the launch leaves both shelves as they are.
		TabHostActivity main = openShelf();
		AppRun.idle(300);
		assertFalse(titles(main).contains("星海拾光"));
		assertEquals(Arrays.asList("1005"), serverShelf(uid));

		// Writing the user locally makes the next launch run logged in.
		new UserInfo().setUid(uid).setUsername("shelfreader").setPassword("secret1").writeIntoLocal(run.context);
		TabHostActivity again = openShelf();
		assertTrue(AppRun.until(() -> titles(again).contains("星海拾光")));
		assertTrue(titles(again).containsAll(Arrays.asList("青山剑客", "mine")));
		assertTrue(AppRun.until(() -> serverShelf(uid).size() == 2));
		// The server keeps 1005 first and gets 1001 appended. The local file "mine" is not sent,
		// so the server shelf holds 2 entries.
		assertEquals(Arrays.asList("1005", "1001"), serverShelf(uid));
	}

	// ---- J12 ----

	@Test
	public void shelfStyleInTheUserTabSwitchesBetweenGridAndList() throws Exception {
		addOnline("1003", "城南小馆", "1754472800", 3, null);
		TabHostActivity main = openShelf();
		main.findViewById(ViewIds.userTab).performClick();
		AppRun.idle(20);
		View root = main.getWindow().getDecorView();
		// The grid style is the default, shown as "九宫格".
		assertTrue(AppRun.visibleTexts(root).contains("书架样式\n九宫格"));
		clickText(root, "书架样式");
		clickText(dialog("列表"), "列表");
		// The choice is saved in the local preferences right away.
		assertFalse(LocalPrefs.isBookShelfGrid(run.context));
		assertTrue(AppRun.visibleTexts(root).contains("书架样式\n列表"));

		main.findViewById(ViewIds.bookshelfTab).performClick();
		AppRun.idle(20);
		assertEquals(View.GONE, main.findViewById(ViewIds.GRID_CONTAINER).getVisibility());
		// In list style the grid container is hidden and the list is shown under EMPTY_CONTAINER.
		assertEquals(View.VISIBLE, main.findViewById(ViewIds.EMPTY_CONTAINER).getVisibility());
		ListView list = (ListView) main.findViewById(ViewIds.LIST_VIEW);
		String texts = AppRun.visibleTexts(list);
		// The list shows the same content as the grid: title, unread count and the local tile.
		assertTrue(texts, texts.contains("城南小馆") && texts.contains("3章未读") && texts.contains("本地文件"));

		main.findViewById(ViewIds.userTab).performClick();
		AppRun.idle(20);
		clickText(root, "书架样式");
		clickText(dialog("九宫格"), "九宫格");
		main.findViewById(ViewIds.bookshelfTab).performClick();
		AppRun.idle(20);
		assertEquals(View.VISIBLE, main.findViewById(ViewIds.GRID_CONTAINER).getVisibility());
		assertEquals(View.GONE, main.findViewById(ViewIds.EMPTY_CONTAINER).getVisibility());
	}

	// ---- rules: chapter detection, catalogue merge ----

	@Test
	public void chapterDetectionFindsEveryHeadingWithItsByteRange() throws Exception {
		// GBK text with CRLF line ends, using four heading forms: 序章, 第N章 with Chinese digits, 第N节
		// and 第N集 with an Arabic digit.
		String text = "序章 缘起\r\n很久以前。\r\n第一章 山门\r\n他来了，说起旧事。\r\n第十二节 夜话\r\n灯下。\r\n第3集 归途\r\n完。\r\n";
		File file = txt("gbk.txt", text, "GBK");
		ShelfBook book = ShelfBook.fromLocalPath(file.getPath());
		store().addBook(book);
		// Runs on the test thread, so the catalogue is stored when run returns.
		new ChapterDetectTask(run.context, book).run();
		// Uses Linux's /proc/self/fd. No open descriptor may still point at the book file after
		// detection.
		for (File fd : new File("/proc/self/fd").listFiles()) assertFalse(fd.getCanonicalFile().equals(file.getCanonicalFile()));
		BookCatalog catalog = new Gson().fromJson(store().getCatalog(book.getBookId()), BookCatalog.class);
		List<BookCatalogItem> items = catalog.getChapterList();
		assertEquals(Arrays.asList("序章 缘起", "第一章 山门", "第十二节 夜话", "第3集 归途"),
				chapterTitles(store().getCatalog(book.getBookId())));
		// Positions and lengths are byte offsets into the GBK file, so they are checked against
		// the raw bytes.
		byte[] bytes = Files.readAllBytes(file.toPath());
		int end = 0;
		for (BookCatalogItem item : items) {
			// Each chapter starts where the one before it ended, and the first starts at 0.
			assertEquals(end, item.getPosition());
			String head = new String(bytes, item.getPosition(), item.getLength(), Charset.forName("GBK"));
			assertTrue(head, head.startsWith(item.getChapterTitle()));
			end = item.getPosition() + item.getLength();
		}
		// The last chapter runs to the end of the file, so the ranges cover every byte with no
		// gap.
		assertEquals(bytes.length, end);

		// A TXT without headings is stored with an empty catalogue.
		ShelfBook plain = ShelfBook.fromLocalPath(txt("plain.txt", "只是一些文字。\n没有章节。\n", "UTF-8").getPath());
		store().addBook(plain);
		new ChapterDetectTask(run.context, plain).run();
		// A file with no headings still gets a catalogue, one with no chapters.
		assertEquals(0, chapterTitles(store().getCatalog(plain.getBookId())).size());
	}

	@Test
	public void catalogueUpdateAppendsOnlyTheNewerChapters() throws Exception {
		// Stores chapters 1 and 2 of 1003 with a lastupdate older than the one the test expects
		// after the update.
		addOnline("1003", "城南小馆", "1754386400", 2, null);
		ChapterDownloadTask task = new ChapterDownloadTask(run.context, "1003");
		task.updateCatalog = true;
		task.run();
		assertEquals(Arrays.asList("第一章 开张", "第二章 常客", "第三章 雨夜"), chapterTitles(store().getCatalog("1003")));
		// The update takes the server's lastupdate for the book.
		assertEquals("1754472800", store().findBook("1003").getLastUpdate());
		assertNotNull(chapter("1003", "1"));
		assertNotNull(chapter("1003", "3"));

		// Run again with nothing new: the catalogue stays as it is.
		task = new ChapterDownloadTask(run.context, "1003");
		task.updateCatalog = true;
		task.run();
		// A second run adds no duplicates of chapters already stored.
		assertEquals(3, chapterTitles(store().getCatalog("1003")).size());

		// A stored last chapter the server does not know keeps the stored catalogue.
		addOnline("1004", "地铁末班车", "1754500000", 0, null);
		// Chapter 9, "旧章", is not in the server's catalogue for 1004, so the stored list is kept
		// as it is.
		store().updateCatalog("1004", "{\"bookid\":\"1004\",\"chapterlist\":[{\"chapterid\":\"1\",\"chaptertitile\":\"第一章 十一点四十\"},{\"chapterid\":\"9\",\"chaptertitile\":\"旧章\"}]}");
		task = new ChapterDownloadTask(run.context, "1004");
		task.updateCatalog = true;
		task.run();
		assertEquals(Arrays.asList("第一章 十一点四十", "旧章"), chapterTitles(store().getCatalog("1004")));
		// The content of chapter 1 is still downloaded.
		assertNotNull(chapter("1004", "1"));
	}

	@Test
	public void shelfPagerTakesAnAdapterAfterLayoutAndAfterANullOne() {
		ViewPager pager = new ViewPager(run.context);
		NineGridController grid = new NineGridController(run.context, pager, new CirclePagerIndicator(run.context, null));
		// Lays out and fires the global-layout callback before any adapter is set, then sets an
		// adapter, null and another adapter.
		pager.layout(0, 0, 480, 480);
		pager.getViewTreeObserver().dispatchOnGlobalLayout();
		grid.setAdapter(new ArrayAdapter<>(run.context, 0));
		grid.setAdapter(null);
		grid.setAdapter(new ArrayAdapter<>(run.context, 0));
		// An empty adapter gives the pager zero pages.
		assertEquals(0, pager.getAdapter().getCount());
	}

	// ---- helpers ----

	private BookShelfStore store() {
		// The same instance for every call in a test, so the app and the test see one store.
		return BookShelfStore.getInstance(run.context);
	}

	/** A store book on the shelf with the first {@code chapters} chapters of the server's catalogue stored. */
	private void addOnline(String id, String title, String lastupdate, int chapters, String readChapter) throws Exception {
		StoreBook book = new StoreBook();
		book.setBookid(id);
		book.setTitle(title);
		book.setLastupdate(lastupdate);
		// Points the cover at the local server, so image loads never leave the machine.
		book.setImage("http://127.0.0.1:" + run.server.getPort() + "/img/cover/" + id + ".png");
		ShelfBook shelfBook = ShelfBook.fromStoreBook(book);
		// A null readChapter leaves the extra unset, and the test expects every stored chapter to
		// count as unread.
		shelfBook.setExtra(readChapter);
		store().addBook(shelfBook);
		// With zero chapters no catalogue is stored, and getCatalog returns null.
		if (chapters > 0) {
			String[][] known = {
					{"1001", "第一章 下山", "第二章 渡口", "第三章 夜雨"}, {"1002", "第一章 笛声", "第二章 旧约"},
					{"1003", "第一章 开张", "第二章 常客", "第三章 雨夜"}, {"1004", "第一章 十一点四十", "第二章 终点站"},
					{"1005", "第一章 拾荒者", "第二章 信号", "第三章 回答"}, {"1006", "第一章 邮包", "第二章 回信"}};
			// For example, addOnline("1003", …, 2) gives
			// {"bookid":"1003","chapterlist":[{"chapterid":"1","chaptertitile":"第一章
			// 开张"},{"chapterid":"2","chaptertitile":"第二章 常客"}]}. Chapter ids "1" to N match those
			// chapter() looks up.
			StringBuilder json = new StringBuilder("{\"bookid\":\"" + id + "\",\"chapterlist\":[");
			for (String[] row : known) {
				if (row[0].equals(id)) {
					// chapters must not exceed the titles in the row. An id with no row gives an
					// empty chapterlist.
					for (int i = 1; i <= chapters; i++) {
						json.append(i > 1 ? "," : "").append("{\"chapterid\":\"" + i + "\",\"chaptertitile\":\"" + row[i] + "\"}");
					}
				}
			}
			store().updateCatalog(id, json.append("]}").toString());
		}
	}

	private File txt(String name, String text, String charset) throws Exception {
		// Files go straight into the external storage root, which is where the file list opens.
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		// Encodes in the given charset and overwrites any file of the same name.
		Files.write(file.toPath(), text.getBytes(charset));
		return file;
	}

	/**
	 * catalog must be non-null; callers wait for it with AppRun.until first.
	 */
	private static List<String> chapterTitles(String catalog) {
		List<String> titles = new ArrayList<>();
		for (BookCatalogItem item : new Gson().fromJson(catalog, BookCatalog.class).getChapterList()) {
			titles.add(item.getChapterTitle());
		}
		return titles;
	}

	/**
	 * Reads the book's download file. A test expects null for a chapter that was never downloaded.
	 */
	private String chapter(String bookId, String chapterId) {
		ChapterStore chapters = ChapterStore.open(run.context, BookHelper.getBookDownloadDir(run.context), BookHelper.getBookDownloadName(bookId));
		try {
			return chapters.getContent(chapterId);
		} finally {
			// Closed in finally, so a failed read does not leave the file open.
			chapters.close();
		}
	}

	private <T extends Activity> T open(Intent intent, Class<T> type) {
		T activity = run.open(intent, type);
		opened.add(activity);
		return activity;
	}

	private TabHostActivity openShelf() throws Exception {
		// Goes through the splash screen to the tab screen, as a real launch does.
		TabHostActivity main = run.launch(SplashActivity.class, TabHostActivity.class);
		opened.add(main);
		main.findViewById(ViewIds.bookshelfTab).performClick();
		AppRun.idle(20);
		// && binds tighter than ||: the shelf is ready once it has an adapter and shows the local
		// tile, or when the first page already holds nine tiles and the local tile is on a later
		// page.
		assertTrue(AppRun.until(() -> pager(main).getAdapter() != null && titles(main).contains("本地文件") || titles(main).size() >= 9));
		return main;
	}

	/** The activity goes to the background and comes back. */
	private static void pauseAndResume(Activity activity) throws Exception {
		// Runs the activity's onPause and onResume, which is where the shelf reloads from the
		// store.
		new Instrumentation().callActivityOnPause(activity);
		new Instrumentation().callActivityOnResume(activity);
		AppRun.idle(20);
	}

	private static ViewPager pager(Activity main) {
		return (ViewPager) main.findViewById(ViewIds.PAGER_BANNER);
	}

	/**
	 * Each non-decor child of the pager is a page GridView. The current page is the one whose left
	 * edge equals the pager's scroll position; if none matches, the first child is used.
	 */
	private static GridView grid(Activity main) {
		ViewPager pager = pager(main);
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = (GridView) pager.getChildAt(i);
			if (((ViewPager.LayoutParams) grid.getLayoutParams()).isDecor) continue;
			if (grid.getLeft() == pager.getScrollX()) return grid;
		}
		return (GridView) pager.getChildAt(0);
	}

	private static View tile(Activity main, int index) {
		return grid(main).getChildAt(index);
	}

	private static String shelfTexts(Activity main) {
		return AppRun.visibleTexts(main.findViewById(ViewIds.GRID_CONTAINER));
	}

	/** The titles of the tiles on the current grid page, in order. */
	private static List<String> titles(Activity main) {
		List<String> titles = new ArrayList<>();
		GridView grid = grid(main);
		// Reads each tile's text from the view with id dv.
		for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
			titles.add(((TextView) grid.getChildAt(i).findViewById(ViewIds.dv)).getText().toString());
		}
		return titles;
	}

	private static int indexOf(Activity main, String title) {
		int index = titles(main).indexOf(title);
		// Fails with the titles on the page when the title is missing, instead of returning -1.
		assertTrue(title + " in " + titles(main), index >= 0);
		return index;
	}

	private static void clickItem(Activity main, int index) {
		GridView grid = grid(main);
		// Passes the index as both position and id.
		grid.performItemClick(grid.getChildAt(index), index, index);
		AppRun.idle(20);
	}

	private static void longPress(Activity main, int index) {
		GridView grid = grid(main);
		// Calls the long-click listener directly, as a long press on that tile would.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(index), index, index);
		AppRun.idle(20);
	}

	private static List<String> rows(AdapterView<?> list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row of the file list adapter is a FileNode.
			names.add(((com.drabelix.reader.internal.filetree.FileNode) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	/** The showing dialog with the given text (the app's update offer may pop up at any time too). */
	private static View dialog(String text) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Searches from the newest dialog backward, skipping dismissed ones, so an older dialog
		// with the same text is not picked.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			View root = dialogs.get(i).getWindow().getDecorView();
			if (dialogs.get(i).isShowing() && AppRun.find(root, text) != null) return root;
		}
		throw new AssertionError("no dialog with " + text);
	}

	/** Taps the given text and lets the screen settle. */
	private static void clickText(View root, String text) {
		AppRun.tap(root, text);
		AppRun.idle(20);
	}

	/** Picks an entry of the shelf's overflow menu. */
	private static void menu(TabHostActivity main, String label) {
		AppRun.shelfMenu(main, label);
		AppRun.idle(20);
	}

	/** Keeps the download pool busy so the app's downloads wait until gate opens, as on a slow network. */
	private void holdDownloads() throws Exception {
		gate = new CountDownLatch(1);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) APThreadPool.getInstanceByTag("tag_pool_download").getExecutor();
		// busy reaches zero only once every parked task is running, so later downloads are certain
		// to queue.
		CountDownLatch busy = new CountDownLatch(pool.getCorePoolSize());
		// Each task captures this latch rather than the field, which a later call may replace.
		CountDownLatch open = gate;
		for (int i = 0; i < pool.getCorePoolSize(); i++) {
			pool.execute(() -> {
				busy.countDown();
				try {
					open.await();
				} catch (InterruptedException e) {
					// Keeps the interrupt flag set, so the parked thread still ends if it is
					// interrupted instead of released.
					Thread.currentThread().interrupt();
				}
			});
		}
		busy.await();
	}

	/** No network: the device reports none and the server cannot be reached. */
	private void networkOff() {
		ConnectivityManager manager = (ConnectivityManager) run.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The device reports no active network, and the server is stopped as well, so requests
		// also fail.
		shadowOf(manager).setActiveNetworkInfo(null);
		run.server.stop();
		serverStopped = true;
	}

	private String register() {
		RegKuaiTingRequest request = new RegKuaiTingRequest(run.context);
		request.setUsername("shelfreader");
		request.setNickname("书虫");
		request.setPassword("secret1");
		request.setGender("1");
		// The request runs on the calling thread and returns the new uid.
		return request.performRequest(RegKuaiTingResponse.class).getUid();
	}

	private String logIn() {
		String uid = register();
		// Writing the user locally is what the app reads as being logged in.
		new UserInfo().setUid(uid).setUsername("shelfreader").setPassword("secret1").writeIntoLocal(run.context);
		return uid;
	}

	private List<String> serverShelf(String uid) {
		BookShelfListRequest request = new BookShelfListRequest(run.context);
		request.setUid(uid);
		List<String> ids = new ArrayList<>();
		// The ids come back in the server's order, which J11 checks.
		for (StoreBook book : request.performRequest(BookShelfListResponse.class).getBookshelflistinfo()) {
			ids.add(book.getBookid());
		}
		return ids;
	}

	private static List<String> only(List<String> titles, List<String> kept) {
		// Keeps the order of titles and drops every entry not in kept.
		List<String> result = new ArrayList<>(titles);
		result.retainAll(kept);
		return result;
	}

	private static int occurrences(String text, String part) {
		int count = 0;
		// Restarts one character after each match, so overlapping matches count: "aa" in "aaa"
		// gives 2.
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) count++;
		return count;
	}
}
