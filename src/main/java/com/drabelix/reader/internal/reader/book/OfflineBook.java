/*
 * Represents a downloaded book whose chapter texts live in a ChapterStore file under BookHelper's
 * download directory. A catalog list of BookCatalogItem is kept alongside it, and
 * createChapterBook turns an entry into a ChapterBook that is either filled with stored text or
 * marked as loading. The store handle is opened by the context constructor, reopened on demand
 * after close or unparceling, and never written to a Parcel.
 */
package com.drabelix.reader.internal.reader.book;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import sybelix.plus.reader.cache.ChapterStore;

public class OfflineBook extends MixBook {

    public final static String BOOK_TYPE_OFFLINE = "book_type_offline";

    private List<BookCatalogItem> chapterList;
    private String bookId;
    private String bookTitle;

    /**
     * Open store handle; close() releases it and sets it to null, which createChapterBook treats
     * as the cue to reopen.
     */
    private ChapterStore chapterTable;

    public OfflineBook(Context context, String bookId) {
        // The book id doubles as the MixBook key.
        super(bookId);
        this.bookId = bookId;
        chapterList = new ArrayList<BookCatalogItem>();
        chapterTable = ChapterStore.open(context, BookHelper.getBookDownloadDir(context), BookHelper.getBookDownloadName(bookId));
    }

    @SuppressWarnings("unchecked")
    public OfflineBook(Parcel in) {
        super(in);
        bookId = in.readString();
        bookTitle = in.readString();
        // chapterTable stays null after unparceling, so the first createChapterBook call opens the
        // store using its context argument.
        chapterList = in.readArrayList(BookCatalogItem.class.getClassLoader());
    }

    public void close() {
        if (null != chapterTable) {
            chapterTable.close();
            chapterTable = null;
        }
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    @Override
    public String getBookType() {
        return BOOK_TYPE_OFFLINE;
    }

    public List<BookCatalogItem> getChapterList() {
        return chapterList;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public void setChapterList(List<BookCatalogItem> chapterList) {
        this.chapterList = chapterList;
    }

    public ChapterBook createChapterBook(Context cx, BookCatalogItem bookCatalogItem) {
        ChapterBook chapterBook = null;
        if (null == bookCatalogItem) {
            chapterBook = null;
        } else {
            // The key is "bookId-chapterId"; the chapter takes this book's title and gets its own
            // chapter title.
            String key = ChapterBook.createKey(bookId, bookCatalogItem.getChapterId());
            chapterBook = new ChapterBook(key);
            chapterBook.setTitle(bookTitle);
            chapterBook.setChapterTitle(bookCatalogItem.getChapterTitle());
            if (null == chapterTable) {
                chapterTable = ChapterStore.open(cx, BookHelper.getBookDownloadDir(cx), BookHelper.getBookDownloadName(bookId));
            }
            String content = chapterTable.getContent(bookCatalogItem.getChapterId());
            // Null or empty stored text leaves the chapter without text and sets its state to
            // STATE_OTHER_LOADING; otherwise the stored text becomes the chapter's text.
            if (TextUtils.isEmpty(content)) {
                chapterBook.state = STATE_OTHER_LOADING;
            } else {
                chapterBook.setText(content);
            }
            chapterBook.setBookId(bookId);
            chapterBook.setChapterId(bookCatalogItem.getChapterId());
        }
        return chapterBook;
    }

    public ChapterBook createChapterBook(Context cx, String chapterId) {
        BookCatalogItem currentCatalog = null;
        ChapterBook chapterBook = null;

        if (!TextUtils.isEmpty(chapterId)) {
            // A linear search finds the first catalog entry with a matching id; if none matches,
            // currentCatalog stays null and the delegate returns null. A null or empty chapterId
            // skips the lookup and also returns null.
            for (int i = 0; i < chapterList.size(); i++) {
                if (chapterId.equals(chapterList.get(i).getChapterId())) {
                    currentCatalog = chapterList.get(i);
                    break;
                }
            }

            chapterBook = createChapterBook(cx, currentCatalog);
        }

        return chapterBook;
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
        dest.writeList(chapterList);
    }

    public static final Parcelable.Creator<OfflineBook> CREATOR = new Parcelable.Creator<OfflineBook>() {
        @Override
        public OfflineBook createFromParcel(final Parcel in) {
            return new OfflineBook(in);
        }

        @Override
        public OfflineBook[] newArray(final int size) {
            return new OfflineBook[size];
        }
    };
}
