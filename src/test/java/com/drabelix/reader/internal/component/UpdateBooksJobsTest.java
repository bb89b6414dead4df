package com.drabelix.reader.internal.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.drabelix.reader.internal.AppRun;
import com.drabelix.reader.internal.LocalPrefs;
import com.drabelix.reader.internal.activity.SplashActivity;
import com.drabelix.reader.internal.db.BookShelfStore;
import com.drabelix.reader.internal.entity.ShelfBook;
import com.drabelix.reader.internal.json.entity.StoreBook;
import com.drabelix.reader.internal.json.request.HotBookListRequest;
import com.drabelix.reader.internal.json.response.HotBookListResponse;

/** J48: the evening check for shelf books with newer chapters, started with the app or at boot. */
@RunWith(RobolectricTestRunner.class)
public class UpdateBooksJobsTest {
	private AppRun run;
	private Application app;
	private NotificationManager notifications;
	private TimeZone zone;

	@Before
	public void start() throws Exception {
		run = new AppRun();
		app = (Application) run.context;
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		zone = TimeZone.getDefault();
	}

	@After
	public void stop() {
		TimeZone.setDefault(zone);
		run.stop();
	}

	/** The service the app starts, its ticker's hour check driven at 21:00: one shelf book has newer chapters, so the notification counts it and opens the splash screen. */
	@Test
	public void eveningCheckNotifiesOfShelfBooksWithNewChapters() throws Exception {
		addStoreBooksToShelf("1003", "1001");
		BookShelfStore.getInstance(app).updateLastUpdate("1003", "1754300000"); // added before its later chapters
		UpdateBooksService service = startedService();
		tick(service, 21);
		assertTrue(AppRun.until(() -> !shadowOf(notifications).getAllNotifications().isEmpty()));
		Notification n = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("快听小说提醒", shadowOf(n).getContentTitle());
		assertEquals("您正在阅读的作品有1部已有更新，请随时阅读！", shadowOf(n).getContentText());
		assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** No shelf book with newer chapters posts nothing; past 21:00 the flag clears, so the next evening checks again. */
	@Test
	public void upToDateShelfPostsNothingAndNextEveningChecksAgain() throws Exception {
		addStoreBooksToShelf("1003");
		UpdateBooksService service = startedService();
		tick(service, 21);
		assertEquals(1, app.getSharedPreferences("pref_local", 0).getInt("is_run", 0));
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		tick(service, 22);
		assertEquals(0, app.getSharedPreferences("pref_local", 0).getInt("is_run", 0));
		BookShelfStore.getInstance(app).updateLastUpdate("1003", "1754300000");
		tick(service, 21);
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
	}

	/** Boot starts the service only while push is on. */
	@Test
	public void bootStartsServiceOnlyWithPushOn() {
		shadowOf(app).clearStartedServices();
		LocalPrefs.getEditor(app).putInt("is_set_push", 0).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppRun.idle(0);
		assertNull(shadowOf(app).getNextStartedService());
		LocalPrefs.getEditor(app).putInt("is_set_push", 1).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppRun.idle(0);
		assertEquals(UpdateBooksService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** Puts the store's listed books on an empty shelf as the store lists them. */
	private void addStoreBooksToShelf(String... ids) {
		BookShelfStore shelf = BookShelfStore.getInstance(app);
		for (ShelfBook book : shelf.getAllBooks()) {
			shelf.removeBook(book.getBookId()); // the database outlives a test
		}
		HotBookListResponse hot = new HotBookListRequest(app).performRequest(HotBookListResponse.class);
		for (String id : ids) {
			for (StoreBook book : hot.getHotbooklistinfo()) {
				if (id.equals(book.getBookid())) {
					shelf.addBook(ShelfBook.fromStoreBook(book));
				}
			}
		}
		assertEquals(ids.length, shelf.getAllBooks().size());
	}

	/** The service as MyApplication started it. */
	private UpdateBooksService startedService() {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(UpdateBooksService.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildService(UpdateBooksService.class, intent).create().startCommand(0, 1).get();
	}

	/** One tick of the service's minute ticker at the given hour, waiting for the check it may start. */
	private void tick(UpdateBooksService service, int hour) throws InterruptedException {
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(new SimpleTimeZone(((hour - utc + 24) % 24) * 3600000, "local"));
		service.handler.sendEmptyMessage(1);
		AppRun.idle(0);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof CheckUpdateThread) {
				thread.join();
			}
		}
		AppRun.idle(0);
	}
}
