/*
 * Shows a paged list of recommended store books with pull-to-refresh and load-more, and opens a
 * book's detail screen when a row is tapped. loadBooks requests the first page under the "refresh"
 * tag, and onPTRMore requests nextPage under the "more" tag. onAsyncTaskFinish replaces the books
 * list for the first tag and appends for the second, then stores the new next-page value. Requests
 * carry no filter, only a page on later loads.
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
import com.drabelix.reader.internal.json.request.RecommendedBookListRequest;
import com.drabelix.reader.internal.json.response.RecommendedBookListResponse;
import com.drabelix.reader.internal.json.task.SimpleJsonTask;

import java.util.ArrayList;
import java.util.List;

public class RecommendedBookFragment extends BaseFragment implements OnItemClickListener, OnAsyncTaskListener,
		OnActionBarListener, OnContentListener, OnRefreshListener {

	private ContentWidget contentWidget;
	private PTRListView listView;
	/**
	 * Bound to books in onCreateView; it needs notifyDataSetChanged after each change to that
	 * list.
	 */
	private StoreBookListAdapter adapter;
	/**
	 * Changed only in onAsyncTaskFinish, by clear plus addAll on refresh and by addAll alone on
	 * more.
	 */
	private List<StoreBook> books;
	/**
	 * Token returned by the last successful load. An empty value turns hasMore off.
	 */
	private String nextPage;

	// 设置视图
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutIds2.fragment_recommended_book, container, false);

		contentWidget = (ContentWidget) view.findViewById(ViewIds.content_widget);
		listView = (PTRListView) view.findViewById(ViewIds.list_view);
		contentWidget.setOnContentListener(this);

		// Created before the adapter so that the adapter and onItemClick index the same rows.
		books = new ArrayList<StoreBook>();
		adapter = new StoreBookListAdapter(getActivity(), books);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		listView.setEnableRefresh(true);

		return view;
	}

	@Override
	public void onAction(APActionBar actionBar, int action, View view) {
	}

	@Override
	public void onActionUp(APActionBar actionBar) {
	}

	// 处理加载任务的回调结果
	@Override
	public void onAsyncTaskFinish(String taskName, Object result) {
		// A result can arrive after the activity is gone or finishing; stopping here keeps
		// getString and the views from being used then.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		if ("refresh".equals(taskName)) {
			RecommendedBookListResponse resp = (RecommendedBookListResponse) result;
			// The refresh indicator stops before the response is checked, so it ends on every
			// outcome.
			listView.notifyRefreshComplete();

			if (resp != null) {
				// Only ret "0" counts as success.
				if ("0".equals(resp.getRet())) {
					contentWidget.showContent();

					// Cleared first so a refresh replaces the rows; a null info list leaves the
					// list empty while content is shown.
					books.clear();
					if (resp.getRecommendedbooklistinfo() != null) {
						books.addAll(resp.getRecommendedbooklistinfo());
					}
					adapter.notifyDataSetChanged();

					// Example: nextpage "p2" sets hasMore to true and the next onPTRMore sends
					// page "p2"; an empty or null value sets it to false.
					nextPage = resp.getNextpage();
					if (TextUtils.isEmpty(nextPage)) {
						listView.setHasMore(false);
					} else {
						listView.setHasMore(true);
					}
				} else {
					// A failed refresh shows the empty state even if earlier rows were loaded, and
					// toasts msg, or load_failed when msg is empty.
					contentWidget.showEmpty();

					String msg = resp.getMsg();
					if (TextUtils.isEmpty(msg)) {
						msg = getString(StringIds.load_failed);
					}
					APUtil.toast(getActivity(), msg, Toast.LENGTH_SHORT);
				}
			} else {
				contentWidget.showEmpty();
				APUtil.toast(getActivity(), getString(StringIds.load_failed), Toast.LENGTH_SHORT);
			}
		} else if ("more".equals(taskName)) {
			RecommendedBookListResponse resp = (RecommendedBookListResponse) result;
			// Ends the load-more state before the checks, so a null response also clears it.
			listView.notifyMoreComplete();

			// On any failure here the rows already loaded stay visible; only a toast is shown.
			if (resp != null) {
				if ("0".equals(resp.getRet())) {
					if (resp.getRecommendedbooklistinfo() != null) {
						// Appended after the existing rows, in response order.
						books.addAll(resp.getRecommendedbooklistinfo());
					}
					adapter.notifyDataSetChanged();

					nextPage = resp.getNextpage();
					if (TextUtils.isEmpty(nextPage)) {
						listView.setHasMore(false);
					} else {
						listView.setHasMore(true);
					}			
				} else {
					String msg = resp.getMsg();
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
	public void onContentReload() {
		// Shows loading and reloads the first page; offline it shows the empty state and sends
		// nothing.
		if (APUtil.isNetConnected(getActivity())) {
			contentWidget.showLoading();
			loadBooks();
		} else {
			contentWidget.showEmpty();
			APUtil.toast(getActivity(), getString(StringIds.load_failed), Toast.LENGTH_SHORT);
		}
	}

	// 跳转到书籍详情
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is used directly as an index into books.
		StoreBook book = books.get(position);

		Intent intent = new Intent(getActivity(), BookDetailActivity.class);
		intent.putExtra("store_book", book);
		startActivity(intent);
	}

	// 加载更多
	@Override
	public void onPTRMore() {
		if (APUtil.isNetConnected(getActivity())) {
			RecommendedBookListRequest req = new RecommendedBookListRequest(getActivity());
			// Carries the token from the last successful response; no other field is set.
			req.setPage(nextPage);

			SimpleJsonTask.from(getActivity(), "more", this).configAndExecute(req,
					RecommendedBookListResponse.class);
		} else {
			// No request was started, so the load-more state is ended here.
			listView.notifyMoreComplete();
			APUtil.toast(getActivity(), getString(StringIds.load_failed), Toast.LENGTH_SHORT);
		}
	}

	// 刷新
	@Override
	public void onPTRRefresh() {
		if (APUtil.isNetConnected(getActivity())) {
			// Goes to the first page like a reload but without showLoading; the pull indicator is
			// stopped later in onAsyncTaskFinish.
			loadBooks();
		} else {
			listView.notifyRefreshComplete();
			APUtil.toast(getActivity(), getString(StringIds.load_failed), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onResume(boolean isFirst) {
		// The list loads only on the first resume.
		if (isFirst) {
			if (APUtil.isNetConnected(getActivity())) {
				// The loading state set here is replaced by showContent or showEmpty when the
				// "refresh" result comes back.
				contentWidget.showLoading();
				loadBooks();
			} else {
				contentWidget.showEmpty();
				APUtil.toast(getActivity(), getString(StringIds.load_failed), Toast.LENGTH_SHORT);
			}
		}
	}

	private void loadBooks() {
		// No page is set, so this asks for the first page; the "refresh" tag routes the result to
		// the replacing branch.
		RecommendedBookListRequest req = new RecommendedBookListRequest(getActivity());

		SimpleJsonTask.from(getActivity(), "refresh", this).configAndExecute(req,
				RecommendedBookListResponse.class);
	}

}
