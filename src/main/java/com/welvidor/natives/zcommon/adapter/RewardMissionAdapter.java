/*
 * Shows reward missions in the platform's two-line row, the name above and the action label below;
 * the tap listener bound in getView reads the mission's status again when the row is tapped.
 */
package com.welvidor.natives.zcommon.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.entity.RewardMission;
import com.welvidor.natives.zcommon.util.RewardUtils;

import java.util.ArrayList;

/**
 * The reward missions: each app's name and what a tap does for its status (0 download it,
 * 1 downloaded: open the downloads to install it, 2 installed: open the app).
 */
public class RewardMissionAdapter extends BaseAdapter {

	private Context context;
	private ArrayList missions = new ArrayList();

	public RewardMissionAdapter(Context context) {
		this.context = context;
	}

	public void setData(ArrayList missions) {
		// Copied, so later changes to the caller's list do not reach the adapter until setData is
		// called again.
		this.missions = new ArrayList(missions);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return missions.size();
	}

	@Override
	public Object getItem(int position) {
		return missions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2,
					parent, false);
		}
		final RewardMission mission = (RewardMission) missions.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(mission.getName());
		int action = R.string.imi_common_button_download;
		if (mission.getStatus() == 1) {
			action = R.string.h7a_reward_install;
		} else if (mission.getStatus() >= 2) {
			action = R.string.h7a_reward_open;
		}
		((TextView) convertView.findViewById(android.R.id.text2)).setText(action);
		// Set again on every bind, because a recycled row must act for the mission it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mission.getStatus() == 0) {
					RewardUtils.openDownloadUrl(context, mission.getDownloadUrl());
				} else if (mission.getStatus() == 1) {
					context.startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
				} else {
					Intent launch = context.getPackageManager().getLaunchIntentForPackage(
							mission.getPackageName());
					// getLaunchIntentForPackage returns null when the package is not installed or
					// has no launcher activity, and the tap then does nothing.
					if (launch != null) {
						context.startActivity(launch);
					}
				}
			}
		});
		return convertView;
	}
}
