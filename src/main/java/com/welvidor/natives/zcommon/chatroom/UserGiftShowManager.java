/*
 * Shows a banner each time a user sends a gift, and for combo gifts keeps one banner up while
 * stepping its count through each new combo value. The combo banner is held in bannerView with its
 * gift id and combo key. Later matching calls queue counts that a Timer releases about three times
 * a second through handler message 0. Every other message what is a banner's hash code, which is
 * also its view id, and removes that banner, resetting the combo state if it was the current one.
 */
package com.welvidor.natives.zcommon.chatroom;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户赠送礼物列表的展示动画
 */
public class UserGiftShowManager {
	private Activity activity;
	private LinearLayout bannerView;
	private int currentGiftId;
	private int currentComboKey;
	private Timer timer;
	private List<String> pendingComboCounts = new ArrayList<String>();

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// With counts queued, message 0 shows the oldest one and holds off removal. Once the
			// queue drains, the timer stops and removal is scheduled, so the banner stays 3
			// seconds after the last count shown.
			if (msg.what == 0 && pendingComboCounts.size() > 0) {
				handler.removeMessages(bannerView.hashCode());
				((TextView) bannerView.findViewById(R.id.tv_tims))
						.setText(pendingComboCounts.get(0));
				pendingComboCounts.remove(0);
				if (pendingComboCounts.isEmpty()) {
					timer.cancel();
					handler.sendEmptyMessageDelayed(
							bannerView.hashCode(), 3000);
				}
			} else {
				LinearLayout v = (LinearLayout) activity.findViewById(msg.what);
				if (v != null) {
					((ViewGroup) v.getParent()).removeView(v);
					if (bannerView == v) {
						bannerView = null;
						pendingComboCounts.clear();
						currentGiftId = 0;
						currentComboKey = 0;
					}
				}				
			}
		}
		
	};

	public UserGiftShowManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 
	 * @param giftId 礼物直号
	 * @param userName 用户名
	 * @param currentMsgId 礼物服务端唯一ID/连击使用的key
	 * @param giftNum 送出礼物的个数
	 * @param comboCount 该礼物总共连击数
	 */
	public void showGift(int giftId, String userName, int currentMsgId,
			int giftNum, int comboCount) {

		if (bannerView == null) {
			LinearLayout giftView = (LinearLayout) LayoutInflater.from(activity).inflate(
					R.layout.ivp_common_user_gift_show, null);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			params.bottomMargin = (int) (50 * CommonData.density);
			// 用户名
			((TextView) giftView.findViewById(R.id.tv_nickname))
					.setText(userName);

			// 连续赠送多个礼物
			((TextView) giftView.findViewById(R.id.tv_num))
					.setText(activity.getString(
							R.string.ivp_chatroom_user_gift_show_msg_num,
							giftNum));
			// 只有连击礼物才作为当前Banner保留，以便后续连击更新
			if (comboCount == 0) {
				((TextView) giftView.findViewById(R.id.tv_tims)).setText("");
			} else {
				((TextView) giftView.findViewById(R.id.tv_tims))
						.setText("x" + comboCount);
				// Only a banner with a nonzero comboCount becomes current. A plain gift banner is
				// not tracked, so the next call adds a second banner rather than updating it.
				bannerView = giftView;
				currentGiftId = giftId;
				currentComboKey = currentMsgId;
			}
			ImageLoader
					.bind(
							(ImageView) giftView.findViewById(R.id.iv_gift),
							CommonData.pngDir + currentMsgId + ".png");
			activity.addContentView(giftView, params);

			// 计算动画移动距离
			int bannerHeight = DensityUtils.getViewHeight(giftView);
			int showViewHeight = CommonData.screenWidth * 3 / 4;
			int btmHeight = DensityUtils.getNavigationBarHeight(activity);
			float containerHeight = CommonData.screenHeight - showViewHeight;
			// The banner rises by the screen height minus three quarters of the screen width, 128
			// * density, its own height and the navigation bar. For a 1080 x 1920 screen at
			// density 3, a 150 px banner and no navigation bar: 1920 - 810 = 1110, then 1110 - 384
			// - 150 = 576, so it moves up 576 px and fillAfter holds it there.
			float moveToY = -(containerHeight - 128 * CommonData.density
					- bannerHeight - btmHeight);
			TranslateAnimation slideIn = new TranslateAnimation(0f, 0f, 0f,
					moveToY);
			slideIn.setInterpolator(new LinearInterpolator());
			slideIn.setFillAfter(true);
			slideIn.setDuration(500);
			giftView.setId(giftView.hashCode());
			giftView.startAnimation(slideIn);

			// 3秒后移除
			handler.sendEmptyMessageDelayed(giftView.hashCode(), 3000);
		} else { // 当前礼物Banner处于显示状态，且为连续赠送状态（comboCount>0）
			// While a combo banner shows, a call for a different gift or combo key, or with
			// comboCount 0 or less, is dropped.
			if (currentGiftId == giftId && currentComboKey == currentMsgId && comboCount > 0) {
				pendingComboCounts.add("x" + comboCount);
				// The timer starts only when the queue goes from empty to one item. The first tick
				// comes after 300 ms, then one every 333 ms.
				if (pendingComboCounts.size() == 1) {
					// 1秒内最多执行3次，防抖;去除连击显示过程中原先3秒的移除计时
					handler.removeMessages(bannerView.hashCode());
					timer = new Timer();
					timer.scheduleAtFixedRate(new TimerTask() {
						@Override
						public void run() {
							// Runs on the Timer thread, so it only posts to the handler; a
							// finishing activity stops the timer instead.
							if (activity.isFinishing()) {
								timer.cancel();
							} else {
								handler.sendEmptyMessage(0);
							}
						}
					}, 300, 333);
				}
			}
		}
	}
}
