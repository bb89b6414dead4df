/*
 * Clickable span over a book title in reply text that opens a book search for that title. It
 * borrows the owning ReplyAdapter's context both to start the activity and to resolve its text
 * color.
 */
package com.drabelix.reader.internal.adapter;

import android.content.Intent;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.drabelix.reader.internal.LayoutIds;
import com.drabelix.reader.internal.activity.BookSearchResultActivity;

final class BookTitleSpan extends ClickableSpan {
  String bookTitle;
  final ReplyAdapter adapter;

  public BookTitleSpan(ReplyAdapter replyAdapter, String bookTitle) {
    this.adapter = replyAdapter;
    this.bookTitle = bookTitle;
  }

  @Override
  public final void onClick(View view) {
    String title = this.bookTitle;
    // Strips one outer pair of title brackets only when both are present, e.g. "《A《B》C》" becomes
    // "A《B》C".
    if ((title != null) && (title.startsWith("《")) && (title.endsWith("》")))
      title = title.substring(1, title.length() - 1);
    // A bare "《》" strips to an empty string, so nothing is launched.
    if (!TextUtils.isEmpty(title)) {
      Intent intent = new Intent(this.adapter.context, BookSearchResultActivity.class);
      intent.putExtra("key_search", title);
      intent.putExtra("search_type", "2");
      this.adapter.context.startActivity(intent);
    }
  }

  @Override
  public final void updateDrawState(TextPaint paint) {
    paint.setColor(this.adapter.context.getResources().getColor(LayoutIds.tabSelectedText));
    // Drawn in the selected-tab color with no underline.
    paint.setUnderlineText(false);
  }
}
