/*
 * Shows a bitmap scaled to fit inside the view's padding and centred, with a crop frame drawn over
 * it. layoutImage computes imageRect and resets the frame each time the bitmap or the view size
 * changes. onTouchEvent moves or resizes the frame inside imageRect, and getCropRect maps it back
 * to bitmap pixels using the same scale. Both rects are in view coordinates, so setSquare must
 * come before setImageBitmap for the first frame to be square.
 */
package com.drabelix.reader.internal.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop view of a {@link CropImageActivity} layout: shows the image fitted inside the view with
 * a frame over it. Dragging inside the frame moves it; dragging its lower right corner resizes
 * it (a square stays square). Outside the frame the image is dimmed.
 */
public class CropImageView extends View {
    /**
     * Turns dp into pixels for the 2dp stroke, 6dp handle, 24dp touch reach and 32dp minimum frame
     * size.
     */
    private final float density;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stays empty until there is a bitmap and a positive content size; onDraw and getCropRect skip
     * work while it is empty.
     */
    private final RectF imageRect = new RectF();
    private final RectF frame = new RectF();
    private Bitmap bitmap;
    private boolean square;
    /** 1 while moving the frame, 2 while resizing it, 0 otherwise. */
    private int dragging;
    /**
     * The previous pointer position, so a move applies only the change since the last event.
     */
    private float lastX, lastY;

    public CropImageView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        // Translucent black, painted over the four bands outside the frame.
        dimPaint.setColor(0x99000000);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStrokeWidth(2 * density);
    }

    /**
     * Does not redraw; it takes effect at the next layoutImage or resize.
     */
    void setSquare(boolean square) {
        this.square = square;
    }

    void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutImage();
        invalidate();
    }

    Bitmap getImageBitmap() {
        return bitmap;
    }

    /**
     * The frame in the bitmap's pixels (square when square is set), or null before an image is
     * shown and laid out.
     */
    Rect getCropRect() {
        if (bitmap == null || imageRect.isEmpty()) {
            return null;
        }
        // Equals layoutImage's scale. Example: a 1000px-wide bitmap shown 500px wide gives 0.5, so
        // a 400px frame becomes 800 bitmap pixels.
        float scale = imageRect.width() / bitmap.getWidth();
        // Rounding can go past the bitmap's size, so width and height are capped.
        int w = Math.min(Math.round(frame.width() / scale), bitmap.getWidth());
        int h = Math.min(Math.round(frame.height() / scale), bitmap.getHeight());
        if (square) {
            w = h = Math.min(w, h);
        }
        // Clamped to 0..(width - w), so the returned rect always lies inside the bitmap.
        int left = Math.max(0, Math.min(Math.round((frame.left - imageRect.left) / scale),
                bitmap.getWidth() - w));
        int top = Math.max(0, Math.min(Math.round((frame.top - imageRect.top) / scale),
                bitmap.getHeight() - h));
        return new Rect(left, top, left + w, top + h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layoutImage();
    }

    /** Fits the image in the view, centred, with a frame of 80% of its shorter side. */
    private void layoutImage() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || w <= 0 || h <= 0) {
            imageRect.setEmpty();
            return;
        }
        // The smaller ratio makes the image fit both ways. Example: 1000x500 in 400x400 gives 0.4,
        // so 400x200 shown 100px below the top.
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        float iw = bitmap.getWidth() * scale;
        float ih = bitmap.getHeight() * scale;
        float left = getPaddingLeft() + (w - iw) / 2;
        float top = getPaddingTop() + (h - ih) / 2;
        imageRect.set(left, top, left + iw, top + ih);
        // For a 400x200 image, a square frame is 160x160, otherwise 320x160.
        float side = Math.min(iw, ih) * 0.8f;
        float fw = square ? side : iw * 0.8f;
        float fh = square ? side : ih * 0.8f;
        frame.set(imageRect.centerX() - fw / 2, imageRect.centerY() - fh / 2,
                imageRect.centerX() + fw / 2, imageRect.centerY() + fh / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        // The left and right bands span only frame.top to frame.bottom, so no area is dimmed
        // twice.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, dimPaint);
        canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, dimPaint);
        canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, dimPaint);
        framePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(frame, framePaint);
        framePaint.setStyle(Paint.Style.FILL);
        // A filled square 12dp wide, centred on the lower right corner.
        float handle = 6 * density;
        canvas.drawRect(frame.right - handle, frame.bottom - handle, frame.right + handle,
                frame.bottom + handle, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The corner test runs before contains, so a touch near the corner resizes even
                // when it is inside the frame.
                float reach = 24 * density;
                if (Math.abs(x - frame.right) < reach && Math.abs(y - frame.bottom) < reach) {
                    dragging = 2;
                } else if (frame.contains(x, y)) {
                    dragging = 1;
                } else {
                    dragging = 0;
                    // Declining the down event means the rest of this gesture is not delivered
                    // here.
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 1) {
                    move(x - lastX, y - lastY);
                } else if (dragging == 2) {
                    resize(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return dragging != 0;
            default:
                // Up, cancel and any other action end the drag.
                dragging = 0;
                return true;
        }
    }

    /** Moves the frame, keeping it inside the image. */
    private void move(float dx, float dy) {
        // Caps each delta at the gap to the image edge. Example: 10px from the left edge, dx -30
        // becomes -10.
        dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, dx));
        dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, dy));
        frame.offset(dx, dy);
    }

    /** Puts the lower right corner at (x, y), within the image and no smaller than 32dp. */
    private void resize(float x, float y) {
        // The top-left corner stays fixed, so the largest size reaches the image's right and
        // bottom edges.
        float maxW = imageRect.right - frame.left;
        float maxH = imageRect.bottom - frame.top;
        // 32dp, unless less room than that is left.
        float min = Math.min(32 * density, Math.min(maxW, maxH));
        float w = Math.max(min, Math.min(x - frame.left, maxW));
        float h = Math.max(min, Math.min(y - frame.top, maxH));
        if (square) {
            // A square takes the larger side but no more than the smaller of the two limits.
            w = h = Math.min(Math.max(w, h), Math.min(maxW, maxH));
        }
        frame.right = frame.left + w;
        frame.bottom = frame.top + h;
    }
}
