/*
 * Timer thread for UpdateBooksService that posts message 1 to the service handler every 60
 * seconds. It exits at the first check of stopped after onDestroy sets it. An interrupt is logged
 * and the loop goes on.
 */
package com.drabelix.reader.internal.component;

final class PeriodicUpdateThread extends Thread {

  final UpdateBooksService service;

  PeriodicUpdateThread(UpdateBooksService service) {
    this.service = service;
  }

  public final void run() {
    while (true) {
      if (this.service.stopped)
        return;
      try {
        Thread.sleep(60000L);
        this.service.handler.sendEmptyMessage(1);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
}
