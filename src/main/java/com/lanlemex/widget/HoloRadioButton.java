/*
 * Draws a tab-like radio button: a 1 px line along the bottom, a thicker indicator bar over it
 * while checked, and a 1 px divider at the right edge when mIsDividerVisible is set and the button
 * is not its parent's last child. myInit builds the three drawables from colour resources,
 * myLayout sizes them after each layout, and onDraw paints them over the normal button.
 */
package com.lanlemex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RadioButton;

import com.lanlemex.R;

public class HoloRadioButton extends RadioButton {
	private Rect mRect;
	private boolean mIsDividerVisible;
	
	private Drawable mBottomLineDrawable;
	private Drawable mIndicatorDrawable;
	private Drawable mDividerDrawable;
	private int mIndicatorHeight;

	public HoloRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.myInit(context, attrs);
	}

	public HoloRadioButton(Context context) {
		super(context);
		this.myInit(context, null);
	}
	
	/**
	 * With no ViewGroup parent, or if this view is not found among the children, the button counts
	 * as last, so no divider is drawn.
	 */
	private boolean isLastChild() {
		ViewParent p = this.getParent();
		if (p instanceof ViewGroup) {
			ViewGroup vp = (ViewGroup) p;
			int childCount = vp.getChildCount();
			for (int i = 0; i < childCount; ++i) {
				if (vp.getChildAt(i) == this) {
					return i == (childCount - 1);
				}
			}
		}
		return true;
	}

	private void myDraw(Canvas canvas) {
		this.mBottomLineDrawable.draw(canvas);
		if (this.isChecked()) {
			this.mIndicatorDrawable.draw(canvas);
		}

		if (this.mIsDividerVisible && !this.isLastChild()) {
			this.mDividerDrawable.draw(canvas);
		}
	}
	
	private void myInit(Context context, AttributeSet attrs) {
		// Without this, onDraw would not run and the extra lines would not be painted.
		this.setWillNotDraw(false);
		this.mRect = new Rect();
		this.mIsDividerVisible = false;

		float density = context.getResources().getDisplayMetrics().density;
		int defaultBottomColor = context.getResources().getColor(R.color.holo_line_unchecked);
		this.mBottomLineDrawable = new APColorDrawable(defaultBottomColor);

		// This is 4 dp in pixels, for example 8 px at density 2.
		this.mIndicatorHeight = (int) (4 * density);
		int indicatorColor = context.getResources().getColor(R.color.holo_line_checked);
		this.mIndicatorDrawable = new APColorDrawable(indicatorColor);

		int dividerColor = context.getResources().getColor(R.color.holo_line_divider);
		this.mDividerDrawable = new APColorDrawable(dividerColor);
	}

	private void myLayout(boolean changed, int left, int top, int right, int bottom) {
		// Bounds are local to the view, starting at 0,0, to match onDraw's canvas. For example, at
		// 100 px tall with an 8 px indicator, the indicator spans 92..100 and the divider spans
		// 24..76.
		this.mRect.set(0, 0, right - left, bottom - top);
		this.mBottomLineDrawable.setBounds(this.mRect.left, this.mRect.bottom - 1, this.mRect.right, this.mRect.bottom);
		this.mIndicatorDrawable.setBounds(this.mRect.left, this.mRect.bottom - this.mIndicatorHeight, this.mRect.right, this.mRect.bottom);
		this.mDividerDrawable.setBounds(this.mRect.right - 1, this.mRect.top + this.mIndicatorHeight * 3, this.mRect.right, this.mRect.bottom - this.mIndicatorHeight * 3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		this.myDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		this.myLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Forces a redraw so the indicator appears or disappears with the new state.
		this.invalidate();
	}
}
