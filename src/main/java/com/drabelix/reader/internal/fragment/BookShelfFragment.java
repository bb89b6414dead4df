/*
 * Shows the shelf of stored books either as a paged grid or as a list, and both views draw from
 * one shared items list. reloadShelf rebuilds that list from BookShelfStore, and refreshList then
 * re-derives each entry's display state from four sources: running download tasks, the batch
 * update queue, server update info and coverMap. A batch update starts in updateBooks, which
 * queues books in pendingUpdates and starts one download. Each finished download reaches
 * onDownloadFinished through ShelfHandler, which starts the next queued book until the queue is
 * empty or cancelUpdating runs. The action bar menu and the long-press dialogs lead to batch
 * update, cancel, about, version check, details and delete.
 */
package com.drabelix.reader.internal.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lanlemex.adapter.OnItemBlockClickListener;
import com.lanlemex.model.APMenu;
import com.lanlemex.util.APThreadPool;
import com.lanlemex.util.APUtil;
import com.lanlemex.widget.APActionBar;
import com.lanlemex.widget.APActionDialog;
import com.lanlemex.widget.APPromptDialog;
import com.drabelix.reader.internal.AppHolder;
import com.drabelix.reader.internal.DrawableIds;
import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.LocalPrefs;
import com.drabelix.reader.internal.StringIds;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.activity.AboutActivity;
import com.drabelix.reader.internal.activity.BookDetailActivity;
import com.drabelix.reader.internal.adapter.ShelfAdapter;
import com.drabelix.reader.internal.adapter.ShelfListAdapter;
import com.drabelix.reader.internal.component.UpgradeAPKService;
import com.drabelix.reader.internal.db.BookShelfStore;
import com.drabelix.reader.internal.device.Brightness;
import com.drabelix.reader.internal.entity.ShelfBook;
import com.drabelix.reader.internal.entity.ShelfItem;
import com.drabelix.reader.internal.json.entity.BookUpdateInfo;
import com.drabelix.reader.internal.json.entity.StoreBook;
import com.drabelix.reader.internal.json.request.ClientUpdateRequest;
import com.drabelix.reader.internal.json.request.UpdateBooksRequest;
import com.drabelix.reader.internal.json.response.ClientUpdateResponse;
import com.drabelix.reader.internal.json.response.UpdateBooksResponse;
import com.drabelix.reader.internal.json.task.SimpleJsonTask;
import com.drabelix.reader.internal.reader.book.BookHelper;
import com.drabelix.reader.internal.task.BaseTask2;
import com.drabelix.reader.internal.task.ChapterDownloadTask;
import com.drabelix.reader.internal.task.TaskListener;
import com.drabelix.reader.internal.task.TaskManager;
import com.drabelix.reader.internal.task.UpdateBookShelfTask;
import com.drabelix.reader.internal.widget.CirclePagerIndicator;
import com.drabelix.reader.internal.widget.NineGridController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sybelix.plus.reader.cache.DatabaseRegistry;

public class BookShelfFragment extends BaseFragment implements View.OnClickListener, APActionBar.OnActionBarListener, TaskListener {
    /**
     * Built with the no-argument Handler constructor during construction, so it is bound to the
     * Looper of the thread that created the fragment. Task callbacks post messages here instead of
     * touching items directly.
     */
    private Handler handler = new ShelfHandler(this);
    private APActionBar actionBar;
    private ImageView updateIcon;
    private LinearLayout gridContainer;
    private ViewPager gridPager;
    private CirclePagerIndicator pageIndicator;
    private LinearLayout listContainer;
    private ListView listView;
    /**
     * One list shared by both adapters, so every change must be followed by refreshAdapters.
     * Entries with type 1 hold a book; reloadShelf always appends one entry with type 2
     * last, and that entry is given no book.
     */
    List<ShelfItem> items;
    private NineGridController gridController;
    private ShelfAdapter gridAdapter;
    private ShelfListAdapter listAdapter;
    /**
     * These three listeners are created once and shared by the grid controller and the list view,
     * so both modes react to clicks in the same way.
     */
    private AdapterView.OnItemClickListener itemClickListener = new ShelfItemClickListener(this);
    private AdapterView.OnItemLongClickListener itemLongClickListener = new ShelfItemLongClickListener(this);
    private OnItemBlockClickListener itemBlockClickListener = new ShelfBlockClickListener(this);
    /**
     * Index into items, stored by openBookDetail, showDeleteDialog and showActionDialog. The two
     * dialog methods store it before their range check, so it can hold an index past the end.
     */
    int selectedPosition;
    BookShelfStore bookStore;
    /**
     * True only while a batch update runs. updateBooks sets it. cancelUpdating clears it, and so
     * does onDownloadFinished when no next book is found. It picks the menu entries and enables
     * the state 3 marking in refreshList.
     */
    boolean updating;
    /**
     * Batch queue in shelf order. The first entry is the book whose download is running.
     * onDownloadFinished removes the finished book and starts the book that followed it.
     */
    private List<ShelfBook> pendingUpdates;
    /**
     * Filled from the "update_book" response. An entry is removed as soon as a download for its
     * book starts, so the badge disappears.
     */
    private List<BookUpdateInfo> updateInfos;
    /**
     * Keyed by book id; refreshList copies each holder's unread count and last chapter title onto
     * the matching own-source entry.
     */
    Map<String, ResultHolder> coverMap;

    /**
     * Holds whichever prompt dialog was created last: delete confirmation, upgrade offer or SD
     * card notice.
     */
    APPromptDialog dialog;
    /**
     * Set from the last version-check response whose ret was "0", even when no upgrade is offered.
     */
    String downloadUrl;

    public BookShelfFragment() {
    }

    @Override
    public boolean handleBack() {
        return false;
    }

    /**
     * Removes at most one entry, the first whose id matches. A null or empty id is ignored, and an
     * unknown id changes nothing.
     */
    private void removeUpdateInfo(String bookId) {
        if (!TextUtils.isEmpty(bookId)) {
            for (int i = 0; i < updateInfos.size(); i++) {
                BookUpdateInfo info = updateInfos.get(i);
                if (bookId.equals(info.getBookid())) {
                    updateInfos.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Hands the upgrade URL to UpgradeAPKService under the "url" extra; getActivity() must be
     * non-null here.
     */
    void startUpgradeService(String url) {
        Intent intent = new Intent(getActivity(), UpgradeAPKService.class);
        intent.putExtra("url", url);
        getActivity().startService(intent);
    }

    /**
     * Only entries with type 1 and source type 0 can match. Status 1 sets state 2 with total
     * 0; status 2 sets state 2 with total set to the task's progress. Status 0 and any other value
     * reload the book from the store and return the entry to state 1.
     */
    void applyDownloadTask(ChapterDownloadTask task) {
        String downloadBookId = task.bookId;
        // The break after a match means only the first matching entry is changed, even if the same
        // own-source book appeared twice.
        for (int i = 0; i < items.size(); i++) {
            ShelfItem item = items.get(i);
            boolean found = false;
            if (1 == item.type) {
                if (item.book.getSourceType() == 0 && downloadBookId.equals(item.book.getBookId())) {
                    found = true;
                }
            }
            if (found) {
                if (0 == task.status) {
                    // Re-reading the book from the store lets the entry show whatever the store
                    // holds once the download has ended.
                    item.book = bookStore.findBook(item.book.getBookId());
                    item.state = 1;
                    this.refreshAdapters();
                } else if (1 == task.status) {
                    item.state = 2;
                    item.total = 0;
                    this.refreshAdapters();
                } else if (2 == task.status) {
                    item.state = 2;
                    item.total = task.progress;
                    this.refreshAdapters();
                } else {
                    item.book = bookStore.findBook(item.book.getBookId());
                    item.state = 1;
                    this.refreshAdapters();
                }
                break;
            }
        }
    }

    /**
     * The whole menu is rebuilt on each call. Ids 1003 and 1004 swap depending on updating and are
     * matched again in onAction, and the update icon changes with them. Call this after every
     * change to updating.
     */
    private void updateMenu() {
        APMenu menu = new APMenu();
        if (!updating) {
            menu.add(1003, DrawableIds.IC_MENU_UPDATE, "一键更新").showAtMore();
            updateIcon.setImageResource(DrawableIds.IC_UPDATE);
        } else {
            menu.add(1004, DrawableIds.IC_MENU_UPDATE, "取消更新").showAtMore();
            updateIcon.setImageResource(DrawableIds.IC_UPDATE_CANCEL);
        }
        menu.add(1005, DrawableIds.IC_MENU_ABOUT, "关于快听").showAtMore();
        menu.add(1006, DrawableIds.IC_MENU_VERSION, "版本更新").showAtMore();
        actionBar.setMenu(menu);
    }

    /**
     * listContainer is null until onCreateView has run, so a tab change before the views exist
     * does nothing.
     */
    private void refreshShelfMode() {
        if (listContainer != null) {
            if (LocalPrefs.isBookShelfGrid(getActivity())) {
                listContainer.setVisibility(View.GONE);
                gridContainer.setVisibility(View.VISIBLE);
            } else {
                listContainer.setVisibility(View.VISIBLE);
                gridContainer.setVisibility(View.GONE);
            }
            refreshAdapters();
        }
    }

    /**
     * Every change to items or to entry fields goes through here; refreshList calls it once per
     * unfinished download and again at its end.
     */
    private void refreshAdapters() {
        // Only the adapter for the current mode is notified. After a mode switch, the other
        // adapter is refreshed through refreshShelfMode.
        if (LocalPrefs.isBookShelfGrid(getActivity())) {
            gridAdapter.notifyDataSetChanged();
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void handleTabChanged(String tag) {
        // Only the shelf tab re-reads the grid or list preference. A mode change made elsewhere
        // therefore shows when this tab is selected again.
        if ("tag_bookshelf".equals(tag)) {
            refreshShelfMode();
        }
    }

    @Override
    public void onAction(APActionBar bar, int actionId, View action) {
        // Ids are those added in updateMenu. 1003 queues every idle own-source book with
        // updateBooks(1), and 1004 stops the running batch.
        if (1003 == actionId) {
            updateBooks(1);
        } else if (1004 == actionId) {
            cancelUpdating();
        } else if (1005 == actionId) {
            Intent intent = new Intent(getActivity(), AboutActivity.class);
            startActivity(intent);
        } else if (1006 == actionId) {
            // The request carries the installed version name and Build.MODEL. The reply comes back
            // in onAsyncTaskFinish under the tag "upgrade", and that handler dismisses the
            // progress dialog shown here.
            ClientUpdateRequest request = new ClientUpdateRequest(getActivity());
            request.setVid(APUtil.getVersionName(getActivity()));
            request.setModel(Build.MODEL);

            SimpleJsonTask task = SimpleJsonTask.from(getActivity(), "upgrade", this);
            task.configAndExecute(request, ClientUpdateResponse.class);
            this.showProgressDialog(this.getString(StringIds.LOADING));
        }
    }

    @Override
    public void onActionUp(APActionBar bar) {
    }

    /**
     * Rebuilds the list from the store, and each rebuild appends the entry with type 2 at the
     * end. refreshList then re-derives every display flag, and a background thread runs
     * TouchBooksRunnable.
     */
    final void reloadShelf() {
        // Both adapters hold this same list object, so it is emptied and refilled in place, never
        // replaced; a new list would leave the adapters showing stale data.
        items.clear();
        List<ShelfBook> books = bookStore.getAllBooks();
        for (int i = 0; i < books.size(); i++) {
            ShelfBook book = books.get(i);
            ShelfItem item = new ShelfItem(book);
            items.add(item);
        }
        // Added after all books, so before any sort the type 2 entry sits at index items.size() -
        // 1.
        ShelfItem importItem = new ShelfItem();
        importItem.type = 2;
        items.add(importItem);
        refreshList();

        // A new thread is started on every reload; nothing waits for it or stops an earlier one.
        Thread t = new Thread(new TouchBooksRunnable(this));
        t.start();
    }

    /**
     * Order matters. First all derived fields are reset. Then running downloads mark entries as
     * state 2, and batch-queued books still in state 1 become state 3, so a running download is
     * never shown as queued. After that come update badges and sorting, and finally cover text
     * from coverMap.
     */
    final void refreshList() {
        // Every derived field is cleared first so that flags from a previous pass, such as an old
        // badge or a finished download, do not survive.
        for (int i = 0; i < items.size(); i++) {
            ShelfItem item = items.get(i);
            item.state = 1;
            item.selected = false;
            item.checked = false;
            item.updateCount = null;
            item.unreadCount = null;
            item.lastChapterTitle = null;
        }
        // Every task of type "type_download_book" is cast to ChapterDownloadTask. Only unfinished
        // ones change an entry, so a finished task leaves the entry at the state 1 just set.
        List<BaseTask2> tasks = AppHolder.getInstance(getActivity()).getTaskManager().getTasksByType("type_download_book");
        for (int i = 0; i < tasks.size(); i++) {
            ChapterDownloadTask task = (ChapterDownloadTask) tasks.get(i);
            if (!task.isFinished()) {
                this.applyDownloadTask(task);
            }
        }

        // Outside a batch no entry ever gets state 3, because pendingUpdates is not consulted.
        if (updating) {
            for (int i = 0; i < pendingUpdates.size(); i++) {
                ShelfBook book = pendingUpdates.get(i);
                for (int j = 0; j < items.size(); j++) {
                    ShelfItem item = items.get(j);
                    boolean found = false;
                    if (1 == item.type) {
                        if (item.book.getSourceType() == 0 && book.getBookId().equals(item.book.getBookId())) {
                            found = true;
                        }
                    }
                    if (found) {
                        // queued for the running batch update
                        if (item.state == 1) {
                            item.state = 3;
                        }
                        break;
                    }
                }
            }
        }

        // Example: the server reports a later last update for book X than the store holds; X's
        // entry becomes checked, gets the server's count and status 1, and updateBooks(2) will
        // then include it.
        for (int i = 0; i < updateInfos.size(); i++) {
            BookUpdateInfo info = updateInfos.get(i);
            for (int j = 0; j < items.size(); j++) {
                ShelfItem item = items.get(j);
                boolean found = false;
                if (1 == item.type) {
                    if (item.book.getSourceType() == 0 && info.getBookid().equals(item.book.getBookId())) {
                        found = true;
                    }
                }
                if (found) {
                    String update = item.book.getLastUpdate();
                    // A badge is shown only when the server's last update compares greater than
                    // the stored one. updateCount takes the server's count, and the book's status is set
                    // to 1.
                    if (Brightness.compareNumeric(info.getLastupdate(), update) > 0) {
                        item.checked = true;
                        item.updateCount = info.getCount();
                        item.book.setStatus(1);
                    }
                    break;
                }
            }
            // The sort sits inside the info loop, so it runs once per update info. With an empty
            // updateInfos no sort happens and the store's order is kept.
            if (items.size() > 0) {
                Collections.sort(items, new ShelfItemComparator(this));
            }
        }

        // Only own-source books that already have a coverMap entry get text; the others keep the
        // nulls set in the reset pass.
        for (int i = 0; i < items.size(); i++) {
            final ShelfItem item = items.get(i);
            if (1 == item.type) {
                // coverMap is keyed by book id. Its unread count and last chapter title
                // are copied to the entry.
                if (item.book.getSourceType() == 0 && coverMap.containsKey(item.book.getBookId())) {
                    ResultHolder holder = coverMap.get(item.book.getBookId());
                    item.unreadCount = holder.unreadCount;
                    item.lastChapterTitle = holder.lastChapterTitle;
                }
            }
        }

        // One final notify, so the visible adapter picks up the badges, sort order and cover text
        // set above.
        refreshAdapters();
    }

    @Override
    public void onClick(final View v) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound first and items is created next. Both adapters are then built on that
        // list before refreshShelfMode notifies the adapter for the current mode.
        View view = inflater.inflate(LayoutIds2.FRAG_BOOK_SHELF, container, false);
        actionBar = (APActionBar) view.findViewById(ViewIds.ACTION_BAR);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle("快听书架");
        actionBar.setOnActionBarListener(this);
        updateIcon = (ImageView) view.findViewById(ViewIds.UPDATE_ICON);
        updateIcon.setOnClickListener(new UpdateIconClickListener(this));
        // Runs with updating still false, so the first menu offers 1003 and the normal update
        // icon.
        updateMenu();

        gridContainer = (LinearLayout) view.findViewById(ViewIds.GRID_CONTAINER);
        gridPager = (ViewPager) view.findViewById(ViewIds.PAGER_BANNER);
        pageIndicator = (CirclePagerIndicator) view.findViewById(ViewIds.PAGE_INDICATOR);
        listContainer = (LinearLayout) view.findViewById(ViewIds.EMPTY_CONTAINER);
        listView = (ListView) view.findViewById(ViewIds.LIST_VIEW);

        // Must exist before the two adapters below, which are both handed this same list.
        items = new ArrayList<ShelfItem>();
        gridController = new NineGridController(getActivity(), gridPager, pageIndicator);
        gridController.setOnItemClickListener(itemClickListener);
        gridController.setOnItemLongClickListener(itemLongClickListener);
        gridController.setOnItemBlockClickListener(itemBlockClickListener);
        gridAdapter = new ShelfAdapter(this.getActivity(), items);
        gridController.setAdapter(gridAdapter);

        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        listAdapter = new ShelfListAdapter(this.getActivity(), items);
        listView.setAdapter(listAdapter);

        refreshShelfMode();

        // These are created after refreshShelfMode but before the listener is registered, so no
        // task callback can reach a null queue, info list, store or map.
        pendingUpdates = new ArrayList<ShelfBook>();
        updateInfos = new ArrayList<BookUpdateInfo>();
        bookStore = BookShelfStore.getInstance(this.getActivity());
        coverMap = new HashMap<String, ResultHolder>();

        // Paired with removeListener in onDestroy; until then every task manager event reaches
        // this fragment.
        AppHolder.getInstance(getActivity()).getTaskManager().addListener(this);
        return view;
    }

    @Override
    public void onTaskFinished(final BaseTask2 task) {
        // Events are dropped when the fragment has no activity or the activity is finishing.
        // Otherwise they are posted to handler as messages carrying the task.
        if (this.getActivity() != null && !getActivity().isFinishing()) {
            if ("type_download_book".equals(task.getType())) {
                Message.obtain(handler, ShelfHandler.MESSAGE_DOWNLOAD_FINISHED, task).sendToTarget();
            } else if ("type_sync_book_shelf".equals(task.getType())) {
                Message.obtain(handler, ShelfHandler.MESSAGE_SHELF_SYNCED, task).sendToTarget();
            }
        }
    }

    @Override
    public void onTaskProgress(final BaseTask2 task, final Object progress) {
        if (this.getActivity() != null && !getActivity().isFinishing()) {
            if ("type_download_book".equals(task.getType())) {
                Message.obtain(handler, ShelfHandler.MESSAGE_BOOK_DOWNLOADING, task).sendToTarget();
            } else if ("type_update_catalog".equals(task.getType())) {
                // For catalog updates the progress object, not the task, becomes the message
                // payload; ShelfHandler reads it as a CatalogResult.
                Message.obtain(handler, ShelfHandler.MESSAGE_RELOAD_COVERS, progress).sendToTarget();
            }
        }
    }

    /**
     * Starts a fresh thread on each call, and overlapping calls are not merged. ShelfHandler calls
     * this after each download progress event.
     */
    final void loadCovers() {
        Thread t = new Thread(new LoadChapterInfoTask(this));
        t.start();
    }

    /**
     * Cancels and removes every unfinished download task, including one started singly by
     * downloadBook. It then empties the queue, clears updating and runs refreshList so that state
     * 3 marks disappear.
     */
    public final void cancelUpdating() {
        if (updating) {
            TaskManager manager = AppHolder.getInstance(getActivity()).getTaskManager();
            List<BaseTask2> tasks = manager.getTasksByType("type_download_book");
            for (int i = 0; i < tasks.size(); i++) {
                ChapterDownloadTask task = (ChapterDownloadTask) tasks.get(i);
                if (!task.isFinished()) {
                    task.cancel();
                    manager.removeTask(task);
                }
            }

            pendingUpdates.clear();
            updating = false;
            updateMenu();
            refreshList();
        }
    }

    /**
     * Nothing happens when there is no network, when the index is past the end, or when an
     * unfinished task for the same book id exists. Otherwise one catalog-updating download is
     * queued on the "tag_pool_download" pool.
     */
    public final void downloadBook(int selectedPosition) {
        if (!APUtil.isNetConnected(getActivity())) {
            APUtil.toast(getActivity(), "网络出错", Toast.LENGTH_SHORT);
        } else {
            ShelfItem item = null;
            if (selectedPosition < items.size()) {
                item = items.get(selectedPosition);
            }
            if (item != null) {
                boolean exists = false;
                List<BaseTask2> tasks = AppHolder.getInstance(getActivity()).getTaskManager().getTasksByType("type_download_book");
                for (int i = 0; i < tasks.size(); i++) {
                    ChapterDownloadTask task = (ChapterDownloadTask) tasks.get(i);
                    if (!task.isFinished()) {
                        if (task.bookId.equals(item.book.getBookId())) {
                            exists = true;
                            break;
                        }
                    }
                }
                if (!exists) {
                    ChapterDownloadTask task = new ChapterDownloadTask(getActivity(), item.book.getBookId());
                    task.updateCatalog = true;

                    APThreadPool pool = APThreadPool.getInstanceByTag("tag_pool_download");
                    AppHolder.getInstance(getActivity()).getTaskManager().addTaskOn(task, pool.getExecutor());
                    // The book's update info is dropped at once, so refreshList stops showing its
                    // badge while the download runs.
                    removeUpdateInfo(item.book.getBookId());
                    refreshList();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters from the task manager so no further callbacks reach this fragment.
        AppHolder.getInstance(getActivity()).getTaskManager().removeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The entry is first updated from the finished task. Outside a batch only a network check
     * follows. Inside a batch a lost network cancels everything; otherwise the next book is
     * started. Example: queue [A, B, C] and A finishes; nextId is B, the queue becomes [B, C] and
     * B's download starts. When C finishes, nextId stays null and the batch ends.
     */
    public final void onDownloadFinished(ChapterDownloadTask task) {
        this.applyDownloadTask(task);

        if (!updating) {
            if (!APUtil.isNetConnected(getActivity())) {
                APUtil.toast(getActivity(), "网络出错", Toast.LENGTH_SHORT);
            }
        } else {
            if (!APUtil.isNetConnected(getActivity())) {
                APUtil.toast(getActivity(), "网络出错", Toast.LENGTH_SHORT);
                this.cancelUpdating();
                return;
            }

            String bookId = task.bookId;
            String nextId = null;
            for (int i = 0; i < pendingUpdates.size(); i++) {
                ShelfBook book = pendingUpdates.get(i);
                if (bookId.equals(book.getBookId())) {
                    // The next id is read before the remove because removing index i shifts the
                    // following book down to i.
                    if (i < pendingUpdates.size() - 1) {
                        nextId = pendingUpdates.get(i + 1).getBookId();
                    } else {
                        nextId = null;
                    }
                    pendingUpdates.remove(i);
                    break;
                }
            }

            if (nextId != null) {
                ChapterDownloadTask t = new ChapterDownloadTask(getActivity(), nextId);
                t.updateCatalog = true;

                APThreadPool pool = APThreadPool.getInstanceByTag("tag_pool_download");

                AppHolder.getInstance(getActivity()).getTaskManager().addTaskOn(t, pool.getExecutor());
                removeUpdateInfo(nextId);
                // refreshList re-marks the remaining queued books as state 3 and the new running
                // one as state 2.
                refreshList();
            } else {
                // Reached when the finished book was last in the queue or not found in it; the
                // menu returns to offering 1003.
                updating = false;
                updateMenu();
            }
        }
    }

    // type 1 queues every idle book, type 2 only those with a known update
    public final void updateBooks(int type) {
        // Ignored while a batch is already running. Only idle (state 1), source type 0 books with
        // type 1 are queued.
        if (!APUtil.isNetConnected(getActivity())) {
            APUtil.toast(getActivity(), "网络出错", Toast.LENGTH_SHORT);
        } else {
            if (!updating) {
                // The queue is rebuilt in current shelf order, so the batch downloads books top to
                // bottom as displayed.
                pendingUpdates.clear();

                for (int i = 0; i < items.size(); i++) {
                    ShelfItem item = items.get(i);
                    if (1 == item.type) {
                        if (1 == item.state) {
                            if (item.book.getSourceType() == 0) {
                                if (1 == type) {
                                    pendingUpdates.add(item.book);
                                } else if (2 == type) {
                                    if (item.checked) {
                                        pendingUpdates.add(item.book);
                                    }
                                }
                            }
                        }
                    }
                }

                // Only the first queued book starts now; onDownloadFinished starts the rest one at
                // a time. With type 2 and no checked entry the queue is empty, so only the toast
                // appears and updating stays false.
                if (pendingUpdates.size() > 0) {
                    ShelfBook book = pendingUpdates.get(0);

                    ChapterDownloadTask task = new ChapterDownloadTask(getActivity(), book.getBookId());
                    task.updateCatalog = true;

                    APThreadPool pool = APThreadPool.getInstanceByTag("tag_pool_download");

                    AppHolder.getInstance(getActivity()).getTaskManager().addTaskOn(task, pool.getExecutor());
                    removeUpdateInfo(book.getBookId());
                    updating = true;
                    updateMenu();
                    refreshList();
                } else {
                    APUtil.toast(getActivity(), "当前没有待更新的书籍", Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Opens details only for a type 1 entry with source type 0. selectedPosition is stored only
     * when details actually open, and the book travels in the "store_book" extra as converted by
     * toStoreBook.
     */
    public final void openBookDetail(int selectedPosition) {
        ShelfItem detailItem = null;
        if (selectedPosition < items.size()) {
            ShelfItem item = items.get(selectedPosition);
            if (1 == item.type) {
                if (item.book.getSourceType() == 0) {
                    detailItem = item;
                }
            }
        }
        if (detailItem != null) {
            this.selectedPosition = selectedPosition;

            StoreBook book = detailItem.book.toStoreBook();
            Intent intent = new Intent(getActivity(), BookDetailActivity.class);
            intent.putExtra("store_book", book);
            startActivity(intent);
        }
    }

    /**
     * The position is stored before the range check. The dialog shows the book's title, and the
     * confirm button's listener receives this fragment.
     */
    public final void showDeleteDialog(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        if (selectedPosition < items.size()) {
            ShelfItem item = items.get(selectedPosition);
            APPromptDialog.Builder builder = APPromptDialog.Builder.from(getActivity());
            builder.setMsg("确定要删除<" + item.book.getTitle() + ">吗?");
            builder.setLeftButton("确定", new ConfirmDeleteClickListener(this));
            builder.setRightButton("取消", new DismissDialogClickListener(this));
            dialog = builder.create();
            dialog.show();
        }

    }

    /**
     * Action 2, delete, is always offered. Action 1, update, and action 3, details, are added only
     * for type 1 entries with source type 0, so in that case the order is 1, 2, 3.
     */
    public final void showActionDialog(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        if (selectedPosition < items.size()) {
            ShelfItem item = items.get(selectedPosition);
            APActionDialog.Builder builder = new APActionDialog.Builder(getActivity());
            builder.setTitle(item.book.getTitle());
            builder.setOnActionDialogListener(new DialogActionListener(this));
            if (1 == item.type) {
                if (item.book.getSourceType() == 0) {
                    builder.addAction(1, "更新");
                }
            }
            builder.addAction(2, "删除");

            if (1 == item.type) {
                if (item.book.getSourceType() == 0) {
                    builder.addAction(3, "详情");
                }
            }
            APActionDialog dlg = builder.build();
            dlg.show();
        }
    }

    /**
     * Only entries with type 1 can be deleted. Books of other source types are only removed
     * from the list and the store. Own-source books also queue a shelf-sync task, cancel their
     * unfinished downloads, leave the batch queue, drop their update info and delete their
     * downloaded files.
     */
    public final void deleteBook(int selectedPosition) {
        if (selectedPosition < items.size()) {
            ShelfItem item = items.get(selectedPosition);
            if (1 == item.type) {
                BookShelfStore bookStore = BookShelfStore.getInstance(getActivity());
                if (item.book.getSourceType() == 0) {
                    // The entry leaves items before the adapters are notified at the end, so both
                    // views lose it on the next draw.
                    items.remove(selectedPosition);
                    bookStore.removeBook(item.book.getBookId());
                    UpdateBookShelfTask task = new UpdateBookShelfTask(getActivity(), item.book.getBookId(), UpdateBookShelfTask.ACTION_DEL_BOOK);
                    // Queues a shelf-sync task for the deletion. Its finish reaches onTaskFinished
                    // as "type_sync_book_shelf", and that reloads the shelf.
                    AppHolder.getInstance(getActivity()).getTaskManager().addTask(task);

                    List<BaseTask2> tasks = AppHolder.getInstance(getActivity()).getTaskManager().getTasksByType("type_download_book");
                    for (int i = 0; i < tasks.size(); i++) {
                        ChapterDownloadTask t = (ChapterDownloadTask) tasks.get(i);
                        if (!t.isFinished()) {
                            if (item.book.getBookId().equals(t.bookId)) {
                                t.cancel();
                            }
                        }
                    }
                    removeUpdateInfo(item.book.getBookId());
                    // A book still waiting in the batch queue leaves it. The first entry is the one
                    // downloading; its cancelled task's finish moves the batch on.
                    for (int i = 1; i < pendingUpdates.size(); i++) {
                        if (item.book.getBookId().equals(pendingUpdates.get(i).getBookId())) {
                            pendingUpdates.remove(i);
                            break;
                        }
                    }
                    // The path is built from the download directory and the book's download name.
                    // It is unregistered from DatabaseRegistry first, then the file and its
                    // "-journal" companion are deleted. File.delete results are ignored, so a
                    // missing file is not an error.
                    String path = BookHelper.getBookDownloadDir(getActivity()) + File.separator + BookHelper.getBookDownloadName(item.book.getBookId());
                    DatabaseRegistry.getInstance(getActivity()).unregister(path);
                    File file = new File(path);
                    file.delete();
                    File journal = new File(path + "-journal");
                    journal.delete();
                } else {
                    items.remove(selectedPosition);
                    bookStore.removeBook(item.book.getBookId());
                }
                refreshAdapters();
            }
        }

    }

    @Override
    public void onAsyncTaskFinish(String tag, Object result) {
        if (this.getActivity() != null && !getActivity().isFinishing()) {
            if ("upgrade".equals(tag)) {
                ClientUpdateResponse response = (ClientUpdateResponse) result;
                this.dismissProgressDialog();
                if (response != null) {
                    String ret = response.getRet();
                    if ("0".equals(ret)) {
                        downloadUrl = response.getDownloadurl();
                        String vid = APUtil.getVersionName(getActivity());
                        // Example: when the installed version name equals the response's vid, or
                        // the download URL is empty, only the up-to-date toast is shown; any other
                        // vid with a URL opens the upgrade prompt.
                        if (vid.equals(response.getVid()) || (TextUtils.isEmpty(downloadUrl))) {
                            APUtil.toast(getActivity(), "已经是最新版本", Toast.LENGTH_SHORT);
                        } else {
                            APPromptDialog.Builder builder = APPromptDialog.Builder.from(getActivity());
                            builder.setMsg(response.getDescription());
                            builder.setLeftButton("立即更新", new DismissAndRunClickListener(this));
                            builder.setRightButton("以后再说", new CancelDialogClickListener(this));
                            dialog = builder.create();
                            dialog.show();
                        }
                    } else {
                        // A non-zero ret shows the server's message, falling back to the generic
                        // request error when that message is empty.
                        String msg = response.getMsg();
                        if (TextUtils.isEmpty(msg)) {
                            msg = this.getString(StringIds.ERR_CLIENT_REQUEST);
                        }
                        APUtil.toast(getActivity(), msg, Toast.LENGTH_SHORT);
                    }
                } else {
                    APUtil.toast(getActivity(), this.getString(StringIds.ERR_CLIENT_REQUEST), Toast.LENGTH_SHORT);
                }
            } else if ("update_book".equals(tag)) {
                UpdateBooksResponse response = (UpdateBooksResponse) result;
                // Cleared before the result is checked, so a failed or empty reply removes every
                // badge on the next refreshList.
                updateInfos.clear();
                if (response != null && "0".equals(response.getRet())) {
                    List<BookUpdateInfo> ups = response.getBooksupdateinfo();
                    if (ups != null && ups.size() > 0) {
                        updateInfos.addAll(ups);

                        // Each own-source book with a matching info is touched in the store before
                        // reloadShelf rebuilds the list, so the rebuild reads the store after
                        // those calls.
                        for (int i = items.size() - 1; i >= 0; i--) {
                            ShelfItem item = items.get(i);
                            if (1 == item.type) {
                                if (item.book.getSourceType() == 0) {
                                    for (int j = 0; j < updateInfos.size(); j++) {
                                        BookUpdateInfo info = updateInfos.get(j);
                                        if (info.getBookid().equals(item.book.getBookId())) {
                                            bookStore.touch(item.book.getBookId());
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        this.reloadShelf();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onResume(boolean isFirst) {
        // The shelf is rebuilt on every resume. The update request and the SD card check run only
        // on the first resume.
        this.reloadShelf();
        if (isFirst) {
            // Sends each own-source book's id and stored last update; no request is sent when the
            // shelf has no such book.
            if (LocalPrefs.canUpdate(getActivity())) {
                List<BookUpdateInfo> updates = new ArrayList<BookUpdateInfo>();
                for (int i = 0; i < items.size(); i++) {
                    ShelfItem item = items.get(i);
                    if (1 == item.type) {
                        if (item.book.getSourceType() == 0) {
                            BookUpdateInfo info = new BookUpdateInfo();
                            info.setBookid(item.book.getBookId());
                            info.setLastupdate(item.book.getLastUpdate());
                            updates.add(info);
                        }
                    }
                }
                if (updates.size() > 0) {
                    UpdateBooksRequest request = new UpdateBooksRequest(this.getActivity());
                    request.setBooksinfo(updates);
                    SimpleJsonTask task = SimpleJsonTask.from(getActivity(), "update_book", this);
                    task.configAndExecute(request, UpdateBooksResponse.class);
                }
            }
            // When the SD card is unavailable, the notice is shown and the return skips loadCovers
            // on that first resume.
            if (!APUtil.isSDCardAvailability()) {
                APPromptDialog.Builder builder = APPromptDialog.Builder.from(getActivity());
                builder.setMsg("SD卡不可用");
                builder.setMiddleButton("确定", new CloseDialogClickListener(this));
                dialog = builder.create();
                dialog.show();
                return;
            }
        }
        this.loadCovers();
    }
}
