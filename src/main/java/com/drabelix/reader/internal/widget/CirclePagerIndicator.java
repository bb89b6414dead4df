/*
 * Draws page dots sized in density-independent units. Callers push the page count and current page
 * through update, which asks for a redraw. onDraw then lays the dots out from the view's current
 * size and padding.
 */
package com.drabelix.reader.internal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots: one per page, centred in a row, the current page's dot dark and the others light.
 * With no pages it draws nothing.
 */
public class CirclePagerIndicator extends View {
    private static final int COLOR_CURRENT = 0xFF555555;
    private static final int COLOR_OTHER = 0xFFBBBBBB;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both sizes are set from the display density once: a 3dp dot radius and 10dp between dot
     * centres.
     */
    private final float radius;
    private final float spacing;
    private int pageCount;
    private int currentPage;

    public CirclePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 10 * density;
    }

    public void update(int pageCount, int currentPage) {
        // Negative counts become 0, so nothing is drawn. currentPage is not checked: a value
        // outside 0 to pageCount-1 leaves every dot light.
        this.pageCount = Math.max(pageCount, 0);
        this.currentPage = currentPage;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // One dot's diameter plus vertical padding, with 1 extra pixel to cover the float-to-int
        // truncation. The width is whatever the parent offers.
        int height = resolveSize((int) (radius * 2 + getPaddingTop() + getPaddingBottom() + 1),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageCount == 0) {
            return;
        }
        float rowWidth = (pageCount - 1) * spacing;
        // Centres the row, for example 3 pages at density 1 give rowWidth 20, so in a 100-pixel
        // view with no padding the dots sit at 40, 50 and 60.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == currentPage ? COLOR_CURRENT : COLOR_OTHER);
            canvas.drawCircle(x + i * spacing, y, radius, paint);
        }
    }
}
