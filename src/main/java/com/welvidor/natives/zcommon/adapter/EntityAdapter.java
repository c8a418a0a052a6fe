/*
 * Base list adapter over EntityInfo items that treats a null list as empty, so getCount gives 0
 * and getItem gives null. getView returns null, so subclasses override it to build rows.
 */
package com.welvidor.natives.zcommon.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welvidor.natives.zcommon.entity.EntityInfo;

import java.util.ArrayList;

public class EntityAdapter extends BaseAdapter{
	protected  Context context;
	protected  ArrayList<? extends EntityInfo> items;
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.R.color.transparent);
	public EntityAdapter(Context context, ArrayList<? extends EntityInfo> items) {
		super();
		this.context = context;
		this.items = items;
	}
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int index) {
		return items == null ? null : items.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The row id is just the position.
		return index;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	

}
