package com.welvidor.natives.zcommon.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * The strip of column titles over a pager; it scrolls sideways (smoothScrollTo) to keep the
 * selected column in view.
 */
public class IndicatorView extends HorizontalScrollView {

	public IndicatorView(Context context) {
		super(context);
	}

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Takes the container of the column views; the strip is at least one screen wide, so a few
	 * columns start at its left edge and the rest scroll in.
	 */
	public void bind(Activity activity, int screenWidth, LinearLayout columns) {
		// Only a minimum, so more columns make the strip wider than the screen and scrollable. For
		// example, three 200-pixel columns on a 1080-pixel screen still fill 1080.
		columns.setMinimumWidth(screenWidth);
	}
}
