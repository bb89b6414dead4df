/*
 * Sends the option chosen in the shelf action dialog to a fragment method. Every option acts on
 * the row saved in the fragment's selectedPosition, not on a position passed in.
 */
package com.drabelix.reader.internal.fragment;

import com.lanlemex.widget.APActionDialog;

final class DialogActionListener implements APActionDialog.OnActionDialogListener {

  /**
   * 父容器
   */
  final BookShelfFragment fragment;

  /**
   * 初始化
   *
   * @param fragment 父容器
   */
  DialogActionListener(BookShelfFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * 处理对话框动作
   *
   * @param dialog 对话框
   * @param action 选项
   */
  @Override
  public void onDialogAction(APActionDialog dialog, int action) {
    // Action 1 downloads the book, 2 opens the delete confirmation and 3 opens the book detail;
    // any other code does nothing.
    if (1 == action) {
      this.fragment.downloadBook(fragment.selectedPosition);
    } else if (2 == action) {
      this.fragment.showDeleteDialog(fragment.selectedPosition);
    } else if (3 == action) {
      this.fragment.openBookDetail(fragment.selectedPosition);
    }
  }
}
