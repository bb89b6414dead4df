/*
 * Merges the user's bookshelf with the server by book id. When online and logged in with a
 * non-empty uid, it fetches the remote list and loads the local books of source type 0. It then
 * adds remote books missing locally to BookShelfStore and uploads the ids of local books missing
 * remotely in one update request. Books are only added on either side, never removed, and errors
 * from both requests are swallowed.
 */
package com.drabelix.reader.internal.task;

import android.content.Context;
import android.text.TextUtils;

import com.lanlemex.util.APUtil;
import com.drabelix.reader.internal.LocalPrefs;
import com.drabelix.reader.internal.db.BookShelfStore;
import com.drabelix.reader.internal.entity.ShelfBook;
import com.drabelix.reader.internal.json.entity.StoreBook;
import com.drabelix.reader.internal.json.entity.UserInfo;
import com.drabelix.reader.internal.json.request.BookShelfListRequest;
import com.drabelix.reader.internal.json.request.UpdateBookShelfListRequest;
import com.drabelix.reader.internal.json.response.BookShelfListResponse;
import com.drabelix.reader.internal.json.response.JsonResponse;

import java.util.ArrayList;
import java.util.List;

public final class SyncBookShelfTask extends BaseTask2 {

    public SyncBookShelfTask(Context context) {
        super(context);
    }

    @Override
    public final String getType() {
        return "type_sync_book_shelf";
    }

    @Override
    public final void execute() {
        // Checks connectivity and login first, so no request is built when either fails.
        if (!APUtil.isNetConnected(context)
                || !LocalPrefs.isLoggedIn(context)) {
            return;
        }

        String uid = UserInfo.readFromLocal(context).getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        // Never null: a failed or rejected fetch gives an empty list, so the push step below
        // treats every local book as missing remotely.
        List<StoreBook> remoteList = fetchRemoteShelf(uid);
        // Read before the import, so books just copied from the server are not pushed back.
        // Example: remote {A, B}, local {B, C} imports A, pushes C and leaves B alone.
        List<ShelfBook> localList = loadLocalShelf();

        if (remoteList != null && remoteList.size() > 0) {
            List<StoreBook> toImport = findBooksNotInLocal(remoteList, localList);
            if (toImport.size() > 0) {
                saveLocalShelf(toImport);
            }
        }

        // Runs even when the remote list is empty, so on an empty server shelf every local book is
        // uploaded.
        if (localList.size() > 0) {
            List<ShelfBook> toPush = findBooksNotInRemote(localList, remoteList);
            if (toPush.size() > 0) {
                pushShelf(toPush, uid);
            }
        }
    }

    /**
     * 拉取远程书架
     */
    private List<StoreBook> fetchRemoteShelf(String uid) {
        List<StoreBook> books = new ArrayList<>();

        BookShelfListRequest request = new BookShelfListRequest(context);
        request.setUid(uid);

        try {
            BookShelfListResponse response = request.performRequest(BookShelfListResponse.class);
            // A cancel after the reply arrives discards its books, which skips the import and
            // leaves an empty remote list for the push step.
            if (response != null && "0".equals(response.getRet()) && !isCancelled()) {
                List<StoreBook> list = response.getBookshelflistinfo();
                if (list != null) {
                    books.addAll(list);
                }
            }
        } catch (Exception e) {
        }

        return books;
    }

    /**
     * 读取本地书架中 sourceType 为 0 的书本
     */
    private List<ShelfBook> loadLocalShelf() {
        List<ShelfBook> books = new ArrayList<>();
        List<ShelfBook> allBooks = BookShelfStore.getInstance(context).getAllBooks();
        if (allBooks != null) {
            for (int i = 0; i < allBooks.size(); i++) {
                // Books of any other source type are left out of both comparisons and are never
                // uploaded.
                if (allBooks.get(i).getSourceType() == 0) {
                    books.add(allBooks.get(i));
                }
            }
        }
        return books;
    }

    /**
     * 将远程书架上的书本存储到本地
     */
    private void saveLocalShelf(List<StoreBook> books) {
        BookShelfStore db = BookShelfStore.getInstance(context);
        List<ShelfBook> shelfBooks = new ArrayList<>();
        for (int i = 0; i < books.size(); i++) {
            // Converts each server entry to the local entity so they are all inserted with one
            // addBooks call.
            shelfBooks.add(ShelfBook.fromStoreBook(books.get(i)));
        }
        db.addBooks(shelfBooks);
    }

    private void pushShelf(List<ShelfBook> books, String uid) {
        UpdateBookShelfListRequest request = new UpdateBookShelfListRequest(context);
        request.setUid(uid);
        // All ids go into a single request; its reply and any error are ignored.
        for (int i = 0; i < books.size(); i++) {
            request.addBook(books.get(i).getBookId());
        }
        try {
            request.performRequest(JsonResponse.class);
        } catch (Exception e) {
        }
    }

    // 存入本地，思路是，如果对比发现远程书架上的图书在本地查询不到，则添加入本地

    private List<StoreBook> findBooksNotInLocal(List<StoreBook> remoteList,
                                                List<ShelfBook> localList) {
        // Nested scan, remote size times local size comparisons; a remote book is kept only if no
        // local id matches it exactly.
        List<StoreBook> result = new ArrayList<>();
        for (int i = 0; i < remoteList.size(); i++) {
            StoreBook remote = remoteList.get(i);
            boolean found = false;
            for (int j = 0; j < localList.size(); j++) {
                ShelfBook local = localList.get(j);
                if (remote.getBookid().equals(local.getBookId())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                result.add(remote);
            }
        }
        return result;
    }

    // 上传到远程书架上，思路是，如果对比发现本地书架上的图书在远程查询不到，则添加入远程书架上

    private List<ShelfBook> findBooksNotInRemote(List<ShelfBook> localList,
                                                 List<StoreBook> remoteList) {
        List<ShelfBook> result = new ArrayList<>();
        for (int i = 0; i < localList.size(); i++) {
            ShelfBook local = localList.get(i);
            boolean found = false;
            // The null check lets an absent remote list count as empty, so every local book is
            // kept.
            for (int j = 0; remoteList != null && j < remoteList.size(); j++) {
                if (local.getBookId().equals(remoteList.get(j).getBookid())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                result.add(local);
            }
        }
        return result;
    }
}
