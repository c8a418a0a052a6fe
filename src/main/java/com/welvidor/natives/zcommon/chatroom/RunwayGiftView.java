/*
 * Shows a runway gift banner that slides up from the bottom of the activity, lets the user claim a
 * reward from it, and reports the outcome. showRunwayGift() adds the banner and posts a delayed
 * message 0 whose handling removes it. Tapping the reward button cancels that message, sends
 * request 2196 and hides the banner. The reply arrives through onFetchResult(), which shows a
 * toast and adds a local chat message through the RoomMessageHandler. At most one banner is held,
 * in runwayView.
 */
package com.welvidor.natives.zcommon.chatroom;

import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity2;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.helper.WebScriptHelper;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;

public class RunwayGiftView implements View.OnClickListener,
		RequestSender.ResponseListener {
	private BaseActivity2 activity;
	private RelativeLayout runwayView; // 跑道礼物展示
	private Toast toast; // 实时提示弹窗
	private String giftParam; // 跑道开奖礼物信息
	private RoomMessageHandler callback;

	/**
	 * Any message hides the banner; the only one posted is message 0, with a 10 second delay.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			hideRunwayView();
		}

	};

	public RunwayGiftView(BaseActivity2 activity,
			RoomMessageHandler callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * 关闭跑道展示动画
	 */
	public void hideRunwayView() {
		if (runwayView != null) {
			((ViewGroup) runwayView.getParent()).removeView(runwayView);
			runwayView = null;
		}
	}

	/**
	 * One Toast is created and then reused with new text, so rapid calls update a single toast
	 * rather than creating several.
	 */
	public void showToast(int resId) {
		if (toast == null) {
			toast = Toast.makeText(activity, resId, Toast.LENGTH_SHORT);
		} else {
			toast.setText(resId);
		}
		toast.show();
	}

	public void showRunwayGift(int sn, Spanned msg, String param) {
		// A banner already on screen is removed and its pending hide is cancelled first; otherwise
		// the old timer would remove the new banner early.
		if (runwayView != null) {
			handler.removeMessages(0);
			hideRunwayView();
		}
		// Kept beyond the banner's life because onClick() sends it with the reward request.
		this.giftParam = param;
		runwayView = (RelativeLayout) LayoutInflater.from(activity).inflate(
				R.layout.ivp_common_room_runway_gift_view, null);
		runwayView.setOnClickListener(this);
		((TextView) runwayView.findViewById(R.id.tv_msg)).setText(msg);
		// Gift 1973 uses a bundled background and its own button label. Every other sn loads
		// runwayPngUrl + sn + ".png", so sn 12 loads runwayPngUrl + "12.png", with the default
		// runway drawable shown while loading and on failure.
		if (sn == 1973) { // 求婚（祝福）
			((Button) runwayView.findViewById(R.id.btn_get_reward))
					.setText(R.string.ivp_common_runway_gift_engagement_bless_get);
			((ImageView) runwayView.findViewById(R.id.iv_bg))
					.setImageResource(R.drawable.ivp_common_runway_engagement);
		} else {
		ImageOptions options = new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.ivp_common_runway_defualt)
                .setFailureDrawableId(R.drawable.ivp_common_runway_defualt)
                .setImageScaleType(ScaleType.FIT_XY)
                .setPlaceholderScaleType(ScaleType.FIT_XY)
                .build();
		ImageLoader.bindWithOptions((ImageView) runwayView
				.findViewById(R.id.iv_bg),
				CommonData.runwayPngUrl + sn + ".png", options);
		}
		((Button) runwayView.findViewById(R.id.btn_get_reward)).setOnClickListener(this);
		// Height is 202 scaled by density, the same distance the slide-in starts below its final
		// spot, so the banner rises from just off its bottom edge.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						(int) (202 * CommonData.density)));
		layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		activity.addContentView(runwayView, layoutParams);

		// At density 2 this starts 404 px below the resting place and rises over 500 ms at a
		// constant speed.
		TranslateAnimation slideIn = new TranslateAnimation(0f, 0f, 202
				* CommonData.density, 0f);
		slideIn.setInterpolator(new LinearInterpolator());
		slideIn.setDuration(500);
		runwayView.setId(runwayView.hashCode());
		runwayView.startAnimation(slideIn);
		// The banner removes itself 10 seconds after appearing, unless the reward button or a
		// newer banner cancels this message first.
		handler.sendEmptyMessageDelayed(0, 10000);
	}

	public void showToast(String msg) {
		if (toast == null) {
			toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	public boolean isRunwayViewShowing() {
		return runwayView != null && runwayView.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onClick(View v) {
		// The banner body also uses this listener, but its id is set to its hash code, so taps
		// outside the button do nothing here.
		if (v.getId() == R.id.btn_get_reward) {
			handler.removeMessages(0);
			// A uid of 0 or less is treated as not logged in and shows the login prompt instead of
			// sending; the banner is hidden in both cases.
			if (CommonData.getUserInfo(activity).uid > 0) {
				JSONObject json = ProtocolUtils.buildRunwayJson(
						CommonData.getUserInfo(activity).uid, giftParam);
				RequestSender.getInstance(activity, this).sendRequest(
						2196,
						json.toString(), 0, null);
			} else {
				activity.showLoginPromptDlg(2333);
			}
			hideRunwayView();
		}
	}

	/*
	 * 处理开奖结果
	 */
	@Override
	public void onFetchResult(Message msg) {
		// msg.what 0 is treated as a network failure and ignored. Codes other than 200 and 501,
		// and award types other than 0 and 1, also give no feedback.
		if (msg != null && msg.what != 0) { // 不是网络异常时
			JSONObject obj;
			try {
				obj = new JSONObject(msg.obj.toString());
				int code = obj.optInt("code");
				if (code == 200) {
					JSONObject data = obj.getJSONObject("data");
					String prize = data.optString("prize");
					int awardType = data.optInt("awardType");
					if (awardType == 0) { // 得到金币数
						showToast(activity.getString(
								R.string.ivp_common_runway_gold_reward, prize));
						callback.addLocalMsg(activity.getString(R.string.ivp_common_runway_gold_reward,
								WebScriptHelper.buildNumberTag(prize)));
					} else if (awardType == 1) { // 得到小礼物

						String giftName = data.optString("smallGiftName");
						int giftId = data.optInt("smallGiftSn");
						// The count is appended to the name, so a gift "Rose" with prize "3" shows
						// as "Rosex3".
						giftName = giftName + "x" + prize;
						showToast(activity.getString(
								R.string.ivp_common_runway_gift_reward,
								giftName));
						callback.addLocalMsg(activity.getString(R.string.ivp_common_runway_gift_reward,
								WebScriptHelper.buildNumberTag(giftName)));
					}
				} else if (code == 501) {
					showToast(R.string.ivp_common_runway_gift_fail);
					callback.addLocalMsg(activity.getString(R.string.ivp_common_runway_gift_fail));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
