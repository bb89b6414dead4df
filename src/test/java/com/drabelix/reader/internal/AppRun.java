package com.drabelix.reader.internal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
}
