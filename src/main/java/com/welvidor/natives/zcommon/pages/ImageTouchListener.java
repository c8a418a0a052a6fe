package com.welvidor.natives.zcommon.pages;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touches on the rank page's activity banner: the press point is kept, and a release away from
 * it (the list was dragged) is taken, so only a tap opens the activity.
 */
public class ImageTouchListener implements View.OnTouchListener {

    private final RankPage page;

    public ImageTouchListener(RankPage page) {
        this.page = page;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                page.touchStartX = event.getX();
                page.touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // The platform's scaled distance a finger may wander and still count as a tap.
                int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - page.touchStartX) > slop
                        || Math.abs(event.getY() - page.touchStartY) > slop) {
                    // Returning true consumes the release, so the click listener never runs.
                    // Unpressing clears the pressed look.
                    v.setPressed(false);
                    return true;
                }
                break;
        }
        // Presses and other events are not consumed, so the view still shows its pressed state.
        return false;
    }
}
