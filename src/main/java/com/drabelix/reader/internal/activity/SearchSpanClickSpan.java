/*
 * Clickable span that opens BookSearchResultActivity for its text, with the surrounding brackets
 * removed, and draws that text in the link colour without an underline.
 */
package com.drabelix.reader.internal.activity;

import android.content.Intent;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.drabelix.reader.internal.ColorIds;

final class SearchSpanClickSpan extends ClickableSpan {
    String text;
    final ThreadDetailActivity activity;

    public SearchSpanClickSpan(ThreadDetailActivity activity,
                               String text) {
        super();
        this.activity = activity;
        this.text = text;
    }

	/** {@inheritDoc} */
	@Override
	public final void onClick(View view) {
		String s = text;
		// strip the surrounding book title brackets
		if (s != null && s.startsWith("\u300A") && s.endsWith("\u300B"))
			s = s.substring(1, s.length() - 1);
		// Null text, or text that is only the two brackets, ends up empty and starts nothing.
		if (!TextUtils.isEmpty(s)) {
			Intent intent = new Intent(this.activity,
                    BookSearchResultActivity.class);
			intent.putExtra("key_search", s);
			intent.putExtra("search_type", "2");
			this.activity.startActivity(intent);
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void updateDrawState(TextPaint textpaint) {
		textpaint.setColor(this.activity.getResources().getColor(
				ColorIds.linkText));
		// ClickableSpan underlines by default; turning that off leaves only the colour to mark the
		// link.
		textpaint.setUnderlineText(false);
	}
}
