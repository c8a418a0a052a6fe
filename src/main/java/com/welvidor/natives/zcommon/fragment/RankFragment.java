/*
 * Builds one rank page as a bare ListView in onCreateView. It reads the rank list and the host
 * flag from the arguments and hands both to UserAdapter. The row click looks up the same array by
 * position. UserAdapter rebinds every view of a recycled row on each call, including for null
 * entries, so no state from a previous user carries over.
 */
package com.welvidor.natives.zcommon.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity;
import com.welvidor.natives.zcommon.entity.WealthEntity;
import com.welvidor.natives.zcommon.entity.WealthUserInfoEntity;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.util.BadgeResources;

/**
 * One page of the wealth rank screen: the users of the rank list in the argument "wealthRank", in
 * rank order. "isEmcee" 1 marks a list of hosts, shown with host levels; a tap on a host who is
 * live opens the host's room. Other lists show rich levels.
 */
public class RankFragment extends Fragment {

	/**
	 * Lets a page move the pager to another category.
	 */
	public interface FragmentCallback {
		void switchIndicator(int number);
	}

	private FragmentCallback callback;

	/**
	 * Android uses this public no-argument constructor when it recreates the fragment; a page made
	 * that way has a null callback.
	 */
	public RankFragment() {
	}

	public RankFragment(FragmentCallback callback) {
		this.callback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The arguments must be set before the view is created; getArguments returning null would
		// throw on the next line.
		Bundle args = getArguments();
		// The Bundle needs the app's class loader to unparcel WealthEntity and the
		// WealthUserInfoEntity array inside it.
		args.setClassLoader(WealthEntity.class.getClassLoader());
		WealthEntity rank = args.getParcelable("wealthRank");
		// A missing "isEmcee" reads as 0, so the list is shown as rich levels with no room entry.
		final boolean emcee = args.getInt("isEmcee") == 1;
		// A missing rank or user array becomes an empty array, so the adapter shows no rows and
		// the click handler is never reached.
		final WealthUserInfoEntity[] users = (rank == null || rank.getUsers() == null)
				? new WealthUserInfoEntity[0] : rank.getUsers();

		ListView listView = new ListView(getActivity());
		listView.setAdapter(new UserAdapter(inflater, users, emcee));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The ListView has no header rows, so position indexes the users array directly,
				// in the same order the adapter shows.
				WealthUserInfoEntity user = users[position];
				// Every condition must hold, so a tap on a non-host list, a null entry, an offline
				// host or an empty room id does nothing. The activity must be a BaseActivity, or
				// the cast throws.
				if (emcee && user != null && user.getLive() == 1 && !TextUtils.isEmpty(user.getRoomId())) {
					((BaseActivity) getActivity()).enterChatroom(user.getRoomId());
				}
			}
		});
		return listView;
	}

	private static class UserAdapter extends BaseAdapter {
		private final LayoutInflater inflater;
		private final WealthUserInfoEntity[] users;
		private final boolean emcee;

		UserAdapter(LayoutInflater inflater, WealthUserInfoEntity[] users, boolean emcee) {
			this.inflater = inflater;
			this.users = users;
			this.emcee = emcee;
		}

		@Override
		public int getCount() {
			return users.length;
		}

		@Override
		public Object getItem(int position) {
			return users[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled. Every branch below sets each view again so that a reused row does
			// not keep the previous user's avatar, level or live mark.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.ivp_common_rank_wealth_item, parent, false);
			}
			WealthUserInfoEntity user = users[position];
			ImageView indexIcon = (ImageView) convertView.findViewById(R.id.iv_index);
			ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			ImageView liveIcon = (ImageView) convertView.findViewById(R.id.iv_is_live);
			TextView liveText = (TextView) convertView.findViewById(R.id.iv_is_live_tv);
			TextView nickName = (TextView) convertView.findViewById(R.id.tv_nick_name);
			ImageView levelIcon = (ImageView) convertView.findViewById(R.id.iv_level);

			// The rank badge depends only on the row position, so it is set before the null check
			// and null rows show it too.
			indexIcon.setBackgroundResource(BadgeResources.getIndexIcon(position));
			// An entry that failed to parse shows as an empty row.
			if (user == null) {
				avatar.setImageResource(R.drawable.ivp_common_defualt_avatar_48);
				nickName.setText("");
				levelIcon.setImageDrawable(null);
				liveIcon.setVisibility(View.GONE);
				liveText.setVisibility(View.GONE);
				return convertView;
			}
			// An empty or null url shows the default avatar rather than calling the image loader.
			if (TextUtils.isEmpty(user.getImgUrl())) {
				avatar.setImageResource(R.drawable.ivp_common_defualt_avatar_48);
			} else {
				ImageLoader.bindWithOptions(avatar, user.getImgUrl(), ImageLoader.avatarOptions);
			}
			nickName.setText(user.getNickname());
			// The same level number maps to a host icon on host lists and to a rich icon on the
			// other lists.
			levelIcon.setImageResource(emcee ? BadgeResources.getHostLevelIcon(user.getLevel())
					: BadgeResources.getRichLevelIcon(user.getLevel()));
			if (user.getLive() == 1) {
				// A drawable is fetched on every bind and started only after it is set as the
				// background, so each live row runs its own animation.
				AnimationDrawable animation = (AnimationDrawable) convertView.getResources()
						.getDrawable(R.drawable.ivp_rank_anim_live);
				liveIcon.setBackgroundDrawable(animation);
				liveIcon.setVisibility(View.VISIBLE);
				liveText.setText(R.string.rank_live_true);
				liveText.setVisibility(View.VISIBLE);
				animation.start();
			} else {
				// Hiding both views here clears the live mark from a recycled row that last showed
				// a live user.
				liveIcon.setVisibility(View.GONE);
				liveText.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
