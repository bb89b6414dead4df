/*
 * Sends touch events straight to PTRListView.onTouchEvent and counts the refresh and load-more
 * callbacks. It reads the header indicator text to see the pull state.
 */
package com.lanlemex.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanlemex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the library needs none of the app's start-up
public class PTRListViewTest {
	private PTRListView list;
	private int refreshes, mores;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new PTRListView(activity);
		list.setOnRefreshListener(new PTRListView.OnRefreshListener() {
			public void onPTRRefresh() {
				refreshes++;
			}

			public void onPTRMore() {
				mores++;
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "第一章", "第二章", "第三章" }));
		// The list is attached to the activity, so layout passes run when the looper idles.
		activity.setContentView(list);
	}

	private void touch(int action, int y) {
		// The arguments are down time, event time, action, x, y and meta state; x stays at 10 and
		// only y changes between events.
		list.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	private String indicator() {
		return ((TextView) list.findViewById(R.id.ptr_indicator)).getText().toString();
	}

	@Test
	public void pullPastTheHeaderRefreshesAShortPullDoesNot() {
		list.setEnableRefresh(true);
		// Idling runs pending main-looper work, such as layout, before the first touch.
		shadowOf(Looper.getMainLooper()).idle();
		// The short pull moves just 2 px past the touch slop: enough to show pull_to_refresh, but
		// not enough to refresh on release.
		int slop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();

		touch(MotionEvent.ACTION_DOWN, 10);
		touch(MotionEvent.ACTION_MOVE, 10 + slop + 2);
		assertEquals(list.getContext().getString(R.string.ptr_pull_to_refresh), indicator());
		touch(MotionEvent.ACTION_UP, 10 + slop + 2);
		assertEquals(0, refreshes);

		touch(MotionEvent.ACTION_DOWN, 10);
		// At 400 px the pull is long enough for the indicator to switch to release_to_refresh.
		touch(MotionEvent.ACTION_MOVE, 400);
		assertEquals(list.getContext().getString(R.string.ptr_release_to_refresh), indicator());
		touch(MotionEvent.ACTION_UP, 400);
		assertEquals(1, refreshes);
		// After release, the indicator shows the refreshing text.
		assertEquals(list.getContext().getString(R.string.ptr_refreshing), indicator());
	}

	@Test
	public void aPullThatTheParentCancelsEndsAsARelease() {
		list.setEnableRefresh(true);
		shadowOf(Looper.getMainLooper()).idle();
		touch(MotionEvent.ACTION_DOWN, 10);
		touch(MotionEvent.ACTION_MOVE, 400);
		// A cancel after a long pull fires the refresh just as a release would.
		touch(MotionEvent.ACTION_CANCEL, 400);
		assertEquals(1, refreshes);
	}

	@Test
	public void reachingTheEndAsksForMoreOncePerPage() {
		list.setHasMore(true);
		shadowOf(Looper.getMainLooper()).idle();
		// Three short items leave the end of the list in view, so setHasMore leads to one
		// onPTRMore once layout runs.
		assertEquals(1, mores);

		list.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		// Another layout, with the end still in view, does not ask again.
		assertEquals(1, mores);

		// The page arrived and another may follow.
		list.notifyMoreComplete();
		list.setHasMore(true);
		shadowOf(Looper.getMainLooper()).idle();
		// notifyMoreComplete followed by setHasMore allows one more request, so the next layout
		// asks again.
		assertEquals(2, mores);
	}
}
