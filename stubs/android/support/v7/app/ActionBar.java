/*
 * Stand-in for android.support.v7.app.ActionBar (appcompat-v7, not served by any registry). It
 * hands on to the activity's framework action bar when the theme gives one, and does nothing
 * (height 0) when it does not.
 */
package android.support.v7.app;

import android.app.Activity;
import android.view.View;

public class ActionBar {
    private final Activity mActivity;

    /**
     * Unlike appcompat's abstract ActionBar, this wraps the activity and reads its framework bar
     * on each call.
     */
    public ActionBar(Activity activity) {
        mActivity = activity;
    }

    public void setTitle(CharSequence title) {
        android.app.ActionBar bar = mActivity.getActionBar();
        if (bar != null) {
            bar.setTitle(title);
        }
    }

    public void setTitle(int resId) {
        android.app.ActionBar bar = mActivity.getActionBar();
        if (bar != null) {
            bar.setTitle(resId);
        }
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
        android.app.ActionBar bar = mActivity.getActionBar();
        if (bar != null) {
            bar.setDisplayShowCustomEnabled(showCustom);
        }
    }

    public void setCustomView(View view, LayoutParams layoutParams) {
        android.app.ActionBar bar = mActivity.getActionBar();
        if (bar != null) {
            bar.setCustomView(view, layoutParams);
        }
    }

    public int getHeight() {
        android.app.ActionBar bar = mActivity.getActionBar();
        return bar == null ? 0 : bar.getHeight();
    }

    public static class LayoutParams extends android.app.ActionBar.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
