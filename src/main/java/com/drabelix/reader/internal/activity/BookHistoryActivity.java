/*
 * Lists the books kept in the local browsing history and opens a book's detail screen when a row
 * is tapped. onCreate copies the stored history once into books, the list the adapter also draws
 * from, so each change to that list must be followed by notifyDataSetChanged. A text action in the
 * bar asks for confirmation before anything is cleared, and clearHistory then empties the store,
 * the list and the view together. The list is not reloaded on resume, and reload requests from the
 * content widget do nothing.
 */
package com.drabelix.reader.internal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.lanlemex.model.APMenu;
import com.lanlemex.util.APUtil;
import com.lanlemex.widget.APActionBar;
import com.lanlemex.widget.APActionBar.OnActionBarListener;
import com.lanlemex.widget.APPromptDialog;
import com.lanlemex.widget.ContentWidget;
import com.lanlemex.widget.ContentWidget.OnContentListener;
import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.adapter.StoreBookListAdapter;
import com.drabelix.reader.internal.db.BookHistoryStore;
import com.drabelix.reader.internal.json.entity.StoreBook;

import java.util.ArrayList;
import java.util.List;

public class BookHistoryActivity extends BaseActivity implements
		OnItemClickListener, OnActionBarListener, OnContentListener {

	private APActionBar actionBar;
	/**
	 * Package-private, like adapter, books and clearDialog, so the static clearHistory and other
	 * classes in this package can reach them through an activity reference.
	 */
	ContentWidget contentWidget;
	private ListView listView;

	StoreBookListAdapter adapter;
	List<StoreBook> books;

	APPromptDialog clearDialog;

	// Clears the stored history and switches to the empty state.
	static void clearHistory(BookHistoryActivity activity) {
		// Store, list and adapter are updated in this order; without the notify call the ListView
		// would be out of step with a list that is now empty.
		BookHistoryStore.getInstance(activity).clear();
		activity.books.clear();
		activity.adapter.notifyDataSetChanged();
		activity.contentWidget.showEmpty("没有数据", false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.activity_book_history);
		actionBar = (APActionBar) findViewById(ViewIds.action_bar);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("浏览历史");
		actionBar.setOnActionBarListener(this);
		APMenu menu = new APMenu();
		// Id 1008 is the value onAction matches to recognise this clear item.
		menu.add(1008, -1, "清空").showAsText();
		actionBar.setMenu(menu);

		contentWidget = (ContentWidget) findViewById(ViewIds.content_widget);
		listView = (ListView) findViewById(ViewIds.list_view);

		contentWidget.setOnContentListener(this);
		books = new ArrayList<StoreBook>();
		adapter = new StoreBookListAdapter(this, books);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		List<StoreBook> history = BookHistoryStore.getInstance(this).getHistory();
		// A null history is treated the same as an empty one.
		if (history != null) {
			books.addAll(history);
		}
		if (books.size() > 0) {
			contentWidget.showContent();
			adapter.notifyDataSetChanged();
		} else {
			contentWidget.showEmpty("没有数据", false);
		}
	}

	@Override
	public void onActionUp(APActionBar ab) {
		finish();
	}

	@Override
	public void onAction(APActionBar ab, int actionId, View view) {
		if (actionId == 1008) {
			// With nothing to clear, a short toast is shown instead of the dialog.
			if (books.size() > 0) {
				clearDialog = APPromptDialog.Builder.from(this)
						.setMsg("确定要清空浏览历史吗?")
						.setLeftButton("确定", new BookHistoryDeleteClickListener(this))
						.setRightButton("取消", new BookHistoryDismissClickListener(this))
						.create();
				clearDialog.show();
			} else {
				APUtil.toast(this, "当前已经没有浏览历史了", Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes straight into books, the same list the adapter shows.
		StoreBook book = books.get(position);
		Intent intent = new Intent(this, BookDetailActivity.class);
		intent.putExtra("store_book", book);
		startActivity(intent);
	}

	@Override
	public void onContentReload() {

	}
}
