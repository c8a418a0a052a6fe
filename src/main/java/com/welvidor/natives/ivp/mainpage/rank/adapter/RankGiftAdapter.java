/*
 * Shows gift-rank rows, one for each entry in the user list. getCount turns a null user list into
 * an empty one and applies no cap. Each row reuses the collection row layout, hides the rank badge
 * and shows a circle background. In the avatar slot it loads the user's gift picture, whose URL is
 * built from CommonData.pngUrl and the gift serial. The count text combines the gift name and
 * number, and a tap passes the user's uid and nickname to the listener from setItemClickListener.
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
import com.welvidor.natives.ivp.mainpage.entery.RankGiftBean;
import com.welvidor.natives.ivp.mainpage.entery.RankGiftUserBean;
import com.welvidor.natives.ivp.mainpage.listener.ItemClickListener;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.util.BadgeResources;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

/**
 * Gift rank adapter; each row is a gift's top user, shown with that user's gift.
 */
public class RankGiftAdapter extends BaseAdapter {
    private Context context;
    private List<RankGiftUserBean> users;
    private List<RankGiftBean> gifts ;
    private ItemClickListener itemClickListener;
    /**
     * Used as the prefix of the debug log line that records each gift image URL before it loads.
     */
    private final String logTag = "RankGiftAdapter" ;
    public RankGiftAdapter(Context context, List<RankGiftUserBean> users , List<RankGiftBean> gifts) {
        this.context = context;
        this.users = users;
        this.gifts = gifts ;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Replaces both lists at once and asks the attached list to rebind, so rows never pair new
     * users with old gifts.
     */
    public void setData(List<RankGiftUserBean> users ,  List<RankGiftBean> gifts) {
        this.users = users;
        this.gifts = gifts ;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(users == null){
            users = new ArrayList<RankGiftUserBean>();
        }
        // Unlike CollectionRankAdapter there is no cap of ten, so every user in the list gets a
        // row.
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    private int lastIndex =  0;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Uses the same row layout as CollectionRankAdapter, and this holder also caches the
            // bg_circler view that the gift rows show.
            convertView = LayoutInflater.from(context).inflate(R.layout.ivp_rank_collection_item, null);
                GiftViewHolder holder = new GiftViewHolder();
                holder.rankIcon = (ImageView) convertView.findViewById(R.id.iv_index);
                holder.nickName = (TextView) convertView.findViewById(R.id.tv_nick_name);
                holder.circleBackground = (ImageView) convertView.findViewById(R.id.bg_circler) ;
                holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.levelIcon = (ImageView) convertView.findViewById(R.id.iv_level);
                holder.countText = (TextView) convertView.findViewById(R.id.rank_colleciton_tv_count);
                convertView.setTag(holder);
        }
        final RankGiftUserBean user = users.get(position);
        GiftViewHolder viewHolder = (GiftViewHolder) convertView.getTag();
        // These three view states are set on every bind, not only on inflate, so a recycled view
        // always ends up with the circle shown, the badge gone and a transparent avatar
        // background.
        viewHolder.circleBackground.setVisibility(View.VISIBLE);
        viewHolder.rankIcon.setVisibility(View.GONE);
        viewHolder.avatar.setBackgroundResource(R.color.transparent);
        // 在头像位置加载礼物图标
        // The icon is the user's own gift: gifts without users are skipped in the user list, so
        // position does not pair a user with gifts.get(position).
        if(user.getGiftSn() != null){
            // The URL is pngUrl followed by the gift serial and ".png". A serial of "12", for
            // example, gives pngUrl + "12.png". The same string is logged first.
            LogUtil.d(logTag + "-------:" + CommonData.pngUrl+user.getGiftSn()+".png");
            ImageLoader.bindWithOptions(viewHolder.avatar, CommonData.pngUrl+user.getGiftSn()+".png", ImageLoader.circularOptions);

        }

        // Name and number are joined with no separator: gift name X and number 3 give "送出X3个".
        viewHolder.countText.setText("送出" +user.getGiftName() + user.getGiftNum()+ "个");
        viewHolder.nickName.setText(user.getNickName());
        viewHolder.levelIcon.setImageResource(BadgeResources.getRichLevelIcon(user.getLevel()));
        // A new listener per bind captures the current user, so recycled rows report the user they
        // now display; itemClickListener must be set before a tap.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.itemAudienceClick(user.getUid(), user.getNickName());
            }
        });
        return convertView;
    }


    public class GiftViewHolder {
        public ImageView rankIcon;
        public ImageView circleBackground ;
        public TextView countText;
        public TextView nickName;
        public ImageView levelIcon;
        public ImageView avatar;
    }
}
