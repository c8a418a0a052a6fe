/*
 * Serves web views the page has already built, so no views are created here. Each view is its own
 * key object and is matched by identity in isViewFromObject.
 */
package com.welvidor.natives.zcommon.pages;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * The mall page's web views as pager pages, titled from the page's tab titles.
 */
public class MallPagerAdapter extends PagerAdapter {

    private final MallPage page;

    public MallPagerAdapter(MallPage page) {
        this.page = page;
    }

    @Override
    public int getCount() {
        return page.pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // tabTitles needs at least as many entries as pages, or this throws.
        return page.tabTitles[position];
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = (View) page.pages.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in page.pages for reuse.
        container.removeView((View) object);
    }
}
