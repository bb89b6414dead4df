package com.drabelix.reader.internal.component;

import android.content.Context;

import com.lanlemex.util.LogUtil;
import com.drabelix.reader.internal.task.ChapterDownloadTask;

import java.util.ArrayList;

final class DownloadBooksRunnable implements Runnable {
  
  private Context context;

  private ArrayList<String> bookIds;

  private volatile ChapterDownloadTask task;

  final DownloadBooksService service;

  public DownloadBooksRunnable(DownloadBooksService paramDownloadBooksService,
      Context paramContext, ArrayList<String> bookIds) {
    this.service = paramDownloadBooksService;
    this.context = paramContext;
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
      String str = bookIds.get(i);
      LogUtil.d("DownloadBooksService",
          "DownloadBooksService download book: " + str);
      if (this.service.stopped)
        break;
      task = new ChapterDownloadTask(context, str);
      task.suspend();
      task.run();
    }
    LogUtil.d("DownloadBooksService", "DownloadBooksService download end");
  }
}
