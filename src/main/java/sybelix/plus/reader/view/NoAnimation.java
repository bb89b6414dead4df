package sybelix.plus.reader.view;

import android.graphics.Canvas;

/**
 * Turns at once: a drag leaves the page still, and a tap or a release past the threshold shows the
 * new page on the next frame.
 */
public class NoAnimation extends SlideAnimation {
    public NoAnimation(PageBitmaps bitmaps) {
        super(bitmaps);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.drawBitmap(currentBitmap(), 0, 0, null);
    }

    /**
     * Jumps straight to the end: a full page away when turning, back at the start when rolling
     * back.
     */
    @Override
    void advance() {
        if (scrollState.animated) {
            int size = direction.IsHorizontal ? viewWidth : viewHeight;
            int d = scrollState == ScrollMode.AnimatedScrollingForward ? (scrollOffset < 0 ? -size : size) : 0;
            if (direction.IsHorizontal) currentX = startX + d; else currentY = startY + d;
            scrollState = ScrollMode.NoScrolling;
        }
    }
}
