/*
 * Pages gift fragments, one per gift page, and gives each fragment its page's gifts whenever it is
 * attached. The fragment and page lists are matched by index and replaced together through
 * updateData.
 */
package com.welvidor.natives.zcommon.chatroom.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.welvidor.natives.zcommon.chatroom.fragment.GiftFragment;
import com.welvidor.natives.zcommon.chatroom.ui.GiftView;

import java.util.List;

public class GiftPagerAdapter extends FragmentPagerAdapter {

    private String TAG = "GiftPageAdapter";

    private List<Fragment> fragments;
    private List<GiftView.GiftPage> giftViews;

    public GiftPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<GiftView.GiftPage> giftViews) {
        super(fm);
        this.fragments = fragments;
        this.giftViews = giftViews;
    }

    /**
     * Both lists must be the same length, since instantiateItem reads giftViews at each fragment's
     * position.
     */
    public void updateData(List<GiftView.GiftPage> giftViews, List<Fragment> fragments) {
        this.giftViews = giftViews;
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null == fragments ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return null == fragments || fragments.size() == 0 ? null : fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and re-instantiate every page after
        // notifyDataSetChanged, so instantiateItem runs again and passes the new gifts.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class can return a fragment it already finds in the FragmentManager instead of
        // calling getItem. The gifts are therefore set here on every attach, not in getItem.
        GiftFragment giftFragment = (GiftFragment) super.instantiateItem(container, position);
        giftFragment.setGifts(giftViews.get(position).getGifts());
        return giftFragment;
    }
}
