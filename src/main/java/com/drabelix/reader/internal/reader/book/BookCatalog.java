/*
 * Holds a book's id and its chapter list as parsed by Gson from the keys "bookid" and
 * "chapterlist", and carries the same data across Android parcels. The parcel constructor must
 * read the fields in the order writeToParcel writes them: the id first, then the list.
 */
package com.drabelix.reader.internal.reader.book;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BookCatalog implements Parcelable {

    @Expose
    @SerializedName(value = "bookid")
    private String bookId;

    @Expose
    @SerializedName(value = "chapterlist")
    private List<BookCatalogItem> chapterList;

    public BookCatalog() {

    }

    public BookCatalog(Parcel in) {
        bookId = in.readString();
        // readArrayList rebuilds each element through BookCatalogItem's CREATOR, which is why that
        // class's loader is passed; the result is an ArrayList whatever list type was written.
        chapterList = in.readArrayList(BookCatalogItem.class.getClassLoader());
    }

    public String getBookId() {
        return bookId;
    }

    public List<BookCatalogItem> getChapterList() {
        return chapterList;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setChapterList(List<BookCatalogItem> chapterList) {
        this.chapterList = chapterList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookId);
        dest.writeList(chapterList);
    }

    public static final Parcelable.Creator<BookCatalog> CREATOR = new Parcelable.Creator<BookCatalog>() {
        @Override
        public BookCatalog createFromParcel(Parcel source) {
            return new BookCatalog(source);
        }

        @Override
        public BookCatalog[] newArray(int size) {
            return new BookCatalog[size];
        }
    };
}
