/*
 * WebView that drops any touch release arriving within 500 ms of the previous one, so quick
 * repeated taps reach the page only once.
 */
package com.welvidor.natives.zcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class CustomWebView extends WebView {

    /**
     * Wall-clock time in ms of the last ACTION_UP seen; starting at 0 lets the first release
     * through.
     */
    private long lastClickTime = 0;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            long curClickTime = System.currentTimeMillis();

            if ((curClickTime - lastClickTime) <= 500) {
                // Updated even for a dropped release, so taps 400 ms apart stay blocked after the
                // first one goes through.
                lastClickTime = curClickTime;
                // Returning true consumes the event, so WebView never gets this ACTION_UP even
                // though it got the ACTION_DOWN before it.
                return true;
            }

            lastClickTime = curClickTime;
        }

        return super.dispatchTouchEvent(ev);
    }
}
