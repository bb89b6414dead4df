package com.drabelix.reader.internal.fragment;

import android.view.View;

final class DismissAndRunClickListener implements View.OnClickListener {

  /**
   * 父容器
   */
  final  BookShelfFragment fragment;

  /**
   * 初始化
   *
   * @param fragment 父容器
   */
  DismissAndRunClickListener(BookShelfFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * 处理单击动作
   *
   * @param view 单击的视图
   */
  @Override
  public void onClick(View view) {
    // Dismiss first, then download the package from the fragment's downloadUrl.
    this.fragment.dialog.dismiss();
    this.fragment.startUpgradeService(this.fragment.downloadUrl);
  }
}
