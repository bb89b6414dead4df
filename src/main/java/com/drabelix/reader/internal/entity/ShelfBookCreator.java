/*
 * Rebuilds ShelfBook objects from a parcel through ShelfBook(Parcel), which reads fields in
 * writeToParcel's order.
 */
package com.drabelix.reader.internal.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 书架解析器<br>
 *
 */
final class ShelfBookCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel src) {
		return new ShelfBook(src);
	}

	@Override
	public final Object[] newArray(int size) {
		return new ShelfBook[size];
	}

}
