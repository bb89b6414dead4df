/*
 * Downloads chapters for a list of book ids one after another on a single thread, with one
 * ChapterDownloadTask per book. The owning DownloadBooksService ends the loop through its stopped
 * flag. It can also reach the book in progress through cancel, which forwards to the current task.
 */
package com.drabelix.reader.internal.component;

import android.content.Context;

import com.lanlemex.util.LogUtil;
import com.drabelix.reader.internal.task.ChapterDownloadTask;

import java.util.ArrayList;

final class DownloadBooksRunnable implements Runnable {
  
  private Context context;

  private ArrayList<String> bookIds;

  /**
   * volatile so that cancel, called from the service's thread, sees the task most recently
   * assigned by run.
   */
  private volatile ChapterDownloadTask task;

  final DownloadBooksService service;

  public DownloadBooksRunnable(DownloadBooksService service,
      Context context, ArrayList<String> bookIds) {
    this.service = service;
    this.context = context;
    this.bookIds = bookIds;
  }

  public final void cancel() {
    if (this.task != null)
      this.task.cancel();
  }

  public final void run() {
    LogUtil.d("DownloadBooksService",
        "DownloadBooksService download start");
    if (bookIds == null)
      return;
    for (int i = 0; i < bookIds.size(); i++) {
      String bookId = bookIds.get(i);
      LogUtil.d("DownloadBooksService",
          "DownloadBooksService download book: " + bookId);
      // The flag is checked only between books, so a stop does not end the current book by itself;
      // that is left to cancel.
      if (this.service.stopped)
        break;
      task = new ChapterDownloadTask(context, bookId);
      task.suspend();
      task.run();
    }
    LogUtil.d("DownloadBooksService", "DownloadBooksService download end");
  }
}
