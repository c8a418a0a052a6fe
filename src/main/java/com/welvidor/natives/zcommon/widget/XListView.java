package com.welvidor.natives.zcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;

/**
 * List with a pull-down refresh header (XListViewHeader, resting height 0) and a pull-up load-more
 * footer (ListFooterView). The rank list variant is ivp.mainpage.widget.RankXList.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    private final static int SCROLL_BACK_HEADER = 0;
    private final static int SCROLL_BACK_FOOTER = 1;
    private final static int SCROLL_DURATION = 400;
    private final static int PULL_LOAD_MORE_DELTA = 50;
    /**
     * A finger move is divided by this before it reaches the header or footer, so a 90 px drag
     * opens the header by 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f; // support iOS like pull

    /**
     * -1 means no position is tracked yet. The next touch event records its raw Y, so that event's
     * delta is 0.
     */
    private float lastY = -1;
    private Scroller scroller; // used for scroll back
    private int scrollMode; // scroll back from header or footer
    private OnScrollListener scrollListener; // user's scroll event listener
    private OnXListViewListener xListViewListener; // callback for refresh and load more

    public XListViewHeader headerView;
    private View headerContent;
    private TextView headerTime;
    private int headerContentHeight;
    private boolean pullRefreshEnable = true;
    private boolean pullRefreshing = false;

    private ListFooterView footerView;
    private boolean pullLoadEnable;
    private boolean pullLoading;
    private boolean footerAdded;

    private int totalItemCount;

    public interface OnXListViewListener {
        public void onRefresh();

        public void onLoadMore();
    }

    public XListView(Context context) {
        super(context);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        // Registers itself as the real scroll listener; outside listeners are held in
        // scrollListener and forwarded.
        super.setOnScrollListener(this);

        headerView = new XListViewHeader(context);
        headerContent = headerView.findViewById(R.id.xlistview_header_content);
        headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
        addHeaderView(headerView);

        footerView = new ListFooterView(context);
        // Load more is off until setPullLoadEnable(true).
        footerView.hideContent();

        // The header content height is only known after the first layout.
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Until this runs, headerContentHeight is 0, so any visible header height
                        // counts as past the refresh threshold.
                        headerContentHeight = headerContent.getHeight();
                        // Runs once only. Later changes to the content height are not picked up.
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added once, before the first adapter is set.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!pullRefreshEnable) { // disable, hide the content
            headerContent.setVisibility(View.INVISIBLE);
        } else {
            headerContent.setVisibility(View.VISIBLE);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (!pullLoadEnable) {
            footerView.hideContent();
        } else {
            // Clears a load that was never stopped, so the next pull-up can start a new one.
            pullLoading = false;
            footerView.showContent();
            footerView.setState(0);
        }
    }

    public void stopRefresh() {
        if (pullRefreshing) {
            pullRefreshing = false;
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            footerView.setState(0);
        }
    }

    public boolean isRefreshing() {
        return pullRefreshing;
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    /**
     * Opens the given header to its full content height, as a refresh started from code shows it.
     */
    public void updateHeader(XListViewHeader header) {
        // Before the first layout headerContentHeight is 0, so this closes the header instead of
        // opening it.
        header.setVisiableHeight(headerContentHeight);
    }

    /**
     * Starts a refresh without a pull: the header shows loading and the listener's onRefresh runs.
     */
    public void startRefresh() {
        // The header height is not changed here. stopRefresh later animates whatever is visible
        // back to 0.
        pullRefreshing = true;
        headerView.setState(2);
        if (xListViewListener != null) {
            xListViewListener.onRefresh();
        }
    }

    public ListFooterView getFooterView() {
        return footerView;
    }

    public void setXListViewListener(OnXListViewListener l) {
        xListViewListener = l;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Only stored. The list's real listener stays this object, set through super in initView,
        // and calls are forwarded from there.
        scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The footer checks compare the last visible position against totalItemCount - 1.
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    private void updateHeaderHeight(float delta) {
        // delta is negative when the finger pushes back up, which shrinks the header.
        headerView.setVisiableHeight((int) delta + headerView.getVisiableHeight());
        if (pullRefreshEnable && !pullRefreshing) {
            // Past the full content height, releasing starts a refresh.
            if (headerView.getVisiableHeight() > headerContentHeight) {
                headerView.setState(1);
            } else {
                headerView.setState(0);
            }
        }
        // Keeps the list pinned to the top while the header grows, so rows do not scroll under the
        // finger.
        setSelection(0); // scroll to top each time
    }

    /**
     * Animates the header back: to its content height while refreshing, else to 0.
     */
    private void resetHeaderHeight() {
        int height = headerView.getVisiableHeight();
        if (height == 0) // not visible
            return;
        // refreshing and header isn't shown fully, do nothing
        if (pullRefreshing && height <= headerContentHeight) {
            return;
        }
        int finalHeight = 0;
        if (pullRefreshing && height > headerContentHeight) {
            finalHeight = headerContentHeight;
        }
        scrollMode = SCROLL_BACK_HEADER;
        // The scroller's y is the header height, not a scroll offset; computeScroll copies it into
        // the header. For example, height 300 with content 120 while refreshing scrolls by -180
        // over 400 ms.
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        // trigger computeScroll
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        // A pull-up is kept as the footer's bottom margin. More than 50 px of margin at release
        // starts a load.
        int height = footerView.getBottomMargin() + (int) delta;
        if (pullLoadEnable && !pullLoading) {
            if (height > PULL_LOAD_MORE_DELTA) {
                footerView.setState(1);
            } else {
                footerView.setState(0);
            }
        }
        footerView.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = footerView.getBottomMargin();
        // Only a positive margin animates back; 0 or less is left as it is.
        if (bottomMargin > 0) {
            scrollMode = SCROLL_BACK_FOOTER;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startLoadMore() {
        pullLoading = true;
        footerView.setState(2);
        if (xListViewListener != null) {
            xListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        // getAction keeps the pointer index in its upper bits, so secondary-pointer actions fall
        // to default and end the pull the way UP does.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header is checked first. When the first row shows and the header is closed,
                // a pull up falls through to the footer check.
                if (getFirstVisiblePosition() == 0
                        && (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
                    // the first item is showing, header has shown or pull down
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (getLastVisiblePosition() == totalItemCount - 1
                        && (footerView.getBottomMargin() > 0 || deltaY < 0)) {
                    // last item, already pulled up or want to pull up
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // UP, CANCEL and every other action end the pull here.
                lastY = -1; // reset
                if (getFirstVisiblePosition() == 0) {
                    // invoke refresh
                    if (pullRefreshEnable && !pullRefreshing
                            && headerView.getVisiableHeight() > headerContentHeight) {
                        // The same steps as startRefresh. Setting pullRefreshing first makes
                        // resetHeaderHeight settle at the content height instead of closing.
                        pullRefreshing = true;
                        headerView.setState(2);
                        if (xListViewListener != null) {
                            xListViewListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                } else if (getLastVisiblePosition() == totalItemCount - 1) {
                    // invoke load more
                    if (pullLoadEnable && !pullLoading
                            && footerView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The list still gets every event, so ordinary scrolling goes on during a pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (scrollMode == SCROLL_BACK_HEADER) {
                // The header mode writes the visible height; the footer mode writes the bottom
                // margin.
                headerView.setVisiableHeight(scroller.getCurrY());
            } else {
                footerView.setBottomMargin(scroller.getCurrY());
            }
            // Keeps redrawing until the scroller finishes, because each frame moves one more step.
            postInvalidate();
        }
        super.computeScroll();
    }
}
