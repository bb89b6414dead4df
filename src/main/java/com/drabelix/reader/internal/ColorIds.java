package com.drabelix.reader.internal;

/**
 * Colour resources. Compile-time constants taken from the generated R: callers embed the values and
 * need recompiling when the resources change.
 */
public final class ColorIds {
	public static final int linkText = R.color.tab_selected_text;
}
