/*
 * Represents a book read from a local file, keyed by a hash of the file path and titled from the
 * file name. The static helpers derive the key and the title, but the constructor sets neither
 * bookId nor bookTitle, so callers must set them through the setters. Parceling appends the id and
 * title after MixBook's fields.
 */
package com.drabelix.reader.internal.reader.book;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanlemex.util.APUtil;

import java.io.File;

public class NativeBook extends MixBook {

    public final static String BOOK_TYPE_NATIVE = "book_type_native";

    private String bookId;
    private String bookTitle;

    public NativeBook(String key) {
        super(key);
    }

    /**
     * Returns null for a null or empty path; otherwise returns "native-" followed by APUtil.md5 of
     * the path, so one path maps to one key.
     */
    public static String createKey(String filePath) {
        return TextUtils.isEmpty(filePath) ? null : ("native-" + APUtil.md5(filePath));
    }

    public static String createTitle(String filePath) {
        String title = "";
        if (!TextUtils.isEmpty(filePath)) {
            int start = filePath.lastIndexOf(File.separator);
            int end = filePath.lastIndexOf(".");
            start = start >= 0 ? start + 1 : 0;
            end = end >= 0 ? end : filePath.length();
            // Takes the text between the last separator and the last dot:
            // "/sdcard/books/story.txt" gives "story", while "/a.b/c" puts the dot before the
            // name's start and yields "".
            if (start < end) {
                title = filePath.substring(start, end);
            }
        }
        return title;
    }

    public NativeBook(Parcel in) {
        super(in);
        bookId = in.readString();
        bookTitle = in.readString();
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    @Override
    public String getBookType() {
        return BOOK_TYPE_NATIVE;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(bookId);
        dest.writeString(bookTitle);
    }

    public static final Parcelable.Creator<NativeBook> CREATOR = new Parcelable.Creator<NativeBook>() {
        @Override
        public NativeBook createFromParcel(final Parcel in) {
            return new NativeBook(in);
        }

        @Override
        public NativeBook[] newArray(final int size) {
            return new NativeBook[size];
        }
    };
}
