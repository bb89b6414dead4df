/*
 * Robolectric tests of the User tab's account jobs: sign-in, registration, profile editing with a
 * cropped avatar, logout, refreshing on return, the preference switches and the stored login. Each
 * test launches the main screen and switches to the User tab in start, creates its accounts and
 * server-side changes through run.post with JSON actions, then drives the sign-in screen by typing
 * into its fields and clicking submit. After a screen the tab opened has finished, comeBack pauses
 * and resumes the main screen and waits for the shared APThreadPool executor to drain, so the
 * tab's background refresh has landed before anything is read. Each test uses its own phone
 * number.
 */
package com.drabelix.reader.internal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.lanlemex.util.APThreadPool;

import com.drabelix.reader.internal.AppRun;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.activity.MyCropImageActivity;
import com.drabelix.reader.internal.activity.SignActivity;
import com.drabelix.reader.internal.activity.SplashActivity;
import com.drabelix.reader.internal.activity.TabHostActivity;
import com.drabelix.reader.internal.db.BookShelfStore;
import com.drabelix.reader.internal.json.entity.UserInfo;

/** The account jobs of the User tab, run against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private AppRun run;
	private TabHostActivity main;

	@Before
	public void start() throws Exception {
		run = new AppRun();
		main = run.launch(SplashActivity.class, TabHostActivity.class);
		// Every helper reads views of the User tab, so it is selected before any test runs.
		main.findViewById(ViewIds.userTab).performClick();
		AppRun.idle(0);
	}

	@After
	public void stop() {
		run.stop();
	}

	// ---- J40 ----

	@Test
	public void loginShowsTheProfileOnTheUserTabAndSyncsTheShelf() throws Exception {
		BookShelfStore.getInstance(main).removeBook("1003"); // the store outlives a test (one per process)
		// account returns the server's JSON reply, from which the new account's uid is taken.
		String uid = account("13800000001", "小明", "secret1").get("uid").getAsString();
		// The shelf entry and the review are added on the server only, so the tab's counters and
		// the local shelf can show them only after sign-in.
		run.post("{\"action\":\"updatebookshelflist\",\"uid\":\"" + uid + "\",\"add\":[\"1003\"],\"del\":[]}");
		run.post("{\"action\":\"addbookreview\",\"uid\":\"" + uid + "\",\"bookid\":\"1003\",\"text\":\"好看\"}");
		SignActivity sign = signIn("13800000001", "secret1");
		assertTrue(AppRun.until(sign::isFinishing));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		comeBack();
		String tab = userTab();
		assertTrue(tab, tab.contains("小明") && tab.contains("修改个人资料") && tab.contains("注销"));
		// Experience, contributions and review count joined by spaces; one shelf book and one
		// review give "10 1 1".
		assertEquals("10 1 1", text(ViewIds.experience) + " " + text(ViewIds.contributions) + " " + text(ViewIds.review_count));
		final ImageView avatar = (ImageView) main.findViewById(ViewIds.avatar);
		// The avatar loads in the background; a width of 120 tells the server's picture apart from
		// a placeholder.
		assertTrue(AppRun.until(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 120)); // the server's avatar
		// Sign-in syncs the server's shelf list into the local store, which is how "1003" gets
		// there.
		assertTrue(AppRun.until(() -> BookShelfStore.getInstance(main).exists("1003")));
	}

	// ---- J41 ----

	@Test
	public void registerFromTheLoginScreenLogsTheNewAccountIn() throws Exception {
		SignActivity sign = openSignIn();
		// signUp switches the same screen to its registration form, which adds the nickname field.
		sign.findViewById(ViewIds.signUp).performClick();
		AppRun.idle(0);
		type(sign, ViewIds.phone, "13800000002");
		type(sign, ViewIds.nickname, "小红");
		type(sign, ViewIds.password, "secret2");
		sign.findViewById(ViewIds.submit).performClick();
		assertTrue(AppRun.until(sign::isFinishing));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		comeBack();
		assertTrue(userTab(), userTab().contains("小红"));
		// Signing in on the server with the new account's password answers ret "1", showing that
		// registration really created the account.
		assertEquals("1", login("13800000002", "secret2").get("ret").getAsString());
	}

	// ---- J42 ----

	@Test
	public void editProfileChangesItOnTheServerWithASquareCroppedAvatar() throws Exception {
		account("13800000003", "旧名", "secret3");
		assertTrue(AppRun.until(signIn("13800000003", "secret3")::isFinishing));
		comeBack();
		AppRun.tap(main.getWindow().getDecorView(), "修改个人资料");
		SignActivity sign = run.open(shadowOf(main).getNextStartedActivity(), SignActivity.class);
		// The form shows the server's avatar first.
		final ImageView current = (ImageView) sign.findViewById(ViewIds.avatar);
		assertTrue(AppRun.until(() -> current.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) current.getDrawable()).getBitmap().getWidth() == 120));

		current.performClick();
		// Clicking the avatar opens a content picker for a result rather than the camera.
		ShadowActivity.IntentForResult pick = shadowOf(sign).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// A 300 by 200 picture is handed back as the picker's result.
		shadowOf(sign).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture(300, 200)));
		AppRun.idle(0);
		// Receiving the picture makes the sign screen start the crop screen for a result.
		Intent cropIntent = shadowOf(sign).getNextStartedActivityForResult().intent;
		MyCropImageActivity crop = run.open(cropIntent, MyCropImageActivity.class);
		AppRun.tap(crop.getWindow().getDecorView(), "使用");
		assertTrue(crop.isFinishing());
		// The crop screen's result code and intent are passed back by hand, since Robolectric does
		// not return results between activities on its own.
		shadowOf(sign).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		AppRun.idle(0);

		Bitmap shown = ((BitmapDrawable) ((ImageView) sign.findViewById(ViewIds.avatar)).getDrawable()).getBitmap();
		// The cropped avatar must be 200 by 200, a square the size of the shorter side of the 300
		// by 200 picture.
		assertEquals(200, shown.getWidth());
		assertEquals(200, shown.getHeight());

		type(sign, ViewIds.nickname, "新名");
		type(sign, ViewIds.signature, "读书使人快乐");
		// The first submit uses a wrong old password, so the edit must be refused before the right
		// one is tried.
		type(sign, ViewIds.password, "wrong33");
		sign.findViewById(ViewIds.submit).performClick();
		assertTrue(AppRun.until(() -> "您输入的密码错误".equals(ShadowToast.getTextOfLatestToast())));
		type(sign, ViewIds.password, "secret3");
		sign.findViewById(ViewIds.submit).performClick();
		assertTrue(AppRun.until(sign::isFinishing));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		JsonObject user = login("13800000003", "secret3");
		assertEquals("新名", user.get("nickname").getAsString());
		assertEquals("读书使人快乐", user.get("personalizedsignature").getAsString());
		// The server's stored image is fetched from its URL and must be the same 200 by 200
		// square.
		BufferedImage avatar = ImageIO.read(new URL(user.get("image").getAsString()));
		assertEquals(200, avatar.getWidth());
		assertEquals(200, avatar.getHeight());
		comeBack();
		final ImageView tabAvatar = (ImageView) main.findViewById(ViewIds.avatar);
		// The tab refreshes in the background after coming back, so name, signature and avatar are
		// polled together.
		assertTrue(AppRun.until(() -> userTab().contains("新名") && userTab().contains("读书使人快乐")
				&& tabAvatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) tabAvatar.getDrawable()).getBitmap().getWidth() == 200));
	}

	// ---- J43 ----

	@Test
	public void logoutAfterTheConfirmationShowsTheLoggedOutState() throws Exception {
		account("13800000004", "小刚", "secret4");
		assertTrue(AppRun.until(signIn("13800000004", "secret4")::isFinishing));
		comeBack();
		// Logging out asks for confirmation first.
		AppRun.tap(main.getWindow().getDecorView(), "注销");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(AppRun.visibleTexts(dialog.getWindow().getDecorView()).contains("确定要注销吗?"));
		AppRun.tap(dialog.getWindow().getDecorView(), "确定");
		String tab = userTab();
		assertTrue(tab, tab.contains("点击图标登录") && !tab.contains("小刚") && !tab.contains("注销"));
		// The logged-out state must hold in local storage as well as on screen.
		assertFalse(UserInfo.readFromLocal(main).isLogin());
	}

	// ---- J44 ----

	@Test
	public void comingBackToTheUserTabRefreshesTheProfileFromTheServer() throws Exception {
		String uid = account("13800000005", "小李", "secret5").get("uid").getAsString();
		assertTrue(AppRun.until(signIn("13800000005", "secret5")::isFinishing));
		comeBack();
		// The profile is changed on the server alone, with the same password as both old and new,
		// so only a refresh can bring the change to the app.
		run.post("{\"action\":\"modifyuserinfo\",\"uid\":\"" + uid + "\",\"nickname\":\"李老师\",\"oldpassword\":\"secret5\","
				+ "\"newpassword\":\"secret5\",\"personalizedsignature\":\"在别处改的\",\"image\":\"\"}");
		// The second return to the tab is what makes it fetch the profile again.
		comeBack();
		assertTrue(userTab(), AppRun.until(() -> userTab().contains("李老师") && userTab().contains("在别处改的")));
	}

	// ---- J46 ----

	@Test
	public void preferenceSwitchesAreKeptAndObeyedAtTheNextStart() throws Exception {
		BookShelfStore.getInstance(main).removeBook("1005"); // the store outlives a test (one per process)
		String uid = account("13800000006", "小周", "secret6").get("uid").getAsString();
		assertTrue(AppRun.until(signIn("13800000006", "secret6")::isFinishing));
		comeBack();
		// Each click flips a switch; the two asserts show that the shelf switch ends off and the
		// Wi-Fi switch ends on.
		toggle("默认进入书架");
		toggle("仅wifi下更新");
		assertFalse(checked("默认进入书架"));
		assertTrue(checked("仅wifi下更新"));
		// The server's shelf gains "1005" while the emulated device is not on Wi-Fi.
		run.post("{\"action\":\"updatebookshelflist\",\"uid\":\"" + uid + "\",\"add\":[\"1005\"],\"del\":[]}");

		TabHostActivity again = run.launch(SplashActivity.class, TabHostActivity.class);
		// With the shelf switch off, the next start opens on the bookstore tab.
		assertTrue(((Checkable) again.findViewById(ViewIds.bookstoreTab)).isChecked());
		// Waits and drains the looper so that a start-time sync would have had time to run, which
		// makes the absence of "1005" meaningful.
		Thread.sleep(1000);
		AppRun.idle(0);
		assertFalse(BookShelfStore.getInstance(main).exists("1005")); // not on Wi-Fi: no sync at the start

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected Wi-Fi network as the active one, so the next start is allowed to
		// sync.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		run.launch(SplashActivity.class, TabHostActivity.class);
		assertTrue(AppRun.until(() -> BookShelfStore.getInstance(main).exists("1005")));
	}

	// ---- rules and error paths ----

	@Test
	public void loginAndRegisterMistakesShowTheCodesMessages() throws Exception {
		account("13800000007", "小吴", "secret7");
		SignActivity sign = openSignIn();
		type(sign, ViewIds.phone, "13800000007");
		// "short" has 5 characters; the length rule is checked on the device, so the toast is
		// there at once without polling.
		type(sign, ViewIds.password, "short");
		sign.findViewById(ViewIds.submit).performClick();
		assertEquals("请输入6到16位密码", ShadowToast.getTextOfLatestToast());
		// "seventeen-chars!!" has 17 characters, one over the limit of 16.
		type(sign, ViewIds.password, "seventeen-chars!!");
		sign.findViewById(ViewIds.submit).performClick();
		assertEquals("请输入6到16位密码", ShadowToast.getTextOfLatestToast());

		// A password of valid length that is wrong reaches the server, so its message is polled
		// for.
		type(sign, ViewIds.password, "wrongpass");
		sign.findViewById(ViewIds.submit).performClick();
		assertTrue(AppRun.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
		type(sign, ViewIds.phone, "13900000000");
		type(sign, ViewIds.password, "secret7");
		sign.findViewById(ViewIds.submit).performClick();
		assertTrue(AppRun.until(() -> "登录异常".equals(ShadowToast.getTextOfLatestToast()))); // the server's ret 4: no such user
		assertFalse(sign.isFinishing());

		// Registering with a phone number that already has an account must be refused with the
		// server's message.
		sign.findViewById(ViewIds.signUp).performClick();
		AppRun.idle(0);
		type(sign, ViewIds.phone, "13800000007");
		type(sign, ViewIds.nickname, "另一个");
		type(sign, ViewIds.password, "secret8");
		sign.findViewById(ViewIds.submit).performClick();
		assertTrue(AppRun.until(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast())));
		// None of the failed attempts may leave a login stored.
		assertFalse(UserInfo.readFromLocal(main).isLogin());
	}

	@Test
	public void theLoginStateIsKeptWithTheStoredPasswordEncryptedAndReadBack() {
		// writeIntoLocal stores the user under "user_info" in the "pref_local" preferences, which
		// the next line reads raw.
		new UserInfo().setUid("7").setUsername("13800000009").setPassword("secret9").writeIntoLocal(main);
		String stored = main.getSharedPreferences("pref_local", 0).getString("user_info", "");
		// The raw stored text must not contain the plain password, yet reading it back must give
		// the password again.
		assertFalse(stored, stored.contains("secret9"));
		UserInfo back = UserInfo.readFromLocal(main);
		assertTrue(back.isLogin());
		assertEquals("secret9", back.getPassword());
		// clear followed by writeIntoLocal is how a stored login is removed.
		back.clear().writeIntoLocal(main);
		assertFalse(UserInfo.readFromLocal(main).isLogin());
	}

	// ---- helpers ----

	private SignActivity openSignIn() {
		// With no login, clicking the tab's avatar opens the sign-in screen.
		main.findViewById(ViewIds.avatar).performClick();
		return run.open(shadowOf(main).getNextStartedActivity(), SignActivity.class);
	}

	private SignActivity signIn(String phone, String password) {
		SignActivity sign = openSignIn();
		type(sign, ViewIds.phone, phone);
		type(sign, ViewIds.password, password);
		sign.findViewById(ViewIds.submit).performClick();
		return sign;
	}

	/** The main screen paused and resumed, as when a person comes back to it from a screen it opened. */
	private void comeBack() throws Exception {
		// Instrumentation calls the pause and resume callbacks directly, without going through an
		// activity controller.
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		// The tab signs in again in the background; a person sees its answer before going on.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) APThreadPool.getTaskInstance().getExecutor();
		// The pool is drained when every task it has counted has completed; getTaskCount is an
		// approximation, so the condition is polled.
		assertTrue(AppRun.until(() -> pool.getCompletedTaskCount() == pool.getTaskCount()));
		AppRun.idle(0);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private String userTab() {
		return AppRun.visibleTexts(main.getWindow().getDecorView());
	}

	/**
	 * Finds a settings row by its title text and fails the test with an AssertionError when no row
	 * has that title.
	 */
	private View settingsRow(String title) {
		ViewGroup list = (ViewGroup) main.findViewById(ViewIds.settings_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(ViewIds.titleText);
			if (text != null && title.contentEquals(text.getText())) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + title);
	}

	private void toggle(String title) {
		// The click goes to the row's content layout, which is where the switch is toggled.
		settingsRow(title).findViewById(ViewIds.contentLayout).performClick();
		AppRun.idle(0);
	}

	private boolean checked(String title) {
		return ((CheckBox) settingsRow(title).findViewById(ViewIds.checkBox)).isChecked();
	}

	/**
	 * Sets the text directly, with no key events, which is enough for the form to read it on
	 * submit.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A picture file as the system picker hands it back. */
	private Uri picture(int width, int height) throws Exception {
		// A plain red PNG written to a fixed cache file, so each call replaces the previous
		// picture.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		File file = new File(main.getCacheDir(), "picked.png");
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	private JsonObject account(String phone, String nickname, String password) throws Exception {
		// The values are spliced into the JSON without escaping, so they must not contain quotes
		// or backslashes.
		return run.post("{\"action\":\"regkuaiting\",\"username\":\"" + phone + "\",\"nickname\":\"" + nickname
				+ "\",\"password\":\"" + password + "\",\"gender\":\"1\"}");
	}

	private JsonObject login(String phone, String password) throws Exception {
		return run.post("{\"action\":\"loginkuaiting\",\"username\":\"" + phone + "\",\"password\":\"" + password + "\"}");
	}
}
