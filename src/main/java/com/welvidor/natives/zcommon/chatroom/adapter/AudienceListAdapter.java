/*
 * Renders each chat room audience member as a list row with name, round avatar, level, VIP and
 * seal badges, plus a hidden drop bar of action buttons. The adapter tracks one expanded row as a
 * position and the bar view shown for it. Outside code sets both through setExpanded, and each
 * bind opens or collapses the recycled row's bar to match. Every button press in a row goes to the
 * chat room callback as one message type that carries the pressed view.
 */
package com.welvidor.natives.zcommon.chatroom.adapter;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.adapter.EntityAdapter;
import com.welvidor.natives.zcommon.chatroom.ChatRoomCallback;
import com.welvidor.natives.zcommon.chatroom.entity.AudienceInfo;
import com.welvidor.natives.zcommon.entity.EntityInfo;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.util.BadgeResources;

import java.util.ArrayList;

public class AudienceListAdapter extends EntityAdapter {

	/**
	 * Receives the button messages built in onClick.
	 */
	private ChatRoomCallback messageHandler;

	/**
	 * Same list the base adapter got, cast without a check so bind can read audience fields.
	 * Entries must be AudienceInfo, because a wrong element fails only when its row is bound.
	 */
	private ArrayList<AudienceInfo> audiences;
	// 显示弹出式按钮面板的条目位置
	private int expandedPosition;

	/**
	 * Chooses the row layout: 1 inflates the layout whose gift button is looked up and wired, and
	 * 2 inflates the fruit layout, where no gift button is touched.
	 */
	private int listType;

	// 当前已展开的按钮面板
	private View expandedView;

	public AudienceListAdapter(Context context, ArrayList<? extends EntityInfo> audiences, int listType, ChatRoomCallback messageHandler) {
		super(context, audiences);
		this.listType = listType;
		this.context = context;
		this.audiences = (ArrayList<AudienceInfo>) audiences;
		this.messageHandler = messageHandler;
		// -1 matches no position, so no row starts expanded.
		expandedPosition = -1;
		expandedView = null;
	}

	public View getExpandedView() {
		return expandedView;
	}

	/**
	 * Only stores the values. The screen changes when rows are bound again, since bind reads both
	 * fields and may clear the stored view.
	 */
	public void setExpanded(int position, View expandedView) {
		expandedPosition = position;
		this.expandedView = expandedView;
	}

	public int getExpandedPosition() {
		return expandedPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AudienceViewHolder holder;
		// A holder is built once per inflated view and reused through the view tag, so
		// findViewById runs only on first inflation.
		if (null == convertView) {
			if (1 == listType) {
				convertView = LayoutInflater.from(context).inflate(R.layout.ivp_common_audience_list_item, null);
			} else if (2 == listType) {
				convertView = LayoutInflater.from(context).inflate(R.layout.ivp_common_audience_list_fruit_item, null);
			}

			holder = new AudienceViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AudienceViewHolder) convertView.getTag();
		}

		holder.bind(audiences.get(position), position);

		return convertView;
	}

	class AudienceViewHolder implements View.OnClickListener {

		private TextView nameView;
		private ImageView avatarView;
		private ImageView levelView;
		private ImageView vipView;
		private ImageView sealView;
		private Button profileButton;
		private Button chatButton;
		private Button whisperButton;
		private Button sealButton;
		private Button giftButton;
		private View dropBar;

		AudienceViewHolder(View convertView) {
			nameView = (TextView) convertView.findViewById(R.id.tv_audiencen_name);
			avatarView = (ImageView) convertView.findViewById(R.id.iv_audience_icon);
			levelView = (ImageView) convertView.findViewById(R.id.iv_audience_level);
			vipView = (ImageView) convertView.findViewById(R.id.iv_audience_vip);
			sealView = (ImageView) convertView.findViewById(R.id.iv_seal);
			profileButton = (Button) convertView.findViewById(R.id.btn_profile);
			chatButton = (Button) convertView.findViewById(R.id.btn_chat);
			whisperButton = (Button) convertView.findViewById(R.id.btn_whisper);
			sealButton = (Button) convertView.findViewById(R.id.btn_seal);
			dropBar = convertView.findViewById(R.id.ll_audience_dropbar);

			if (1 == listType) {
				giftButton = (Button) convertView.findViewById(R.id.btn_gift);
			}
		}

		void bind(AudienceInfo audience, int position) {

			nameView.setText(audience.getName());

			ImageLoader.bindWithOptions(avatarView, audience.getAvatarUrl(), ImageLoader.circularOptions);

			// Authenticated users show the host level icon from getLevel; others show the rich
			// level icon from getRichLevel.
			if (audience.getIsHasAuthen()) {
				levelView.setImageResource(BadgeResources.getHostLevelIcon(audience.getLevel()));
			} else {
				levelView.setImageResource(BadgeResources.getRichLevelIcon(audience.getRichLevel()));
			}


			if (audience.getVip() > 0) {
				vipView.setImageResource(BadgeResources.getVipIcon(audience.getVip()));
			} else {
				// Cleared rather than hidden, so a recycled row does not keep the previous
				// member's VIP badge.
				vipView.setImageDrawable(null);
			}

			if (audience.getSeal() > 0) {
				sealView.setImageResource(BadgeResources.getSealIcon(audience.getSeal()));
				sealView.setVisibility(View.VISIBLE);
			} else {
				sealView.setVisibility(View.GONE);
			}

			profileButton.setOnClickListener(this);
			chatButton.setOnClickListener(this);
			whisperButton.setOnClickListener(this);
			sealButton.setOnClickListener(this);
			if (1 == listType) {
				giftButton.setOnClickListener(this);
			}

			Log.d("AudienceAdapter", "mExpandAudiencePosition =" + expandedPosition + ",position = " + position
					+ ",mToolbar.bottomMargin=" + ((RelativeLayout.LayoutParams) dropBar.getLayoutParams()).bottomMargin);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dropBar.getLayoutParams();
			// Rows are recycled, so a view that showed the open bar may now stand for another
			// position, and the margin tells whether its bar is open. Example: row 3 is expanded
			// and its view is reused for row 10. Position 3 differs from 10 and the margin is 0,
			// so the bar is hidden and pushed down by its own height.
			if (expandedPosition != position) {
				// 默认为可视，表示要收缩，隐藏
				if (layoutParams.bottomMargin == 0) {
					dropBar.setVisibility(View.GONE);
					layoutParams.bottomMargin = 0 - dropBar.getHeight();
					// Forget the recorded bar only if it is this view's bar, so collapsing a
					// recycled row does not drop the record of another open row.
					if (expandedView == dropBar) expandedView = null;
				}
			} else {
				// 默认为不可视，表示要展开，显示
				if (layoutParams.bottomMargin != 0) {
					dropBar.setVisibility(View.VISIBLE);
					layoutParams.bottomMargin = 0;
					// Recorded so getExpandedView returns the panel that is now open.
					expandedView = dropBar;
				}
			}
		}

		@Override
		public void onClick(View v) {
			// Every button in the row sends 1002; the receiver tells them apart by the view in
			// obj.
			Message message = new Message();
			message.what = 1002;
			message.obj = v;
			messageHandler.onSendMsg(message);
		}
	}
}
