/*
 * Shows the detail screen for one store book and lets the user read, shelve, download, rate and
 * comment on it. onCreate takes the StoreBook parcel from the intent, records it in history, binds
 * the views and registers this activity as the listener for every widget. A resume with loadData
 * true calls loadDetail. Each network call goes through SimpleJsonTask with a type tag, and
 * onAsyncTaskFinish picks its branch by that tag; a successful "detail" result fills the views and
 * then chains loadComments. Request codes 1001 and 1002 link sign-in to the comment editor, and
 * the editor's result to a comment reload.
 */
package com.drabelix.reader.internal.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlemex.task.APAsyncTask.OnAsyncTaskListener;
import com.lanlemex.util.APThreadPool;
import com.lanlemex.util.APUtil;
import com.lanlemex.widget.APActionBar;
import com.lanlemex.widget.APActionBar.OnActionBarListener;
import com.lanlemex.widget.ContentWidget;
import com.lanlemex.widget.ContentWidget.OnContentListener;
import com.lanlemex.widget.ListLayout;
import com.lanlemex.widget.ListLayout.OnItemClickListener;
import com.drabelix.reader.internal.AppHolder;
import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.LocalPrefs;
import com.drabelix.reader.internal.StringIds;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.adapter.ReviewAdapter;
import com.drabelix.reader.internal.adapter.StoreBookAdapter;
import com.drabelix.reader.internal.db.BookHistoryStore;
import com.drabelix.reader.internal.db.BookShelfStore;
import com.drabelix.reader.internal.entity.ShelfBook;
import com.drabelix.reader.internal.json.entity.BookReviewInfo;
import com.drabelix.reader.internal.json.entity.StoreBook;
import com.drabelix.reader.internal.json.entity.UserInfo;
import com.drabelix.reader.internal.json.request.AddBookEggRequest;
import com.drabelix.reader.internal.json.request.AddBookPraiseRequest;
import com.drabelix.reader.internal.json.request.BookDetailRequest;
import com.drabelix.reader.internal.json.request.BookMoreRequest;
import com.drabelix.reader.internal.json.request.BookReviewListRequest;
import com.drabelix.reader.internal.json.response.AddBookEggResponse;
import com.drabelix.reader.internal.json.response.AddBookPraiseResponse;
import com.drabelix.reader.internal.json.response.BookDetailResponse;
import com.drabelix.reader.internal.json.response.BookMoreResponse;
import com.drabelix.reader.internal.json.response.BookReviewListResponse;
import com.drabelix.reader.internal.json.task.SimpleJsonTask;
import com.drabelix.reader.internal.task.BaseTask2;
import com.drabelix.reader.internal.task.ChapterDownloadTask;
import com.drabelix.reader.internal.task.UpdateBookShelfTask;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * One object handles clicks, list item clicks, content reloads, action-bar events and async
 * results, so each callback first works out which view or request type fired.
 */
public class BookDetailActivity extends BaseActivity implements View.OnClickListener, OnAsyncTaskListener,
		OnActionBarListener, OnContentListener, OnItemClickListener {

	// Star rating (0..5) from the share of praises among praises and eggs
	private static int calculateRating(String praisescount, String eggscount) {
		int rating = 0;
		// Any parse failure, such as non-numeric text, is swallowed here and leaves the rating at
		// 0.
		try {
			int praises = 0;
			if (!TextUtils.isEmpty(praisescount)) {
				praises = Integer.parseInt(praisescount);
			}
			int eggs = 0;
			if (!TextUtils.isEmpty(eggscount)) {
				eggs = Integer.parseInt(eggscount);
			}
			// With no votes at all the division is skipped and the rating stays 0.
			if (praises + eggs > 0) {
				// Adding 0.5 before the int cast rounds half up; for example 7 praises and 3 eggs
				// give 7/10*5 = 3.5, then 4.0, so 4 stars.
				rating = (int) ((float) praises / (eggs + praises) * 5.0F + 0.5F);
				// The clamps keep the result in 0..5 even for negative counts; 5 praises and -1
				// eggs would give 6, which is cut to 5.
				rating = Math.min(rating, 5);
				rating = Math.max(rating, 0);
			}
		} catch (Exception ignored) {
		}
		return rating;
	}

	private APActionBar actionBar;

	private ContentWidget contentWidget;
	private ImageView coverImage;

	private TextView authorText;
	private TextView levelText;
	private RatingBar ratingBar;
	private TextView popularityText;
	private TextView categoryText;
	private TextView wordCountText;
	private TextView statusText;
	private TextView updateTimeText;
	private TextView descriptionText;

	private Button readButton;
	private Button addShelfButton;
	private Button downloadButton;
	private Button catalogButton;
	private Button lastChapterButton;
	/**
	 * Taken from the detail response's last-update info and sent as "chapter_id" when
	 * lastChapterButton opens the reader.
	 */
	private String chapterId;
	private TextView praiseText;
	/**
	 * Raw count strings are kept so that a praise or egg response can recompute the rating
	 * together with the other, unchanged count.
	 */
	private String praisesCount;
	private TextView eggText;
	private String eggsCount;
	private TextView shareText;
	private TextView urgeUpdateText;

	private LinearLayout relatedLayout;
	private ListLayout relatedList;
	/**
	 * Kept so onItemClick can map a tapped position back to its book.
	 */
	private List<StoreBook> relatedBooks;

	private TextView commentCountText;
	private Button addCommentButton;
	private LinearLayout commentContainer;
	private ListLayout commentList;
	private List<BookReviewInfo> bookReviews;
	private LinearLayout moreCommentsLayout;
	private Button commentsButton;

	/**
	 * Comes from the launching intent; onCreate finishes early when it is missing, and every
	 * request reads its book id.
	 */
	private StoreBook storeBook;

	/**
	 * Stays null until a detail response with ret "0" arrives; it is handed to the comment list
	 * screen through the AppHolder bundle.
	 */
	private BookDetailResponse detailResponse;

	/**
	 * A book not yet on the shelf is added locally, a server-side shelf update task is queued, and
	 * then a chapter download is queued on the "tag_pool_download" executor. A book already
	 * shelved only gets a toast, whose text depends on whether an unfinished download for it
	 * exists; no new download is queued in that case.
	 */
	private void addToShelfAndDownload() {
		BookShelfStore store = BookShelfStore.getInstance(this);
		boolean addToShelf = true;
		boolean download = false;
		if (store.findBook(storeBook.getBookid()) != null) {
			addToShelf = false;
			AppHolder holder = AppHolder.getInstance(this);
			List<BaseTask2> list = holder.getTaskManager().getTasksByType("type_download_book");
			// Look for a running download of this book
			for (int i = 0; i < list.size(); i++) {
				// Every task listed under "type_download_book" is cast to ChapterDownloadTask, so
				// only that class may be registered under the type.
				ChapterDownloadTask task = (ChapterDownloadTask) list.get(i);
				if (!task.isFinished()) {
					if (task.bookId.equals(storeBook.getBookid())) {
						download = true;
						break;
					}
				}
			}
			if (!download) {
				APUtil.toast(this, "已加入书架，请在书架中点击阅读", Toast.LENGTH_SHORT);
			} else {
				APUtil.toast(this, "正在下载", Toast.LENGTH_SHORT);
			}
		} else {
			store.addBook(ShelfBook.fromStoreBook(storeBook));
			UpdateBookShelfTask task = new UpdateBookShelfTask(this, storeBook.getBookid(), UpdateBookShelfTask.ACTION_ADD_BOOK);
			AppHolder holder = AppHolder.getInstance(this);
			holder.getTaskManager().addTask(task);
			addToShelf = true;
		}
		if (addToShelf) {
			AppHolder holder = AppHolder.getInstance(this);
			ChapterDownloadTask task = new ChapterDownloadTask(this, storeBook.getBookid());
			holder.getTaskManager().addTaskOn(task, APThreadPool.getInstanceByTag("tag_pool_download").getExecutor());
			APUtil.toast(this, "已加入书架下载列表", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Views are matched by identity against the stored fields, so each widget bound in onCreate
	 * needs its own branch here.
	 */
	@Override
	public void onClick(View v) {
		if (readButton == v) {
			BookShelfStore store = BookShelfStore.getInstance(this);
			// Reading starts from the local shelf copy when one exists, and otherwise from the
			// online store book.
			ShelfBook shelfBook = store.findBook(storeBook.getBookid());
			if (shelfBook != null) {
				Intent intent = new Intent(this, BookReaderActivity.class);
				intent.putExtra("from", "from_book_shelf");
				intent.putExtra("shelf_book", shelfBook);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, BookReaderActivity.class);
				intent.putExtra("from", "from_book_online");
				intent.putExtra("store_book", storeBook);
				startActivity(intent);
			}
		} else if (addShelfButton == v) {
			BookShelfStore store = BookShelfStore.getInstance(this);
			ShelfBook shelfBook = store.findBook(storeBook.getBookid());
			if (shelfBook != null) {
				APUtil.toast(this, "已加入书架", Toast.LENGTH_SHORT);
			} else {
				store.addBook(ShelfBook.fromStoreBook(storeBook));
				UpdateBookShelfTask task = new UpdateBookShelfTask(this, storeBook.getBookid(), UpdateBookShelfTask.ACTION_ADD_BOOK);
				AppHolder holder = AppHolder.getInstance(this);
				holder.getTaskManager().addTask(task);
				APUtil.toast(this, "已加入书架", Toast.LENGTH_SHORT);
			}
		} else if (downloadButton == v) {
			addToShelfAndDownload();
		} else if (catalogButton == v) {
			Intent i = new Intent(this, BookCatalogActivity.class);
			i.putExtra("store_book", storeBook);
			i.putExtra("from", "from_book_detail");
			startActivity(i);
		} else if (lastChapterButton == v) {
			Intent intent = new Intent(this, BookReaderActivity.class);
			intent.putExtra("from", "from_book_online");
			intent.putExtra("store_book", storeBook);
			intent.putExtra("chapter_id", chapterId);
			startActivity(intent);
		} else if (praiseText == v) {
			// Without login the sign-in screen opens without a request code, so after signing in
			// the user must tap praise again. Adding a comment, by contrast, resumes on its own
			// through 1001.
			if (!LocalPrefs.isLoggedIn(this)) {
				Intent sign = new Intent(this, SignActivity.class);
				startActivity(sign);
			} else {
				if (LocalPrefs.isLoggedIn(this)) {
					AddBookPraiseRequest request = new AddBookPraiseRequest(this);
					request.setBookid(storeBook.getBookid());
					request.setUid(UserInfo.readFromLocal(this).getUid());
					// The "like" tag routes the reply to the matching branch of onAsyncTaskFinish,
					// which also dismisses the progress dialog shown below.
					SimpleJsonTask task = SimpleJsonTask.from(this, "like", this);
					task.configAndExecute(request, AddBookPraiseResponse.class);
					showProgressDialog(getString(StringIds.pleaseWait));
				}
			}
		} else if (eggText == v) {
			if (!LocalPrefs.isLoggedIn(this)) {
				Intent sign = new Intent(this, SignActivity.class);
				startActivity(sign);
			} else {
				if (LocalPrefs.isLoggedIn(this)) {
					AddBookEggRequest request = new AddBookEggRequest(this);
					request.setBookid(storeBook.getBookid());
					request.setUid(UserInfo.readFromLocal(this).getUid());
					// Tag "dislike" pairs with the egg branch of onAsyncTaskFinish.
					SimpleJsonTask task = SimpleJsonTask.from(this, "dislike", this);
					task.configAndExecute(request, AddBookEggResponse.class);
					showProgressDialog(getString(StringIds.pleaseWait));
				}
			}
		} else if (shareText == v) {
			APUtil.handleShare(this, "分享", getString(StringIds.shareContent));
		} else if (urgeUpdateText == v) {
			if (!LocalPrefs.isLoggedIn(this)) {
				Intent sign = new Intent(this, SignActivity.class);
				startActivity(sign);
			} else {
				if (LocalPrefs.isLoggedIn(this)) {
					BookMoreRequest request = new BookMoreRequest(this);
					request.setBookid(storeBook.getBookid());
					request.setUid(UserInfo.readFromLocal(this).getUid());
					// Tag "force_update" pairs with the branch that refreshes only the urge-update
					// count.
					SimpleJsonTask task = SimpleJsonTask.from(this, "force_update", this);
					task.configAndExecute(request, BookMoreResponse.class);
					showProgressDialog(getString(StringIds.pleaseWait));
				}
			}
		} else if (addCommentButton == v) {
			if (!LocalPrefs.isLoggedIn(this)) {
				Intent sign = new Intent(this, SignActivity.class);
				// Request code 1001 makes onActivityResult open the comment editor once sign-in
				// returns.
				startActivityForResult(sign, 1001);
			} else {
				openCommentEditor();
			}
		} else if (commentsButton == v) {
			AppHolder holder = AppHolder.getInstance(this);
			// The detail response travels through the shared AppHolder bundle rather than the
			// intent, and is null if no detail has loaded yet.
			holder.getBundle().put("book_detail", detailResponse);
			Intent i = new Intent(this, BookCommentListActivity.class);
			i.putExtra("store_book", storeBook);
			startActivity(i);
		} else if (authorText == v) {
			// The author name is empty until the detail loads, so a tap does nothing before then;
			// afterwards it starts a search with search_type "1".
			String text = authorText.getText().toString();
			if (!TextUtils.isEmpty(text)) {
				Intent i = new Intent(this, BookSearchResultActivity.class);
				i.putExtra("key_search", text);
				i.putExtra("search_type", "1");
				startActivity(i);
			}
		}
	}

	/**
	 * The result arrives in onAsyncTaskFinish under type "detail".
	 */
	private void loadDetail() {
		BookDetailRequest request = new BookDetailRequest(this);
		request.setBookid(storeBook.getBookid());
		SimpleJsonTask task = SimpleJsonTask.from(this, "detail", this);
		task.configAndExecute(request, BookDetailResponse.class);
	}

	/**
	 * Always asks for page "1" only. It runs after a successful detail load and again after the
	 * comment editor returns RESULT_OK.
	 */
	private void loadComments() {
		BookReviewListRequest request = new BookReviewListRequest(this);
		request.setBookid(storeBook.getBookid());
		request.setPage("1");
		SimpleJsonTask task = SimpleJsonTask.from(this, "comment", this);
		task.configAndExecute(request, BookReviewListResponse.class);
	}

	private void openCommentEditor() {
		Intent i = new Intent(this, AddCommentForBookActivity.class);
		i.putExtra("book_id", storeBook.getBookid());
		// Request code 1002 makes onActivityResult reload the comments when the editor reports
		// success.
		startActivityForResult(i, 1002);
	}

	@Override
	public void onAction(APActionBar actionBar, int actionId, View button) {
	}

	@Override
	public void onActionUp(APActionBar actionBar) {
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is ignored; the login state alone decides whether the editor opens after
		// sign-in.
		if (1001 == requestCode) {
			if (LocalPrefs.isLoggedIn(this)) {
				openCommentEditor();
			}
		} else if (1002 == requestCode) {
			if (RESULT_OK == resultCode) {
				loadComments();
			}
		}
	}

	@Override
	public void onAsyncTaskFinish(String type, Object response) {
		// Results that land after the activity has begun finishing are dropped, so no views are
		// touched on a closing screen.
		if (isFinishing()) {
			return;
		}
		if ("detail".equals(type)) {
			BookDetailResponse detail = (BookDetailResponse) response;
			if (detail != null) {
				// ret "0" means success; any other value shows the empty state and the server
				// message.
				if ("0".equals(detail.getRet())) {
					contentWidget.showContent();
					detailResponse = detail;
					// Copying the update time into storeBook means later intents to the reader or
					// catalog carry it.
					if (detail.getLastupdateinfo() != null && !TextUtils.isEmpty(detail.getLastupdateinfo().getUpdatetime())) {
						storeBook.setLastupdate(detail.getLastupdateinfo().getUpdatetime());
					}
					Picasso.with(this).load(detail.getImage()).into(coverImage);
					// The author line is underlined because tapping it runs an author search.
					authorText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					authorText.setText(detail.getAuthor());
					levelText.setText("星级: ");
					int rating = calculateRating(detail.getPraisescount(), detail.getEggscount());
					ratingBar.setRating(rating);
					popularityText.setText("人气: " + detail.getTotalviews());
					categoryText.setText("分类: " + detail.getCategoryname());
					wordCountText.setText("字数: " + detail.getWordtotal());
					statusText.setText("状态: " + ("0".equals(detail.getFinishflag()) ? "连载中" : "已完结"));
					if (detail.getLastupdateinfo() != null) {
						if (detail.getLastupdateinfo().getUpdatetime() != null) {
							// The update time is read as seconds and scaled to milliseconds for
							// Date; for example 60 becomes 60000.
							long millis = Long.parseLong(detail.getLastupdateinfo().getUpdatetime()) * 1000L;
							String text = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(millis));
							updateTimeText.setText("最近更新: " + text);
						}
						// A missing chapter id hides lastChapterButton, so it cannot open the
						// reader without "chapter_id".
						chapterId = detail.getLastupdateinfo().getChapterid();
						if (!TextUtils.isEmpty(chapterId)) {
							lastChapterButton.setVisibility(View.VISIBLE);
							lastChapterButton.setText(detail.getLastupdateinfo().getChaptertitle());
						} else {
							lastChapterButton.setVisibility(View.GONE);
						}
					} else {
						lastChapterButton.setVisibility(View.GONE);
					}
					descriptionText.setText(detail.getDescription());
					praisesCount = detail.getPraisescount();
					// Counts above 10000 are shown in units of ten thousand by integer division;
					// 123456 shows as "12万", while exactly 10000 stays "10000" because the test is
					// strict.
					if (!TextUtils.isEmpty(detail.getPraisescount())) {
						String text = detail.getPraisescount();
						long count = Long.parseLong(text);
						if (count > 10000L) {
							text = Long.toString(count / 10000L) + "万";
						}
						praiseText.setText("点赞 " + text);
					}
					eggsCount = detail.getEggscount();
					if (!TextUtils.isEmpty(detail.getEggscount())) {
						String text = detail.getEggscount();
						long count = Long.parseLong(text);
						if (count > 10000L) {
							text = Long.toString(count / 10000L) + "万";
						}
						eggText.setText("扔鸡蛋 " + text);
					}
					if (!TextUtils.isEmpty(detail.getMorecount())) {
						String text = detail.getMorecount();
						long count = Long.parseLong(text);
						if (count > 10000L) {
							text = Long.toString(count / 10000L) + "万";
						}
						urgeUpdateText.setText("催更 " + text);
					}
					// The related section is hidden when the list is null or empty, and the same
					// list backs onItemClick.
					relatedBooks = detail.getRelatedbookinfo();
					if (relatedBooks != null && relatedBooks.size() > 0) {
						relatedLayout.setVisibility(View.VISIBLE);
						relatedList.setAdapter(new StoreBookAdapter(this, relatedBooks));
					} else {
						relatedLayout.setVisibility(View.GONE);
					}
					// Comments are requested only after the detail succeeds, so a failed detail
					// leaves the comment section unfilled.
					loadComments();
				} else {
					contentWidget.showEmpty();
					String msg = detail.getMsg();
					// A server message is preferred; the generic load-failed string is used only
					// when msg is empty.
					APUtil.toast(this, TextUtils.isEmpty(msg) ? getString(StringIds.loadFailed) : msg, Toast.LENGTH_SHORT);
				}
			} else {
				contentWidget.showEmpty();
				APUtil.toast(this, getString(StringIds.loadFailed), Toast.LENGTH_SHORT);
			}
		} else if ("comment".equals(type)) {
			BookReviewListResponse reviewResponse = (BookReviewListResponse) response;
			// A null or unsuccessful comment reply is ignored silently, since no dialog was shown
			// for it.
			if (reviewResponse != null) {
				if ("0".equals(reviewResponse.getRet())) {
					String total = reviewResponse.getBookreviewtotoal();
					if (!TextUtils.isEmpty(total)) {
						// An empty total clears the label rather than showing a count.
						commentCountText.setText("共" + total + "条");
					} else {
						commentCountText.setText("");
					}
					bookReviews = reviewResponse.getBookreviewlistinfo();
					if (bookReviews != null && bookReviews.size() > 0) {
						commentContainer.setVisibility(View.VISIBLE);
						commentList.setAdapter(new ReviewAdapter(this, bookReviews));
					} else {
						commentContainer.setVisibility(View.GONE);
					}
					// A non-empty next page shows the entry into the full comment list.
					if (!TextUtils.isEmpty(reviewResponse.getNextpage())) {
						moreCommentsLayout.setVisibility(View.VISIBLE);
					} else {
						moreCommentsLayout.setVisibility(View.GONE);
					}
				}
			}
		} else if ("like".equals(type)) {
			AddBookPraiseResponse praiseResponse = (AddBookPraiseResponse) response;
			// The dialog is dismissed before any check, so it closes on success, on failure and on
			// a null reply.
			dismissProgressDialog();
			if (praiseResponse != null) {
				if ("0".equals(praiseResponse.getRet())) {
					// Counters and rating change only when the reply carries a count; otherwise
					// only the success toast appears.
					if (!TextUtils.isEmpty(praiseResponse.getPraisescount())) {
						praisesCount = praiseResponse.getPraisescount();
						String text = praiseResponse.getPraisescount();
						long count = Long.parseLong(text);
						if (count > 10000L) {
							text = Long.toString(count / 10000L) + "万";
						}
						praiseText.setText("点赞 " + text);
						// The new praise count is combined with the egg count from the last detail
						// or egg reply.
						int rating = calculateRating(praisesCount, eggsCount);
						ratingBar.setRating(rating);
					}
					APUtil.toast(this, "点赞成功", Toast.LENGTH_SHORT);
				} else {
					String msg = praiseResponse.getMsg();
					APUtil.toast(this, TextUtils.isEmpty(msg) ? getString(StringIds.loadFailed) : msg, Toast.LENGTH_SHORT);
				}
			} else {
				APUtil.toast(this, getString(StringIds.loadFailed), Toast.LENGTH_SHORT);
			}
		} else if ("dislike".equals(type)) {
			AddBookEggResponse eggResponse = (AddBookEggResponse) response;
			dismissProgressDialog();
			if (eggResponse != null) {
				if ("0".equals(eggResponse.getRet())) {
					if (!TextUtils.isEmpty(eggResponse.getEggscount())) {
						eggsCount = eggResponse.getEggscount();
						String text = eggResponse.getEggscount();
						long count = Long.parseLong(text);
						if (count > 10000L) {
							text = Long.toString(count / 10000L) + "万";
						}
						eggText.setText("扔鸡蛋 " + text);
						// The new egg count is paired with the stored praise count, in mirror of
						// the praise branch.
						int rating = calculateRating(praisesCount, eggsCount);
						ratingBar.setRating(rating);
					}
					APUtil.toast(this, "扔鸡蛋成功", Toast.LENGTH_SHORT);
				} else {
					String msg = eggResponse.getMsg();
					APUtil.toast(this, TextUtils.isEmpty(msg) ? getString(StringIds.loadFailed) : msg, Toast.LENGTH_SHORT);
				}
			} else {
				APUtil.toast(this, getString(StringIds.loadFailed), Toast.LENGTH_SHORT);
			}
		} else if ("force_update".equals(type)) {
			BookMoreResponse moreResponse = (BookMoreResponse) response;
			dismissProgressDialog();
			if (moreResponse != null) {
				if ("0".equals(moreResponse.getRet())) {
					// Only the urge-update label changes; the rating does not depend on this
					// count.
					if (!TextUtils.isEmpty(moreResponse.getMorecount())) {
						String text = moreResponse.getMorecount();
						long count = Long.parseLong(text);
						if (count > 10000L) {
							text = Long.toString(count / 10000L) + "万";
						}
						urgeUpdateText.setText("催更 " + text);
					}
					APUtil.toast(this, "催更成功", Toast.LENGTH_SHORT);
				} else {
					String msg = moreResponse.getMsg();
					APUtil.toast(this, TextUtils.isEmpty(msg) ? getString(StringIds.loadFailed) : msg, Toast.LENGTH_SHORT);
				}
			} else {
				APUtil.toast(this, getString(StringIds.loadFailed), Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Called when the user retries from the ContentWidget; it takes the same path as a
	 * data-loading resume.
	 */
	@Override
	public void onContentReload() {
		if (APUtil.isNetConnected(this)) {
			contentWidget.showLoading();
			loadDetail();
		} else {
			contentWidget.showEmpty();
			APUtil.toast(this, getString(StringIds.loadFailed), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.bookDetail);
		Intent intent = this.getIntent();
		if (intent != null) {
			// The book arrives as a Parcelable under "store_book", the same key every screen here
			// uses when opening this one.
			storeBook = intent.getParcelableExtra("store_book");
		}
		if (storeBook == null) {
			// Without a book there is no id to request, so the screen closes before any view is
			// bound.
			finish();
			return;
		}
		// History is recorded on every creation, including when a related book opens a new
		// instance.
		BookHistoryStore.getInstance(this).addHistory(storeBook);
		actionBar = (APActionBar) findViewById(ViewIds.actionBar);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(storeBook.getTitle());
		actionBar.setOnActionBarListener(this);
		contentWidget = (ContentWidget) findViewById(ViewIds.contentWidget);
		coverImage = (ImageView) findViewById(ViewIds.coverImage);
		authorText = (TextView) findViewById(ViewIds.authorText);
		levelText = (TextView) findViewById(ViewIds.levelText);
		ratingBar = (RatingBar) findViewById(ViewIds.ratingBar);
		popularityText = (TextView) findViewById(ViewIds.popularityText);
		categoryText = (TextView) findViewById(ViewIds.categoryText);
		wordCountText = (TextView) findViewById(ViewIds.wordCountText);
		statusText = (TextView) findViewById(ViewIds.statusText);
		updateTimeText = (TextView) findViewById(ViewIds.updateTimeText);
		descriptionText = (TextView) findViewById(ViewIds.descriptionText);
		readButton = (Button) findViewById(ViewIds.readButton);
		addShelfButton = (Button) findViewById(ViewIds.addShelfButton);
		downloadButton = (Button) findViewById(ViewIds.downloadButton);
		catalogButton = (Button) findViewById(ViewIds.catalogButton);
		lastChapterButton = (Button) findViewById(ViewIds.lastChapterButton);
		praiseText = (TextView) findViewById(ViewIds.praiseText);
		eggText = (TextView) findViewById(ViewIds.eggText);
		shareText = (TextView) findViewById(ViewIds.shareText);
		urgeUpdateText = (TextView) findViewById(ViewIds.urgeUpdateText);
		relatedLayout = (LinearLayout) findViewById(ViewIds.relatedLayout);
		relatedList = (ListLayout) findViewById(ViewIds.relatedList);
		commentCountText = (TextView) findViewById(ViewIds.commentCountText);
		addCommentButton = (Button) findViewById(ViewIds.addCommentButton);
		commentContainer = (LinearLayout) findViewById(ViewIds.commentContainer);
		commentList = (ListLayout) findViewById(ViewIds.commentList);
		moreCommentsLayout = (LinearLayout) findViewById(ViewIds.moreCommentsLayout);
		commentsButton = (Button) findViewById(ViewIds.commentsButton);
		contentWidget.setOnContentListener(this);
		authorText.setOnClickListener(this);
		readButton.setOnClickListener(this);
		addShelfButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		catalogButton.setOnClickListener(this);
		lastChapterButton.setOnClickListener(this);
		praiseText.setOnClickListener(this);
		eggText.setOnClickListener(this);
		shareText.setOnClickListener(this);
		urgeUpdateText.setOnClickListener(this);
		relatedList.setOnItemClickListener(this);
		addCommentButton.setOnClickListener(this);
		commentList.setOnItemClickListener(this);
		// All listeners are registered only after the views are bound, so callbacks never see
		// unbound fields.
		commentsButton.setOnClickListener(this);
	}

	@Override
	public void onItemClick(ListLayout list, int position, View child) {
		if (relatedList == list) {
			// The bound check guards against a position outside the current list.
			if (relatedBooks != null && position < relatedBooks.size()) {
				StoreBook book = relatedBooks.get(position);
				// A related book opens a new instance of this activity on top of the current one.
				Intent i = new Intent(this, BookDetailActivity.class);
				i.putExtra("store_book", book);
				startActivity(i);
			}
		}
	}

	@Override
	protected void onResume(boolean loadData) {
		// Nothing loads unless loadData is true; when offline, the empty state is shown and
		// onContentReload retries.
		if (loadData) {
			if (APUtil.isNetConnected(this)) {
				contentWidget.showLoading();
				loadDetail();
			} else {
				contentWidget.showEmpty();
				APUtil.toast(this, getString(StringIds.loadFailed), Toast.LENGTH_SHORT);
			}
		}
	}

}
