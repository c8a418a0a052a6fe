/*
 * List adapter for the weekly gift ranking, which holds two data sets: mode 0 shows this week's
 * entries and mode 1 shows last week's. setMode switches between them without reloading, and
 * setData replaces both lists and redraws. getView reuses row views through ViewHolder, and
 * because a row can be recycled across modes, each mode resets some fields the other mode sets.
 * Clicks on this-week rows go to the ItemClickListener.
 */
package com.welvidor.natives.ivp.mainpage.rank.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mainpage.listener.ItemClickListener;
import com.welvidor.natives.ivp.mainpage.entery.LastWeekBean;
import com.welvidor.natives.ivp.mainpage.entery.ThisWeekBean;
import com.welvidor.natives.ivp.mainpage.entery.ThisWeekTopUserBean;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.util.BadgeResources;

import java.util.ArrayList;
import java.util.List;

public class RankCollectionAdapter extends BaseAdapter {


	private Context context;
	/**
	 * With any other value, getCount returns 0 and getItem returns null.
	 */
	private int mode;// 0是本周榜；1是上周榜

	private List<LastWeekBean> lastWeekList;
	private List<ThisWeekBean> thisWeekList;

	private ItemClickListener itemClickListener;

	/**
	 * The lists are stored by reference and either one may be null; getCount replaces a null list
	 * for the current mode with an empty one.
	 */
	public RankCollectionAdapter(Context ctx, List<LastWeekBean> lastWeekList,
			List<ThisWeekBean> thisWeekList, int mode) {
		this.context = ctx;
		this.mode = mode;
		this.lastWeekList = lastWeekList;
		this.thisWeekList = thisWeekList;
	}

	public void setMode(int mode) {
		this.mode = mode;
		notifyDataSetChanged();
	}

	public void setItemClickListener(ItemClickListener itemClick) {
		itemClickListener = itemClick;
	}

	public void setData(List<ThisWeekBean> twList,
			List<LastWeekBean> lwList) {
		this.thisWeekList = twList;
		this.lastWeekList = lwList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Only the list for the current mode is checked and counted: 5 this-week and 3 last-week
		// entries give 5 in mode 0 and 3 in mode 1.
		int count = 0;
		if (this.mode == 0) {
			if(thisWeekList == null){
				thisWeekList = new ArrayList<ThisWeekBean>(); 
			}
			count = thisWeekList.size();
		} else if (this.mode == 1) {
			if(lastWeekList == null){
				lastWeekList = new ArrayList<LastWeekBean>(); 
			}
			count = lastWeekList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object bean = null;
		if (this.mode == 0) {
			bean = thisWeekList.get(position);
		} else if (this.mode == 1) {
			bean = lastWeekList.get(position);
		}
		return bean;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The live animation is fetched on every call, even for rows that are not live.
		final AnimationDrawable animation = (AnimationDrawable)context
				.getResources().getDrawable(R.drawable.ivp_rank_anim_live);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ivp_rank_collection_item, null);

			ViewHolder vh = new ViewHolder();

			vh.liveText = (TextView) convertView
					.findViewById(R.id.iv_is_live_tv);
			vh.rankIcon = (ImageView) convertView.findViewById(R.id.iv_index);
			vh.nickName = (TextView) convertView
					.findViewById(R.id.tv_nick_name);
			vh.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.levelIcon = (ImageView) convertView.findViewById(R.id.iv_level);
			vh.countText = (TextView) convertView
					.findViewById(R.id.rank_colleciton_tv_count);
			vh.liveIcon = (ImageView) convertView.findViewById(R.id.iv_is_live);

			convertView.setTag(vh);
		}
		Object bean = null;

		ViewHolder vh = (ViewHolder) convertView.getTag();
		// The rank index icon is hidden in both modes.
		vh.rankIcon.setVisibility(View.GONE);
		if (mode == 0) {
			bean = thisWeekList.get(position);
			// Every this-week entry has at least one top user: RankWeekFragment drops the others.
			// Only the first user of the top list is shown for each gift entry.
			final ThisWeekTopUserBean user = ((ThisWeekBean) bean).getTop6().get(0);
			
			// An isLive of 0 hides the live icon and text, and 1 shows them and starts the
			// animation; any other value leaves whatever a recycled row showed last.
			if (user.getIsLive() == 0) {
				vh.liveIcon.clearAnimation();
				vh.liveIcon.setVisibility(View.GONE);
				vh.liveText.setVisibility(View.GONE);
			} else if (user.getIsLive() == 1) {
				vh.liveIcon.setVisibility(View.VISIBLE);
				vh.liveText.setVisibility(View.VISIBLE);
				vh.liveIcon.setBackgroundDrawable(animation);
				animation.start();
				vh.liveText.setText(context.getResources().getString(
						R.string.rank_live_true));
			}

			// A null or empty avatar shows the default picture. Otherwise the image loaded is the
			// gift picture built from pngUrl + giftSn + ".png"; the avatar value only selects the
			// branch.
			if (user.getAvatar() == null
					|| user.getAvatar().equalsIgnoreCase("")) {
				vh.avatar
						.setImageResource(R.drawable.ivp_common_defualt_avatar_48);
			} else {
				ImageLoader.bindWithOptions(vh.avatar, CommonData.pngUrl
						+ ((ThisWeekBean) bean).getGiftSn() + ".png",
						ImageLoader.circularOptions);
			}
			// The count reads 收到 + gift name + count + 个, so a gift named Rose with a count of 12
			// gives 收到Rose12个.
			vh.countText.setText("收到" + ((ThisWeekBean) bean).getGiftName()
					+ user.getCount() + "个");

			vh.nickName.setText(user.getNickname());

			vh.levelIcon.setImageResource(BadgeResources
					.getHostLevelIcon(user.getLevel()));
			// The listener captures this row's user. A live user is opened by room id and any
			// other user by the user id as a string, both through itemHostClick.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (user.getIsLive() == 1) {
						itemClickListener.itemHostClick(user.getRoomId());
					} else if (user.getIsLive() == 0) {
						itemClickListener.itemHostClick(user.getUserId()
								+ "");
					}
				}

			});
		} else if (mode == 1) {

			bean = lastWeekList.get(position);
		
			// Last-week rows only toggle the live icon; the live text and click target a recycled
			// this-week row may hold are cleared.
			vh.liveText.setVisibility(View.GONE);
			convertView.setOnClickListener(null);
			if (((LastWeekBean) bean).getIsLive() == 0) {
				vh.liveIcon.setVisibility(View.GONE);
			} else if (((LastWeekBean) bean).getIsLive() == 1) {
				vh.liveIcon.setVisibility(View.VISIBLE);
				
			}

			// Same rule as mode 0: whenever the avatar field is non-empty, the gift picture is
			// loaded.
			if (((LastWeekBean) bean).getAvatar() == null
					|| ((LastWeekBean) bean).getAvatar().equalsIgnoreCase(
							"")) {
				vh.avatar
						.setImageResource(R.drawable.ivp_common_defualt_avatar_48);
			} else {
				ImageLoader.bindWithOptions(vh.avatar, CommonData.pngUrl
						+ ((LastWeekBean) bean).getGiftSn() + ".png",
						ImageLoader.circularOptions);
			}
			// Uses the entry's own gift count, since last-week entries carry no list of top users.
			vh.countText.setText("收到" + ((LastWeekBean) bean).getGiftName()
					+ ((LastWeekBean) bean).getGiftCount() + "个");

			vh.nickName.setText(((LastWeekBean) bean).getNickname());

			vh.levelIcon.setImageResource(BadgeResources
					.getHostLevelIcon(((LastWeekBean) bean).getLevel()));
		}

		return convertView;
	}

	/**
	 * Holds the row's child views, found once at inflation and stored as the row tag, so rebinding
	 * skips findViewById.
	 */
	public class ViewHolder {
		public ImageView rankIcon;
		public ImageView avatar;
		public ImageView levelIcon;
		public TextView countText;
		public TextView liveText;
		public TextView nickName;
		private ImageView liveIcon;
	}
}
