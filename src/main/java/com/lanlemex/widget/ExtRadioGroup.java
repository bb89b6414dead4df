package com.lanlemex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * Keeps at most one checked child, tracked by view id, with -1 meaning none. Children need ids for
 * this to work.
 */
public class ExtRadioGroup extends LinearLayout implements OnExtCheckedChangeListener{
	int mCheckedId = -1;
	private CheckedStateTracker mChildOnCheckedChangeListener;
	private OnCheckedChangeListener mOnCheckedChangeListener;
	
	public ExtRadioGroup(Context context) {
		super(context);
		this.init(context, null);
	}

	public ExtRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs){
		this.setOrientation(HORIZONTAL);
		this.mChildOnCheckedChangeListener = new CheckedStateTracker(this);
	}
	
	/**
	 * <p>Records the given id as the checked one and notifies the listener.</p>
	 *
	 * @param id the unique id of the checked view, or -1 for none
	 */
	final void setCheckedId(int id) {
		this.mCheckedId = id;
		// The listener is told on every call, even when the id has not changed.
		if (this.mOnCheckedChangeListener != null) {
			this.mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
		}
	}
	
	final void setCheckedStateForView(int viewId, boolean checked) {
		View checkedView = findViewById(viewId);	
		// Ids that match no view, or a view that is not Checkable, are skipped without error.
		if (checkedView != null && checkedView instanceof Checkable) {
			((Checkable) checkedView).setChecked(checked);
		}		
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// A child added in the checked state takes over the selection and unchecks the one held
		// before.
		if (child instanceof Checkable) {
			final Checkable button = (Checkable) child;
			if (button.isChecked()) {
				if (this.mCheckedId != -1) {
					this.setCheckedStateForView(this.mCheckedId, false);
				}
				this.setCheckedId(child.getId());
			}
			
			// CheckableWidget children report through onExtCheckedChanged and RadioButton children
			// through the tracker.
			if (child instanceof CheckableWidget){
				((CheckableWidget) child).setOnExtCheckedChangeListener(this);
			}

			if (child instanceof RadioButton) {
				((RadioButton) child).setOnCheckedChangeListener(this.mChildOnCheckedChangeListener);
			}
		}

		super.addView(child, index, params);
	}
	/**
	 * <p>Sets the selection to the radio button whose identifier is passed in
	 * parameter. Using -1 as the selection identifier clears the selection;
	 * such an operation is equivalent to invoking {@link #clearCheck()}.</p>
	 *
	 * @param id the unique id of the radio button to select in this group
	 *
	 * @see #getCheckedId()
	 * @see #clearCheck()
	 */
	public void check(int id) {
		// don't even bother
		if (id != -1 && (id == this.mCheckedId)) {
			// An id of -1 never returns early, so clearCheck always notifies the listener, even
			// with nothing selected.
			return;
		}

		if (this.mCheckedId != -1) {
			this.setCheckedStateForView(this.mCheckedId, false);
		}

		if (id != -1) {
			this.setCheckedStateForView(id, true);
		}

		this.setCheckedId(id);
	}
	
	/**
	 * <p>Clears the selection. When the selection is cleared, no radio button
	 * in this group is selected and {@link #getCheckedId()} returns
	 * -1.</p>
	 *
	 * @see #check(int)
	 * @see #getCheckedId()
	 */
	public void clearCheck() {
		check(-1);
	}
	
	/**
	 * <p>Returns the identifier of the selected radio button in this group.
	 * Upon empty selection, the returned value is -1.</p>
	 * 
	 * @return the unique id of the selected radio button in this group
	 * 
	 * @see #check(int)
	 * @see #clearCheck()
	 */
	public int getCheckedId() {
		return this.mCheckedId;
	}
	
	@Override
	public void onExtCheckedChanged(View v, boolean isChecked) {
		// The isChecked flag is not read: any change report makes v the checked id.
		if (this.mCheckedId != -1) {
			this.setCheckedStateForView(this.mCheckedId, false);
		}

		this.setCheckedId(v.getId());
	}
	
	/**
	 * <p>This set the listener to be called when a radio button is checked or unchecked
	 * in this radio group.</p>
	 *
	 * @param listener the new listener
	 * @see OnCheckedChangeListener
	 */
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.mOnCheckedChangeListener = listener;
	}

	/**
	 * Static, so it holds the group through an explicit reference.
	 */
	static class CheckedStateTracker implements CompoundButton.OnCheckedChangeListener {

		final ExtRadioGroup radioGroup;

		CheckedStateTracker(ExtRadioGroup radioGroup) {
			this.radioGroup = radioGroup;
		}

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The button the group unchecks reports too; only the newly checked one is taken.
			if (!isChecked) {
				return;
			}
			if (radioGroup.mCheckedId != -1) {
				radioGroup.setCheckedStateForView(radioGroup.mCheckedId, false);
			}

			int id = buttonView.getId();
			radioGroup.setCheckedId(id);
		}
	}

	/**
	 * <p>This interface definition for a callback to be invoked when a radio button
	 * is checked and unchecked in the radio group.</p>
	 *
	 */
	public interface OnCheckedChangeListener {
		/**
		 * Called when the checked radio button has changed. When the
		 * selection is cleared, checkedId is -1.
		 * 
		 * @param group the group in which the checked radio button has changed
		 * @param checkedId the unique identifier of the newly checked radio button
		 */
		public void onCheckedChanged(ExtRadioGroup group, int checkedId);
	}
}
