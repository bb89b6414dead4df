/*
 * Draws page text into a bitmap through one Canvas and two TextPaints, a black body paint and a
 * green accent paint, which share text size, bold and shadow settings. setBitmap points the canvas
 * at a target and clears it to white, after which drawText, drawChars and drawRun paint into it.
 * measureRun and drawRun place chars using a layout's per-char width table when it covers the
 * layout's range, and otherwise let the paint measure or draw the run whole. enableShadow changes
 * the paints in place, and resetPaints swaps in fresh ones.
 */
package sybelix.plus.reader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.TypedValue;

import sybelix.plus.reader.model.PageLayout;

public final class PageRenderer {
	public PageRenderer(PageReader owner) {
		// owner is stored first because setTextSize at the end of the constructor reads
		// owner.context for display metrics.
		this.owner = owner;
		this.canvas = new Canvas();
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.textPaint = new TextPaint();
		this.textPaint.setAntiAlias(true);
		this.textPaint.setColor(Color.BLACK);
		this.accentPaint = new TextPaint();
		this.accentPaint.setAntiAlias(true);
		this.accentPaint.setColor(Color.parseColor("#3aaa22"));
		// Default size is 16 sp, converted to pixels for this display.
		this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	}
	
	public PageReader owner;
	
	protected Bitmap bitmap;
	private Canvas canvas;
	public TextPaint textPaint, accentPaint;
	public Paint paint;
	private int bitmapWidth, bitmapHeight;
	public boolean bold;
	
	/**
	 * Width of runLength chars. spacing is added after every char, so widths {5,6} with
	 * spacing 2 give 15. With no widths table, or one shorter than end - start,
	 * the paint measures the chars instead.
	 */
	public static float measureRun(PageLayout layout, int runIndex, int runLength, int spacing, android.graphics.Paint paint) {
		float[] widths = layout.charWidths;
		float width = 0f;
		if (widths == null || widths.length < layout.end - layout.start) {
			return paint.measureText(
				layout.span.text,
				layout.start + runIndex,
				runLength);
		} else for (int l = 0; l < runLength; l ++) {
			width += widths[runIndex + l] + spacing;
		}
		return width;
	}
	
	public final int getBitmapWidth() {
		return this.bitmapWidth;
	}
	
	public final void setTextSize(int unit, float size) {
		// applyDimension converts the size to pixels with the display metrics; for example 16 sp
		// with a scaled density of 2 gives 32 px, and both paints get the same value.
		float v = android.util.TypedValue.applyDimension(
			unit, size,
			this.owner.context.getResources().getDisplayMetrics());
		this.textPaint.setTextSize(v);
		this.accentPaint.setTextSize(v);
	}
	
	public final void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// A null bitmap leaves both sizes at 0.
		this.bitmapWidth = 0;
		this.bitmapHeight = 0;
		if (bitmap != null) {
			this.bitmapWidth = bitmap.getWidth();
		}
		if (bitmap != null) {
			this.bitmapHeight = bitmap.getHeight();
		}
		this.canvas.setBitmap(bitmap);
		// Clearing to white erases whatever the new bitmap held before any text is drawn.
		this.canvas.drawColor(Color.WHITE);
	}
	
	public final void drawText(String text, int x, int y, android.graphics.Paint paint) {
		this.canvas.drawText(text, x, y, paint);
	}
	
	/**
	 * Draws each char at its own x, taken from the widths table plus spacing. widths is
	 * indexed from runIndex, while chars are indexed from start + runIndex.
	 */
	public final void drawRun(PageLayout layout, int runIndex, int runLength, int x, int y, int spacing, Paint paint) {
		float[] widths = layout.charWidths;
		float lastX = x;
		if (widths == null || widths.length < layout.end - layout.start) {
			drawChars(layout.span.text, layout.start + runIndex,
				runLength,
				x, y, paint);
		} else for (int l = 0; l < runLength; l ++) {
			// Adding 0.5 before the int cast rounds a non-negative x to the nearest pixel: with x
			// 10, widths {5.4, 6} and spacing 2, the chars land at 10 and then 17 (from 17.4).
			drawChars(layout.span.text, layout.start + runIndex + l,
				1, (int)(lastX + 0.5f), y, paint);
			lastX += widths[runIndex + l] + spacing;
		}
	}
	
	public final void setBold(boolean bold) {
		this.bold = bold;
		this.textPaint.setFakeBoldText(bold);
		this.accentPaint.setFakeBoldText(bold);
	}
	
	public final void drawChars(char[] text, int index, int length,
		int x, int y,
		android.graphics.Paint paint) {
		this.canvas.drawText(text, index, length,
			x, y, paint);
	}
	
	public final int getBitmapHeight() {
		return this.bitmapHeight;
	}
	
	public final void resetPaints() {
		// Only runs after enableShadow; the replacement paints carry over color, text size and
		// bold, but no other setting from the old ones, and anything still holding the old paint
		// objects keeps the shadowed ones.
		if (this.shadowEnabled) {
			this.shadowEnabled = false;
			int textColor = this.textPaint.getColor();
			int wordColor = this.accentPaint.getColor();
			float textSize = this.textPaint.getTextSize();
			this.textPaint = new TextPaint();
			this.textPaint.setAntiAlias(true);
			this.textPaint.setColor(textColor);
			this.textPaint.setTextSize(textSize);
			this.accentPaint = new TextPaint();
			this.accentPaint.setAntiAlias(true);
			this.accentPaint.setColor(wordColor);
			this.accentPaint.setTextSize(textSize);
			this.setBold(this.bold);
		}
	}
	
	public boolean shadowEnabled;
	public final void enableShadow() {
		// Callers must call resetPaints to turn the shadow off again; this flag is what tells it
		// to rebuild the paints.
		this.shadowEnabled = true;
		int textColor = this.textPaint.getColor();
		int wordColor = this.accentPaint.getColor();
		// The shadow uses blur radius 3 and an offset of 10 px right and 5 px down, in the same
		// color as the text it belongs to.
		this.textPaint.setShadowLayer(3f, 10f, 5f, textColor);
		this.accentPaint.setShadowLayer(3f, 10f, 5f, wordColor);
	}

	public final android.graphics.Canvas getCanvas() {
		return this.canvas;
	}
}
