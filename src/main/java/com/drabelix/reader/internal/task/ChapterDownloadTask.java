/*
 * Downloads the missing chapters of one online book into a ChapterStore kept for that book.
 * execute first makes sure a catalog exists: it loads one from the shelf store, fetches the whole
 * list, or adds newer chapters. It then picks the chapters from the reading position onward that
 * have no stored content. Those are fetched in batches of 50, and progress goes to the manager's
 * listeners. status is 1 after construction, 2 while batches run and 0 once execute finishes.
 * store and chapterStore are set at the start of execute, so the private helpers may only run
 * inside it.
 */
package com.drabelix.reader.internal.task;

import android.content.Context;
import android.text.TextUtils;

import com.lanlemex.util.APUtil;
import com.lanlemex.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabelix.reader.internal.db.BookShelfStore;
import com.drabelix.reader.internal.entity.ShelfBook;
import com.drabelix.reader.internal.json.entity.ChapterInfo;
import com.drabelix.reader.internal.json.request.BookCatalogListRequest;
import com.drabelix.reader.internal.json.request.DownloadMultiChapterRequest;
import com.drabelix.reader.internal.json.request.UpdateCatalogRequest;
import com.drabelix.reader.internal.json.response.BookCatalogListResponse;
import com.drabelix.reader.internal.json.response.DownloadMultiChapterResponse;
import com.drabelix.reader.internal.json.response.UpdateCatalogResponse;
import com.drabelix.reader.internal.reader.book.BookCatalog;
import com.drabelix.reader.internal.reader.book.BookCatalogItem;
import com.drabelix.reader.internal.reader.book.BookHelper;
import sybelix.plus.reader.cache.ChapterStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节下载线程
 */
public final class ChapterDownloadTask extends BaseTask2 {

  /**
   * 要下载的书籍
   */
  public String bookId;

  /**
   * 总的章节数量
   */
  public int totalCount;

  /**
   * 已下载的章节数量
   */
  public int downloadedCount;

  /**
   * 当前进度（百分比）
   */
  public int progress;

  /**
   * 当前线程的状态
   */
  public int status;

  /**
   * 是否更新目录信息
   */
  public boolean updateCatalog;

  /**
   * 书籍目录信息
   */
  public BookCatalog catalog;

  /**
   * 要下载的章节列表
   */
  public List<BookCatalogItem> chapters;

  /**
   * 章节存储
   */
  public ChapterStore chapterStore;

  /**
   * 书架存储器
   */
  public BookShelfStore store;

  /**
   * ChapterDownloadTask construction
   *
   * @param context 上下文
   * @param bookId  要下载的书籍
   */
  public ChapterDownloadTask(Context context, String bookId) {
    super(context);
    this.bookId = bookId;
    // status stays 1 from construction until execute sets it to 2 or 0.
    this.status = 1;
    // By default only a missing catalog is requested. Set updateCatalog before execute to also ask
    // for chapters after the last stored one.
    this.updateCatalog = false;
  }

  /**
   * 根据阅读历史，查找应该从何处恢复
   *
   * @param items 目录项列表
   * @return 恢复的位置
   */
  private int findResumeIndex(List<BookCatalogItem> items) {
    // Returns -1 when the book is not on the shelf, has no reading position, or its position id is
    // not in items. Otherwise it returns the index of the matching chapter; for example, an id
    // equal to items[3]'s id gives 3.
    ShelfBook book = this.store.findBook(this.bookId);
    if (book == null) {
      return -1;
    }
    String chapterId = book.getExtra();
    if (TextUtils.isEmpty(chapterId)) {
      return -1;
    }

    for (int i = 0; i < items.size(); ++i) {
      BookCatalogItem item = items.get(i);
      if (chapterId.equals(item.getChapterId())) {
        return i;
      }
    }
    return -1;
  }

  /**
   * 下载指定的章节
   *
   * @param chapters 准备下载的章节ID
   * @return 是否下载成功
   */
  private int downloadChapters(List<String> chapters) {
    DownloadMultiChapterResponse response = null;
    DownloadMultiChapterRequest request = new DownloadMultiChapterRequest(context);
    request.setBookid(this.bookId);
    request.setChapterids(chapters);
    try {
      response = request.performRequest(DownloadMultiChapterResponse.class);
    } catch (Exception e) {
      LogUtil.e("Download", e.getMessage());
    }
    // Returns -1 when the request throws, returns nothing or returns a ret other than "0". It also
    // returns -1 when the task was cancelled during the request, in which case nothing is saved
    // even though the server answered.
    if (response == null || !"0".equals(response.getRet())) {
      return -1;
    }
    if (isCancelled()) {
      return -1;
    }

    List<ChapterInfo> list = response.getChapterarray();
    // A successful reply with no chapter array still returns 0, with nothing saved.
    if (list != null) {
      this.chapterStore.saveChapters(list);
    }
    return 0;
  }

  /**
   * 检查并下载目录
   *
   * @return 是否下载成功
   */
  private int loadCatalog() {
    // A book that is not on the shelf returns 1 before any catalog request.
    if (!this.store.exists(this.bookId)) {
      return 1;
    }

    // Cleared first so the result depends only on this call.
    this.catalog = null;
    // 1、先读取保存的目录
    String content = this.store.getCatalog(this.bookId);
    if (!TextUtils.isEmpty(content)) {
      try {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        BookCatalog catalog = gson.fromJson(content, BookCatalog.class);
        // A stored catalog with no chapters is treated as missing and leads to a full download.
        if (catalog != null && catalog.getChapterList() != null &&
            catalog.getChapterList().size() > 0) {
          this.catalog = catalog;
        }
      } catch (Exception e) {
        // 读取失败，不要影响后面的流程
      }
    }

    // 2、下载目录数据
    String lastUpdate = null;
    // There are three cases. With no usable stored catalog, the whole list is fetched. With a
    // stored catalog and updateCatalog set, only later chapters are requested. With a stored
    // catalog and updateCatalog unset, it is used as is and no request is made.
    if (this.catalog == null) {
      // 整个下载
      BookCatalogListResponse response = null;
      BookCatalogListRequest request = new BookCatalogListRequest(context);
      request.setBookid(this.bookId);
      try {
        response = request.performRequest(BookCatalogListResponse.class);
        if (response != null && "0".equals(response.getRet()) && !this.isCancelled()) {
          List<BookCatalogItem> items = response.getBookcataloglistinfo();
          if (items != null && items.size() > 0) {
            this.catalog = new BookCatalog();
            this.catalog.setBookId(this.bookId);
            this.catalog.setChapterList(items);
            // The new catalog is saved twice: as Expose-only JSON in the shelf store, the form
            // LoadChapterInfoTask parses, and as items in the chapter store.
            String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this.catalog);
            this.store.updateCatalog(this.bookId, json);
            this.chapterStore.saveCatalog(items, false);
          }
          // lastUpdate is stored whenever the reply succeeded and the task was not cancelled, even
          // if the chapter list was empty.
          lastUpdate = response.getLastupdate();
          if (!TextUtils.isEmpty(lastUpdate)) {
            this.store.updateLastUpdate(this.bookId, lastUpdate);
          }
        }
      } catch (Exception e) {
        LogUtil.e("Download", e.getMessage());
      }
    } else if (this.updateCatalog) {
      // 更新下载
      int chapterSize = this.catalog.getChapterList().size();
      // The stored catalog is known to be non-empty here, because only a non-empty one is kept
      // above. The request sends the id of its last chapter.
      String chapterId = this.catalog.getChapterList().get(chapterSize - 1).getChapterId();

      UpdateCatalogResponse response = null;
      UpdateCatalogRequest request = new UpdateCatalogRequest(context);
      request.setBookid(this.bookId);
      request.setChapterid(chapterId);
      try {
        response = request.performRequest(UpdateCatalogResponse.class);
        if (response != null && "0".equals(response.getRet()) && !this.isCancelled()) {
          List<BookCatalogItem> items = response.getBookcataloglistinfo();
          if (items != null && items.size() > 0) {
            // Returned items are appended to the in-memory list before saving, so the stored JSON
            // holds old and new chapters together.
            this.catalog.getChapterList().addAll(items);
            String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this.catalog);
            this.store.updateCatalog(this.bookId, json);
            this.chapterStore.saveCatalog(items, true);
          }
          lastUpdate = response.getLastupdate();
          if (!TextUtils.isEmpty(lastUpdate)) {
            this.store.updateLastUpdate(this.bookId, lastUpdate);
          }
        }
      } catch (Exception e) {
        LogUtil.e("Download", e.getMessage());
      }
    }
    // A failed or cancelled update still returns 0 because the stored catalog remains; only a
    // missing catalog gives 1.
    return this.catalog == null ? 1 : 0;
  }

  /**
   * 以分批的方式进行章节下载
   */
  private void downloadInBatches() {
    // Chapters go out in groups of at most 50; for example, 120 chapters give batches of 50, 50
    // and 20.
    for (int i = 0; i < this.chapters.size(); i += 50) {
      List<String> subset = new ArrayList<String>();
      for (int j = 0; i + j < this.chapters.size() && j < 50; ++j) {
        BookCatalogItem chapter = this.chapters.get(i + j);
        subset.add(chapter.getChapterId());
      }

      int ret = downloadChapters(subset);
      // downloadedCount grows by the batch size even when the batch failed, so progress counts
      // attempted chapters, not saved ones.
      this.downloadedCount += subset.size();
      // Chapters that were already stored count as done. Example: totalCount 200 with 120 to fetch
      // gives current = 200 - 120 + 50 = 130 after the first batch, and progress 130 * 100 / 200 =
      // 65.
      int current = this.totalCount - this.chapters.size() + downloadedCount;
      int lastProgress = this.progress;
      this.progress = current * 100 / this.totalCount;
      // current never exceeds totalCount, so 100 is the highest value; it is shown as 99.
      if (this.progress == 100) {
        this.progress = 99;
      }
      if (this.isCancelled()) {
        break;
      }
      // A failed batch stops the loop only when the network is also down. While it is connected,
      // the next batch is still tried.
      if (ret != 0 && !APUtil.isNetConnected(this.context)) {
        break;
      }
      // Listeners hear of a batch only when the whole percentage changed and the task is not
      // suspended. The cancel check comes first, so no notice follows a cancel.
      if (this.progress != lastProgress && !this.isSuspended()) {
        this.manager.notifyListeners(this, null);
      }
    }
  }

  /**
   * 获取当前任务的类型
   *
   * @return 任务类型
   */
  @Override
  public String getType() {
    return "type_download_book";
  }

  /**
   * 执行任务的过程
   */
  @Override
  public void execute() {
    this.store = BookShelfStore.getInstance(this.context);
    // Opens one chapter store per book, in the book download directory under a name built from the
    // book id. It is closed after the loop.
    this.chapterStore = ChapterStore.open(this.context, BookHelper.getBookDownloadDir(this.context),
        BookHelper.getBookDownloadName(this.bookId));
    do {
      // 1、检查网络设置
      if (!APUtil.isNetConnected(this.context)) {
        this.status = 0;
        break;
      }
      // 2、检查和下载目录
      if (loadCatalog() != 0) {
        this.status = 0;
        break;
      }
      if (isCancelled()) {
        this.status = 0;
        break;
      }

      // 3、准备要下载的章节
      this.chapters = new ArrayList<BookCatalogItem>();
      List<BookCatalogItem> items = this.catalog.getChapterList();
      // Downloading starts at the last chapter read, which is included; with no match it starts at
      // the first chapter.
      int resume = findResumeIndex(items);
      // 3.1、如果没有找到阅读记录，那么从最开始下载
      if (resume == -1) {
        resume = 0;
      }
      // 3.2、列出尚未下载的章节
      for (int i = resume; i < items.size(); ++i) {
        BookCatalogItem item = items.get(i);
        // Chapters that already have content in the chapter store are skipped, so a rerun fetches
        // only what is missing.
        String content = this.chapterStore.getContent(item.getChapterId());
        if (TextUtils.isEmpty(content)) {
          this.chapters.add(item);
        }
      }

      // 4、检查是否有要下载的列表
      if (this.chapters.size() <= 0) {
        // 没有需要下载的章节
        this.status = 0;
        break;
      }
      if (isCancelled()) {
        this.status = 0;
        break;
      }

      // 5、进行分段式的下载
      this.totalCount = this.catalog.getChapterList().size();
      this.downloadedCount = 0;
      this.progress = 0;
      this.status = 2;
      downloadInBatches();
      this.status = 0;
    } while (false);

    this.chapterStore.close();
    this.status = 0;
  }
}
