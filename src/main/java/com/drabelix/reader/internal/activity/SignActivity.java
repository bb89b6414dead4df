package com.drabelix.reader.internal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.lanlemex.widget.APFragment;
import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.fragment.BaseFragment;
import com.drabelix.reader.internal.fragment.EditProfileFragment;
import com.drabelix.reader.internal.fragment.LoginFragment;
import com.drabelix.reader.internal.fragment.RegisterFragment;

public class SignActivity extends BaseActivity {
	/**
	 * Holds the last tag that showFragment matched to a fragment; only onKeyDown reads it.
	 */
	private String currentTag;
	
	/**
	 * Each call builds a new fragment instance and replaces whatever sits in fragmentContainer, so
	 * the fragment being left does not come back with its state when it is shown again.
	 */
	public final void showFragment(String tag) {
		BaseFragment fragment = null;
		if("tag_sign_in".equals(tag)) {
			currentTag = tag;
			fragment = new LoginFragment();
		} else if("tag_sign_up".equals(tag)) {
			currentTag = tag;
			fragment = new RegisterFragment();
		} else if("tag_modify_user_info".equals(tag)) {
			currentTag = tag;
			fragment = new EditProfileFragment();
		}
		
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(ViewIds.fragmentContainer, fragment);
		transaction.commit();
	}
	
	/**
	 * Only the fragment currently in fragmentContainer gets the result, and only if it is an
	 * APFragment; other fragment types receive nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		FragmentManager manager = getSupportFragmentManager();
		Fragment fragment = manager.findFragmentById(ViewIds.fragmentContainer);
		if(fragment != null) {
			if(fragment instanceof APFragment) {
				((APFragment) fragment).handleActivityResult(requestCode, 
						resultCode, data);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.signLayout);
		
		Intent intent = getIntent();
		String todo = intent.getStringExtra("todo");
		if("todo_modify_user_info".equals(todo)) {
			showFragment("tag_modify_user_info");
		} else {
			showFragment("tag_sign_in");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is always consumed here. From sign-up it returns to sign-in; from sign-in
		// or the profile editor it ends the activity with RESULT_CANCELED, which a caller that
		// used startActivityForResult receives.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			result = true;
			if("tag_sign_up".equals(currentTag)) {
				showFragment("tag_sign_in");
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
