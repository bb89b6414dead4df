package com.lanlemex.widget;

/**
 * A checkable view that reports to an ExtRadioGroup through OnExtCheckedChangeListener.
 */
public interface CheckableWidget {
	void setOnExtCheckedChangeListener(OnExtCheckedChangeListener listener);
}
