/*
 * Lets the page view read an online book chapter by chapter. requestCatalog shows a loading
 * placeholder and queues a catalog download. Task-manager callbacks are posted as coded messages
 * to ControllerHandler, which calls onCatalogLoaded or onChapterDownloaded, or replaces the
 * chapter list. accepts and process answer the page view's requests for neighbouring chapters by
 * their position in offlineBook's list, and queue downloads for chapters not in STATE_OK. The
 * constructor registers with the task manager and opens the chapter store; close undoes both.
 */
package com.drabelix.reader.internal.reader.page;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanlemex.util.APUtil;
import com.drabelix.reader.internal.AppHolder;
import com.drabelix.reader.internal.json.response.BookCatalogListResponse;
import com.drabelix.reader.internal.json.response.DownloadChapterResponse;
import com.drabelix.reader.internal.reader.book.BookCatalogItem;
import com.drabelix.reader.internal.reader.book.BookHelper;
import com.drabelix.reader.internal.reader.book.ChapterBook;
import com.drabelix.reader.internal.reader.book.MixBook;
import com.drabelix.reader.internal.reader.book.OfflineBook;
import com.drabelix.reader.internal.task.BaseTask2;
import com.drabelix.reader.internal.task.DownloadCatalogTask;
import com.drabelix.reader.internal.task.DownloadChapterTask;
import com.drabelix.reader.internal.task.TaskListener;
import com.drabelix.reader.internal.task.UpdateCatalogTask;

import java.util.List;

import sybelix.plus.reader.book.Book;
import sybelix.plus.reader.book.BookProcessor;
import sybelix.plus.reader.cache.ChapterStore;
import sybelix.plus.reader.model.Point;
import sybelix.plus.reader.view.PageView;

/**
 * 用于连接zspace PageView和联网功能的绑定器。具体来说：
 * 
 * 1. 在合适的地方开启联网任务下载章节内容。 2. 维护OfflineBook管理实体，在需要时刻更新在线目录。 3.
 * 实现BookProcessor接口以处理PageView上的章节切换，自动下载相邻的前后章节。 4.
 * 监听后台联网任务的结束，收到结果后更新到OfflineBook实体。
 * 
 */
public final class ReaderController implements TaskListener, BookProcessor {

	public OfflineBook offlineBook;
	private PageView pageView;
	private Activity activity;
	private ChapterStore chapterStore;
	/**
	 * Names the chapter to open when the catalog arrives. An empty or unmatched id falls back to
	 * the first chapter.
	 */
	public String targetChapterId;
	/**
	 * Handler's no-argument constructor binds to the Looper of the constructing thread. The
	 * controller must therefore be created on a thread that has a Looper, and results are handled
	 * on that thread.
	 */
	private Handler handler = new ControllerHandler(this);
	boolean closed;

	/**
	 * 创建控制器实体，并在构造中打开章节存储
	 */
	public ReaderController(Activity ctx, OfflineBook book, PageView view) {
		this.activity = ctx;
		this.offlineBook = book;
		this.pageView = view;
		this.chapterStore = ChapterStore.open(ctx, BookHelper.getBookDownloadDir(ctx),
				BookHelper.getBookDownloadName(book.getBookId()));
		this.closed = false;
		AppHolder.getInstance(ctx).getTaskManager().addListener(this);
	}

	/**
	 * forward is passed to the task as the reading direction. process passes nextBook; the other
	 * callers pass true.
	 */
	private void startChapterDownload(ChapterBook book, boolean forward) {
		DownloadChapterTask task = new DownloadChapterTask(activity, book, forward);
		AppHolder.getInstance(activity).getTaskManager().addTask(task);
	}

	/**
	 * Shows a placeholder chapter while the catalog downloads. It has an empty id, the book title,
	 * and state STATE_OTHER_LOADING, for which PageBackground draws the loading text.
	 */
	public final void requestCatalog() {
		BookCatalogItem placeholderItem = new BookCatalogItem();
		placeholderItem.setChapterId("");
		placeholderItem.setChapterTitle(offlineBook.getBookTitle());
		ChapterBook placeholder = offlineBook.createChapterBook(activity, placeholderItem);
		placeholder.state = MixBook.STATE_OTHER_LOADING;
		pageView.loadBookAt(placeholder, null);
		DownloadCatalogTask task = new DownloadCatalogTask(activity, offlineBook.getBookId());
		task.saveToCache = true;
		AppHolder.getInstance(activity).getTaskManager().addTask(task);
	}

	@Override
	public final void onTaskFinished(BaseTask2 task) {
		// Codes 0 and 1 must match the cases in ControllerHandler. The task itself is sent so the
		// handler can read its result fields.
		if ("type_download_catalog".equals(task.getType())) {
			Message.obtain(handler, 0, task).sendToTarget();
		} else if ("type_download_chapter".equals(task.getType())) {
			Message.obtain(handler, 1, task).sendToTarget();
		}
	}

	@Override
	public final void onTaskProgress(BaseTask2 task, Object obj) {
		if ("type_update_catalog".equals(task.getType())) {
			// Unlike the other codes, this sends the progress object, which the handler casts to
			// CatalogResult.
			Message.obtain(handler, 2, obj).sendToTarget();
		}
	}

	public final void onCatalogLoaded(BookCatalogListResponse resp) {
		// Success requires ret "0" and a non-empty list. Anything else shows a placeholder in
		// state STATE_NULL and a failure toast.
		if (resp != null && "0".equals(resp.getRet()) && resp.getBookcataloglistinfo() != null
				&& resp.getBookcataloglistinfo().size() > 0) {
			List<BookCatalogItem> items = resp.getBookcataloglistinfo();
			offlineBook.setChapterList(items);
			int targetIndex = 0;
			// For example, an id matching the third item selects index 2, and no match leaves
			// index 0.
			if (!TextUtils.isEmpty(targetChapterId)) {
				for (int i=0;i<items.size();++i) {
					if (targetChapterId.equals(items.get(i).getChapterId())) {
						targetIndex = i;
						break;
					}
				}
			}
			BookCatalogItem info = items.get(targetIndex);
			ChapterBook chapter = offlineBook.createChapterBook(activity, info);
			// A chapter already in state STATE_OK is shown without a new download. Any other chapter
			// is marked STATE_OTHER_LOADING and fetched.
			if (chapter.state != Book.STATE_OK) {
				chapter.state = MixBook.STATE_OTHER_LOADING;
				startChapterDownload(chapter, true);
			}
			pageView.loadBookAt(chapter, null);
		} else {
			BookCatalogItem placeholderItem = new BookCatalogItem();
			placeholderItem.setChapterId("");
			placeholderItem.setChapterTitle(offlineBook.getBookTitle());
			ChapterBook placeholder = offlineBook.createChapterBook(activity, placeholderItem);
			placeholder.state = Book.STATE_NULL;
			pageView.loadBookAt(placeholder, null);
			APUtil.toast(activity, "获取在线目录失败", Toast.LENGTH_SHORT);
		}
	}
	
	public final void onChapterDownloaded(ChapterBook chapter, DownloadChapterResponse resp) {
		if (resp != null) {
			if ("0".equals(resp.getRet())) {
				String text = resp.getText();
				if (text == null) {
					text = "";
				}
				// The text is stored under the chapter id, with an empty string in place of a null
				// text.
				chapterStore.saveChapter(chapter.getChapterId(), text);
				chapter.setText(resp.getText());
			} else {
				chapter.state = MixBook.STATE_OTHER_FAILED;
			}
		} else {
			chapter.state = MixBook.STATE_OTHER_FAILED;
		}
		// Every outcome, success or failure, hands the chapter back to the page view in its new
		// state.
		pageView.updateBook(chapter);
		// Any state other than STATE_OK after the update counts as failure. This includes
		// STATE_OTHER_FAILED, which is set when ret is not "0" or the response is null.
		if (chapter.state != Book.STATE_OK) {
			APUtil.toast(activity, "获取章节失败", Toast.LENGTH_SHORT);
		}
	}

	public final void loadChapter(String chapterId, Point point) {
		// With no id, the first catalog chapter is used. With no id and a missing or empty list,
		// nothing loads. Unlike process, this path does not mark the chapter STATE_OTHER_LOADING
		// before downloading.
		if (TextUtils.isEmpty(chapterId)) {
			if (offlineBook.getChapterList() != null && offlineBook.getChapterList().size() > 0) {
				chapterId = offlineBook.getChapterList().get(0).getChapterId();
			}
		}
		if (!TextUtils.isEmpty(chapterId)) {
			ChapterBook book = offlineBook.createChapterBook(activity, chapterId);
			// A null book skips both the download and the load.
			if (book != null) {
				if (book.state != Book.STATE_OK) {
					startChapterDownload(book, true);
				}
				pageView.loadBookAt(book, point);
			}
		}
	}

	@Override
	public final boolean accepts(Book src, boolean nextBook) {
		List<BookCatalogItem> list = offlineBook.getChapterList();
		if (list != null) {
			ChapterBook chapter = (ChapterBook) src;
			for (int i = 0; i < list.size(); ++i) {
				if (list.get(i).getChapterId().equals(chapter.getChapterId())) {
					if (nextBook) {
						return i < (list.size() - 1);
					} else {
						return i > 0;
					}
				}
			}
		}
		return false;
	}

	@Override
	public final Book process(Book src, boolean nextBook) {
		List<BookCatalogItem> list = offlineBook.getChapterList();
		if (list != null) {
			ChapterBook chapter = (ChapterBook)src;
			for(int i=0;i<list.size();++i) {
				if (list.get(i).getChapterId().equals(chapter.getChapterId())) {
					BookCatalogItem target = null;
					if (nextBook) {
						if (i < (list.size() - 1)) {
							target = list.get(i+1);
						}
					} else {
						if (i > 0) {
							target = list.get(i-1);
						}
					}
					if (target != null) {
						ChapterBook book = offlineBook.createChapterBook(activity, target);
						if (book.state != Book.STATE_OK) {
							book.state = MixBook.STATE_OTHER_LOADING;
							startChapterDownload(book, nextBook);
						}
						return book;
					}
					break;
				}
			}
		}
		return null;
	}
	
	/**
	 * The result comes back through onTaskProgress as message code 2, and ControllerHandler
	 * applies it.
	 */
	public final void requestCatalogRefresh() {
		UpdateCatalogTask task = new UpdateCatalogTask(activity, offlineBook.getBookId());
		AppHolder.getInstance(activity).getTaskManager().addTask(task);
	}

	/**
	 * closed is set first so that queued handler messages are ignored. chapterStore is nulled so a
	 * repeated call skips the store.
	 */
	public final void close() {
		closed = true;
		AppHolder.getInstance(activity).getTaskManager().removeListener(this);
		if (chapterStore != null) {
			chapterStore.close();
			chapterStore = null;
		}
		// offlineBook.close() runs on every call, including repeated ones.
		offlineBook.close();
	}

}
