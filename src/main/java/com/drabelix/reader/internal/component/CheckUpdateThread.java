package com.drabelix.reader.internal.component;

import android.os.Message;

import com.lanlemex.util.LogUtil;
import com.drabelix.reader.internal.task.UpdateCheckTask;

final class CheckUpdateThread extends Thread {

  final UpdateBooksService service;

  CheckUpdateThread(UpdateBooksService paramUpdateBooksService) {
    this.service = paramUpdateBooksService;
  }

  public final void run() {
    LogUtil.d("UpdateBooksService",
        "UpdateBookService CheckUpdateBookRunnable start");
    UpdateCheckTask localUpdateCheckTask = new UpdateCheckTask(this.service);
    localUpdateCheckTask.run();
    if (localUpdateCheckTask.changed) {
      LogUtil.d("UpdateBooksService",
          "UpdateBookService CheckUpdateBookRunnable hasup "
              + localUpdateCheckTask.updatedCount);
      Message localMessage = new Message();
      localMessage.arg1 = localUpdateCheckTask.updatedCount;
      localMessage.what = 3;
      this.service.handler.sendMessage(localMessage);
    }
    LogUtil.d("UpdateBooksService",
        "UpdateBookService CheckUpdateBookRunnable end");
  }
}
