/*
 * Sends one add or one remove of a book id for the logged-in user's server bookshelf. It does
 * nothing when logged out, when the stored uid is empty, or when the action code is unknown; the
 * reply and any request error are ignored.
 */
package com.drabelix.reader.internal.task;

import android.content.Context;
import android.text.TextUtils;

import com.drabelix.reader.internal.LocalPrefs;
import com.drabelix.reader.internal.json.entity.UserInfo;
import com.drabelix.reader.internal.json.request.UpdateBookShelfListRequest;
import com.drabelix.reader.internal.json.response.JsonResponse;

public final class UpdateBookShelfTask extends BaseTask2 {

    /**
     * Action codes passed to the constructor and matched in execute(); any other value makes the
     * task a no-op.
     */
    public static final int ACTION_ADD_BOOK = 1;
    public static final int ACTION_DEL_BOOK = 2;

    private String bookId;
    private int action;

    public UpdateBookShelfTask(Context context, String bookId, int action) {
        super(context);

        this.bookId = bookId;
        this.action = action;
    }

    @Override
    public final String getType() {
        return "type_update_book_shelf";
    }

    @Override
    public final void execute() {
        if (LocalPrefs.isLoggedIn(context)) {
            String uid = UserInfo.readFromLocal(context).getUid();
            if (!TextUtils.isEmpty(uid)) {
                UpdateBookShelfListRequest req = new UpdateBookShelfListRequest(context);
                req.setUid(uid);                    
                if (action == ACTION_ADD_BOOK) {
                    req.addBook(bookId);
                } else if (action == ACTION_DEL_BOOK) {
                    req.delBook(bookId);
                } else {
                    // An unknown action code ends the task before any request is sent.
                    return;
                }

                try {
                    req.performRequest(JsonResponse.class);
                } catch (Exception e) {
                }
            }
        }
    }
}
