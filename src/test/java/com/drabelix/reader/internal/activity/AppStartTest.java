/*
 * Checks that starting from the launcher reaches the main screen with its four tabs, then that the
 * store's hot list fills from the local server AppRun starts before and stops after each test.
 */
package com.drabelix.reader.internal.activity;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.drabelix.reader.internal.AppRun;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private AppRun run;

	@Before
	public void start() throws Exception {
		run = new AppRun();
	}

	@After
	public void stop() {
		run.stop();
	}

	@Test
	public void launcherReachesMainScreenWithStoreHotListFromServer() throws Exception {
		final TabHostActivity main = run.launch(SplashActivity.class, TabHostActivity.class);
		String texts = AppRun.visibleTexts(main.getWindow().getDecorView());
		assertTrue(texts, texts.contains("书架") && texts.contains("书城") && texts.contains("社区") && texts.contains("我的"));
		// The hot list comes from the server on a background thread, so the title is polled with
		// until rather than read once.
		boolean ok = AppRun.until(() -> AppRun.visibleTexts(main.getWindow().getDecorView()).contains("城南小馆"));
		assertTrue(AppRun.visibleTexts(main.getWindow().getDecorView()), ok);
	}
}
