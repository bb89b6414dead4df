/*
 * Keeps the chosen colour as hue, saturation and value in one array shared by setColor, onDraw and
 * onTouchEvent. onSizeChanged lays out the square and the hue bar, and both drawing and touch read
 * those rectangles, so touches work only after the first layout. A touch-down picks which area is
 * dragged, and each move recomputes the matching hsv entries, redraws and reports the opaque
 * colour.
 */
package com.drabelix.reader.internal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker: a saturation/brightness square for the current hue and a hue bar at its right.
 * Tapping or dragging in either changes the colour and tells the listener at each change;
 * setColor only shows a colour and tells nobody. Colours are opaque.
 */
public class ColorPickerView extends View {
    /**
     * Seven evenly spaced stops give six 60-degree steps from top to bottom. Red at both ends
     * makes hue 0 and hue 360 look the same.
     */
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.RED};

    /**
     * Hue in degrees, then saturation and value from 0 to 1. It starts as white: saturation 0,
     * value 1.
     */
    private final float[] hsv = {0f, 0f, 1f};
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF svRect = new RectF();
    private final RectF hueRect = new RectF();
    private ColorPickListener listener;
    /** 1 while dragging in the square, 2 in the hue bar, 0 otherwise. */
    private int dragging;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        markerPaint.setStyle(Paint.Style.STROKE);
        // The outline width for both the ring and the hue bar marker.
        markerPaint.setStrokeWidth(2 * density);
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public void setOnColorChangedListener(ColorPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Asks for 160dp of height unless the parent fixes it, and takes the width the parent
        // gives.
        int height = resolveSize((int) (160 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float gap = 8 * density;
        float hueWidth = 28 * density;
        float left = getPaddingLeft() + gap;
        float top = getPaddingTop() + gap;
        float right = w - getPaddingRight() - gap;
        float bottom = h - getPaddingBottom() - gap;
        // An 8dp gap runs around the edges and between the parts. The hue bar is 28dp wide at the
        // right, and the square takes the rest of the width.
        hueRect.set(right - hueWidth, top, right, bottom);
        svRect.set(left, top, hueRect.left - gap, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips drawing before the first layout or when the view is too small to hold the gaps and
        // the bar.
        if (svRect.width() <= 0 || svRect.height() <= 0) {
            return;
        }
        // Saturation runs left to right from white to the pure hue. The second, vertical layer
        // fades from clear to black, darking toward the bottom so that value falls as y grows.
        int pureHue = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        paint.setShader(new LinearGradient(svRect.left, 0, svRect.right, 0,
                Color.WHITE, pureHue, Shader.TileMode.CLAMP));
        canvas.drawRect(svRect, paint);
        paint.setShader(new LinearGradient(0, svRect.top, 0, svRect.bottom,
                Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(svRect, paint);
        paint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom,
                HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, paint);
        paint.setShader(null);

        // A ring on the chosen point, dark on light colours and light on dark ones, and a bar
        // across the hue strip.
        float x = svRect.left + hsv[1] * svRect.width();
        float y = svRect.top + (1f - hsv[2]) * svRect.height();
        markerPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(x, y, 6 * density, markerPaint);
        // Hue maps linearly down the bar, so hue 180 puts the marker at its middle.
        float hy = hueRect.top + hsv[0] / 360f * hueRect.height();
        markerPaint.setColor(Color.BLACK);
        canvas.drawRect(hueRect.left - density, hy - 2 * density, hueRect.right + density,
                hy + 2 * density, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // getAction is not masked, so a second finger's pointer event falls to the default branch
        // and ends the drag.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (hueRect.contains(x, y)) {
                    dragging = 2;
                } else if (svRect.contains(x, y)) {
                    dragging = 1;
                } else {
                    dragging = 0;
                    // Returning false on the down event means this view gets no more events of
                    // that gesture.
                    return false;
                }
                // Keeps a scrolling parent from taking over the gesture while the user drags.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                // Up, cancel and other actions end the drag without changing the colour or telling
                // the listener.
                dragging = 0;
                return true;
        }
        if (dragging == 1) {
            // The area chosen on touch-down stays in force even if the finger leaves it, and clamp
            // pins the value to the edge. A touch at the square's horizontal middle, a quarter of
            // the way down, gives saturation 0.5 and value 0.75.
            hsv[1] = clamp((x - svRect.left) / svRect.width());
            hsv[2] = 1f - clamp((y - svRect.top) / svRect.height());
        } else if (dragging == 2) {
            // Caps the hue just below 360, so the bar's bottom edge gives 359.9, a red like the
            // top.
            hsv[0] = Math.min(clamp((y - hueRect.top) / hueRect.height()) * 360f, 359.9f);
        } else {
            return false;
        }
        invalidate();
        // Called on touch-down and on every move, even when the colour is unchanged.
        if (listener != null) {
            listener.onColorPicked(Color.HSVToColor(hsv));
        }
        return true;
    }

    /**
     * Limits a fraction to the range 0 to 1, so positions beyond an area's edges act as the edge.
     */
    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
