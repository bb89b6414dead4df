/*
 * Shows the replies of one discussion thread, named by the thread_id intent extra, in a
 * pull-to-refresh list. The first page is fetched with tag reply and page 1 on first resume, on
 * content reload or on pull refresh; later pages use tag reply_more and the page token from the
 * last response. onAsyncTaskFinish routes results by tag: reply replaces the list and reply_more
 * appends to it, and on success both set whether more pages exist. A network check runs before
 * every request, and failures show as toasts.
 */
package com.drabelix.reader.internal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lanlemex.task.APAsyncTask;
import com.lanlemex.util.APUtil;
import com.lanlemex.widget.APActionBar;
import com.lanlemex.widget.ContentWidget;
import com.lanlemex.widget.PTRListView;
import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.StringIds;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.adapter.ReplyAdapter;
import com.drabelix.reader.internal.json.entity.DiscussionInfo;
import com.drabelix.reader.internal.json.request.DiscussComentsListRequest;
import com.drabelix.reader.internal.json.response.DiscussComentsListResponse;
import com.drabelix.reader.internal.json.task.SimpleJsonTask;

import java.util.ArrayList;
import java.util.List;

public class ThreadReplyListActivity extends BaseActivity implements
		View.OnClickListener, APAsyncTask.OnAsyncTaskListener,
		APActionBar.OnActionBarListener, ContentWidget.OnContentListener,
		PTRListView.OnRefreshListener {

	// ui widgets on page
	private APActionBar actionBar;
	/**
	 * Switches between the loading, content and empty states around the list; onContentReload is
	 * its retry hook.
	 */
	private ContentWidget contentWidget;
	private PTRListView listView;

	/**
	 * List handed to the adapter; it is cleared on a first-page result and appended to on further
	 * pages.
	 */
	private List<DiscussionInfo> discussions;
	private ReplyAdapter adapter;
	private String threadId;
	/**
	 * Page token from the latest successful response; it is null until one arrives and empty when
	 * there are no more pages.
	 */
	private String nextPage;

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.threadReplyList);

		Intent intent = getIntent();
		if (intent != null) {
			threadId = intent.getStringExtra("thread_id");
		}
		// Without a thread id nothing can be requested, so the activity closes before the widgets
		// are looked up.
		if (TextUtils.isEmpty(threadId)) {
			finish();
			return;
		}

		actionBar = (APActionBar) findViewById(ViewIds.actionBar);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("主题回复");
		actionBar.setOnActionBarListener(this);

		contentWidget = (ContentWidget) findViewById(ViewIds.contentWidget);
		listView = (PTRListView) findViewById(ViewIds.listView);
		contentWidget.setOnContentListener(this);

		// init discussion list view
		discussions = new ArrayList<DiscussionInfo>();
		adapter = new ReplyAdapter(this, discussions);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setEnableRefresh(true);
	}

	/** {@inheritDoc} */
	@Override
	protected void onResume(boolean isFirstAttach) {
		// Loading only on the first attach keeps later resumes from refetching and resetting the
		// list.
		if (isFirstAttach) {
			if (APUtil.isNetConnected(this)) {
				contentWidget.showLoading();
				loadReplies();
			} else {
				contentWidget.showEmpty();
				APUtil.toast(this, getString(StringIds.networkError),
						Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Always asks for page 1 under tag reply, so its result replaces the whole list.
	 */
	private void loadReplies() {
		DiscussComentsListRequest request = new DiscussComentsListRequest(this);
		request.setDisscussid(threadId);
		request.setPage("1");
		SimpleJsonTask.from(this, "reply", this).configAndExecute(request,
				DiscussComentsListResponse.class);
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {

	}

	/** {@inheritDoc} */
	@Override
	public void onAction(APActionBar bar, int actionId, View actionView) {

	}

	/** {@inheritDoc} */
	@Override
	public void onActionUp(APActionBar bar) {
		finish();
	}

	/** {@inheritDoc} */
	@Override
	public void onAsyncTaskFinish(String tag, Object result) {
		// Results arriving after the activity began finishing are dropped.
		if (isFinishing()) {
			return;
		}
		if ("reply".equals(tag)) {
			DiscussComentsListResponse response = (DiscussComentsListResponse) result;
			// Ends the refresh indicator before the response is checked, so it also stops on
			// failure.
			listView.notifyRefreshComplete();
			if (response != null) {
				// A ret of 0 marks success; anything else shows the server message, or the network
				// error text when that message is empty.
				if ("0".equals(response.getRet())) {
					contentWidget.showContent();
					// Clearing first makes a refresh replace the old replies instead of
					// duplicating them; a null list leaves it empty.
					discussions.clear();
					List<DiscussionInfo> commentslist = response.getCommentslist();
					if (commentslist != null) {
						discussions.addAll(commentslist);
					}
					adapter.notifyDataSetChanged();
					nextPage = response.getNextpage();
					// An empty or null next page turns loading more off.
					if (TextUtils.isEmpty(nextPage)) {
						listView.setHasMore(false);
					} else {
						listView.setHasMore(true);
					}
				} else {
					contentWidget.showEmpty();
					String msg = response.getMsg();
					if (TextUtils.isEmpty(msg)) {
						msg = getString(StringIds.networkError);
					}
					APUtil.toast(this, msg, Toast.LENGTH_SHORT);
				}
			} else {
				contentWidget.showEmpty();
				APUtil.toast(this, getString(StringIds.networkError),
						Toast.LENGTH_SHORT);
			}
		} else if ("reply_more".equals(tag)) {
			DiscussComentsListResponse response = (DiscussComentsListResponse) result;
			// Ends the load-more indicator whatever the outcome.
			listView.notifyMoreComplete();
			if (response != null) {
				if ("0".equals(response.getRet())) {
					List<DiscussionInfo> commentslist = response.getCommentslist();
					if (commentslist != null) {
						discussions.addAll(commentslist);
					}
					adapter.notifyDataSetChanged();
					nextPage = response.getNextpage();
					if (TextUtils.isEmpty(nextPage)) {
						listView.setHasMore(false);
					} else {
						listView.setHasMore(true);
					}
				} else {
					// Unlike the first page, a failed further page keeps the current content
					// rather than showing the empty state.
					String msg = response.getMsg();
					if (TextUtils.isEmpty(msg)) {
						msg = getString(StringIds.networkError);
					}
					APUtil.toast(this, msg, Toast.LENGTH_SHORT);
				}
			} else {
				APUtil.toast(this, getString(StringIds.networkError),
						Toast.LENGTH_SHORT);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onContentReload() {
		if (APUtil.isNetConnected(this)) {
			contentWidget.showLoading();
			loadReplies();
		} else {
			contentWidget.showEmpty();
			APUtil.toast(this, getString(StringIds.networkError),
					Toast.LENGTH_SHORT);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onPTRRefresh() {
		// Pull refresh skips showLoading and keeps the list visible; offline,
		// notifyRefreshComplete runs at once because no result will arrive to call it.
		if (APUtil.isNetConnected(this)) {
			loadReplies();
		} else {
			listView.notifyRefreshComplete();
			APUtil.toast(this, getString(StringIds.networkError),
					Toast.LENGTH_SHORT);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onPTRMore() {
		if (APUtil.isNetConnected(this)) {
			DiscussComentsListRequest request = new DiscussComentsListRequest(this);
			request.setDisscussid(threadId);
			// Requests the page token saved by the last successful result rather than a counted
			// page number.
			request.setPage(nextPage);
			SimpleJsonTask.from(this, "reply_more", this).configAndExecute(request,
					DiscussComentsListResponse.class);
		} else {
			listView.notifyMoreComplete();
			APUtil.toast(this, getString(StringIds.networkError),
					Toast.LENGTH_SHORT);
		}
	}
}
