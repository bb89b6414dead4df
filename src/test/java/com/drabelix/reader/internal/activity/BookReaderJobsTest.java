/*
 * Runs the reader through Robolectric as a person would: from the import screen (openImported),
 * the shelf (reopenFromShelf) or a store book's detail page (openOnline). All three end in open,
 * which keeps the ActivityController in controller and swaps in FixedPitchPaint so text lays out.
 * Actions are taps and keys on the page view, menu presses and seek-bar drags; after each, draw
 * pumps frames so a page turn finishes before page reads the current page's lines. The window
 * qualifiers match the 640 by 940 canvases, and close must follow open before the shelf reopens a
 * book.
 */
package com.drabelix.reader.internal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import com.lanlemex.util.APThreadPool;

import com.drabelix.reader.internal.AppHolder;
import com.drabelix.reader.internal.AppRun;
import com.drabelix.reader.internal.LocalPrefs;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.component.RemoteControlReceiver;
import com.drabelix.reader.internal.db.BookShelfStore;
import com.drabelix.reader.internal.entity.ShelfBook;
import com.drabelix.reader.internal.entity.ShelfItem;
import com.drabelix.reader.internal.filetree.FileNode;
import com.drabelix.reader.internal.json.entity.StoreBook;
import com.drabelix.reader.internal.json.entity.WallpaperReaderSet;
import com.drabelix.reader.internal.reader.book.BookCatalogItem;
import com.drabelix.reader.internal.reader.book.BookHelper;
import com.drabelix.reader.internal.reader.book.NativeBook;
import com.drabelix.reader.internal.reader.book.OfflineBook;

import sybelix.plus.reader.Page;
import sybelix.plus.reader.Page.PageIndex;
import sybelix.plus.reader.cache.ChapterStore;
import sybelix.plus.reader.model.PageLayout;
import sybelix.plus.reader.model.Selection;
import sybelix.plus.reader.view.PageView;

import server.AppServer;

/** The reader's jobs, each started where a person starts it: the import screen, the shelf or a book's detail page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h940dp")
public class BookReaderJobsTest {
	private AppRun run;
	/**
	 * Set by open to the reader opened last; close, newIntent and the configuration change all act
	 * on it.
	 */
	private ActivityController<BookReaderActivity> controller;

	@Before
	public void start() throws Exception {
		run = new AppRun();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.System.putInt(run.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
	}

	@After
	public void stop() {
		run.stop();
	}

	/** J13: a TXT of three chapters imported from the file list, paged by the touch zones and the volume keys, resumed from the shelf. */
	@Test
	public void localBookPagesByTouchAndKeysAndResumesAtTheSavedPage() throws Exception {
		// writeBook gives three chapters of six paragraphs each, enough for several pages.
		BookReaderActivity reader = openImported(writeBook("三章"));
		String first = page(reader);
		assertTrue(first, first.startsWith("第1章 标题"));
		// A right-hand tap moves on one page, and the left-hand tap must bring back exactly the
		// first page.
		next(reader);
		String second = page(reader);
		assertNotEquals(first, second);
		previous(reader);
		assertEquals(first, page(reader));
		// Volume down turns like a right-hand tap: first page to second, then second to third.
		key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(second, page(reader));
		key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		String third = page(reader);
		assertNotEquals(second, third);
		// Volume up followed by volume down lands on the third page again, so both keys turn.
		key(reader, KeyEvent.KEYCODE_VOLUME_UP);
		key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(third, page(reader));

		// The first back only undoes what the menu key showed; the second one finishes the reader.
		key(reader, KeyEvent.KEYCODE_MENU);
		assertEquals(View.VISIBLE, reader.findViewById(ViewIds.bE).getVisibility());
		key(reader, KeyEvent.KEYCODE_BACK);
		assertNotEquals(View.VISIBLE, reader.findViewById(ViewIds.bE).getVisibility());
		assertFalse(reader.isFinishing());
		key(reader, KeyEvent.KEYCODE_BACK);
		assertTrue(reader.isFinishing());
		// After the reader is destroyed, reopening the book from the shelf shows the third page
		// again.
		close();
		assertEquals(third, page(reopenFromShelf("三章")));
	}

	/** J13: on the first page, a drag toward the next page brought back and let go where it began leaves the page lying flat. */
	@Test
	public void dragLetGoWhereItBeganLeavesThePageFlat() throws Exception {
		BookReaderActivity reader = openImported(writeBook("拖回"));
		int y = reader.pageView.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		// The touch goes down at x 400, is dragged left to 250, comes back to 400 and lifts there,
		// so the net drag is zero.
		reader.pageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
		reader.pageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 250, y, 0));
		reader.pageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 400, y, 0));
		reader.pageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 400, y, 0));
		List<Float> lefts = new ArrayList<Float>();
		// This canvas only records the left offset of each bitmap the page view draws.
		reader.pageView.draw(new Canvas(Bitmap.createBitmap(640, 940, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				lefts.add(left);
			}
		});
		// A single bitmap at left 0 means the page lies flat, with no second sheet drawn at an
		// offset.
		assertEquals(Arrays.asList(0f), lefts);
	}

	/** J13 online: the detail page's read button, the catalog and chapters from the server, paged across chapters; a chapter the server can't give shows a toast, and read aloud waits on it. */
	@Test
	public void onlineBookFetchesChaptersAndPagesAcrossThem() throws Exception {
		BookReaderActivity reader = openOnline("1001", "青山剑客");
		assertTrue(page(reader), page(reader).startsWith("晨雾未散"));
		// The test turns on until the second chapter's opening, fetched from the server, then goes
		// back to the first chapter's start in at most ten taps.
		nextUntil(reader, "渡口");
		for (int i = 0; i < 10 && !page(reader).startsWith("晨雾"); i++) {
			previous(reader);
		}
		assertTrue(page(reader), page(reader).startsWith("晨雾"));
		nextUntil(reader, "渡口");
		// With the server stopped, the third chapter can no longer be fetched.
		run.stop();
		// Read aloud turns onto the third chapter while its download waits, waits on the page
		// when it fails, and speaks again on a readable page.
		menu(reader, ViewIds.bb);
		// Each core thread of the app's task pool gets a task blocked on gate. A chapter download
		// queued behind them cannot run, so the reader stays on a page that waits for its chapter.
		CountDownLatch gate = new CountDownLatch(1);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) APThreadPool.getTaskInstance().getExecutor();
		for (int i = 0; i < pool.getCorePoolSize(); i++) {
			pool.submit(() -> {
				gate.await();
				return null;
			});
		}
		// At most ten taps, stopping early if the failure toast already shows.
		for (int i = 0; i < 10 && !"获取章节失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
			next(reader);
		}
		// Releasing gate lets the queued download run against the stopped server and fail, which
		// brings up the toast.
		gate.countDown();
		assertTrue(AppRun.until(() -> "获取章节失败".equals(ShadowToast.getTextOfLatestToast())));
		// Back on a readable page of chapter 2, read aloud is playing again.
		previous(reader);
		assertTrue(reader.speechController.isPlaying());
		// The chapters fetched earlier are in book 1001's chapter file.
		ChapterStore cache = ChapterStore.open(run.context,
				BookHelper.getBookDownloadDir(run.context),
				BookHelper.getBookDownloadName("1001"));
		assertTrue(cache.getContent("1").startsWith("晨雾未散"));
		assertTrue(cache.getContent("2").startsWith("渡口的船夫"));
		cache.close();

		// The book passed through a Parcel, as between screens, still reads its stored chapters.
		OfflineBook book = new OfflineBook(run.context, "1001");
		// The book is written into the parcel, which is rewound to position 0 so CREATOR reads
		// from the start; the copy is built from those same bytes.
		Parcel parcel = Parcel.obtain();
		book.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		BookCatalogItem second = new BookCatalogItem();
		second.setChapterId("2");
		OfflineBook copy = OfflineBook.CREATOR.createFromParcel(parcel);
		// The copy reads chapter 2 from the stored file.
		assertTrue(copy.createChapterBook(run.context, second).getText().startsWith("渡口的船夫"));
		copy.close();
		book.close();
	}

	/** J14: the catalog lists the chapters detected in the TXT and opens the chosen one; the −/+ buttons move inside it. */
	@Test
	public void catalogOfLocalBookOpensTheChosenChapterAndStepsWithinIt() throws Exception {
		File txt = writeBook("目录");
		BookReaderActivity reader = openImported(txt);
		// A local book is keyed by its path, and its catalog is stored under that key once the
		// scan has run.
		String id = NativeBook.createKey(txt.getAbsolutePath());
		assertTrue(AppRun.until(() -> BookShelfStore.getInstance(run.context).getCatalog(id) != null));
		menu(reader, ViewIds.aH);
		// The catalog is started for a result, and the chosen chapter comes back through
		// receiveResult below.
		Intent toCatalog = shadowOf(reader).getNextStartedActivityForResult().intent;
		BookCatalogActivity catalog = Robolectric.buildActivity(BookCatalogActivity.class, toCatalog).setup().get();
		ListView list = catalog.findViewById(ViewIds.ptr_list_view);
		String shown = AppRun.visibleTexts(list);
		assertTrue(shown, shown.contains("第1章 标题1") && shown.contains("第2章 标题2") && shown.contains("第3章 标题3"));
		// '第3' matches the third chapter's title, 第3章 标题3.
		choose(list, "第3");
		shadowOf(reader).receiveResult(toCatalog, shadowOf(catalog).getResultCode(), shadowOf(catalog).getResultIntent());
		draw(reader);
		String third = page(reader);
		assertTrue(third, third.startsWith("第3章 标题3"));

		menu(reader, ViewIds.aV);
		SeekBar bar = reader.findViewById(ViewIds.cb);
		// Three chapters of equal length put the third one's start about two thirds of the way in;
		// the range allows for how progress is counted.
		assertTrue("" + bar.getProgress(), bar.getProgress() > 50 && bar.getProgress() < 80);
		int at = bar.getProgress();
		reader.findViewById(ViewIds.aW).performClick();
		draw(reader);
		// The progress one below the third chapter's start falls in the last paragraph of chapter
		// 2, 卷2第5节.
		assertEquals(at - 1, bar.getProgress());
		assertNotEquals(third, page(reader));
		assertTrue(page(reader), page(reader).contains("卷2第5节"));
		// Progress 0 is the start of the book.
		drag(bar, 0);
		draw(reader);
		assertTrue(page(reader), page(reader).startsWith("第1章 标题1"));
	}

	/** J14 online: the catalog from the server opens the chapter chosen; next/previous chapter buttons; a toast before the first. */
	@Test
	public void onlineCatalogAndChapterButtonsOpenChapters() throws Exception {
		BookReaderActivity reader = openOnline("1001", "青山剑客");
		menu(reader, ViewIds.aV);
		reader.findViewById(ViewIds.aI).performClick();
		// Each chapter change is fetched from the server, so each polling round draws frames until
		// the page shows the new chapter's text.
		assertTrue(AppRun.until(() -> {
			draw(reader);
			return page(reader).startsWith("渡口");
		}));
		reader.findViewById(ViewIds.aJ).performClick();
		assertTrue(AppRun.until(() -> {
			draw(reader);
			return page(reader).startsWith("晨雾");
		}));
		reader.findViewById(ViewIds.aJ).performClick();
		// A further step back from the first chapter only gives the toast.
		assertEquals("已经是第一章了", ShadowToast.getTextOfLatestToast());

		menu(reader, ViewIds.aH);
		Intent toCatalog = shadowOf(reader).getNextStartedActivityForResult().intent;
		BookCatalogActivity catalog = Robolectric.buildActivity(BookCatalogActivity.class, toCatalog).setup().get();
		ListView list = catalog.findViewById(ViewIds.ptr_list_view);
		String shown = AppRun.visibleTexts(list);
		assertTrue(shown, shown.contains("第一章 下山") && shown.contains("第三章 夜雨"));
		choose(list, "第三章");
		shadowOf(reader).receiveResult(toCatalog, shadowOf(catalog).getResultCode(), shadowOf(catalog).getResultIntent());
		assertTrue(AppRun.until(() -> {
			draw(reader);
			return page(reader).startsWith("夜雨");
		}));
	}

	/** J13 online: a second store book sent to the open reader takes its place; the first book's stored chapters stay its own. */
	@Test
	public void anotherOnlineBookSentToTheReaderLeavesTheFirstOnesChapters() throws Exception {
		BookReaderActivity reader = openOnline("1001", "青山剑客");
		StoreBook other = new StoreBook();
		other.setBookid("1003");
		other.setTitle("城南小馆");
		// newIntent hands the running reader a second store book, 1003, the way the store would.
		controller.newIntent(new Intent(run.context, BookReaderActivity.class).putExtra("from", "from_book_online").putExtra("store_book", other));
		assertTrue(AppRun.until(() -> {
			draw(reader);
			return page(reader).startsWith("小馆晚上十点开门");
		}));
		// Book 1001's own chapter file still holds its first chapter.
		ChapterStore first = ChapterStore.open(run.context, BookHelper.getBookDownloadDir(run.context), BookHelper.getBookDownloadName("1001"));
		assertTrue(first.getContent("1"), first.getContent("1").startsWith("晨雾未散"));
		first.close();
		close();
	}

	/** J14: a store book's catalog and a TXT's catalog still being found, open together, each lists its own chapters past the other's finished task. */
	@Test
	public void catalogsOfAStoreBookAndOfATxtBeingScannedStandTogether() throws Exception {
		StoreBook book = new StoreBook();
		book.setBookid("1001");
		Intent fromDetail = new Intent(run.context, BookCatalogActivity.class).putExtra("from", "from_book_detail").putExtra("store_book", book);
		ActivityController<BookCatalogActivity> first = Robolectric.buildActivity(BookCatalogActivity.class, fromDetail).setup();
		ListView online = first.get().findViewById(ViewIds.ptr_list_view);
		assertTrue(AppRun.until(() -> AppRun.visibleTexts(online).contains("第三章 夜雨")));
		// This TXT is put on the shelf directly, so its catalog is scanned when the second screen
		// opens.
		ShelfBook txt = ShelfBook.fromLocalPath(writeBook("未分章").getAbsolutePath());
		BookShelfStore.getInstance(run.context).addBook(txt);
		Intent fromShelf = new Intent(run.context, BookCatalogActivity.class).putExtra("from", "from_book_shelf").putExtra("shelf_book", txt);
		ActivityController<BookCatalogActivity> second = Robolectric.buildActivity(BookCatalogActivity.class, fromShelf).setup();
		ListView local = second.get().findViewById(ViewIds.ptr_list_view);
		assertTrue(AppRun.until(() -> AppRun.visibleTexts(local).contains("第3章 标题3")));
		// A third screen for the same store book starts another catalog task while the first two
		// are still open.
		ActivityController<BookCatalogActivity> third = Robolectric.buildActivity(BookCatalogActivity.class, fromDetail).setup();
		// Once no catalog download task is left, every task has reported back to its screen.
		assertTrue(AppRun.until(() -> AppHolder.getInstance(run.context).getTaskManager().getTasksByType("type_download_catalog").isEmpty()));
		AppRun.idle(0);
		// Neither list took the other's chapters: the store book's titles use 第一章 and the TXT's
		// use 第1章.
		assertFalse(AppRun.visibleTexts(online).contains("第1章") || AppRun.visibleTexts(local).contains("第一章"));
		first.destroy();
		second.destroy();
		third.destroy();
	}

	/** J15: font size, word and line spacing, margin, bold and shadow re-lay the page and are applied at the next open. */
	@Test
	public void layoutSettingsRelayTheTextAndAreKeptForTheNextOpen() throws Exception {
		BookReaderActivity reader = openImported(writeBook("排版"));
		String before = page(reader);
		menu(reader, ViewIds.aK);
		reader.findViewById(ViewIds.aL).performClick();
		draw(reader);
		String smaller = page(reader);
		// With FixedPitchPaint every char is as wide as the text size. A smaller size fits more
		// chars on a line and more lines on a page, so the page string grows.
		assertTrue(before + "\n" + smaller, smaller.length() > before.length());
		// The labels beside the two bars tell which one is word spacing (字距) and which is line
		// spacing (行距).
		assertNotNull(AppRun.find((View) reader.findViewById(ViewIds.cf).getParent(), "字距"));
		assertNotNull(AppRun.find((View) reader.findViewById(ViewIds.bZ).getParent(), "行距"));
		drag(reader.findViewById(ViewIds.bZ), 40);
		draw(reader);
		String spaced = page(reader);
		// Wider line spacing leaves fewer lines on the page, each as long as before.
		assertTrue(smaller + "\n" + spaced, spaced.split("\\|").length < smaller.split("\\|").length
				&& widest(spaced) == widest(smaller));
		// After the drag to 9 and the click that follows, lines get narrower, and the reopened
		// word-spacing bar reads 10.
		drag(reader.findViewById(ViewIds.cf), 9);
		reader.findViewById(ViewIds.bv).performClick();
		draw(reader);
		assertTrue(spaced + "\n" + page(reader), widest(page(reader)) < widest(spaced));
		reader.findViewById(ViewIds.aU).performClick();
		reader.findViewById(ViewIds.bi).performClick();
		reader.findViewById(ViewIds.bj).performClick();
		draw(reader);
		// The text size and the last page are kept for comparison after reopening.
		float size = reader.pageManager.renderer.textPaint.getTextSize();
		String last = page(reader);
		close();

		BookReaderActivity again = reopenFromShelf("排版");
		// The reopened reader's new FixedPitchPaint copies its size from the app's own paint, so
		// the kept size shows up here.
		assertEquals(size, again.pageManager.renderer.textPaint.getTextSize(), 0.01f);
		assertTrue(again.pageManager.renderer.bold);
		assertTrue(again.pageManager.renderer.shadowEnabled);
		assertEquals(40, ((SeekBar) again.findViewById(ViewIds.bZ)).getProgress());
		assertEquals(10, ((SeekBar) again.findViewById(ViewIds.cf)).getProgress());
		assertEquals(31, ((SeekBar) again.findViewById(ViewIds.ca)).getProgress());
		assertEquals(last, page(again));
	}

	/** J16: the brightness slider sets the window's brightness, the system switch hands it back, night mode dims the text, the screen-on timer holds the screen. */
	@Test
	public void brightnessNightModeAndScreenOnTimer() throws Exception {
		BookReaderActivity reader = openImported(writeBook("亮度"));
		menu(reader, ViewIds.aE);
		CheckBox system = reader.findViewById(ViewIds.bn);
		assertTrue(system.isChecked());
		SeekBar bar = reader.findViewById(ViewIds.bX);
		// Half the bar's range gives a window brightness of 0.5, stores 50 and unchecks the system
		// switch.
		drag(bar, bar.getMax() / 2);
		assertEquals(0.5f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		assertFalse(system.isChecked());
		assertEquals(50, LocalPrefs.getBrightness(reader));
		system.performClick();
		// -1 is WindowManager's BRIGHTNESS_OVERRIDE_NONE, meaning the window follows the system
		// brightness again.
		assertEquals(-1f, reader.getWindow().getAttributes().screenBrightness, 0.001f);

		// Night mode changes the text colour; turning it off restores the day colour exactly.
		int day = reader.pageManager.renderer.textPaint.getColor();
		reader.findViewById(ViewIds.bk).performClick();
		assertTrue(LocalPrefs.isNightMode(reader));
		assertNotEquals(day, reader.pageManager.renderer.textPaint.getColor());
		reader.findViewById(ViewIds.bk).performClick();
		assertEquals(day, reader.pageManager.renderer.textPaint.getColor());

		// The screen-on timer set to one minute holds a wake lock, and 61 s of looper time later
		// the lock is released.
		reader.findViewById(ViewIds.ba).performClick();
		assertEquals(1, LocalPrefs.getScreenBrightLockMinute(reader));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		AppRun.idle(61000);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/** J17: a texture and a colour from the grid, a picture of one's own through the system picker (and deleted again), custom text and background colours. */
	@Test
	public void backgroundsOwnPictureAndCustomColoursAreKept() throws Exception {
		BookReaderActivity reader = openImported(writeBook("背景"));
		menu(reader, ViewIds.bt);
		GridView grid = reader.findViewById(ViewIds.I);
		// Grid positions 2 and 9 are stored as the wallpaper index they were clicked at.
		grid.performItemClick(null, 2, 2);
		assertEquals(2, LocalPrefs.getWallpaperIndex(reader));
		grid.performItemClick(null, 9, 9);
		assertEquals(9, LocalPrefs.getWallpaperIndex(reader));

		// Position 16 opens the system picker instead of choosing a background.
		grid.performItemClick(null, 16, 16);
		Intent pick = shadowOf(reader).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A PNG made here is served for the picked content uri, so the app has an image to copy
		// into its wallpaper folder.
		Uri uri = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(reader.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(reader).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(16, LocalPrefs.getWallpaperIndex(reader));
		String saved = WallpaperReaderSet.readFromLocal(reader).getWallpaperList().get(0).path;
		assertTrue(saved, new File(saved).isFile() && saved.contains("image/wallpaper"));
		// The grid now holds one more entry, 19 in all.
		assertEquals(18 + 1, grid.getAdapter().getCount());

		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 18, 18);
		Dialog colours = ShadowDialog.getLatestDialog();
		View picker = colours.findViewById(ViewIds.p);
		// The picker is laid out by hand to 300 by 160 so the touch at (100, 80) falls inside it.
		picker.layout(0, 0, 300, 160);
		long t = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 80, 0));
		int text = reader.pageManager.renderer.textPaint.getColor();
		// Cancelling the dialog keeps the colour the touch picked: the stored text colour equals
		// the paint's, custom is selected, and the colour is not opaque black.
		colours.cancel();
		AppRun.idle(0);
		assertEquals(text, LocalPrefs.getColorReaderText(reader));
		assertTrue(LocalPrefs.isReaderColorCustomSelected(reader));
		assertNotEquals(0xff000000, text);

		// Long-pressing the picture at position 16 asks to delete it; confirming leaves 18
		// entries, one fewer than before.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 16, 16);
		Dialog delete = ShadowDialog.getLatestDialog();
		assertTrue(AppRun.visibleTexts(delete.getWindow().getDecorView()).contains("确定要删除此背景吗?"));
		AppRun.tap(delete.getWindow().getDecorView(), "确定");
		assertEquals(16 + 2, grid.getAdapter().getCount());
		assertEquals(8, LocalPrefs.getWallpaperIndex(reader));
	}

	/** J18: page-turn direction, orientation and fullscreen from the reader's bars, each kept. */
	@Test
	public void directionOrientationAndFullscreenAreKept() throws Exception {
		BookReaderActivity reader = openImported(writeBook("翻页"));
		String first = page(reader);
		menu(reader, ViewIds.bp);
		reader.findViewById(ViewIds.bl).performClick();
		// The page manager now turns upward, and a right-hand tap still moves on a page.
		assertEquals(Page.Direction.up, reader.pageManager.direction);
		next(reader);
		assertNotEquals(first, page(reader));
		// Passing 0 only reopens the menu.
		menu(reader, 0);
		reader.findViewById(ViewIds.aR).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
		draw(reader);
		String shown = page(reader);
		// The qualifiers switch to landscape and the change goes to the running activity;
		// assertSame shows it was not recreated.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(run.context.getResources().getConfiguration());
		AppRun.idle(0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, controller.get().getRequestedOrientation());
		assertSame(reader, controller.get());
		draw(reader);
		// The first line shown before rotating still starts the page after the re-layout.
		assertTrue(shown + "\n" + page(reader), page(reader).startsWith(shown.substring(0, shown.indexOf('|'))));
		menu(reader, 0);
		boolean full = (reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
		reader.findViewById(ViewIds.aN).performClick();
		assertEquals(!full, (reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		close();
		// Portrait is set again before the reopen, so the landscape request seen next comes from
		// the kept setting.
		RuntimeEnvironment.setQualifiers("+port");
		BookReaderActivity again = reopenFromShelf("翻页");
		assertEquals(Page.Direction.up, again.pageManager.direction);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, again.getRequestedOrientation());
		assertEquals(!full, (again.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	/** J19: read aloud highlights each sentence in turn and turns the page at its end; voice, speed; a call, the media button and pulled headphones pause it; the sleep timer ends it. */
	@Test
	public void readAloudFollowsSentencesAndPagesAndStopsForInterruptions() throws Exception {
		BookReaderActivity reader = openImported(writeBook("朗读"));
		String first = page(reader);
		menu(reader, ViewIds.bb);
		assertTrue(reader.isSpeechPlaying());
		String sentence = selected(reader);
		// The first highlighted sentence is the chapter heading line.
		assertEquals("第1章 标题1", sentence);
		// 2.5 s of looper time moves the highlight on to another sentence.
		AppRun.idle(2500);
		assertNotEquals(sentence, selected(reader));
		// Each round adds 2 s and draws frames until read aloud has turned the page; the
		// highlighted sentence is then on the new page.
		assertTrue(AppRun.until(() -> {
			AppRun.idle(2000);
			draw(reader);
			return !page(reader).equals(first);
		}));
		// Lines are joined without '|' so a sentence that wraps onto two lines still matches.
		assertTrue(page(reader).replace("|", "").contains(selected(reader)));

		menu(reader, 0);
		assertEquals("小燕", ((TextView) reader.findViewById(ViewIds.db)).getText().toString());
		reader.findViewById(ViewIds.bc).performClick();
		assertEquals("小宇", ((TextView) reader.findViewById(ViewIds.db)).getText().toString());
		assertEquals("xiaoyu", LocalPrefs.getSpeaker(reader));
		reader.findViewById(ViewIds.bf).performClick();
		assertEquals(51, LocalPrefs.getSpeedSpeech(reader));

		// Noisy audio, as when headphones are pulled, pauses speech.
		reader.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		AppRun.idle(0);
		assertTrue(reader.speechController.isPaused());

		// A headset hook press through the media-button receiver leaves speech not playing from
		// the paused state; pressed again later, it starts speech.
		Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
		new RemoteControlReceiver().onReceive(reader, button);
		AppRun.idle(0);
		assertFalse(reader.isSpeechPlaying());

		// The sleep timer is set with its slider at 1, and 61 s of looper time later speech has
		// ended.
		reader.findViewById(ViewIds.bo).performClick();
		drag(reader.findViewById(ViewIds.ce), 1);
		new RemoteControlReceiver().onReceive(reader, button);
		AppRun.idle(0);
		assertTrue(reader.isSpeechPlaying());
		AppRun.idle(61000);
		assertFalse(reader.isSpeechPlaying());
	}

	/** Read-aloud splits the text into sentences at each stop mark, the mark kept, and speaks every sentence once, in order, across page turns. */
	@Test
	public void readAloudSpeaksEachSentenceOnceAcrossPageTurns() throws Exception {
		BookReaderActivity reader = openImported(writeBook("句子"));
		String first = page(reader);
		menu(reader, ViewIds.bb);
		List<String> spoken = new ArrayList<String>();
		// Each change of highlight is recorded; the same sentence seen again in a row is not
		// added.
		spoken.add(selected(reader));
		// At most 1000 steps of 100 ms, stopping once 40 sentences are collected.
		for (int i = 0; i < 1000 && spoken.size() < 40; i++) {
			AppRun.idle(100);
			String now = selected(reader);
			if (!now.equals(spoken.get(spoken.size() - 1))) {
				spoken.add(now);
			}
		}
		// A paragraph splits after each '，', '。' and '！' with the mark kept, giving 卷1第0节，, 天色将晚，,
		// and so on, while the heading is one sentence of its own.
		assertEquals(Arrays.asList("第1章 标题1", "卷1第0节，", "天色将晚，", "城门口的行人渐渐少了。", "卖炊饼的老汉收起担子，", "往西街去了！", "卷1第1节，"),
				spoken.subList(0, 7));
		draw(reader);
		// Forty sentences run past the first page.
		assertNotEquals(first, page(reader));
		String joined = String.join("", spoken);
		// The book with its line breaks removed must begin with all the spoken sentences joined in
		// order, so none was skipped or repeated.
		String book = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "句子.txt").toPath()), "UTF-8").replace("\n", "");
		assertEquals(book.substring(0, joined.length()), joined);
	}

	/** J20: auto page turn moves on by itself and stops at the book's end, where it can't start again. */
	@Test
	public void autoPageTurnRunsToTheLastPage() throws Exception {
		BookReaderActivity reader = openImported(writeBook("自动"));
		String first = page(reader);
		menu(reader, ViewIds.av);
		// While the automatic turn runs, the page manager is disabled.
		assertFalse(reader.pageManager.isEnabled());
		// Frames 100 ms apart, at most 200, until the page changes.
		for (int i = 0; i < 200 && page(reader).equals(first); i++) {
			frame(reader, 100);
		}
		assertNotEquals(first, page(reader));
		menu(reader, 0);
		SeekBar speed = reader.findViewById(ViewIds.bW);
		drag(speed, speed.getMax());
		// The bar at its maximum is stored as twice that value.
		assertEquals(speed.getMax() * 2, LocalPrefs.getAutoReadSpeed(reader));
		reader.findViewById(ViewIds.bF).performClick();
		// At most 2000 frames of 100 ms; the page manager is enabled again when the automatic turn
		// stops.
		for (int i = 0; i < 2000 && !reader.pageManager.isEnabled(); i++) {
			frame(reader, 100);
		}
		assertTrue(reader.pageManager.isEnabled());
		// Stopped at the end: there is no next page, and the page ends with the last paragraph's
		// last sentence.
		assertFalse(reader.readerView.hasPage(PageIndex.next));
		assertTrue(page(reader), page(reader).endsWith("往西街去了！|"));
		// Starting it again on the last page only shows a toast.
		menu(reader, ViewIds.av);
		assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
	}

	/** J21: the error report, filled in with the book and chapter, reaches the server with the text typed. */
	@Test
	public void errorReportReachesTheServer() throws Exception {
		BookReaderActivity reader = openOnline("1001", "青山剑客");
		menu(reader, ViewIds.aY);
		// The report form is filled in with the book title and the current chapter title.
		assertEquals("青山剑客", ((TextView) reader.findViewById(ViewIds.v)).getText().toString());
		assertEquals("第一章 下山", ((TextView) reader.findViewById(ViewIds.w)).getText().toString());
		((TextView) reader.findViewById(ViewIds.A)).setText("错字：晨雾");
		reader.findViewById(ViewIds.k).performClick();
		assertTrue(AppRun.until(() -> "报错成功".equals(ShadowToast.getTextOfLatestToast())));
		// The server's errorReports field is private, so it is read by reflection.
		Field f = AppServer.class.getDeclaredField("errorReports");
		f.setAccessible(true);
		String report = f.get(run.server).toString();
		assertTrue(report, report.contains("\"bookid\":\"1001\"") && report.contains("\"chapterid\":\"1\"") && report.contains("错字：晨雾"));
	}

	/** J22: leaving an online book not on the shelf offers to add it; agreeing puts it there. */
	@Test
	public void leavingAnOnlineBookOffersTheShelf() throws Exception {
		BookReaderActivity reader = openOnline("1001", "青山剑客");
		// Back from an online book that is not on the shelf shows a question instead of finishing.
		key(reader, KeyEvent.KEYCODE_BACK);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(AppRun.visibleTexts(ask.getWindow().getDecorView()).contains("是否加入书架?"));
		assertFalse(BookShelfStore.getInstance(run.context).exists("1001"));
		AppRun.tap(ask.getWindow().getDecorView(), "确定");
		assertTrue(BookShelfStore.getInstance(run.context).exists("1001"));
		assertTrue(reader.isFinishing());
	}

	/** J23: an online book on the shelf opens its detail page from the reader's top bar; it reopens at the chapter left. */
	@Test
	public void detailPageOpensFromTheReaderOfAShelfBook() throws Exception {
		StoreBook book = new StoreBook();
		book.setBookid("1002");
		book.setTitle("铁笛传");
		Intent di = new Intent(run.context, BookDetailActivity.class).putExtra("store_book", book);
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, di).setup().get();
		// Book 1002 is put on the shelf before reading, so the reader is opened from the shelf
		// book.
		detail.findViewById(ViewIds.addShelfButton).performClick();
		detail.findViewById(ViewIds.readButton).performClick();
		BookReaderActivity reader = open(shadowOf(detail).getNextStartedActivity());
		nextUntil(reader, "铁笛里");
		menu(reader, ViewIds.aO);
		Intent next = shadowOf(reader).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1002", ((StoreBook) next.getParcelableExtra("store_book")).getBookid());

		// Leaving and then reopening through the detail's read button lands on the chapter reached
		// before.
		key(reader, KeyEvent.KEYCODE_BACK);
		close();
		detail.findViewById(ViewIds.readButton).performClick();
		BookReaderActivity again = open(shadowOf(detail).getNextStartedActivity());
		assertTrue(AppRun.until(() -> {
			draw(again);
			return page(again).startsWith("铁笛里");
		}));
	}

	// ---- helpers ----

	/** Opens the menu with a tap in the page's centre, then presses the button given (0 for none). */
	static void menu(BookReaderActivity reader, int button) {
		// A centre tap is sent only while bE is hidden, so calling menu again with bE showing
		// sends no tap to the page.
		if (reader.findViewById(ViewIds.bE).getVisibility() != View.VISIBLE) {
			tap(reader, reader.pageView.getWidth() / 2, reader.pageView.getHeight() / 2);
		}
		assertEquals(View.VISIBLE, reader.findViewById(ViewIds.bE).getVisibility());
		if (button != 0) {
			reader.findViewById(button).performClick();
			// The click's work runs through the looper before menu returns.
			AppRun.idle(0);
		}
	}

	/** Moves a seek bar as a finger does: touch, move, let go. */
	static void drag(SeekBar bar, int progress) {
		// Robolectric's shadow exposes the listener. Calling start and stop around setProgress
		// lets the app act on the let-go as well as on the change.
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		l.onStopTrackingTouch(bar);
	}

	/** Taps the catalog row whose title starts with the text given. */
	static void choose(ListView list, String title) {
		for (int p = 0; p < list.getCount(); p++) {
			// Rows that are not catalog items, such as headers, are passed over.
			Object item = list.getItemAtPosition(p);
			if (item instanceof BookCatalogItem
					&& ((BookCatalogItem) item).getChapterTitle().startsWith(title)) {
				list.performItemClick(list.getChildAt(p), p, p);
				return;
			}
		}
		throw new AssertionError("no chapter " + title);
	}

	/** The sentence read-aloud has highlighted. */
	static String selected(BookReaderActivity reader) throws Exception {
		// selection is private in PageView, so it is read by reflection; with no element, the
		// result is an empty string.
		Field f = PageView.class.getDeclaredField("selection");
		f.setAccessible(true);
		Selection sel = (Selection) f.get(reader.readerView);
		// start and end index into the element's char array.
		return sel.element == null ? "" : new String(sel.element.text, sel.start, sel.end - sel.start);
	}

	private File writeBook(String name) throws Exception {
		// The file is written at the root of external storage, which is where the import screen
		// lists files from.
		File txt = new File(Environment.getExternalStorageDirectory(), name + ".txt");
		StringBuilder sb = new StringBuilder();
		// Three chapters, each a heading 第c章 标题c of 7 chars followed by six paragraphs 卷c第p节… with
		// p from 0 to 5. Each paragraph is 39 chars in five sentences, and each line ends with a
		// newline.
		for (int c = 1; c <= 3; c++) {
			sb.append("第").append(c).append("章 标题").append(c).append("\n");
			for (int p = 0; p < 6; p++) {
				sb.append("卷").append(c).append("第").append(p).append("节，天色将晚，城门口的行人渐渐少了。卖炊饼的老汉收起担子，往西街去了！\n");
			}
		}
		FileOutputStream out = new FileOutputStream(txt);
		out.write(sb.toString().getBytes("UTF-8"));
		out.close();
		return txt;
	}

	/** The import screen (the shelf's "本地文件" tile) lists the file; a tap adds it to the shelf and opens it. */
	private BookReaderActivity openImported(File txt) {
		BookImportActivity imp = Robolectric.buildActivity(BookImportActivity.class).setup().get();
		ListView list = imp.findViewById(ViewIds.list_view);
		// Every row whose name matches is clicked, and the reader intent is the next one started.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((FileNode) list.getAdapter().getItem(i)).getName().equals(txt.getName())) {
				list.performItemClick(null, i, i);
			}
		}
		return open(shadowOf(imp).getNextStartedActivity());
	}

	/** The shelf in list style, its book tapped. */
	private BookReaderActivity reopenFromShelf(String title) {
		// The list style puts the shelf in LIST_VIEW.
		LocalPrefs.setBookShelfGrid(run.context, false);
		Intent i = new Intent(run.context, TabHostActivity.class).putExtra("todo", "todo_book_shelf");
		TabHostActivity main = Robolectric.buildActivity(TabHostActivity.class, i).setup().get();
		AppRun.idle(0);
		ListView list = main.findViewById(ViewIds.LIST_VIEW);
		int found = -1;
		// The last matching shelf item wins, and items without a book are skipped.
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			Object item = list.getAdapter().getItem(p);
			if (item instanceof ShelfItem
					&& ((ShelfItem) item).book != null
					&& title.equals(((ShelfItem) item).book.getTitle())) {
				found = p;
			}
		}
		assertTrue("on shelf: " + title, found >= 0);
		list.performItemClick(null, found, found);
		return open(shadowOf(main).getNextStartedActivity());
	}

	private BookReaderActivity openOnline(String bookId, String title) throws Exception {
		StoreBook book = new StoreBook();
		book.setBookid(bookId);
		book.setTitle(title);
		Intent di = new Intent(run.context, BookDetailActivity.class).putExtra("store_book", book);
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, di).setup().get();
		// The read button is polled until the detail's reply has shown it.
		assertTrue(AppRun.until(() -> detail.findViewById(ViewIds.readButton).isShown()));
		detail.findViewById(ViewIds.readButton).performClick();
		BookReaderActivity reader = open(shadowOf(detail).getNextStartedActivity());
		// Frames are drawn each round until the current page's state equals 5.
		assertTrue(AppRun.until(() -> {
			draw(reader);
			return reader.readerView.curPage.state == 5;
		}));
		return reader;
	}

	/** Opens the reader with the intent the app built, its paint measuring as a device's would. */
	private BookReaderActivity open(Intent intent) {
		assertEquals(BookReaderActivity.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(BookReaderActivity.class, intent).setup();
		AppRun.idle(0);
		BookReaderActivity reader = controller.get();
		// The app's paint is replaced by FixedPitchPaint carrying the same size, colour and bold.
		// invalidate and resetPage make the page view lay out again with it before the first draw.
		reader.pageManager.renderer.textPaint = new FixedPitchPaint(reader.pageManager.renderer.textPaint);
		reader.readerView.invalidate();
		reader.pageView.resetPage();
		draw(reader);
		return reader;
	}

	private void close() {
		// The activity is torn down fully through the same controller, and the looper run
		// afterwards lets its posted work finish.
		controller.pause().stop().destroy();
		AppRun.idle(0);
	}

	/** Draws the page view frame by frame, as the screen does, until a page turn has run its course. */
	static void draw(BookReaderActivity reader) {
		// 640 by 940 matches the screen the class's qualifiers give.
		Canvas canvas = new Canvas(Bitmap.createBitmap(640, 940, Bitmap.Config.ARGB_8888));
		// 80 frames, each followed by a looper run, give a page-turn animation the steps it needs
		// to finish.
		for (int i = 0; i < 80; i++) {
			reader.pageView.draw(canvas);
			AppRun.idle(0);
		}
	}

	/** One frame drawn after the given time. */
	static void frame(BookReaderActivity reader, long millis) {
		// Time passes before the frame, so an automatic turn driven by elapsed time moves first.
		AppRun.idle(millis);
		reader.pageView.draw(new Canvas(Bitmap.createBitmap(640, 940, Bitmap.Config.ARGB_8888)));
	}

	/** Taps the right-hand zone until a page starting with the text given shows, each fetched chapter awaited. */
	static void nextUntil(BookReaderActivity reader, String start) throws Exception {
		// At most ten turns, each followed by polling until the page state is 5. A false from
		// until after 10 s is ignored, and the assertion below decides.
		for (int i = 0; i < 10 && !page(reader).startsWith(start); i++) {
			next(reader);
			AppRun.until(() -> {
				draw(reader);
				return reader.readerView.curPage.state == 5;
			});
		}
		assertTrue(page(reader), page(reader).startsWith(start));
	}

	/** A tap in the right-hand zone. */
	static void next(BookReaderActivity reader) {
		// The tap is 5 px from the right edge, centred vertically.
		tap(reader, reader.pageView.getWidth() - 5, reader.pageView.getHeight() / 2);
	}

	/** A tap in the left-hand zone. */
	static void previous(BookReaderActivity reader) {
		tap(reader, 5, reader.pageView.getHeight() / 2);
	}

	static void tap(BookReaderActivity reader, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Down and up 50 ms apart at the same point, then frames so any turn completes.
		reader.pageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		reader.pageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		draw(reader);
	}

	static void key(Activity activity, int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		// Only the reader has a page view to draw.
		if (activity instanceof BookReaderActivity) {
			draw((BookReaderActivity) activity);
		}
	}

	/** The text of the lines on the current page, "|" between lines. */
	static String page(BookReaderActivity reader) {
		StringBuilder sb = new StringBuilder();
		// Lines without a span or text add nothing; the others add their chars from start to end
		// followed by '|'.
		for (PageLayout line : reader.readerView.curPage.lines) {
			if (line.span != null && line.span.text != null) {
				sb.append(line.span.text, line.start, line.end - line.start).append('|');
			}
		}
		return sb.toString();
	}

	/** The most characters a line of the page holds. */
	static int widest(String page) {
		// The result is the longest segment between '|'; an empty page gives one empty segment and
		// 0.
		return Arrays.stream(page.split("\\|")).mapToInt(String::length).max().getAsInt();
	}

	/** Robolectric's paint measures no text; this one makes every char as wide as the text size. */
	static final class FixedPitchPaint extends TextPaint {
		FixedPitchPaint(Paint from) {
			// Only the size, colour and fake bold are taken from the paint being replaced.
			setTextSize(from.getTextSize());
			setColor(from.getColor());
			setFakeBoldText(from.isFakeBoldText());
		}

		@Override
		public int breakText(char[] text, int index, int count, float maxWidth, float[] measured) {
			// It fits maxWidth divided by the text size in whole chars, at most count; for
			// example, 600 px at size 30 gives 20.
			return Math.min(count, (int) (maxWidth / getTextSize()));
		}

		@Override
		public int getTextWidths(char[] text, int index, int count, float[] widths) {
			// Each of the count widths is set to the text size, and count is returned.
			Arrays.fill(widths, 0, count, getTextSize());
			return count;
		}
	}
}
