/*
 * Extends ScrollView with a pull-down refresh header and no load-more part. init wraps all content
 * in a vertical childLayout whose first child is the header, and the addView overrides send later
 * children there, so content declared in XML sits below the header. onTouchEvent starts tracking
 * only at scroll offset zero, trackMotion scales the drag, and changeStatus shows each status by
 * shifting the header's top padding. A release in the release state calls onPTRRefresh, and the
 * header stays open until notifyRefreshComplete.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanlemex.R;
import com.lanlemex.util.APUtil;

public class PTRScrollView extends ScrollView {

    private boolean enableRefresh;
    /**
     * True when the scroll offset is zero; recomputed on each down and move event.
     */
    private boolean hasReachedTop;

    private int header_original_height;
    private int header_original_top_padding;

    private int lastY;
    private int downY;
    private int touchSlop;
    private boolean hasMoved;

    /**
     * Starts at 0, which is no status, so the first changeStatus call in init takes effect.
     */
    private int currentStatus;
    private final int STATUS_HIDDEN = 1;
    private final int STATUS_PULL_TO_REFRESH = 2;
    private final int STATUS_RELEASE_TO_REFRESH = 3;
    private final int STATUS_REFRESH = 4;

    /**
     * The ScrollView's single direct child; null before init and in edit mode, when addView falls
     * back to the ScrollView itself.
     */
    private LinearLayout childLayout;

    private LinearLayout headerLayout;

    private ImageView header_arrow;
    private TextView header_indicator;
    private ProgressBar header_progressbar;
    private RotateAnimation flipAnimation;
    private RotateAnimation reverseFlipAnimation;
    private String header_string_pull_to_refresh;
    private String header_string_release_to_refresh;
    private String header_string_refreshing;

    private OnRefreshListener onRefreshListener;

    public PTRScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        enableRefresh = false;

        init(context, attrs);
    }

    public PTRScrollView(Context context) {
        super(context);
        enableRefresh = false;

        init(context, null);
    }

    /**
     * Zero or less hides, up to the header height is pull, beyond is release. With height 80 and
     * original padding p, distance 50 gives pull with padding p-30.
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
        // Distance 0 pushes the header out of sight by its height; distance equal to the height
        // restores the original padding.
        int paddingTop = scrollDistance - header_original_height + header_original_top_padding;
        headerLayout.setPadding(headerLayout.getPaddingLeft(), paddingTop, headerLayout.getPaddingRight(), headerLayout.getPaddingBottom());
    }

    private void changeStatus(int status) {
        // A call with the current status does nothing, so moves do not restart the arrow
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
                // The reverse flip runs only when leaving release; from hidden the arrow appears
                // unrotated.
                if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
                    header_arrow.startAnimation(reverseFlipAnimation);
                }
                break;
            case STATUS_RELEASE_TO_REFRESH:
                header_progressbar.setVisibility(View.GONE);
                header_arrow.setVisibility(View.VISIBLE);
                header_arrow.clearAnimation();
                header_indicator.setText(header_string_release_to_refresh);
                header_arrow.startAnimation(flipAnimation);
                break;
            case STATUS_REFRESH:
                header_arrow.setVisibility(View.GONE);
                header_arrow.clearAnimation();

                header_progressbar.setVisibility(View.VISIBLE);
                header_indicator.setText(header_string_refreshing);
                // Original padding, so the header stays fully open while refreshing.
                applyHeaderPadding(header_original_height);
                break;
            }
            currentStatus = status;
        }
    }

    // The header follows the finger at 3/5 of its travel.
    private int computeDistance(int startY, int endY) {
        // Truncates toward zero: 100 pixels gives 60, -7 gives -4.
        return (endY - startY) * 3 / 5;
    }

    private void init(Context context, AttributeSet attrs) {
        // In the layout editor nothing is built, so childLayout stays null and children go
        // straight to the ScrollView.
        if (isInEditMode()) {
            return;
        }

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ptr_list_attr);

            // Defaults to true here, but without attrs the constructors' false stays.
            enableRefresh = typedArray.getBoolean(R.styleable.ptr_list_attr_enable_refresh, true);

            typedArray.recycle();
        }

        // All content goes into this vertical layout, below the header.
        childLayout = new LinearLayout(context);
        childLayout.setOrientation(LinearLayout.VERTICAL);
        // Added through super so the override does not redirect it into itself; setFillViewport
        // stretches it to at least the viewport height.
        super.addView(childLayout, 0, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        setFillViewport(true);

        touchSlop = APUtil.getTouchSlop(context);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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

        // As the first child, the header sits above all content and pushes it down as its padding
        // grows.
        childLayout.addView(headerLayout);
        // Measured by hand before any layout pass; the height drives all later padding arithmetic.
        measureHeaderLayout(headerLayout);
        header_original_height = headerLayout.getMeasuredHeight();
        header_original_top_padding = headerLayout.getPaddingTop();

        flipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipAnimation.setInterpolator(new LinearInterpolator());
        flipAnimation.setDuration(250);
        flipAnimation.setFillAfter(true);

        reverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseFlipAnimation.setInterpolator(new LinearInterpolator());
        reverseFlipAnimation.setDuration(250);
        reverseFlipAnimation.setFillAfter(true);

        // Moves the status from 0 to hidden, collapsing the header.
        setEnableRefresh(enableRefresh);

        changeStatus(STATUS_HIDDEN);
    }

    private void measureHeaderLayout(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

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
     * Release refreshes only with a listener, else collapses; pull collapses; refreshing is left
     * open after the gesture.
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

    private boolean trackMotion(int startY, int currentY) {
        boolean consumed = false;

        int scrollDistance = computeDistance(startY, currentY);

        switch (currentStatus) {
        case STATUS_HIDDEN:
            // An upward drag while hidden is left unconsumed so the view scrolls; zero or downward
            // drags fall through.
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
        // Only offset zero counts as the top.
        if (0 == getScrollY()) {
            hasReachedTop = true;
        } else {
            hasReachedTop = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean consumed = false;

        int toY = (int) ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            hasMoved = false;
            hasReachedTop = false;
            // downY stays fixed for the slop test; lastY becomes the start of the pull.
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
                // lastY follows the finger until the top shows, so pull distance starts from
                // there.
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

        // A consumed move never reaches ScrollView, so content does not scroll while pulling.
        return consumed ? consumed : super.onTouchEvent(ev);
    }

    @Override
    public void addView (View child) {
        // After init every child lands in childLayout, so index-based overloads count the header
        // as position 0, and index 0 would place a child above it.
        if (childLayout != null) {
            childLayout.addView(child);
        } else {
            super.addView(child);
        }
    }

    @Override
    public void addView (View child, int index) {
        if (childLayout != null) {
            childLayout.addView(child, index);
        } else {
            super.addView(child, index);
        }
    }

    @Override
    public void addView (View child, int index, ViewGroup.LayoutParams params) {
        if (childLayout != null) {
            childLayout.addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    public void addView (View child, int width, int height) {
        if (childLayout != null) {
            childLayout.addView(child, width, height);
        } else {
            super.addView(child, width, height);
        }
    }

    @Override
    public void addView (View child, ViewGroup.LayoutParams params) {
        if (childLayout != null) {
            childLayout.addView(child, params);
        } else {
            super.addView(child, params);
        }
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
        changeStatus(STATUS_HIDDEN);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /**
     * Touch handling leaves the refreshing state alone, so this or setEnableRefresh ends it.
     */
    public void notifyRefreshComplete() {
        changeStatus(STATUS_HIDDEN);
    }

    public interface OnRefreshListener {
        void onPTRRefresh();
    }
}
