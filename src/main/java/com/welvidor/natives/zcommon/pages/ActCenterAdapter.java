/*
 * Adapts the page's shared list for a list view: count and items are read straight from page.list,
 * which the page's handler refills, so the adapter keeps no copy and must be notified after each
 * change. Rows are inflated once and reused through a ViewHolder tag. Each bind sets the texts,
 * starts the icon load and replaces the tap listener, so a reused row opens the entry it now
 * shows.
 */
package com.welvidor.natives.zcommon.pages;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.IvpWebViewActivity;
import com.welvidor.natives.zcommon.entity.ActivitiesInfo;
import com.welvidor.natives.zcommon.image.ImageLoader;

/**
 * The activity centre's rows (ActivitiesInfo of the page's list): icon, name and update time. A
 * tap opens the activity's page under its name.
 */
public class ActCenterAdapter extends BaseAdapter {

    private final ActCenterPage page;

    public ActCenterAdapter(ActCenterPage page) {
        this.page = page;
    }

    @Override
    public int getCount() {
        return page.list.size();
    }

    @Override
    public Object getItem(int position) {
        return page.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across a refill of the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse, so the layout is inflated with the
        // parent for its layout params but not attached, and its views are found once and kept in
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(page.activity).inflate(R.layout.ivp_h7b_act_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_h7b_actIcon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_h7b_actName);
            holder.time = (TextView) convertView.findViewById(R.id.tv_h7b_actTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the click listener below can capture it; the cast expects every list element to
        // be an ActivitiesInfo.
        final ActivitiesInfo info = (ActivitiesInfo) page.list.get(position);
        holder.name.setText(info.getActivityName());
        holder.time.setText(info.getUpdateTime());
        ImageLoader.bindWithOptions(holder.icon, info.getIcon(), ImageLoader.activeOptions);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(page.activity, IvpWebViewActivity.class);
                intent.putExtra("title", info.getActivityName());
                intent.putExtra("actUrl", info.getActivityUrl());
                page.activity.startActivity(intent);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView time;
    }
}
