/*
 * Supplies the three page fragments of a pager (public chat, PrimaryChatFragment and audience) and
 * builds the matching tab header views. Each page fragment is created on its first request and
 * then reused from a field. Headers must be built with createTabView for positions 0, 1 and 2 in
 * that order before setSelectedTab is used, because the icon and title lists are filled by index.
 * The header at position 1 also holds a point view that animatePoint fades in and out.
 */
package com.welvidor.natives.zcommon.mobilegame.roomtab;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.chatroom.fragment.room.AudienceFragment;
import com.welvidor.natives.zcommon.chatroom.fragment.room.PrimaryChatFragment;
import com.welvidor.natives.zcommon.chatroom.fragment.room.PublicChatFragment;

import java.util.ArrayList;
import java.util.List;

public class RoomTabAdapter extends FragmentPagerAdapter {

    private PublicChatFragment publicFragment;
    private PrimaryChatFragment privateFragment;
    private AudienceFragment audienceFragment;
    /**
     * Filled by createTabView at the index equal to the tab position, parallel to titleViews.
     */
    private List<ImageView> iconViews = new ArrayList<>();
    private List<TextView> titleViews = new ArrayList<>();
    private Context context;
    private String[] titles;
    /**
     * Set only when the header for position 1 is created; it stays null before that.
     */
    private View pointView;
    /**
     * Created on the first animatePoint call and reused for later starts and cancels.
     */
    ObjectAnimator animator;

    /**
     * Its length fixes the tab count returned by getCount, and titles must have at least as many
     * entries.
     */
    private int[] tabIcons = {
            R.drawable.tab_public_icon_selector,
            R.drawable.tab_private_icon_selector,
            R.drawable.tab_audience_icon_selector};

    public RoomTabAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        this.titles = this.context.getResources().getStringArray(R.array.fruit_room_tab_titles);
    }

    public void setSelectedTab(int position) {
        // Requires a header view for every position up to getCount minus 1; exactly one tab ends
        // up selected, or none if the position is out of range.
        for (int i = 0; i <= this.getCount() - 1; i++) {
            if (i == position) {
                this.iconViews.get(i).setSelected(true);
                this.titleViews.get(i).setSelected(true);
            } else {
                this.iconViews.get(i).setSelected(false);
                this.titleViews.get(i).setSelected(false);
            }
        }
    }

    public void animatePoint(boolean reverse) {
        if (this.animator == null) {
            // Fades the point's alpha from 1 to 0; a repeat count of -1 repeats without end and
            // mode 2 reverses each cycle, so the point blinks until the animation is cancelled.
            this.animator = ObjectAnimator.ofFloat(this.pointView, "alpha", 1.0f, 0.0f);
            this.animator.setRepeatCount(-1);
            this.animator.setRepeatMode(2);
        }
        // True starts a one second cycle and false cancels it; both are posted to the point view's
        // queue, so they run on its UI thread after any pending work.
        if (reverse) {
            this.pointView.post(new Runnable() {
                @Override
                public void run() {
                    RoomTabAdapter.this.animator.setDuration(1000L).start();
                }
            });
        } else {
            this.pointView.post(new Runnable() {
                @Override
                public void run() {
                    RoomTabAdapter.this.animator.cancel();
                }
            });
        }

        // The point is shown when the animation starts and hidden when it ends; cancelling an
        // Animator also ends it, so stopping the animation hides the point.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {
                pointView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                pointView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public View createTabView(int position) {

        View tabView = LayoutInflater.from(this.context).inflate(
                R.layout.ivp_common_tab_web_room, null);
        TextView tv = (TextView) tabView.findViewById(R.id.ivp_common_tab_tv);
        // Only the second tab carries the point view used by animatePoint.
        if (position == 1) {
            pointView = tabView.findViewById(R.id.ivp_common_tab_point);
        }

        // Adding at an index needs every lower position to be present already, so headers must be
        // created in ascending order starting at 0.
        this.titleViews.add(position, tv);
        tv.setText(this.titles[position]);
        ImageView iv = (ImageView) tabView.findViewById(R.id.ivp_common_tab_iv);
        this.iconViews.add(position, iv);
        iv.setImageResource(this.tabIcons[position]);
        // The first tab starts out selected.
        if (position == 0) {
            this.iconViews.get(0).setSelected(true);
            this.titleViews.get(0).setSelected(true);
        }
        return tabView;
    }

    @Override
    public int getCount() {
        return this.tabIcons.length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Each known position returns the same fragment instance on every call, creating it on
        // first use.
        switch (position) {
            case 0:
                if (this.publicFragment == null) {
                    this.publicFragment = new PublicChatFragment();
                }
                fragment = this.publicFragment;
                break;
            case 1:
                if (this.privateFragment == null) {
                    this.privateFragment = new PrimaryChatFragment();
                }
                fragment = this.privateFragment;
                break;
            case 2:
                if (this.audienceFragment == null) {
                    this.audienceFragment = new AudienceFragment();
                }
                fragment = this.audienceFragment;
                break;
            default:
                // Positions outside 0 to 2 get a fresh empty fragment; getCount keeps the pager
                // from asking for them.
                fragment = new Fragment();
                break;
        }
        return fragment;
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter's default uses the position as the id, and the adapter also uses
        // that id in the tags of the fragments it adds.
        return super.getItemId(position);
    }

}
