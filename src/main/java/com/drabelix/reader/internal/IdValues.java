/*
 * Holds two integer resource identifiers used for shelf grid spacing.
 */
package com.drabelix.reader.internal;

public final class IdValues {
	public static final int	shelfGridSpacing	= 0x7f050005;
	public static final int	shelfGridSpacingHalf	= 0x7f050007;
}
