/*
 * Fills a grid with one seal icon for each id in the array given at construction. Each id is
 * mapped to a drawable through BadgeResources.getSealIcon, and rows are reused through a holder
 * kept in the view tag.
 */
package com.welvidor.natives.zcommon.chatroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.util.BadgeResources;
import com.welvidor.natives.zcommon.util.DebugLog;

public class SealAdapter extends BaseAdapter {

	private Context context;
	private int[] sealIds;

	public SealAdapter(Context context, int[] sealIds) {
		this.context = context;
		this.sealIds = sealIds;
		DebugLog.info("SealAdapter", "init uSealAdapter,sealids: " + sealIds);
	}

	@Override
	public int getCount() {
		// A null array counts as empty, so the grid shows no cells instead of failing.
		return sealIds == null ? 0 : sealIds.length;
	}

	@Override
	public Object getItem(int position) {
		// The int id is boxed to an Integer.
		return sealIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SealViewHolder sealViewHolder;
		// A new row looks up its image once and keeps it in a holder, while a recycled row reads
		// the holder back from its tag. Either way the row is then given the icon for its own
		// position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ivp_common_room_seal_gridview_item, null);
			sealViewHolder = new SealViewHolder();
			sealViewHolder.setSealImage((ImageView) convertView.findViewById(R.id.iv_sealItem));
			convertView.setTag(sealViewHolder);
		} else {
			sealViewHolder = (SealViewHolder) convertView.getTag();
		}

		sealViewHolder.getSealImage().setImageResource(BadgeResources.getSealIcon(sealIds[position]));
		DebugLog.info("SealAdapter", "sealId: " + BadgeResources.getSealIcon(sealIds[position]));

		return convertView;
	}

	public class SealViewHolder {

		private ImageView sealImage;

		public ImageView getSealImage() {
			return sealImage;
		}

		public void setSealImage(ImageView sealImage) {
			this.sealImage = sealImage;
		}
	}
}
