package com.drabelix.reader.internal;

public final class LayoutIds {
	/**
	 * Compile-time constant: callers embed the value and need recompiling if it changes.
	 */
	public static final int pageLayout = 0x7f040001;
}
