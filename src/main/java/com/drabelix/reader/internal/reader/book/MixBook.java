/*
 * Extends Book with a type string that subclasses supply by overriding getBookType, plus two extra
 * state values.
 */
package com.drabelix.reader.internal.reader.book;

import android.os.Parcel;
import android.os.Parcelable;

import sybelix.plus.reader.book.Book;

public class MixBook extends Book {

    /**
     * State values assigned to the inherited state field; OfflineBook uses STATE_OTHER_LOADING for
     * a chapter whose stored content is empty.
     */
    public final static int STATE_OTHER_LOADING = 4;
    public final static int STATE_OTHER_FAILED = 5;

    private String bookType;

    public MixBook(String key) {
        super(key);
        // getBookType dispatches to the subclass override, so a ChapterBook gets
        // "book_type_chapter" here, while a plain MixBook gets null.
        bookType = getBookType();
    }

    public MixBook(final Parcel in) {
        super(in);
        bookType = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBookType() {
        return null;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(bookType);
    }

    public static final Parcelable.Creator<MixBook> CREATOR = new Parcelable.Creator<MixBook>() {
        @Override
        public MixBook createFromParcel(final Parcel in) {
            return new MixBook(in);
        }

        @Override
        public MixBook[] newArray(final int size) {
            return new MixBook[size];
        }
    };
}
