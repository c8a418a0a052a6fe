/*
 * Supplies one grid of emotion icons from a list of drawable resource ids, and each id is drawn as
 * an image view's background. The list is swapped through setEmotions.
 */
package com.welvidor.natives.zcommon.chatroom.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welvidor.natives.ivp.R;

import java.util.List;

/**
 * 一排ImageView
 */
@SuppressWarnings("BaseAdapterGetView")
public class EmotionRowAdapter extends BaseAdapter {

	/**
	 * 每一个int是一个Emotion类别图片的id
	 */
	private List<Integer> emotions;

	/**
	 * Notifies so the owning grid redraws when a reused grid gets a new list.
	 */
	public void setEmotions(List<Integer> emotions) {
		this.emotions = emotions;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Stays null until setEmotions is called, which gives an empty grid.
		return emotions == null ? 0 : emotions.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the resource id itself, not a view or wrapper.
		return emotions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EmotionViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new EmotionViewHolder();
			convertView = View.inflate(parent.getContext(), R.layout.ivp_common_room_emotion_item, null);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.qv_fview_imgview_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (EmotionViewHolder) convertView.getTag();
		}

		EmotionViewHolder holder = viewHolder;
		holder.icon.setBackgroundResource(emotions.get(position));

		return convertView;
	}

	class EmotionViewHolder {
		ImageView icon;
	}
}
