/*
 * Stand-in for android.support.v7.widget.RecyclerView (recyclerview-v7, not served by any
 * registry). It creates one holder per adapter item (no recycling), binds them all and lays them
 * out in lines as its layout manager says: a vertical or horizontal list, or a grid of spanCount
 * cells per line. A drag scrolls it along that direction. notifyDataSetChanged binds the items
 * again at the next layout, creating or dropping holders as the count changes. Without a layout
 * manager it shows nothing, as the real one does. No XML attributes are read.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;

/**
 * Measures every bound holder in lines as wide as the layout manager's span count, sizes itself
 * from their total, and keeps the excess as the scroll range that layout and drags clamp to. A
 * change of data or layout manager sets a flag so that the next measure rebinds the holders, and a
 * pending scroll position is applied in onLayout. Scrolling moves the view's own scroll offset, so
 * getScrollX and getScrollY report it. RecyclerView differs here: it offsets its children and
 * ignores scrollTo.
 */
public class RecyclerView extends ViewGroup {
    private Adapter mAdapter;
    private LayoutManager mLayout;
    private final ArrayList<ViewHolder> mHolders = new ArrayList<>();
    private boolean mDataChanged;
    private int mScrollRange;
    private int mPendingScrollPosition = -1;
    private final int mTouchSlop;
    private boolean mIsBeingDragged;
    private float mInitialMotion;
    private float mLastMotion;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        mDataChanged = true;
        requestLayout();
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mRecyclerViews.remove(this);
        }
        removeAllViews();
        mHolders.clear();
        scrollTo(0, 0);
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mRecyclerViews.add(this);
        }
        mDataChanged = true;
        requestLayout();
    }

    /** Scrolls just far enough to show the item at the given position. */
    public void scrollToPosition(int position) {
        mPendingScrollPosition = position;
        requestLayout();
    }

    /**
     * Jumps at once, unlike RecyclerView, which animates the scroll.
     */
    public void smoothScrollToPosition(int position) {
        scrollToPosition(position);
    }

    private boolean isVertical() {
        return mLayout == null || mLayout.mOrientation == LinearLayoutManager.VERTICAL;
    }

    /** Creates, binds and drops holders so there is one bound holder per adapter item. */
    private void bindHolders() {
        mDataChanged = false;
        int count = mAdapter == null || mLayout == null ? 0 : mAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            int type = mAdapter.getItemViewType(i);
            ViewHolder holder = i < mHolders.size() ? mHolders.get(i) : null;
            if (holder == null || holder.mItemViewType != type) {
                ViewHolder created = mAdapter.onCreateViewHolder(this, type);
                created.mItemViewType = type;
                ViewGroup.LayoutParams lp = created.itemView.getLayoutParams();
                if (!checkLayoutParams(lp)) {
                    lp = lp == null ? generateDefaultLayoutParams() : generateLayoutParams(lp);
                }
                if (holder != null) {
                    removeViewInLayout(holder.itemView);
                    mHolders.set(i, created);
                } else {
                    mHolders.add(created);
                }
                addViewInLayout(created.itemView, i, lp, true);
                holder = created;
            }
            holder.mPosition = i;
            mAdapter.onBindViewHolder(holder, i);
        }
        while (mHolders.size() > count) {
            removeViewInLayout(mHolders.remove(mHolders.size() - 1).itemView);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mDataChanged) {
            bindHolders();
        }
        boolean vertical = isVertical();
        int spans = mLayout == null ? 1 : Math.max(1, mLayout.mSpanCount);
        int crossSpec = vertical ? widthSpec : heightSpec;
        int crossPadding = vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int crossMode = MeasureSpec.getMode(crossSpec);
        int crossAvail = Math.max(0, MeasureSpec.getSize(crossSpec) - crossPadding);
        int cellSpec = MeasureSpec.makeMeasureSpec(crossAvail / spans,
                crossMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY);
        int contentMain = 0;
        int contentCross = 0;
        int lineMain = 0;
        for (int i = 0; i < mHolders.size(); i++) {
            View child = mHolders.get(i).itemView;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            if (vertical) {
                child.measure(getChildMeasureSpec(cellSpec, lp.leftMargin + lp.rightMargin, lp.width),
                        mainSpec(lp.height));
                lineMain = Math.max(lineMain, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                contentCross = Math.max(contentCross, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            } else {
                child.measure(mainSpec(lp.width),
                        getChildMeasureSpec(cellSpec, lp.topMargin + lp.bottomMargin, lp.height));
                lineMain = Math.max(lineMain, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                contentCross = Math.max(contentCross, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
            if (i % spans == spans - 1 || i == mHolders.size() - 1) {
                contentMain += lineMain;
                lineMain = 0;
            }
        }
        if (spans > 1) {
            contentCross = crossAvail;
        }
        int mainPadding = vertical ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        int mainSize = resolveSize(contentMain + mainPadding, vertical ? heightSpec : widthSpec);
        int crossSize = resolveSize(contentCross + crossPadding, crossSpec);
        mScrollRange = Math.max(0, contentMain + mainPadding - mainSize);
        if (vertical) {
            setMeasuredDimension(crossSize, mainSize);
        } else {
            setMeasuredDimension(mainSize, crossSize);
        }
    }

    private static int mainSpec(int size) {
        return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean vertical = isVertical();
        int spans = mLayout == null ? 1 : Math.max(1, mLayout.mSpanCount);
        int crossStart = vertical ? getPaddingLeft() : getPaddingTop();
        int crossAvail = vertical ? r - l - getPaddingLeft() - getPaddingRight() : b - t - getPaddingTop() - getPaddingBottom();
        int cell = crossAvail / spans;
        int mainPos = vertical ? getPaddingTop() : getPaddingLeft();
        int lineMain = 0;
        int viewport = vertical ? b - t : r - l;
        int scroll = vertical ? getScrollY() : getScrollX();
        for (int i = 0; i < mHolders.size(); i++) {
            View child = mHolders.get(i).itemView;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int crossPos = crossStart + (i % spans) * cell;
            int left;
            int top;
            int childMain;
            if (vertical) {
                left = crossPos + lp.leftMargin;
                top = mainPos + lp.topMargin;
                childMain = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            } else {
                left = mainPos + lp.leftMargin;
                top = crossPos + lp.topMargin;
                childMain = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            lineMain = Math.max(lineMain, childMain);
            if (i == mPendingScrollPosition || (mPendingScrollPosition >= mHolders.size() && i == mHolders.size() - 1)) {
                if (mainPos < scroll) {
                    scroll = mainPos;
                } else if (mainPos + childMain > scroll + viewport) {
                    scroll = mainPos + childMain - viewport;
                }
            }
            if (i % spans == spans - 1) {
                mainPos += lineMain;
                lineMain = 0;
            }
        }
        mPendingScrollPosition = -1;
        scrollMainTo(scroll);
    }

    private void scrollMainTo(int offset) {
        offset = Math.max(0, Math.min(offset, mScrollRange));
        if (isVertical()) {
            scrollTo(0, offset);
        } else {
            scrollTo(offset, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float pos = isVertical() ? ev.getY() : ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotion = mLastMotion = pos;
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(pos);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mScrollRange <= 0) {
            return false;
        }
        float pos = isVertical() ? ev.getY() : ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotion = mLastMotion = pos;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(pos);
                if (mIsBeingDragged) {
                    int current = isVertical() ? getScrollY() : getScrollX();
                    scrollMainTo((int) (current + mLastMotion - pos));
                    mLastMotion = pos;
                }
                break;
            // Release only ends the drag, whereas RecyclerView would also fling with the release
            // velocity.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return true;
    }

    private void startDragIfNeeded(float pos) {
        if (!mIsBeingDragged && mScrollRange > 0 && Math.abs(pos - mInitialMotion) > mTouchSlop) {
            mIsBeingDragged = true;
            mLastMotion = pos;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Without a layout manager this stub gives wrap-content margin params, where RecyclerView
        // throws IllegalStateException.
        return mLayout != null ? mLayout.generateDefaultLayoutParams()
                : new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final ArrayList<RecyclerView> mRecyclerViews = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView recyclerView : mRecyclerViews) {
                recyclerView.mDataChanged = true;
                recyclerView.requestLayout();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = -1;
        int mItemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    /** Says how items are laid out: LinearLayoutManager (a list) or GridLayoutManager. */
    public abstract static class LayoutManager {
        int mOrientation = LinearLayoutManager.VERTICAL;
        int mSpanCount = 1;

        MarginLayoutParams generateDefaultLayoutParams() {
            return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
    }
}
