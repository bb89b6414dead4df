/*
 * Parcelable factory behind Book.CREATOR that rebuilds a Book through its Parcel constructor and
 * sizes Book arrays.
 */
package sybelix.plus.reader.book;

import android.os.Parcel;
import android.os.Parcelable;

final class BookCreator implements Parcelable.Creator {
    BookCreator() {
    }

    public final Book createFromParcel(Parcel in) {
        return new Book(in);
    }

    public final Book[] newArray(int size) {
        return new Book[size];
    }
}
