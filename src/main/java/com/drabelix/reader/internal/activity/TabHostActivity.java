/*
 * Main screen with four fragment tabs: bookshelf, bookstore, forum and user. A radio group of
 * checkable tab views drives selectTab. selectTab keeps currentTag, tells the old and new
 * fragments about the switch, and recolours the labels. onCreate also starts PhoneStateService and
 * sends an update check. Its result comes back through onAsyncTaskFinish as "upgrade" and may open
 * an upgrade dialog. The back key goes first to the current fragment, then to ExitUtil. Only if
 * both decline does it stop the phone-state service, pass unfinished downloads to a background
 * service and finish. exiting tells onDestroy whether to skip APUtil.handleExit.
 */
package com.drabelix.reader.internal.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lanlemex.util.APUtil;
import com.lanlemex.util.ExitUtil;
import com.lanlemex.widget.APFragment;
import com.lanlemex.widget.APPromptDialog;
import com.lanlemex.widget.APPromptDialog.Builder;
import com.lanlemex.widget.CheckableFrameLayout;
import com.lanlemex.widget.ExtRadioGroup;
import com.lanlemex.widget.ExtRadioGroup.OnCheckedChangeListener;
import com.lanlemex.widget.FragmentTabs;
import com.drabelix.reader.internal.AppHolder;
import com.drabelix.reader.internal.LayoutIds;
import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.LocalPrefs;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.component.DownloadBooksService;
import com.drabelix.reader.internal.component.PhoneStateService;
import com.drabelix.reader.internal.component.UpgradeAPKService;
import com.drabelix.reader.internal.fragment.BookShelfFragment;
import com.drabelix.reader.internal.fragment.CommunityFragment;
import com.drabelix.reader.internal.fragment.SearchFragment;
import com.drabelix.reader.internal.fragment.UserCenterFragment;
import com.drabelix.reader.internal.json.request.ClientUpdateRequest;
import com.drabelix.reader.internal.json.response.ClientUpdateResponse;
import com.drabelix.reader.internal.json.task.SimpleJsonTask;
import com.drabelix.reader.internal.task.BaseTask2;
import com.drabelix.reader.internal.task.TaskManager;
import com.drabelix.reader.internal.task.ChapterDownloadTask;

import java.util.ArrayList;
import java.util.List;

public class TabHostActivity extends BaseActivity implements 
		OnCheckedChangeListener {
	private ExtRadioGroup tabGroup;
	private FragmentTabs tabs;
	private CheckableFrameLayout bookshelfTab;
	private TextView bookshelfLabel;
	private CheckableFrameLayout bookstoreTab;
	private TextView bookstoreLabel;
	private CheckableFrameLayout forumTab;
	private TextView forumLabel;
	private CheckableFrameLayout userTab;
	private TextView userLabel;
	
	/**
	 * Tag of the tab last chosen by selectTab; the back key uses it to find the fragment that
	 * should handle back.
	 */
	private String currentTag;
	/**
	 * Set before this activity finishes itself through the back key. When true, onDestroy skips
	 * APUtil.handleExit.
	 */
	private boolean exiting;
	
	APPromptDialog upgradeDialog;
	/**
	 * Built once in onCreate; its exit() is asked after the current fragment declines a back
	 * press.
	 */
	private ExitUtil exitUtil;
	
	/**
	 * Cancels every unfinished book download held by the task manager. If updates are allowed,
	 * their book ids go to DownloadBooksService. Every task of type "type_download_book" is cast
	 * to ChapterDownloadTask. Finished tasks stay in the task manager.
	 */
	private void resumeDownloads() {
		ArrayList<String> bookIds = new ArrayList<String>();
		
		AppHolder holder = AppHolder.getInstance(this);
		TaskManager taskManager = holder.getTaskManager();
		List<BaseTask2> tasks = taskManager
				.getTasksByType("type_download_book");
		// The cast in this loop means the task manager must only hold ChapterDownloadTask objects
		// under "type_download_book".
		for(int i=0; i<tasks.size(); i++) {
			ChapterDownloadTask task = 
					(ChapterDownloadTask) tasks.get(i);
			if(!task.isFinished()) {
				task.cancel();
				taskManager.removeTask(task);
				bookIds.add(task.bookId);
			}
		}
		
		// When updates are not allowed, the cancelled tasks' book ids are dropped and no service
		// is started.
		if(bookIds.size() > 0) {
			if(LocalPrefs.canUpdate(this)) {
				//在后台服务中继续下载未完成的书籍
				Intent intent = 
						new Intent(this, DownloadBooksService.class);
				intent.putStringArrayListExtra("book_ids", bookIds);
				startService(intent);
				
				exiting = true;
			}
		}
	}
	
	//启动升级服务
	static void startUpgradeService(TabHostActivity activity, String url) {
		// The download address goes to UpgradeAPKService under the extra "url".
		Intent intent = new Intent(activity, UpgradeAPKService.class);
		intent.putExtra("url", url);
		activity.startService(intent);
	}
	
	private void selectTab(String tag) {
		// oldTag is captured before the branches below overwrite currentTag, so the switch check
		// can compare the two. An unknown or null tag matches no branch and leaves currentTag
		// unchanged.
		String oldTag = currentTag;
		if("tag_bookshelf".equals(tag)) {
			currentTag = tag;
			bookshelfTab.setChecked(true);
			tabs.setCurrentTabByTag(tag);
		} else if("tag_bookstore".equals(tag)) {
			currentTag = tag;
			bookstoreTab.setChecked(true);
			tabs.setCurrentTabByTag(tag);
		} else if("tag_forum".equals(tag)) {
			currentTag = tag;
			forumTab.setChecked(true);
			tabs.setCurrentTabByTag(tag);
		} else if("tag_user".equals(tag)) {
			currentTag = tag;
			userTab.setChecked(true);
			tabs.setCurrentTabByTag(tag);
		}
		
		//通知切换Fragment
		if(!currentTag.equals(oldTag)) {
			FragmentManager manager = getSupportFragmentManager();
			Fragment fragment = manager.findFragmentByTag(oldTag);
			if(fragment != null) {
				if(fragment instanceof APFragment) {
					((APFragment) fragment)
							.handleTabChanged(currentTag);
				}
			}
			
			fragment = manager.findFragmentByTag(currentTag);
			if(fragment != null) {
				if(fragment instanceof APFragment) {
					((APFragment) fragment)
							.handleTabChanged(currentTag);
				}
			}
		}
		
		// All labels are reset to the unselected raw color first. Then only the current tab gets
		// the color resource under LayoutIds.tabSelectedText.
		tag = currentTag;
		int textColor = 0xFF4D4D4D;
		bookshelfLabel.setTextColor(textColor);
		bookstoreLabel.setTextColor(textColor);
		forumLabel.setTextColor(textColor);
		userLabel.setTextColor(textColor);
		
		if("tag_bookshelf".equals(tag)) {
			bookshelfLabel.setTextColor(
					getResources().getColor(LayoutIds.tabSelectedText));
		} else if("tag_bookstore".equals(tag)) {
			bookstoreLabel.setTextColor(
					getResources().getColor(LayoutIds.tabSelectedText));
		} else if("tag_forum".equals(tag)) {
			forumLabel.setTextColor(
					getResources().getColor(LayoutIds.tabSelectedText));
		} else if("tag_user".equals(tag)) {
			userLabel.setTextColor(
					getResources().getColor(LayoutIds.tabSelectedText));
		}
	}
	
	@Override
	public void onAsyncTaskFinish(String taskName, Object result) {
		if(isFinishing()) {
			return;
		}
		
		// An upgrade prompt appears only when ret is "0", the server's vid differs from the local
		// version name, and the download url is non-empty. For example, local "1.2" against vid
		// "1.3" with a url shows the dialog, while equal versions show nothing.
		if("upgrade".equals(taskName)) {
			ClientUpdateResponse response = 
					(ClientUpdateResponse) result;
			if(response != null) {
				if("0".equals(response.getRet())) {
					String url = response.getDownloadurl();
					if(!APUtil.getVersionName(this)
							.equals(response.getVid()) 
							&& !TextUtils.isEmpty(url)) {
						// The left button's listener is built with this activity and the url; the
						// right one gets only the activity.
						Builder builder = Builder.from(this);
						upgradeDialog = builder
							.setMsg(response.getDescription())
							.setLeftButton("立即更新", 
								new TabHostUpgradeClickListener(this, url))
							.setRightButton("以后再说", 
								new TabHostDismissClickListener(this))
							.create();
						upgradeDialog.show();
					}
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(ExtRadioGroup group, int checkedId) {
		// The tab is worked out from the four views' checked state in a fixed order, not from
		// checkedId. The first checked view wins, and if none is checked the null tag leaves the
		// selection unchanged.
		String tag = null;
		if(bookshelfTab.isChecked()) {
			tag = "tag_bookshelf";
		} else if(bookstoreTab.isChecked()) {
			tag = "tag_bookstore";
		} else if(forumTab.isChecked()) {
			tag = "tag_forum";
		} else if(userTab.isChecked()) {
			tag = "tag_user";
		}
		selectTab(tag);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.tabHostLayout);
		
		exitUtil = ExitUtil.fromContext(this);
		
		tabs = (FragmentTabs) findViewById(ViewIds.tabs);
		tabGroup = (ExtRadioGroup) findViewById(ViewIds.tabGroup);
		bookshelfTab = (CheckableFrameLayout) 
				findViewById(ViewIds.bookshelfTab);
		bookstoreTab = (CheckableFrameLayout) 
				findViewById(ViewIds.bookstoreTab);
		forumTab = (CheckableFrameLayout) 
				findViewById(ViewIds.forumTab);
		userTab = (CheckableFrameLayout) 
				findViewById(ViewIds.userTab);
		bookshelfLabel = (TextView) findViewById(ViewIds.bookshelfLabel);
		bookstoreLabel = (TextView) findViewById(ViewIds.bookstoreLabel);
		forumLabel = (TextView) findViewById(ViewIds.forumLabel);
		userLabel = (TextView) findViewById(ViewIds.userLabel);
		
		// setup must run before addTab so the tabs know the fragment manager and the tabContent
		// container. Each tab gets its own empty Bundle.
		tabs.setup(this, getSupportFragmentManager(), ViewIds.tabContent);
		
		Bundle args = new Bundle();
		tabs.addTab("tag_bookshelf", BookShelfFragment.class, args);
		
		args = new Bundle();
		tabs.addTab("tag_bookstore", SearchFragment.class, args);
		
		args = new Bundle();
		tabs.addTab("tag_forum", CommunityFragment.class, args);
		
		args = new Bundle();
		tabs.addTab("tag_user", UserCenterFragment.class, args);
		
		// The listener is attached after all tabs exist, so a checked change can always find its
		// tab.
		tabGroup.setOnCheckedChangeListener(this);
		
		Intent intent = getIntent();
		if("todo_book_shelf".equals(intent.getStringExtra("todo"))) {
			selectTab("tag_bookshelf");
		} else {
			selectTab("tag_bookstore");
		}
		
		intent = new Intent(this, PhoneStateService.class);
		startService(intent);
		
		// The update check sends the local version name and the device model. Because the task is
		// named "upgrade", its result is routed to the matching branch of onAsyncTaskFinish.
		ClientUpdateRequest request = new ClientUpdateRequest(this);
		request.setVid(APUtil.getVersionName(this));
		request.setModel(Build.MODEL);
		SimpleJsonTask task = SimpleJsonTask.from(this, 
				"upgrade", this);
		task.configAndExecute(request, ClientUpdateResponse.class);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// When the back key closes this activity, exiting is already true, so handleExit runs only
		// when the activity is destroyed some other way.
		if(!exiting) {
			APUtil.handleExit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			result = true;
			FragmentManager manager = getSupportFragmentManager();
			Fragment fragment = 
					manager.findFragmentByTag(currentTag);
			boolean handled = false;
			// The current fragment gets the first chance to consume back; ExitUtil is only asked
			// if it declines.
			if(fragment != null && fragment instanceof APFragment) {
				handled = ((APFragment) fragment).handleBack();
			}
			
			if(!handled) {
				handled = exitUtil.exit();
			}
			
			// Reaching this point means neither the fragment nor ExitUtil took the press, so the
			// app is really leaving. Downloads are handed off before finish so their ids can still
			// be collected.
			if(!handled) {
				Intent intent = new Intent(this, PhoneStateService.class);
				stopService(intent);
				
				//处理下载任务
				resumeDownloads();
				
				exiting = true;
				
				finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
}
