package sybelix.plus.reader.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;

import sybelix.plus.reader.Page;

/**
 * Auto reading: a line runs down the page at offset pixels a second, with the next page above it
 * and the current one below, and the turn ends when it reaches the bottom.
 */
public class ShutterAnimation extends PageAnimation {
    private int offset;
    private float line;
    private long lastFrame;
    private final Rect rect = new Rect();
    private final Paint linePaint = new Paint();

    public ShutterAnimation(PageBitmaps bitmaps) {
        super(bitmaps);
        linePaint.setColor(Color.GRAY);
    }

    /**
     * Also lets a locked shutter run again, from now on.
     */
    public final void setOffset(int offset) {
        this.offset = offset;
        unlock();
        lastFrame = SystemClock.uptimeMillis();
    }

    public final int getOffset() {
        return offset;
    }

    /**
     * Runs the line from the top of a page of this height, at offset pixels a second.
     */
    public final void start(int height, int offset) {
        reset();
        this.viewHeight = height;
        this.offset = offset;
        this.scrollState = ScrollMode.AnimatedScrollingForward;
        beginScroll();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        int y = (int) line;
        rect.set(0, 0, viewWidth, y);
        canvas.drawBitmap(targetBitmap(), rect, rect, null);
        rect.set(0, y, viewWidth, viewHeight);
        canvas.drawBitmap(currentBitmap(), rect, rect, null);
        canvas.drawLine(0, y, viewWidth, y, linePaint);
    }

    @Override
    void advance() {
        long now = SystemClock.uptimeMillis();
        if (scrollState == ScrollMode.AnimatedScrollingForward) {
            line += offset * (now - lastFrame) / 1000f;
            if (line >= viewHeight) {
                line = viewHeight;
                scrollState = ScrollMode.NoScrolling;
            }
        }
        lastFrame = now;
    }

    /**
     * A shutter always runs from the top, wherever the turn was asked from.
     */
    @Override
    protected void setTarget(Integer x, Integer y) {
    }

    @Override
    protected void beginScroll() {
        line = 0;
        lastFrame = SystemClock.uptimeMillis();
    }

    /**
     * A shutter only ever turns to the next page.
     */
    @Override
    public Page.PageIndex pageAt(int x, int y) {
        return Page.PageIndex.next;
    }
}
