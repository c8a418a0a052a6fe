/*
 * Pages sit side by side, with page p laid out at p times the view width, so the horizontal scroll
 * offset decides which page is visible. loadedViews maps adapter positions to child views, and
 * fillBuffer keeps only the positions within sideBuffer of currentPage. A drag moves the scroll
 * offset directly. On release, velocity or the nearest page picks a target for snapToPage, which
 * starts the Scroller. computeScroll steps the animation and, once it ends, calls switchTo.
 * switchTo updates currentPage, the buffer, the indicator and the listener.
 */
package com.welvidor.natives.zcommon.chatroom.viewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Horizontal pager of adapter views: each adapter item is one page as wide as this view. A swipe
 * or setSelection moves to another page. Pages are made from the adapter for the current page and
 * up to sideBuffer pages on each side; a ChgCircleFlowIndicator, when set, shows the current page.
 */
public class ViewFlow extends AdapterView<Adapter> {

    /**
     * Told the page shown after each page change.
     */
    public interface ViewSwitchListener {
        void onViewSwitch(View view, int position);
    }

    /**
     * Measured in pixels per second, because the tracker computes over 1000 ms. A release faster
     * than this moves one page, however short the drag was.
     */
    private static final int SNAP_VELOCITY = 1000;

    /** Index of the page shown. */
    public int currentPage = 0;

    /**
     * With the default of 2, at most five pages exist as children at a time.
     */
    private int sideBuffer = 2;
    private Adapter adapter;
    private DataSetObserver dataSetObserver;
    /**
     * Keys are adapter positions, so a key times the width gives the page's left edge in onLayout.
     */
    private final SparseArray<View> loadedViews = new SparseArray<View>();
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private boolean dragging = false;
    private float lastMotionX;
    private int touchSlop;
    private int maximumVelocity;
    /**
     * -1 means no snap is pending. snapToPage sets the target, and computeScroll consumes it once
     * the Scroller has finished.
     */
    private int nextPage = -1;
    private ChgCircleFlowIndicator indicator;
    private ViewSwitchListener viewSwitchListener;

    public ViewFlow(Context context) {
        super(context);
        init(context);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Sets how many pages on each side of the current one are kept made.
     */
    public void setmSideBuffer(int sideBuffer) {
        this.sideBuffer = sideBuffer;
        // With no adapter the page count is 0, so last becomes -1 and nothing is made.
        fillBuffer();
    }

    public void setFlowIndicator(ChgCircleFlowIndicator indicator) {
        this.indicator = indicator;
        // The indicator must not be null; it is brought in line with the current page at once.
        indicator.onSwitched(currentPage);
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        this.viewSwitchListener = listener;
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null && dataSetObserver != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            if (dataSetObserver == null) {
                // A single observer is created and reused for every adapter set later.
                dataSetObserver = new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        reloadViews();
                    }

                    @Override
                    public void onInvalidated() {
                        reloadViews();
                    }
                };
            }
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // Any running snap is dropped so that it cannot switch pages in the new data, and the view
        // returns to page 0. Only the indicator is told; the switch listener is not called here.
        scroller.forceFinished(true);
        nextPage = -1;
        currentPage = 0;
        reloadViews();
        scrollTo(0, 0);
        if (indicator != null) {
            indicator.onSwitched(currentPage);
        }
    }

    @Override
    public View getSelectedView() {
        // Returns null when the current page is not loaded, for example when there is no adapter.
        return loadedViews.get(currentPage);
    }

    @Override
    public int getSelectedItemPosition() {
        return currentPage;
    }

    /**
     * Shows page position at once, without scrolling there.
     */
    @Override
    public void setSelection(int position) {
        // Out-of-range positions, and any position when there is no adapter, are ignored.
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        scroller.forceFinished(true);
        nextPage = -1;
        // Before the first layout the width is 0, so the offset stays 0; onSizeChanged later
        // scrolls to currentPage times the new width.
        scrollTo(position * getWidth(), 0);
        // The listener fires only if the position differs from the current page.
        switchTo(position);
    }

    private int getPageCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private void reloadViews() {
        // Every child is dropped, so all pages in range are made again from the adapter.
        removeAllViewsInLayout();
        loadedViews.clear();
        int count = getPageCount();
        // Keeps currentPage inside the new data. For example, 3 pages with currentPage 5 gives 2,
        // and 0 pages gives 0.
        if (currentPage >= count) {
            currentPage = Math.max(0, count - 1);
        }
        fillBuffer();
    }

    /**
     * Makes the pages within sideBuffer of the current page and drops the others.
     */
    private void fillBuffer() {
        int count = getPageCount();
        // Example: currentPage 4, sideBuffer 2 and 5 pages give first 2 and last 4.
        int first = Math.max(0, currentPage - sideBuffer);
        int last = Math.min(count - 1, currentPage + sideBuffer);
        // Runs backwards because removeAt shifts the entries after the removed one.
        for (int i = loadedViews.size() - 1; i >= 0; i--) {
            int position = loadedViews.keyAt(i);
            if (position < first || position > last) {
                removeViewInLayout(loadedViews.valueAt(i));
                loadedViews.removeAt(i);
            }
        }
        for (int position = first; position <= last; position++) {
            if (loadedViews.get(position) == null) {
                // This is reached only when the count is above 0, so the adapter is set. A page
                // gets a fresh view each time it comes back into range.
                View child = adapter.getView(position, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // The in-layout add skips a layout request per child; one requestLayout follows
                // after the loop.
                addViewInLayout(child, -1, params, true);
                loadedViews.put(position, child);
            }
        }
        requestLayout();
        invalidate();
    }

    private void switchTo(int page) {
        // Compared before the assignment so that the indicator and listener hear only of real
        // changes.
        boolean changed = page != currentPage;
        currentPage = page;
        fillBuffer();
        if (changed) {
            if (indicator != null) {
                indicator.onSwitched(page);
            }
            if (viewSwitchListener != null) {
                viewSwitchListener.onViewSwitch(loadedViews.get(page), page);
            }
        }
    }

    private void snapToPage(int page) {
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Example: width 720, scrollX 500, target page 1 gives delta 220 and a 440 ms animation.
        // The duration is 2 ms per pixel, with at least 1.
        page = Math.max(0, Math.min(page, count - 1));
        nextPage = page;
        int delta = page * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, delta, 0, Math.max(1, Math.abs(delta) * 2));
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // postInvalidate asks for another frame, so computeScroll runs again until the
            // Scroller reports done.
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else if (nextPage != -1) {
            // nextPage is cleared before switchTo so the switch happens once per snap.
            int page = nextPage;
            nextPage = -1;
            switchTo(page);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Each child is measured exactly at this view's width, so one page fills the view.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, heightMeasureSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // EXACTLY keeps the given height, AT_MOST takes the tallest child capped by the limit, and
        // UNSPECIFIED takes the tallest child.
        if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(maxHeight, height);
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            height = maxHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < loadedViews.size(); i++) {
            // Example: at width 720, page 2 spans 1440 to 2160 in scroll coordinates.
            int left = loadedViews.keyAt(i) * width;
            View child = loadedViews.valueAt(i);
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Offsets from the old width no longer match the page positions, so the view jumps to the
        // current page without animating.
        scroller.forceFinished(true);
        nextPage = -1;
        scrollTo(currentPage * w, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getPageCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = x;
                // A touch that lands while a snap is still running is taken at once, so the user
                // catches the moving pager.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance is checked, in either direction.
                if (Math.abs(x - lastMotionX) > touchSlop) {
                    dragging = true;
                    lastMotionX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                releaseVelocity();
                break;
        }
        // Returning true takes the gesture from the child pages, and later events go to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int count = getPageCount();
        if (count == 0) {
            return false;
        }
        trackVelocity(ev);
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(x - lastMotionX) > touchSlop) {
                    dragging = true;
                    lastMotionX = x;
                }
                if (dragging) {
                    // Positive when the finger moves left, which scrolls toward higher pages.
                    int deltaX = (int) (lastMotionX - x);
                    lastMotionX = x;
                    int maxScroll = (count - 1) * getWidth();
                    // Clamped to the page strip. For example, 3 pages at width 720 allow 0 to
                    // 1440.
                    int scrollX = Math.max(0, Math.min(getScrollX() + deltaX, maxScroll));
                    scrollTo(scrollX, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    float velocityX = velocityTracker.getXVelocity();
                    // Positive velocity means the finger moved right, so the previous page is
                    // chosen. currentPage does not change during a drag, so a fling moves at most
                    // one page from it.
                    if (velocityX > SNAP_VELOCITY && currentPage > 0) {
                        snapToPage(currentPage - 1);
                    } else if (velocityX < -SNAP_VELOCITY && currentPage < count - 1) {
                        snapToPage(currentPage + 1);
                    } else {
                        // Too slow a release, or a fling past either end, settles on the nearest
                        // page instead.
                        snapToDestination();
                    }
                }
                dragging = false;
                releaseVelocity();
                break;
            case MotionEvent.ACTION_CANCEL:
                snapToDestination();
                dragging = false;
                releaseVelocity();
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private void snapToDestination() {
        int width = getWidth();
        if (width > 0) {
            // Rounds to the nearest page. For example, width 720 and scrollX 1000 give (1000 +
            // 360) / 720 = 1. At width 0, before layout, no snap is started.
            snapToPage((getScrollX() + width / 2) / width);
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            // Obtained lazily on the first event of a gesture and recycled on up or cancel.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void releaseVelocity() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
