/*
 * Computes unread chapter counts and newest chapter titles for the shelf, working in the
 * background and posting its refresh back with runOnUiThread. For each local book it parses the
 * catalog JSON saved in bookStore and fills a holder. The holders are collected in a new map keyed
 * by book id. That map is assigned to the fragment's coverMap, and RefreshUiRunnable is then
 * posted to redraw the list.
 */
package com.drabelix.reader.internal.fragment;

import android.text.TextUtils;

import com.lanlemex.util.APUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabelix.reader.internal.entity.ShelfItem;
import com.drabelix.reader.internal.reader.book.BookCatalog;
import com.drabelix.reader.internal.reader.book.BookCatalogItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class LoadChapterInfoTask implements Runnable {

  /**
   * 父容器
   */
  final BookShelfFragment fragment;

  /**
   * 初始化
   *
   * @param fragment 父容器
   */
  LoadChapterInfoTask(BookShelfFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * 后台执行实际的任务
   */
  @Override
  public void run() {
    // Without mounted storage nothing is computed and coverMap keeps its previous value.
    if (!APUtil.isSDCardMounted()) {
      return;
    }

    // The map is filled locally and assigned to coverMap only after the loop, so the fragment's
    // current map is never changed in place.
    Map<String, ResultHolder> titleMap = new HashMap<>();
    // 统计每本书的未读章节数和最新章节标题
    for (int i = 0; i < this.fragment.items.size(); ++i) {
      ShelfItem item = this.fragment.items.get(i);
      // Only book entries (type 1) with source type 0 are examined; every other item gets no map
      // entry.
      if (1 == item.type && item.book.getSourceType() == 0) {
        String bookId = item.book.getBookId();
        ResultHolder holder = new ResultHolder(this.fragment);
        // The book's extra value is matched against catalog chapter ids as the reading position.
        String chapterId = item.book.getExtra();
        // 读取保存的目录
        String content = this.fragment.bookStore.getCatalog(item.book.getBookId());
        if (!TextUtils.isEmpty(content)) {
          try {
            // Only fields with Gson's Expose annotation are read, the same form
            // ChapterDownloadTask writes with an identical builder.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            BookCatalog catalog = gson.fromJson(content, BookCatalog.class);
            if (catalog != null && catalog.getChapterList() != null &&
                catalog.getChapterList().size() > 0) {
              List<BookCatalogItem> list = catalog.getChapterList();
              // 有阅读记录时统计其后的章节数，否则统计全部章节数
              if (!TextUtils.isEmpty(chapterId)) {
                for (int j = 0; j < list.size(); ++j) {
                  BookCatalogItem chapter = list.get(j);
                  if (chapterId.equals(chapter.getChapterId())) {
                    // No unread count is set when the last chapter read is also the final one.
                    // Example: 10 chapters with index 6 read gives "3". An unmatched id also leaves
                    // the count unset.
                    if (j < list.size() - 1) {
                      holder.unreadCount = "" + (list.size() - j - 1);
                    }
                    break;
                  }
                }
              } else {
                // With no reading position every chapter counts as unread; for example, 10
                // chapters gives "10".
                holder.unreadCount = "" + list.size();
              }

              // The last chapter title is always that of the last chapter in the catalog.
              holder.lastChapterTitle = (list.get(list.size() - 1)).getChapterTitle();
              // The holder is stored only for a non-empty, parsable catalog, so books with a
              // missing or broken catalog have no entry.
              titleMap.put(bookId, holder);
            }
          } catch (Exception e) {
            // 读取失败时忽略，不影响其他书籍的处理
          }
        }
      }
    }
    this.fragment.coverMap = titleMap;
    // The list refresh is skipped when the activity is gone or finishing, but coverMap has already
    // been replaced.
    if (this.fragment.getActivity() != null && !this.fragment.getActivity().isFinishing()) {
      this.fragment.getActivity().runOnUiThread(new RefreshUiRunnable(this));
    }
  }
}
