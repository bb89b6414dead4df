/*
 * Extends ListView with a pull-down refresh header and a load-more footer, driven by touch, scroll
 * and layout callbacks. onTouchEvent measures how far the finger travels once the list shows its
 * top. trackMotion scales that travel, adjustHeaderPadding picks a status, and changeStatus shows
 * that status by shifting the header's top padding. A release in the release state calls
 * onPTRRefresh, and the header stays open until notifyRefreshComplete. Showing the last data row
 * calls onPTRMore once per cycle; the view is its own scroll and item-click listener, so the
 * public setters only store the caller's listeners, which it forwards to.
 */
package com.lanlemex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlemex.R;
import com.lanlemex.util.APUtil;

public class PTRListView extends ListView implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private boolean enableRefresh;
    /**
     * True while the adapter is non-empty and position 0, the header row, is the first visible
     * row; a drag pulls the header only while this holds.
     */
    private boolean hasReachedTop;
    private boolean hasMore;
    /**
     * Set when onPTRMore fires and cleared only by notifyMoreComplete, so repeated layout and
     * scroll callbacks on the last row report once.
     */
    private boolean reportedMore;

    /**
     * Header height measured in init and its original top padding; applyHeaderPadding offsets from
     * both, so distance 0 hides the header and distance equal to the height shows it whole.
     */
    private int header_original_height;
    private int header_original_top_padding;

    private int lastY;
    private int downY;
    private int touchSlop;
    /**
     * Set once the finger strays more than touchSlop from downY in one gesture; it gates header
     * tracking and suppresses item clicks.
     */
    private boolean hasMoved;

    /**
     * Starts at 0, which is none of the statuses, so the first changeStatus call in init always
     * takes effect.
     */
    private int currentStatus;
    /**
     * Starts at 0, the idle state, so onScroll reports nothing until a touch scroll or fling is
     * seen.
     */
    private int scrollState;
    private final int STATUS_HIDDEN = 1;
    private final int STATUS_PULL_TO_REFRESH = 2;
    private final int STATUS_RELEASE_TO_REFRESH = 3;
    private final int STATUS_REFRESH = 4;

    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    /**
     * Empty wrapper that stays registered as a footer; setHasMore moves footerLayout in or out of
     * it, so toggling load-more never changes getFooterViewsCount.
     */
    private LinearLayout realFooterLayout;

    private ImageView header_arrow;
    private TextView header_indicator;
    private ProgressBar header_progressbar;
    private RotateAnimation header_anim;
    private RotateAnimation header_reverse_anim;
    private String header_string_pull_to_refresh;
    private String header_string_release_to_refresh;
    private String header_string_refreshing;

    private OnScrollListener onScrollListener;
    private OnRefreshListener onRefreshListener;
    private OnItemClickListener onItemClickListener;

    public PTRListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        enableRefresh = false;
        hasMore = false;

        init(context, attrs);
    }

    public PTRListView(Context context) {
        super(context);
        enableRefresh = false;
        hasMore = false;

        init(context, null);
    }

    /**
     * Zero or less hides the header, up to the header height is pull-to-refresh, beyond it is
     * release. With height 80 and original padding p, distance 50 gives pull with padding p-30,
     * and 120 gives release with padding p+40.
     */
    private void adjustHeaderPadding(int scrollDistance) {
        if (scrollDistance <= 0) {
        	changeStatus(STATUS_HIDDEN);
        } else if (scrollDistance <= header_original_height) {
        	changeStatus(STATUS_PULL_TO_REFRESH);
            applyHeaderPadding(scrollDistance);
        } else {
        	changeStatus(STATUS_RELEASE_TO_REFRESH);
            applyHeaderPadding(scrollDistance);
        }
    }

    private void applyHeaderPadding(int scrollDistance) {
        // Distance 0 gives padding p minus the height, pushing the header out of sight above the
        // list; distance equal to the height restores p.
        int paddingTop = scrollDistance - header_original_height + header_original_top_padding;
        headerLayout.setPadding(headerLayout.getPaddingLeft(), paddingTop, headerLayout.getPaddingRight(), headerLayout.getPaddingBottom());
    }

    private void changeStatus(int status) {
        // A call with the current status does nothing, so move events do not restart the arrow
        // animations.
        if (currentStatus != status) {
            switch (status) {
            case STATUS_HIDDEN:
                header_arrow.setVisibility(View.GONE);
                header_arrow.clearAnimation();

                header_progressbar.setVisibility(View.GONE);

                applyHeaderPadding(0);
                header_arrow.clearAnimation();
                break;
            case STATUS_PULL_TO_REFRESH:
                header_progressbar.setVisibility(View.GONE);

                header_arrow.setVisibility(View.VISIBLE);
                header_arrow.clearAnimation();
                header_indicator.setText(header_string_pull_to_refresh);
                // The reverse flip runs only when coming back from release, turning the arrow back
                // from -180 degrees; coming from hidden it appears unrotated.
                if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
                    header_arrow.startAnimation(header_reverse_anim);
                }
                break;
            case STATUS_RELEASE_TO_REFRESH:
                header_progressbar.setVisibility(View.GONE);
                header_arrow.setVisibility(View.VISIBLE);
                header_arrow.clearAnimation();
                header_indicator.setText(header_string_release_to_refresh);
                // setFillAfter in init keeps the arrow at -180 after this ends, until a later
                // clearAnimation.
                header_arrow.startAnimation(header_anim);
                break;
            case STATUS_REFRESH:
                header_arrow.setVisibility(View.GONE);
                header_arrow.clearAnimation();

                header_progressbar.setVisibility(View.VISIBLE);
                header_indicator.setText(header_string_refreshing);
                // Distance equal to the height yields the original padding, so the header stays
                // fully open while refreshing.
                applyHeaderPadding(header_original_height);
                break;
            }
            currentStatus = status;
        }
    }

    // The header follows the finger at 3/5 of its travel.
    private int computeDistance(int startY, int endY) {
        // Integer division truncates toward zero: a 100 pixel drag gives 60, a -7 drag gives -4.
        return (endY - startY) * 3 / 5;
    }

    private void init(Context context, AttributeSet attrs) {
        // Registering through super keeps these callbacks on this view, since the overridden
        // setters only store listeners.
        super.setOnScrollListener(this);
        super.setOnItemClickListener(this);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ptr_list_attr);

            // Both attributes default to false; the constructors set the fields before init, so
            // without attrs they stay false.
            enableRefresh = typedArray.getBoolean(R.styleable.ptr_list_attr_enable_refresh, false);

            hasMore = typedArray.getBoolean(R.styleable.ptr_list_attr_has_more, false);

            typedArray.recycle();
        }

        touchSlop = APUtil.getTouchSlop(context);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with this as root but unattached gives the header layout params, which
        // measureHeaderLayout reads.
        headerLayout = (LinearLayout) layoutInflater.inflate(R.layout.ap_ptr_list_header, this, false);
        header_arrow = (ImageView) headerLayout.findViewById(R.id.ptr_arrow);
        header_progressbar = (ProgressBar) headerLayout.findViewById(R.id.ptr_progress_bar);
        header_indicator = (TextView) headerLayout.findViewById(R.id.ptr_indicator);
        header_string_pull_to_refresh = context.getString(R.string.ptr_pull_to_refresh);
        header_string_release_to_refresh = context.getString(R.string.ptr_release_to_refresh);
        header_string_refreshing = context.getString(R.string.ptr_refreshing);

        headerLayout.setClickable(false);
        headerLayout.setFocusable(false);
        headerLayout.setFocusableInTouchMode(false);

        super.addHeaderView(headerLayout);
        // Measured by hand because no layout pass has run yet; the height fixes all later padding
        // arithmetic.
        measureHeaderLayout(headerLayout);
        header_original_height = headerLayout.getMeasuredHeight();
        header_original_top_padding = headerLayout.getPaddingTop();

        header_anim = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        header_anim.setInterpolator(new LinearInterpolator());
        header_anim.setDuration(250);
        header_anim.setFillAfter(true);

        header_reverse_anim = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        header_reverse_anim.setInterpolator(new LinearInterpolator());
        header_reverse_anim.setDuration(250);
        header_reverse_anim.setFillAfter(true);

        // Kept detached until setHasMore(true) places it inside realFooterLayout.
        footerLayout = (LinearLayout)layoutInflater.inflate(R.layout.ap_ptr_list_footer, null);
        realFooterLayout = new LinearLayout(context);
        realFooterLayout.setClickable(false);
        realFooterLayout.setFocusable(false);
        realFooterLayout.setFocusableInTouchMode(false);
        super.addFooterView(realFooterLayout);

        // setEnableRefresh also moves the status from 0 to hidden, collapsing the header before
        // the first layout.
        setEnableRefresh(enableRefresh);
        setHasMore(hasMore);

        changeStatus(STATUS_HIDDEN);
    }

    private void measureHeaderLayout(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Width is measured against an empty unspecified parent spec; a positive fixed height is
        // used exactly, otherwise height is unspecified so the header reports its content height.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Release starts a refresh only if a listener exists, otherwise it collapses; pull collapses;
     * hidden and refreshing are left alone, so a running refresh outlives the gesture.
     */
    private void onRelease() {
        if (STATUS_RELEASE_TO_REFRESH == currentStatus) {
            if (onRefreshListener != null) {
                changeStatus(STATUS_REFRESH);
                onRefreshListener.onPTRRefresh();
            } else {
                changeStatus(STATUS_HIDDEN);
            }
        } else if (STATUS_PULL_TO_REFRESH == currentStatus) {
            changeStatus(STATUS_HIDDEN);
        }
    }

    private void reportMoreEvent() {
        // hasMore must be on, no call outstanding and a listener present.
        if (hasMore && !reportedMore && onRefreshListener != null) {
            reportedMore = true;
            onRefreshListener.onPTRMore();
        }
    }

    /**
     * In hidden, an upward drag is left unconsumed so the list scrolls, while a zero or downward
     * drag falls through to the adjust step; refreshing never adjusts. Start 200 and current 400
     * give distance 120.
     */
    private boolean trackMotion(int startY, int currentY) {
        boolean consumed = false;

        int scrollDistance = computeDistance(startY, currentY);

        switch (currentStatus) {
        case STATUS_HIDDEN:
            if (currentY - startY < 0) {
                break;
            }
        case STATUS_PULL_TO_REFRESH:
        case STATUS_RELEASE_TO_REFRESH:
            adjustHeaderPadding(scrollDistance);
            consumed = true;
            break;
        }

        return consumed;
    }

    private void updateHeaderStatus() {
        if (null != getAdapter()) {
            // With no adapter the flag keeps the false set by the down event.
            if (!getAdapter().isEmpty() && getFirstVisiblePosition() == 0) {
                hasReachedTop = true;
            } else {
            	hasReachedTop = false;
            }
        }
    }

    public void notifyMoreComplete() {
        // Also removes the footer, so setHasMore(true) must be called again before onPTRMore can
        // fire again.
        reportedMore = false;
        setHasMore(false);
    }

    public void notifyRefreshComplete() {
        // onRelease and touch tracking leave the refreshing state alone, so this or
        // setEnableRefresh ends it.
        changeStatus(STATUS_HIDDEN);
    }

    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        // A drag past touchSlop cancels the click. With one header, ten items and one footer,
        // count is 11, so positions 1 to 10 reach the listener as 0 to 9; the id is passed
        // unchanged.
        if (!hasMoved) {
            int count = getAdapter().getCount() - getFooterViewsCount();
            if (position >= getHeaderViewsCount() && position < count) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        final ListAdapter adapter = getAdapter();
        if (null != adapter && adapter.getCount() > 0) {
            // Index of the last data row: 1 header, 10 items, 1 footer gives 12 - 1 - 1 = 10.
            // Checking after layout catches lists short enough to show their end without
            // scrolling.
            final int count = adapter.getCount() - getFooterViewsCount() - 1;
            if (getLastVisiblePosition() >= count) {
                if (STATUS_HIDDEN == currentStatus) {
                    reportMoreEvent();
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Same last-row test as onLayout, with totalItemCount for the adapter count, but only
        // during touch scrolls and flings.
        if ((OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState || OnScrollListener.SCROLL_STATE_FLING == scrollState)
                && null != getAdapter() && !getAdapter().isEmpty()) {
            final int count = totalItemCount - getFooterViewsCount() - 1;
            if (view.getLastVisiblePosition() >= count) {
                if (STATUS_HIDDEN == currentStatus) {
                    reportMoreEvent();
                }
            }
        }

        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean consumed = false;

        // Y is relative to this view, truncated to whole pixels.
        int toY = (int) ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            hasMoved = false;
            hasReachedTop = false;
            // downY stays fixed for the slop test, while lastY becomes the start of the pull.
            downY = lastY = toY;
            updateHeaderStatus();
            break;
        case MotionEvent.ACTION_MOVE:
            if (!hasMoved) {
                if (Math.abs(downY - toY) > touchSlop) {
                    hasMoved = true;
                }
            }
            if (STATUS_REFRESH != currentStatus && enableRefresh) {
                // Until the top shows, lastY follows the finger, so pull distance counts from
                // where the top appeared; the top check runs after this, so the move that reaches
                // the top still moves lastY.
                if (!hasReachedTop) {                    
                    lastY = toY;
                } else {
                    if (hasMoved) {
                        consumed = trackMotion(lastY, toY);
                    }
                }
            }
            updateHeaderStatus();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            onRelease();
            break;
        }

        // A move consumed by the header never reaches the list, so it does not scroll while
        // pulling.
        return consumed ? consumed : super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
        changeStatus(STATUS_HIDDEN);
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        if (this.hasMore) {
            // Cleared first because footerLayout may already sit in the wrapper, and adding a view
            // that has a parent throws.
            realFooterLayout.removeAllViews();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            realFooterLayout.addView(footerLayout, lp);
        } else {
            realFooterLayout.removeAllViews();
        }
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    public interface OnRefreshListener {
        void onPTRRefresh();
        void onPTRMore();
    }
}
