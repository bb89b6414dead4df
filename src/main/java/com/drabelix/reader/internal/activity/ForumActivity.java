/*
 * Hosts a DiscussionFragment in the fragment container of its layout; each onCreate replaces
 * whatever that container holds with a new instance.
 */
package com.drabelix.reader.internal.activity;

import android.os.Bundle;

import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.fragment.DiscussionFragment;

public class ForumActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.activity_forum);

		DiscussionFragment fragment = new DiscussionFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(ViewIds.fragment_container, fragment).commit();
	}
}
