/*
 * Pages through a caller-supplied list of views that are already built. The view for a page is
 * added to the ViewPager when the page is needed and removed when the pager drops it. Each view is
 * its own page key, and no pager state is saved or restored.
 */
package com.welvidor.natives.zcommon.chatroom.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class SimpleViewPagerAdapter extends PagerAdapter {

	public List<View> views;

	public SimpleViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	/**
	 * Removes the view from the pager, so it has no parent when instantiateItem adds it again; a
	 * view that still has a parent cannot be added.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));

	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position), 0);
		// The view itself becomes the page key that isViewFromObject matches by identity.
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	/**
	 * Returning null saves no state, so restoreState has nothing to read.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}

}
