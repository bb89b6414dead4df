/*
 * Represents one chapter of a book as a readable MixBook, remembering which book and chapter it
 * came from and the chapter's title. Its type string comes from getBookType, which MixBook's key
 * constructor calls so the type is recorded at creation. Parceling writes MixBook's fields first
 * and then this class's three strings.
 */
package com.drabelix.reader.internal.reader.book;

import android.os.Parcel;
import android.os.Parcelable;

public class ChapterBook extends MixBook {

    public final static String BOOK_TYPE_CHAPTER = "book_type_chapter";

    private String bookId;
    private String chapterId;
    private String chapterTitle;

    public ChapterBook(String key) {
        super(key);
    }

    /**
     * Joins the two ids with a hyphen, so book "12" and chapter "7" give the key "12-7";
     * OfflineBook builds its chapter keys this way.
     */
    public static String createKey(String bookId, String chapterId) {
        return bookId + "-" + chapterId;
    }

    /**
     * Reads the superclass fields before bookId, chapterId and chapterTitle, matching the order in
     * writeToParcel.
     */
    public ChapterBook(Parcel in) {
        super(in);
        bookId = in.readString();
        chapterId = in.readString();
        chapterTitle = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBookId() {
        return bookId;
    }

    @Override
    public String getBookType() {
        return BOOK_TYPE_CHAPTER;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(bookId);
        dest.writeString(chapterId);
        dest.writeString(chapterTitle);
    }

    public static final Parcelable.Creator<ChapterBook> CREATOR = new Parcelable.Creator<ChapterBook>() {
        @Override
        public ChapterBook createFromParcel(final Parcel in) {
            return new ChapterBook(in);
        }

        @Override
        public ChapterBook[] newArray(final int size) {
            return new ChapterBook[size];
        }
    };
}
