/*
 * A fixed-minimum-height header for a pull-to-refresh list. It shows an arrow, a hint and a
 * spinner. setState moves it between normal, ready-to-release and refreshing. It rotates the arrow
 * up or down on the transitions and swaps arrow for spinner while refreshing. setVisiableHeight
 * resizes the container, never below its base height, and falls back to the normal state at that
 * height.
 */
package com.welvidor.natives.ivp.mainpage.widget;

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
    private LinearLayout headerContainer;
    private int state = 0;
    private ImageView arrowImage;
    private ProgressBar progressBar;
    private TextView hintText;
    /**
     * Serves both as rotation in degrees and as duration in milliseconds: a half turn over 180 ms.
     */
    private final int rotateAngle = 180;
    private Animation rotateUpAnim;
    private Animation rotateDownAnim;
    private int headerHeight;

    public XListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // The base height also becomes the container's initial layout height and the minimum in
        // setVisiableHeight.
        headerHeight = context.getResources().getDimensionPixelOffset(R.dimen.ivp_fragment_rank_head_height);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        headerContainer = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.ivp_common_xlistview_rank_header, null);
        addView(headerContainer, lp);
        // Bottom gravity keeps the container anchored to the lower edge of this layout.
        this.setGravity(Gravity.BOTTOM);

        arrowImage = (ImageView) findViewById(R.id.xlistview_header_arrow);
        hintText = (TextView) findViewById(R.id.xlistview_header_hint_textview);
        progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

        rotateUpAnim = new RotateAnimation(0, -1 * rotateAngle, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnim.setDuration(rotateAngle);
        // Fill-after holds the arrow in its rotated pose once the animation ends.
        rotateUpAnim.setFillAfter(true);
        rotateDownAnim = new RotateAnimation(-1 * rotateAngle, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnim.setDuration(rotateAngle);
        rotateDownAnim.setFillAfter(true);
        // The container starts hidden, and nothing in this class sets it back to VISIBLE.
        headerContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns the laid-out height, which is 0 before the first layout pass.
     */
    public int getVisiableHeight() {
        return headerContainer.getHeight();
    }

    public LinearLayout getmContainer() {
        return headerContainer;
    }

    // states: 0 normal, 1 ready to refresh on release, 2 refreshing
    public void setState(int state) {
        // Repeating a state does nothing, except that repeating state 0 re-hides the container.
        if (state == this.state) {
            if (this.state == 0) {
                headerContainer.setVisibility(INVISIBLE);
            }
            return;
        }

        // Refreshing hides the arrow and shows the spinner; both other states do the reverse.
        if (state == 2) {
            arrowImage.clearAnimation();
            arrowImage.setVisibility(INVISIBLE);
            progressBar.setVisibility(VISIBLE);
        } else {
            arrowImage.setVisibility(VISIBLE);
            progressBar.setVisibility(INVISIBLE);
        }

        switch (state) {
            case 0:
                // Leaving ready rotates the arrow back down; leaving refreshing only clears any
                // leftover rotation.
                if (this.state == 1) {
                    arrowImage.startAnimation(rotateDownAnim);
                }
                if (this.state == 2) {
                    arrowImage.clearAnimation();
                }
                hintText.setText(R.string.xlistview_header_hint_normal);
                headerContainer.setVisibility(View.INVISIBLE);
                break;
            case 2:
                hintText.setText(R.string.xlistview_header_hint_loading);
                break;
            case 1:
                if (this.state != 1) {
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(rotateUpAnim);
                    hintText.setText(R.string.xlistview_header_hint_ready);
                }
                break;
            default:
                break;
        }

        this.state = state;
    }

    /**
     * Heights below the base are raised to it. For example, with a base of 120px a request of 40px
     * becomes 120px and resets to state 0. A request of 200px keeps the current state.
     */
    public void setVisiableHeight(int height) {
        if (height < headerHeight) {
            height = headerHeight;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
        lp.height = height;
        headerContainer.setLayoutParams(lp);
        if (height == headerHeight){
            setState(0);
        }
    }
}
