/*
 * Runs on the UI thread after LoadChapterInfoTask has replaced coverMap, and redraws the shelf
 * list.
 */
package com.drabelix.reader.internal.fragment;

final class RefreshUiRunnable implements Runnable {

  /**
   * 父任务
   */
  final LoadChapterInfoTask task;

  /**
   * 初始化
   *
   * @param task 父任务
   */
  RefreshUiRunnable(LoadChapterInfoTask task) {
    this.task = task;
  }

  /**
   * 在界面线程刷新书架列表
   */
  @Override
  public void run() {
    this.task.fragment.refreshList();
  }
}
