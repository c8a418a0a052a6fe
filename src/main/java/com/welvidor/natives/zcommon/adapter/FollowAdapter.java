/*
 * Shows the user's follow list and lets each row follow or unfollow its user. getView binds
 * avatar, level badge, VIP badge and name, and wires the follow button to toggleFollow with the
 * row position stored as the view's tag. toggleFollow checks network, login and self-follow, picks
 * the follow or unfollow URL from the flipped state, and sends the request; the callback packs
 * target state and position into a Message for handler. handler restores both into the pending
 * fields and runs handleFollowResult, which updates the item and refreshes the list on success,
 * then resets them to 0.
 */
package com.welvidor.natives.zcommon.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity;
import com.welvidor.natives.zcommon.entity.FollowInfo;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.util.BadgeResources;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注适配器
 */
public class FollowAdapter extends BaseAdapter {
	private String logTag = "FollowAdapter";
	/**
	 * Uid of the signed-in user; 0 or below makes toggleFollow ask for login instead of sending a
	 * request.
	 */
	private int userUid;
	/**
	 * Position and target state of the reply being handled; each reply carries its own in the
	 * message, and both return to 0 after it.
	 */
	private int pendingPosition = 0;
	private int pendingFollowState = 0;
	/**
	 * Tags placed in msg.arg1 to mark a follow or unfollow reply; handler ignores messages with
	 * any other arg1.
	 */
	private final int followArg = 2;
	private final int unfollowArg = 3;
	private Context context;
	private List<FollowInfo> follows;
	/**
	 * One Toast is reused so a new message replaces the shown text instead of queuing behind it.
	 */
	private Toast toast;

	/**
	 * Built with the no-argument constructor, so handleMessage runs on the looper of the thread
	 * that creates the adapter; msg.what is 0 for an empty reply and 1 when msg.obj holds the
	 * reply text.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result;
			switch (msg.arg1) {
			case followArg:
			case unfollowArg:
				pendingPosition = msg.arg2;
				// An arg1 of 2 maps to target state 1, and 3 maps to 0.
				pendingFollowState = msg.arg1 == followArg ? 1 : 0;
				switch (msg.what) {
				case 0:
					showToast(context.getString(R.string.toast_common_net_error));
					break;
				case 1:
					result = (String) msg.obj;
					DebugLog.debug(logTag, "attention: result = " + result);
					handleFollowResult(result);
					
					break;
				}
				
				pendingPosition = 0;
				pendingFollowState = 0;
				break;
			}
		}
	};

	public final class FollowViewHolder {
		public ImageView icon;
		public ImageView levelIcon;
		public ImageView vipIcon;
		public TextView nameText;
		public TextView attentionText;
		public RelativeLayout attentionGroup;
	}

	/**
	 * 处理关注请求结果
	 * @param result 请求的结果
	 */
	private void handleFollowResult(String result) {
		// The strings "1", "2" and "3" are treated as network failures; anything else must parse
		// as JSON with a code field, or the JSONException is only logged.
		if(result.equals("1") || result.equals("2")||result.equals("3")){
			showToast(context.getString(R.string.toast_common_net_error));
		}else{
			try {
				JSONObject json = new JSONObject(result);
				String code = json.getString("code");

				// Worked case: unfollowing row 2 arrives with pendingPosition 2 and
				// pendingFollowState 0, so that item's isFollowed becomes 0, the unfollow toast
				// shows, and notifyDataSetChanged redraws the row with the follow text.
				if (code.equals("200")) {
					follows.get(pendingPosition).setIsFollowed(pendingFollowState);
					if (pendingFollowState == 1) {
						showToast(context.getString(R.string.toast_attention_following_seccess));
					} else {
						showToast(context.getString(R.string.toast_attention_unfollowing_seccess));
					}
					notifyDataSetChanged();
				} else if(code.equals("501")||code.equals("701")){
					showToast(context.getString(R.string.toast_common_server_error));
				} else if (code.equals("401")||code.equals("10032")) {
					showToast(context.getString(R.string.toast_common_session_error));
					((BaseActivity)context).doLogin();
				} else {
					showToast(json.getString("message"));
				}
			} catch (JSONException e) {
				DebugLog.debug(logTag,
						"[notifyUserActivity] json exception!");
				e.printStackTrace();
			}
		}
	}
	
	private void showToast(String text) {
		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}

	

	/**
	 * A position at or past the list size does nothing. The target state flips the item's
	 * isFollowed, so 1 gives 0 and any other value gives 1, and the URL is chosen from that state.
	 */
	public void toggleFollow(int position) {
		if (RequestSender.getNetworkType(context) == 0) {
			showToast(context.getString(R.string.toast_common_net_error));
		} else {
			if (position < follows.size()) {// 位置是否合法
				if (userUid <= 0) {
					((BaseActivity) context).doLogin();
				} else {
					pendingPosition = position;
					int uid = follows.get(pendingPosition).getUid();
					/*
					 * 屏蔽自己
					 */
					if (userUid == uid) {
						showToast(context.getResources()
								.getString(R.string.imi_follow_self_tip));
						return;
					}
					pendingFollowState = follows.get(position).getIsFollowed() == 1 ? 0 : 1;
					// Copied into finals because handler may reset the pending fields before this
					// reply arrives; the callback reads only these copies.
					final int requestPosition = position;
					final int requestFollowState = pendingFollowState;
					
					JSONObject json = ProtocolUtils.buildFollowJson(userUid, uid);
					String url = "";
					if(pendingFollowState==1){
						url = ProtocolUtils.getOpenUrl(1025);
					}else if (pendingFollowState==0){
						url = ProtocolUtils.getOpenUrl(1026);
					}

					RequestSender.getInstance(context).sendRequest(url,
							json.toString(),
							new RequestSender.ResponseCallback() {
								@Override
								public void onSuccess(JSONObject response) {
									String result = response.toString();

									Message msg = new Message();

									if (requestFollowState == 1) {
										msg.arg1 = followArg;
									} else if (requestFollowState == 0) {
										msg.arg1 = unfollowArg;
									}
									msg.arg2 = requestPosition;

									if (result == null || result == "") {
										msg.what = 0;
									} else {
										msg.what = 1;
										msg.obj = result;
									}
									handler.sendMessage(msg);
								}

								// Besides the default handling, a session-invalid reply opens
								// login.
								@Override
								public void onSessionInvalid(JSONObject errorResponse) {
									super.onSessionInvalid(errorResponse);
									((BaseActivity) context).doLogin();
								}
							});
				}
			}
		}
	}

	public FollowAdapter(Context context, List<FollowInfo> follows,
			int userUid) {
		this.context = context;
		this.follows = follows;
		this.userUid = userUid;

	}

	@Override
	public int getCount() {
		// follows must not be null here.
		return this.follows.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position > follows.size()) {
			return null;
		}
		FollowViewHolder viewHolder = null;

		// Inflates a row only when no recycled view is given; the holder kept as the view's tag
		// saves the lookups on reuse, and the two follow views are found by tag rather than by id.
		if (convertView == null) {
			viewHolder = new FollowViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ivp_common_follow_list_item, null);

			viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.levelIcon = (ImageView) convertView.findViewById(R.id.iv_level);
			viewHolder.vipIcon = (ImageView) convertView.findViewById(R.id.iv_vip);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.attentionText = (TextView) convertView.findViewWithTag("tv_attention");
			viewHolder.attentionGroup = (RelativeLayout) convertView.findViewWithTag("attention_group");

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FollowViewHolder) convertView.getTag();
		}
		ImageLoader.bindWithOptions(viewHolder.icon, follows.get(position).getImageUrl(),
				ImageLoader.circularOptions);
		
		// Authentication type picks the badge: 0 uses the rich level and 1 the host level; any
		// other value leaves resource 0.
		int authType = Integer.valueOf(follows.get(position).getIsAuthentication());
		int levelIcon = 0;
		if(authType==0){
			levelIcon = BadgeResources.getRichLevelIcon(Integer.valueOf(follows.get(position).getRichLevel()));
		}else if(authType==1){
			levelIcon = BadgeResources.getHostLevelIcon(Integer.valueOf(follows.get(position).getLevel()));
		}
		viewHolder.levelIcon.setImageResource(levelIcon);

		// 贵族和守护
		int vip = follows.get(position).getVip();
		if (vip > 0) {
			viewHolder.vipIcon.setImageResource(BadgeResources.getVipIcon(vip));
			viewHolder.vipIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.vipIcon.setVisibility(View.GONE);
		}

		viewHolder.nameText.setText(follows.get(position).getNickName());

		int uid = follows.get(position).getUid();
		// Uids 100 and 101 get no follow button.
		if (uid == 101 || uid == 100) {
			viewHolder.attentionGroup.setVisibility(View.GONE);
		} else {
			viewHolder.attentionGroup.setVisibility(View.VISIBLE);
			int isFollowed = Integer.valueOf(follows.get(position).getIsFollowed());
			if (isFollowed == 1) {
				viewHolder.attentionText.setText(R.string.imi_follow_cancel_attention);
				viewHolder.attentionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} else if (isFollowed == 0) {
				viewHolder.attentionText.setText(R.string.imi_follow_do_attention);
			}

			// The position goes into the tag so a recycled row's listener reads the position the
			// row was last bound to.
			viewHolder.attentionGroup.setTag(position);
			viewHolder.attentionGroup.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					toggleFollow(position);
					
				}
			});
		}

		return convertView;
	}
}
