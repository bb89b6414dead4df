/*
 * Shows one category's store books in a pull-to-refresh list that loads further pages and opens a
 * book's detail screen when a row is tapped. onCreateView reads the category and sort ids from the
 * arguments and gives the books list to the adapter. The first resume, a content reload and a
 * pull-down all call loadBooks, which sends a request tagged "refresh"; reaching the end sends one
 * tagged "more" that carries nextPage. Both tags come back to onAsyncTaskFinish, which replaces
 * the list for "refresh" and appends for "more", then stores the response's next-page value for
 * the following request.
 */
package com.drabelix.reader.internal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.drabelix.reader.internal.activity.BookDetailActivity;
import com.drabelix.reader.internal.adapter.StoreBookListAdapter;
import com.drabelix.reader.internal.json.entity.StoreBook;
import com.drabelix.reader.internal.json.request.CategoryBookListRequest;
import com.drabelix.reader.internal.json.response.CategoryBookListResponse;
import com.drabelix.reader.internal.json.task.SimpleJsonTask;

import java.util.ArrayList;
import java.util.List;

public class BookListFragment extends BaseFragment implements OnItemClickListener,
		OnAsyncTaskListener, OnActionBarListener, OnContentListener, OnRefreshListener {

	private ContentWidget contentWidget;
	
	private PTRListView listView;
	
	/**
	 * The same instance is handed to the adapter, and each change to it is followed by
	 * notifyDataSetChanged.
	 */
	private List<StoreBook> books;
	
	private StoreBookListAdapter adapter;
	
	/**
	 * Read from the "id" argument; it stays null when the fragment has no arguments and is sent
	 * unchanged on every request.
	 */
	private String categoryId;
	
	/**
	 * Read from the "sort_id" argument, with the same null rule as categoryId.
	 */
	private String sortId;
	
	/**
	 * Page token from the last successful response. Empty or null means there is no further page.
	 */
	private String nextPage;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(LayoutIds2.fragment_book_list, container, false);
		Bundle args = getArguments();
		if (args != null) {
			categoryId = args.getString("id");
			sortId = args.getString("sort_id");
		}
		contentWidget = (ContentWidget)rootView.findViewById(ViewIds.content_widget);
		listView = (PTRListView)rootView.findViewById(ViewIds.list_view);
		contentWidget.setOnContentListener(this);
		// Created before the adapter so that the adapter and onItemClick index the same rows.
		books = new ArrayList<StoreBook>();
		adapter = new StoreBookListAdapter(getActivity(), books);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		listView.setEnableRefresh(true);
		return rootView;
	}

	@Override
	public void onResume(boolean isFirst) {
		// Loads the first page on the first resume only.
		if (isFirst) {
			if (APUtil.isNetConnected(getActivity())) {
				// The loading state is set before the request; a successful "refresh" result later
				// switches it to content, and any failure switches it to the empty state.
				contentWidget.showLoading();
				loadBooks();
			} else {
				contentWidget.showEmpty();
				APUtil.toast(getActivity(), getString(StringIds.load_failed), Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void onContentReload() {
		// Takes the same path as the first resume, so a reload replaces the whole list rather than
		// appending to it.
		if (APUtil.isNetConnected(getActivity())) {
			contentWidget.showLoading();
			loadBooks();
		} else {
			contentWidget.showEmpty();
			APUtil.toast(getActivity(), getString(StringIds.load_failed), Toast.LENGTH_SHORT);
		}
	}
	
	@Override
	public void onAction(APActionBar actionBar, int position, View actionView) {
	}

	@Override
	public void onActionUp(APActionBar actionBar) {
	}

	@Override
	public void onAsyncTaskFinish(String asyncId, Object result) {
		// Results can arrive after the fragment has lost its activity; returning early keeps
		// getString and the views from being used then.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		// The tag given to SimpleJsonTask.from separates a first-page load from a next-page load.
		// Any other tag is ignored.
		if ("refresh".equals(asyncId)) {
			CategoryBookListResponse response = (CategoryBookListResponse)result;
			// The indicator is stopped before the result is checked, so it ends on success, on a
			// server error and on a null response alike.
			listView.notifyRefreshComplete();
			if (response != null) {
				// Only a ret of "0" counts as success. Any other value shows the empty state and
				// toasts the server's msg, or load_failed when msg is empty.
				if ("0".equals(response.getRet())) {
					contentWidget.showContent();
					// Clearing first makes a refresh replace the list; a null info list leaves it
					// empty but still shows content.
					books.clear();
					if (response.getCategorybooklistinfo() != null) {
						books.addAll(response.getCategorybooklistinfo());
					}
					adapter.notifyDataSetChanged();
					// Example: nextpage "p2" turns hasMore on and the next onPTRMore sends page
					// "p2"; an empty or null nextpage turns it off.
					nextPage = response.getNextpage();
					if (TextUtils.isEmpty(nextPage)) {
						listView.setHasMore(false);
					} else {
						listView.setHasMore(true);
					}
				} else {
					contentWidget.showEmpty();
					String msg = response.getMsg();
					if (TextUtils.isEmpty(msg)) {
						msg = getString(StringIds.load_failed);
					}
					APUtil.toast(getActivity(), msg, Toast.LENGTH_SHORT);
				}
			} else {
				contentWidget.showEmpty();
				APUtil.toast(getActivity(), getString(StringIds.load_failed), Toast.LENGTH_SHORT);
			}
		} else if ("more".equals(asyncId)) {
			CategoryBookListResponse response = (CategoryBookListResponse)result;
			// Unlike a refresh, a failed next page leaves the content and the rows already loaded
			// in place and only shows a toast.
			listView.notifyMoreComplete();
			if (response != null) {
				if ("0".equals(response.getRet())) {
					if (response.getCategorybooklistinfo() != null) {
						books.addAll(response.getCategorybooklistinfo());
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
					if (TextUtils.isEmpty(msg)) {
						msg = getString(StringIds.load_failed);
					}
					APUtil.toast(getActivity(), msg, Toast.LENGTH_SHORT);
				}
			} else {
				APUtil.toast(getActivity(), getString(StringIds.load_failed), Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void onPTRRefresh() {
		if (APUtil.isNetConnected(getActivity())) {
			loadBooks();
		} else {
			// Offline, no task starts, so the indicator has to be stopped here.
			listView.notifyRefreshComplete();
			APUtil.toast(getActivity(), getString(StringIds.load_failed), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onPTRMore() {
		if (APUtil.isNetConnected(getActivity())) {
			CategoryBookListRequest request = new CategoryBookListRequest(getActivity());
			request.setId(categoryId);
			request.setSortid(sortId);
			// The category and sort ids are sent again so the next page comes from the same
			// listing.
			request.setPage(nextPage);
			SimpleJsonTask.from(getActivity(), "more", this).configAndExecute(request, CategoryBookListResponse.class);
		} else {
			// Ends the load-more state, since no task will report back.
			listView.notifyMoreComplete();
			APUtil.toast(getActivity(), getString(StringIds.load_failed), Toast.LENGTH_SHORT);
		}
	}
	
	private void loadBooks() {
		// No page is set, so this asks for the first page; the "refresh" tag routes the result to
		// the branch that replaces the list.
		CategoryBookListRequest request = new CategoryBookListRequest(getActivity());
		request.setId(categoryId);
		request.setSortid(sortId);
		SimpleJsonTask.from(getActivity(), "refresh", this).configAndExecute(request, CategoryBookListResponse.class);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is used directly as an index into books.
		StoreBook book = books.get(position);
		Intent intent = new Intent(getActivity(), BookDetailActivity.class);
		intent.putExtra("store_book", book);
		startActivity(intent);
	}
}
