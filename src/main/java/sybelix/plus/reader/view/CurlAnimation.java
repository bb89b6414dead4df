package sybelix.plus.reader.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import sybelix.plus.reader.Page;

/**
 * The page is lifted at a corner and folded over: the fold line lies halfway between the corner
 * and the point it has been drawn to, the page below shows past the fold, and the folded flap shows
 * the back of the page. Turning back lays the previous page down along the same path run backward.
 */
public class CurlAnimation extends SlideAnimation {
    private final Path path = new Path();
    private final Matrix mirror = new Matrix();
    private final Paint back = new Paint();
    // fold line: a point on it and its unit normal, pointing to the lifted corner
    private float mx, my, nx, ny;

    public CurlAnimation(PageBitmaps bitmaps) {
        super(bitmaps);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        boolean h = direction.IsHorizontal;
        int size = h ? viewWidth : viewHeight;
        int d = scrollDistance();
        boolean backward = targetPage() == Page.PageIndex.previous;
        Bitmap lifted = backward ? targetBitmap() : currentBitmap();
        Bitmap under = backward ? currentBitmap() : targetBitmap();
        // 0 lies flat, size has the whole page folded over.
        int lift = Math.min(size, backward ? size - Math.abs(d) : Math.abs(d));
        if (lift <= 0) {
            canvas.drawBitmap(lifted, 0, 0, null);
            return;
        }
        // The corner is on the edge the next page is lifted from, on the side where the drag began;
        // it moves twice the lift, so a full turn folds the page right off.
        boolean toLow = direction == Page.Direction.rightToLeft || direction == Page.Direction.up;
        float cx, cy, px, py;
        if (h) {
            cx = toLow ? viewWidth : 0;
            cy = startY < viewHeight / 2 ? 0 : viewHeight;
            px = cx + (toLow ? -2 : 2) * lift;
            py = cy + currentY - startY;
        } else {
            cy = toLow ? viewHeight : 0;
            cx = startX < viewWidth / 2 ? 0 : viewWidth;
            py = cy + (toLow ? -2 : 2) * lift;
            px = cx + currentX - startX;
        }
        mx = (cx + px) / 2;
        my = (cy + py) / 2;
        float len = (float) Math.hypot(cx - px, cy - py);
        nx = (cx - px) / len;
        ny = (cy - py) / len;

        canvas.save();
        canvas.clipPath(side(-1, false));
        canvas.drawBitmap(lifted, 0, 0, null);
        canvas.restore();

        canvas.save();
        canvas.clipPath(side(1, false));
        canvas.drawBitmap(under, 0, 0, null);
        canvas.restore();

        // the flap: the lifted part mirrored over the fold, seen from behind
        float c = mx * nx + my * ny;
        mirror.setValues(new float[] {
                1 - 2 * nx * nx, -2 * nx * ny, 2 * c * nx,
                -2 * nx * ny, 1 - 2 * ny * ny, 2 * c * ny,
                0, 0, 1});
        back.setColor((backgroundColor() & 0x00FFFFFF) | 0xC0000000);
        canvas.save();
        canvas.clipPath(side(1, true));
        canvas.drawBitmap(lifted, mirror, null);
        canvas.drawPaint(back);
        canvas.restore();
    }

    /**
     * The part of the page on one side of the fold (1: the corner's side), mirrored over the fold
     * if asked.
     */
    private Path side(int sign, boolean mirrored) {
        float[] xs = {0, viewWidth, viewWidth, 0};
        float[] ys = {0, 0, viewHeight, viewHeight};
        path.reset();
        boolean first = true;
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            float di = sign * ((xs[i] - mx) * nx + (ys[i] - my) * ny);
            float dj = sign * ((xs[j] - mx) * nx + (ys[j] - my) * ny);
            if (di >= 0) {
                add(xs[i], ys[i], mirrored, first);
                first = false;
            }
            if ((di < 0) != (dj < 0)) {
                float t = di / (di - dj);
                add(xs[i] + t * (xs[j] - xs[i]), ys[i] + t * (ys[j] - ys[i]), mirrored, first);
                first = false;
            }
        }
        path.close();
        return path;
    }

    private void add(float x, float y, boolean mirrored, boolean first) {
        if (mirrored) {
            float k = 2 * ((x - mx) * nx + (y - my) * ny);
            x -= k * nx;
            y -= k * ny;
        }
        if (first) path.moveTo(x, y); else path.lineTo(x, y);
    }
}
