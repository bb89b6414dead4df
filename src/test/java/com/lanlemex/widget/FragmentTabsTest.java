/*
 * Checks FragmentTabs, which shows one fragment per tag in a given container, and ExtRadioGroup,
 * which reports checked changes. The tab test adds two tags with their fragment classes and
 * switches between them. After each switch it runs pending transactions before looking fragments
 * up. The group test checks which ids the listener hears.
 */
package com.lanlemex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the library needs none of the app's start-up
public class FragmentTabsTest {
	/**
	 * Public and static with a no-argument constructor, so the fragment manager can create it from
	 * its class. A bare View needs no layout.
	 */
	public static class ShelfFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
			return new View(getActivity());
		}
	}

	/**
	 * A separate class, so getClass tells the two tabs' fragments apart.
	 */
	public static class StoreFragment extends ShelfFragment {
	}

	@Test
	public void switchingTagsShowsThatTagsFragment() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout container = new FrameLayout(activity);
		// Any id works, as long as setup is given the same one.
		container.setId(0x7f0f0001);
		activity.setContentView(container);
		FragmentManager manager = activity.getSupportFragmentManager();

		FragmentTabs tabs = new FragmentTabs(activity);
		tabs.setup(activity, manager, container.getId());
		Bundle args = new Bundle();
		// Arguments given to addTab are expected on the created fragment.
		args.putString("sort_id", "2");
		tabs.addTab("tag_shelf", ShelfFragment.class, args);
		tabs.addTab("tag_store", StoreFragment.class, null);

		tabs.setCurrentTabByTag("tag_shelf");
		// Fragment transactions run later on their own; without this call the lookup by tag could
		// find nothing yet.
		manager.executePendingTransactions();
		Fragment shelf = manager.findFragmentByTag("tag_shelf");
		assertEquals(ShelfFragment.class, shelf.getClass());
		assertEquals("2", shelf.getArguments().getString("sort_id"));
		assertTrue(shelf.isVisible());
		// The fragment's view must sit directly in the given container.
		assertSame(container, shelf.getView().getParent());

		tabs.setCurrentTabByTag("tag_store");
		manager.executePendingTransactions();
		Fragment store = manager.findFragmentByTag("tag_store");
		assertEquals(StoreFragment.class, store.getClass());
		assertTrue(store.isVisible());
		// Switching tabs hides the previous fragment.
		assertFalse(shelf.isVisible());

		// Back to the first tag: the same fragment comes back, not a new one.
		tabs.setCurrentTabByTag("tag_shelf");
		manager.executePendingTransactions();
		assertSame(shelf, manager.findFragmentByTag("tag_shelf"));
		assertTrue(shelf.isVisible());
		assertFalse(store.isVisible());
	}

	@Test
	public void tabGroupReportsOnlyTheNewlyCheckedButton() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ExtRadioGroup group = new ExtRadioGroup(activity);
		RadioButton shelf = new RadioButton(activity);
		shelf.setId(11);
		RadioButton store = new RadioButton(activity);
		store.setId(12);
		group.addView(shelf);
		group.addView(store);
		// -1 means no button is checked.
		assertEquals(-1, group.getCheckedId());

		// The button is checked before the listener is set, so this change is not reported.
		group.check(11);
		final List<Integer> reported = new ArrayList<Integer>();
		group.setOnCheckedChangeListener(new ExtRadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(ExtRadioGroup g, int checkedId) {
				reported.add(checkedId);
			}
		});
		store.performClick();
		// Only the newly checked id is reported, not the unchecking of 11.
		assertEquals(Arrays.asList(12), reported);
		assertEquals(12, group.getCheckedId());
		assertFalse(shelf.isChecked());
	}
}
