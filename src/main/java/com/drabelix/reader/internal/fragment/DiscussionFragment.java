/*
 * Shows a paged, pull-to-refresh list of discussion threads, filtered by a category and a sort
 * order picked from two dropdowns, and opens the sign-in, new-thread and thread-detail screens.
 * Every load builds a GeneralDiscussListRequest and runs it through SimpleJsonTask under the name
 * "refresh" or "more". "refresh" fetches page one and replaces the list, while "more" fetches the
 * stored next page and appends to it. onAsyncTaskFinish routes each result by that name. The
 * category, sort and nextPage fields are shared by both loaders, so a new selection applies to the
 * next request. Results from the three started screens return through onActivityResult, keyed by
 * request codes 1001 to 1003.
 */
package com.drabelix.reader.internal.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlemex.task.APAsyncTask.OnAsyncTaskListener;
import com.lanlemex.util.APUtil;
import com.lanlemex.widget.APActionBar;
import com.lanlemex.widget.APActionBar.OnActionBarListener;
import com.lanlemex.widget.ContentWidget;
import com.lanlemex.widget.ContentWidget.OnContentListener;
import com.lanlemex.widget.PTRListView;
import com.lanlemex.widget.PTRListView.OnRefreshListener;
import com.drabelix.reader.internal.DrawableIds;
import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.LocalPrefs;
import com.drabelix.reader.internal.StringIds;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.activity.AddThreadActivity;
import com.drabelix.reader.internal.activity.SignActivity;
import com.drabelix.reader.internal.activity.ThreadDetailActivity;
import com.drabelix.reader.internal.adapter.DiscussionAdapter;
import com.drabelix.reader.internal.entity.BookQuery;
import com.drabelix.reader.internal.json.entity.DiscussionInfo;
import com.drabelix.reader.internal.json.entity.UserInfo;
import com.drabelix.reader.internal.json.request.GeneralDiscussListRequest;
import com.drabelix.reader.internal.json.response.GeneralDiscussListResponse;
import com.drabelix.reader.internal.json.task.SimpleJsonTask;
import com.drabelix.reader.internal.widget.DropdownPopup;
import com.drabelix.reader.internal.widget.SelectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener for clicks, list items, async results, the action bar, content
 * reload, pull-to-refresh and dropdown events, so each callback must tell its sources apart by
 * view, flag or task name.
 */
public final class DiscussionFragment extends BaseFragment implements OnClickListener,
		OnItemClickListener, OnAsyncTaskListener, OnActionBarListener, OnContentListener,
		OnRefreshListener, SelectionListener {

	private APActionBar actionBar;
	private LinearLayout categorySpinner;
	private TextView categoryText;
	private ImageView categoryArrow;
	private LinearLayout sortSpinner;
	private TextView sortText;
	private ImageView sortArrow;
	private LinearLayout addThreadButton;

	/**
	 * One popup serves both spinners, and its key records which list it is showing.
	 */
	private DropdownPopup dropdownPopup;

	/**
	 * Holds the category value sent with each request. It starts as "1", which matches the first
	 * entry, "全部".
	 */
	private String category;
	private List<BookQuery> categoryItems;

	/**
	 * Holds the sort value sent with each request. It starts as "1", which matches "默认排序".
	 */
	private String sort;
	private List<BookQuery> sortItems;

	private ContentWidget contentWidget;
	private PTRListView listView;
	private DiscussionAdapter adapter;
	/**
	 * The adapter was built on this list, which is only changed in place and then followed by
	 * notifyDataSetChanged. Assigning a new list would cut it off from the adapter.
	 */
	private List<DiscussionInfo> discussions;
	/**
	 * Holds the page token from the last successful response, which onPTRMore sends as is. Null or
	 * empty means there are no further pages.
	 */
	private String nextPage;

	// 设置视图
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutIds2.fragment_discussion, container, false);

		actionBar = (APActionBar) view.findViewById(ViewIds.action_bar);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("综合讨论区");
		actionBar.setOnActionBarListener(this);

		contentWidget = (ContentWidget) view.findViewById(ViewIds.content_widget);
		listView = (PTRListView) view.findViewById(ViewIds.list_view);

		categorySpinner = (LinearLayout) view.findViewById(ViewIds.category_layout);
		categoryText = (TextView) view.findViewById(ViewIds.category_text);
		categoryArrow = (ImageView) view.findViewById(ViewIds.category_arrow);

		sortSpinner = (LinearLayout) view.findViewById(ViewIds.sort_layout);
		sortText = (TextView) view.findViewById(ViewIds.sort_text);
		sortArrow = (ImageView) view.findViewById(ViewIds.sort_arrow);

		addThreadButton = (LinearLayout) view.findViewById(ViewIds.add_thread_layout);

		contentWidget.setOnContentListener(this);

		categorySpinner.setOnClickListener(this);
		sortSpinner.setOnClickListener(this);
		addThreadButton.setOnClickListener(this);

		dropdownPopup = new DropdownPopup(getActivity());
		dropdownPopup.bind(view);
		dropdownPopup.setListener(this);

		// The category list depends on login state at call time. It is rebuilt before each time
		// the category dropdown is shown, so entries that need a login appear after signing in.
		categoryItems = new ArrayList<BookQuery>();
		fillCategoryItems();
		category = "1";

		sortItems = new ArrayList<BookQuery>();
		// In each BookQuery the key is the label shown and the title is the value sent. For
		// example, picking "最新回复" sets sortText to that label and sort to "4".
		sortItems.add(new BookQuery().setKey("默认排序").setTitle("1"));
		sortItems.add(new BookQuery().setKey("评论最多").setTitle("2"));
		sortItems.add(new BookQuery().setKey("最新回复").setTitle("4"));
		sort = "1";

		discussions = new ArrayList<DiscussionInfo>();
		adapter = new DiscussionAdapter(getActivity(), discussions);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		// Nothing loads here. The first fetch happens in onResume when isFirst is true.
		listView.setEnableRefresh(true);

		return view;
	}

	/**
	 * The list is cleared first, so repeated calls never add duplicates. A logged-out user sees
	 * only the single "全部" entry.
	 */
	private void fillCategoryItems() {
		categoryItems.clear();
		categoryItems.add(new BookQuery().setKey("全部").setTitle("1"));

		if (LocalPrefs.isLoggedIn(getActivity())) {
			categoryItems.add(new BookQuery().setKey("我的发帖").setTitle("2"));
			categoryItems.add(new BookQuery().setKey("我的回帖").setTitle("4"));
		}
	}

	@Override
	public void onEntrySelected(String flag, BookQuery query) {
		// These flag strings must match the keys passed to dropdownPopup.show in onClick. Either
		// selection reloads page one with the progress dialog shown.
		if ("spinner_for_category".equals(flag)) {
			categoryText.setText(query.getKey());
			category = query.getTitle();

			loadDiscussions(true);
		} else if ("spinner_for_sort".equals(flag)) {
			sortText.setText(query.getKey());
			sort = query.getTitle();

			loadDiscussions(true);
		}
	}

	@Override
	public void onVisibilityChanged(String flag, boolean visible) {
		if ("spinner_for_category".equals(flag)) {
			if (visible) {
				categoryArrow.setImageResource(DrawableIds.arrow_up);
			} else {
				categoryArrow.setImageResource(DrawableIds.arrow_down);
			}

			// Only one dropdown is shown at a time, so the other spinner's arrow is always set
			// back to pointing down.
			sortArrow.setImageResource(DrawableIds.arrow_down);
		} else if ("spinner_for_sort".equals(flag)) {
			if (visible) {
				sortArrow.setImageResource(DrawableIds.arrow_up);
			} else {
				sortArrow.setImageResource(DrawableIds.arrow_down);
			}

			categoryArrow.setImageResource(DrawableIds.arrow_down);
		}
	}

	// 打开发帖界面
	private void openAddThread() {
		// The result arrives in onActivityResult under 1002, and RESULT_OK reloads the list.
		startActivityForResult(new Intent(getActivity(), AddThreadActivity.class), 1002);
	}

	@Override
	public void onAction(APActionBar actionBar, int action, View view) {
	}

	// 返回
	@Override
	public void onActionUp(APActionBar actionBar) {
		getActivity().finish();
	}

	// 发帖和更新帖子列表
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1001 comes back from SignActivity. The result code is ignored, and login state is
		// checked again instead, so a successful sign-in continues to the new-thread screen and a
		// cancelled one does nothing.
		if (1001 == requestCode) {
			if (LocalPrefs.isLoggedIn(getActivity())) {
				openAddThread();
			}
		} else if (1002 == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				loadDiscussions(false);
			}
		} else if (1003 == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				loadDiscussions(false);
			}
		}
	}

	// 处理加载任务的回调结果
	@Override
	public void onAsyncTaskFinish(String taskName, Object result) {
		// The task can finish after the fragment has left its activity. Touching views or calling
		// getString at that point would fail, so the result is dropped.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		if ("refresh".equals(taskName)) {
			GeneralDiscussListResponse resp = (GeneralDiscussListResponse) result;
			// Called whether or not loadDiscussions showed a dialog, which covers the
			// pull-to-refresh and reload paths.
			dismissProgressDialog();
			listView.notifyRefreshComplete();

			if (resp != null) {
				// Only a ret of "0" counts as success. Any other value, including null, shows the
				// empty state and the server message, or the load_failed text when no message is
				// present.
				if ("0".equals(resp.getRet())) {
					contentWidget.showContent();

					discussions.clear();
					if (resp.getDiscusslist() != null) {
						discussions.addAll(resp.getDiscusslist());
					}
					adapter.notifyDataSetChanged();

					// hasMore follows nextPage. A value such as "2" enables loading more, and null
					// or "" disables it.
					nextPage = resp.getNextpage();
					if (TextUtils.isEmpty(nextPage)) {
						listView.setHasMore(false);
					} else {
						listView.setHasMore(true);
					}
				} else {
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
			GeneralDiscussListResponse resp = (GeneralDiscussListResponse) result;
			// A failed "more" load keeps the items already loaded and the content view, and only
			// shows a toast.
			listView.notifyMoreComplete();

			if (resp != null) {
				if ("0".equals(resp.getRet())) {
					if (resp.getDiscusslist() != null) {
						discussions.addAll(resp.getDiscusslist());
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

	// 下拉选择框和发帖按钮的点击
	@Override
	public void onClick(View v) {
		if (categorySpinner == v) {
			if (dropdownPopup.isShowing()) {
				// Clicking the same spinner while its dropdown is open closes it. If the sort
				// dropdown was open instead, the category list replaces it.
				if ("spinner_for_category".equals(dropdownPopup.getKey())) {
					dropdownPopup.hide();
				} else {
					fillCategoryItems();
					dropdownPopup.show("spinner_for_category", categoryItems);
				}
			} else {
				fillCategoryItems();
				dropdownPopup.show("spinner_for_category", categoryItems);
			}
		} else if (sortSpinner == v) {
			if (dropdownPopup.isShowing()) {
				if ("spinner_for_sort".equals(dropdownPopup.getKey())) {
					dropdownPopup.hide();
				} else {
					dropdownPopup.show("spinner_for_sort", sortItems);
				}
			} else {
				dropdownPopup.show("spinner_for_sort", sortItems);
			}
		} else if (addThreadButton == v) {
			// The popup is hidden before leaving the screen. A logged-out user goes to sign-in
			// first with code 1001, and the flow resumes in onActivityResult.
			dropdownPopup.hide();
			if (!LocalPrefs.isLoggedIn(getActivity())) {
				startActivityForResult(new Intent(getActivity(), SignActivity.class), 1001);
			} else {
				openAddThread();
			}
		}
	}

	// 加载帖子
	@Override
	public void onContentReload() {
		// Called by the content widget's reload action. It is the same as the first load, except
		// it runs whenever the user asks.
		if (APUtil.isNetConnected(getActivity())) {
			contentWidget.showLoading();
			loadDiscussions(false);
		} else {
			contentWidget.showEmpty();
			APUtil.toast(getActivity(), getString(StringIds.load_failed), Toast.LENGTH_SHORT);
		}
	}

	// 打开帖子详情
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked row's thread id is passed on, and code 1003 lets a RESULT_OK return refresh
		// the list.
		DiscussionInfo item = discussions.get(position);

		Intent intent = new Intent(getActivity(), ThreadDetailActivity.class);
		intent.putExtra("thread_id", item.getDisscussid());
		startActivityForResult(intent, 1003);
	}

	// 加载更多帖子
	@Override
	public void onPTRMore() {
		if (APUtil.isNetConnected(getActivity())) {
			GeneralDiscussListRequest req = new GeneralDiscussListRequest(getActivity());
			// Uses the stored token with the current filters. After a refresh, nextPage always
			// belongs to the filters that refresh used.
			req.setPage(nextPage);
			req.setCategory(category);
			req.setSort(sort);

			if (LocalPrefs.isLoggedIn(getActivity())) {
				// A uid is added only when logged in, matching loadDiscussions, which category
				// values that need a login rely on.
				req.setUid(UserInfo.readFromLocal(getActivity()).getUid());
			}

			SimpleJsonTask.from(getActivity(), "more", this).configAndExecute(req,
					GeneralDiscussListResponse.class);
		} else {
			// With no network, the load-more indicator must still be ended, or it would stay
			// spinning.
			listView.notifyMoreComplete();
			APUtil.toast(getActivity(), getString(StringIds.load_failed), Toast.LENGTH_SHORT);
		}
	}

	// 刷新帖子
	@Override
	public void onPTRRefresh() {
		if (APUtil.isNetConnected(getActivity())) {
			loadDiscussions(false);
		} else {
			// Likewise ends the pull indicator when there is no network, since no task will call
			// notifyRefreshComplete.
			listView.notifyRefreshComplete();
			APUtil.toast(getActivity(), getString(StringIds.load_failed), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onResume(boolean isFirst) {
		// The list loads only on the first resume. Later resumes keep what is already shown.
		if (isFirst) {
			if (APUtil.isNetConnected(getActivity())) {
				contentWidget.showLoading();
				loadDiscussions(false);
			} else {
				contentWidget.showEmpty();
				APUtil.toast(getActivity(), getString(StringIds.load_failed), Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 加载帖子
	 */
	private void loadDiscussions(boolean show) {
		// Always requests page "1" under the "refresh" name, so the result replaces the list. The
		// show flag only controls the progress dialog, which is opened after the task starts and
		// closed in onAsyncTaskFinish.
		GeneralDiscussListRequest req = new GeneralDiscussListRequest(getActivity());
		req.setPage("1");
		req.setCategory(category);
		req.setSort(sort);

		if (LocalPrefs.isLoggedIn(getActivity())) {
			req.setUid(UserInfo.readFromLocal(getActivity()).getUid());
		}

		SimpleJsonTask.from(getActivity(), "refresh", this).configAndExecute(req,
				GeneralDiscussListResponse.class);

		if (show) {
			showProgressDialog(getString(StringIds.loading));
		}
	}

}
