package com.welvidor.natives.ivp.mainpage.rank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mainpage.entery.GirlBean;
import com.welvidor.natives.ivp.mainpage.listener.ItemClickListener;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.util.BadgeResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds ranking rows that are split into groups. A row whose bean has isShowGirlPic set starts a
 * group and shows an icon chosen by its gift serial. rankType, set through setData, decides how
 * each row is filled. With 0, the count text and nickname come from getCount and getNickname. With
 * 1, they come from getGiftNum and getNickName, and any other value leaves the count and name text
 * unchanged. getView writes back into the list's beans: it stores the composed count text with
 * setGiftTypeName and renumbers rank indexes within each group. Because of that, a bean's text is
 * built only on its first bind and reused on later binds. Taps go through the row's clickArea view
 * and go to the audience or host callback depending on rankType.
 */
public class RankGirlAdapter extends BaseAdapter {
    private Context context;
    private List<GirlBean> girls;
    private ItemClickListener itemClickListener;
    /**
     * Scratch value for the upward group search in getView; it is overwritten on every call.
     */
    private  int highlightPosition;
    String giftPrefix = "";
    /**
     * With 0, rows use the user getters and taps call itemAudienceClick. Any other value sends
     * taps to itemHostClick, but only 1 fills the text fields.
     */
    private  int rankType;
    public RankGirlAdapter(Context context, List<GirlBean> girls) {
        this.context = context;
        this.girls = girls;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The list and rankType are replaced together before the rebind, so no row is bound with the
     * new list under the old type.
     */
    public void setData(List<GirlBean> girls , int rankType) {
        this.girls = girls;
        this.rankType = rankType ;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(girls == null){
            girls = new ArrayList<GirlBean>();
        }
        return girls.size();
    }

    @Override
    public Object getItem(int position) {
        return girls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ivp_rank_girl_item, null);

            GirlViewHolder holder = new GirlViewHolder();
            holder.rankIcon = (ImageView) convertView.findViewById(R.id.iv_index);
            // The type icon and the click area exist only in the girl row layout; taps are
            // attached to clickArea, not to the whole row.
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.ivp_rank_girl_iv_type) ;
            holder.nickName = (TextView) convertView.findViewById(R.id.tv_nick_name);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.levelIcon = (ImageView) convertView.findViewById(R.id.iv_level);
            holder.countText = (TextView) convertView.findViewById(R.id.rank_colleciton_tv_count);
            holder.clickArea = convertView.findViewById(R.id.ivp_rank_girl_clickView) ;
            convertView.setTag(holder);
        }

        final GirlBean bean = girls.get(position);
        GirlViewHolder viewHolder = (GirlViewHolder) convertView.getTag();
        // 精灵礼物图标
        if(bean.isShowGirlPic()){
            // giftPrefix is an adapter field, so its value carries over into later rows bound
            // afterwards, and depends on bind order.
            viewHolder.typeIcon.setVisibility(View.VISIBLE);
            // When the serial matches none of the four strings, the icon stays transparent, so the
            // slot is visible but empty and giftPrefix is not changed.
            int icon = R.color.transparent ;
            // Each branch compares the serial as a string and sets an icon drawable and a prefix
            // together.
            if(bean.getGiftSn() != null && bean.getGiftSn().equals("1944")){
                icon =R.drawable.ivp_iv_rank_feng ;
                giftPrefix = "收到风精灵" ;
            }else if(bean.getGiftSn()!=null && bean.getGiftSn().equals("1945")){
                icon = R.drawable.ivp_iv_rank_hua ;
                giftPrefix = "收到花精灵" ;
            }else if(bean.getGiftSn() != null && bean.getGiftSn().equals("1946")){
                icon = R.drawable.ivp_iv_rank_xue ;
                giftPrefix = "收到雪精灵:" ;
            }else if(bean.getGiftSn() != null && bean.getGiftSn().equals("1947")){
                icon = R.drawable.ivp_iv_rank_yue ;
                giftPrefix = "收到月精灵:";
            }
            viewHolder.typeIcon.setImageResource(icon);
        }else{
            viewHolder.typeIcon.setVisibility(View.GONE);
        }

        if(rankType == 0){
            // The composed text is stored on the bean on its first bind, so later binds of the
            // same bean show the stored text even if giftPrefix has changed since.
            if(bean.getGiftTypeName() == null){
                viewHolder.countText.setText( giftPrefix+bean.getCount()+"个");
                bean.setGiftTypeName(giftPrefix + bean.getCount());
            }else{
                viewHolder.countText.setText(bean.getGiftTypeName());
            }

            viewHolder.nickName.setText(bean.getNickname());

        }else if(rankType == 1){
            // Reads getGiftNum and getNickName, which are different getters from the ones the
            // type-0 branch uses.
            if(bean.getGiftTypeName() == null){
                viewHolder.countText.setText( giftPrefix + bean.getGiftNum()+"个");
                bean.setGiftTypeName(giftPrefix + bean.getGiftNum());
            }else{
                viewHolder.countText.setText(bean.getGiftTypeName());
            }
            viewHolder.nickName.setText(bean.getNickName());
        }
        // Rows after their group's first row (the nearest row at or above that shows a picture)
        // are numbered from it: with that row at 2, position 5 gets rank 3. The first row keeps
        // its stored index.
        highlightPosition = position ;
        // The loop always stops at row 0, even when row 0 shows no picture, so rows before any
        // group start are numbered from row 0. For example, with group starts at 0 and 4, position
        // 6 stops at 4 and gets index 2.
        while (highlightPosition > 0 && !girls.get(highlightPosition).isShowGirlPic()) {
            highlightPosition-- ;
        }
        int index = position - highlightPosition ;
        // An index of 0 means this row starts its group, or is row 0, so the rankIndex already
        // stored on the bean is kept.
        if(index > 0){
            girls.get(position).setRankIndex(index);
        }


        // The badge uses the bean's rankIndex, not the position, so numbering restarts in each
        // group.
        viewHolder.rankIcon.setBackgroundResource(BadgeResources.getIndexIcon(girls.get(position).getRankIndex()));

        if (bean.getAvatar() == null || bean.getAvatar().equalsIgnoreCase("")) {
            viewHolder.avatar.setImageResource(R.drawable.ivp_common_defualt_avatar_48);
        } else {
            ImageLoader.bindWithOptions(viewHolder.avatar, bean.getAvatar(), ImageLoader.circularOptions);
        }

        // Uses the host level icon set, where the other rank adapters use the rich level set.
        viewHolder.levelIcon.setImageResource(BadgeResources.getHostLevelIcon(bean.getLevel()));

        // The listener is replaced on every bind and captures this row's bean; itemClickListener
        // must be set before a tap.
        viewHolder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user row (rankType 0) opens the user's profile, an emcee row the emcee's room
                // by uid turned into a string; a listener must be set first.
                if (rankType == 0) {
                    itemClickListener.itemAudienceClick(bean.getUid(), bean.getNickname());
                } else {
                    itemClickListener.itemHostClick( bean.getUid() + "");
                }
            }
        });
        return convertView;
    }


    public class GirlViewHolder {
        public ImageView rankIcon;
        public TextView countText;
        public TextView nickName;
        public ImageView levelIcon;
        public ImageView avatar;
        public ImageView typeIcon ;
        public View clickArea ;
    }
}
