/*
 * Shows a book's chapter list and lets the user pick a chapter. onCreate fills the shared chapters
 * list from one of three sources: a catalog handed over through the AppHolder bundle, a catalog
 * downloaded for a store book, or the catalog JSON stored for a shelf book, starting a
 * chapter-detection task when none is stored. Task completions reach onTaskFinished and are passed
 * as messages to CatalogMessageHandler, which calls onChapterDetected or onCatalogDownloaded on
 * the handler's thread. The listener added to the task manager is removed in onDestroy. The order
 * toggle reverses the chapters list in place, so onItemClick always reads the chapter at the shown
 * position.
 */
package com.drabelix.reader.internal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.lanlemex.model.APMenu;
import com.lanlemex.util.APUtil;
import com.lanlemex.widget.APActionBar;
import com.lanlemex.widget.APActionBar.OnActionBarListener;
import com.lanlemex.widget.ContentWidget;
import com.lanlemex.widget.PTRListView;
import com.google.gson.GsonBuilder;
import com.drabelix.reader.internal.AppHolder;
import com.drabelix.reader.internal.DrawableIds;
import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.adapter.CatalogAdapter;
import com.drabelix.reader.internal.db.BookShelfStore;
import com.drabelix.reader.internal.entity.ShelfBook;
import com.drabelix.reader.internal.json.entity.StoreBook;
import com.drabelix.reader.internal.json.response.BookCatalogListResponse;
import com.drabelix.reader.internal.reader.book.BookCatalog;
import com.drabelix.reader.internal.reader.book.BookCatalogItem;
import com.drabelix.reader.internal.task.BaseTask2;
import com.drabelix.reader.internal.task.ChapterDetectTask;
import com.drabelix.reader.internal.task.DownloadCatalogTask;
import com.drabelix.reader.internal.task.TaskListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookCatalogActivity extends BaseActivity implements OnItemClickListener, OnActionBarListener, TaskListener {
    
    /**
     * Value of the "from" extra. "from_book_detail" selects the download path and opening the
     * reader on click. "from_book_shelf" allows the stored-catalog path. Any other value makes a
     * click return the chapter to the caller.
     */
    private String from;
    
    BookCatalog catalog;
    /**
     * Backing list of the adapter. It is changed in place by addAll and Collections.reverse, so
     * the adapter sees every change once notifyDataSetChanged is called.
     */
    List<BookCatalogItem> chapters;
    CatalogAdapter adapter;
    
    ShelfBook shelfBook;
    StoreBook storeBook;
    
    ContentWidget contentWidget;
    private APActionBar actionBar;
    private PTRListView listView;
        
    /**
     * True while chapters is shown in reversed order. It decides which menu id refreshMenu shows:
     * 1010 when reversed, 1009 when not.
     */
    private boolean reversed;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(LayoutIds2.activity_book_catalog);
        
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        
        // The catalog is removed from the shared bundle right after it is read, so a later screen
        // cannot pick up this one.
        catalog = (BookCatalog) AppHolder.getInstance(this).getBundle().get("book_catalog");
        AppHolder.getInstance(this).getBundle().remove("book_catalog");
        
        reversed = false;
        
        actionBar = (APActionBar) findViewById(ViewIds.action_bar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("目录");
        actionBar.setOnActionBarListener(this);
        // Runs after actionBar is assigned because refreshMenu calls setMenu on it.
        refreshMenu();
        
        contentWidget = (ContentWidget) findViewById(ViewIds.content_widget);
        listView = (PTRListView) findViewById(ViewIds.ptr_list_view);
        
        // The list and adapter are set up before any branch, because every branch either fills
        // chapters or shows the empty state.
        chapters = new ArrayList<BookCatalogItem>();
        adapter = new CatalogAdapter(this, chapters);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setEnableRefresh(false);
        listView.setHasMore(false);
        listView.setFastScrollEnabled(true);
        
        // Handed-over catalog: position_selected (default 0) becomes both the highlighted row and
        // the scroll target, and no task is started.
        if(catalog != null) {
            int position = intent.getIntExtra("position_selected", 0);
            contentWidget.showContent();
            if(catalog.getChapterList() != null) {
                chapters.addAll(catalog.getChapterList());
            }
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();            
            listView.setSelection(position);
            return;
        }
        
        // Detail path: the catalog is downloaded by store book id, and the listener is registered
        // before the task is added. A missing store_book extra shows the failure text at once.
        if("from_book_detail".equals(from)) {
            storeBook = (StoreBook)intent.getParcelableExtra("store_book");
            if(storeBook == null) {
                contentWidget.showEmpty("获取目录失败", false);
            } else {
                contentWidget.showLoading();
                AppHolder.getInstance(this).getTaskManager().addListener(this);
                DownloadCatalogTask download = new DownloadCatalogTask(this, storeBook.getBookid());
                AppHolder.getInstance(this).getTaskManager().addTask(download);
            }
            return;
        }
        
        
        
        // hasBook is set only for a shelf book whose source type is 1.
        boolean hasBook = false;
        
        if("from_book_shelf".equals(from)) {
            shelfBook = (ShelfBook)intent.getParcelableExtra("shelf_book");
            if(shelfBook != null) {
                if(shelfBook.getSourceType() == 1) {
                    hasBook = true;
                }
            }
        }
        
        // hasBook implies shelfBook is non-null, so this test stops only when shelfBook is null. A
        // shelf book of any source type, for example 2, goes on to the stored-catalog lookup.
        if(shelfBook == null && !hasBook) {
            contentWidget.showEmpty("获取目录失败", false);
            return;
        }
        String catalogStr = BookShelfStore.getInstance(this).getCatalog(shelfBook.getBookId());
        // A null or empty stored catalog means chapters have not been detected yet for this book.
        if(TextUtils.isEmpty(catalogStr)) {
            // 同一本书已有未完成的章节检测任务时只等待其结果
            boolean detecting = false;
            // Each task of type "type_detect_chapter" is cast to ChapterDetectTask. Only
            // unfinished tasks for the same book id count.
            List<BaseTask2> tasks = AppHolder.getInstance(this).getTaskManager().getTasksByType("type_detect_chapter");
            for(int i=0;i<tasks.size();i++) {
                ChapterDetectTask task = (ChapterDetectTask) tasks.get(i);
                if(!task.isFinished()) {
                    if(task.book.getBookId().equals(shelfBook.getBookId())) {
                        detecting = true;
                        break;
                    }
                }
            }
            // An existing detection is joined by listening only, so the same book is not detected
            // twice. Its completion reaches onChapterDetected.
            if(detecting) {
                AppHolder.getInstance(this).getTaskManager().addListener(this);
                contentWidget.showLoading();    
                return;
            }
            AppHolder.getInstance(this).getTaskManager().addListener(this);
            contentWidget.showLoading();
            ChapterDetectTask detect = new ChapterDetectTask(this, shelfBook);
            AppHolder.getInstance(this).getTaskManager().addTask(detect);
            return;
        }
        
        // Only fields with @Expose are read. A parse exception is swallowed and leaves catalog
        // null, which the next check turns into the "生成目录失败" state.
        try {
        catalog = new GsonBuilder()
        .excludeFieldsWithoutExposeAnnotation()
        .create()
        .fromJson(catalogStr, BookCatalog.class);
        }catch(Exception e) {}
        
        if(catalog == null || catalog.getChapterList() == null || catalog.getChapterList().size() <= 0) {
            contentWidget.showEmpty("生成目录失败", false);
            return;
        }
        contentWidget.showContent();
        chapters.addAll(catalog.getChapterList());
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Rebuilds the action bar menu with a single icon item whose id and drawable match the current
     * order.
     */
    private void refreshMenu() {
        APMenu menu = new APMenu();
        if(reversed) {
            menu.add(1010, DrawableIds.ic_catalog_order_reversed, null).showAsIcon();
        }else {
            menu.add(1009, DrawableIds.ic_catalog_order_normal, null).showAsIcon();            
        }
        actionBar.setMenu(menu);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the task manager from calling onTaskFinished on this activity after it is gone.
        AppHolder.getInstance(this).getTaskManager().removeListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Detail path: opens the reader online at the chosen chapter id and closes this screen.
        // Otherwise the chapter is returned to the caller with result code 4001.
        if("from_book_detail".equals(from)) {
            Intent intent = new Intent(this, BookReaderActivity.class);
            intent.putExtra("from", "from_book_online");
            intent.putExtra("store_book", storeBook);
            intent.putExtra("chapter_id", chapters.get(position).getChapterId());
            startActivity(intent);
            finish();
        }else {
            Intent intent = new Intent();
            intent.putExtra("chapter", chapters.get(position));
            setResult(4001, intent);
            finish();
        }
    }
    
    private Handler handler = new CatalogMessageHandler(this);
    
    /**
     * 0: 章节检测完成; 1: 目录下载完成
     */
    static class CatalogMessageHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a closed activity alive. handleMessage
         * drops messages once the activity is collected or finishing.
         */
        WeakReference<BookCatalogActivity> reference;
        CatalogMessageHandler(BookCatalogActivity activity) {
            reference = new WeakReference<BookCatalogActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            BookCatalogActivity activity = reference.get();
            if(activity == null || activity.isFinishing()) {
                return;
            }
            
            switch(msg.what) {
                case 0: {
                    activity.onChapterDetected((ChapterDetectTask) msg.obj);
                    break;
                }
                                    
                case 1: {
                    activity.onCatalogDownloaded((DownloadCatalogTask) msg.obj);
                    break;
                }
            }
        }
    }
    
    /**
     * Finished detections for other books, or on a screen showing no shelf book, are ignored. The
     * catalog is read back from the store rather than from the task.
     */
    private void onChapterDetected(ChapterDetectTask task) {
        if(shelfBook == null || !task.book.getBookId().equals(shelfBook.getBookId())) {
            return;
        }
        // The list is filled from the store, using the same parse-and-validate steps as onCreate.
        String catalogStr = BookShelfStore.getInstance(this).getCatalog(shelfBook.getBookId());
        if(TextUtils.isEmpty(catalogStr)) {
            contentWidget.showEmpty("生成目录失败", false);
            return;
        }
        try {
        catalog = new GsonBuilder()
        .excludeFieldsWithoutExposeAnnotation()
        .create()
        .fromJson(catalogStr, BookCatalog.class);
        }catch(Exception e) {}
        
        if(catalog == null || catalog.getChapterList() == null || catalog.getChapterList().size() <= 0) {
            contentWidget.showEmpty("生成目录失败", false);
            return;
        }
        contentWidget.showContent();
        chapters.addAll(catalog.getChapterList());
        adapter.notifyDataSetChanged();
    }
    
    private void onCatalogDownloaded(DownloadCatalogTask task) {
        // ret "0" means success. A successful response with no items still counts as a failure.
        // Downloads for other books, or on a screen showing no store book, are ignored.
        if(storeBook == null || !task.bookId.equals(storeBook.getBookid())) {
            return;
        }
        // The response is taken from the finished task. A null response, a ret other than "0", or
        // a null or empty list all end in the failure text.
        BookCatalogListResponse response = task.catalogResponse;
        if(response == null || !"0".equals(response.getRet()) || response.getBookcataloglistinfo() == null
                || response.getBookcataloglistinfo().size() <= 0) {
            contentWidget.showEmpty("获取目录失败", false);
            return;
        }
        List<BookCatalogItem> items = response.getBookcataloglistinfo();
        contentWidget.showContent();
        chapters.addAll(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onTaskProgress(BaseTask2 task, Object progress) {
    }

    @Override
    public final void onTaskFinished(BaseTask2 task) {
        // what 0 carries a detection task and what 1 a download task, each as msg.obj. Other task
        // types are ignored.
        if(isFinishing()) {
            return;
        }
        if("type_detect_chapter".equals(task.getType())) {
            Message.obtain(this.handler, 0, task).sendToTarget();
        }else if("type_download_catalog".equals(task.getType())) {
            Message.obtain(this.handler, 1, task).sendToTarget();
        }
    }

    @Override
    public void onActionUp(APActionBar ab) {
        finish();
    }

    @Override
    public void onAction(APActionBar ab, int id, View view) {
        // Both menu ids toggle the order. With no chapters loaded, only a toast is shown and the
        // order state is left unchanged.
        if(1009 == id || 1010 == id) {
            if(chapters.size() <= 0) {
                APUtil.toast(this, "暂无目录信息", Toast.LENGTH_SHORT);
                return;
            }
            Collections.reverse(chapters);
            // The highlighted row is mirrored so it stays on the same chapter. With 10 chapters
            // and position 2 selected, the new position is 10 - 1 - 2 = 7. -1 means no selection
            // and is left as is.
            int position = adapter.selectedPosition;
            if(position != -1) {
                position = (chapters.size() - 1 - position);
                adapter.setSelectedPosition(position);
            }
            adapter.notifyDataSetChanged();
            // The list scrolls to the top of the new order before the menu icon is swapped.
            listView.setSelection(0);
            reversed = !reversed;
            refreshMenu();
        }
    }

}
