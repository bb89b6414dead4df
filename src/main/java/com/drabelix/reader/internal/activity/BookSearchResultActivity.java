/*
 * Runs a keyword search against the store and shows the matching books in a paged list with
 * pull-to-refresh and load-more. The keyword and search type come from the launching intent, and
 * each request carries both. Results arrive through onAsyncTaskFinish under the tag "refresh" or
 * "more": a refresh replaces the books list and shows either the results or a no-results message,
 * a more appends, and nextPage keeps the token for the following page. Loading starts on the first
 * resume, and reload or pull-to-refresh repeat the first-page request when the network is
 * connected.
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
import com.drabelix.reader.internal.json.request.SearchBookListRequest;
import com.drabelix.reader.internal.json.response.SearchBookListResponse;
import com.drabelix.reader.internal.json.task.SimpleJsonTask;

import java.util.ArrayList;
import java.util.List;

public class BookSearchResultActivity extends BaseActivity implements
		OnItemClickListener, OnAsyncTaskListener, OnActionBarListener,
		OnContentListener, OnRefreshListener {

	private APActionBar actionBar;
	private ContentWidget contentWidget;
	private PTRListView listView;

	private StoreBookListAdapter adapter;
	private List<StoreBook> books;

	private String searchType;
	private String keyword;
	/**
	 * Token for the next page from the latest successful response; empty or null means the end has
	 * been reached.
	 */
	private String nextPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.activity_book_search_result);
		Intent intent = getIntent();
		if (intent != null) {
			keyword = intent.getStringExtra("key_search");
			searchType = intent.getStringExtra("search_type");
			// A missing or empty search type falls back to "0".
			if (TextUtils.isEmpty(searchType)) {
				searchType = "0";
			}
		}
		actionBar = (APActionBar) findViewById(ViewIds.action_bar);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The keyword appears in the title exactly as the intent gave it.
		actionBar.setTitle("搜索: " + keyword);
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
		SearchBookListRequest req = new SearchBookListRequest(this);
		req.setKeyword(keyword);
		req.setSearchtype(searchType);

		// The tag lets onAsyncTaskFinish tell a first-page result from a load-more result.
		SimpleJsonTask.from(this, "refresh", this).configAndExecute(req,
				SearchBookListResponse.class);
	}

	@Override
	public void onPTRRefresh() {
		if (APUtil.isNetConnected(this)) {
			loadFirstPage();
		} else {
			// No request is sent offline, so the refresh indicator is released here.
			listView.notifyRefreshComplete();
			APUtil.toast(this, getString(StringIds.network_error),
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onPTRMore() {
		if (APUtil.isNetConnected(this)) {

			SearchBookListRequest req = new SearchBookListRequest(this);
			req.setKeyword(keyword);
			req.setSearchtype(searchType);
			// Keyword and type are repeated with the saved page token, so the next page belongs to
			// the same search.
			req.setPage(nextPage);

			SimpleJsonTask.from(this, "more", this).configAndExecute(req,
					SearchBookListResponse.class);
		} else {
			listView.notifyMoreComplete();
			APUtil.toast(this, getString(StringIds.network_error), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onAsyncTaskFinish(String tag, Object result) {
		// Late results after finishing are ignored, so no view of a closing screen is updated.
		if (!isFinishing()) {
			if ("refresh".equals(tag)) {
				SearchBookListResponse response = (SearchBookListResponse) result;
				// Called before the response is checked, so the indicator stops whatever the
				// outcome.
				listView.notifyRefreshComplete();
				if (response != null) {
					// Only a ret of "0" counts as success; otherwise the server message is
					// toasted, or the network error text when it is empty.
					if ("0".equals(response.getRet())) {
						books.clear();
						List<StoreBook> pageBooks = response.getSearchbooklistinfo();
						if (pageBooks != null) {
							books.addAll(pageBooks);
						}
						// Only a non-empty first page shows the list and updates nextPage and the
						// load-more state; zero matches shows the no-results message instead and
						// leaves nextPage as it was.
						if (books.size() > 0) {
							contentWidget.showContent();
							adapter.notifyDataSetChanged();
							nextPage = response.getNextpage();
							// Example: a nextpage of "p2" keeps load-more on and the next
							// onPTRMore sends "p2"; an empty one turns it off.
							if (TextUtils.isEmpty(nextPage)) {
								listView.setHasMore(false);
							} else {
								listView.setHasMore(true);
							}
						} else {
							contentWidget.showEmpty("没有搜索到相关数据", false);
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
					APUtil.toast(this, getString(StringIds.network_error), Toast.LENGTH_SHORT);
				}
			} else if ("more".equals(tag)) {
				SearchBookListResponse response = (SearchBookListResponse) result;
				// A load-more failure leaves the shown books and nextPage untouched, so another
				// pull asks for the same page.
				listView.notifyMoreComplete();
				if (response != null) {
					if ("0".equals(response.getRet())) {
						List<StoreBook> pageBooks = response.getSearchbooklistinfo();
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
					APUtil.toast(this, getString(StringIds.network_error), Toast.LENGTH_SHORT);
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
		// Only the first resume starts the search, so coming back from a detail screen keeps the
		// results.
		if (isFirstResume) {
			if (APUtil.isNetConnected(this)) {
				contentWidget.showLoading();
				loadFirstPage();
			} else {
				contentWidget.showEmpty();
				APUtil.toast(this, getString(StringIds.network_error), Toast.LENGTH_SHORT);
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
		// Shows the loading state and repeats the first-page search, or the empty state and an
		// error when offline.
		if (APUtil.isNetConnected(this)) {
			contentWidget.showLoading();
			loadFirstPage();
		} else {
			contentWidget.showEmpty();
			APUtil.toast(this, getString(StringIds.network_error), Toast.LENGTH_SHORT);
		}
	}
}
