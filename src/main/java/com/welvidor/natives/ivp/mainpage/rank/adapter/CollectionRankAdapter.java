/*
 * Feeds a list of collection-rank rows and shows at most the first ten entries. getCount turns a
 * null list into an empty one and returns the smaller of ten and the list size. getView inflates a
 * row only when no recycled view is given, keeps its child views in a holder stored as the view's
 * tag, and then binds the rank badge, avatar, weekly score text, nickname and level icon for the
 * position. A tap on a row passes the entry's user id and nickname to the listener from
 * setItemClickListener, so that listener must be set before any row is tapped.
 */
package com.welvidor.natives.ivp.mainpage.rank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mainpage.entery.CollectionBean;
import com.welvidor.natives.ivp.mainpage.listener.ItemClickListener;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.util.BadgeResources;

import java.util.ArrayList;
import java.util.List;

public class CollectionRankAdapter extends BaseAdapter {
    private Context context;
    private List<CollectionBean> items;
    private ItemClickListener itemClickListener;

    public CollectionRankAdapter(Context context, List<CollectionBean> items) {
        this.context = context;
        this.items = items;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Swaps in the new list and calls notifyDataSetChanged so the attached list asks getCount
     * again and rebinds its visible rows.
     */
    public void setItems(List<CollectionBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(items == null){
            items = new ArrayList<CollectionBean>();
        }
        // With 25 entries this returns 10, and with 3 entries it returns 3, so getView is only
        // called for positions below maxCount.
        return Math.min(maxCount, items.size()) ;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a fresh row is inflated here; a recycled row already carries its holder in the
            // tag and skips every findViewById call.
            convertView = LayoutInflater.from(context).inflate(R.layout.ivp_rank_collection_item, null);
            CollectionViewHolder holder = new CollectionViewHolder();
            holder.rankIcon = (ImageView) convertView.findViewById(R.id.iv_index);
            holder.nickName = (TextView) convertView.findViewById(R.id.tv_nick_name);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.levelIcon = (ImageView) convertView.findViewById(R.id.iv_level);
            holder.countText = (TextView) convertView.findViewById(R.id.rank_colleciton_tv_count);
            convertView.setTag(holder);
        }

        final CollectionBean bean = items.get(position);
        CollectionViewHolder viewHolder = (CollectionViewHolder) convertView.getTag();
        // The badge comes from the row position, so rank follows list order: position 0 gets the
        // first index icon.
        viewHolder.rankIcon.setBackgroundResource(BadgeResources.getIndexIcon(position));
        // A null or empty avatar gets the bundled default drawable, and any other value is loaded
        // as a circular image.
        if (bean.getAvatar() == null || bean.getAvatar().equalsIgnoreCase("")) {
            viewHolder.avatar.setImageResource(R.drawable.ivp_common_defualt_avatar_48);
        } else {
            ImageLoader.bindWithOptions(viewHolder.avatar, bean.getAvatar(), ImageLoader.circularOptions);
        }
        viewHolder.countText.setText("本周积分" + bean.getScore() + "分");
        viewHolder.nickName.setText(bean.getNickname());
        viewHolder.levelIcon.setImageResource(BadgeResources.getRichLevelIcon(bean.getLevel()));
        // A new listener is attached on every bind and captures this row's bean, so a recycled
        // view always reports the entry it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.itemAudienceClick(bean.getUserId(), bean.getNickname());
            }
        });
        return convertView;
    }

    /**
     * The upper bound that getCount applies to the list size.
     */
    private final int maxCount = 10;

    public class CollectionViewHolder {
        public ImageView rankIcon;
        public TextView countText;
        public TextView nickName;
        public ImageView levelIcon;
        public ImageView avatar;
    }
}
