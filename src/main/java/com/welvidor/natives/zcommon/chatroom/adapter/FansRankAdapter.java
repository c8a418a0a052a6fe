/*
 * Shows a fan ranking list holding one or more groups, each starting at a row whose rank index is
 * 0 and titled hour, day, week or month by its type. setFans replaces the backing list and
 * refreshes the view. getView binds each row through a view holder kept in the row's tag, shows a
 * group header only on a group's first row, and hides the divider where the next row opens a new
 * group or the list ends. Rank, level and VIP icons come from BadgeResources lookups, and avatars
 * come from ImageLoader with circular options.
 */
package com.welvidor.natives.zcommon.chatroom.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.chatroom.entity.FansRankResponseInfo;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.util.BadgeResources;
import com.welvidor.natives.zcommon.util.DebugLog;

import java.util.ArrayList;

public class FansRankAdapter extends BaseAdapter {

    /**
     * setFans copies entries into this list rather than keeping the caller's list.
     */
    private ArrayList<FansRankResponseInfo> fansList = new ArrayList<FansRankResponseInfo>();

    private Activity activity;

    public FansRankAdapter(Activity activity) {
        this.activity = activity;
    }
    
    public void loadAvatar(ImageView imageView, String avatarUrl) {
        ImageLoader.bindWithOptions(imageView, avatarUrl, ImageLoader.circularOptions);
    }

    /**
     * Clears the list and then copies in every entry from list, which must not be null.
     * notifyDataSetChanged makes the ListView bind its visible rows again.
     */
    public void setFans(ArrayList<FansRankResponseInfo> list) {

        if (!fansList.isEmpty()) {
            fansList.clear();
        }
        fansList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fansList.size();
    }

    @Override
    public Object getItem(int position) {
        return fansList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a newly inflated row looks up its child views; the holder stored in its tag serves
        // every later reuse of that row.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.ivp_common_rank_honor_fans_item, null);
            FansRankViewHolder fansRankViewHolder = new FansRankViewHolder();
            fansRankViewHolder.rankTitle = (RelativeLayout) convertView.findViewById(R.id.rl_rank_title);
            fansRankViewHolder.rankImg = (ImageView) convertView.findViewById(R.id.iv_rank_img);
            fansRankViewHolder.divider = (ImageView) convertView.findViewById(R.id.iv_fans_item_divider);
            fansRankViewHolder.rankDesc = (TextView) convertView.findViewById(R.id.tv_rank_desc);
            fansRankViewHolder.indexImg = (ImageView) convertView.findViewById(R.id.iv_index);
            fansRankViewHolder.nickName = (TextView) convertView.findViewById(R.id.tv_nick_name);
            fansRankViewHolder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            fansRankViewHolder.richLevel = (ImageView) convertView.findViewById(R.id.iv_richlevel);
            fansRankViewHolder.vipIcon = (ImageView) convertView.findViewById(R.id.iv_vip);
            fansRankViewHolder.score = (TextView) convertView.findViewById(R.id.tv_score);
            convertView.setTag(fansRankViewHolder);
        }

        FansRankResponseInfo user = fansList.get(position);
        DebugLog.info("HonorFansAdapter", "user: " + user.getNickName());
        FansRankViewHolder fansRankViewHolder = (FansRankViewHolder) convertView.getTag();
        // Rank index 0 marks the first row of a group, so only that row shows the header. Types 0,
        // 1, 2 and 3 pick the hour, day, week and month image and text.
        if (user.getRankIndex() == 0) {
            fansRankViewHolder.rankTitle.setVisibility(View.VISIBLE);
            switch (user.getType()) {
                case 0:
                    fansRankViewHolder.rankImg.setBackgroundResource(R.drawable.ivp_chatroom_honor_hour);
                    fansRankViewHolder.rankDesc.setText(activity.getString(R.string.ivp_chatroom_honor_hour));
                    break;
                case 1:
                    fansRankViewHolder.rankImg.setBackgroundResource(R.drawable.ivp_chatroom_honor_day);
                    fansRankViewHolder.rankDesc.setText(activity.getString(R.string.ivp_chatroom_honor_day));
                    break;
                case 2:
                    fansRankViewHolder.rankImg.setBackgroundResource(R.drawable.ivp_chatroom_honor_week);
                    fansRankViewHolder.rankDesc.setText(activity.getString(R.string.ivp_chatroom_honor_week));
                    break;
                case 3:
                    fansRankViewHolder.rankImg.setBackgroundResource(R.drawable.ivp_chatroom_honor_month);
                    fansRankViewHolder.rankDesc.setText(activity.getString(R.string.ivp_chatroom_honor_month));
                    break;
            }
        } else {
            fansRankViewHolder.rankTitle.setVisibility(View.GONE);
        }

        // With rank indexes 0,1,2,0,1, the divider shows under rows 0 and 1. It is hidden under
        // row 2 because row 3 starts a new group, and hidden under row 4 because that is the last
        // row.
        if (position < fansList.size() - 1) {
            FansRankResponseInfo nextUser = fansList.get(position + 1);
            if (nextUser.getRankIndex() == 0) {
                fansRankViewHolder.divider.setVisibility(View.INVISIBLE);
            } else {
                fansRankViewHolder.divider.setVisibility(View.VISIBLE);
            }
        } else {
            fansRankViewHolder.divider.setVisibility(View.INVISIBLE);
        }

        // Every field is set again on each call, because a recycled row still shows the previous
        // user's values.
        fansRankViewHolder.indexImg.setBackgroundResource(BadgeResources.getIndexIcon(user.getRankIndex()));

        loadAvatar(fansRankViewHolder.avatar, user.getAvatar());

        fansRankViewHolder.nickName.setText(user.getNickName());
        fansRankViewHolder.richLevel.setImageResource(BadgeResources.getRichLevelIcon(user.getLevel()));
        fansRankViewHolder.vipIcon.setImageResource(BadgeResources.getVipIcon(user.getVip()));
        // Concatenating with an empty string turns the score into text for setText.
        fansRankViewHolder.score.setText(user.getScore() + "");

        return convertView;
    }

    /**
     * The child views of one row, looked up once when that row is inflated.
     */
    public class FansRankViewHolder {

        public RelativeLayout rankTitle;
        public ImageView rankImg;
        public TextView rankDesc;
        public ImageView indexImg;
        public ImageView avatar;
        public TextView nickName;
        public ImageView richLevel;
        public ImageView vipIcon;
        public TextView score;
        public ImageView divider;

    }

}
