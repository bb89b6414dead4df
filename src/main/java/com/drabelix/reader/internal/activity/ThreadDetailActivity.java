/*
 * Shows one forum thread and the first page of its replies. The first resume, or a reload from the
 * content widget, requests the thread under the task name "detail". A successful result fills the
 * author, title, time and body and then requests replies under "reply". Both results return
 * through onAsyncTaskFinish, told apart by name. Tapping reply goes through SignActivity (request
 * 1001) when logged out, then the compose screen (request 1002). An OK result from the compose
 * screen refreshes the replies. Titles in 《》 inside the body become clickable spans.
 */
package com.drabelix.reader.internal.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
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
import com.lanlemex.widget.ListLayout;
import com.lanlemex.widget.ListLayout.OnItemClickListener;
import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.LocalPrefs;
import com.drabelix.reader.internal.StringIds;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.adapter.ReplyAdapter;
import com.drabelix.reader.internal.json.entity.DiscussionInfo;
import com.drabelix.reader.internal.json.request.DiscussComentsListRequest;
import com.drabelix.reader.internal.json.request.DiscussContentRequest;
import com.drabelix.reader.internal.json.response.DiscussComentsListResponse;
import com.drabelix.reader.internal.json.response.DiscussContentResponse;
import com.drabelix.reader.internal.json.task.SimpleJsonTask;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThreadDetailActivity extends BaseActivity implements 
		View.OnClickListener, OnAsyncTaskListener, OnActionBarListener, 
		OnContentListener, OnItemClickListener {
	/**
	 * Read from the "thread_id" extra. It is sent with every request and passed to the reply and
	 * reply-list screens; if it is empty the activity finishes in onCreate.
	 */
	private String threadId;
	
	private APActionBar actionBar;
	private ContentWidget contentWidget;
	private ImageView avatarView;
	private TextView authorView;
	private TextView levelView;
	private TextView titleView;
	private TextView timeView;
	private TextView contentView;
	private Button replyButton;
	private LinearLayout repliesLayout;
	private ListLayout repliesList;
	/**
	 * Holds the last reply list from a successful "reply" result. It may be null when the server
	 * sends none.
	 */
	private List<DiscussionInfo> replies;
	private LinearLayout moreRepliesLayout;
	private Button moreRepliesButton;
	
	private void loadThread() {
		DiscussContentRequest request = 
				new DiscussContentRequest(this);
		request.setDisscussid(threadId);
		SimpleJsonTask task = SimpleJsonTask.from(this, 
				"detail", this);
		task.configAndExecute(request, DiscussContentResponse.class);
	}
	
	private void setContentText(String value) {
		if(!TextUtils.isEmpty(value)) {
			// Matches a 《…》 span with at least one character inside and one optional nested pair.
			// For example, in "看《三体》吧" it matches "《三体》", and in "《a《b》c》" it matches the whole
			// string. An empty "《》" is not matched.
			String pattern = "《[^《》]+《*[^《》]*》*[^《》]*》";
			Matcher matcher = Pattern.compile(pattern).matcher(value);
			
			SpannableString span = new SpannableString(value);
			while(matcher.find()) {
	            int start = matcher.start();
	            int end = matcher.end();
	            String title = matcher.group();
	            if(end > start) {
		            // The span gets the matched text with its brackets included.
		            ClickableSpan clickSpan = 
		            		new SearchSpanClickSpan(this, title);
		            span.setSpan(clickSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	            }
			}
			
			contentView.setText(span);
			// LinkMovementMethod is what lets the ClickableSpans receive taps on the TextView.
			contentView.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			contentView.setText(value);
		}
	}
	
	private void loadReplies() {
		DiscussComentsListRequest request = 
				new DiscussComentsListRequest(this);
		request.setDisscussid(threadId);
		// Only page 1 is fetched here; further pages are seen in ThreadReplyListActivity.
		request.setPage("1");
		SimpleJsonTask task = SimpleJsonTask.from(this, 
				"reply", this);
		task.configAndExecute(request, DiscussComentsListResponse.class);
	}
	
	private void openAddReply() {
		Intent intent = new Intent(this, 
				AddReplyForThreadActivity.class);
		intent.putExtra("thread_id", threadId);
		// Request code 1002 brings the compose result back to onActivityResult.
		startActivityForResult(intent, 1002);
	}
	
	@Override
	public void onAction(APActionBar actionBar, int actionId, View view) {
		;
	}

	@Override
	public void onActionUp(APActionBar actionBar) {
		finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, 
			Intent data) {
		// After sign-in the result code is ignored. Login state is checked directly, so a
		// completed sign-in goes straight on to the compose screen, and a cancelled one does
		// nothing.
		if(1001 == requestCode) {
			if(LocalPrefs.isLoggedIn(this)) {
				openAddReply();
			}
		} else if(1002 == requestCode) {
			// Only a RESULT_OK from the compose screen refreshes the replies. A refresh re-reads
			// page 1 and replaces the whole list.
			if(RESULT_OK == resultCode) {
				loadReplies();
			}
		}
	}
	
	@Override
	public void onAsyncTaskFinish(String taskName, Object result) {
		if(isFinishing()) {
			return;
		}
		
		if("detail".equals(taskName)) {
			DiscussContentResponse response = 
					(DiscussContentResponse) result;
			if(response != null) {
				// Success needs both ret "0" and a non-null thread body. Any other reply shows the
				// empty state and toasts the server's msg, or the generic load-failed text when
				// msg is empty.
				if("0".equals(response.getRet()) 
						&& (response.getDiscusscontent() != null)) {
					contentWidget.showContent();
					DiscussionInfo contentInfo = 
							response.getDiscusscontent();
					
					String url = "";
					if(contentInfo.getAuthor() != null &&
							contentInfo.getAuthor().getImage() != null) {
						url = contentInfo.getAuthor().getImage();
					}
					// An empty url loads nothing, which leaves the layout's avatar.
					Picasso.with(this).load(TextUtils.isEmpty(url) ? null : url).noPlaceholder()
							.skipMemoryCache()
							.into(avatarView);
					
					String author = "";
					if(contentInfo.getAuthor() != null && 
							contentInfo.getAuthor().getNickname() != null) {
						author = contentInfo.getAuthor().getNickname();
					}
					authorView.setText("楼主: " + author);
					
					String level = "";
					// The level is left empty when there is no author. An empty level hides the
					// level view rather than showing "LV".
					if(contentInfo.getAuthor() != null) {
						level = contentInfo.getAuthor().getLevel();
					}
					if(!TextUtils.isEmpty(level)) {
						levelView.setText("LV" + level);
					} else {
						levelView.setVisibility(View.GONE);
					}
					
					String title = contentInfo.getTitle() != null ? contentInfo.getTitle() : "";
					title = "标题: " + title;
					SpannableString span = new SpannableString(title);
					// The prefix "标题: " is 4 characters long. For the title "Hi", the text becomes
					// "标题: Hi", with grey over 0–4 and black over 4–6. An empty title leaves a
					// zero-length black span.
					int subStart = "标题: ".length();
		            ForegroundColorSpan colorSpan = 
		            		new ForegroundColorSpan(Color.GRAY);
		            span.setSpan(colorSpan, 0, subStart, 
		            		Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		            colorSpan = 
		            		new ForegroundColorSpan(Color.BLACK);
		            span.setSpan(colorSpan, subStart, title.length(), 
		            		Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		            titleView.setText(span);
					
					String time = "";
					if(contentInfo.getCreatedtime() != null) {
						// createdtime is taken as seconds and multiplied by 1000 for Date; a value
						// of 60 becomes 60000 ms. It is then formatted in the device's default
						// time zone.
						long millis = Long.parseLong(
								contentInfo.getCreatedtime()) * 1000;
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy/MM/dd HH:mm");
						time = format.format(new Date(millis));
					}
					timeView.setText("时间: " + time);
					
					setContentText(contentInfo.getText());
					
					// Replies are requested only after the thread itself loads, so a failed thread
					// load never shows replies.
					loadReplies();
				} else {
					contentWidget.showEmpty();
					
					String toast = response.getMsg();
					if(TextUtils.isEmpty(toast)) {
						toast = getString(StringIds.loadFailed);
					}
					APUtil.toast(this, toast, Toast.LENGTH_SHORT);
				}
			} else {
				contentWidget.showEmpty();
				APUtil.toast(this, getString(StringIds.loadFailed), 
						Toast.LENGTH_SHORT);
			}
		} else if("reply".equals(taskName)) {
			DiscussComentsListResponse replyResponse = 
					(DiscussComentsListResponse) result;
			if(replyResponse != null) {
				// A null response or a ret other than "0" leaves the reply views exactly as they
				// were.
				if("0".equals(replyResponse.getRet())) {
					replies = replyResponse.getCommentslist();
					if(replies != null && replies.size() > 0) {
						repliesLayout.setVisibility(View.VISIBLE);
						ReplyAdapter adapter = new ReplyAdapter(this, 
								replies);
						repliesList.setAdapter(adapter);
					} else {
						repliesLayout.setVisibility(View.GONE);
					}
					
					// A non-empty nextpage is the only signal that more replies exist; it shows
					// the button that opens the full list.
					if(!TextUtils.isEmpty(replyResponse.getNextpage())) {
						moreRepliesLayout.setVisibility(View.VISIBLE);
					} else {
						moreRepliesLayout.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		if(replyButton == view) {
			// The result is set to OK as soon as reply is tapped, whether or not anything is
			// posted later. The activity that opened this one sees RESULT_OK once that has
			// happened.
			setResult(RESULT_OK);			
			if(!LocalPrefs.isLoggedIn(this)) {
				Intent intent = new Intent(this, 
						SignActivity.class);
				// Request code 1001 lets onActivityResult continue to the compose screen after
				// login.
				startActivityForResult(intent, 1001);
			} else {
				openAddReply();
			}
		} else if(moreRepliesButton == view) {
			Intent intent = new Intent(this, 
					ThreadReplyListActivity.class);
			intent.putExtra("thread_id", threadId);
			startActivity(intent);
		}
	}
	
	@Override
	public void onContentReload() {
		// A reload repeats the first-resume check: with no network it shows the empty state and a
		// toast instead of sending a request.
		if(APUtil.isNetConnected(this)) {
			contentWidget.showLoading();
			loadThread();
		} else {
			contentWidget.showEmpty();
			APUtil.toast(this, getString(StringIds.loadFailed), 
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.threadDetailLayout);
		
		Intent intent = getIntent();
		if(intent != null) {
			threadId = intent.getStringExtra("thread_id");
		}
		
		// A missing or empty id ends the activity before any view is looked up or any listener is
		// attached.
		if(TextUtils.isEmpty(threadId)) {
			finish();
		} else {
			actionBar = (APActionBar) findViewById(ViewIds.actionBar);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle("主题内容");
			actionBar.setOnActionBarListener(this);
			
			contentWidget = (ContentWidget) findViewById(ViewIds.contentWidget);
			avatarView = (ImageView) findViewById(ViewIds.avatarView);
			authorView = (TextView) findViewById(ViewIds.authorView);
			levelView = (TextView) findViewById(ViewIds.levelView);
			titleView = (TextView) findViewById(ViewIds.titleView);
			timeView = (TextView) findViewById(ViewIds.timeView);
			contentView = (TextView) findViewById(ViewIds.contentView);
			replyButton = (Button) findViewById(ViewIds.replyButton);
			repliesLayout = (LinearLayout) findViewById(ViewIds.repliesLayout);
			repliesList = (ListLayout) findViewById(ViewIds.repliesList);
			moreRepliesLayout = (LinearLayout) findViewById(
					ViewIds.moreRepliesLayout);
			moreRepliesButton = 
					(Button) findViewById(ViewIds.moreRepliesButton);
			
			contentWidget.setOnContentListener(this);
			replyButton.setOnClickListener(this);
			repliesList.setOnItemClickListener(this);
			moreRepliesButton.setOnClickListener(this);
		}
	}

	@Override
	public void onItemClick(ListLayout listLayout, int position,
			View view) {
		;
	}

	@Override
	protected void onResume(boolean isFirst) {
		// The thread is fetched only on the first resume; later resumes reload nothing.
		if(isFirst) {
			if(APUtil.isNetConnected(this)) {
				contentWidget.showLoading();
				loadThread();
			} else {
				contentWidget.showEmpty();
				APUtil.toast(this, getString(StringIds.loadFailed), 
						Toast.LENGTH_SHORT);
			}
		}
	}
}
