/*
 * Robolectric tests that launch the app from the splash screen into TabHostActivity through a
 * fresh AppRun harness, then check what the main screen sets off: the upgrade offer and the
 * UpgradeAPKService download, PhoneStateService turning call states into pauses of reading aloud,
 * the stored install token, lifecycle hooks that must show nothing, tab switching, Back to leave
 * and rotation. Robolectric records services an activity starts without running them, so
 * startService rebuilds each one from its recorded intent. Background work is awaited by polling
 * conditions with AppRun.until and by draining the main looper with AppRun.idle.
 */
package com.drabelix.reader.internal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import com.drabelix.reader.internal.AppRun;
import com.drabelix.reader.internal.LocalPrefs;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.component.DownloadBooksService;
import com.drabelix.reader.internal.component.PhoneStateService;
import com.drabelix.reader.internal.component.UpgradeAPKService;

/** The jobs behind the main screen: client update, phone-call relay, install token, analytics hooks, tabs and leaving. */
@RunWith(RobolectricTestRunner.class)
public class TabHostJobsTest {
	/**
	 * Recreated for every test in start and stopped in stop; its context is the Application that
	 * every shadow lookup below goes through.
	 */
	private AppRun run;
	private Application app;
	/**
	 * Read through its shadow to inspect the notifications that were posted or cancelled.
	 */
	private NotificationManager notifications;

	@Before
	public void start() throws Exception {
		run = new AppRun();
		// Cast to Application so that shadowOf returns the application shadow, which records
		// started activities, services and broadcasts.
		app = (Application) run.context;
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Makes Environment.getExternalStorageState report a mounted card; the call test writes
		// its book file under getExternalStorageDirectory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stop() {
		run.stop();
	}

	/** J3: the main screen's start offers the server's version; "立即更新" downloads its package with a progress notification, then opens the installer. */
	@Test
	public void startOffersNewVersionAndInstallsTheDownloadedPackage() throws Exception {
		final TabHostActivity main = run.launch(SplashActivity.class, TabHostActivity.class);
		// The offer appears only after the start-time version request answers, so the test polls
		// until the dialog exists and is showing.
		assertTrue(AppRun.until(() -> main.upgradeDialog != null && main.upgradeDialog.isShowing()));
		assertTrue(texts(main.upgradeDialog).contains("新版本："));
		// On the offer dialog btn_left is the update choice, and clicking it makes the activity
		// request UpgradeAPKService.
		main.upgradeDialog.findViewById(com.lanlemex.R.id.btn_left).performClick();
		UpgradeAPKService service = startService(main, UpgradeAPKService.class);
		// The progress notification is posted with id 0, and the failure test reads the same id.
		Notification progress = shadowOf(notifications).getNotification(0);
		// contentView is a RemoteViews, so it is inflated into a throwaway FrameLayout to read the
		// text a person would see.
		String shown = AppRun.visibleTexts(progress.contentView.apply(app, new FrameLayout(app)));
		assertTrue(shown, shown.contains("正在下载新版本") && shown.contains("进度"));

		// The installer is started only once the download has finished, so the test polls for a
		// started activity before taking it.
		assertTrue(AppRun.until(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installed file must match the build's target/reader.ap_ byte for byte, so a
		// truncated or altered download fails here.
		assertTrue(Arrays.equals(Files.readAllBytes(new File("target/reader.ap_").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath())));
		// Once the download is done, the progress notification has to be gone rather than left
		// frozen.
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		assertNotNull(AppRun.next(shadowOf(app)::getNextStoppedService, UpgradeAPKService.class));
	}

	/** J3 from the shelf's "版本更新" menu: the same version gives "已经是最新版本" and no offer at the start either. */
	@Test
	public void shelfMenuSaysUpToDateWhenVersionsMatch() throws Exception {
		// The package's versionName is set before launch, so the start-time check and the menu
		// check both compare against this value.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.1";
		TabHostActivity main = openShelf();
		AppRun.shelfMenu(main, "版本更新");
		assertTrue(AppRun.until(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast())));
		// Drains pending work so that a late start-time offer would have had time to appear before
		// the null check.
		AppRun.idle(0);
		assertNull(main.upgradeDialog);
	}

	/** J3 from the shelf: a download that cannot reach the server leaves a notification that shows "下载失败", not the frozen progress. */
	@Test
	public void shelfMenuUpdateWithServerGoneShowsDownloadFailed() throws Exception {
		final TabHostActivity main = openShelf();
		// The start-time offer is shown first on the shelf too; it is closed with btn_right so
		// that the menu's own dialog can be told apart from it.
		assertTrue(AppRun.until(() -> main.upgradeDialog != null));
		main.upgradeDialog.findViewById(com.lanlemex.R.id.btn_right).performClick();
		AppRun.shelfMenu(main, "版本更新");
		// The dialog must be a new one, not the closed offer, and must carry the update button.
		assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != main.upgradeDialog
				&& texts(ShadowDialog.getLatestDialog()).contains("立即更新")));
		ShadowDialog.getLatestDialog().findViewById(com.lanlemex.R.id.btn_left).performClick();
		// Stopping the harness before the service runs leaves the download with no server to
		// reach.
		run.stop();
		startService(main, UpgradeAPKService.class);
		assertTrue(AppRun.until(() -> "下载失败".equals(String.valueOf(
				shadowOf(shadowOf(notifications).getNotification(0)).getContentText()))));
		Notification failed = shadowOf(notifications).getNotification(0);
		// The builder is recovered from the posted notification and its standard content view
		// rendered, so the check covers the drawn layout and not only the content-text field.
		String shown = AppRun.visibleTexts(Notification.Builder.recoverBuilder(app, failed).createContentView().apply(app, new FrameLayout(app)));
		assertTrue(shown, shown.contains("下载失败") && !shown.contains("进度"));
	}

	/** J49: the main screen's phone-state service turns a call into broadcasts that pause reading aloud and resume it after. */
	@Test
	public void callPausesReadingAloudAndHangingUpResumesIt() throws Exception {
		TabHostActivity main = run.launch(SplashActivity.class, TabHostActivity.class);
		// Runs the phone-state service from the intent the main screen issued, so its call
		// listener is registered the way the app registers it.
		startService(main, PhoneStateService.class);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
		File txt = new File(Environment.getExternalStorageDirectory(), "夜话.txt");
		StringBuilder text = new StringBuilder();
		// Forty lines give the reader enough text to lay out a page before reading aloud starts.
		for (int i = 0; i < 40; i++) {
			text.append("第").append(i).append("句，夜深了，窗外下着小雨。\n");
		}
		FileOutputStream out = new FileOutputStream(txt);
		out.write(text.toString().getBytes("UTF-8"));
		out.close();
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(txt), "text/plain");
		BookReaderActivity reader = Robolectric.buildActivity(BookReaderActivity.class, view).setup().get();
		// The renderer's paint is wrapped in BookReaderJobsTest's FixedPitchPaint, and resetPage
		// then lays the page out again with it.
		reader.pageManager.renderer.textPaint = new BookReaderJobsTest.FixedPitchPaint(reader.pageManager.renderer.textPaint);
		reader.pageView.resetPage();
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		// Draws five times and drains the looper after each draw, so that work posted by drawing
		// has run before reading aloud is started.
		for (int i = 0; i < 5; i++) {
			reader.pageView.draw(canvas);
			AppRun.idle(0);
		}
		reader.findViewById(ViewIds.bb).performClick();
		assertTrue(reader.speechController.isPlaying());

		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow passes the new call state to registered listeners; the service relays it as a
		// broadcast, which reaches the reader only after the looper is drained.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		AppRun.idle(0);
		assertTrue(reader.speechController.isPaused());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		AppRun.idle(0);
		assertTrue(reader.speechController.isPlaying());
	}

	/** J49 rule: once the main screen stops the service, calls are no longer relayed. */
	@Test
	public void stoppedPhoneServiceRelaysNoCall() throws Exception {
		TabHostActivity main = run.launch(SplashActivity.class, TabHostActivity.class);
		Intent intent = AppRun.next(shadowOf(main)::getNextStartedService, PhoneStateService.class);
		// The service goes through create, start and destroy, so its listener is set up and then
		// torn down before the call arrives.
		Robolectric.buildService(PhoneStateService.class, intent).create().startCommand(0, 1).destroy();
		// Earlier broadcasts are cleared, so only what the ringing call sends is counted below.
		shadowOf(app).clearBroadcastIntents();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		AppRun.idle(0);
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}

	/** J50: the app's first request has no token, so the install is registered and the token kept; later requests reuse it. */
	@Test
	public void firstRequestRegistersInstallAndKeepsItsToken() throws Exception {
		// The test starts with no token stored, so the first request made after launch is the one
		// that must register the install.
		assertEquals("", LocalPrefs.getToken(app));
		final TabHostActivity main = run.launch(SplashActivity.class, TabHostActivity.class);
		assertTrue(AppRun.until(() -> !LocalPrefs.getToken(app).isEmpty()));
		String token = LocalPrefs.getToken(app);
		// The bookstore listing and the upgrade offer both come from later requests; the token
		// must be unchanged once they have answered.
		assertTrue(AppRun.until(() -> AppRun.visibleTexts(main.getWindow().getDecorView()).contains("城南小馆")
				&& main.upgradeDialog != null));
		assertEquals(token, LocalPrefs.getToken(app));
	}

	/** J51: the splash screen's ad hooks and each screen's analytics hooks on resume and pause show and post nothing. */
	@Test
	public void adAndAnalyticsHooksShowAndPostNothing() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
		// The splash screen's next started activity is read below, so by now it must have asked
		// for the main screen.
		AppRun.idle(1600);
		splash.pause().stop();
		ActivityController<TabHostActivity> main = Robolectric.buildActivity(TabHostActivity.class,
				shadowOf(splash.get()).getNextStartedActivity()).setup();
		// Pause, resume, pause, stop fires each resume and pause hook of the main screen, the
		// pause hooks twice.
		main.pause().resume().pause().stop();
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		assertNull(shadowOf(app).getLatestPopupWindow());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/** J2: each tab shows its screen with its label coloured; a first Back only warns, the second closes and stops the phone service (the download hand-off is J10's, in BookShelfJobsTest). */
	@Test
	public void tabsSwitchAndSecondBackClosesAndStopsPhoneService() throws Exception {
		final TabHostActivity main = run.launch(SplashActivity.class, TabHostActivity.class);
		// The three arrays run in parallel: index t holds a tab, its label and the title its
		// screen shows.
		int[] tabs = {ViewIds.bookshelfTab, ViewIds.forumTab, ViewIds.userTab, ViewIds.bookstoreTab};
		int[] labels = {ViewIds.bookshelfLabel, ViewIds.forumLabel, ViewIds.userLabel, ViewIds.bookstoreLabel};
		String[] titles = {"快听书架", "快听社区", "用户中心", "城南小馆"};
		int selected = main.getResources().getColor(com.drabelix.reader.internal.R.color.tab_selected_text);
		for (int t = 0; t < tabs.length; t++) {
			main.findViewById(tabs[t]).performClick();
			final String title = titles[t];
			assertTrue(title, AppRun.until(() -> AppRun.visibleTexts(main.getWindow().getDecorView()).contains(title)));
			for (int l = 0; l < labels.length; l++) {
				// Only the clicked tab's label may carry the selected colour; for t = 1 (forum)
				// label 1 must match and labels 0, 2 and 3 must not.
				assertEquals(l == t, ((TextView) main.findViewById(labels[l])).getCurrentTextColor() == selected);
			}
		}

		pressBack(main);
		assertFalse(main.isFinishing());
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		pressBack(main);
		assertTrue(main.isFinishing());
		// Leaving must stop the phone service, so calls are no longer relayed once the app is
		// closed.
		assertNotNull(AppRun.next(shadowOf(main)::getNextStoppedService, PhoneStateService.class));
		assertNull(AppRun.next(shadowOf(main)::getNextStartedService, DownloadBooksService.class)); // no download was left
	}

	/** J2: turning the phone keeps the main screen, its tabs and the process. */
	@Test
	public void turningTheMainScreenKeepsItsTabsAndTheProcess() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
		AppRun.idle(1600);
		// The controller is built directly rather than through AppRun, because configurationChange
		// is needed on it.
		ActivityController<TabHostActivity> controller = Robolectric.buildActivity(TabHostActivity.class,
				shadowOf(splash.get()).getNextStartedActivity()).setup();
		final TabHostActivity main = controller.get();
		Configuration turned = new Configuration(app.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Robolectric calls onConfigurationChanged when the activity declares it handles the
		// change and recreates the activity otherwise; assertSame below tells the two apart.
		controller.configurationChange(turned);
		turned.orientation = Configuration.ORIENTATION_PORTRAIT;
		controller.configurationChange(turned);
		assertSame(main, controller.get());
		assertFalse(main.isDestroyed());
		// Rotation must not lead the app to kill its own process.
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		main.findViewById(ViewIds.forumTab).performClick();
		assertTrue(AppRun.until(() -> AppRun.visibleTexts(main.getWindow().getDecorView()).contains("快听社区")));
	}

	// ---- helpers ----

	/** The main screen opened on the shelf, as the launcher does after the first install. */
	private TabHostActivity openShelf() throws Exception {
		// Committed before launch so that the splash screen reads the value on its start.
		LocalPrefs.getEditor(app).putInt("is_first_install", 0).commit();
		return run.launch(SplashActivity.class, TabHostActivity.class);
	}

	/** Runs the service the activity started, from the intent it started it with, as the system does. */
	private <T extends android.app.Service> T startService(Activity activity, Class<T> type) {
		// Picks the activity's recorded start intent for that service type, then creates the
		// service and delivers onStartCommand with flags 0 and start id 1, as the system would.
		return Robolectric.buildService(type, AppRun.next(shadowOf(activity)::getNextStartedService, type)).create().startCommand(0, 1).get();
	}

	/**
	 * Both key down and key up are dispatched, so Back handling sees a full press whichever of the
	 * two it acts on.
	 */
	private static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * A missing dialog yields an empty string, so polling conditions can call contains before any
	 * dialog exists.
	 */
	private static String texts(Dialog dialog) {
		return dialog == null ? "" : AppRun.visibleTexts(dialog.getWindow().getDecorView());
	}
}
