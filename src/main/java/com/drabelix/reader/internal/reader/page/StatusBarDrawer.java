/*
 * Draws the page footer along the owner's bottom edge. It shows a battery outline with the level
 * in small text when a reading exists, then the current time, and at the right the number of
 * chapters after the current one. Sizes and height are fixed in the constructor, and
 * PageBackground recolours the three paints through applyTheme. The count comes from the
 * ReaderController acting as the owner's book provider.
 */
package com.drabelix.reader.internal.reader.page;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import com.lanlemex.util.PixelUtil;
import com.drabelix.reader.internal.reader.book.BookCatalogItem;
import com.drabelix.reader.internal.reader.book.ChapterBook;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import sybelix.plus.reader.PageRenderer;
import sybelix.plus.reader.book.Book;
import sybelix.plus.reader.model.PageState;
import sybelix.plus.reader.view.PageDecoration;

final class StatusBarDrawer implements PageDecoration {

	final PageBackground owner;
	private int height;
	TextPaint textPaint;
	TextPaint smallPaint;
	Paint paint;
	private Rect tmpRect;
	private int textSize;
	private SimpleDateFormat timeFormat;
	private int descent;

	public StatusBarDrawer(PageBackground owner) {
		this.owner = owner;
		timeFormat = new SimpleDateFormat("HH:mm");
		paint = new Paint();
		paint.setAntiAlias(true);
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		// Sizes are in dp, and +0.5f rounds to the nearest pixel. Main text is 14dp and the
		// battery text is 10dp.
		textSize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
				owner.context.getResources().getDisplayMetrics()) + 0.5f);
		textPaint.setTextSize(textSize);
		smallPaint = new TextPaint();
		smallPaint.setAntiAlias(true);
		int smallSize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				owner.context.getResources().getDisplayMetrics()) + 0.5f);
		smallPaint.setTextSize(smallSize);
		descent = (int) textPaint.getFontMetrics().descent;
		// For example, textSize 42 and descent 11 give a height of 42 + 42 - 11 = 73 pixels.
		height = textSize + PixelUtil.dpToPx(owner.context, 14) - descent;
		tmpRect = new Rect();
	}

	@Override
	public final int getHeight() {
		return height;
	}

	@Override
	public final void draw(PageRenderer render, PageState state) {
		// Draw in canvas.
		Canvas canvas = render.getCanvas();
		int left = owner.getMarginLeft();
		// The footer begins height pixels above the owner's bottom edge. The time and the unread
		// text share the baseline top + textSize - descent.
		int top = owner.getHeight() - height;
		// Battery
		if (owner.battery != -1) {
			int width = PixelUtil.dpToPx(owner.context, 24);
			int boxHeight = PixelUtil.dpToPx(owner.context, 12);
			// 电池底盘
			int padding = 0;
			// Pads the box so its bottom meets the text baseline: top + padding + boxHeight equals
			// top + textSize - descent.
			if (boxHeight < textSize - descent) {
				// For example, textSize 42, descent 2 and a 36-pixel box give padding 4. A box
				// taller than textSize - descent keeps padding 0.
				padding = textSize - descent - boxHeight;
			}
			tmpRect.set(left, top + padding, left + width, top + padding + boxHeight);
			int stroke = PixelUtil.dpToPx(owner.context, 1);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(stroke);
			canvas.drawRect(tmpRect, paint);
			// 电池电量文字，居中显示
			int innerTop = top + stroke + 1 + padding;
			int textWidth = (int) (smallPaint.measureText(Integer.toString(owner.battery)) + 0.5f);
			int textHeight = (int) smallPaint.getFontMetrics().descent;
			int textLeft = left + (width - textWidth) / 2;
			// pad splits the spare box height, and half the small descent lifts the baseline. For
			// example, box 36, small size 30 and descent 8 give pad 3 and a baseline 29 below the
			// box top.
			int pad = (boxHeight - (int) smallPaint.getTextSize()) / 2;
			int textBaseline = padding + top + boxHeight - (pad + textHeight / 2);
			canvas.drawText(Integer.toString(owner.battery), textLeft, textBaseline, smallPaint);
			// 电池顶端触头 strokeWidth * (5/2) 单位
			int headWidth = stroke * 5 / 2;
			tmpRect.set(left + width, innerTop + 1 + PixelUtil.dpToPx(owner.context, 1), left + width + headWidth, boxHeight + innerTop - (stroke + 1) * 2 - 1
					- PixelUtil.dpToPx(owner.context, 1));
			canvas.drawRect(tmpRect, paint);
			// The clock starts 6dp past the terminal's right edge, or at the left margin when
			// there is no battery reading.
			left = tmpRect.left + tmpRect.width() + PixelUtil.dpToPx(owner.context, 6);
		}
		// Time
		Date now = Calendar.getInstance().getTime();
		// HH gives 24-hour time from the device clock when the page is drawn.
		String timeStr = timeFormat.format(now);
		canvas.drawText(timeStr, left, top + textSize - descent, textPaint);
		// Unread book chapter number.
		Book book = state.source != null ? state.source.book : null;
		String chapterId = null;
		if (book != null && book instanceof ChapterBook) {
			chapterId = ((ChapterBook) book).getChapterId();
		}
		int unread = -1;
		if (!TextUtils.isEmpty(chapterId) && owner.bookProvider != null && owner.bookProvider instanceof ReaderController) {
			ReaderController provider = ((ReaderController) owner.bookProvider);
			List<BookCatalogItem> items = provider.offlineBook.getChapterList();
			if (items != null && items.size() > 0) {
				for (int i = 0; i < items.size(); ++i) {
					if (chapterId.equals(items.get(i).getChapterId())) {
						// For example, ten chapters with the current one at index 3 give 10 - 3 -
						// 1 = 6. A chapter not in the list keeps -1, and no count is drawn.
						unread = items.size() - i - 1;
						break;
					}
				}
			}
		}
		if (-1 != unread) {
			String str = unread + "章未读";
			int right = owner.getWidth() - owner.getMarginRight();
			top = owner.getHeight() - height;
			// Subtracting the rounded text width right-aligns the text at the right margin.
			int strWidth = (int) (textPaint.measureText(str) + 0.5f);
			render.getCanvas().drawText(str, right - strWidth, top + textSize - descent, textPaint);
		}
	}

}
