/*
 * Shows one ranking list of store books fetched page by page over the network, with
 * pull-to-refresh and load-more. The rank id and title come from the launching intent. Requests go
 * through SimpleJsonTask tagged "refresh" or "more", and onAsyncTaskFinish routes on that tag: a
 * refresh replaces the books list, a more appends to it, and both store the next-page token that
 * the following load-more request sends. The first load starts on the first resume, not in
 * onCreate, and the content widget switches between loading, content and empty states.
 */
package com.drabelix.reader.internal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.lanlemex.task.APAsyncTask.OnAsyncTaskListener;
import com.lanlemex.util.APUtil;
import com.lanlemex.widget.APActionBar;
import com.lanlemex.widget.APActionBar.OnActionBarListener;
import com.lanlemex.widget.ContentWidget;
import com.lanlemex.widget.ContentWidget.OnContentListener;
import com.lanlemex.widget.PTRListView;
import com.lanlemex.widget.PTRListView.OnRefreshListener;
import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.StringIds;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.adapter.StoreBookListAdapter;
import com.drabelix.reader.internal.json.entity.StoreBook;
import com.drabelix.reader.internal.json.request.SrcBookListRequest;
import com.drabelix.reader.internal.json.response.SrcBookListResponse;
import com.drabelix.reader.internal.json.task.SimpleJsonTask;

import java.util.ArrayList;
import java.util.List;

public class BookRankActivity extends BaseActivity implements
		OnItemClickListener, OnAsyncTaskListener, OnActionBarListener,
		OnContentListener, OnRefreshListener {

	private APActionBar actionBar;
	private ContentWidget contentWidget;
	private PTRListView listView;

	private StoreBookListAdapter adapter;
	private List<StoreBook> books;

	/**
	 * Page token from the last successful response; empty or null means there is no further page.
	 */
	private String nextPage;
	private String rankId;
	private String rankTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.activity_book_rank);
		Intent intent = getIntent();
		// Missing extras leave rankId and rankTitle null, and they are passed on as null to the
		// request and the title.
		if (intent != null) {
			rankId = intent.getStringExtra("id");
			rankTitle = intent.getStringExtra("title");
		}

		actionBar = (APActionBar) findViewById(ViewIds.action_bar);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(rankTitle);
		actionBar.setOnActionBarListener(this);

		contentWidget = (ContentWidget) findViewById(ViewIds.content_widget);
		listView = (PTRListView) findViewById(ViewIds.list_view);

		contentWidget.setOnContentListener(this);
		books = new ArrayList<StoreBook>();
		adapter = new StoreBookListAdapter(this, books);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		listView.setEnableRefresh(true);
	}

	private void loadFirstPage() {
		SrcBookListRequest req = new SrcBookListRequest(this);
		req.setId(rankId);

		// The "refresh" tag is how onAsyncTaskFinish tells this result from a load-more result.
		SimpleJsonTask.from(this, "refresh", this).configAndExecute(req,
				SrcBookListResponse.class);
	}

	@Override
	public void onPTRRefresh() {
		if (APUtil.isNetConnected(this)) {
			loadFirstPage();
		} else {
			// No request is sent offline, so the pull indicator is released here instead of by a
			// result.
			listView.notifyRefreshComplete();
			APUtil.toast(this, getString(StringIds.network_error),
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onPTRMore() {
		if (APUtil.isNetConnected(this)) {

			SrcBookListRequest req = new SrcBookListRequest(this);
			req.setId(rankId);
			// Sends the token saved from the previous page; the result comes back under the "more"
			// tag.
			req.setPage(nextPage);

			SimpleJsonTask.from(this, "more", this).configAndExecute(req,
					SrcBookListResponse.class);
		} else {
			listView.notifyMoreComplete();
			APUtil.toast(this, getString(StringIds.network_error), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onAsyncTaskFinish(String tag, Object result) {
		// Results arriving after the activity began finishing are dropped, so its views are not
		// touched.
		if (!isFinishing()) {
			if ("refresh".equals(tag)) {
				SrcBookListResponse response = (SrcBookListResponse) result;
				// Marked complete before the response is checked, so the indicator stops on
				// success and failure alike.
				listView.notifyRefreshComplete();
				if (response != null) {
					// A ret of "0" is the only case treated as success; any other value toasts the
					// server message, or the network error text when the message is empty.
					if ("0".equals(response.getRet())) {
						contentWidget.showContent();
						// A refresh replaces the list; an empty first page still switches to the
						// content view, just with no rows.
						books.clear();
						List<StoreBook> pageBooks = response.getSrcbooklistinfo();
						if (pageBooks != null) {
							books.addAll(pageBooks);
						}
						adapter.notifyDataSetChanged();
						nextPage = response.getNextpage();
						// Example: a nextpage of "p2" enables load-more and the next onPTRMore
						// sends "p2"; an empty nextpage turns load-more off.
						if (TextUtils.isEmpty(nextPage)) {
							listView.setHasMore(false);
						} else {
							listView.setHasMore(true);
						}
					} else {
						contentWidget.showEmpty();
						String msg = response.getMsg();
						APUtil.toast(
								this,
								TextUtils.isEmpty(msg) ? getString(StringIds.network_error)
										: msg, Toast.LENGTH_SHORT);
					}
				} else {
					contentWidget.showEmpty();
					APUtil.toast(this, getString(StringIds.network_error),
							Toast.LENGTH_SHORT);
				}
			} else if ("more".equals(tag)) {
				SrcBookListResponse response = (SrcBookListResponse) result;
				// A failed load-more keeps the books already shown and only reports the error;
				// nextPage stays unchanged, so the same page is asked for again.
				listView.notifyMoreComplete();
				if (response != null) {
					if ("0".equals(response.getRet())) {
						List<StoreBook> pageBooks = response.getSrcbooklistinfo();
						if (pageBooks != null) {
							books.addAll(pageBooks);
						}
						adapter.notifyDataSetChanged();
						nextPage = response.getNextpage();
						if (TextUtils.isEmpty(nextPage)) {
							listView.setHasMore(false);
						} else {
							listView.setHasMore(true);
						}
					} else {
						String msg = response.getMsg();
						APUtil.toast(
								this,
								TextUtils.isEmpty(msg) ? getString(StringIds.network_error)
										: msg, Toast.LENGTH_SHORT);
					}
				} else {
					APUtil.toast(this, getString(StringIds.network_error),
							Toast.LENGTH_SHORT);
				}
			}
		}
	}

	@Override
	public void onActionUp(APActionBar ab) {
		finish();
	}

	@Override
	public void onAction(APActionBar ab, int actionId, View view) {

	}

	@Override
	public void onResume(boolean isFirstResume) {
		// Only the first resume triggers loading, so returning to this screen keeps the current
		// list.
		if (isFirstResume) {
			if (APUtil.isNetConnected(this)) {
				contentWidget.showLoading();
				loadFirstPage();
			} else {
				contentWidget.showEmpty();
				APUtil.toast(this, getString(StringIds.network_error),
						Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		StoreBook book = books.get(position);
		Intent intent = new Intent(this, BookDetailActivity.class);
		intent.putExtra("store_book", book);
		startActivity(intent);
	}

	@Override
	public void onContentReload() {
		// A reload from the content widget repeats the first-page load with the loading state
		// shown, or shows the empty state and an error when offline.
		if (APUtil.isNetConnected(this)) {
			contentWidget.showLoading();
			loadFirstPage();
		} else {
			contentWidget.showEmpty();
			APUtil.toast(this, getString(StringIds.network_error),
					Toast.LENGTH_SHORT);
		}
	}

}
