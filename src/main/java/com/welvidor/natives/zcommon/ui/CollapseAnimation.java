package com.welvidor.natives.zcommon.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Shrinks a view's height from its current height to 0 over duration ms, then hides it (GONE)
 * and gives it back its original layout height.
 */
public class CollapseAnimation extends Animation {

	private final View view;
	private final int startHeight;
	private final int layoutHeight;

	public CollapseAnimation(View view, int duration) {
		this.view = view;
		// Read when the animation is built, so build it after layout. A view not yet laid out
		// reads 0 and is only hidden at the end.
		this.startHeight = view.getHeight();
		this.layoutHeight = view.getLayoutParams().height;
		setDuration(duration);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (interpolatedTime < 1.0f) {
			// For example, a start of 200 at time 0.25 gives 200 - 50 = 150.
			view.getLayoutParams().height = startHeight - (int) (startHeight * interpolatedTime);
		} else {
			view.setVisibility(View.GONE);
			// The original layout height is restored, so showing the view again lays it out as
			// before.
			view.getLayoutParams().height = layoutHeight;
		}
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
