package sybelix.plus.reader.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import sybelix.plus.reader.Page;

/**
 * One sheet slides over a still one: turning forward, the current page slides off and uncovers the
 * next; turning back, the previous page slides in over the current. A shadow marks the moving
 * edge. The other drag-following animations take its tracking of the drag and draw their own way.
 */
public class SlideAnimation extends PageAnimation {
    private static final int SHADOW = 8;
    private final Paint shadow = new Paint();

    public SlideAnimation(PageBitmaps bitmaps) {
        super(bitmaps);
        shadow.setColor(0x40000000);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        int d = scrollDistance();
        int size = direction.IsHorizontal ? viewWidth : viewHeight;
        boolean forward = targetPage() == Page.PageIndex.next;
        Bitmap under = forward ? targetBitmap() : currentBitmap();
        Bitmap top = forward ? currentBitmap() : targetBitmap();
        int pos = forward || d == 0 ? d : (d < 0 ? d + size : d - size);
        boolean h = direction.IsHorizontal;
        canvas.drawBitmap(under, 0, 0, null);
        canvas.drawBitmap(top, h ? pos : 0, h ? 0 : pos, null);
        if (pos != 0) {
            // The shadow falls on the uncovered page, beside the sheet's moving edge.
            int edge = pos > 0 ? pos - SHADOW : pos + size;
            if (h) {
                canvas.drawRect(edge, 0, edge + SHADOW, viewHeight, shadow);
            } else {
                canvas.drawRect(0, edge, viewWidth, edge + SHADOW, shadow);
            }
        }
    }

    @Override
    void advance() {
        step();
    }

    @Override
    protected void setTarget(Integer x, Integer y) {
        currentX = startX = x;
        currentY = startY = y;
    }

    @Override
    protected void beginScroll() {
    }

    @Override
    public Page.PageIndex pageAt(int x, int y) {
        return dragTarget(x, y);
    }

    /**
     * The page a drag from the start point to (x,y) shows: next on the side scrollTo moves toward
     * for next, previous on the other, current at the start itself.
     */
    private Page.PageIndex dragTarget(int x, int y) {
        int d = direction.IsHorizontal ? x - startX : y - startY;
        if (d == 0) {
            return Page.PageIndex.current;
        }
        boolean toNext = direction == Page.Direction.leftToRight || direction == Page.Direction.down ? d > 0 : d < 0;
        return toNext ? Page.PageIndex.next : Page.PageIndex.previous;
    }

    /**
     * Moves the drag point by scrollOffset. A turn going forward stops one page size from the start,
     * one rolling back stops at the start; either ends the scroll.
     */
    private void step() {
        if (scrollState.animated) {
            int size = direction.IsHorizontal ? viewWidth : viewHeight;
            int before = scrollDistance();
            int d = before + (int) scrollOffset;
            boolean done;
            if (scrollState == ScrollMode.AnimatedScrollingForward) {
                done = Math.abs(d) >= size;
                if (done) d = d < 0 ? -size : size;
            } else {
                done = d == 0 || (d < 0) != (before < 0);
                if (done) d = 0;
            }
            if (direction.IsHorizontal) currentX = startX + d; else currentY = startY + d;
            if (done) scrollState = ScrollMode.NoScrolling;
        }
    }
}
