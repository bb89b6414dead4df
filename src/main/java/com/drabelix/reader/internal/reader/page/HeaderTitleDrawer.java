/*
 * Draws a one-line header at the top of the page. It shows the chapter title for a ChapterBook and
 * the book title for any other book. The header height is fixed once in the constructor.
 */
package com.drabelix.reader.internal.reader.page;

import android.text.TextPaint;
import android.util.TypedValue;

import com.lanlemex.util.PixelUtil;
import com.drabelix.reader.internal.reader.book.ChapterBook;

import sybelix.plus.reader.PageRenderer;
import sybelix.plus.reader.book.Book;
import sybelix.plus.reader.model.PageState;
import sybelix.plus.reader.view.PageDecoration;

final class HeaderTitleDrawer implements PageDecoration {

	final PageBackground owner;
	public TextPaint paint;
	private int height;
	private int descent;

	public HeaderTitleDrawer(PageBackground owner) {
		this.owner = owner;
		paint = new TextPaint();
		paint.setAntiAlias(true);
		// COMPLEX_UNIT_SP makes the header follow the user's font scale, unlike the dp footer.
		// Height is the text size plus 14dp.
		int textSize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, owner.context.getResources()
				.getDisplayMetrics()) + 0.5f);
		paint.setTextSize(textSize);
		height = textSize + PixelUtil.dpToPx(owner.context, 14);
		descent = (int) paint.getFontMetrics().descent;
	}

	@Override
	public final int getHeight() {
		return height;
	}

	@Override
	public final void draw(PageRenderer render, PageState state) {
		String title = null;
		Book book = state.source != null ? state.source.book : null;
		if (book != null) {
			title = book.getTitle();
			// For a ChapterBook, the chapter title replaces the book title read just before.
			if (book instanceof ChapterBook) {
				title = ((ChapterBook) book).getChapterTitle();
			}
			// The baseline sits descent above the header's bottom edge, so descenders end exactly
			// at height.
			render.drawText(title, owner.getMarginLeft(), height - descent, paint);
		}
	}

}
