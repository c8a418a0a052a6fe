package com.welvidor.natives.zcommon.chatroom.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Pages of an emotion ViewFlow: each item is one ready-made page view (the context is not
 * needed for that).
 */
public class EmotionPagerAdapter extends BaseAdapter {

    private final List<View> pages;

    public EmotionPagerAdapter(Context context, List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object getItem(int position) {
        return pages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when pages are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and the same stored page view is returned each time, so a page
        // view must belong to only one position.
        return pages.get(position);
    }
}
