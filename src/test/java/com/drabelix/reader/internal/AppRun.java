package com.drabelix.reader.internal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanlemex.http.HttpHunter;

import com.drabelix.reader.internal.activity.SignActivity;
import com.drabelix.reader.internal.activity.TabHostActivity;

import server.AppServer;

/**
 * Runs the app as a person starts it: the replacement server on 127.0.0.1, the app pointed at it
 * by its api_url setting, the launcher activity, and the main looper run while the app's
 * background threads answer.
 */
public final class AppRun {
	public final AppServer server;
	public final Context context;

	public AppRun() throws IOException {
		server = new AppServer("127.0.0.1", 0, new File("stubs/server/data.json"));
		context = RuntimeEnvironment.getApplication();
		LocalPrefs.getEditor(context).putString("api_url", "http://127.0.0.1:" + server.getPort() + "/app.php").commit();
	}

	public void stop() {
		server.stop();
	}

	/** Starts the activity that the manifest's launcher intent names and returns the next one it opens. */
	public <T extends Activity> T launch(Class<? extends Activity> launcher, Class<T> next) throws Exception {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (!launcher.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("launcher is " + intent.getComponent().getClassName());
		}
		Activity first = Robolectric.buildActivity(launcher, intent).setup().get();
		idle(1600);
		return open(shadowOf(first).getNextStartedActivity(), next);
	}

	/** Opens the activity an intent names, as the system would. */
	public <T extends Activity> T open(Intent intent, Class<T> type) {
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("not started: " + type.getName() + ", got " + intent);
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle(0);
		return controller.get();
	}

	/** Posts a request body to the server, as the app does, and returns the server's JSON reply. */
	public JsonObject post(String body) {
		String reply = HttpHunter.postString("http://127.0.0.1:" + server.getPort() + "/app.php", body);
		if (reply == null) throw new AssertionError("no reply to " + body);
		return new JsonParser().parse(reply).getAsJsonObject();
	}

	/** Signs in on the sign-in screen the intent opens and hands its result back to the activity that started it. */
	public void signIn(Activity from, Intent intent, String phone, String password) throws Exception {
		final SignActivity sign = open(intent, SignActivity.class);
		((EditText) sign.findViewById(ViewIds.phone)).setText(phone);
		((EditText) sign.findViewById(ViewIds.password)).setText(password);
		sign.findViewById(ViewIds.submit).performClick();
		if (!until(() -> sign.isFinishing())) throw new AssertionError("sign-in screen still open");
		shadowOf(from).receiveResult(intent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
		idle(0);
	}

	/** Runs the main looper for the given time. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while other threads do their work; false after 10 s. */
	public static boolean until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			idle(10);
			if (condition.call()) return true;
			Thread.sleep(50);
		}
		return false;
	}

	/** The first visible text view in a view tree that shows the given text, or null. */
	public static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) return null;
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The texts a person sees in a view tree, one a line. */
	public static String visibleTexts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
		}
	}

	/** Taps the list row or the clickable view that holds the given text. */
	public static void tap(View root, String text) {
		View found = find(root, text);
		if (found == null) throw new AssertionError("no " + text + " in\n" + visibleTexts(root));
		View child = found;
		for (View v = found; v.getParent() instanceof View; v = (View) v.getParent()) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				idle(0);
				return;
			}
		}
		while (!child.isClickable()) child = (View) child.getParent();
		child.performClick();
		idle(0);
	}

	/** Opens the shelf's overflow menu on the main screen and taps the named entry. */
	public static void shelfMenu(TabHostActivity main, String entry) {
		View shelf = main.getSupportFragmentManager().findFragmentByTag("tag_bookshelf").getView();
		ViewGroup actions = (ViewGroup) shelf.findViewById(ViewIds.ACTION_BAR).findViewById(com.lanlemex.R.id.layout_actions);
		actions.getChildAt(actions.getChildCount() - 1).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(com.lanlemex.R.id.list_view);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (find(row, entry) != null) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no menu entry " + entry);
	}

	/** The titles a book or thread list holds, as its rows show them, each followed by '|'; "" for no list. */
	public static String titles(ListView list) {
		StringBuilder out = new StringBuilder();
		if (list == null) return "";
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.append(((TextView) row.findViewById(ViewIds.titleText)).getText()).append('|');
		}
		return out.toString();
	}

	/** The next intent in a started or stopped services queue that names the class, or null. */
	public static Intent next(Supplier<Intent> queue, Class<?> type) {
		for (Intent intent = queue.get(); intent != null; intent = queue.get()) {
			if (type.getName().equals(intent.getComponent().getClassName())) return intent;
		}
		return null;
	}
}
