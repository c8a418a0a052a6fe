/*
 * Serves a fixed list of fragments to a ViewPager by position, with page titles from a separate
 * array.
 */
package com.welvidor.natives.zcommon.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the message hall, one message fragment per tab, titled from setTitles.
 */
public class HallPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<? extends Fragment> fragments;
	private String[] titles;

	public HallPagerAdapter(FragmentManager fm, ArrayList<? extends Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	public void setTitles(String[] titles) {
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// setTitles must be called with at least getCount() titles before any title is asked for;
		// otherwise titles is null or too short and this throws.
		return titles[position];
	}
}
