/*
 * Supplies the live hall pages: one HostListFragment per entry in the main_page_live string array.
 * Each page gets the user's uid, an empty session id and a tab id taken from one of two fixed
 * three-entry tables, chosen by ProtocolUtils.fromType.
 */
package com.welvidor.natives.ivp.mainpage.live.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mainpage.hostlist.HostListFragment;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.util.ProtocolUtils;

public class LivePagerAdapter extends FragmentPagerAdapter {
    /**
     * Positions index these tables directly, so the title array must have at most three entries;
     * only the third tab id differs between them.
     */
    private final int[] tabIdsPrimary = {4, 1, 5};
    private final int[] tabIdsAlternate = {4, 1, 3};

    private Context context;
    private String[] titles;

    public LivePagerAdapter(FragmentManager pFm, Context pContext) {
        super(pFm);
        context = pContext;
        titles = context.getResources().getStringArray(R.array.main_page_live);
    }

    /**
     * With fromType 1114, position 2 yields tab id 3 instead of 5, while positions 0 and 1 give 4
     * and 1 either way.
     */
    private int getTabId(int pos) {
        return ProtocolUtils.fromType == 1114
            ? tabIdsAlternate[pos] : tabIdsPrimary[pos];
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment for the position exists yet, so
        // the uid is fixed when the page is first created.
        Fragment fragment = new HostListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("userId", CommonData.getUserInfo(context).uid);
        bundle.putString("sessionId", "");
        bundle.putInt("tab_index", getTabId(position));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
