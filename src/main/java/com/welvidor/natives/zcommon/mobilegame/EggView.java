/*
 * Shows three eggs with hammers, lets the user smash an intact egg while hammers remain, and shows
 * the server's lottery result on it. A tap plays the hammer animation, draws the cracked egg and
 * calls EggRequestManager.sendLottery with the egg number and resultHandler. The reply updates the
 * room amount and CommonData.hammerCount and shows an empty or prize egg, and two seconds later
 * the egg is made intact again. Each egg's view tag works as a lock: 0 allows a smash and 1 means
 * one is pending. init must run on the inflated layout before any tap.
 */
package com.welvidor.natives.zcommon.mobilegame;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.RoomData;
import com.welvidor.natives.zcommon.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class EggView extends RelativeLayout implements View.OnClickListener {

	private final int STATE_NONE = 0;
	private final int STATE_FIRST = 1;
	private final int STATE_SECOND = 2;

	private ImageView eggImage1;
	private ImageView eggImage2;
	private ImageView eggImage3;

	private ImageView hammerImage1;
	private ImageView hammerImage2;
	private ImageView hammerImage3;

	private TextView hammerCountText;

	private Animation hammerAnimation;
	private Animation shakeAnimation;

	private Context context;
	private EggListener listener;

	private RoomData chatRoomInfo;

	/**
	 * Handles replies from EggRequestManager.sendLottery. The what value 1 carries the reply text
	 * in obj and the egg number in arg1; the what value 0 is an empty reply for egg arg1, which
	 * makes that egg whole again. The what value 2 is the delayed reset posted by
	 * showResult, with the egg number boxed in obj.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				resetEgg(msg.arg1);
				break;
			case 1:
				String data = (String) msg.obj;
				int eggID = msg.arg1;
				DebugLog.debug("EggView", "return: data = " + data);
				// A bare reply of 1, 2 or 3 is treated as an error and unlocks the egg without
				// showing a result.
				if (data.equals("1") || data.equals("2") || data.equals("3")) {
					DebugLog.debug("EggView", "[notifyUserActivity] error! = " + data);
					resetEgg(eggID);
					break;
				}
				try {
					JSONObject jsonData = new JSONObject(data);
					String code = jsonData.getString("code");
					// Any code other than 200 also unlocks the egg and leaves the hammer count
					// unchanged.
					if (!code.equals("200")) {
						resetEgg(eggID);
						break;
					}
					JSONObject eggRes = jsonData.getJSONObject("data");
					// A result of 1 is a prize: lotteryType 1 gives STATE_SECOND and any other
					// lotteryType gives STATE_FIRST, so result 1 with lotteryType 2 gives
					// STATE_FIRST. Any result other than 1 stays STATE_NONE.
					int state = STATE_NONE;
					if (eggRes.getInt("result") == 1) {
						if (1 == eggRes.getInt("lotteryType")) {
							state = STATE_SECOND;
						} else {
							state = STATE_FIRST;
						}
					}
					// The server's totals overwrite the room amount and the shared hammer count
					// that updateHammerText shows.
					chatRoomInfo.amount = eggRes.getInt("amount");
					int lotteryData = eggRes.getInt("lotteryData");
					CommonData.hammerCount = eggRes.getInt("totalTimes");

					showResult(eggID, state);
					updateHammerText();
					if (listener != null) {
						listener.onResult(state, lotteryData);
					}
				} catch (JSONException e) {
					DebugLog.debug("EggView", "[notifyUserActivity] json exception!");
					e.printStackTrace();
				}

				break;
			case 2:
				int id = (Integer) msg.obj;
				resetEgg(id);
				break;
			}
		}
	};
	private Toast toast = null;

	public EggView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EggView(Context context) {
		super(context);
	}

	/**
	 * Any id other than 1 or 2 acts on the third egg.
	 */
	private void resetEgg(int id) {
		// 恢复为完整的蛋，tag 为 0 表示可以再砸
		if (id == 1) {
			eggImage1.setImageResource(R.drawable.ivp_common_egg_intact);
			eggImage1.setTag(0);
		} else if (id == 2) {
			eggImage2.setImageResource(R.drawable.ivp_common_egg_intact);
			eggImage2.setTag(0);
		} else {
			eggImage3.setImageResource(R.drawable.ivp_common_egg_intact);
			eggImage3.setTag(0);
		}
	}

	/**
	 * Draws the empty egg for STATE_NONE, or the prize egg with the shake for either prize state,
	 * then posts what 2 so resultHandler resets this egg after 2000 ms. The tag stays 1 in the
	 * meantime, so the egg cannot be hit again while the result shows.
	 */
	private void showResult(int id, int result) {
		if (result == STATE_NONE) {
			if (id == 1) {
				eggImage1.setImageResource(R.drawable.ivp_common_egg_empty);
			} else if (id == 2) {
				eggImage2.setImageResource(R.drawable.ivp_common_egg_empty);
			} else {
				eggImage3.setImageResource(R.drawable.ivp_common_egg_empty);
			}
		} else {
			// 砸中啦
			if (id == 1) {
				eggImage1.setImageResource(R.drawable.ivp_common_egg_prize);
				eggImage1.startAnimation(shakeAnimation);
			} else if (id == 2) {
				eggImage2.setImageResource(R.drawable.ivp_common_egg_prize);
				eggImage2.startAnimation(shakeAnimation);
			} else {
				eggImage3.setImageResource(R.drawable.ivp_common_egg_prize);
				eggImage3.startAnimation(shakeAnimation);
			}
		}
		Message msg = new Message();
		msg.what = 2;
		msg.obj = id;
		resultHandler.sendMessageDelayed(msg, 2000);
	}

	/**
	 * The shake scales from 90% to full size about the view's center over 300 ms and repeats once.
	 * The cast requires the hammer animation resource to have a set as its root.
	 */
	private void loadAnimations() {
		hammerAnimation = (AnimationSet) AnimationUtils.loadAnimation(context,
				R.anim.imi_egg_hamer_hit);
		shakeAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		shakeAnimation.setRepeatCount(1);
		shakeAnimation.setDuration(300);
	}

	public void updateHammerText() {
		// A count of 0 or below shows the no-hammers text instead of a number.
		if (CommonData.hammerCount > 0) {
			hammerCountText.setText(context.getString(R.string.imi_egg_tip_hamer_num,
					CommonData.hammerCount));
		} else {
			hammerCountText.setText(R.string.imi_egg_tip_hamer_num_none);
		}
	}

	/**
	 * Finds every child by id, so the egg layout must already be inside this view. refreshAll sets
	 * each egg tag to 0, which onClick casts and reads.
	 */
	public void init(Context context, RoomData room) {
		this.context = context;
		this.chatRoomInfo = room;

		eggImage1 = (ImageView) findViewById(R.id.img_egg_1);
		eggImage1.setOnClickListener(this);
		eggImage2 = (ImageView) findViewById(R.id.img_egg_2);
		eggImage2.setOnClickListener(this);
		eggImage3 = (ImageView) findViewById(R.id.img_egg_3);
		eggImage3.setOnClickListener(this);

		hammerImage1 = (ImageView) findViewById(R.id.img_egg_hammer_1);
		hammerImage2 = (ImageView) findViewById(R.id.img_egg_hammer_2);
		hammerImage3 = (ImageView) findViewById(R.id.img_egg_hammer_3);

		hammerCountText = (TextView) findViewById(R.id.tv_egg_hamer);

		Button chargeButton = (Button) findViewById(R.id.btn_charge);
		chargeButton.setOnClickListener(this);

		ImageButton dismissButton = (ImageButton) findViewById(R.id.imgBtn_dismiss);
		dismissButton.setOnClickListener(this);

		refreshAll();
		loadAnimations();
	}

	public void refreshAll() {
		resetEgg(1);
		resetEgg(2);
		resetEgg(3);
		updateHammerText();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_egg_1) {
			// A smash starts only on an intact egg with at least one hammer left. The tag becomes
			// 1 only when sendLottery actually sent the request, so with no network the egg can
			// still be tapped.
			if ((Integer) v.getTag() == 0 && CommonData.hammerCount > 0) {
				hammerImage1.startAnimation(hammerAnimation);
				eggImage1.setImageResource(R.drawable.ivp_common_egg_crack);
				if (EggRequestManager.getInstance().sendLottery(context, 1, chatRoomInfo.roomId,
						resultHandler)) {
					eggImage1.setTag(1);
				}
				return;
			}
		} else if (id == R.id.img_egg_2) {
			if ((Integer) v.getTag() == 0 && CommonData.hammerCount > 0) {
				hammerImage2.startAnimation(hammerAnimation);
				eggImage2.setImageResource(R.drawable.ivp_common_egg_crack);
				if (EggRequestManager.getInstance().sendLottery(context, 2, chatRoomInfo.roomId,
						resultHandler)) {
					eggImage2.setTag(1);
				}
				return;
			}
		} else if (id == R.id.img_egg_3) {
			if ((Integer) v.getTag() == 0 && CommonData.hammerCount > 0) {
				hammerImage3.startAnimation(hammerAnimation);
				eggImage3.setImageResource(R.drawable.ivp_common_egg_crack);
				if (EggRequestManager.getInstance().sendLottery(context, 3, chatRoomInfo.roomId,
						resultHandler)) {
					eggImage3.setTag(1);
				}
				return;
			}
		} else if (id == R.id.btn_charge) {
			if (listener != null) {
				listener.onCharge();
			}
		} else if (id == R.id.imgBtn_dismiss) {
			listener.onDismiss();
		}
	}

	/**
	 * onResult receives the state constant and the reply's lotteryData as giftId; onCharge and
	 * onDismiss come from the charge and dismiss buttons.
	 */
	public interface EggListener {
		public void onCharge();

		public void onResult(int result, int giftId);
		
		public void onDismiss();
	}

	public void setListener(EggListener listener) {
		this.listener = listener;
	}

}
