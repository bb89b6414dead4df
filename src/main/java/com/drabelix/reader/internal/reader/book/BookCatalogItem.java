/*
 * Describes one chapter in a catalog: its id, title and word count come from JSON through Gson
 * keys, while position and length are plain ints under their field names. The same five fields
 * travel through a Parcel in a fixed order that both the parcel constructor and writeToParcel must
 * keep.
 */
package com.drabelix.reader.internal.reader.book;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BookCatalogItem implements Parcelable {

    @Expose
    @SerializedName(value = "chapterid")
    private String chapterId;

    @Expose
    @SerializedName(value = "chaptertitile")
    private String chapterTitle;

    /**
     * Word count is held as a String, so callers must parse it themselves if they need a number.
     */
    @Expose
    @SerializedName(value = "wordcount")
    private String wordCount;

    /**
     * Without a SerializedName, these two ints map to the JSON keys "position" and "length"; a
     * missing key leaves them at 0.
     */
    @Expose
    private int position;

    @Expose
    private int length;

    public BookCatalogItem() {

    }

    /**
     * Reads the strings, then the ints, in the same sequence writeToParcel uses; reordering either
     * side shifts every later field.
     */
    public BookCatalogItem(final Parcel in) {
        chapterId = in.readString();
        chapterTitle = in.readString();
        wordCount = in.readString();
        position = in.readInt();
        length = in.readInt();
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public int getLength() {
        return length;
    }

    public int getPosition() {
        return position;
    }

    public String getWordCount() {
        return wordCount;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setWordCount(String wordCount) {
        this.wordCount = wordCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chapterId);
        dest.writeString(chapterTitle);
        dest.writeString(wordCount);
        dest.writeInt(position);
        dest.writeInt(length);
    }

    public static final Parcelable.Creator<BookCatalogItem> CREATOR = new Parcelable.Creator<BookCatalogItem>() {
        @Override
        public BookCatalogItem createFromParcel(Parcel source) {
            return new BookCatalogItem(source);
        }

        @Override
        public BookCatalogItem[] newArray(int size) {
            return new BookCatalogItem[size];
        }
    };
}
