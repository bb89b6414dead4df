/*
 * Drives the forum screens end to end under Robolectric. Each test first creates users, threads
 * and replies by posting JSON actions to the server through AppRun.post. It then opens the thread
 * list through the splash and tab screens and checks what the list, detail, reply-list and compose
 * screens show. The run, forum and list fields are shared by the helpers: start makes a new AppRun
 * per test, stop ends it, and openForum must run before any helper that reads forum or list.
 * Compose actions sign in on the app's own screen through run.signIn, and results of finished
 * compose screens are handed back with receiveResult.
 */
package com.drabelix.reader.internal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.drabelix.reader.internal.AppRun;
import com.drabelix.reader.internal.LocalPrefs;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.activity.AddReplyForThreadActivity;
import com.drabelix.reader.internal.activity.AddThreadActivity;
import com.drabelix.reader.internal.activity.BookSearchResultActivity;
import com.drabelix.reader.internal.activity.ForumActivity;
import com.drabelix.reader.internal.activity.SplashActivity;
import com.drabelix.reader.internal.activity.TabHostActivity;
import com.drabelix.reader.internal.activity.ThreadDetailActivity;
import com.drabelix.reader.internal.activity.ThreadReplyListActivity;

/**
 * The forum jobs run from the Community tab against the replacement server. Other people's threads
 * and replies are made on the server first; the person signs in on the app's sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumJobsTest {
	/**
	 * Created in start and stopped in stop, so each test gets its own AppRun.
	 */
	private AppRun run;
	/**
	 * Set by openForum and null until it runs; choose, popupEntries and tap all read it.
	 */
	private ForumActivity forum;
	/**
	 * The forum's thread list, also set by openForum; row, pull and tap read it.
	 */
	private ListView list;

	@Before
	public void start() throws Exception {
		run = new AppRun();
	}

	@After
	public void stop() {
		run.stop();
	}

	// ---- J36: thread list ----

	@Test
	public void threadListShowsServerThreadsPagedPinnedFirstAndPullRefreshes() throws Exception {
		// Three threads from one user. The list below expects them newest first under 社区公告, which
		// this test never posts, so that row must already be on the server.
		String b = register("13800000002", "阿乙");
		post(b, "乙一");
		post(b, "乙二");
		post(b, "乙三");
		openForum();
		// three a page: the second page follows when the list reaches its end
		assertTrue(AppRun.titles(list), AppRun.until(() -> AppRun.titles(list).equals("社区公告|乙三|乙二|乙一|")));
		// Row 0 is the pinned 社区公告, the one expected to show its top badge; row 1 is an ordinary
		// thread without it.
		assertEquals(View.VISIBLE, row(0).findViewById(ViewIds.topBadge).getVisibility());
		assertEquals(View.GONE, row(1).findViewById(ViewIds.topBadge).getVisibility());
		assertTrue(AppRun.visibleTexts(list).contains("阿乙"));

		// A thread posted after the list has loaded is expected only once the pull reloads the
		// first page, where it lands right after the pinned row.
		post(b, "乙四");
		pull();
		assertTrue(AppRun.titles(list), AppRun.until(() -> AppRun.titles(list).startsWith("社区公告|乙四|乙三|")));
	}

	@Test
	public void sortMenuOrdersByRepliesAndByLastReply() throws Exception {
		String b = register("13800000002", "阿乙");
		String x = post(b, "甲帖");
		String y = post(b, "乙帖");
		reply(b, x, "一");
		reply(b, x, "二");
		Thread.sleep(1100); // the server keeps times in whole seconds: 丙帖 is made a second after 甲帖's last reply
		post(b, "丙帖");
		Thread.sleep(1100); // and 乙帖's reply a second after 丙帖
		reply(b, y, "最新");
		openForum();
		// Default order keeps the pinned row first, then threads by creation time, newest first;
		// 丙帖 was posted last.
		assertTrue(AppRun.titles(list), AppRun.until(() -> AppRun.titles(list).equals("社区公告|丙帖|乙帖|甲帖|")));

		// By reply count, 甲帖 with two replies leads 乙帖 with one and 丙帖 with none, and the
		// announcement drops to the end, so pinning is not kept in this order.
		choose(ViewIds.sort_layout, "评论最多");
		assertTrue(AppRun.titles(list), AppRun.until(() -> AppRun.titles(list).equals("甲帖|乙帖|丙帖|社区公告|")));
		// By last reply, 乙帖's reply is newest. 丙帖 comes next, its creation counting as its latest
		// activity, then 甲帖, whose last reply predates 丙帖. The one-second sleeps above are what
		// keep these three times distinct.
		choose(ViewIds.sort_layout, "最新回复");
		assertTrue(AppRun.titles(list), AppRun.until(() -> AppRun.titles(list).equals("乙帖|丙帖|甲帖|社区公告|")));
		// The sort label takes the text of the chosen entry.
		assertEquals("最新回复", ((TextView) forum.findViewById(ViewIds.sort_text)).getText().toString());
	}

	@Test
	public void ownThreadFiltersAreOfferedOnlyAfterSignIn() throws Exception {
		String a = register("13800000001", "阿甲");
		String b = register("13800000002", "阿乙");
		post(a, "甲自己的");
		String b1 = post(b, "乙的有甲回复");
		post(b, "乙的无人回复");
		// This reply by the first user is what later puts the second user's thread under 我的回帖.
		reply(a, b1, "甲说");
		openForum();
		assertTrue(AppRun.until(() -> AppRun.titles(list).contains("乙的无人回复")));

		// Signed out, the category popup holds 全部 alone; the second click closes it again.
		forum.findViewById(ViewIds.category_layout).performClick();
		assertEquals("全部\n", AppRun.visibleTexts(forum.findViewById(ViewIds.dropdownList)));
		forum.findViewById(ViewIds.category_layout).performClick();

		// Tapping add thread while signed out starts the sign-in screen. run.signIn completes it,
		// and the app then starts AddThreadActivity, which is checked by class name but not
		// opened.
		forum.findViewById(ViewIds.add_thread_layout).performClick();
		run.signIn(forum, shadowOf(forum).getNextStartedActivity(), "13800000001", "secret1");
		assertEquals(AddThreadActivity.class.getName(), shadowOf(forum).getNextStartedActivity().getComponent().getClassName());

		// Signed in as the first user, 我的发帖 keeps only its own thread and 我的回帖 only the thread it
		// replied on; the announcement is left out of both.
		choose(ViewIds.category_layout, "我的发帖");
		assertTrue(AppRun.titles(list), AppRun.until(() -> AppRun.titles(list).equals("甲自己的|")));
		choose(ViewIds.category_layout, "我的回帖");
		assertTrue(AppRun.titles(list), AppRun.until(() -> AppRun.titles(list).equals("乙的有甲回复|")));
		// After sign-in the popup offers all three filters, one per line.
		assertEquals("全部\n我的发帖\n我的回帖\n", popupEntries(ViewIds.category_layout));
	}

	// ---- J37: thread and replies ----

	@Test
	public void tappedThreadShowsAuthorLevelTextAndPagedReplies() throws Exception {
		String b = register("13800000002", "阿乙");
		// Posted directly rather than through post, so the body holds a 《title》 for the link check
		// below.
		String t = run.post("{\"action\":\"adddiscusscontent\",\"uid\":\"" + b
				+ "\",\"title\":\"乙的帖子\",\"text\":\"推荐《青山剑客》\"}").get("disscussid").getAsString();
		// Four replies. The detail screen is expected to stop at floor 3#, and the fourth is
		// reached only through the full reply list.
		for (int i = 1; i <= 4; i++) {
			reply(b, t, "第" + i + "条");
		}
		openForum();
		assertTrue(AppRun.until(() -> AppRun.titles(list).contains("乙的帖子")));
		final ThreadDetailActivity detail = tap("乙的帖子", ThreadDetailActivity.class);
		// Waits for floor 3# to render before reading the whole window's text once.
		assertTrue(AppRun.until(() -> texts(detail).contains("3#")));
		String shown = texts(detail);
		assertTrue(shown, shown.contains("楼主: 阿乙\nLV1\n标题: 乙的帖子") && shown.contains("推荐《青山剑客》")
				&& shown.contains("1#\n") && shown.contains("第3条") && !shown.contains("4#"));

		// The 《青山剑客》 in the body becomes a ClickableSpan. Clicking the first span starts a book
		// search with the bare title, without brackets, as key_search.
		TextView content = detail.findViewById(ViewIds.contentView);
		((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
		Intent search = shadowOf(detail).getNextStartedActivity();
		assertEquals(BookSearchResultActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("青山剑客", search.getStringExtra("key_search"));

		// More replies opens the full list. Each check scrolls to the last row so the list's
		// paging can bring in floor 4#.
		detail.findViewById(ViewIds.moreRepliesButton).performClick();
		final ThreadReplyListActivity replies = run.open(shadowOf(detail).getNextStartedActivity(), ThreadReplyListActivity.class);
		final ListView replyList = replies.findViewById(ViewIds.listView);
		assertTrue(AppRun.until(() -> {
			replyList.setSelection(replyList.getCount() - 1);
			return texts(replies).contains("4#\n");
		}));
		assertTrue(texts(replies).contains("第4条"));

		// After leaving the detail screen and refreshing, the thread's row is expected to show a
		// view count of 1, counting the visit above.
		detail.finish();
		pull();
		assertTrue(AppRun.until(() -> AppRun.visibleTexts(row(1)).contains("查看: 1")));
	}

	/** A thread with no title, whose author and replier have no avatar, shows with the default avatars. */
	@Test
	public void threadWithoutTitleOrAvatarsShows() throws Exception {
		// A one-route server on a free local port stands in for the API. Every request gets the
		// same canned thread, whose content has no title and whose author and replier carry only a
		// nickname.
		HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bare.createContext("/", ex -> {
			byte[] reply = ("{\"ret\":\"0\",\"discusscontent\":{\"disscussid\":\"7\",\"text\":\"正文\",\"author\":{\"nickname\":\"阿丙\"}},"
					+ "\"commentslist\":[{\"text\":\"回帖\",\"floor\":\"1\",\"createdtime\":\"1754000000\",\"author\":{\"nickname\":\"阿丁\"}}]}").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		bare.start();
		// Points the app's api_url preference at that server before the activity starts, so its
		// requests go there.
		LocalPrefs.getEditor(run.context).putString("api_url", "http://127.0.0.1:" + bare.getAddress().getPort() + "/app.php").commit();
		Intent intent = new Intent(run.context, ThreadDetailActivity.class).putExtra("thread_id", "7");
		// Opened directly with thread_id 7, the canned disscussid, without going through the forum
		// list.
		ThreadDetailActivity detail = Robolectric.buildActivity(ThreadDetailActivity.class, intent).setup().get();
		// A missing title shows as empty after 标题:, and no LV line follows the author, unlike
		// threads from registered users.
		assertTrue(texts(detail), AppRun.until(() -> texts(detail).contains("楼主: 阿丙\n标题: \n") && texts(detail).contains("阿丁\n")));
		bare.stop(0);
	}

	// ---- J38: new thread ----

	@Test
	public void newThreadAsksSignInRefusesEmptyTitleThenHeadsTheList() throws Exception {
		// The first user is registered so that signIn can use its credentials; the second user's
		// 旧帖 gives the new thread something to sit above.
		register("13800000001", "阿甲");
		post(register("13800000002", "阿乙"), "旧帖");
		openForum();
		assertTrue(AppRun.until(() -> AppRun.titles(list).contains("旧帖")));

		forum.findViewById(ViewIds.add_thread_layout).performClick();
		run.signIn(forum, shadowOf(forum).getNextStartedActivity(), "13800000001", "secret1");
		Intent intent = shadowOf(forum).getNextStartedActivity();
		final AddThreadActivity add = run.open(intent, AddThreadActivity.class);
		((EditText) add.findViewById(ViewIds.content_input)).setText("没有标题");
		add.findViewById(ViewIds.submit_button).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		assertTrue(!add.isFinishing());

		((EditText) add.findViewById(ViewIds.title_input)).setText("我的新帖");
		((EditText) add.findViewById(ViewIds.content_input)).setText("读《铁笛传》");
		// With both fields filled, the post succeeds and the screen finishes on its own.
		add.findViewById(ViewIds.submit_button).performClick();
		assertTrue(AppRun.until(() -> add.isFinishing()));
		assertEquals("发表新帖成功", ShadowToast.getTextOfLatestToast());
		// The finished screen's result code is handed to the forum by hand. The forum is then
		// expected to reload with the new thread right after the pinned row, credited to the
		// signed-in user.
		shadowOf(forum).receiveResult(intent, shadowOf(add).getResultCode(), null);
		assertTrue(AppRun.titles(list), AppRun.until(() -> AppRun.titles(list).startsWith("社区公告|我的新帖|旧帖|")));
		assertEquals("阿甲", ((TextView) row(1).findViewById(ViewIds.authorText)).getText().toString());
	}

	// ---- J39: reply ----

	@Test
	public void replyAsksSignInThenShowsInTheReplies() throws Exception {
		register("13800000001", "阿甲");
		post(register("13800000002", "阿乙"), "乙的帖子");
		openForum();
		assertTrue(AppRun.until(() -> AppRun.titles(list).contains("乙的帖子")));
		final ThreadDetailActivity detail = tap("乙的帖子", ThreadDetailActivity.class);
		assertTrue(AppRun.until(() -> texts(detail).contains("楼主: 阿乙")));

		// Replying while signed out goes through sign-in first, as adding a thread does.
		detail.findViewById(ViewIds.replyButton).performClick();
		run.signIn(detail, shadowOf(detail).getNextStartedActivity(), "13800000001", "secret1");
		Intent intent = shadowOf(detail).getNextStartedActivity();
		final AddReplyForThreadActivity add = run.open(intent, AddReplyForThreadActivity.class);
		((EditText) add.findViewById(ViewIds.content_input)).setText("甲来回复");
		add.findViewById(ViewIds.submit_button).performClick();
		assertTrue(AppRun.until(() -> add.isFinishing()));
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		// The result handed back makes the detail screen show the new reply as floor 1# under the
		// replier's nickname.
		shadowOf(detail).receiveResult(intent, shadowOf(add).getResultCode(), null);
		assertTrue(texts(detail), AppRun.until(() -> texts(detail).contains("阿甲\n1#\n")));
		assertTrue(texts(detail).contains("甲来回复"));
	}

	// ---- helpers ----

	private void openForum() throws Exception {
		// Goes from the splash screen to the tab host and switches to the forum tab.
		// AppRun.idle(0) runs before forum_entry is looked up and clicked, and the started
		// ForumActivity is then opened and kept with its list.
		TabHostActivity main = run.launch(SplashActivity.class, TabHostActivity.class);
		main.findViewById(ViewIds.forumTab).performClick();
		AppRun.idle(0);
		main.findViewById(ViewIds.forum_entry).performClick();
		forum = run.open(shadowOf(main).getNextStartedActivity(), ForumActivity.class);
		list = forum.findViewById(ViewIds.list_view);
	}

	/**
	 * Opens the spinner's popup, reads its entries one per line, then clicks the spinner again to
	 * close it, leaving the forum as it was.
	 */
	private String popupEntries(int spinner) {
		forum.findViewById(spinner).performClick();
		String entries = AppRun.visibleTexts(forum.findViewById(ViewIds.dropdownList));
		forum.findViewById(spinner).performClick();
		return entries;
	}

	/**
	 * Clicks the first popup entry whose whole visible text equals entry, so an entry that only
	 * contains it does not match. If nothing matches, it throws AssertionError with the popup
	 * still open.
	 */
	private void choose(int spinner, String entry) {
		forum.findViewById(spinner).performClick();
		ViewGroup entries = forum.findViewById(ViewIds.dropdownList);
		for (int i = 0; i < entries.getChildCount(); i++) {
			if (AppRun.visibleTexts(entries.getChildAt(i)).equals(entry + "\n")) {
				entries.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no entry " + entry);
	}

	/**
	 * Searches only rows currently laid out as children, so a thread scrolled off screen is not
	 * found. The item click goes through the list's own handler, and the activity it starts is
	 * opened as next.
	 */
	private <T extends Activity> T tap(String title, Class<T> next) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (AppRun.visibleTexts(child).contains(title + "\n")) {
				list.performItemClick(child, list.getPositionForView(child), 0);
				return run.open(shadowOf(forum).getNextStartedActivity(), next);
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** The i-th thread row as the list's adapter draws it. */
	private View row(int i) {
		// Adds the header count so that i counts thread rows only. It asks the adapter for a new
		// view with no convertView, so the row need not be on screen.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private void pull() {
		// Fakes a pull-down gesture: a down near the top, moves in 30-pixel steps to y 600, then
		// an up. All events share one timestamp.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 600; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	private static String texts(Activity a) {
		return AppRun.visibleTexts(a.getWindow().getDecorView());
	}

	/**
	 * Registers through the regkuaiting action with password secret1, the one the signIn calls
	 * use, and returns the new uid. Values are joined into the JSON unescaped, so they must not
	 * contain quotes.
	 */
	private String register(String phone, String nickname) throws Exception {
		return run.post("{\"action\":\"regkuaiting\",\"username\":\"" + phone + "\",\"password\":\"secret1\",\"nickname\":\""
				+ nickname + "\"}").get("uid").getAsString();
	}

	/**
	 * Creates a thread with body 正文 and returns its id from the disscussid field.
	 */
	private String post(String uid, String title) throws Exception {
		return run.post("{\"action\":\"adddiscusscontent\",\"uid\":\"" + uid + "\",\"title\":\"" + title
				+ "\",\"text\":\"正文\"}").get("disscussid").getAsString();
	}

	/**
	 * Adds a reply; the server's response is not used.
	 */
	private void reply(String uid, String thread, String text) throws Exception {
		run.post("{\"action\":\"adddiscusscomment\",\"uid\":\"" + uid + "\",\"disscussid\":\"" + thread + "\",\"text\":\"" + text + "\"}");
	}
}
