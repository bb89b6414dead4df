/*
 * Drives the bookstore tab under Robolectric against the server that AppRun runs. Before every
 * test, start launches from the splash screen to the tab host, and stop ends the run afterwards.
 * Tests reach each sub-tab's list through the bookstore fragment's child fragments by tag, wait
 * for titles, then page lists, tap rows into category, rank, detail and search screens, or drive
 * the voice dialog. The helpers locate lists, scroll until the more footer is empty, fake pull
 * gestures and find the dictation dialog's text field.
 */
package com.drabelix.reader.internal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.drabelix.reader.internal.AppRun;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.activity.BookCategoryActivity;
import com.drabelix.reader.internal.activity.BookDetailActivity;
import com.drabelix.reader.internal.activity.BookRankActivity;
import com.drabelix.reader.internal.activity.BookSearchResultActivity;
import com.drabelix.reader.internal.activity.ForumActivity;
import com.drabelix.reader.internal.activity.ThreadDetailActivity;
import com.drabelix.reader.internal.activity.SplashActivity;
import com.drabelix.reader.internal.activity.TabHostActivity;
import com.drabelix.reader.internal.json.entity.StoreBook;

/** The online store's jobs (J24-J28), run from the Bookstore tab against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
	/**
	 * New for each test and stopped in stop; the failure test also stops it early, before its
	 * pull.
	 */
	private AppRun run;
	/**
	 * The tab host that every test starts from, launched in start.
	 */
	private TabHostActivity main;

	@Before
	public void start() throws Exception {
		run = new AppRun();
		main = run.launch(SplashActivity.class, TabHostActivity.class);
	}

	@After
	public void stop() {
		run.stop();
	}

	/** J24: the hot list pages on to its end, the recommended list likewise, and a pull reloads the first page. */
	@Test
	public void hotAndRecommendedListsPageToTheEndAndReloadOnPull() throws Exception {
		ListView hot = list("tag_hot");
		// The first page holds three books; scrollToEnd then pages on until the footer draws no
		// children, giving six in all.
		assertTrue(AppRun.until(() -> AppRun.titles(hot).equals("城南小馆|星海拾光|青山剑客|")));
		assertEquals("城南小馆|星海拾光|青山剑客|铁笛传|地铁末班车|火星来信|", scrollToEnd(hot));

		((RadioButton) main.findViewById(ViewIds.tab_recommend)).setChecked(true);
		AppRun.idle(0);
		ListView recommended = list("tag_recommend");
		assertTrue(AppRun.until(() -> AppRun.titles(recommended).equals("城南小馆|青山剑客|星海拾光|")));
		assertEquals("城南小馆|青山剑客|星海拾光|铁笛传|", scrollToEnd(recommended));
		// The list goes back to its first row before the pull. Afterwards only the first page of
		// three is expected, so the reload drops the page that was added.
		recommended.setSelection(0);
		AppRun.idle(0);
		pull(recommended);
		assertTrue(AppRun.until(() -> AppRun.titles(recommended).equals("城南小馆|青山剑客|星海拾光|")));
	}

	/** J24: a book of the list reaches the detail screen with its word total. */
	@Test
	public void bookOfTheListKeepsItsWordTotalOnTheWayToItsDetail() throws Exception {
		assertTrue(AppRun.until(() -> AppRun.titles(list("tag_hot")).startsWith("城南小馆|")));
		AppRun.tap(main.getWindow().getDecorView(), "城南小馆");
		// The started intent's store_book extra is written to a Parcel and read back through
		// StoreBook.CREATOR, so the word total must survive parceling.
		Parcel parcel = Parcel.obtain();
		shadowOf(main).getNextStartedActivity().getParcelableExtra("store_book").writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		assertEquals("85", StoreBook.CREATOR.createFromParcel(parcel).getWordtotal());
	}

	/** J25: a category opens its books under the hot, finished and new tabs. */
	@Test
	public void categoryOpensItsBooksByHotFinishedAndNew() throws Exception {
		((RadioButton) main.findViewById(ViewIds.tab_category)).setChecked(true);
		AppRun.idle(0);
		ListView categories = list("tag_category");
		// Category rows show the name, then its description, then the next category's name, each
		// on its own line.
		assertTrue(AppRun.until(() -> AppRun.visibleTexts(categories).contains("武侠\n江湖恩怨，刀光剑影\n都市\n")));
		final BookCategoryActivity category = tap(main, categories, "武侠", BookCategoryActivity.class);
		assertTrue(AppRun.until(() -> AppRun.titles(shown(category)).equals("青山剑客|铁笛传|")));
		assertTrue(AppRun.visibleTexts(category.getWindow().getDecorView()).startsWith("武侠\n"));
		((RadioButton) category.findViewById(ViewIds.radio_finished)).setChecked(true);
		assertTrue(AppRun.until(() -> AppRun.titles(shown(category)).equals("青山剑客|")));
		((RadioButton) category.findViewById(ViewIds.radio_new)).setChecked(true);
		assertTrue(AppRun.until(() -> AppRun.titles(shown(category)).equals("铁笛传|青山剑客|")));
	}

	/** J26: a rank list opens its books, paged to the end; "more" stops once nextpage is empty. */
	@Test
	public void rankOpensItsBooksPagedUntilNextpageIsEmpty() throws Exception {
		((RadioButton) main.findViewById(ViewIds.tab_rank)).setChecked(true);
		AppRun.idle(0);
		ListView ranks = list("tag_rank");
		assertTrue(AppRun.until(() -> AppRun.visibleTexts(ranks).contains("人气榜\n好评榜\n新书榜\n完本榜\n")));
		BookRankActivity rank = tap(main, ranks, "人气榜", BookRankActivity.class);
		ListView books = rank.findViewById(ViewIds.list_view);
		assertTrue(AppRun.until(() -> AppRun.titles(books).startsWith("城南小馆|星海拾光|青山剑客|")));
		// The rank list pages through the same six books, in the same order as the hot list.
		assertEquals("城南小馆|星海拾光|青山剑客|铁笛传|地铁末班车|火星来信|", scrollToEnd(books));
		assertTrue(AppRun.visibleTexts(rank.getWindow().getDecorView()).startsWith("人气榜\n"));
	}

	/** J27: the search field's IME action finds what the server holds; nothing found is said; an empty field is refused. */
	@Test
	public void searchFieldShowsWhatTheServerFinds() throws Exception {
		EditText input = main.findViewById(ViewIds.search_input);
		// Whitespace counts as empty: a toast appears and no search screen is started.
		input.setText("  ");
		main.findViewById(ViewIds.search_button).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		input.setText("星海");
		// The search action from the keyboard starts a search just as the button does.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		BookSearchResultActivity found = run.open(shadowOf(main).getNextStartedActivity(), BookSearchResultActivity.class);
		assertTrue(AppRun.until(() -> AppRun.titles(found.findViewById(ViewIds.list_view)).equals("星海拾光|")));

		// A query with no matches still opens a result screen, which shows the empty message.
		input.setText("无此书");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		BookSearchResultActivity none = run.open(shadowOf(main).getNextStartedActivity(), BookSearchResultActivity.class);
		assertTrue(AppRun.until(() -> AppRun.visibleTexts(none.getWindow().getDecorView()).contains("没有搜索到相关数据")));
	}

	/** J27: an author tapped on a detail page searches by author, a 《title》 in a forum thread by title. */
	@Test
	public void authorAndTitleLinksSearchByAuthorAndByTitle() throws Exception {
		ListView hot = list("tag_hot");
		assertTrue(AppRun.until(() -> AppRun.titles(hot).startsWith("城南小馆|")));
		final BookDetailActivity detail = tap(main, hot, "城南小馆", BookDetailActivity.class);
		// Waits for the author field to be filled. Clicking it searches by author, under a heading
		// of 搜索: followed by the name.
		assertTrue(AppRun.until(() -> "苏晚".equals(((TextView) detail.findViewById(ViewIds.authorText)).getText().toString())));
		detail.findViewById(ViewIds.authorText).performClick();
		BookSearchResultActivity byAuthor = run.open(shadowOf(detail).getNextStartedActivity(), BookSearchResultActivity.class);
		assertTrue(AppRun.until(() -> AppRun.titles(byAuthor.findViewById(ViewIds.list_view)).equals("城南小馆|地铁末班车|")));
		assertTrue(AppRun.visibleTexts(byAuthor.getWindow().getDecorView()).startsWith("搜索: 苏晚\n"));

		// Creates a user and a thread on the server, so the forum has a body with a 《title》 link.
		String uid = run.post("{\"action\":\"regkuaiting\",\"username\":\"13800000000\",\"password\":\"secret1\",\"nickname\":\"甲\"}")
				.get("uid").getAsString();
		run.post("{\"action\":\"adddiscusscontent\",\"uid\":\"" + uid + "\",\"title\":\"荐书\",\"text\":\"末班车上读《火星来信》\"}");
		main.findViewById(ViewIds.forumTab).performClick();
		AppRun.idle(0);
		main.findViewById(ViewIds.forum_entry).performClick();
		ForumActivity forum = run.open(shadowOf(main).getNextStartedActivity(), ForumActivity.class);
		ListView threads = forum.findViewById(ViewIds.list_view);
		assertTrue(AppRun.until(() -> AppRun.visibleTexts(threads).contains("荐书")));
		// The loop stops once a matching row has opened a detail screen. If no row matches, thread
		// stays null and the next line throws.
		ThreadDetailActivity thread = null;
		for (int i = 0; i < threads.getChildCount() && thread == null; i++) {
			if (AppRun.visibleTexts(threads.getChildAt(i)).contains("荐书")) {
				threads.performItemClick(threads.getChildAt(i), threads.getPositionForView(threads.getChildAt(i)), 0);
				thread = run.open(shadowOf(forum).getNextStartedActivity(), ThreadDetailActivity.class);
			}
		}
		final TextView content = thread.findViewById(ViewIds.contentView);
		assertTrue(AppRun.until(() -> content.getText().toString().contains("《火星来信》")));
		((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
		BookSearchResultActivity byTitle = run.open(shadowOf(thread).getNextStartedActivity(), BookSearchResultActivity.class);
		assertTrue(AppRun.until(() -> AppRun.titles(byTitle.findViewById(ViewIds.list_view)).equals("火星来信|")));
	}

	/** J28: the voice button opens the recognizer; the words given land in the search field, no words give an error. */
	@Test
	public void voiceButtonPutsTheDictatedWordsInTheSearchField() throws Exception {
		EditText input = main.findViewById(ViewIds.search_input);
		// Pressing the voice button clears the field before the dialog is used.
		input.setText("旧词");
		main.findViewById(ViewIds.voice_button).performClick();
		assertEquals("", input.getText().toString());
		dictate("星海拾光");
		assertEquals("星海拾光", input.getText().toString());

		main.findViewById(ViewIds.voice_button).performClick();
		// No words count as a failure: an error toast appears and the field stays empty.
		dictate("");
		assertEquals("语音转换错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", input.getText().toString());
	}

	/** A failed reply (the server gone) shows the load-failed message and the empty state, and no crash. */
	@Test
	public void failedReplyShowsLoadFailedAndTheEmptyState() throws Exception {
		ListView hot = list("tag_hot");
		assertTrue(AppRun.until(() -> AppRun.titles(hot).startsWith("城南小馆|")));
		// Stopping the run before the pull makes the reload fail. The list is then expected to
		// show the failure toast and the tap-to-reload empty text.
		run.stop();
		pull(hot);
		assertTrue(AppRun.until(() -> "加载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(AppRun.visibleTexts(main.getWindow().getDecorView()).contains("暂无内容，点击重新加载"));
	}

	// ---- helpers ----

	private ListView list(String tag) {
		// Finds the bookstore fragment by tag in the activity, then the sub-tab by tag among its
		// child fragments. If either tag is not yet present, a null lookup throws
		// NullPointerException.
		return main.getSupportFragmentManager().findFragmentByTag("tag_bookstore").getChildFragmentManager()
				.findFragmentByTag(tag).getView().findViewById(ViewIds.list_view);
	}

	/** The book list of the category tab on show. */
	private static ListView shown(BookCategoryActivity category) {
		// Skips null slots in the fragment list. It returns null when no fragment is visible, and
		// callers reading titles from it then fail.
		for (android.support.v4.app.Fragment f : category.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isVisible()) {
				return f.getView().findViewById(ViewIds.list_view);
			}
		}
		return null;
	}

	/** Scrolls to the bottom while the list shows its "more" footer, and returns the titles. */
	private static String scrollToEnd(ListView list) throws Exception {
		// The last adapter position is the footer, and while it draws with children, more pages
		// remain. Each pass selects the last row and waits for the count to change, so a page that
		// added nothing fails the assertion.
		while (((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildCount() > 0) {
			final int rows = list.getCount();
			list.setSelection(rows - 1);
			assertTrue(AppRun.until(() -> list.getCount() != rows));
		}
		return AppRun.titles(list);
	}

	private <T extends Activity> T tap(Activity from, ListView list, String text, Class<T> next) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			// Matches only rows whose first visible line is text. A row that merely mentions text
			// further down is not taken.
			if (AppRun.visibleTexts(child).startsWith(text + "\n")) {
				list.performItemClick(child, list.getPositionForView(child), 0);
				return run.open(shadowOf(from).getNextStartedActivity(), next);
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static void pull(ListView list) {
		// The same pull gesture as in the forum test, but in 40-pixel steps down to y 400.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 400; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** Types the words into the recognizer's dialog and confirms. */
	private static void dictate(String words) {
		// The latest AlertDialog must be showing. Its first EditText in depth-first order gets the
		// words, the positive button confirms, and AppRun.idle(0) runs after the click.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		edit(dialog.getWindow().getDecorView()).setText(words);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle(0);
	}

	/**
	 * Depth-first search that returns the first EditText in the tree, or null when there is none.
	 */
	private static EditText edit(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = edit(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
