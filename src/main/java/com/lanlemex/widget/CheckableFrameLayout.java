package com.lanlemex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * A FrameLayout with a checked state (drawable state "checked" for its selectors). A click checks
 * it, like a radio button; becoming checked is reported to the listener, so an ExtRadioGroup
 * unchecks the others.
 */
public class CheckableFrameLayout extends FrameLayout implements Checkable, CheckableWidget {
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean checked;
	private OnExtCheckedChangeListener listener;

	public CheckableFrameLayout(Context context) {
		super(context);
	}

	public CheckableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
			// Only becoming checked is reported: ExtRadioGroup takes any report as "this one".
			if (checked && listener != null) {
				listener.onExtCheckedChanged(this, true);
			}
		}
	}

	@Override
	public void toggle() {
		if (!checked) {
			setChecked(true);
		}
	}

	@Override
	public boolean performClick() {
		toggle();
		return super.performClick();
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (checked) {
			mergeDrawableStates(state, CHECKED_STATE_SET);
		}
		return state;
	}

	@Override
	public void setOnExtCheckedChangeListener(OnExtCheckedChangeListener listener) {
		this.listener = listener;
	}
}
