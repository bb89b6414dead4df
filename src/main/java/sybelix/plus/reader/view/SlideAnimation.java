package sybelix.plus.reader.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import sybelix.plus.reader.Page;

/**
 * One sheet slides over a still one: turning forward, the current page slides off and uncovers the
 * next; turning back, the previous page slides in over the current. A shadow marks the moving
 * edge.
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
}
