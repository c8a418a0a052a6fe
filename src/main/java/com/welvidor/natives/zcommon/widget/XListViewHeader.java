/*
 * Pull-to-refresh header whose visible height is set from outside, starting at 0. setState swaps
 * between the arrow and the progress bar, turns the arrow up or down with 180 ms rotations, and
 * sets the matching hint text. Calls with the current state are ignored.
 */
package com.welvidor.natives.zcommon.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;

public class XListViewHeader extends LinearLayout {
    /**
     * The state codes are 0 normal, 1 ready and 2 loading. The arrow shows in the first two, and
     * the progress bar shows only in loading.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    private LinearLayout headerView;
    private ImageView arrowView;
    private ProgressBar progressBar;
    private TextView hintView;

    private int state = STATE_NORMAL;

    private Animation rotateUp;
    private Animation rotateDown;

    private final int rotationDuration = 180;

    public XListViewHeader(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // A height of 0 hides the header content until setVisiableHeight grows it. BOTTOM gravity
        // keeps the content pinned to the bottom as it grows.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        headerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ivp_common_xlistview_header, null);
        addView(headerView, lp);
        setGravity(Gravity.BOTTOM);
        arrowView = (ImageView) findViewById(R.id.xlistview_header_arrow);
        hintView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
        progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

        rotateUp = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUp.setDuration(rotationDuration);
        // Fill-after keeps the arrow at its end angle after each rotation, and clearAnimation
        // returns it to the layout's orientation.
        rotateUp.setFillAfter(true);
        rotateDown = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDown.setDuration(rotationDuration);
        rotateDown.setFillAfter(true);
    }

    /**
     * Returns the content view's laid-out height, which can lag behind a just-set
     * setVisiableHeight value until the next layout pass.
     */
    public int getVisiableHeight() {
        return headerView.getHeight();
    }

    public void setState(int refreshing) {
        if (refreshing == state) {
            return;
        }
        if (refreshing == STATE_LOADING) {
            arrowView.clearAnimation();
            arrowView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            arrowView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
        switch (refreshing) {
            case STATE_NORMAL:
                // Coming back from READY rotates the arrow back down. Coming back from LOADING
                // leaves it at its unrotated layout angle.
                if (state == STATE_READY) {
                    arrowView.startAnimation(rotateDown);
                }
                if (state == STATE_LOADING) {
                    arrowView.clearAnimation();
                }
                hintView.setText(R.string.xlistview_header_hint_normal);
                break;
            case STATE_READY:
                if (state != STATE_READY) {
                    arrowView.clearAnimation();
                    arrowView.startAnimation(rotateUp);
                    hintView.setText(R.string.xlistview_header_hint_ready);
                }
                break;
            case STATE_LOADING:
                hintView.setText(R.string.xlistview_header_hint_loading);
                break;
        }
        state = refreshing;
    }

    public void setVisiableHeight(int height) {
        // Negative heights are clamped to 0, which fully collapses the header.
        if (height < 0)
            height = 0;
        LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
        lp.height = height;
        headerView.setLayoutParams(lp);
    }
}
