/*
 * Shows every item of a ListAdapter side by side in one LinearLayout inside a horizontal scroll
 * view. One data-set observer rebuilds the whole row on each change or invalidation. setAdapter
 * moves that observer from the old adapter to the new one and then rebuilds.
 */
package com.welvidor.natives.zcommon.chatroom.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A list that lays its adapter's views out in one horizontally scrolling row.
 */
public class HorizontalListView extends HorizontalScrollView {

    private LinearLayout row;
    private ListAdapter adapter;
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The row is the scroll view's single child, since HorizontalScrollView accepts only one.
        // Its WRAP_CONTENT width lets it grow wider than the screen, which is what makes it
        // scroll.
        addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering first stops a replaced adapter from still rebuilding this row when its
        // data changes.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        fillRow();
    }

    private void fillRow() {
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each view is made anew with a null convertView, so nothing is recycled and every
            // item is built at once. An adapter with zero items, or no adapter, leaves the row
            // empty.
            row.addView(adapter.getView(i, null, row));
        }
    }
}
