/*
 * Serves the gift panel's pages to a ViewPager, one fragment per page, and pairs page i with gift
 * list i. instantiateItem pushes the gift list into the fragment each time it is called. Because
 * getItemPosition returns POSITION_NONE, the pager rebuilds its pages whenever the data set is
 * reported changed.
 */
package com.welvidor.natives.ivp.mobilelive.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import com.welvidor.natives.ivp.mobilelive.fragment.GiftPageFragment;
import com.welvidor.natives.zcommon.chatroom.entity.GiftInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物展示页卡
 */
public class GiftPageAdapter extends FragmentPagerAdapter {
    private List<Fragment> pages;
    private List<ArrayList<GiftInfo>> gifts;

    private String tag = "LiveRoomGiftPageAdapter";

    /**
     * 构造方法
     *
     * @param manager FragmentManager
     * @param p       List<Fragment>
     * @param g       List<ArrayList<GiftInfo>>
     */
    public GiftPageAdapter(FragmentManager manager, List<Fragment> p, List<ArrayList<GiftInfo>> g) {
        super(manager);
        pages = p;
        gifts = g;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public Fragment getItem(int index) {
        // When the page list is null or empty, getCount is 0, so the pager never asks for an item
        // and this null is not used.
        return pages == null || pages.size() == 0 ? null : pages.get(index);
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GiftPageFragment pageFragment = (GiftPageFragment) super.instantiateItem(container, position);
        // gifts must have at least as many entries as there are pages; a fragment that already
        // exists and is returned by the superclass gets its list set again.
        pageFragment.setGifts(gifts.get(position));
        return pageFragment;
    }
}
