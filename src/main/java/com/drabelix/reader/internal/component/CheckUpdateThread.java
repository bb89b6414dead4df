/*
 * One-shot worker started by UpdateBooksHandler for message 2. It runs UpdateCheckTask
 * synchronously on this thread. Only when the task reports a change does it post message 3 with
 * updatedCount in arg1, so the notification is built on the handler's thread.
 */
package com.drabelix.reader.internal.component;

import android.os.Message;

import com.lanlemex.util.LogUtil;
import com.drabelix.reader.internal.task.UpdateCheckTask;

final class CheckUpdateThread extends Thread {

  final UpdateBooksService service;

  CheckUpdateThread(UpdateBooksService service) {
    this.service = service;
  }

  public final void run() {
    LogUtil.d("UpdateBooksService",
        "UpdateBookService CheckUpdateBookRunnable start");
    UpdateCheckTask task = new UpdateCheckTask(this.service);
    task.run();
    if (task.changed) {
      LogUtil.d("UpdateBooksService",
          "UpdateBookService CheckUpdateBookRunnable hasup "
              + task.updatedCount);
      Message message = new Message();
      message.arg1 = task.updatedCount;
      // what 3 selects the notification branch of UpdateBooksHandler, which reads the count from
      // arg1.
      message.what = 3;
      this.service.handler.sendMessage(message);
    }
    LogUtil.d("UpdateBooksService",
        "UpdateBookService CheckUpdateBookRunnable end");
  }
}
