/*
 * Stand-in for android.support.v7.widget.GridLayoutManager (recyclerview-v7, not served by any
 * registry): tells the stand-in RecyclerView to lay its items out in rows of spanCount equal cells.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.ViewGroup;

public class GridLayoutManager extends LinearLayoutManager {
    public GridLayoutManager(Context context, int spanCount) {
        super(context, VERTICAL, false);
        // A count below 1 is laid out as 1 here; recyclerview throws.
        mSpanCount = spanCount;
    }

    @Override
    ViewGroup.MarginLayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
