package sybelix.plus.reader.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Both pages move together: the drag pushes the current page out and the target page follows
 * edge to edge.
 */
public class ShiftAnimation extends SlideAnimation {
    public ShiftAnimation(PageBitmaps bitmaps) {
        super(bitmaps);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        int d = scrollDistance();
        int size = direction.IsHorizontal ? viewWidth : viewHeight;
        int other = d < 0 ? d + size : d - size;
        boolean h = direction.IsHorizontal;
        canvas.drawBitmap(currentBitmap(), h ? d : 0, h ? 0 : d, null);
        if (d != 0) {
            Bitmap target = targetBitmap();
            canvas.drawBitmap(target, h ? other : 0, h ? 0 : other, null);
        }
    }
}
