/*
 * Drives ContentWidget through its three states. The loading and empty views come from the
 * widget's own layout by id, and a TextView added by the test serves as the content. assertShown
 * checks that exactly the expected view is visible, and the listener counts reload requests.
 */
package com.lanlemex.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.lanlemex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the library needs none of the app's start-up
public class ContentWidgetTest {
	private ContentWidget widget;
	private View loading, empty, content;
	private int reloads;

	@Before
	public void setUp() {
		widget = new ContentWidget(RuntimeEnvironment.getApplication());
		content = new TextView(widget.getContext());
		widget.addView(content);
		loading = widget.findViewById(R.id.content_loading);
		empty = widget.findViewById(R.id.content_empty);
		widget.setOnContentListener(new ContentWidget.OnContentListener() {
			public void onContentReload() {
				reloads++;
			}
		});
	}

	private void assertShown(View shown) {
		for (View v : new View[] { loading, empty, content }) {
			// Compares booleans, so the shown view must be VISIBLE and each other view anything
			// else, GONE and INVISIBLE alike.
			assertEquals(v == shown, v.getVisibility() == View.VISIBLE);
		}
	}

	@Test
	public void switchesBetweenLoadingEmptyAndContent() {
		// The library layout adds exactly loading and empty, so the caller's view is the third.
		assertEquals(3, widget.getChildCount());
		widget.showLoading();
		assertShown(loading);
		widget.showContent();
		assertShown(content);
		widget.showEmpty();
		assertShown(empty);
		// showEmpty() with no text falls back to the default_content_empty string.
		assertEquals(widget.getContext().getString(R.string.default_content_empty),
				((TextView) widget.findViewById(R.id.empty_text)).getText().toString());
	}

	@Test
	public void tappingEmptyReloadsOnlyWhenAllowed() {
		widget.showEmpty("无结果", false);
		empty.performClick();
		// With reload off, a tap neither calls the listener nor leaves the empty state.
		assertEquals(0, reloads);
		assertShown(empty);

		widget.showContent();
		widget.showEmpty("无结果", true);
		empty.performClick();
		assertEquals(1, reloads);
		// With reload on, one tap calls onContentReload once and switches the widget to loading.
		assertShown(loading);
	}
}
