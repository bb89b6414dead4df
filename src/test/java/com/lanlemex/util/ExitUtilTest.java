package com.lanlemex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the library needs none of the app's start-up
public class ExitUtilTest {
	@Test
	public void firstBackIsHeldAndASecondSoonAfterCloses() {
		ExitUtil exitUtil = ExitUtil.fromContext(RuntimeEnvironment.getApplication());

		assertTrue(exitUtil.exit());
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(exitUtil.exit());

		// The count starts over; a press after the interval is held again as a first one.
		assertTrue(exitUtil.exit());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(exitUtil.exit());
	}
}
