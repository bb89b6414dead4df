package com.drabelix.reader.internal;

/**
 * Dimension resources. Compile-time constants taken from the generated R: callers embed the values and
 * need recompiling when the resources change.
 */
public final class DimenIds {
	public static final int avatarSize = R.dimen.avatar_size;
}
