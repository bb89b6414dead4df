/*
 * Runs the book reading screen. It opens a book from the shelf, from the online store, or from a
 * file passed by ACTION_VIEW, and shows it page by page through a PageBackground and TextPageView
 * pair driven by a PageReader. It also hosts the menu panels for reading settings. onCreate builds
 * the page objects and the read-aloud helper, registers the broadcast and media-button receivers
 * and finds every view; handleIntent then picks the book source and applies each stored preference
 * to the renderer, the background and the seek bars. The fields fromType, localBook and
 * currentBook, set in handleIntent, decide how the catalog, error report, chapter stepping and
 * progress saving behave. Delayed handler messages 2003 and 2004 carry the speech stop timer and
 * the screen-on timer.
 */
package com.drabelix.reader.internal.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlemex.util.APUtil;
import com.lanlemex.util.BitmapUtil;
import com.lanlemex.util.FileUtil;
import com.lanlemex.util.LogUtil;
import com.lanlemex.widget.APDialog;
import com.lanlemex.widget.APPromptDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.iflytek.cloud.SpeechUtility;
import com.drabelix.reader.internal.AppHolder;
import com.drabelix.reader.internal.DrawableIds;
import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.LocalPrefs;
import com.drabelix.reader.internal.StringIds;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.adapter.WallpaperAdapter;
import com.drabelix.reader.internal.component.RemoteControlReceiver;
import com.drabelix.reader.internal.db.BookShelfStore;
import com.drabelix.reader.internal.device.Brightness;
import com.drabelix.reader.internal.device.SpeakerInfo;
import com.drabelix.reader.internal.device.ReadAloudHelper;
import com.drabelix.reader.internal.entity.ShelfBook;
import com.drabelix.reader.internal.json.entity.StoreBook;
import com.drabelix.reader.internal.json.entity.WallpaperReader;
import com.drabelix.reader.internal.json.entity.WallpaperReaderSet;
import com.drabelix.reader.internal.json.request.ReportBookErrorRequest;
import com.drabelix.reader.internal.json.response.JsonResponse;
import com.drabelix.reader.internal.json.task.SimpleJsonTask;
import com.drabelix.reader.internal.reader.book.BookCatalog;
import com.drabelix.reader.internal.reader.book.BookCatalogItem;
import com.drabelix.reader.internal.reader.book.ChapterBook;
import com.drabelix.reader.internal.reader.book.NativeBook;
import com.drabelix.reader.internal.reader.book.OfflineBook;
import com.drabelix.reader.internal.reader.page.PageBackground;
import com.drabelix.reader.internal.reader.page.ReaderController;
import com.drabelix.reader.internal.task.ChapterDetectTask;
import com.drabelix.reader.internal.task.UpdateBookShelfTask;
import com.drabelix.reader.internal.widget.ColorPickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sybelix.plus.reader.Page;
import sybelix.plus.reader.PageListener;
import sybelix.plus.reader.PageReader;
import sybelix.plus.reader.book.Book;
import sybelix.plus.reader.book.BookProcessor;
import sybelix.plus.reader.model.PageState;
import sybelix.plus.reader.model.Point;
import sybelix.plus.reader.model.Position;
import sybelix.plus.reader.view.TextPageView;

/**
 * The activity is its own listener for clicks, grid taps, long taps and checkbox changes. Each
 * shared callback finds the control that fired by comparing the source view against the fields
 * below, so a new control must be added both to a field and to the matching branch chain.
 */
public class BookReaderActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, PageListener {

    /**
     * Value of the "from" extra for a book opened from the shelf. handleIntent also switches
     * fromType to this value after adding a file opened by ACTION_VIEW to the shelf. From then on,
     * saving, catalog and report code treat that file as a shelf local book.
     */
    private static final String FROM_VALUE_SHELF = "from_book_shelf";

    /**
     * Value of the "from" extra for a store book that is read directly. exitReader offers to add
     * such a book to the shelf when the shelf store does not already hold its id.
     */
    private static final String FROM_VALUE_ONLINE = "from_book_online";

    private static final String LOG_TAG = "BookReaderActivity";

    /**
     * Request code for BookCatalogActivity. onActivityResult acts only on result code 4001 with a
     * "chapter" extra.
     */
    private static final int REQUEST_CODE_CATALOG = 3001;

    /**
     * Request code for the image picker started from the wallpaper grid. On RESULT_OK the picked
     * image is saved to a file and added as a wallpaper.
     */
    private static final int REQUEST_CODE_SELECT_IMG = 3002;

    /**
     * Receives the delayed messages 2003 (speech stop timer) and 2004 (screen-on timer) posted by
     * toggleSpeech and setScreenOnTimer. cancelSpeechTimer and releaseWakeLock remove them again.
     */
    private Handler handler = new ReaderMessageHandler(this);

    /**
     * Registered for ACTION_BATTERY_CHANGED in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver batteryReceiver = new ReaderBatteryChangedReceiver(
            this);

    // 多媒体按键接收器
    private BroadcastReceiver mediaActionReceiver = new ReaderMediaActionReceiver(
            this);

    /**
     * Registered in onCreate for three app-specific phone state actions (idle, offhook, ringing)
     * and unregistered in onDestroy.
     */
    private BroadcastReceiver phoneStateReceiver = new PhoneStateReceiver(this);

    /**
     * Registered for AudioManager.ACTION_AUDIO_BECOMING_NOISY in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver becomingNoisyReceiver = new ReaderBecomingNoisyReceiver(
            this);

    /**
     * The yes/no dialog most recently built by exitReader or onItemLongClick. It is
     * package-private, so code outside this class that is given the activity can reach the dialog
     * currently shown.
     */
    APPromptDialog promptDialog;

    /**
     * Grid position picked for deletion. onItemLongClick records it before the confirm dialog
     * opens, because the dialog's confirm listener is built with only this activity and no
     * position.
     */
    int deleteWallpaperPosition;

    /**
     * Becomes true after saveProgressOnce has saved once. exitReader and onDestroy then do not
     * both write the same position. saveReadingProgress called from onPause ignores this flag.
     */
    private boolean progressSaved;

    /**
     * True from a successful startShutter in the auto-read button branch until stopAutoRead.
     * updateMenuVisibility, onPause and onResume branch on it.
     */
    private boolean autoReading;

    /**
     * Set by startAutoReadPage and cleared by setAutoReadSpeed and stopAutoRead. This makes
     * startAutoReadPage run at most once between speed changes.
     */
    private boolean autoReadStarted;

    int pendingTextColor;

    int pendingBgColor;

    /**
     * Assigned each time the custom colour dialog is built in onItemLongClick. It stays null until
     * that dialog has been opened once.
     */
    ColorPickerView colorPicker;

    /**
     * The text-colour radio button of the latest colour dialog. Like colorPicker, it is null until
     * that dialog has been opened.
     */
    RadioButton textColorRadio;

    /**
     * Component passed to AudioManager.registerMediaButtonEventReceiver in onCreate. onDestroy
     * unregisters it with this same object.
     */
    private ComponentName mediaButtonReceiver;

    /**
     * Null whenever no lock is held. setScreenOnTimer creates and acquires the lock;
     * releaseWakeLock releases it and sets the field back to null.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Page view taken from the layout. It draws the page, runs turn animations and auto-read
     * scrolling, and reports page events to this activity through PageListener.
     */
    TextPageView pageView;

    /**
     * Background page holder created in code rather than taken from the layout. It keeps prevPage,
     * curPage and nextPage and takes spacing, margin, colour and night-mode settings.
     */
    PageBackground readerView;

    /**
     * Ties readerView (as the view) and pageView (as the overlay) together. Its renderer receives
     * text size, bold and shadow settings, and its direction follows the left-to-right preference.
     */
    PageReader pageManager;

    /**
     * Built in onCreate from readerView and pageView. Its isActive result decides whether volume
     * keys turn pages and which menu panel opens.
     */
    ReadAloudHelper speechController;

    /**
     * The "from" extra of the current intent, possibly rewritten to FROM_VALUE_SHELF for
     * ACTION_VIEW files. It is null when the intent has no such extra.
     */
    private String fromType;

    /**
     * A ReaderController for shelf chapter books and store books, null for local files. Prev and
     * next chapter ask it through accepts and process, so with a local file both buttons only show
     * their toast.
     */
    private BookProcessor currentBook;

    /**
     * True for a shelf record whose source type is 1 and for any file opened through ACTION_VIEW.
     * In both cases the text is read directly through a NativeBook.
     */
    private boolean localBook;

    /**
     * Set only in the online branch of handleIntent. It is package-private because the static
     * addToShelfAndFinish reads it from the activity it is given.
     */
    StoreBook storeBook;

    /**
     * Shelf record reloaded from BookShelfStore in handleIntent. saveReadingProgress writes
     * positions under its book id.
     */
    private ShelfBook shelfBook;

    /**
     * Outer container of every menu panel. VISIBLE means the menu is showing, which the Back and
     * Menu keys check. hideMenu makes it INVISIBLE.
     */
    private LinearLayout menuPanel;

    private RelativeLayout topBar;

    /**
     * Tapping it closes the menu. During a running auto read, the tap also reapplies the speed
     * from the auto-scroll bar.
     */
    private View centerTapView;

    private ImageView backButton;
    private ImageView reportButton;

    private ImageView detailButton;

    private ImageView fullscreenButton;

    private LinearLayout bottomPanel;

    private ImageView catalogButton;

    private ImageView brightnessMenuButton;

    private ImageView tapMenuButton;

    private ImageView layoutMenuButton;

    private ImageView speakMenuButton;

    private ImageView pageTurnMenuButton;

    private ImageView progressMenuButton;

    private ImageView wallpaperMenuButton;

    private ImageView orientationButton;

    private ImageView autoReadButton;

    private ImageView brightnessBackButton;

    private ImageView layoutBackButton;

    private ImageView tapBackButton;

    private ImageView pageTurnBackButton;

    private ImageView wallpaperBackButton;

    private ImageView progressBackButton;

    private LinearLayout brightnessPanel;
    private LinearLayout layoutPanel;

    private LinearLayout tapPanel;

    private LinearLayout speechPanel;
    private LinearLayout pageTurnPanel;

    private LinearLayout wallpaperPanel;
    private LinearLayout progressPanel;

    private LinearLayout autoReadPanel;

    /**
     * Error report form. The report button toggles it and fills it in; every other menu path sets
     * it to GONE.
     */
    private FrameLayout reportPanel;
    private EditText reportTitleEdit;

    private EditText reportChapterEdit;

    private EditText reportContentEdit;

    private Button reportSubmitButton;

    /**
     * While speech is active, restartSpeech, called from this button's branch, stops speaking
     * through toggleSpeech.
     */
    private Button speakToggleButton;

    TextView speechSpeedText;

    private ImageView speechSpeedDownButton;

    private ImageView speechSpeedUpButton;

    /**
     * Its progress is the speech speed minus one. The down and up buttons keep it between 0 and
     * the bar's max.
     */
    private SeekBar speechSpeedSeekBar;

    /**
     * Shows the display name of voiceList[voiceIndex], or the stored speaker name when that voice
     * is not in the list.
     */
    private TextView voiceNameText;

    private ImageView voicePrevButton;

    private ImageView voiceNextButton;

    private Button speechSettingsButton;

    private Button stopAutoReadButton;

    TextView fontSizeText;

    private ImageView fontSizeDownButton;

    private ImageView fontSizeUpButton;

    /**
     * Its progress is a font size index, turned into a pixel size by LocalPrefs.indexToFontSize.
     */
    private SeekBar fontSizeSeekBar;

    private CheckBox boldTextCheckBox;

    private CheckBox shadowTextCheckBox;

    TextView wordSpacingText;

    private ImageView wordSpacingDownButton;

    private ImageView wordSpacingUpButton;

    /**
     * Its value goes to readerView.setLineSpacing and is stored under "word_spacing".
     */
    private SeekBar wordSpacingSeekBar;

    TextView lineSpacingText;

    private ImageView lineSpacingDownButton;

    private ImageView lineSpacingUpButton;

    /**
     * Its value goes to readerView.setParagraphSpacing and is stored under "line_spacing".
     */
    private SeekBar lineSpacingSeekBar;

    TextView pagePaddingText;

    private ImageView pagePaddingDownButton;

    private ImageView pagePaddingUpButton;

    /**
     * Its value goes to readerView.setHorizontalMargin. handleIntent clamps a stored value above
     * the bar's max down to that max.
     */
    private SeekBar pagePaddingSeekBar;

    TextView brightnessText;

    private ImageView brightnessDownButton;

    private ImageView brightnessUpButton;

    /**
     * Its progress is the brightness minus one, so progress 0 stands for brightness 1.
     */
    private SeekBar brightnessSeekBar;

    TextView screenOffText;

    private ImageView screenOffDownButton;

    private ImageView screenOffUpButton;

    /**
     * Its progress is the screen-on minutes. Zero releases the wake lock, and any other value
     * restarts the timer.
     */
    private SeekBar screenOffSeekBar;


    /**
     * Checked means system brightness. Code that changes it from a handler first detaches the
     * listener so onCheckedChanged does not run for that change.
     */
    CheckBox brightnessAutoCheckBox;
    // night mode
    private CheckBox nightModeCheckBox;

    TextView autoScrollText;
    private ImageView autoScrollDownButton;

    private ImageView autoScrollUpButton;

    /**
     * Its progress is half the stored auto-read speed. A stored speed of 10 shows progress 5; one
     * step down stores 8.
     */
    private SeekBar autoScrollSeekBar;


    /**
     * Grid positions 0 to wallpapers.size() - 1 are wallpapers. Position wallpapers.size() opens
     * the image picker, and wallpapers.size() + 1 selects the custom text and background colours.
     */
    private GridView wallpaperGrid;

    /**
     * Sixteen built-in entries (eight drawables, then eight plain colours) followed by user
     * images. Stored wallpaper indexes point into this order.
     */
    private List<WallpaperReader> wallpapers;

    private WallpaperAdapter wallpaperAdapter;

    TextView speakTimerText;

    TextView chapterProgressText;

    private ImageView chapterProgressDownButton;

    private ImageView chapterProgressUpButton;

    /**
     * Progress within the current source as a percentage, 0 to 100. jumpToProgress turns it back
     * into a text offset.
     */
    private SeekBar chapterProgressSeekBar;

    private TextView prevChapterButton;

    private TextView nextChapterButton;

    /**
     * Checked means the left-to-right preference is off. The stored value is the inverse of the
     * checkbox state.
     */
    private CheckBox leftToRightCheckBox;

    /**
     * Only the "is_read_retain_last_line" preference follows this checkbox; no page code here
     * reads it.
     */
    private CheckBox retainLastLineCheckBox;

    private ImageView speakTimerDownButton;

    private ImageView speakTimerUpButton;

    /**
     * Minutes until speech stops. toggleSpeech schedules the stop only when speakCheckBox is
     * checked and the value lies in 1 to 1440.
     */
    private SeekBar speakTimerSeekBar;

    /**
     * Turns the speech stop timer on or off.
     */
    private CheckBox speakCheckBox;

    int trackingStartProgress;

    /**
     * Voices reported by speechController. It is reloaded each time updateMenuVisibility opens the
     * speech panel, and the prev and next buttons index into it.
     */
    private List<SpeakerInfo> voiceList;

    /**
     * Position of the stored speaker in voiceList, or -1 when that speaker is not in the list.
     */
    private int voiceIndex;

    /**
     * Returns the index of the catalog entry whose chapter id matches the chapter book behind the
     * given page. For ids [a, b, c] with the page in chapter b, the result is 1. When there is no
     * match, a null list, a non-chapter source or an empty id, it returns 0, not -1. Callers
     * therefore show or report the first chapter in those cases, and their index >= 0 checks
     * always pass.
     */
    private static int findChapterIndex(PageState state, List<BookCatalogItem> chapterList) {
        String currentId = null;
        // A page with no source yet leaves currentId null, which falls through to the 0 result.
        Book sourceBook = state.source != null ? state.source.book : null;

        if (sourceBook != null && sourceBook instanceof ChapterBook){
            currentId = ((ChapterBook) sourceBook).getChapterId();
        }

        if (!TextUtils.isEmpty(currentId) && chapterList != null) {
            for (int i = 0; i < chapterList.size(); i++) {
                BookCatalogItem item = chapterList.get(i);
                if (currentId.equals(item.getChapterId())) {
                    return i;
                }
            }
        }

        return 0;
    }

    /**
     * Opens the book named by the intent. Three sources are handled: a shelf book, a store book,
     * and an ACTION_VIEW file URI; anything else finishes the activity. All views must already be
     * found by onCreate. onNewIntent calls this again, and the chapter controller of the book
     * shown before is closed first.
     */
    private void handleIntent(Intent intent) {
        // The previous controller is closed before the new book is opened. currentBook is reset to
        // null so that the local-file branches, which assign nothing, leave it null.
        if (currentBook != null
                && currentBook instanceof ReaderController) {
            ReaderController controller = (ReaderController) currentBook;
            controller.close();
        }
        currentBook = null;
        fromType = intent.getStringExtra("from");
        if (FROM_VALUE_SHELF.equals(fromType)) {
            // This reads getIntent() rather than the parameter. onNewIntent calls setIntent before
            // handleIntent, so both hold the same extras.
            shelfBook = (ShelfBook) getIntent().getParcelableExtra(
                    "shelf_book");
            // The status from the parcelled record is kept. The store record then replaces the
            // parcel and gets that status back, so a status of 1 still triggers the catalog
            // refresh below.
            int oriStatus = shelfBook.getStatus();
            BookShelfStore store = BookShelfStore.getInstance(this);
            shelfBook = store.findBook(shelfBook.getBookId());
            shelfBook.setCatalog(store.getCatalog(shelfBook.getBookId()));
            shelfBook.setStatus(oriStatus);
            // Source type 1 marks a local file; any other type is read chapter by chapter through
            // an OfflineBook.
            localBook = shelfBook.getSourceType() == 1;
            if (!localBook) {
                OfflineBook offlineBook = new OfflineBook(this,
                        shelfBook.getBookId());
                offlineBook.setBookTitle(shelfBook.getTitle());
                // The controller becomes both readerView's book provider and currentBook. Catalog,
                // report and chapter stepping all reach the OfflineBook through it.
                ReaderController controller = new ReaderController(this,
                        offlineBook, readerView);

                readerView.setBookProvider(controller);
                currentBook = controller;
                // load from local
                String catalog = shelfBook.getCatalog();
                if (!TextUtils.isEmpty(catalog)) {
                    // Chapters already held by the OfflineBook are cleared first, so a catalog
                    // that fails to parse leaves an empty list rather than stale chapters.
                    if (controller.offlineBook.getChapterList() != null) {
                        controller.offlineBook.getChapterList().clear();
                    }
                    if (!TextUtils.isEmpty(catalog)) {
                        try {
                            // Only fields marked with Gson's @Expose annotation are read. A parse
                            // exception is swallowed, and loadChapter still runs below.
                            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                            BookCatalog bookCatalog = gson.fromJson(catalog, BookCatalog.class);
                            // A catalog with no chapters does not replace the list, which stays
                            // cleared.
                            if (bookCatalog != null
                                    && bookCatalog.getChapterList() != null
                                    && bookCatalog.getChapterList().size() > 0) {
                                controller.offlineBook.setChapterList(bookCatalog.getChapterList());
                            }
                        } catch (Exception e) {

                        }
                    }
                    // Starts at the stored extra value and at a Point built from the stored read
                    // chapter and read page.
                    controller.loadChapter(shelfBook.getExtra(), new Point(
                            shelfBook.getReadChapter(), shelfBook.getReadPage()));
                    // maybe get update
                    if (1 == shelfBook.getStatus()) {
                        // Status 1 comes from the parcelled record restored above. In that case
                        // the controller refreshes its catalog after the stored chapter is loaded.
                        controller.requestCatalogRefresh();
                    }
                } else {
                    // first time to open, require for catalog
                    controller.requestCatalog();
                }
            } else {
                // local file
                readerView.setBookProvider(null);
                // Local files are opened without a provider. readerView loads the NativeBook
                // directly at the stored chapter and page.
                NativeBook book = new NativeBook(shelfBook.getBookId());
                book.setTitle(shelfBook.getTitle());
                book.setFilePath(shelfBook.getLocalPath());
                readerView.loadBookAt(book, new Point(
                        shelfBook.getReadChapter(), shelfBook.getReadPage()));
            }
        } else if (FROM_VALUE_ONLINE.equals(fromType)) {
            // Store books always start by requesting the catalog. targetChapterId, taken from the
            // optional "chapter_id" extra, may be null.
            storeBook = (StoreBook) getIntent().getParcelableExtra(
                    "store_book");
            String toChapter = getIntent().getStringExtra("chapter_id");
            OfflineBook offlineBook = new OfflineBook(this,
                    storeBook.getBookid());
            offlineBook.setBookTitle(storeBook.getTitle());
            ReaderController controller = new ReaderController(this, offlineBook,
                    readerView);
            controller.targetChapterId = toChapter;
            readerView.setBookProvider(controller);
            currentBook = controller;
            // first time to open, require for catalog
            controller.requestCatalog();
        } else if (Intent.ACTION_VIEW.equals(intent
                .getAction())) {
            // The URI path is used as a file path. A URI whose path does not name an existing file
            // leaves success false and finishes the activity.
            Uri uri = intent.getData();
            boolean success = false;
            if (uri != null) {
                String path = uri.getPath();
                LogUtil.i(LOG_TAG, "initFromExternal path: " + path);
                File file = new File(path);
                if (file.exists()) {
                    ShelfBook book = ShelfBook.fromLocalPath(path);
                    BookShelfStore store = BookShelfStore.getInstance(this);
                    // A file opened for the first time is added to the shelf, and chapter
                    // detection is queued on the task manager. A file already on the shelf reloads
                    // its stored record and catalog instead.
                    if (!store.exists(book.getBookId())) {
                        shelfBook = book;
                        store.addBook(shelfBook);
                        ChapterDetectTask task = new ChapterDetectTask(this,
                                book);
                        AppHolder.getInstance(this).getTaskManager().addTask(
                                task);
                    } else {
                        shelfBook = store.findBook(book.getBookId());
                        shelfBook.setCatalog(store.getCatalog(shelfBook.getBookId()));
                    }
                    // From here the file counts as a shelf local book, so exit, saving, catalog
                    // and report all take the shelf local path.
                    fromType = FROM_VALUE_SHELF;
                    localBook = true;
                    // local file
                    readerView.setBookProvider(null);
                    NativeBook nativeBook = new NativeBook(shelfBook.getBookId());
                    nativeBook.setTitle(shelfBook.getTitle());
                    nativeBook.setFilePath(shelfBook.getLocalPath());
                    readerView.loadBookAt(nativeBook,
                            new Point(shelfBook.getReadChapter(),
                                    shelfBook.getReadPage()));
                    success = true;
                }
            }

            // Finishing returns before any listener is attached or any preference is applied.
            if (!success) {
                finish();
                return;
            }
        } else {
            finish();
            return;
        }
        // Listeners are attached only once a book branch has succeeded. A call from onNewIntent
        // attaches them again to the same views.
        menuPanel.setOnClickListener(this);
        centerTapView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        catalogButton.setOnClickListener(this);
        brightnessMenuButton.setOnClickListener(this);
        tapMenuButton.setOnClickListener(this);
        layoutMenuButton.setOnClickListener(this);
        speakMenuButton.setOnClickListener(this);
        pageTurnMenuButton.setOnClickListener(this);
        progressMenuButton.setOnClickListener(this);
        wallpaperMenuButton.setOnClickListener(this);
        orientationButton.setOnClickListener(this);
        autoReadButton.setOnClickListener(this);
        brightnessBackButton.setOnClickListener(this);
        layoutBackButton.setOnClickListener(this);
        tapBackButton.setOnClickListener(this);
        pageTurnBackButton.setOnClickListener(this);
        wallpaperBackButton.setOnClickListener(this);
        progressBackButton.setOnClickListener(this);
        speakToggleButton.setOnClickListener(this);
        stopAutoReadButton.setOnClickListener(this);
        speechSpeedDownButton.setOnClickListener(this);
        speechSpeedUpButton.setOnClickListener(this);
        voicePrevButton.setOnClickListener(this);
        voiceNextButton.setOnClickListener(this);
        speechSettingsButton.setOnClickListener(this);
        fontSizeDownButton.setOnClickListener(this);
        fontSizeUpButton.setOnClickListener(this);
        wordSpacingDownButton.setOnClickListener(this);
        wordSpacingUpButton.setOnClickListener(this);
        lineSpacingDownButton.setOnClickListener(this);
        lineSpacingUpButton.setOnClickListener(this);
        pagePaddingDownButton.setOnClickListener(this);
        pagePaddingUpButton.setOnClickListener(this);
        brightnessDownButton.setOnClickListener(this);
        brightnessUpButton.setOnClickListener(this);
        autoScrollDownButton.setOnClickListener(this);
        autoScrollUpButton.setOnClickListener(this);
        screenOffDownButton.setOnClickListener(this);
        screenOffUpButton.setOnClickListener(this);
        chapterProgressDownButton.setOnClickListener(this);
        chapterProgressUpButton.setOnClickListener(this);
        prevChapterButton.setOnClickListener(this);
        nextChapterButton.setOnClickListener(this);
        speakTimerDownButton.setOnClickListener(this);
        speakTimerUpButton.setOnClickListener(this);
        reportSubmitButton.setOnClickListener(this);

        // This value is used only to clear the "is_first_read" flag at the end of this method.
        boolean isFirstRead = getSharedPreferences("pref_local", MODE_PRIVATE).getInt("is_first_read", 0) == 1;
        // The speech speed bar's progress is the speed minus one, so a stored speed of 5 shows
        // progress 4, and the down/up handlers write progress + 1 back to the speech controller
        // and the preferences.
        int currentNumber = LocalPrefs.getSpeedSpeech(this);
        speechSpeedText.setText(Integer.toString(currentNumber));
        // The listener is attached after the first setProgress, so that initial change is not
        // reported to it.
        speechSpeedSeekBar.setProgress(currentNumber - 1);
        speechSpeedSeekBar
                .setOnSeekBarChangeListener(new ReaderSpeechSpeedSeekListener(this));
        int fontSizeIndex = LocalPrefs.getFontSizeIndex(this);
        // currentNumber is reused here for the font size from indexToFontSize. setTextSize
        // further down receives this value, not the speech speed read above, so keep this order if
        // these reads are moved.
        currentNumber = LocalPrefs.indexToFontSize(fontSizeIndex);
        fontSizeText.setText(Integer.toString(currentNumber));
        fontSizeSeekBar.setProgress(fontSizeIndex);
        fontSizeSeekBar
                .setOnSeekBarChangeListener(new ReaderFontSizeSeekListener(this));
        // "word_spacing" defaults to 0 and feeds readerView.setLineSpacing.
        int wordSpacing = getSharedPreferences("pref_local", MODE_PRIVATE).getInt("word_spacing", 0);
        wordSpacingText.setText(Integer.toString(wordSpacing));
        wordSpacingSeekBar.setProgress(wordSpacing);
        wordSpacingSeekBar
                .setOnSeekBarChangeListener(new ReaderLineSpacingSeekListener(this));
        // "line_spacing" defaults to 19 and feeds readerView.setParagraphSpacing.
        int lineSpacing = getSharedPreferences("pref_local", MODE_PRIVATE).getInt("line_spacing", 19);
        lineSpacingText.setText(Integer.toString(lineSpacing));
        lineSpacingSeekBar.setProgress(lineSpacing);
        lineSpacingSeekBar
                .setOnSeekBarChangeListener(new ReaderParagraphSpacingSeekListener(this));

        // "page_padding" defaults to 30. A value above the bar's max is clamped and written back:
        // with a max of 20, a stored 30 becomes 20 in both the bar and the preferences.
        int horizontalMargin = getSharedPreferences("pref_local", MODE_PRIVATE).getInt("page_padding", 30);
        if (horizontalMargin > pagePaddingSeekBar.getMax()) {
            horizontalMargin = pagePaddingSeekBar.getMax();
            LocalPrefs.setPagePadding(this, horizontalMargin);
        }
        pagePaddingText.setText(Integer.toString(horizontalMargin));
        pagePaddingSeekBar.setProgress(horizontalMargin);
        pagePaddingSeekBar.setOnSeekBarChangeListener(new ReaderMarginSeekListener(this));

        // The size is applied in raw pixels, so indexToFontSize returns pixels, not scaled points.
        pageManager.renderer.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentNumber);
        readerView.setLineSpacing(wordSpacing);
        readerView.setParagraphSpacing(lineSpacing);
        readerView.setHorizontalMargin(horizontalMargin);

        // Bold and shadow come from separate preferences. Shadow off is applied by resetting the
        // paints.
        pageManager.renderer.setBold(LocalPrefs.isBoldText(this));
        if (LocalPrefs.isShadowText(this)) {
            pageManager.renderer.enableShadow();
        } else {
            pageManager.renderer.resetPaints();
        }
        // Layout settings are applied before the page is reset, so the first page is drawn with
        // them.
        readerView.invalidate();
        pageView.resetPage();
        boldTextCheckBox.setChecked(LocalPrefs.isBoldText(this));
        boldTextCheckBox.setOnCheckedChangeListener(this);
        shadowTextCheckBox.setChecked(LocalPrefs.isShadowText(this));
        shadowTextCheckBox.setOnCheckedChangeListener(this);

        // "is_system_brightness" defaults to 1. In system mode the screen brightness is only read
        // for the bar. In custom mode the stored brightness is also applied to this window.
        boolean isSystemBrightness = getSharedPreferences("pref_local", MODE_PRIVATE).getInt("is_system_brightness", 1) == 1;
        int currentBrightness;
        if (isSystemBrightness) {
            currentBrightness = Brightness.getScreenBrightness(this);
        } else {
            currentBrightness = LocalPrefs.getBrightness(this);
            Brightness.setWindowBrightness(this, currentBrightness);
        }
        brightnessText.setText(Integer.toString(currentBrightness));
        // A brightness of 1 shows as progress 0.
        brightnessSeekBar.setProgress(currentBrightness - 1);
        brightnessSeekBar
                .setOnSeekBarChangeListener(new ReaderBrightnessSeekListener(this));

        // Only the bar is set here. The screen-on timer itself starts in onResume.
        int screenBrightLockMinute = LocalPrefs.getScreenBrightLockMinute(this);
        screenOffText.setText(Integer.toString(screenBrightLockMinute));
        screenOffSeekBar.setProgress(screenBrightLockMinute);
        screenOffSeekBar.setOnSeekBarChangeListener(new ReaderScreenOnSeekListener(this));

        brightnessAutoCheckBox.setChecked(isSystemBrightness);
        brightnessAutoCheckBox.setOnCheckedChangeListener(this);
        boolean isNightMode = LocalPrefs.isNightMode(this);
        // setNightMode is called with the night-mode flag. Every place that turns night mode on or
        // off calls it the same way.
        readerView.setNightMode(isNightMode);

        // The bar shows half the speed, rounded down: a stored 7 shows progress 3.
        int autoReadSpeed = LocalPrefs.getAutoReadSpeed(this);
        autoScrollText.setText(Integer.toString(autoReadSpeed));
        autoScrollSeekBar.setProgress(autoReadSpeed / 2);
        autoScrollSeekBar
                .setOnSeekBarChangeListener(new ReaderAutoReadSpeedSeekListener(this));

        // The list is filled before the adapter is built, and the adapter gets this same list
        // object.
        wallpapers = new ArrayList<WallpaperReader>();
        loadWallpapers();
        wallpaperAdapter = new WallpaperAdapter(this, wallpapers);
        wallpaperGrid.setAdapter(wallpaperAdapter);
        wallpaperGrid.setOnItemClickListener(this);
        wallpaperGrid.setOnItemLongClickListener(this);

        // init system default wall paper
        if (!isNightMode) {
            // Custom colours take precedence over the wallpaper index. In night mode this block is
            // skipped, and setNightMode alone decides the look.
            boolean isCustomSelected = LocalPrefs
                    .isReaderColorCustomSelected(this);
            if (isCustomSelected) {
                int textColor = LocalPrefs.getColorReaderText(this);
                int bgColor = LocalPrefs.getColorReaderBg(this);
                readerView.setFixedColor(textColor, bgColor);
            } else {
                // The stored index is clamped into the list. An index of 20 with 17 entries gives
                // 16. The 16 built-in entries keep the list from ever being empty.
                int index = Math.min(LocalPrefs.getWallpaperIndex(this),
                        wallpapers.size() - 1);
                index = Math.max(index, 0);
                WallpaperReader wallpaper = wallpapers.get(index);
                if (wallpaper.from == WallpaperReader.FROM_RESOURCE) {
                    readerView.setBackgroundResource(wallpaper.resId);
                } else if (wallpaper.from == WallpaperReader.FROM_COLOR) {
                    readerView.setPlainColor(wallpaper.colorText);
                } else if (wallpaper.from == WallpaperReader.FROM_FILE) {
                    readerView.setBackgroundImage(wallpaper.path);
                }
            }

            pageView.resetPage();
        }

        // "is_read_left_to_right" defaults to 1. Only a stored 0 changes the direction, which then
        // becomes Page.Direction.up.
        boolean leftToRight = getSharedPreferences("pref_local", MODE_PRIVATE).getInt("is_read_left_to_right", 1) == 1;
        if (!leftToRight) {
            pageManager.direction = Page.Direction.up;
        }
        leftToRightCheckBox.setChecked(!leftToRight);
        leftToRightCheckBox.setOnCheckedChangeListener(this);
        boolean retainLastLine = getSharedPreferences("pref_local", MODE_PRIVATE).getInt("is_read_retain_last_line", 0) == 1;
        retainLastLineCheckBox.setChecked(retainLastLine);
        retainLastLineCheckBox.setOnCheckedChangeListener(this);


        // toggleOrientation flips relative to the current configuration. Here it is called only
        // when the stored preference is landscape.
        boolean portrait = LocalPrefs.isReadOrientationPortrait(this);
        if (!portrait) {
            toggleOrientation();
            readerView.invalidate();
            pageView.resetPage();
        }

        chapterProgressSeekBar.setOnSeekBarChangeListener(new ReaderPercentSeekListener(this));
        // The speak timer listener is attached before setProgress, so it does receive the restored
        // value.
        speakTimerSeekBar.setOnSeekBarChangeListener(new ReaderSpeakTimerSeekListener(this));
        int speakTimer = getSharedPreferences("pref_local", MODE_PRIVATE).getInt("speak_timer_minute", 30);
        speakTimerSeekBar.setProgress(speakTimer);

        // 如果是从书架进来的并且为本地书，则隐藏报错按钮和详情按钮
        if (FROM_VALUE_SHELF.equals(fromType) && localBook) {
            reportButton.setVisibility(View.GONE);
            detailButton.setVisibility(View.GONE);
        }

        // The flag was read at the top of this method and is cleared once setup has finished.
        if (isFirstRead) {
            LocalPrefs.getEditor(this).putInt("is_first_read", 0).commit();
        }
    }

    /**
     * Only the window flag changes here. Callers store the "is_reader_fullscreen" preference
     * themselves.
     */
    private void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Refills the shared list in place rather than replacing it, so the adapter built over it sees
     * the new entries after notifyDataSetChanged. The order fixes the stored indexes: 0 to 7 are
     * drawables, 8 to 15 plain colours, and 16 onward user images.
     */
    private void loadWallpapers() {
        wallpapers.clear();
        WallpaperReader reader;
        reader = WallpaperReader.fromResource(DrawableIds.b);
        reader.title = "布纹";
        wallpapers.add(reader);
        reader = WallpaperReader.fromResource(DrawableIds.h);
        reader.title = "羊皮纸";
        wallpapers.add(reader);
        reader = WallpaperReader.fromResource(DrawableIds.d);
        reader.title = "木纹";
        wallpapers.add(reader);
        reader = WallpaperReader.fromResource(DrawableIds.c);
        reader.title = "格子";
        wallpapers.add(reader);
        reader = WallpaperReader.fromResource(DrawableIds.a);
        reader.title = "波尔卡点";
        wallpapers.add(reader);
        reader = WallpaperReader.fromResource(DrawableIds.e);
        reader.title = "水墨";
        wallpapers.add(reader);
        reader = WallpaperReader.fromResource(DrawableIds.f);
        reader.title = "小清新";
        wallpapers.add(reader);
        reader = WallpaperReader.fromResource(DrawableIds.g);
        reader.title = "炫光";
        wallpapers.add(reader);

        // Index 8, the first plain colour, is where deleteWallpaper falls back when the selected
        // image is deleted.
        reader = WallpaperReader.fromColor(Color.parseColor("#efe7cf"));
        reader.title = "黄色";
        wallpapers.add(reader);
        reader = WallpaperReader.fromColor(Color.parseColor("#ffe5e5"));
        reader.title = "纯色-1";
        wallpapers.add(reader);
        reader = WallpaperReader.fromColor(Color.parseColor("#ffffe5"));
        reader.title = "纯色-2";
        wallpapers.add(reader);
        reader = WallpaperReader.fromColor(Color.parseColor("#e5ffe5"));
        reader.title = "纯色-3";
        wallpapers.add(reader);
        reader = WallpaperReader.fromColor(Color.parseColor("#e5ffff"));
        reader.title = "纯色-4";
        wallpapers.add(reader);
        reader = WallpaperReader.fromColor(Color.parseColor("#e5e5ff"));
        reader.title = "纯色-5";
        wallpapers.add(reader);
        reader = WallpaperReader.fromColor(Color.parseColor("#ffe5ff"));
        reader.title = "纯色-6";
        wallpapers.add(reader);
        reader = WallpaperReader.fromColor(Color.parseColor("#e6e6e6"));
        reader.title = "纯色-7";
        wallpapers.add(reader);

        // load from locals
        WallpaperReaderSet set = WallpaperReaderSet
                .readFromLocal(this);
        // User images come after the 16 built-ins; a null list adds nothing.
        List<WallpaperReader> localWallpapers = set.getWallpaperList();
        if (localWallpapers != null) {
            wallpapers.addAll(localWallpapers);
        }
    }

    /**
     * Requests the opposite of the current configuration. Any orientation other than landscape,
     * including undefined, leads to a landscape request.
     */
    private void toggleOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Opens the menu with the panel set that fits the current mode. Active speech shows the speech
     * panel, and takes precedence over auto reading. Auto reading shows the auto-read panel and
     * calls startAutoReadPage. Otherwise the top bar and bottom panel show with every sub-panel
     * hidden.
     */
    private void updateMenuVisibility() {
        if (speechController.isActive()) {
            menuPanel.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.GONE);
            speechPanel.setVisibility(View.VISIBLE);
            bottomPanel.setVisibility(View.GONE);
            brightnessPanel.setVisibility(View.GONE);
            layoutPanel.setVisibility(View.GONE);
            tapPanel.setVisibility(View.GONE);
            pageTurnPanel.setVisibility(View.GONE);
            wallpaperPanel.setVisibility(View.GONE);
            progressPanel.setVisibility(View.GONE);
            autoReadPanel.setVisibility(View.GONE);
            reportPanel.setVisibility(View.GONE);

            String speakerName = LocalPrefs.getSpeaker(this);
            // The voice list is fetched again on each opening, and voiceIndex is found by matching
            // the stored speaker against voiceName.
            voiceList = speechController.getSpeakers();
            voiceIndex = -1;
            for (int i = 0; i < voiceList.size(); i++) {
                if (speakerName.equals(voiceList.get(i).voiceName)) {
                    voiceIndex = i;
                    break;
                }
            }
            // A stored voice that is not installed shows by its own name, and next picks the first.
            voiceNameText.setText(voiceIndex >= 0 ? voiceList.get(voiceIndex).displayName : speakerName);
            // The prev icon uses DrawableIds.s when an earlier voice exists and DrawableIds.r at
            // the first or an unmatched voice. The next icon switches between w and v at the last
            // voice in the same way.
            if (voiceIndex > 0) {
                voicePrevButton.setImageDrawable(getResources().getDrawable(
                        DrawableIds.s));
            } else {
                voicePrevButton.setImageDrawable(getResources().getDrawable(
                        DrawableIds.r));
            }
            if (voiceIndex < voiceList.size() - 1) {
                voiceNextButton.setImageDrawable(getResources().getDrawable(
                        DrawableIds.w));
            } else {
                voiceNextButton.setImageDrawable(getResources().getDrawable(
                        DrawableIds.v));
            }
        } else if (autoReading) {
            menuPanel.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.GONE);
            autoReadPanel.setVisibility(View.VISIBLE);
            bottomPanel.setVisibility(View.GONE);
            brightnessPanel.setVisibility(View.GONE);
            layoutPanel.setVisibility(View.GONE);
            tapPanel.setVisibility(View.GONE);
            pageTurnPanel.setVisibility(View.GONE);
            wallpaperPanel.setVisibility(View.GONE);
            progressPanel.setVisibility(View.GONE);
            reportPanel.setVisibility(View.GONE);
            // Opening the menu during auto reading runs startAutoReadPage, which acts only once
            // between speed changes.
            startAutoReadPage();
        } else {
            menuPanel.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.VISIBLE);
            bottomPanel.setVisibility(View.VISIBLE);
            brightnessPanel.setVisibility(View.GONE);
            layoutPanel.setVisibility(View.GONE);
            tapPanel.setVisibility(View.GONE);
            pageTurnPanel.setVisibility(View.GONE);
            wallpaperPanel.setVisibility(View.GONE);
            progressPanel.setVisibility(View.GONE);
            speechPanel.setVisibility(View.GONE);
            autoReadPanel.setVisibility(View.GONE);
            reportPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Runs at most once per auto-read cycle. It marks the cycle as started and finishes the page
     * view's current animation. setAutoReadSpeed clears the flag so a later call acts again.
     */
    private void startAutoReadPage() {
        if (autoReading && !autoReadStarted) {
            autoReadStarted = true;
            pageView.finishAnimation();
        }
    }

    /**
     * Closes the menu, then toggles speech. Stopping also removes any pending 2003 stop message.
     * Starting schedules 2003 first when the timer checkbox is on and the bar holds 1 to 1440
     * minutes. For 30 minutes the delay is 30 * 60 * 1000 = 1,800,000 ms, computed in long
     * arithmetic.
     */
    final void toggleSpeech() {
        hideMenu();
        if (speechController.isActive()) {
            cancelSpeechTimer();
            speechController.stop();
        } else {
            if (speakCheckBox.isChecked()) {
                int minute = speakTimerSeekBar.getProgress();
                if (minute > 0 && minute <= 24 * 60) {
                    Toast.makeText(
                            this,
                            "语音阅读将在" + minute
                                    + "分钟后结束", Toast.LENGTH_LONG)
                            .show();
                    // Any earlier stop message is removed first, so only one timer is ever
                    // pending.
                    cancelSpeechTimer();
                    // stop speaking when the timer message arrives
                    handler.sendEmptyMessageDelayed(2003,
                            minute * 60L * 1000L);
                }
            }
            speechController.startSpeaking();
        }
    }

    /**
     * When speech is active, this goes through toggleSpeech, which stops speaking and cancels the
     * timer. When speech is idle, nothing happens.
     */
    final void restartSpeech() {
        if (speechController.isActive()) {
            toggleSpeech();
        }
    }

    private void cancelSpeechTimer() {
        handler.removeMessages(2003);
    }

    /**
     * Saves progress once, then either finishes or asks whether to add the book to the shelf. It
     * asks only for a store book whose id the shelf store lacks; both dialog buttons get listeners
     * built with this activity.
     */
    private void exitReader() {
        saveProgressOnce();
        boolean showPrompt = FROM_VALUE_ONLINE.equals(fromType)
                && !BookShelfStore.getInstance(this).exists(storeBook.getBookid());
        if (showPrompt) {
            promptDialog = APPromptDialog.Builder.from(this)
                    .setMsg("是否加入书架?")
                    .setLeftButton("确定", new ReaderDismissAndRunClickListener(this))
                    .setRightButton("取消", new ReaderDismissAndFinishClickListener(this))
                    .create();
            promptDialog.show();
        } else {
            finish();
        }
    }

    /**
     * Guards the save shared by exitReader and onDestroy, so leaving through the back button and
     * then being destroyed writes the position once.
     */
    private void saveProgressOnce() {
        if (progressSaved) {
            return;
        }
        saveReadingProgress();
        progressSaved = true;
    }

    /**
     * Static, taking the activity whose storeBook is added. It writes the shelf record, queues an
     * UpdateBookShelfTask with ACTION_ADD_BOOK on the task manager and finishes the activity.
     * storeBook must be set, so it only applies to books opened from the store.
     */
    static void addToShelfAndFinish(BookReaderActivity activity) {
        BookShelfStore.getInstance(activity).addBook(ShelfBook.fromStoreBook(activity.storeBook));
        UpdateBookShelfTask task = new UpdateBookShelfTask(activity, activity.storeBook.getBookid(), UpdateBookShelfTask.ACTION_ADD_BOOK);
        AppHolder.getInstance(activity).getTaskManager().addTask(task);
        activity.finish();
    }

    /**
     * Also removes a pending 2004 message, so no screen-on timeout fires after the lock is gone.
     * Called with no lock held, it only removes the message.
     */
    public final void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        handler.removeMessages(2004);
    }

    /**
     * Removes a user image and fixes the selected index. With image 18 selected: deleting 17
     * selects 17; deleting 18 falls back to 8, the first plain colour; deleting 20 keeps 18. The
     * background is redrawn only when the shown wallpaper was deleted and night mode is off. The
     * new index is stored in every case.
     */
    public final void deleteWallpaper(int deletedPos) {
        int oriWallpaperIndex = LocalPrefs.getWallpaperIndex(this);
        int newWallpaperIndex;
        if (oriWallpaperIndex > deletedPos) {
            newWallpaperIndex = oriWallpaperIndex - 1;
        } else if (oriWallpaperIndex == deletedPos) {
            newWallpaperIndex = 8;
        } else {
            newWallpaperIndex = oriWallpaperIndex;
        }

        // The entry is read before loadWallpapers refills the list. Deletion goes by file path in
        // the stored set.
        WallpaperReader toDelete = wallpapers.get(deletedPos);
        WallpaperReaderSet set = WallpaperReaderSet
                .readFromLocal(this);
        set.remove(toDelete.path);
        set.writeIntoLocal(this);
        loadWallpapers();

        // apply app theme
        boolean isNightMode = LocalPrefs.isNightMode(this);
        // Indexes are recomputed against the reloaded list, where position 8 is always a built-in
        // colour.
        if (!isNightMode && oriWallpaperIndex == deletedPos) {
            WallpaperReader wallpaper = wallpapers.get(newWallpaperIndex);
            if (wallpaper.from == WallpaperReader.FROM_RESOURCE) {
                readerView.setBackgroundResource(wallpaper.resId);
            } else if (wallpaper.from == WallpaperReader.FROM_COLOR) {
                readerView.setPlainColor(wallpaper.colorText);
            } else if (wallpaper.from == WallpaperReader.FROM_FILE) {
                readerView.setBackgroundImage(wallpaper.path);
            }
            pageView.resetPage();
        }
        wallpaperAdapter.setCheckedPosition(newWallpaperIndex);
        wallpaperAdapter.notifyDataSetChanged();

        LocalPrefs.setWallpaperIndex(this, newWallpaperIndex);
    }

    /**
     * INVISIBLE rather than GONE, so the menu keeps its place in the layout. The soft keyboard is
     * hidden through the report title field.
     */
    public final void hideMenu() {
        menuPanel.setVisibility(View.INVISIBLE);
        APUtil.hideSoftInputFromWindow(this, reportTitleEdit);
    }

    /**
     * Zero releases the lock and its timer. A positive value acquires a SCREEN_BRIGHT_WAKE_LOCK if
     * none is held and schedules 2004 after that many minutes; 5 minutes gives 300,000 ms. A
     * negative value keeps the lock with no timer. An earlier 2004 is always removed first, so
     * each call restarts the countdown.
     */
    public final void setScreenOnTimer(int minute) {
        if (minute == 0) {
            releaseWakeLock();
        } else {
            handler.removeMessages(2004);
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                        "wake_lock_ktreader");
                wakeLock.acquire();
            }
            if (minute > 0) {
                handler.sendEmptyMessageDelayed(2004, minute
                        * 60 * 1000);
            }
        }
    }

    /**
     * Does nothing unless auto reading is on. Otherwise it clears both auto-read flags and cancels
     * the page turn in progress.
     */
    public final void stopAutoRead() {
        if (autoReading) {
            autoReading = false;
            autoReadStarted = false;
            pageView.cancelPageTurn();
        }
    }

    /**
     * result是一个整数[0-100],代表章节数上进度
     */
    public final void jumpToProgress(int result) {
        // Works only when the current page's state is 5, the same state the progress menu checks
        // before it shows a percent.
        if (readerView.curPage.state != 5) {
            return;
        }
        // The percent is taken over the current source's text range, so an empty range is ignored.
        int totalLength = readerView.curPage.source.end - readerView.curPage.source.start;
        if (totalLength == 0) {
            return;
        }
        // Example: for a source spanning 1000 to 6000 and result 40, the local offset is 2000 and
        // the cursor moves to 3000. A result of 100 reaches the full length and takes the
        // end-of-source branch instead.
        float ratio = (float) result / 100;
        int targetLocalOffset = (int) (totalLength * ratio);
        if (targetLocalOffset == totalLength) {
            if (readerView.curPage.state == 5) {
                // move to the end of the current source
                Position last = readerView.curPage.source.getLastPage();
                if (last != null && !last.isEmpty()) {
                    // The cursor is placed after the last character of the last page's slice.
                    last.setOffset(last.slice.text.length);
                } else {
                    last = null;
                }
                if (last != null) {
                    // The neighbouring pages' sources are closed only when they are distinct from
                    // the current source and not the same source under another object. The pages
                    // are reset either way before the current page is laid out backward from the
                    // end.
                    if (readerView.prevPage.source != null
                            && readerView.prevPage.source != readerView.curPage.source
                            && !readerView.prevPage.source.isSameSource(readerView.curPage.source)) {
                        readerView.prevPage.source.close();
                    }
                    readerView.prevPage.reset();
                    if (readerView.nextPage.source != null
                            && readerView.nextPage.source != readerView.curPage.source
                            && !readerView.nextPage.source.isSameSource(readerView.curPage.source)) {
                        readerView.nextPage.source.close();
                    }
                    readerView.nextPage.reset();
                    readerView.curPage.applyBackward(last);
                    pageView.resetPage();
                }
            }
        } else {
            // Local offsets are shifted back into absolute offsets before the cursor moves.
            int targetOffset = targetLocalOffset
                    + readerView.curPage.source.start;
            Point anchor = new Point(targetOffset, 0);
            readerView.moveCursor(anchor);
        }
    }

    /**
     * Speed changes matter only during auto reading. They clear autoReadStarted and pass the new
     * value to the page view. Callers pass the auto-scroll bar's progress times two.
     */
    public final void setAutoReadSpeed(int speed) {
        if (autoReading) {
            autoReadStarted = false;
            pageView.setAnimationOffset(speed);
        }
    }

    public final boolean isSpeechPlaying() {
        return speechController.isActive();
    }

    /**
     * While speech is idle, both volume keys are consumed, down and up alike, so the volume does
     * not change. Only the down action turns the page: volume up calls turnPage(false) and volume
     * down turnPage(true). During speech the keys reach super and adjust the volume.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int code = event.getKeyCode();
        if (code == KeyEvent.KEYCODE_VOLUME_UP) {
            if (!speechController.isActive()) {
                if (action == KeyEvent.ACTION_DOWN) {
                    hideMenu();
                    pageView.turnPage(false);
                }

                return true;
            }
        } else if (code == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (!speechController.isActive()) {
                if (action == KeyEvent.ACTION_DOWN) {
                    hideMenu();
                    pageView.turnPage(true);
                }
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Saves only for shelf books, including files opened by ACTION_VIEW; a store book is never
     * saved here. Chapter books store the current chapter id with the slice start and offset,
     * local files store a null chapter id. An empty position only touches the record. onPause
     * calls it on every pause, and saveProgressOnce calls it on exit.
     */
    public final synchronized void saveReadingProgress() {
        if (FROM_VALUE_SHELF.equals(fromType)) {
            BookShelfStore store = BookShelfStore
                    .getInstance(this);
            if (!localBook) {
                Position pos = readerView.curPage.current;
                if (pos != null && !pos.isEmpty()) {
                    // For shelf chapter books the current page's source book is cast to
                    // ChapterBook to get the chapter id.
                    ChapterBook book = (ChapterBook) pos.source.book;
                    String chapterId = book.getChapterId();
                    store.updateLastPosition(shelfBook.getBookId(), chapterId, pos.slice.start,
                            pos.offset);
                } else {
                    store.touch(shelfBook.getBookId());
                }
            } else {
                Position pos = readerView.curPage.current;
                if (pos != null && !pos.isEmpty()) {
                    store.updateLastPosition(shelfBook.getBookId(), null, pos.slice.start, pos.offset);
                } else {
                    store.touch(shelfBook.getBookId());
                }
            }
        }
    }

    /**
     * Handles page events by number. 1 opens the menu, 4 restarts the screen-on timer from the
     * stored minutes when it is positive, and 2 runs ReaderRefreshRunnable on a new thread. Any
     * other value is ignored.
     */
    @Override
    public final void onPageSelected(int which) {
        if (1 == which) {
            updateMenuVisibility();
        } else if (4 == which) {
            int screenOffMinute = LocalPrefs
                    .getScreenBrightLockMinute(this);
            if (screenOffMinute > 0) {
                setScreenOnTimer(screenOffMinute);
            }
        } else if (2 == which) {
            new Thread(new ReaderRefreshRunnable(this)).start();
        }
    }

    /**
     * Catalog results with code 4001 and a "chapter" extra move the reader. Chapter books reload
     * by chapter id at no given point; local files move the cursor to the item's position. Picked
     * images become a new wallpaper.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE_CATALOG == requestCode) {
            if (4001 == resultCode
                    && data != null) {
                BookCatalogItem item = data
                        .getParcelableExtra("chapter");
                if (item != null) {
                    if (FROM_VALUE_ONLINE.equals(fromType)) {
                        if (currentBook != null
                                && currentBook instanceof ReaderController) {
                            ReaderController controller = (ReaderController) currentBook;
                            controller.loadChapter(item.getChapterId(), null);
                        }
                    } else if (FROM_VALUE_SHELF.equals(fromType)) {
                        if (!localBook) {
                            if (currentBook != null
                                    && currentBook instanceof ReaderController) {
                                ReaderController controller = (ReaderController) currentBook;
                                controller.loadChapter(item.getChapterId(), null);
                            }
                        } else {
                            readerView.moveCursor(new Point(item
                                    .getPosition(), 0));
                        }
                    }
                }
            }
        } else if (REQUEST_CODE_SELECT_IMG == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // Reached only with RESULT_OK, where the picker's Intent carries the image URI.
                Uri uri = data.getData();
                // Any failure while decoding, saving or registering the image ends in a toast.
                // Steps that finished before the failure are not undone.
                try {
                    Bitmap bmp = MediaStore.Images.Media.getBitmap(
                            getContentResolver(), uri);
                    // The file name is the md5 of the current time in milliseconds, stored under
                    // the "image/wallpaper" folder of the app's external directory, with quality
                    // 80.
                    String name = Long.toString(System.currentTimeMillis());
                    name = APUtil.md5(name);
                    String path = FileUtil.concatPath(FileUtil
                            .getExternalPackageDir(this), "image/wallpaper");
                    path = FileUtil.concatPath(path, name);
                    File target = new File(path);
                    BitmapUtil.saveIntoFile(bmp, target, 80);
                    bmp.recycle();

                    // Choosing an image clears the custom-colour selection, so later startups use
                    // the wallpaper index again.
                    LocalPrefs.setReaderColorCustomSelected(
                            this, false);
                    WallpaperReaderSet set = WallpaperReaderSet
                            .readFromLocal(this);
                    set.insert(path);
                    set.writeIntoLocal(this);
                    loadWallpapers();
                    // turn off night mode
                    if (LocalPrefs.isNightMode(this)) {
                        LocalPrefs.setNightMode(this, false);
                        readerView.setNightMode(false);
                    }

                    readerView.setBackgroundImage(path);
                    pageView.resetPage();
                    // check the selected
                    int selectedIndex = wallpapers.size() - 1;
                    wallpaperAdapter.setCheckedPosition(selectedIndex);
                    wallpaperAdapter.notifyDataSetChanged();
                    LocalPrefs.setWallpaperIndex(this,
                            selectedIndex);
                } catch (Exception e) {
                    APUtil.toast(this, "设置背景失败", Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Handles the reply to the error report sent from the submit button. Nothing happens once the
     * activity is finishing. Otherwise the progress dialog closes, and ret "0" shows success; any
     * other reply shows the server message, or StringIds.f when that message is empty or there is
     * no reply.
     */
    @Override
    public void onAsyncTaskFinish(String task, Object result) {
        if (isFinishing()) {
            return;
        }
        JsonResponse response = (JsonResponse) result;
        dismissProgressDialog();
        if (response != null) {
            if ("0".equals(response.getRet())) {
                APUtil.toast(this, "报错成功", Toast.LENGTH_SHORT);
            } else {
                String msg = response.getMsg();
                APUtil.toast(this, TextUtils.isEmpty(msg) ? getString(
                        StringIds.f) : msg, Toast.LENGTH_SHORT);
            }
        } else {
            APUtil.toast(this, getString(StringIds.f),
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * Applies each checkbox to the page objects and stores it. Bold and shadow use "bold_text" and
     * "shadow_text" as 1 or 0, and each redraws the page.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == boldTextCheckBox) {
            pageManager.renderer.setBold(isChecked);
            readerView.invalidate();
            pageView.resetPage();
            LocalPrefs.getEditor(this).putInt("bold_text", isChecked ? 1 : 0).commit();
        } else if (buttonView == shadowTextCheckBox) {
            if (isChecked) {
                pageManager.renderer.enableShadow();
            } else {
                pageManager.renderer.resetPaints();
            }
            readerView.invalidate();
            pageView.resetPage();
            LocalPrefs.getEditor(this).putInt("shadow_text", isChecked ? 1 : 0).commit();
        } else if (buttonView == brightnessAutoCheckBox) {
            // Checked: the bar shows the system brightness and -1 goes to setWindowBrightness.
            // Unchecked: the stored brightness is shown and applied to the window.
            if (isChecked) {
                int brightness = Brightness
                        .getScreenBrightness(this);
                brightnessSeekBar.setProgress(brightness - 1);
                Brightness.setWindowBrightness(this, -1);
            } else {
                int brightness = LocalPrefs.getBrightness(this);
                brightnessSeekBar.setProgress(brightness - 1);
                Brightness.setWindowBrightness(this, brightness);
            }
            LocalPrefs.setSystemBrightness(this,
                    isChecked);
        } else if (buttonView == nightModeCheckBox) {
            // Night mode in either direction switches auto brightness off. The listener is
            // detached first so the brightness branch above does not run, and the preference is
            // written by hand.
            LocalPrefs.setNightMode(this, isChecked);
            if (brightnessAutoCheckBox.isChecked()) {
                brightnessAutoCheckBox.setOnCheckedChangeListener(null);
                brightnessAutoCheckBox.setChecked(false);
                brightnessAutoCheckBox.setOnCheckedChangeListener(this);
                LocalPrefs.setSystemBrightness(
                        this, false);
            }
            // The bar shows the stored brightness; the window brightness is not changed here.
            int brightness = LocalPrefs.getBrightness(this);
            brightnessSeekBar.setProgress(brightness - 1);
            if (isChecked) {
                readerView.setNightMode(isChecked);
            } else {
                readerView.setNightMode(isChecked);

                // Leaving night mode restores the look handleIntent would choose: custom colours
                // first, otherwise the stored wallpaper index clamped into the list.
                boolean fixedColor = LocalPrefs
                        .isReaderColorCustomSelected(this);
                if (fixedColor) {
                    int textColor = LocalPrefs
                            .getColorReaderText(this);
                    int bgColor = LocalPrefs.getColorReaderBg(this);
                    readerView.setFixedColor(textColor, bgColor);
                } else {
                    int currentIndex = LocalPrefs.getWallpaperIndex(this);
                    currentIndex = Math.min(currentIndex,
                            wallpapers.size() - 1);
                    currentIndex = Math.max(currentIndex, 0);
                    WallpaperReader wallpaper = wallpapers.get(currentIndex);
                    if (wallpaper.from == WallpaperReader.FROM_RESOURCE) {
                        readerView.setBackgroundResource(wallpaper.resId);
                    } else if (wallpaper.from == WallpaperReader.FROM_COLOR) {
                        readerView.setPlainColor(wallpaper.colorText);
                    } else if (wallpaper.from == WallpaperReader.FROM_FILE) {
                        readerView.setBackgroundImage(wallpaper.path);
                    }
                }
                pageView.resetPage();
            }
        } else if (leftToRightCheckBox == buttonView) {
            // Checked selects Page.Direction.up and stores 0; unchecked selects
            // Page.Direction.rightToLeft and stores 1.
            if (isChecked) {
                pageManager.direction = Page.Direction.up;
            } else {
                pageManager.direction = Page.Direction.rightToLeft;
            }
            LocalPrefs.getEditor(this).putInt("is_read_left_to_right", isChecked ? 0 : 1).commit();
        } else if (retainLastLineCheckBox == buttonView) {
            // Only the preference changes; the page is not redrawn.
            LocalPrefs.getEditor(this).putInt("is_read_retain_last_line", isChecked ? 1 : 0).commit();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    /**
     * Routes every menu click. Sub-panel buttons swap the top bar and bottom panel for one panel,
     * and back buttons swap them back. Each down or up button steps its bar by one within 0 and
     * the bar's max, then applies the value and stores it. Other buttons open screens, start or
     * stop reading modes, or send the error report.
     */
    @Override
    public void onClick(View v) {
        if (backButton == v) {
            exitReader();
        } else if (reportButton == v) {
            // The report button toggles the form. Opening it fills in the book and chapter names
            // and clears the text field.
            if (reportPanel.getVisibility() == View.VISIBLE) {
                reportPanel.setVisibility(View.GONE);
            } else {
                reportPanel.setVisibility(View.VISIBLE);
                final String bookName;
                final String chapterName;
                // Store books and shelf chapter books take names from the controller's
                // OfflineBook. A local shelf book uses its shelf title with a blank chapter, and
                // any other source leaves both blank.
                if (FROM_VALUE_ONLINE.equals(fromType)) {
                    if (currentBook == null || !(currentBook instanceof ReaderController)) {
                        bookName = chapterName = "";
                    } else {
                        ReaderController controller = (ReaderController) currentBook;
                        bookName = controller.offlineBook.getBookTitle();
                        List<BookCatalogItem> chapterList = controller.offlineBook.getChapterList();
                        if (chapterList != null && chapterList.size() > 0) {
                            // findChapterIndex returns 0 when nothing matches, so an unknown
                            // chapter shows the first chapter's title.
                            int index = findChapterIndex(readerView.curPage, chapterList);
                            if (index >= 0 && index < chapterList.size()) {
                                chapterName = chapterList.get(index).getChapterTitle();
                            } else {
                                chapterName = "";
                            }
                        } else {
                            chapterName = "";
                        }
                    }
                } else if (FROM_VALUE_SHELF.equals(fromType)) {
                    if (localBook) {
                        bookName = shelfBook.getTitle();
                        chapterName = "";
                    } else {
                        if (currentBook == null || !(currentBook instanceof ReaderController)) {
                            bookName = chapterName = "";
                        } else {
                            ReaderController controller = (ReaderController) currentBook;
                            bookName = controller.offlineBook.getBookTitle();
                            List<BookCatalogItem> chapterList = controller.offlineBook.getChapterList();
                            if (chapterList != null && chapterList.size() > 0) {
                                int index = findChapterIndex(readerView.curPage, chapterList);
                                if (index >= 0 && index < chapterList.size()) {
                                    chapterName = chapterList.get(index).getChapterTitle();
                                } else {
                                    chapterName = "";
                                }
                            } else {
                                chapterName = "";
                            }
                        }
                    }
                } else {
                    bookName = chapterName = "";
                }
                reportTitleEdit.setText(bookName);
                reportChapterEdit.setText(chapterName);
                reportContentEdit.setText("");
            }
        } else if (detailButton == v) {
            hideMenu();
            // Details open only for shelf chapter books; handleIntent hides this button for local
            // shelf books.
            if (FROM_VALUE_SHELF.equals(fromType) && !localBook) {
                StoreBook book = shelfBook.toStoreBook();
                Intent intent = new Intent(this, BookDetailActivity.class);
                intent.putExtra("store_book", book);
                startActivity(intent);
            }
        } else if (fullscreenButton == v) {
            // The new state flips the stored preference rather than reading the window flags.
            boolean fullscreen = !LocalPrefs.isReaderFullscreen(this);
            setFullscreen(fullscreen);
            LocalPrefs.getEditor(this).putInt("is_reader_fullscreen", fullscreen ? 1 : 0).commit();
        } else if (centerTapView == v) {
            hideMenu();
            // During a running auto read, a center tap reapplies the bar's speed, which clears
            // autoReadStarted.
            if (autoReading) {
                if (autoReadStarted) {
                    setAutoReadSpeed(autoScrollSeekBar.getProgress() * 2);
                }
            }
        } else if (speakMenuButton == v) {
            hideMenu();
            // This button only starts speech; stopping goes through speakToggleButton.
            if (!speechController.isActive()) {
                toggleSpeech();
            }
        } else if (speakToggleButton == v) {
            hideMenu();
            restartSpeech();
        } else if (stopAutoReadButton == v) {
            hideMenu();
            stopAutoRead();
        } else if (catalogButton == v) {
            hideMenu();
            // The catalog reaches BookCatalogActivity through the AppHolder bundle under
            // "book_catalog", with the current chapter's index as "position_selected". An empty
            // catalog shows a toast instead. Local shelf books pass the shelf record instead of a
            // catalog.
            if (FROM_VALUE_ONLINE.equals(fromType)) {
                if (currentBook != null
                        && currentBook instanceof ReaderController) {
                    ReaderController controller = (ReaderController) currentBook;
                    List<BookCatalogItem> chapterList = controller.offlineBook
                            .getChapterList();
                    if (chapterList != null && chapterList.size() > 0) {
                        BookCatalog catalog = new BookCatalog();
                        catalog.setChapterList(chapterList);
                        AppHolder.getInstance(this)
                                .getBundle()
                                .put("book_catalog",
                                        catalog);
                        Intent intent = new Intent(this,
                                BookCatalogActivity.class);
                        intent.putExtra("from", FROM_VALUE_ONLINE);
                        int currentSelected = findChapterIndex(readerView.curPage,
               catalog.getChapterList());
                        intent.putExtra(
                                "position_selected",
                                currentSelected);
                        startActivityForResult(intent, REQUEST_CODE_CATALOG);
                    } else {
                        APUtil.toast(this, "暂无目录信息",
                                Toast.LENGTH_SHORT);
                    }
                }
            } else if (FROM_VALUE_SHELF.equals(fromType)) {
                if (!localBook) {
                    if (currentBook != null
                            && currentBook instanceof ReaderController) {
                        ReaderController controller = (ReaderController) currentBook;
                        List<BookCatalogItem> chapterList = controller.offlineBook
                                .getChapterList();
                        if (chapterList != null && chapterList.size() > 0) {
                            BookCatalog catalog = new BookCatalog();
                            catalog.setChapterList(controller.offlineBook
                                    .getChapterList());
                            AppHolder.getInstance(this)
                                    .getBundle()
                                    .put("book_catalog",
                                            catalog);
                            Intent intent = new Intent(this,
                                    BookCatalogActivity.class);
                            intent.putExtra("from", FROM_VALUE_SHELF);
                            int currentSelected = findChapterIndex(readerView.curPage,
                   catalog.getChapterList());
                            intent.putExtra(
                                    "position_selected",
                                    currentSelected);
                            startActivityForResult(intent, REQUEST_CODE_CATALOG);
                        } else {
                            APUtil.toast(this, "暂无目录信息",
                                    Toast.LENGTH_SHORT);
                        }
                    }
                } else {
                    Intent intent = new Intent(this, BookCatalogActivity.class);
                    intent.putExtra("from", FROM_VALUE_SHELF);
                    intent.putExtra("shelf_book", shelfBook);
                    startActivityForResult(intent, REQUEST_CODE_CATALOG);
                }
            }
        } else if (brightnessMenuButton == v) {
            topBar.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            reportPanel.setVisibility(View.GONE);
            brightnessPanel.setVisibility(View.VISIBLE);
            boolean night = LocalPrefs.isNightMode(this);
            // The listener is detached while the checkbox is synced to the preference, so this
            // sync does not run the night-mode branch.
            nightModeCheckBox.setOnCheckedChangeListener(null);
            nightModeCheckBox.setChecked(night);
            nightModeCheckBox.setOnCheckedChangeListener(this);
        } else if (tapMenuButton == v) {
            topBar.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            reportPanel.setVisibility(View.GONE);
            tapPanel.setVisibility(View.VISIBLE);
        } else if (layoutMenuButton == v) {
            topBar.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            reportPanel.setVisibility(View.GONE);
            layoutPanel.setVisibility(View.VISIBLE);
        } else if (pageTurnMenuButton == v) {
            topBar.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            reportPanel.setVisibility(View.GONE);
            pageTurnPanel.setVisibility(View.VISIBLE);
        } else if (progressMenuButton == v) {
            topBar.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            reportPanel.setVisibility(View.GONE);
            progressPanel.setVisibility(View.VISIBLE);
            // Percent of the current slice start within the source: for source 1000 to 6000 and
            // slice start 3500, 2500 * 100 / 5000 = 50. With state other than 5 or an empty range
            // it shows 0.
            int progress = -1;
            if (readerView.curPage.state == 5) {
                int totalLength = readerView.curPage.source.end - readerView.curPage.source.start;
                if (totalLength != 0) {
                    int currentLength = readerView.curPage.current.slice.start
                            - readerView.curPage.source.start;
                    progress = (int) ((float) (currentLength * 100) / totalLength);
                }
            }
            if (progress == -1) {
                progress = 0;
            }
            chapterProgressSeekBar.setProgress(progress);
        } else if (wallpaperMenuButton == v) {
            topBar.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            reportPanel.setVisibility(View.GONE);
            wallpaperPanel.setVisibility(View.VISIBLE);

            boolean isNightMode = LocalPrefs.isNightMode(this);
            // In night mode no wallpaper is shown as checked.
            int currentSelected = isNightMode ? -1 : LocalPrefs
                    .getWallpaperIndex(this);
            wallpaperAdapter.setCheckedPosition(currentSelected);
            wallpaperAdapter.notifyDataSetChanged();
        } else if (orientationButton == v) {
            hideMenu();
            toggleOrientation();
            // The stored orientation is flipped from its previous value, independent of the
            // rotation actually requested.
            LocalPrefs.getEditor(this).putInt("is_read_orientation_portrait", LocalPrefs.isReadOrientationPortrait(this) ? 0 : 1).commit();
            readerView.invalidate();
            pageView.resetPage();
        } else if (autoReadButton == v) {
            hideMenu();
            if (!autoReading) {
                // Auto reading starts only when a next page exists and startShutter succeeds,
                // using the stored speed rather than the bar.
                boolean hasNext = readerView.hasPage(Page.PageIndex.next);
                if (!hasNext) {
                    APUtil.toast(this, "已经是最后一页", Toast.LENGTH_SHORT);
                } else {
                    int autoReadSpeed = LocalPrefs.getAutoReadSpeed(this);
                    boolean success = pageView.startShutter(autoReadSpeed,
                            new ReaderTimerListener(this));
                    if (success) {
                        autoReading = true;
                        autoReadStarted = false;
                    }
                }
            }
        } else if (brightnessBackButton == v || layoutBackButton == v || tapBackButton == v
                || pageTurnBackButton == v || wallpaperBackButton == v || progressBackButton == v) {
            topBar.setVisibility(View.VISIBLE);
            bottomPanel.setVisibility(View.VISIBLE);
            brightnessPanel.setVisibility(View.GONE);
            layoutPanel.setVisibility(View.GONE);
            tapPanel.setVisibility(View.GONE);
            pageTurnPanel.setVisibility(View.GONE);
            wallpaperPanel.setVisibility(View.GONE);
            progressPanel.setVisibility(View.GONE);
            autoReadPanel.setVisibility(View.GONE);
            reportPanel.setVisibility(View.GONE);
        } else if (speechSpeedDownButton == v) {
            int progress = speechSpeedSeekBar.getProgress();
            // Bounded at 0, so the speed written is never below 1.
            if (progress > 0) {
                progress--;
                speechSpeedSeekBar.setProgress(progress);
                speechController.setSpeed(progress + 1);
                LocalPrefs.setSpeedSpeech(this, progress + 1);
            }
        } else if (speechSpeedUpButton == v) {
            int progress = speechSpeedSeekBar.getProgress();
            if (progress < speechSpeedSeekBar.getMax()) {
                progress++;
                speechSpeedSeekBar.setProgress(progress);
                speechController.setSpeed(progress + 1);
                LocalPrefs.setSpeedSpeech(this, progress + 1);
            }
        } else if (voicePrevButton == v) {
            // Prev does nothing at index 0 or -1. Each step updates the controller voice, the
            // shown name, both icons and the stored speaker.
            if (voiceIndex > 0) {
                voiceIndex--;
                speechController.setVoice(voiceList.get(voiceIndex).voiceName);
                voiceNameText.setText(voiceList.get(voiceIndex).displayName);
                if (voiceIndex > 0) {
                    voicePrevButton.setImageDrawable(getResources()
                            .getDrawable(DrawableIds.s));
                } else {
                    voicePrevButton.setImageDrawable(getResources()
                            .getDrawable(DrawableIds.r));
                }
                if (voiceIndex < voiceList.size() - 1) {
                    voiceNextButton.setImageDrawable(getResources()
                            .getDrawable(DrawableIds.w));
                } else {
                    voiceNextButton.setImageDrawable(getResources()
                            .getDrawable(DrawableIds.v));
                }
                LocalPrefs.setSpeaker(this, voiceList.get(voiceIndex).voiceName);
            }
        } else if (voiceNextButton == v) {
            // From an unmatched voice at -1, next moves to index 0.
            if (voiceIndex < voiceList.size() - 1) {
                voiceIndex++;
                speechController.setVoice(voiceList.get(voiceIndex).voiceName);
                voiceNameText.setText(voiceList.get(voiceIndex).displayName);
                if (voiceIndex > 0) {
                    voicePrevButton.setImageDrawable(getResources()
                            .getDrawable(DrawableIds.s));
                } else {
                    voicePrevButton.setImageDrawable(getResources()
                            .getDrawable(DrawableIds.r));
                }
                if (voiceIndex < voiceList.size() - 1) {
                    voiceNextButton.setImageDrawable(getResources()
                            .getDrawable(DrawableIds.w));
                } else {
                    voiceNextButton.setImageDrawable(getResources()
                            .getDrawable(DrawableIds.v));
                }
                LocalPrefs.setSpeaker(this, voiceList.get(voiceIndex).voiceName);
            }
        } else if (speechSettingsButton == v) {
            hideMenu();
            // Opens the settings screen of the iFlytek speech engine.
            SpeechUtility utility = SpeechUtility.getUtility();
            utility.openEngineSettings(null);
        } else if (fontSizeDownButton == v) {
            // Each step maps the new index to a pixel size, then redraws and resets the page
            // before storing the index.
            int progress = fontSizeSeekBar.getProgress();
            if (progress > 0) {
                progress--;
                fontSizeSeekBar.setProgress(progress);
                int fontSize = LocalPrefs.indexToFontSize(progress);
                pageManager.renderer.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                readerView.invalidate();
                pageView.resetPage();
                LocalPrefs.setFontSizeIndex(this, progress);
            }
        } else if (fontSizeUpButton == v) {
            int progress = fontSizeSeekBar.getProgress();
            if (progress < fontSizeSeekBar.getMax()) {
                progress++;
                fontSizeSeekBar.setProgress(progress);
                int fontSize = LocalPrefs.indexToFontSize(progress);
                pageManager.renderer.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                readerView.invalidate();
                pageView.resetPage();
                LocalPrefs.setFontSizeIndex(this, progress);
            }
        } else if (wordSpacingDownButton == v) {
            // The value goes to setLineSpacing but is stored as word spacing, matching the
            // preference handleIntent reads.
            int progress = wordSpacingSeekBar.getProgress();
            if (progress > 0) {
                progress--;
                wordSpacingSeekBar.setProgress(progress);
                readerView.setLineSpacing(progress);
                pageView.resetPage();
                LocalPrefs.setWordSpacing(this, progress);
            }
        } else if (wordSpacingUpButton == v) {
            int progress = wordSpacingSeekBar.getProgress();
            if (progress < wordSpacingSeekBar.getMax()) {
                progress++;
                wordSpacingSeekBar.setProgress(progress);
                readerView.setLineSpacing(progress);
                pageView.resetPage();
                LocalPrefs.setWordSpacing(this, progress);
            }
        } else if (lineSpacingDownButton == v) {
            // The value goes to setParagraphSpacing and is stored as line spacing.
            int progress = lineSpacingSeekBar.getProgress();
            if (progress > 0) {
                progress--;
                lineSpacingSeekBar.setProgress(progress);
                readerView.setParagraphSpacing(progress);
                pageView.resetPage();
                LocalPrefs.setLineSpacing(this, progress);
            }
        } else if (lineSpacingUpButton == v) {
            int progress = lineSpacingSeekBar.getProgress();
            if (progress < lineSpacingSeekBar.getMax()) {
                progress++;
                lineSpacingSeekBar.setProgress(progress);
                readerView.setParagraphSpacing(progress);
                pageView.resetPage();
                LocalPrefs.setLineSpacing(this, progress);
            }
        } else if (pagePaddingDownButton == v) {
            int progress = pagePaddingSeekBar.getProgress();
            if (progress > 0) {
                progress--;
                pagePaddingSeekBar.setProgress(progress);
                readerView.setHorizontalMargin(progress);
                pageView.resetPage();
                LocalPrefs.setPagePadding(this, progress);
            }
        } else if (pagePaddingUpButton == v) {
            int progress = pagePaddingSeekBar.getProgress();
            if (progress < pagePaddingSeekBar.getMax()) {
                progress++;
                pagePaddingSeekBar.setProgress(progress);
                readerView.setHorizontalMargin(progress);
                pageView.resetPage();
                LocalPrefs.setPagePadding(this, progress);
            }
        } else if (brightnessDownButton == v) {
            // Moving brightness by hand switches auto brightness off with the listener detached.
            // The listener is reattached only inside this bounded branch. The stored and applied
            // brightness is progress + 1, so the lowest value is 1.
            int progress = brightnessSeekBar.getProgress();
            if (progress > 0) {
                if (brightnessAutoCheckBox.isChecked()) {
                    brightnessAutoCheckBox.setOnCheckedChangeListener(null);
                    brightnessAutoCheckBox.setChecked(false);
                    // auto brightness off
                    LocalPrefs.setSystemBrightness(this, false);
                }
                progress--;
                brightnessSeekBar.setProgress(progress);
                LocalPrefs.setBrightness(this, progress + 1);
                // set brightness
                Brightness.setWindowBrightness(this,
                        progress + 1);
                brightnessAutoCheckBox.setOnCheckedChangeListener(this);
            }
        } else if (brightnessUpButton == v) {
            int progress = brightnessSeekBar.getProgress();
            if (progress < brightnessSeekBar.getMax()) {
                if (brightnessAutoCheckBox.isChecked()) {
                    brightnessAutoCheckBox.setOnCheckedChangeListener(null);
                    brightnessAutoCheckBox.setChecked(false);
                    LocalPrefs.setSystemBrightness(this, false);
                }
                progress++;
                brightnessSeekBar.setProgress(progress);
                LocalPrefs.setBrightness(this, progress + 1);
                // set brightness
                Brightness.setWindowBrightness(this,
                        progress + 1);
                brightnessAutoCheckBox.setOnCheckedChangeListener(this);
            }
        } else if (autoScrollDownButton == v) {
            // The stored speed is twice the progress: progress 5 stepped down gives 4 and a speed
            // of 8. setAutoReadSpeed has no effect unless auto reading is on.
            int progress = autoScrollSeekBar.getProgress();
            if (progress > 0) {
                progress--;
                autoScrollSeekBar.setProgress(progress);
                LocalPrefs.setAutoReadSpeed(this, progress * 2);
                setAutoReadSpeed(progress * 2);
            }
        } else if (autoScrollUpButton == v) {
            int progress = autoScrollSeekBar.getProgress();
            if (progress < autoScrollSeekBar.getMax()) {
                progress++;
                autoScrollSeekBar.setProgress(progress);
                LocalPrefs.setAutoReadSpeed(this, progress * 2);
                setAutoReadSpeed(progress * 2);
            }
        } else if (screenOffDownButton == v) {
            // Reaching 0 releases the wake lock; any other value restarts the countdown from now.
            int progress = screenOffSeekBar.getProgress();
            if (progress > 0) {
                progress--;
                screenOffSeekBar.setProgress(progress);
                LocalPrefs.setScreenBrightLockMinute(this, progress);
                if (progress <= 0) {
                    releaseWakeLock();
                } else {
                    setScreenOnTimer(progress);
                }
            }
        } else if (screenOffUpButton == v) {
            int progress = screenOffSeekBar.getProgress();
            if (progress < screenOffSeekBar.getMax()) {
                progress++;
                screenOffSeekBar.setProgress(progress);
                LocalPrefs.setScreenBrightLockMinute(this, progress);
                setScreenOnTimer(progress);
            }
        } else if (chapterProgressDownButton == v) {
            // Each step moves one percent within the current source through jumpToProgress.
            int progress = chapterProgressSeekBar.getProgress();
            if (progress > 0) {
                progress--;
                chapterProgressSeekBar.setProgress(progress);
                jumpToProgress(progress);
            }
        } else if (chapterProgressUpButton == v) {
            int progress = chapterProgressSeekBar.getProgress();
            if (progress < chapterProgressSeekBar.getMax()) {
                progress++;
                chapterProgressSeekBar.setProgress(progress);
                jumpToProgress(progress);
            }
        } else if (speakTimerDownButton == v) {
            // Only the stored minutes change; the new value applies the next time speech starts.
            int progress = speakTimerSeekBar.getProgress();
            if (progress > 0) {
                progress--;
                speakTimerSeekBar.setProgress(progress);
                LocalPrefs.setSpeakTimerMinute(this, progress);
            }
        } else if (speakTimerUpButton == v) {
            int progress = speakTimerSeekBar.getProgress();
            if (progress < speakTimerSeekBar.getMax()) {
                progress++;
                speakTimerSeekBar.setProgress(progress);
                LocalPrefs.setSpeakTimerMinute(this, progress);
            }
        } else if (prevChapterButton == v) {
            // The neighbouring chapter comes from currentBook.accepts and process, with false for
            // previous. It loads at no given point, and the progress bar resets to 0. With no
            // source or no currentBook, as for local files, only the toast shows.
            Book sourceBook = readerView.curPage.source != null ? readerView.curPage.source.book : null;
            Book neighbour = null;
            if (sourceBook != null && currentBook != null) {
                if (currentBook.accepts(sourceBook, false)) {
                    neighbour = currentBook.process(sourceBook, false);
                }
            }
            if (neighbour != null) {
                readerView.loadBookAt(neighbour, null);
                pageView.resetPage();
                chapterProgressSeekBar.setProgress(0);
            } else {
                APUtil.toast(this, "已经是第一章了",
                        Toast.LENGTH_SHORT);
            }
        } else if (nextChapterButton == v) {
            // Same as the previous-chapter branch, with true selecting the following chapter.
            Book sourceBook = readerView.curPage.source != null ? readerView.curPage.source.book : null;
            Book neighbour = null;
            if (sourceBook != null && currentBook != null) {
                if (currentBook.accepts(sourceBook, true)) {
                    neighbour = currentBook.process(sourceBook, true);
                }
            }
            if (neighbour != null) {
                readerView.loadBookAt(neighbour, null);
                pageView.resetPage();
                chapterProgressSeekBar.setProgress(0);
            } else {
                APUtil.toast(this, "已经是最后一章了",
                        Toast.LENGTH_SHORT);
            }
        } else if (reportSubmitButton == v) {
            // Book and chapter ids are set only for chapter books. Titles and the error text
            // always come from the form. This activity is the task's callback, so the reply
            // arrives in onAsyncTaskFinish, which dismisses the progress dialog shown here.
            hideMenu();
            ReportBookErrorRequest request = new ReportBookErrorRequest(this);
            if (FROM_VALUE_ONLINE.equals(fromType)) {
                if (currentBook != null
                        && currentBook instanceof ReaderController) {
                    ReaderController controller = (ReaderController) currentBook;
                    request.setBookid(controller.offlineBook.getBookId());
                    List<BookCatalogItem> chapterList = controller.offlineBook
                            .getChapterList();
                    if (chapterList != null && chapterList.size() > 0) {
                        int index = findChapterIndex(readerView.curPage, chapterList);
                        if (index >= 0 && index < chapterList.size()) {
                            request.setChapterid(chapterList.get(index)
                                    .getChapterId());
                        }
                    }
                }
            } else if (FROM_VALUE_SHELF.equals(fromType)) {
                if (!localBook) {
                    if (currentBook != null
                            && currentBook instanceof ReaderController) {
                        ReaderController controller = (ReaderController) currentBook;
                        request.setBookid(controller.offlineBook.getBookId());
                        List<BookCatalogItem> chapterList = controller.offlineBook
                                .getChapterList();
                        if (chapterList != null && chapterList.size() > 0) {
                            int index = findChapterIndex(readerView.curPage, chapterList);
                            if (index >= 0 && index < chapterList.size()) {
                                request.setChapterid(chapterList.get(index)
                                        .getChapterId());
                            }
                        }
                    }
                }
            }
            request.setTitle(reportTitleEdit.getText().toString());
            request.setChaptertitile(reportChapterEdit.getText().toString());
            request.setErrorcontent(reportContentEdit.getText().toString());
            SimpleJsonTask.from(this, null, this).configAndExecute(request,
                    JsonResponse.class);
            showProgressDialog(getString(StringIds.g));
        }

    }

    /**
     * Order matters here. The page view, background and page reader are wired before ReadAloudHelper
     * is built from them. Receivers are registered next. handleIntent runs last because it uses
     * every view found above.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.l);
        setFullscreen(LocalPrefs.isReaderFullscreen(this));
        pageView = (TextPageView) findViewById(ViewIds.dz);
        pageView.addListener(this);
        // Both the layout's page view and the code-built background report to this activity
        // through addListener; onDestroy removes both.
        readerView = new PageBackground(this);
        readerView.addListener(this);
        pageManager = new PageReader(this);
        pageManager.setView(readerView);
        pageManager.setOverlay(pageView);
        speechController = new ReadAloudHelper(this, readerView, pageView);

        // Receivers are registered before the views are found, and each one is unregistered in
        // onDestroy.
        registerReceiver(batteryReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
        IntentFilter phoneIntentFilter = new IntentFilter();
        phoneIntentFilter
                .addAction("com.drabelix.action.phone_state_idle");
        phoneIntentFilter
                .addAction("com.drabelix.action.phone_state_offhook");
        phoneIntentFilter
                .addAction("com.drabelix.action.phone_state_ringing");
        registerReceiver(phoneStateReceiver, phoneIntentFilter);
        // Media buttons reach RemoteControlReceiver through AudioManager. mediaActionReceiver
        // listens for the app's "mediabutton" action.
        mediaButtonReceiver = new ComponentName(getPackageName(),
                RemoteControlReceiver.class.getName());
        AudioManager manager = (AudioManager) getSystemService(
                AUDIO_SERVICE);
        manager.registerMediaButtonEventReceiver(mediaButtonReceiver);
        IntentFilter buttonFilter = new IntentFilter();
        buttonFilter.addAction("com.drabelix.action.mediabutton");
        registerReceiver(mediaActionReceiver, buttonFilter);

        registerReceiver(becomingNoisyReceiver, new IntentFilter(
                AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        menuPanel = (LinearLayout) findViewById(ViewIds.bE);
        topBar = (RelativeLayout) findViewById(ViewIds.bH);
        centerTapView = findViewById(ViewIds.bF);
        backButton = (ImageView) findViewById(ViewIds.bs);
        reportButton = (ImageView) findViewById(ViewIds.aY);
        detailButton = (ImageView) findViewById(ViewIds.aO);
        fullscreenButton = (ImageView) findViewById(ViewIds.aN);
        bottomPanel = (LinearLayout) findViewById(ViewIds.bx);
        brightnessPanel = (LinearLayout) findViewById(ViewIds.by);
        layoutPanel = (LinearLayout) findViewById(ViewIds.bz);
        tapPanel = (LinearLayout) findViewById(ViewIds.bB);
        speechPanel = (LinearLayout) findViewById(ViewIds.bA);
        pageTurnPanel = (LinearLayout) findViewById(ViewIds.bG);
        wallpaperPanel = (LinearLayout) findViewById(ViewIds.bI);
        progressPanel = (LinearLayout) findViewById(ViewIds.bC);
        autoReadPanel = (LinearLayout) findViewById(ViewIds.bw);
        reportPanel = (FrameLayout) findViewById(ViewIds.bD);
        catalogButton = (ImageView) findViewById(ViewIds.aH);
        brightnessMenuButton = (ImageView) findViewById(ViewIds.aE);
        tapMenuButton = (ImageView) findViewById(ViewIds.aS);
        layoutMenuButton = (ImageView) findViewById(ViewIds.aK);
        speakMenuButton = (ImageView) findViewById(ViewIds.bb);
        pageTurnMenuButton = (ImageView) findViewById(ViewIds.bp);
        progressMenuButton = (ImageView) findViewById(ViewIds.aV);
        wallpaperMenuButton = (ImageView) findViewById(ViewIds.bt);
        orientationButton = (ImageView) findViewById(ViewIds.aR);
        autoReadButton = (ImageView) findViewById(ViewIds.av);
        brightnessBackButton = (ImageView) findViewById(ViewIds.ay);
        layoutBackButton = (ImageView) findViewById(ViewIds.az);
        tapBackButton = (ImageView) findViewById(ViewIds.aA);
        pageTurnBackButton = (ImageView) findViewById(ViewIds.aC);
        wallpaperBackButton = (ImageView) findViewById(ViewIds.aD);
        progressBackButton = (ImageView) findViewById(ViewIds.aB);
        speakToggleButton = (Button) findViewById(ViewIds.bh);
        speechSpeedText = (TextView) findViewById(ViewIds.dc);
        speechSpeedDownButton = (ImageView) findViewById(ViewIds.be);
        speechSpeedUpButton = (ImageView) findViewById(ViewIds.bf);
        speechSpeedSeekBar = (SeekBar) findViewById(ViewIds.cd);
        voiceNameText = (TextView) findViewById(ViewIds.db);
        voicePrevButton = (ImageView) findViewById(ViewIds.bd);
        voiceNextButton = (ImageView) findViewById(ViewIds.bc);
        speechSettingsButton = (Button) findViewById(ViewIds.au);
        fontSizeText = (TextView) findViewById(ViewIds.cC);
        fontSizeDownButton = (ImageView) findViewById(ViewIds.aL);
        fontSizeUpButton = (ImageView) findViewById(ViewIds.aM);
        fontSizeSeekBar = (SeekBar) findViewById(ViewIds.bY);
        wordSpacingText = (TextView) findViewById(ViewIds.dt);
        wordSpacingDownButton = (ImageView) findViewById(ViewIds.bu);
        wordSpacingUpButton = (ImageView) findViewById(ViewIds.bv);
        wordSpacingSeekBar = (SeekBar) findViewById(ViewIds.cf);
        lineSpacingText = (TextView) findViewById(ViewIds.cN);
        lineSpacingDownButton = (ImageView) findViewById(ViewIds.aP);
        lineSpacingUpButton = (ImageView) findViewById(ViewIds.aQ);
        lineSpacingSeekBar = (SeekBar) findViewById(ViewIds.bZ);
        pagePaddingText = (TextView) findViewById(ViewIds.cP);
        pagePaddingDownButton = (ImageView) findViewById(ViewIds.aT);
        pagePaddingUpButton = (ImageView) findViewById(ViewIds.aU);
        pagePaddingSeekBar = (SeekBar) findViewById(ViewIds.ca);
        boldTextCheckBox = (CheckBox) findViewById(ViewIds.bi);
        shadowTextCheckBox = (CheckBox) findViewById(ViewIds.bj);
        brightnessText = (TextView) findViewById(ViewIds.cs);
        brightnessDownButton = (ImageView) findViewById(ViewIds.aF);
        brightnessUpButton = (ImageView) findViewById(ViewIds.aG);
        brightnessSeekBar = (SeekBar) findViewById(ViewIds.bX);
        screenOffText = (TextView) findViewById(ViewIds.cV);
        screenOffDownButton = (ImageView) findViewById(ViewIds.aZ);
        screenOffUpButton = (ImageView) findViewById(ViewIds.ba);
        screenOffSeekBar = (SeekBar) findViewById(ViewIds.cc);
        brightnessAutoCheckBox = (CheckBox) findViewById(ViewIds.bn);
        nightModeCheckBox = (CheckBox) findViewById(ViewIds.bk);
        autoScrollText = (TextView) findViewById(ViewIds.cp);
        autoScrollDownButton = (ImageView) findViewById(ViewIds.aw);
        autoScrollUpButton = (ImageView) findViewById(ViewIds.ax);
        autoScrollSeekBar = (SeekBar) findViewById(ViewIds.bW);
        stopAutoReadButton = (Button) findViewById(ViewIds.bg);
        wallpaperGrid = (GridView) findViewById(ViewIds.I);
        chapterProgressText = (TextView) findViewById(ViewIds.cS);
        chapterProgressDownButton = (ImageView) findViewById(ViewIds.aW);
        chapterProgressUpButton = (ImageView) findViewById(ViewIds.aX);
        chapterProgressSeekBar = (SeekBar) findViewById(ViewIds.cb);
        prevChapterButton = (TextView) findViewById(ViewIds.aJ);
        nextChapterButton = (TextView) findViewById(ViewIds.aI);
        leftToRightCheckBox = (CheckBox) findViewById(ViewIds.bl);
        retainLastLineCheckBox = (CheckBox) findViewById(ViewIds.bm);
        speakTimerText = (TextView) findViewById(ViewIds.dg);
        speakTimerDownButton = (ImageView) findViewById(ViewIds.bq);
        speakTimerUpButton = (ImageView) findViewById(ViewIds.br);
        speakTimerSeekBar = (SeekBar) findViewById(ViewIds.ce);
        speakCheckBox = (CheckBox) findViewById(ViewIds.bo);
        reportTitleEdit = (EditText) findViewById(ViewIds.v);
        reportChapterEdit = (EditText) findViewById(ViewIds.w);
        reportContentEdit = (EditText) findViewById(ViewIds.A);
        reportSubmitButton = (Button) findViewById(ViewIds.k);
        handleIntent(getIntent());
    }

    /**
     * Unregisters every receiver and the media button component, detaches the listeners, and
     * releases the speech helper. It then saves progress if exitReader did not, and closes the
     * chapter controller of store and shelf chapter books.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(phoneStateReceiver);
        AudioManager manager = (AudioManager) getSystemService(
                AUDIO_SERVICE);
        manager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        unregisterReceiver(mediaActionReceiver);
        unregisterReceiver(becomingNoisyReceiver);
        pageView.removeListener(this);
        readerView.removeListener(this);
        speechController.release();

        // Skipped when exitReader already saved, so a normal exit writes the position once.
        saveProgressOnce();
        if (FROM_VALUE_ONLINE.equals(fromType)) {
            if (currentBook != null
                    && currentBook instanceof ReaderController) {
                ReaderController controller = (ReaderController) currentBook;
                controller.close();
            }
        } else if (FROM_VALUE_SHELF.equals(fromType)) {
            if (!localBook) {
                if (currentBook != null
                        && currentBook instanceof ReaderController) {
                    ReaderController controller = (ReaderController) currentBook;
                    controller.close();
                }
            }
        }
    }

    /**
     * Handles the three grid ranges. With 18 wallpapers: 0 to 17 apply a wallpaper, 18 opens the
     * image picker, 19 applies the custom colours. Choosing a wallpaper or the colours turns night
     * mode off. Only a wallpaper choice changes the checked position and stores its index.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        boolean isNightMode = LocalPrefs.isNightMode(this);
        WallpaperReader selected;
        if (position < wallpapers.size()) {
            if (isNightMode) {
                // turn off night mode
                LocalPrefs.setNightMode(this, false);
                readerView.setNightMode(false);
            }
            LocalPrefs.setWallpaperIndex(this, position);
            LocalPrefs.setReaderColorCustomSelected(this, false);

            selected = wallpapers.get(position);
            if (selected.from == WallpaperReader.FROM_RESOURCE) {
                readerView.setBackgroundResource(selected.resId);
            } else if (selected.from == WallpaperReader.FROM_COLOR) {
                readerView.setPlainColor(selected.colorText);
            } else if (selected.from == WallpaperReader.FROM_FILE) {
                readerView.setBackgroundImage(selected.path);
            }
            pageView.resetPage();
            wallpaperAdapter.setCheckedPosition(position);
            wallpaperAdapter.notifyDataSetChanged();
        } else if (position == wallpapers.size()) {
            hideMenu();
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_CODE_SELECT_IMG);
        } else if (position == wallpapers.size() + 1) {
            LocalPrefs.setReaderColorCustomSelected(this, true);
            if (isNightMode) {
                // turn off night mode
                LocalPrefs.setNightMode(this, false);
                readerView.setNightMode(false);
            }
            int textColor = LocalPrefs.getColorReaderText(this);
            int bgColor = LocalPrefs.getColorReaderBg(this);
            readerView.setFixedColor(textColor, bgColor);

            wallpaperAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Long press deletes only user images, from position 16 on after the 16 built-ins, after a
     * confirm dialog. On the custom-colour tile it applies the custom colours and opens a bottom
     * colour dialog with no dimming. It always returns true, which consumes the long press so no
     * item click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        if (position < wallpapers.size()) {
            // only wallpapers added by the user can be deleted
            if (position >= 16) {
                deleteWallpaperPosition = position;
                promptDialog = APPromptDialog.Builder.from(this)
                        .setMsg("确定要删除此背景吗?")
                        .setLeftButton("确定", new ReaderDeleteWallpaperClickListener(this))
                        .setRightButton("取消", new ReaderDismissClickListener(this))
                        .create();
                promptDialog.show();
            }
        } else if (position == wallpapers.size() + 1) {
            LocalPrefs.setReaderColorCustomSelected(this, true);
            boolean isNightMode = LocalPrefs.isNightMode(this);
            if (isNightMode) {
                LocalPrefs.setNightMode(this, false);
                readerView.setNightMode(false);
            }
            int textColor = LocalPrefs.getColorReaderText(this);
            int bgColor = LocalPrefs.getColorReaderBg(this);
            readerView.setFixedColor(textColor, bgColor);

            hideMenu();
            APDialog dialog = APDialog.Builder.from(this)
                    .setContentView(LayoutIds2.I)
                    .setGravity(Gravity.BOTTOM)
                    .setLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setDimAmount(0.0f)
                    .create();
            // The current colours are recorded in pendingTextColor and pendingBgColor before the
            // picker opens, and the picker starts at the text colour.
            int startColor = LocalPrefs.getColorReaderText(this);
            int endColor = LocalPrefs.getColorReaderBg(this);
            pendingTextColor = startColor;
            pendingBgColor = endColor;
            // The picker and its radio group are found inside the dialog. Their callbacks and the
            // cancel listener are built with this activity.
            colorPicker = (ColorPickerView) dialog.findViewById(ViewIds.p);
            colorPicker.setColor(startColor);
            colorPicker.setOnColorChangedListener(new ReaderColorPickAdapter(this));
            RadioGroup colorOptionGroup = (RadioGroup) dialog.findViewById(ViewIds.bN);
            textColorRadio = (RadioButton) dialog.findViewById(ViewIds.bM);
            colorOptionGroup.setOnCheckedChangeListener(new ReaderThemeCheckedListener(this));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(new ReaderColorCancelListener(this));
            dialog.show();
        }
        return true;
    }

    /**
     * Back closes an open menu, otherwise it goes through exitReader, and is always consumed. Menu
     * opens the menu when it is hidden; when it is showing, the key goes to super and the menu
     * stays open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (menuPanel.getVisibility() == View.VISIBLE) {
                hideMenu();
            } else {
                exitReader();
            }
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (menuPanel.getVisibility() == View.VISIBLE) {
                handled = super.onKeyDown(keyCode, event);
            } else {
                updateMenuVisibility();
                handled = true;
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * setIntent comes before handleIntent, because handleIntent reads the parcelled books through
     * getIntent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Releases the wake lock and its timer, and saves progress on every pause. If auto reading has
     * not started its cycle, it runs startAutoReadPage.
     */
    @Override
    public void onPause() {
        super.onPause();
        releaseWakeLock();
        saveReadingProgress();
        if (autoReading) {
            if (!autoReadStarted) {
                startAutoReadPage();
            }
        }
    }

    /**
     * Reacquires the wake lock with a fresh countdown when screen-on minutes are set. During a
     * started auto read it reapplies the bar's speed, which lets startAutoReadPage act again.
     */
    @Override
    public void onResume() {
        super.onResume();
        int screenOffMinute = LocalPrefs.getScreenBrightLockMinute(this);
        if (screenOffMinute > 0) {
            setScreenOnTimer(screenOffMinute);
        }

        if (autoReading) {
            if (autoReadStarted) {
                setAutoReadSpeed(autoScrollSeekBar.getProgress() * 2);
            }
        }
    }

}
