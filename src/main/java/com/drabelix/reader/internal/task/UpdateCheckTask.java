/*
 * Asks the server which local books on the shelf have newer content. It sends the book id and
 * stored lastUpdate of each source-type-0 book. Each returned lastUpdate is compared with the
 * stored one, and a book counts when Brightness.compareNumeric rates the returned value higher.
 * Callers read changed and updatedCount after run; they stay false and 0 when the shelf is empty,
 * the request fails or nothing is newer.
 */
package com.drabelix.reader.internal.task;

import android.content.Context;

import com.lanlemex.util.LogUtil;
import com.drabelix.reader.internal.db.BookShelfStore;
import com.drabelix.reader.internal.device.Brightness;
import com.drabelix.reader.internal.entity.ShelfBook;
import com.drabelix.reader.internal.json.entity.BookUpdateInfo;
import com.drabelix.reader.internal.json.request.UpdateBooksRequest;
import com.drabelix.reader.internal.json.response.UpdateBooksResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 更新检查任务
 */
public final class UpdateCheckTask implements Runnable {

  /**
   * 上下文
   */
  private Context context;

  /**
   * 是否有更新
   */
  public boolean changed;

  /**
   * 有更新的书籍数量
   */
  public int updatedCount;

  /**
   * 初始化
   *
   * @param context 上下文
   */
  public UpdateCheckTask(Context context) {
    this.context = context;
    this.changed = false;
    this.updatedCount = 0;
  }

  /**
   * 执行具体任务
   */
  @Override
  public void run() {
    // 读取本地书架的书籍列表
    List<ShelfBook> shelfBookList = BookShelfStore.getInstance(this.context).getAllBooks();
    if (shelfBookList == null || shelfBookList.size() <= 0) {
      return;
    }

    // 准备发送请求
    List<BookUpdateInfo> infoList = new ArrayList<BookUpdateInfo>();
    for (int i = 0; i < shelfBookList.size(); ++i) {
      ShelfBook book = shelfBookList.get(i);
      // Only source-type-0 books are sent, and no request is made when none qualify.
      if (book.getSourceType() == 0) {
        BookUpdateInfo info = new BookUpdateInfo();
        info.setBookid(book.getBookId());
        info.setLastupdate(book.getLastUpdate());
        infoList.add(info);
      }
    }
    if (infoList.size() <= 0) {
      return;
    }

    // 发送更新请求
    UpdateBooksResponse response = null;
    UpdateBooksRequest request = new UpdateBooksRequest(context);
    request.setBooksinfo(infoList);
    try {
      response = request.performRequest(UpdateBooksResponse.class);
    } catch (Exception e) {
      // A failed request is only logged; response stays null and run returns at the next check.
      LogUtil.e("SimpleJsonTask", e.getMessage());
    }

    // 检查更新结果
    if (response == null || !"0".equals(response.getRet())) {
      return;
    }

    List<BookUpdateInfo> updated = response.getBooksupdateinfo();
    if (updated == null || updated.size() <= 0) {
      return;
    }

    for (int i = 0; i < updated.size(); ++i) {
      BookUpdateInfo current = updated.get(i);
      for (int j = 0; j < shelfBookList.size(); ++j) {
        ShelfBook book = shelfBookList.get(j);
        // Each returned entry is matched to the first local book with the same id; an entry with
        // no match is ignored.
        if (book.getSourceType() != 0 || !current.getBookid().equals(book.getBookId()))
          continue;
        String old = book.getLastUpdate();
        // A positive result counts the book as updated, and an equal or lower one does not. The
        // stored lastUpdate itself is not changed here.
        int ret = Brightness.compareNumeric(current.getLastupdate(), old);
        if (ret > 0) {
          updatedCount++;
        }
        break;
      }
    }
    if (updatedCount > 0) {
      this.changed = true;
    }
  }
}
