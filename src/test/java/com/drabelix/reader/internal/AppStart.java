package com.drabelix.reader.internal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.drabelix.reader.internal.activity.SplashActivity;
import com.drabelix.reader.internal.activity.TabHostActivity;

/**
 * The README's start: not a test. Starts the replacement server, runs the app from its launcher
 * activity in Robolectric and prints what the main screen shows once the store has loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		AppRun run = new AppRun();
		try {
			TabHostActivity main = run.launch(SplashActivity.class, TabHostActivity.class);
			AppRun.until(() -> false == AppRun.visibleTexts(main.getWindow().getDecorView()).isEmpty());
			AppRun.until(() -> false);
			System.out.println("---- " + main.getClass().getSimpleName() + " shows:");
			System.out.println(AppRun.visibleTexts(main.getWindow().getDecorView()));
		} finally {
			run.stop();
		}
	}
}
