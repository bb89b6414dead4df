/*
 * Runs the app's request classes against an AppServer on loopback, seeded from
 * stubs/server/data.json, and checks each reply through its response type's getters. Each test
 * gets its own server. The @Before method starts it and stores its URL in LocalPrefs before any
 * request is built, and the @After method stops it. Each test that registers uses a different
 * username, so none relies on another test's account. Success codes differ by call: registration
 * and login answer "1", and the other calls whose ret is checked here answer "0".
 */
package com.drabelix.reader.internal.json.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Context;

import com.drabelix.reader.internal.LocalPrefs;
import com.drabelix.reader.internal.json.entity.DiscussionInfo;
import com.drabelix.reader.internal.json.entity.StoreBook;
import com.drabelix.reader.internal.json.response.BookCatalogListResponse;
import com.drabelix.reader.internal.json.response.BookDetailResponse;
import com.drabelix.reader.internal.json.response.BookReviewListResponse;
import com.drabelix.reader.internal.json.response.CategoryListResponse;
import com.drabelix.reader.internal.json.response.DiscussComentsListResponse;
import com.drabelix.reader.internal.json.response.DownloadChapterResponse;
import com.drabelix.reader.internal.json.response.DownloadMultiChapterResponse;
import com.drabelix.reader.internal.json.response.GeneralDiscussListResponse;
import com.drabelix.reader.internal.json.response.HotBookListResponse;
import com.drabelix.reader.internal.json.response.JsonResponse;
import com.drabelix.reader.internal.json.response.LoginKuaiTingResponse;
import com.drabelix.reader.internal.json.response.RegKuaiTingResponse;
import com.drabelix.reader.internal.json.response.SearchBookListResponse;
import com.drabelix.reader.internal.json.response.UpdateCatalogResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;

import server.AppServer;

/**
 * The app's own requests against the replacement server, started here on 127.0.0.1 and named
 * through the pref_local key api_url.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the protocol needs none of the app's start-up
public class ServerProtocolTest {
	/**
	 * A new server is created for each test and stopped after it.
	 */
	private AppServer server;
	private Context context;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system choose a free port, so the URL below can only be built after
		// construction, from getPort().
		server = new AppServer("127.0.0.1", 0, new File("stubs/server/data.json"));
		context = RuntimeEnvironment.getApplication();
		// commit() writes the pref before returning, so every request made later in the test reads
		// this URL.
		LocalPrefs.getEditor(context).putString("api_url", "http://127.0.0.1:" + server.getPort() + "/app.php").commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void firstRequestFetchesTokenThenAnswers() {
		// The stored token must start empty and be filled by the first request itself, with no
		// separate call to fetch it.
		assertEquals("", LocalPrefs.getToken(context));
		CategoryListResponse r = new CategoryListRequest(context).performRequest(CategoryListResponse.class);
		assertFalse(LocalPrefs.getToken(context).isEmpty());
		assertEquals("0", r.getRet());
		// The seeded server is expected to list three categories, with the given title first.
		assertEquals(3, r.getCategorylistinfo().size());
		assertEquals("武侠", r.getCategorylistinfo().get(0).getTitle());
	}

	@Test
	public void registerThenLogInAndRefusedLogins() {
		// register() already asserts success, so uid is the id of a real account.
		String uid = register("13800000001", "secret1");
		LoginKuaiTingResponse ok = login("13800000001", "secret1");
		// Login returns the uid handed out at registration and the nickname that register() sets.
		assertEquals("1", ok.getRet());
		assertEquals(uid, ok.getUid());
		assertEquals("读者", ok.getNickname());
		// A wrong password for a known user gives "3", and an unknown username gives "4".
		assertEquals("3", login("13800000001", "wrong12").getRet());
		assertEquals("4", login("13899999999", "secret1").getRet());
	}

	@Test
	public void hotListPages() {
		HotBookListResponse first = new HotBookListRequest(context).performRequest(HotBookListResponse.class);
		assertEquals(3, first.getHotbooklistinfo().size());
		assertEquals("城南小馆", first.getHotbooklistinfo().get(0).getTitle()); // most viewed first
		// nextpage "2" names the page to ask for next; the second reply's empty nextpage means no
		// page follows.
		assertEquals("2", first.getNextpage());
		HotBookListRequest more = new HotBookListRequest(context);
		// The page number goes back through setPage on a fresh request, taken straight from the
		// previous reply's nextpage.
		more.setPage(first.getNextpage());
		HotBookListResponse second = more.performRequest(HotBookListResponse.class);
		assertEquals(3, second.getHotbooklistinfo().size());
		assertEquals("", second.getNextpage());
		// The last book of page one differs from the first book of page two, so the pages do not
		// repeat a book at the seam.
		assertNotEquals(first.getHotbooklistinfo().get(2).getBookid(), second.getHotbooklistinfo().get(0).getBookid());
	}

	@Test
	public void searchByAuthorAndByTitle() {
		// Searchtype "1" matches by author: both hits carry that author, while the same keyword as
		// type "2" finds nothing.
		SearchBookListResponse byAuthor = search("林听雨", "1");
		assertEquals(2, byAuthor.getSearchbooklistinfo().size());
		for (StoreBook b : byAuthor.getSearchbooklistinfo()) {
			assertEquals("林听雨", b.getAuthor());
		}
		assertEquals(0, search("林听雨", "2").getSearchbooklistinfo().size());
		// Type "2" matches a title keyword, here giving book 1005 first.
		assertEquals("1005", search("星海", "2").getSearchbooklistinfo().get(0).getBookid());
	}

	@Test
	public void detailCountsViewsAndReviewsAreListed() {
		String uid = register("13800000002", "secret2");
		// Each detail call counts one view, so the second read is exactly one higher. The count
		// arrives as a string and is parsed to compare.
		long views = Long.parseLong(detail("1003").getTotalviews());
		assertEquals(views + 1, Long.parseLong(detail("1003").getTotalviews()));

		AddBookReviewRequest add = new AddBookReviewRequest(context);
		add.setBookid("1003");
		// The review is tied to the registered uid, which is how the list later shows that
		// account's nickname.
		add.setUid(uid);
		add.setText("温暖的小馆");
		// Adding a review answers only with a ret code.
		assertEquals("0", add.performRequest(JsonResponse.class).getRet());

		BookReviewListRequest list = new BookReviewListRequest(context);
		list.setBookid("1003");
		BookReviewListResponse reviews = list.performRequest(BookReviewListResponse.class);
		// The assertion expects this test's review to be the book's only one. getBookreviewtotoal
		// is spelled as in the response type.
		assertEquals("1", reviews.getBookreviewtotoal());
		assertEquals("温暖的小馆", reviews.getBookreviewlistinfo().get(0).getText());
		assertEquals("读者", reviews.getBookreviewlistinfo().get(0).getNickname());
	}

	@Test
	public void catalogueThenOnlyNewerChapters() {
		BookCatalogListRequest all = new BookCatalogListRequest(context);
		all.setBookid("1003");
		BookCatalogListResponse catalog = all.performRequest(BookCatalogListResponse.class);
		// Book 1003 is expected to have three chapters, in catalogue order.
		assertEquals(3, catalog.getBookcataloglistinfo().size());

		UpdateCatalogRequest newer = new UpdateCatalogRequest(context);
		newer.setBookid("1003");
		// Passing the first chapter's id asks for the chapters after it.
		newer.setChapterid(catalog.getBookcataloglistinfo().get(0).getChapterId());
		UpdateCatalogResponse update = newer.performRequest(UpdateCatalogResponse.class);
		assertEquals("0", update.getRet());
		// Two chapters come back, starting with the catalogue's second, so the chapter passed in
		// is left out.
		assertEquals(2, update.getBookcataloglistinfo().size());
		assertEquals(catalog.getBookcataloglistinfo().get(1).getChapterId(), update.getBookcataloglistinfo().get(0).getChapterId());
		// The update carries the same lastupdate as the full catalogue.
		assertEquals(catalog.getLastupdate(), update.getLastupdate());

		newer.setChapterid("999"); // unknown: refused, so the app keeps its cached catalogue
		// Only a non-success ret is required here, not a particular code.
		assertNotEquals("0", newer.performRequest(UpdateCatalogResponse.class).getRet());
	}

	@Test
	public void chaptersDownloadOneOrSeveral() {
		DownloadChapterRequest one = new DownloadChapterRequest(context);
		one.setBookid("1005");
		one.setChapterid("2");
		DownloadChapterResponse chapter = one.performRequest(DownloadChapterResponse.class);
		assertEquals("0", chapter.getRet());
		// getText holds the chapter body itself.
		assertEquals("一段断续的信号穿过星云，里面是一首老歌，和一句：有人吗？", chapter.getText());

		DownloadMultiChapterRequest several = new DownloadMultiChapterRequest(context);
		several.setBookid("1005");
		// Chapter ids are added one at a time, and the reply is expected to list chapter 2 and
		// then chapter 3.
		several.addChapterid("2");
		several.addChapterid("3");
		DownloadMultiChapterResponse chapters = several.performRequest(DownloadMultiChapterResponse.class);
		assertEquals(2, chapters.getChapterarray().size());
		// The multi-chapter reply gives chapter 2 the same text as the single download.
		assertEquals(chapter.getText(), chapters.getChapterarray().get(0).getText());
		assertEquals("3", chapters.getChapterarray().get(1).getChapterid());
	}

	@Test
	public void forumThreadThenReply() {
		String uid = register("13800000003", "secret3");
		AddDiscussContentRequest post = new AddDiscussContentRequest(context);
		post.setUid(uid);
		post.setTitle("推荐《城南小馆》");
		post.setText("适合夜里读");
		// Posting a thread answers only with a ret code.
		assertEquals("0", post.performRequest(JsonResponse.class).getRet());

		GeneralDiscussListRequest list = new GeneralDiscussListRequest(context);
		// With category "1" and sort "1", the new thread is expected at index 1.
		list.setCategory("1");
		list.setSort("1");
		// the pinned notice from data.json heads the list
		DiscussionInfo thread = list.performRequest(GeneralDiscussListResponse.class).getDiscusslist().get(1);
		assertEquals("推荐《城南小馆》", thread.getTitle());
		// A new thread starts with replycount "0".
		assertEquals("0", thread.getReplycount());

		AddDiscussCommentRequest reply = new AddDiscussCommentRequest(context);
		// setDisscussid is spelled as in the request class. The id is taken from the listed
		// thread.
		reply.setDisscussid(thread.getDisscussid());
		reply.setUid(uid);
		reply.setText("同感");
		assertEquals("0", reply.performRequest(JsonResponse.class).getRet());

		DiscussComentsListRequest replies = new DiscussComentsListRequest(context);
		replies.setDisscussid(thread.getDisscussid());
		DiscussionInfo first = replies.performRequest(DiscussComentsListResponse.class).getCommentslist().get(0);
		assertEquals("同感", first.getText());
		// The first reply to a thread is floor "1".
		assertEquals("1", first.getFloor());
		// The reply's author is looked up from the uid and carries the registered nickname.
		assertEquals("读者", first.getAuthor().getNickname());

		list.setCategory("4"); // threads the user replied to
		list.setUid(uid);
		// The same list request is reused with its category and uid changed, and the thread's
		// replycount now reads "1".
		assertEquals("1", list.performRequest(GeneralDiscussListResponse.class).getDiscusslist().get(0).getReplycount());
	}

	/**
	 * Registers with a fixed nickname and gender, which the tests compare against, and returns the
	 * new uid. It asserts ret "1" here, so a failed registration stops the test at this point
	 * rather than at a later check.
	 */
	private String register(String username, String password) {
		RegKuaiTingRequest reg = new RegKuaiTingRequest(context);
		reg.setUsername(username);
		reg.setNickname("读者");
		reg.setPassword(password);
		reg.setGender("1");
		RegKuaiTingResponse r = reg.performRequest(RegKuaiTingResponse.class);
		assertEquals("1", r.getRet());
		return r.getUid();
	}

	/**
	 * Returns the reply unchecked, so callers can assert failure codes as well as success.
	 */
	private LoginKuaiTingResponse login(String username, String password) {
		LoginKuaiTingRequest login = new LoginKuaiTingRequest(context);
		login.setUsername(username);
		login.setPassword(password);
		return login.performRequest(LoginKuaiTingResponse.class);
	}

	/**
	 * type is passed through as searchtype: "1" for author and "2" for title in these tests.
	 */
	private SearchBookListResponse search(String keyword, String type) {
		SearchBookListRequest search = new SearchBookListRequest(context);
		search.setKeyword(keyword);
		search.setSearchtype(type);
		return search.performRequest(SearchBookListResponse.class);
	}

	/**
	 * Builds one request per call; detailCountsViewsAndReviewsAreListed calls it twice to see the
	 * view count rise.
	 */
	private BookDetailResponse detail(String bookid) {
		BookDetailRequest request = new BookDetailRequest(context);
		request.setBookid(bookid);
		return request.performRequest(BookDetailResponse.class);
	}
}
