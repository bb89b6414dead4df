/*
 * Draws a chapter title at the top of the page body, below the header, as at most two wrapped
 * lines followed by a divider. It reports the space this takes through getHeight. The lines are
 * laid out once, in the constructor, from the given PageState and the owner's width and margins at
 * that moment. draw reuses those lines and only copies the renderer's text colour.
 */
package com.drabelix.reader.internal.reader.page;

import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import com.drabelix.reader.internal.LocalPrefs;
import com.drabelix.reader.internal.reader.book.ChapterBook;

import java.util.ArrayList;
import java.util.List;

import sybelix.plus.reader.PageRenderer;
import sybelix.plus.reader.book.Book;
import sybelix.plus.reader.model.PageState;
import sybelix.plus.reader.view.PageDecoration;

final class ChapterTitleDrawer implements PageDecoration {

	final PageBackground owner;
	public TextPaint paint;
	private PageState state;
	private int textSize;
	private int totalHeight;
	private int descent;
	private List<String> lines;

	public ChapterTitleDrawer(PageBackground owner, PageState state) {
		this.owner = owner;
		this.state = state;
		this.paint = new TextPaint();
		this.paint.setAntiAlias(true);
		int fontSizeIndex = LocalPrefs.getFontSizeIndex(owner.context);
		textSize = LocalPrefs.indexToFontSize(fontSizeIndex);
		// COMPLEX_UNIT_PX returns the value unchanged, so the size is the preferred font size plus
		// 10 pixels, rounded by +0.5f.
		textSize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
				(10 + textSize), owner.context.getResources().getDisplayMetrics()) + 0.5f);
		paint.setTextSize(textSize);
		descent = (int) paint.getFontMetrics().descent;
		lines = new ArrayList<String>();
		layoutLines();
	}

	private void layoutLines() {
		lines.clear();
		totalHeight = 0;
		Book book = state.source != null ? state.source.book : null;
		String title = null;
		if (book != null && book instanceof ChapterBook) {
			title = ((ChapterBook) book).getChapterTitle();
		}
		if (!TextUtils.isEmpty(title)) {
			int width = owner.getWidth() - owner.getMarginLeft() - owner.getMarginRight();
			String line = null;
			// At most two lines of title
			while (title.length() > 0) {
				// breakText returns how many characters fit in the width. A result of 0 ends the
				// loop, so a width too narrow for one character yields no lines and draw paints
				// nothing.
				int measured = paint.breakText(title, true, width, null);
				if (measured > 0) {
					line = title.substring(0, measured);
					title = title.substring(measured);
					lines.add(line);
					if (lines.size() >= 2) {
						break;
					}
				} else {
					break;
				}
			}
			// Height is the lines themselves, plus half a text size between lines, plus 1.5 text
			// sizes for the margin and divider. For example, textSize 40 and two lines give 80 +
			// 20 + 60 = 160.
			totalHeight += textSize * lines.size();
			totalHeight += textSize * (lines.size() - 1) / 2;
			totalHeight += textSize * 3 / 2;
		}
	}

	@Override
	public final int getHeight() {
		return totalHeight;
	}

	@Override
	public final void draw(PageRenderer render, PageState state) {
		if (lines.size() > 0) {
			paint.setColor(render.textPaint.getColor());
			int start = owner.getHeader() != null ? owner.getHeader().getHeight() : 0;
			int width = render.getBitmapWidth();
			int pl = owner.getMarginLeft();
			// Each line takes a 1.5-text-size step, with its baseline descent above the bottom of
			// its slot. With no header, textSize 40 and two lines, top runs 20, 80, 140, and the
			// divider is drawn at 140.
			int top = start + textSize / 2;
			for (int i = 0; i < lines.size(); ++i) {
				render.drawText(lines.get(i), owner.getMarginLeft(), top + textSize - descent, paint);
				top += textSize * 3 / 2;
			}
			render.getCanvas().drawLine(pl, top, width - pl, top, paint);
		}
	}

}
