/*
 * Keeps its box at the width:height ratio set by desireRate, 1:1 by default, by rewriting one
 * measure spec before the normal FrameLayout measure runs. adjustWidth picks which side is derived
 * from the other.
 */
package com.lanlemex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FixRateLayout extends FrameLayout {
	private int widthRate, heightRate;
	private boolean adjustWidth;

	public FixRateLayout(Context context) {
		super(context);
		this.init(context, null);
	}

	public FixRateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs){
		this.widthRate = this.heightRate = 1;
		this.adjustWidth = false;
	}

	public void adjustWidth(boolean adjustWidth){
		this.adjustWidth = adjustWidth;
	}

	public void desireRate(int widthRate, int heightRate){
		this.widthRate = widthRate;
		this.heightRate = heightRate;
	}

	@Override  
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);  
		int width = MeasureSpec.getSize(widthMeasureSpec);  
  
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);  
		int height = MeasureSpec.getSize(heightMeasureSpec);  
		
		if (!this.adjustWidth){
			if (MeasureSpec.EXACTLY==widthMode && MeasureSpec.EXACTLY!=heightMode){
				// This applies only when the width is exact and the height is free. For example,
				// width 300 at 16:9 gives 300*100*9/16/100 = 168 px. widthRate must be non-zero.
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(width*100*this.heightRate/this.widthRate/100, MeasureSpec.EXACTLY);
			}
		} else {
			if (MeasureSpec.EXACTLY==heightMode && MeasureSpec.EXACTLY!=widthMode){
				// This is the mirror case: with the height exact and the width free, width =
				// height*widthRate/heightRate. heightRate must be non-zero.
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(height*100*this.widthRate/this.heightRate/100, MeasureSpec.EXACTLY);
			}
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
	} 
	
}
