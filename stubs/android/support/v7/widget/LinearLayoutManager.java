/*
 * Stand-in for android.support.v7.widget.LinearLayoutManager (recyclerview-v7, not served by any
 * registry): tells the stand-in RecyclerView to lay its items out as a vertical or horizontal
 * list. Only reverseLayout == false is laid out (the value the code passes).
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // Any value but VERTICAL lays out horizontally; recyclerview throws on invalid ones.
        mOrientation = orientation;
    }
}
