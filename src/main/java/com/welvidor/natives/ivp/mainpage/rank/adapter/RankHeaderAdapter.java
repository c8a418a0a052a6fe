/*
 * Drives the grid of tab headers at the top of the rank screen. Each header binds a title from
 * titles, an icon from iconRes at the same index, and red or default text color from the selected
 * flag in its RankHeaderItem. A tap first calls selectHeader, which moves the single selected
 * flag, records selectedIndex and rebinds all headers. It then tells the TabSelectListener which
 * position was chosen. The item count comes from titles, while iconRes and items each hold six
 * entries, so titles may have at most six elements.
 */
package com.welvidor.natives.ivp.mainpage.rank.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mainpage.listener.TabSelectListener;
import com.welvidor.natives.ivp.mainpage.model.RankHeaderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜界面顶部的Header
 * Adapter of the header RecyclerView in RankFragment
 */
public class RankHeaderAdapter extends RecyclerView.Adapter {


    /**
     * Indexed by position, so this order must match the title array and RankFragment's tab
     * constants, from lottery at 0 to collection at 5.
     */
    private int[] iconRes = {R.drawable.ivp_rank_header_lottery, R.drawable.ivp_rank_header_star,
            R.drawable.ivp_rank_header_gift, R.drawable.ivp_rank_header_week, R.drawable.ivp_rank_header_girl,
            R.drawable.ivp_rank_header_collection};
    private List<RankHeaderItem> items = new ArrayList<>();
    private int selectedIndex;
    private Context context;
    private String[] titles;
    private TabSelectListener listener;

    public RankHeaderAdapter(Context context, String[] titles, TabSelectListener listener) {
        this.titles = titles;
        this.context = context;
        this.listener = listener;
        // Item 0 starts selected, which matches the default selectedIndex of 0 and RankFragment
        // opening tab 0 at start.
        items.add(new RankHeaderItem(true));
        items.add(new RankHeaderItem(false));
        items.add(new RankHeaderItem(false));
        items.add(new RankHeaderItem(false));
        items.add(new RankHeaderItem(false));
        items.add(new RankHeaderItem(false));
    }

    /**
     * The old flag is cleared before the new one is set, so tapping the current header again just
     * sets the same flag back to true.
     */
    private void selectHeader(int position) {
        items.get(selectedIndex).setSelected(false);
        items.get(position).setSelected(true);
        selectedIndex = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count comes from titles, not from items or iconRes.
        return titles.length;
    }

    public HeaderViewHolder createHeader(ViewGroup parent, int viewType) {
        View itemView = View.inflate(parent.getContext(), R.layout.ivp_rank_item_title, null);
        HeaderViewHolder  holder = new HeaderViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHeader((HeaderViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHeader(parent, viewType);
    }

    /**
     * position is captured as final in the listener. That holds because every selection calls
     * notifyDataSetChanged, which rebinds each header with its current position.
     */
    public void bindHeader(HeaderViewHolder holder, final int position) {
        holder.title.setText(titles[position]);
        if (items.get(position).isSelected()) {
            holder.title.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.text_color));
        }
        holder.icon.setImageDrawable(context.getResources().getDrawable(iconRes[position]));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection state is updated before the listener runs, so the header highlight and
                // the fragment switch in RankFragment come from the same tap.
                selectHeader(position);
                listener.onTabSelected(position);
            }
        });
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.ivp_rank_item_iv);
            title = (TextView) itemView.findViewById(R.id.ivp_rank_item_tv);
        }
    }
}
