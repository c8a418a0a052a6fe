/*
 * Shows a set of emotion rows, where each item is a GridView backed by its own EmotionRowAdapter
 * over one inner list of drawable resource ids. Listeners on each grid stop drag scrolling inside
 * it and pass taps to one listener set from outside.
 */
package com.welvidor.natives.zcommon.chatroom.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.welvidor.natives.ivp.R;

import java.util.List;

@SuppressWarnings("BaseAdapterGetView")
public class EmotionGridAdapter extends BaseAdapter {

	/**
	 * May be null, and taps are then dropped.
	 */
	private EmotionItemClickListener itemClickListener;

	public void setItemClickListener(EmotionItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public interface EmotionItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	/**
	 * Each inner list fills one grid; a null outer list gives zero items.
	 */
	private List<List<Integer>> emotionRows;

	public EmotionGridAdapter(List<List<Integer>> emotionRows) {
		this.emotionRows = emotionRows;
	}

	@Override
	public int getCount() {
		return emotionRows == null ? 0 : emotionRows.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// 实现getViewType时记得重载getViewTypeCount
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EmotionGridHolder viewHolder;
		if (convertView == null) {
			viewHolder = new EmotionGridHolder();
			convertView = View.inflate(parent.getContext(), R.layout.ivp_common_room_emotion, null);
			viewHolder.grid = (GridView) convertView.findViewById(R.id.qv_fView_emo_window);
			// The inner adapter is made once per inflated view and kept, and only its data is
			// swapped below.
			viewHolder.grid.setAdapter(new EmotionRowAdapter());
			viewHolder.grid.setSelector(R.drawable.ivp_common_list_item_selectable_background);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (EmotionGridHolder) convertView.getTag();
		}

		EmotionGridHolder holder = viewHolder;
		EmotionRowAdapter adapter = (EmotionRowAdapter) holder.grid.getAdapter();
		// Swapping the list notifies the inner grid, so a recycled grid redraws with this
		// position's icons.
		adapter.setEmotions(emotionRows.get(position));

		holder.grid.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// Returning true only for ACTION_MOVE consumes drags, so the grid does not scroll.
				// Down and up still pass through, which keeps item taps working.
				return e.getAction() == MotionEvent.ACTION_MOVE;
			}
		});

		holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (itemClickListener != null) {
					// The position passed on is the index inside this grid's row, not the outer
					// item position.
					itemClickListener.onItemClick(parent, view, position, id);
				}
			}
		});

		return convertView;
	}

	class EmotionGridHolder {
		GridView grid;
	}
}
