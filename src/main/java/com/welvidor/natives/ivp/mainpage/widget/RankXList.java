package com.welvidor.natives.ivp.mainpage.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.widget.ListFooterView;
import com.welvidor.natives.zcommon.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.xutils.common.util.LogUtil;

/**
 * List with a pull-down refresh header and a pull-up load-more footer, whose resting header height
 * is topViewHeight rather than zero, and which also reports finger direction to a
 * ScrollDirectionListener.
 */
public class RankXList extends ListView implements AbsListView.OnScrollListener {

    private final static int SCROLL_BACK_HEADER = 0;
    private final static int SCROLL_BACK_FOOTER = 1;

    private Context context;
    private int totalItemCount;
    private OnScrollListener scrollListener; // user's scroll event listener
    private IXListViewListener xListViewListener; // callback for refresh and load more
    private Scroller scroller; // used for scroll back
    private int scrollMode; // for scroller ,scroll back from header or footer.
    private static final float OFFSET_RADIO = 1.8f; // support iOS like pull
    private static final int SCROLL_MIN_LISTENER=20;
    private ListFooterView footerView;
    private XListViewHeader headerView;
    private TextView headerTime;
    private RelativeLayout headerContent;
    public int headerContentHeight;
    private boolean pullLoading;
    private float lastTouchY = -1;
    private boolean pullRefreshEnable = true;

    private boolean pullRefreshing = false;
    private boolean showing=true;
    private boolean callbackRunning=false;
    private boolean loadTriggered;
    private boolean footerAdded;

    private boolean hasHeader=false;

    private float lastRawY = -1;
    private  boolean scrollReady = false;
    private ScrollDirectionListener scrollDirectionListener;

    private int topViewMarginTop;
    private View topView; //to move
    private int topViewHeight;// ヘッダービューの高さ
    private int firstVisibleItem;
    private boolean pullLoadEnable;

    private float startY = -1;


    public interface ScrollDirectionListener {
        public void onScrollUp();

        public void onScrollDown();
    }

    public RankXList(Context context) {
        super(context);
        initView(context);
    }

    public RankXList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RankXList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    private void initView(Context context) {
        this.context = context;
        scroller = new Scroller(context, new DecelerateInterpolator());

        // Registers itself as the real scroll listener; outside listeners are held in
        // scrollListener and forwarded, so setOnScrollListener never replaces this one.
        super.setOnScrollListener(this);

        headerView = new XListViewHeader(context);
        headerContent = (RelativeLayout) headerView
                .findViewById(R.id.xlistview_header_content);
        headerTime = (TextView) headerView
                .findViewById(R.id.xlistview_header_time);
        addHeaderView(headerView);

        footerView = new ListFooterView(context);
        // The header content height is only known after the first layout, so it is captured once
        // and the listener is removed; until then headerContentHeight is 0 and refresh thresholds
        // fall back to topViewHeight alone.
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        headerContentHeight = headerContent.getHeight();
                        LogUtil.d("getFirstVisiblePosition():" +getFirstVisiblePosition());
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
    }
    /**
     * deltaY is added to the current footer margin; past 50 px the footer shows its release state
     * (1), otherwise normal (0), unless a load is already running.
     */
    private void updateFooterMargin(float deltaY) {
        int bottomMargin = footerView.getBottomMargin() + (int) deltaY;
        if (pullLoadEnable && !pullLoading) {
            if (bottomMargin > 50) {
                footerView.setState(1);
            } else {
                footerView.setState(0);
            }
        }
        footerView.setBottomMargin(bottomMargin);

    }
    private void notifyXScrolling() {
        if (scrollListener instanceof XScrollingListener) {
            ((XScrollingListener) scrollListener).onXScrolling(this);
        }
    }

    /**
     * Animates the header back: to headerContentHeight plus topViewMarginTop while refreshing and
     * pulled beyond the full header, else to topViewHeight. During a refresh, a header already
     * below topViewHeight is left alone.
     */
    private void resetHeaderHeight() {
        int height = headerView.getVisiableHeight();

        if (pullRefreshing && height < topViewHeight) {
            return;
        }
        int finalHeight = 0;

        if (pullRefreshing && height > topViewHeight+headerContentHeight) {
            finalHeight = headerContentHeight + topViewMarginTop;
        }
        else{
            finalHeight = topViewHeight;
        }

        scrollMode = SCROLL_BACK_HEADER;
        // Scroller animates from the current height to finalHeight over 400 ms; computeScroll
        // applies each step.
        scroller.startScroll(0, height, 0, finalHeight - height, 400);
        // trigger computeScroll
        invalidate();
    }
    private void resetFooterHeight() {
        int bottomMargin = footerView.getBottomMargin();
        if (bottomMargin > 0) {
            scrollMode = SCROLL_BACK_FOOTER;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
            invalidate();
        }
    }
    public void finishRefresh() {
        if (pullRefreshing == true) {
            pullRefreshing = false;
            resetHeaderHeight();
        }
    }
    private void startLoadMore() {
        pullLoading = true;
        footerView.setState(2);
        if (xListViewListener != null) {
            xListViewListener.onLoadMore();
        }
    }

    /**
     * Adds the pull distance to the header's visible height; state 1 means release will refresh,
     * once the header exceeds headerContentHeight plus topViewHeight.
     */
    public void updateHeaderHeight(float delta) {
        // headerViewの視認高さ
        headerView.setVisiableHeight((int) delta
                + headerView.getVisiableHeight());

        if (pullRefreshEnable && !pullRefreshing) {
            // headerView に全部表示された場合は、知らせて、いえば、リリースするには自動にrefresh。
            if (headerView.getVisiableHeight() > headerContentHeight+topViewHeight) {
                headerView.setState(1);

            } else {
                headerView.setState(0);

            }
        }
        // Keeps the list pinned to its first row while the header grows.
        setSelection(0);
    }
    /**
     * A child counts as at the top only when its top edge is at 0 or 1 px; a missing child is not
     * at the top.
     */
    public boolean isChildAtTop(int i) {
        boolean isTop = true;
        LogUtil.d(getFirstVisiblePosition()+":getFirstVisiblePosition()");
        View topChildView = getChildAt(i);
        if (topChildView != null) {
            if(topChildView.getTop()<=1&&topChildView.getTop()>=0)
        	  isTop=true;
            else
          	  isTop=false;
            LogUtil.d("topChildView.getTop()"+topChildView.getTop());
        } else {
            isTop = false;
        }

        return isTop;
    }

    public void updateHeaderTime() {
        Calendar c = Calendar.getInstance();
        // "hh" is a 12-hour clock with no AM/PM marker.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
        Date date = c.getTime();
        headerTime.setText(sdf.format(date));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawY = ev.getRawY();
                LogUtil.d("RankXList::::-----------------::::::::onInterceptTouchEvent"+String.valueOf(lastTouchY ));
                break;

            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Holds totalItemCount, not the visible count; the footer checks compare the last visible
        // position against totalItemCount - 1.
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
        this.firstVisibleItem=firstVisibleItem;
        LogUtil.d("onScroll() firstVisibleItem:"+firstVisibleItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }
    /**
     * lastTouchY is -1 after each gesture ends, so a move arriving without a down event starts
     * from its own position instead of jumping.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastTouchY == -1) {
            lastTouchY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getRawY();
                lastRawY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
        	/*
        	 * 手の動きverticalStep の方向を判定します
        	 */
                float deltaY = ev.getRawY() - lastRawY;
                LogUtil.d("RankXList::::::::::::mDeltaY" + deltaY);
                LogUtil.d("RankXList:::::::::::: ev.getRawY()" + ev.getRawY());
                LogUtil.d("RankXList:::::::::::: lastY" + ev.getRawY());
                lastRawY = ev.getRawY();

                // Only moves over 20 px per event report direction; onScrollDown fires only while
                // hidden and onScrollUp only while showing, so each callback fires once per state
                // change. scrollDirectionListener must be set before touches arrive.
                if (deltaY > SCROLL_MIN_LISTENER) {
                    LogUtil.d("RankXList::::::::::::mDeltaY>SCROLL_MIN_LISTENER" + deltaY);
                    if (!showing && !callbackRunning) {
                        callbackRunning = true;
                        scrollDirectionListener.onScrollDown();
                        callbackRunning = false;
                    }
                } else if (deltaY < -SCROLL_MIN_LISTENER) {
                    LogUtil.d("RankXList::::::::::::mDeltaY<-SCROLL_MIN_LISTENER" + deltaY);
                    if (showing && !callbackRunning) {
                        callbackRunning = true;
                        loadTriggered=true;
                        scrollDirectionListener.onScrollUp();
                        callbackRunning = false;
                    }
                }

                if(deltaY>0){
                    if(topViewMarginTop>=0&&topViewMarginTop<topViewHeight){
                        int stepY=Math.round(deltaY);
                    }
                    else{
                        // Pulling down while the top view is outside its range enables header
                        // pulling only after 300 ms; any upward move clears it at once.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                scrollReady=true;
                            }
                        }, 300);
                    }
                }
                else if(deltaY<0){
                    LogUtil.d("RankXList::::::::::::topViewMarginTop:"+String.valueOf(topViewMarginTop));
                    if(topViewMarginTop>0&&topViewMarginTop<=topViewHeight){
                        LogUtil.d("RankXList::::::::::::Math.round(mDeltaY):"+String.valueOf(Math.round(deltaY)));
                    }
                    scrollReady=false;

                }

                float deltaY1 = ev.getRawY() - lastTouchY;
                lastTouchY = ev.getRawY();

                LogUtil.d("mHeaderView.getVisiableHeight() > topViewHeight"+headerView.getVisiableHeight()+"---------"+topViewHeight);

                // Header pull needs the first row visible, a downward move, scrollReady set, and
                // either the first child flush at the top or the header already taller than its
                // resting height. Pull distance is divided by 1.8, e.g. 90 px of finger travel
                // grows the header by 50 px.
                if (getFirstVisiblePosition() == 0
                        && deltaY1 > 0&&scrollReady
                        && (isChildAtTop(0) || headerView
                        .getVisiableHeight() > topViewHeight)
                       ) {
                    // headerViewの視認高さを更新する
                    // refreshListViewの下方向のスライド状態が
                    updateHeaderHeight(deltaY1 / OFFSET_RADIO);
                    headerView.getmContainer().setVisibility(View.VISIBLE);
                    notifyXScrolling();

                } else if (getLastVisiblePosition() == totalItemCount - 1
                        && (footerView.getBottomMargin() > 0 || deltaY1 < 0)&&!scrollReady) {
                    // 最後のビューが表示される状態の場合に、上下にスライドしますAfooterViewの状態と更新します
                    updateFooterMargin(-deltaY1 / OFFSET_RADIO);
                }
                break;
            // Any non-down, non-move action, such as up or cancel, ends the gesture: refresh or
            // load more may start, then header or footer springs back.
            default:
                lastTouchY = -1; // reset
                if (getFirstVisiblePosition() == 0) {
                    // リリースするには、refreshListener を呼び出すためにに自動
                    if (pullRefreshEnable && !pullRefreshing
                            && headerView.getVisiableHeight() > topViewHeight+headerContentHeight) {
                        pullRefreshing = true;
                        headerView.setState(2);
                        if (xListViewListener != null) {
                            xListViewListener.onRefresh();
                        }
                    }
                    // Spring back runs only when the header is above its resting topViewHeight.
                    if (headerView.getVisiableHeight() > topViewHeight) {
                        resetHeaderHeight();
                    }
                } else if (getLastVisiblePosition() == totalItemCount - 1) {
                    // リリースするには、refreshListener を呼び出すためにに自動
                    if (pullLoadEnable && !pullLoading
                            && footerView.getBottomMargin() > 50) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added once, before the first adapter is set, so repeated setAdapter calls
        // do not stack footers.
        if(footerAdded==false){
            footerAdded=true;
            addFooterView(footerView);
        }
        super.setAdapter(adapter);
    }

    /**
     * The view argument is stored but the height always comes from the rank head dimension; the
     * margin starts equal to that height.
     */
    public void setTopView(View view){
        this.topView = view;
        topViewHeight=context.getResources().getDimensionPixelOffset(R.dimen.ivp_fragment_rank_head_height);

        topViewMarginTop=topViewHeight;
        LogUtil.d("RankXList----------------------topViewHeight:"+topViewHeight);
    }
    public void setIxListViewScrollListener(ScrollDirectionListener scrollDirectionListener) {
        this.scrollDirectionListener = scrollDirectionListener;
    }

    @Override
    public void computeScroll() {
        // Drives the scroll-back animation: each frame writes the scroller's value to the header
        // height or footer margin, depending on scrollMode.
        if (scroller.computeScrollOffset()) {
            if (scrollMode == SCROLL_BACK_HEADER) {
                headerView.setVisiableHeight(scroller.getCurrY());
            } else {
                footerView.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
            notifyXScrolling();
        }
        super.computeScroll();
    }

    public void setXListViewListener(IXListViewListener l) {
        xListViewListener = l;
    }
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (!pullLoadEnable) {
            footerView.hideContent();
            footerView.setOnClickListener(null);
        } else {
            pullLoading = false;
            footerView.showContent();
            footerView.setState(0);
        }
    }
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!pullRefreshEnable) { // disable, hide the content
            headerContent.setVisibility(View.INVISIBLE);
        } else {
            headerContent.setVisibility(View.VISIBLE);
        }
    }
    public interface IXListViewListener extends XListView.OnXListViewListener {
    }

    public interface XScrollingListener extends OnScrollListener {
        public void onXScrolling(View view);
    }
    public Scroller getmScroller(){
        return this.scroller;
    }
    public boolean isShowing() {
        return showing;
    }
    public void setShow(boolean show) {
        this.showing = show;
    }
    public ListFooterView getFooterView(){
        return footerView;
    }
    public void setTopViewMarginTop(int marginTop) {
        this.topViewMarginTop = marginTop;
    }
    public int getTopViewHeight() {
        return topViewHeight;
    }
    public int getTopViewMarginTop() {
        return topViewMarginTop;
    }
    public void setTopViewHeight(int topViewHeight) {
        this.topViewHeight = topViewHeight;
    }
    /**
     * Offset of the first row relative to topViewHeight; 0 when the first position is not visible.
     * Exactly at the top it returns topViewHeight; e.g. showing with the first child top at -30
     * gives 30, hidden with topViewHeight 200 and top -30 gives 170.
     */
    public int getScrollOffset() {
        int i = 0;
        if (getFirstVisiblePosition() == 0) {
            View localView = getChildAt(0);
            if (localView != null) {
                int j = localView.getTop();
                if (!showing) {
                    if (topViewHeight - Math.abs(j) == 0) {
                        i = topViewHeight;
                    } else {
                        i = topViewHeight- Math.abs(j);
                    }
                } else {
                    if (j == 0) {
                        i = topViewHeight;
                    } else {
                        i = j * -1;
                    }
                }
            }
        }
        return i;
    }
}
