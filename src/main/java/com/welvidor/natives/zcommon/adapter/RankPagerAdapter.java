package com.welvidor.natives.zcommon.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the wealth rank screen, one rank fragment per category. setFragments swaps in a new
 * set of fragments (day, week or month).
 */
public class RankPagerAdapter extends FragmentPagerAdapter {
	private ArrayList fragments;

	public RankPagerAdapter(FragmentManager fm, ArrayList fragments) {
		super(fm);
		this.fragments = fragments;
	}

	public void setFragments(ArrayList fragments) {
		this.fragments = fragments;
		// Together with POSITION_NONE, this makes the pager drop the old pages.
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return (Fragment) fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	/**
	 * Each fragment gets its own id, so a swapped-in fragment is added instead of the old one
	 * being reattached.
	 */
	@Override
	public long getItemId(int position) {
		return System.identityHashCode(fragments.get(position));
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page counts as gone on notifyDataSetChanged, so the pager rebuilds all pages after
		// setFragments.
		return POSITION_NONE;
	}
}
