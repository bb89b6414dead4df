/*
 * Loads the list of book categories into a pull-to-refresh list and opens a category screen when a
 * row is tapped. The first resume, a content reload and a pull-down all call loadCategories, which
 * sends one request tagged "refresh". onAsyncTaskFinish handles only that tag and replaces the
 * categories list that onCreateView handed to the adapter. There is no paging, so the load-more
 * callback does nothing.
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
import com.drabelix.reader.internal.activity.BookCategoryActivity;
import com.drabelix.reader.internal.adapter.CategoryAdapter;
import com.drabelix.reader.internal.json.entity.BookCategory;
import com.drabelix.reader.internal.json.request.CategoryListRequest;
import com.drabelix.reader.internal.json.response.CategoryListResponse;
import com.drabelix.reader.internal.json.task.SimpleJsonTask;

import java.util.ArrayList;
import java.util.List;

public class CategoryListFragment extends BaseFragment implements OnItemClickListener,
		OnAsyncTaskListener, OnActionBarListener, OnContentListener, OnRefreshListener {

	private ContentWidget contentWidget;
	
	private PTRListView listView;
	
	/**
	 * Same instance given to the adapter; it is changed only in onAsyncTaskFinish, and each change
	 * is followed by notifyDataSetChanged.
	 */
	private List<BookCategory> categories;
	
	private CategoryAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(LayoutIds2.fragment_category_list, container, false);
		contentWidget = (ContentWidget)rootView.findViewById(ViewIds.content_widget);
		listView = (PTRListView)rootView.findViewById(ViewIds.list_view);
		contentWidget.setOnContentListener(this);
		// Built before the adapter so that the adapter and onItemClick read the same rows.
		categories = new ArrayList<BookCategory>();
		adapter = new CategoryAdapter(getActivity(), categories);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		listView.setEnableRefresh(true);
		return rootView;
	}

	@Override
	public void onResume(boolean isFirst) {
		// Fetches on the first resume only, and shows the loading state while it runs.
		if (isFirst) {
			if (APUtil.isNetConnected(getActivity())) {
				contentWidget.showLoading();
				loadCategories();
			} else {
				contentWidget.showEmpty();
				APUtil.toast(getActivity(), getString(StringIds.load_failed), Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void onContentReload() {
		// Shows loading and fetches again. When offline it falls back to the empty state with a
		// toast and sends no request.
		if (APUtil.isNetConnected(getActivity())) {
			contentWidget.showLoading();
			loadCategories();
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
		// Drops the result when there is no activity or it is finishing, because getString and the
		// views need a live activity.
		if (getActivity() != null && !getActivity().isFinishing()) {
			// Only the "refresh" tag is ever sent from here, so any other tag is ignored.
			if ("refresh".equals(asyncId)) {
				CategoryListResponse response = (CategoryListResponse)result;
				// The pull indicator stops before the result is checked, so it ends on every
				// outcome, a null response included.
				listView.notifyRefreshComplete();
				if (response != null) {
					// Only ret "0" counts as success. Otherwise the server's msg is toasted, or
					// load_failed when msg is empty, and the empty state replaces any rows shown
					// before.
					if ("0".equals(response.getRet())) {
						contentWidget.showContent();
						// Cleared first so that each refresh replaces the list; a null info list
						// leaves it empty while content is still shown.
						categories.clear();
						if (response.getCategorylistinfo() != null) {
							categories.addAll(response.getCategorylistinfo());
						}
						adapter.notifyDataSetChanged();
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
			}
		}
	}

	@Override
	public void onPTRRefresh() {
		if (APUtil.isNetConnected(getActivity())) {
			loadCategories();
		} else {
			// Offline, no task starts, so nothing else would end the indicator.
			listView.notifyRefreshComplete();
			APUtil.toast(getActivity(), getString(StringIds.load_failed), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Empty because categories load in a single request with no next page.
	 */
	@Override
	public void onPTRMore() {
	}
	
	private void loadCategories() {
		// The request takes no parameters, so every load asks for the same list.
		CategoryListRequest request = new CategoryListRequest(getActivity());
		SimpleJsonTask.from(getActivity(), "refresh", this).configAndExecute(request, CategoryListResponse.class);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows map to positions in categories one to one, and the category's id and title go to
		// BookCategoryActivity as the "id" and "title" extras.
		BookCategory category = categories.get(position);
		Intent intent = new Intent(getActivity(), BookCategoryActivity.class);
		intent.putExtra("id", category.getId());
		intent.putExtra("title", category.getTitle());
		startActivity(intent);
	}
}
