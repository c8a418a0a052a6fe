/*
 * Stand-in for android.support.design.widget.TabLayout (design library 23+, not served by any
 * registry). A horizontal scroll view whose child 0 is the strip (a LinearLayout) of tab views
 * (each a LinearLayout holding the tab's text or custom view); a line under the selected tab shows
 * the selection. With setupWithViewPager the tabs are the pager adapter's page titles and follow
 * the pager both ways. No XML attributes are read: set modes and colours in code.
 */
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TabLayout extends HorizontalScrollView {
    public static final int MODE_SCROLLABLE = 0;
    public static final int MODE_FIXED = 1;

    private final LinearLayout mTabStrip;
    private final ArrayList<Tab> mTabs = new ArrayList<>();
    private Tab mSelectedTab;
    private int mMode = MODE_FIXED;
    private ColorStateList mTabTextColors;
    private final Paint mIndicatorPaint = new Paint();
    private int mIndicatorHeight;
    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    private DataSetObserver mPagerAdapterObserver;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabStrip = new LinearLayout(context);
        mTabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mIndicatorHeight = dp(2);
        // Fixed black here; the library takes the default indicator colour from the theme's accent
        // colour.
        mIndicatorPaint.setColor(0xFF000000);
        mTabTextColors = createColorStateList(0xFF757575, 0xFF000000);
    }

    public void setTabMode(int mode) {
        mMode = mode;
        setFillViewport(mode == MODE_FIXED);
        for (Tab tab : mTabs) {
            tab.mView.setMinimumWidth(mode == MODE_SCROLLABLE ? dp(72) : 0);
            tab.mView.setLayoutParams(createTabLayoutParams());
        }
    }

    public void setTabTextColors(int normalColor, int selectedColor) {
        mTabTextColors = createColorStateList(normalColor, selectedColor);
        for (Tab tab : mTabs) {
            tab.mTextView.setTextColor(mTabTextColors);
        }
    }

    public void setSelectedTabIndicatorColor(int color) {
        mIndicatorPaint.setColor(color);
        invalidate();
    }

    public void setSelectedTabIndicatorHeight(int height) {
        mIndicatorHeight = height;
        invalidate();
    }

    public int getTabCount() {
        return mTabs.size();
    }

    public Tab getTabAt(int index) {
        return index < 0 || index >= mTabs.size() ? null : mTabs.get(index);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            throw new IllegalArgumentException("ViewPager does not have a PagerAdapter set");
        }
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // This body and onPageScrollStateChanged are empty, so the indicator only jumps when a
            // page is selected; the library's listener moves the indicator and the scroll position
            // along with the swipe.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(getTabAt(position), false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        if (mPagerAdapter != null) {
            mPagerAdapter.unregisterDataSetObserver(mPagerAdapterObserver);
        }
        mPagerAdapter = adapter;
        if (mPagerAdapterObserver == null) {
            mPagerAdapterObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    setTabsFromPagerAdapter(mPagerAdapter);
                }
            };
        }
        adapter.registerDataSetObserver(mPagerAdapterObserver);
        setTabsFromPagerAdapter(adapter);
    }

    /** Makes one text tab per page title, selecting the pager's current page. */
    public void setTabsFromPagerAdapter(PagerAdapter adapter) {
        mTabStrip.removeAllViews();
        mTabs.clear();
        mSelectedTab = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            Tab tab = new Tab(i);
            tab.mTextView.setText(adapter.getPageTitle(i));
            mTabs.add(tab);
            mTabStrip.addView(tab.mView, createTabLayoutParams());
        }
        int current = mViewPager != null ? mViewPager.getCurrentItem() : 0;
        selectTab(getTabAt(current), false);
    }

    private void selectTab(Tab tab, boolean updatePager) {
        if (tab == mSelectedTab) {
            return;
        }
        if (mSelectedTab != null) {
            mSelectedTab.mView.setSelected(false);
        }
        mSelectedTab = tab;
        if (tab != null) {
            tab.mView.setSelected(true);
            if (mMode == MODE_SCROLLABLE && getWidth() > 0) {
                smoothScrollTo(tab.mView.getLeft() - (getWidth() - tab.mView.getWidth()) / 2, 0);
            }
            if (updatePager && mViewPager != null) {
                mViewPager.setCurrentItem(tab.mPosition);
            }
        }
        invalidate();
    }

    private LinearLayout.LayoutParams createTabLayoutParams() {
        return mMode == MODE_FIXED
                ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
    }

    private static ColorStateList createColorStateList(int normalColor, int selectedColor) {
        return new ColorStateList(
                new int[][] {new int[] {android.R.attr.state_selected}, new int[0]},
                new int[] {selectedColor, normalColor});
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mSelectedTab != null && mIndicatorHeight > 0) {
            View tabView = mSelectedTab.mView;
            int left = mTabStrip.getLeft() + tabView.getLeft();
            int right = mTabStrip.getLeft() + tabView.getRight();
            canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
        }
    }

    public final class Tab {
        final int mPosition;
        final LinearLayout mView;
        final TextView mTextView;

        Tab(int position) {
            mPosition = position;
            mView = new LinearLayout(getContext());
            mView.setOrientation(LinearLayout.VERTICAL);
            mView.setGravity(Gravity.CENTER);
            mView.setPadding(dp(12), 0, dp(12), 0);
            mView.setMinimumWidth(mMode == MODE_SCROLLABLE ? dp(72) : 0);
            mView.setOnClickListener(v -> select());
            mTextView = new TextView(getContext());
            mTextView.setGravity(Gravity.CENTER);
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mTextView.setTextColor(mTabTextColors);
            mView.addView(mTextView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /** Shows the given view in place of the tab's text. */
        public Tab setCustomView(View view) {
            // Unlike the library's Tab, which takes null and brings the text back, this removes
            // the text view for good, and a null view makes addView throw.
            mView.removeAllViews();
            mView.addView(view);
            return this;
        }

        public void select() {
            selectTab(this, true);
        }
    }
}
