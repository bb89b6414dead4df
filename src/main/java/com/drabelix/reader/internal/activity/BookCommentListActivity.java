/*
 * Shows a store book's reviews under a header of book details, and lets a signed-in user add a
 * review. onCreate needs the "store_book" extra and a "book_detail" response taken from the
 * AppHolder bundle, and finishes if either is missing. Reviews are fetched through SimpleJsonTask
 * with tag "comment" for page 1, which replaces the list, or "comment_more" for the server-given
 * next page, which appends. Both tags are handled in onAsyncTaskFinish. Adding a review goes
 * through SignActivity (request 1001) when the user is not logged in, then
 * AddCommentForBookActivity (request 1002), whose OK result reloads page 1.
 */
package com.drabelix.reader.internal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlemex.task.APAsyncTask.OnAsyncTaskListener;
import com.lanlemex.util.APUtil;
import com.lanlemex.widget.APActionBar;
import com.lanlemex.widget.APActionBar.OnActionBarListener;
import com.lanlemex.widget.PTRListView;
import com.lanlemex.widget.PTRListView.OnRefreshListener;
import com.drabelix.reader.internal.AppHolder;
import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.LocalPrefs;
import com.drabelix.reader.internal.StringIds;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.adapter.ReviewAdapter;
import com.drabelix.reader.internal.json.entity.BookReviewInfo;
import com.drabelix.reader.internal.json.entity.StoreBook;
import com.drabelix.reader.internal.json.request.BookReviewListRequest;
import com.drabelix.reader.internal.json.response.BookDetailResponse;
import com.drabelix.reader.internal.json.response.BookReviewListResponse;
import com.drabelix.reader.internal.json.task.SimpleJsonTask;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍评论列表界面
 *
 */
public class BookCommentListActivity extends BaseActivity implements OnClickListener, OnAsyncTaskListener, 
    OnActionBarListener, OnRefreshListener {
    
    private StoreBook storeBook;
    
    /**
     * 书籍详情
     */
    private BookDetailResponse bookDetail;
    
    private ImageView coverView;
    private TextView authorView;
    private TextView levelView;
    private RatingBar ratingBar;
    private TextView viewCountView;
    private TextView categoryView;
    private TextView wordCountView;
    private TextView statusView;
    private TextView commentCountView;
    
    private LinearLayout writeCommentEntry;

    private PTRListView listView;
    
    private APActionBar actionBar;
    
    private List<BookReviewInfo> comments;
    private ReviewAdapter commentAdapter;
    
    /**
     * Page token returned by the server. It is sent back unchanged by onPTRMore. An empty token
     * turns off loading more.
     */
    private String nextPage;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_book_comment_list);
        
        Intent intent = getIntent();
        if(intent != null) {
            storeBook = (StoreBook) intent.getParcelableExtra("store_book");
        }
        
        // The detail is removed from the shared bundle right after it is read, so it is used only
        // by this screen.
        bookDetail = (BookDetailResponse) AppHolder.getInstance(this).getBundle().get("book_detail");
        AppHolder.getInstance(this).getBundle().remove("book_detail");
        
        if(storeBook == null || bookDetail == null) {
            finish();
            return;
        }
        
        actionBar = (APActionBar) findViewById(ViewIds.action_bar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(storeBook.getTitle());
        actionBar.setOnActionBarListener(this);
        
        // The header is inflated without a parent and added to the list only after all its fields
        // are filled.
        View headerView = LayoutInflater.from(this).inflate(LayoutIds2.header_book_comment_list, null);
        
        coverView = (ImageView) headerView.findViewById(ViewIds.book_cover);
        authorView = (TextView) headerView.findViewById(ViewIds.book_author);
        levelView = (TextView) headerView.findViewById(ViewIds.book_star);
        ratingBar = (RatingBar) headerView.findViewById(ViewIds.book_rating);
        viewCountView = (TextView) headerView.findViewById(ViewIds.book_views);        
        categoryView = (TextView) headerView.findViewById(ViewIds.book_category);
        wordCountView = (TextView) headerView.findViewById(ViewIds.book_word_count);
        statusView = (TextView) headerView.findViewById(ViewIds.book_status);
        commentCountView = (TextView) headerView.findViewById(ViewIds.comment_count);
        
        listView = (PTRListView) findViewById(ViewIds.ptr_list_view);
        
        writeCommentEntry = (LinearLayout) findViewById(ViewIds.write_comment_entry);
        writeCommentEntry.setOnClickListener(this);
        
        comments = new ArrayList<BookReviewInfo>();
        
        commentAdapter = new ReviewAdapter(this, comments);
        listView.setAdapter(commentAdapter);
        listView.setOnRefreshListener(this);
        listView.setEnableRefresh(true);
                
        // Header fields are filled only when the detail's ret is "0". The update time is also
        // copied into storeBook when it is present.
        if(bookDetail != null && "0".equals(bookDetail.getRet())) {
            if(bookDetail.getLastupdateinfo() != null && !TextUtils.isEmpty(bookDetail.getLastupdateinfo().getUpdatetime())) {
                storeBook.setLastupdate(bookDetail.getLastupdateinfo().getUpdatetime());
            }
            
            Picasso.with(this).load(bookDetail.getImage()).into(coverView);
            authorView.setText("作者: "+bookDetail.getAuthor());
            levelView.setText("星级: ");
            
            int grade = 0;
            if(!TextUtils.isEmpty(bookDetail.getStar())) {
                // The star value is clamped to 0..5. For example, "7" becomes 5 and "-2" becomes
                // 0. An empty value gives 0.
                grade = Math.min(Math.max(Integer.parseInt(bookDetail.getStar()), 0), 5);
            }
            
            ratingBar.setRating(grade);
            viewCountView.setText("人气: "+bookDetail.getTotalviews());
            categoryView.setText("分类: "+bookDetail.getCategoryname());
            wordCountView.setText("字数: "+bookDetail.getWordtotal());
            
            // A finishflag of "0" shows "连载中". Any other value, including null, shows "已完结".
            statusView.setText("状态: "+(("0".equals(bookDetail.getFinishflag())) ? "连载中":"已完结"));
        }
        
        listView.addHeaderView(headerView);
    }

    @Override
    public void onClick(View view) {
        if(writeCommentEntry == view) {
            // A user who is not logged in signs in first. onActivityResult then opens the review
            // screen only if login now holds.
            if(!LocalPrefs.isLoggedIn(this)) {
                startActivityForResult(new Intent(this, SignActivity.class), 1001);
                return;
            }
            openAddComment();
        }
    }
    
    /**
     * The first page is loaded on the first resume. When offline, only a toast is shown and the
     * list is kept.
     */
    @Override
    protected void onResume(boolean isFirst) {
        // The progress dialog shown here is dismissed in the "comment" branch of
        // onAsyncTaskFinish.
        if(isFirst) {
            if(!APUtil.isNetConnected(this)) {
                APUtil.toast(this, getString(StringIds.network_error), Toast.LENGTH_SHORT);
                return;
            }
            showProgressDialog(getString(StringIds.loading));
            loadComments();
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 1001, login state is checked instead of the result code. Request 1002
        // reloads page 1 only on RESULT_OK.
        if(1001 == requestCode) {
            if(LocalPrefs.isLoggedIn(this)) {
                openAddComment();
            }
        }else if(1002 == requestCode && Activity.RESULT_OK == resultCode) {
            loadComments();
        }
    }

    @Override
    public void onAsyncTaskFinish(String tag, Object response) {
        if(isFinishing()) {
            return;
        }
        if("comment".equals(tag)) {
            // The dialog and refresh indicator are stopped before the response is checked, so they
            // end on failure too. A null response shows the network error, and a ret other than
            // "0" shows the server msg or that fallback.
            BookReviewListResponse bookResponse = (BookReviewListResponse) response;
            dismissProgressDialog();
            listView.notifyRefreshComplete();
            if(bookResponse == null) {
                APUtil.toast(this, getString(StringIds.network_error), Toast.LENGTH_SHORT);
                 return;
            }
            if(!"0".equals(bookResponse.getRet())) {
                String msg = bookResponse.getMsg();
                APUtil.toast(this, (TextUtils.isEmpty(msg) ? getString(StringIds.network_error) : msg), Toast.LENGTH_SHORT);
                return;
            }
            // The count is shown as "共N条", or cleared when the server sends none.
            String commentCount = bookResponse.getBookreviewtotoal();
            if(!TextUtils.isEmpty(commentCount)) {
                commentCountView.setText("共"+commentCount+"条");
            }else {
                commentCountView.setText("");
            }
            // Page 1 replaces the whole list. A null review list leaves it empty.
            comments.clear();
            if(bookResponse.getBookreviewlistinfo() != null) {                
                comments.addAll(bookResponse.getBookreviewlistinfo());
            }
            commentAdapter.notifyDataSetChanged();
            
            // The more-loader stays enabled only while the server returns a next page.
            nextPage = bookResponse.getNextpage();
            if(TextUtils.isEmpty(nextPage)) {
                listView.setHasMore(false);
            }else{
                listView.setHasMore(true);
            }
        }else if("comment_more".equals(tag)) {
            // Next page: the same error handling as page 1, but reviews are appended and the
            // header count is left as is.
            BookReviewListResponse bookResponse = (BookReviewListResponse) response;            
            listView.notifyMoreComplete();
            if(bookResponse == null) {
                APUtil.toast(this, getString(StringIds.network_error), Toast.LENGTH_SHORT);
                return;
            }
            if(!"0".equals(bookResponse.getRet())) {
                String msg = bookResponse.getMsg();
                APUtil.toast(this, (TextUtils.isEmpty(msg) ? getString(StringIds.network_error) : msg), Toast.LENGTH_SHORT);
                return;
            }
            if(bookResponse.getBookreviewlistinfo() != null) {                
                comments.addAll(bookResponse.getBookreviewlistinfo());
            }
            commentAdapter.notifyDataSetChanged();

            nextPage = bookResponse.getNextpage();
            if(TextUtils.isEmpty(nextPage)) {
                listView.setHasMore(false);
            }else{
                listView.setHasMore(true);
            }
        }
    }
    
    /**
     * Always asks for page "1". Used for the first load, pull-to-refresh and reload after adding a
     * review.
     */
    private void loadComments() {
        BookReviewListRequest bookReviewRequest = new BookReviewListRequest(this);
        bookReviewRequest.setBookid(storeBook.getBookid());
        bookReviewRequest.setPage("1");        
        SimpleJsonTask.from(this, "comment", this).configAndExecute(bookReviewRequest, BookReviewListResponse.class);
    }
    
    private void openAddComment() {
        Intent intent = new Intent(this, AddCommentForBookActivity.class);
        intent.putExtra("book_id", storeBook.getBookid());
        startActivityForResult(intent, 1002);
    }

    @Override
    public void onPTRRefresh() {
        // When offline, the refresh indicator is completed first so it does not keep spinning, and
        // the list is kept.
        if(!APUtil.isNetConnected(this)) {
            listView.notifyRefreshComplete();
            APUtil.toast(this, getString(StringIds.network_error), Toast.LENGTH_SHORT);
            return;
        }
        
        loadComments();
    }

    @Override
    public void onPTRMore() {
        if(!APUtil.isNetConnected(this)) {
            listView.notifyMoreComplete();
            APUtil.toast(this, getString(StringIds.network_error), Toast.LENGTH_SHORT);
            return;
        }
        
        // Asks for the page stored in nextPage from the last successful response.
        BookReviewListRequest bookReviewRequest = new BookReviewListRequest(this);
        bookReviewRequest.setBookid(storeBook.getBookid());
        bookReviewRequest.setPage(nextPage);        
        SimpleJsonTask.from(this, "comment_more", this).configAndExecute(bookReviewRequest, BookReviewListResponse.class);
    }
    
    @Override
    public void onActionUp(APActionBar ab) {
        finish();
    }

    @Override
    public void onAction(APActionBar ab, int id, View view) {
        ;
    }
}
