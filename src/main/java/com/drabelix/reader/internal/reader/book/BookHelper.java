/*
 * Builds file locations under the app's external package directory, where downloaded book content
 * is stored.
 */
package com.drabelix.reader.internal.reader.book;

import android.content.Context;
import android.text.TextUtils;

import com.lanlemex.util.FileUtil;

public class BookHelper {

    public static String getBookDownloadDir(Context context) {
        return FileUtil.concatPath(FileUtil.getExternalPackageDir(context), "book/book");
    }

    /**
     * For book id "42" this yields "book_content_42.kt".
     */
    public static String getBookDownloadName(String bookId) {
        return "book_content_" + bookId + ".kt";
    }

    /**
     * Returns null instead of a path when name is null or empty; otherwise path is joined between
     * the package directory and name.
     */
    public static String getFullPath(Context context, String path, String name) {
        String fullPath = null;
        if (!TextUtils.isEmpty(name)) {
            fullPath = FileUtil.concatPath(FileUtil.concatPath(FileUtil.getExternalPackageDir(context), path), name);
        }
        return fullPath;
    }

}
