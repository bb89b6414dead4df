/*
 * Holds one integer resource identifier used for selected tab text.
 */
package com.drabelix.reader.internal;

public final class LayoutIds {
	public static final int tabSelectedText = 0x7f040001;
}
