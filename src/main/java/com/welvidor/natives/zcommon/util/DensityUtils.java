package com.welvidor.natives.zcommon.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

/**
 * Screen sizes and view sizes in pixels.
 */
public class DensityUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static float dpToPx(Context context, float dp) {
		// Not rounded. For example, 10 dp at density 3.0 gives 30.0 px.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * The height the view wants, measured without limits (the view need not be laid out yet).
	 */
	public static int getViewHeight(View view) {
		measure(view);
		return view.getMeasuredHeight();
	}

	/**
	 * The size of a square-ish view: its height, measured as in getViewHeight.
	 */
	public static int getViewSize(View view) {
		return getViewHeight(view);
	}

	public static void setViewSize(View view, int width, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			// A view with no params gets plain LayoutParams, which have no margins, so a later
			// setMargins on it does nothing.
			params = new ViewGroup.LayoutParams(width, height);
		} else {
			params.width = width;
			params.height = height;
		}
		view.setLayoutParams(params);
	}

	/**
	 * Sets the margins of a view whose layout params are margin params.
	 */
	public static void setMargins(View view, int left, int top, int right, int bottom) {
		// Views with other param types are left unchanged, and no error is raised.
		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			params.setMargins(left, top, right, bottom);
			view.requestLayout();
		}
	}

	/**
	 * The height of the system navigation bar, 0 when the platform has none.
	 */
	public static int getNavigationBarHeight(Context context) {
		Resources resources = context.getResources();
		int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the resource does not exist.
		return id > 0 ? resources.getDimensionPixelSize(id) : 0;
	}

	private static void measure(View view) {
		// UNSPECIFIED with size 0 lets the view take its natural size. The measured size stays on
		// the view until the next layout pass.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
	}
}
