/*
 * Forwards every change of the scroll offset, as the new horizontal offset only, to at most one
 * listener set through setOnScrollListener; with no listener set, scrolling behaves as in the
 * platform widget.
 */
package com.welvidor.natives.zcommon.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports its horizontal scroll position to a listener.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public interface OnScrollListener {
		void onScrollChanged(int scrollX);
	}

	private OnScrollListener listener;

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			// Only the new x offset is passed on; the vertical and previous offsets are dropped.
			listener.onScrollChanged(l);
		}
	}
}
