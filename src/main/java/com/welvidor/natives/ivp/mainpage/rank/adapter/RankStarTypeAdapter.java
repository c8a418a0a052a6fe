/*
 * Adapter for the star bean ranking, where one StarTypeSortBean holds day, week and month lists
 * and sortType picks which one is shown. updateList copies the chosen list reference into
 * starTypeList and redraws; the constructor, setSortType and setSortBean all go through it.
 * displayMode decides whether rows show host or rich level icons and which ItemClickListener
 * method a click calls.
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

import android.text.TextUtils;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mainpage.listener.ItemClickListener;
import com.welvidor.natives.ivp.mainpage.entery.StarTypeBean;
import com.welvidor.natives.ivp.mainpage.entery.StarTypeSortBean;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.util.BadgeResources;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

/**
 * 星豆排行榜（财富排行榜）
 */
public class RankStarTypeAdapter extends BaseAdapter {
	private final String logTag = RankStarTypeAdapter.class.getSimpleName();


	public class ViewHolder {
		public TextView nickName;
		public ImageView levelIcon;
		public ImageView rankIcon;
		public ImageView liveIcon;
		public TextView liveText;
		public ImageView avatar;
	}

	private int sortType = 0;// 0是日榜；1是周榜；2是月榜

	private Context context;
	/**
	 * Starts out empty but becomes null when the bean's chosen list is null; getCount then
	 * replaces it with an empty list.
	 */
	private List<StarTypeBean> starTypeList = new ArrayList<StarTypeBean>();
	private StarTypeSortBean sortBean;

	private ItemClickListener itemClickListener;

	private int displayMode;// 0是主播收礼排行榜；2是用户土豪排行榜

	public RankStarTypeAdapter(Context ctx, StarTypeSortBean sb, int sortType, int displayMode) {
		this.context = ctx;

		sortBean = sb;
		this.sortType = sortType;
		this.displayMode = displayMode;
		
		this.updateList();
		
	}
	/**
	 * A null bean or a sortType outside 0 to 2 keeps the previous list, so setSortBean(null)
	 * redraws the old rows.
	 */
	public void updateList(){
		switch (sortType) {
		case 0:
			if(sortBean!=null){
				starTypeList = sortBean.getRankDayList();
			}
			break;
		case 1:
			if(sortBean!=null){
				starTypeList = sortBean.getRankWeekList();
			}
			break;
		case 2:
			if(sortBean!=null){
				starTypeList = sortBean.getRankMonthList();
			}
			break;
		default:
			break;
		}
		// A null list from the bean is logged as "null"; getCount replaces it.
		LogUtil.d("RankStarTypeAdaptersetSortType-----starTypeBeanList:"+starTypeList);
		notifyDataSetChanged();
	}
	/**
	 * Switching the type fetches nothing; it only selects another list already held in sortBean.
	 */
	public void setSortType(int sortType) {
		// Before any bean has been set, sortBean is logged as "null".
		LogUtil.d("RankStarTypeAdaptersetSortType-----starTypeSortBean:"+sortBean);
		if(sortType==this.sortType){//如果与原type一样，不刷新
			return;
		}
		this.sortType = sortType;
		updateList();
		
	}
	
	public void setItemClickListener(ItemClickListener il){
		this.itemClickListener = il;
	}

	public void setSortBean(StarTypeSortBean bean) {
		this.sortBean = bean;
		updateList();
	}

	@Override
	public int getCount() {
		// A null list is replaced by an empty one, so the count is 0 instead of throwing.
		if(starTypeList==null){
			starTypeList = new ArrayList<StarTypeBean>();
		}
		return starTypeList.size();
	}

	@Override
	public Object getItem(int position) {
		return starTypeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AnimationDrawable animation = (AnimationDrawable)context.getResources().getDrawable(R.drawable.ivp_rank_anim_live);
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.ivp_common_rank_wealth_item, null);
			
			ViewHolder vh = new ViewHolder();
			
			vh.liveText = (TextView)convertView.findViewById(R.id.iv_is_live_tv);
			vh.rankIcon = (ImageView)convertView.findViewById(R.id.iv_index);
			vh.nickName = (TextView)convertView.findViewById(R.id.tv_nick_name);
			vh.avatar = (ImageView)convertView.findViewById(R.id.iv_avatar);
			vh.liveIcon = (ImageView) convertView.findViewById(R.id.iv_is_live);
			vh.levelIcon = (ImageView)convertView.findViewById(R.id.iv_level);
			
			convertView.setTag(vh);
		}
		
		final StarTypeBean bean = starTypeList.get(position);
		ViewHolder vh = (ViewHolder)convertView.getTag();
		// The rank icon is the one BadgeResources gives for this row's position, so it follows
		// list order rather than any field of the bean.
		vh.rankIcon.setBackgroundResource(BadgeResources.getIndexIcon(position));
		// A null or empty image URL falls back to the default avatar; otherwise the URL is loaded
		// with circular options.
		if (bean.getImgUrl()==null||bean.getImgUrl().equalsIgnoreCase("")) {
			vh.avatar.setImageResource(R.drawable.ivp_common_defualt_avatar_48);
		} else {
			ImageLoader.bindWithOptions(vh.avatar, bean.getImgUrl(), ImageLoader.circularOptions);
		}

		vh.nickName.setText(bean.getNickname());
		
		// Both branches set the visibility of the live icon and text, so a recycled row never
		// keeps the live state of an earlier item.
		if (bean.getLive() == 1) {// 是否开播
			vh.liveIcon.setVisibility(View.VISIBLE);
			vh.liveText.setVisibility(View.VISIBLE);
			vh.liveIcon.setBackgroundDrawable(animation);
			vh.liveText.setText(context.getResources().getString(R.string.rank_live_true));
			animation.start();
		} else {
			vh.liveIcon.clearAnimation();
			vh.liveIcon.setVisibility(View.GONE);
			vh.liveText.setVisibility(View.GONE);
		}
		
		// A displayMode other than 0 or 2 leaves the level icon a recycled row showed last, and
		// clicks on such rows do nothing.
		if (displayMode == 0) {
			vh.levelIcon.setImageResource(BadgeResources.getHostLevelIcon(bean
					.getLevel()));
		} else if (displayMode == 2) {
			vh.levelIcon.setImageResource(BadgeResources.getRichLevelIcon(bean
					.getLevel()));
		}
		// The listener captures this row's bean, so a later click uses the item bound when the row
		// was drawn.
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(displayMode == 2){
					
					itemClickListener.itemAudienceClick(bean.getUserId(),bean.getNickname());
					
				}else if(displayMode == 0){
					
					// Hosts are opened by roomId when it is not empty; otherwise the
					// userId is used as the string.
					if(!TextUtils.isEmpty(bean.getRoomId())){
						itemClickListener.itemHostClick(bean.getRoomId());
					}else{
						itemClickListener.itemHostClick(bean.getUserId()+"");
					}
				}
			}
			
		});

		
		return convertView;
	}
	
	
	
	
	
}
