/*
 * Lists a category's books in three tabs, each a BookListFragment given the same category id and a
 * sort_id of "1", "2" or "3". Three radio buttons choose the tab: updateTabSelection maps the
 * checked button to a tab tag. It runs after the tabs are added, again on the first resume, and on
 * every check change.
 */
package com.drabelix.reader.internal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.lanlemex.widget.APActionBar;
import com.lanlemex.widget.APActionBar.OnActionBarListener;
import com.lanlemex.widget.FragmentTabs;
import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.fragment.BookListFragment;

public class BookCategoryActivity extends BaseActivity implements OnCheckedChangeListener, OnActionBarListener {

	private APActionBar actionBar;	
	private FragmentTabs tabs;
	
	private RadioButton newRadio;
	private RadioButton hotRadio;
	private RadioButton finishedRadio;
		
	private String title;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutIds2.activity_book_category);
		
		Intent intent = getIntent();
		
		// id stays null when there is no intent, and is then passed to every tab as null.
		String id = null;
		if(intent != null) {
			id = intent.getStringExtra("id");
			title = intent.getStringExtra("title");
		}
		
		actionBar = (APActionBar) findViewById(ViewIds.action_bar);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(title);
		actionBar.setOnActionBarListener(this);
		
		tabs = (FragmentTabs) findViewById(ViewIds.fragment_tabs);
		
		RadioGroup radioGroup = (RadioGroup) findViewById(ViewIds.sort_radio_group);
		hotRadio = (RadioButton) findViewById(ViewIds.radio_hot);
		finishedRadio = (RadioButton) findViewById(ViewIds.radio_finished);
        newRadio = (RadioButton) findViewById(ViewIds.radio_new);
        radioGroup.setOnCheckedChangeListener(this);
        
        // setup must run before addTab. Tags "tag_hot", "tag_finished" and "tag_new" are the keys
        // updateTabSelection switches between.
        tabs.setup(this, getSupportFragmentManager(), ViewIds.tab_content);
        Bundle hotArgs = new Bundle();
        hotArgs.putString("id", id);
        hotArgs.putString("sort_id", "1");
        tabs.addTab("tag_hot", BookListFragment.class, hotArgs);
        Bundle finishedArgs = new Bundle();
        finishedArgs.putString("id", id);
        finishedArgs.putString("sort_id", "2");
        tabs.addTab("tag_finished", BookListFragment.class, finishedArgs);
        Bundle newArgs = new Bundle();
        newArgs.putString("id", id);
        newArgs.putString("sort_id", "3");
        tabs.addTab("tag_new", BookListFragment.class, newArgs);
        
        updateTabSelection();
	}

	/**
	 * The radio state is applied again on the first resume, so the shown tab follows the checked
	 * button.
	 */
	@Override
	public void onResume(boolean isFirst) {
		if(isFirst) {
			updateTabSelection();
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		updateTabSelection();
	}
	
	/**
	 * 根据 RadioButton 状态刷新分类界面状态
	 */
    private void updateTabSelection() {
        // Buttons are checked in the order hot, finished, new. When none is checked, the current
        // tab is kept.
        if(hotRadio.isChecked()) {
            tabs.setCurrentTabByTag("tag_hot");
        }else if(finishedRadio.isChecked()) {
            tabs.setCurrentTabByTag("tag_finished");
        }else if(newRadio.isChecked()) {
            tabs.setCurrentTabByTag("tag_new");
        }
    }

	@Override
	public void onActionUp(APActionBar actionBar) {
		finish();
	}

	@Override
	public void onAction(APActionBar actionBar, int id, View view) {
		// The action bar has no menu actions here, so nothing is handled.
		;
	}
}
