package com.welvidor.natives.zcommon.chatroom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.librtmpwrapper.RtmpWrapper;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity2;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.listener.JsInjector;
import com.welvidor.natives.zcommon.chatroom.ui.CarEnterAnimation;
import com.welvidor.natives.zcommon.chatroom.ui.GiftPanel;
import com.welvidor.natives.zcommon.chatroom.ui.ShakeGuideView;
import com.welvidor.natives.zcommon.entity.RoomAudienceInfo;
import com.welvidor.natives.zcommon.entity.RoomUserInfo;
import com.welvidor.natives.zcommon.mobilegame.EggRequestManager;
import com.welvidor.natives.zcommon.ui.NumberCircleProgressBar;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.util.UnicodeUtils;
import com.welvidor.natives.zcommon.widget.ClearEditText;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.libsdl.app.AlphaRenderer;
import org.libsdl.app.GiftThread;
import org.libsdl.app.SDLActivity;
import org.libsdl.app.SDLSurface;

public class RoomLayoutInitActivity extends BaseActivity2 implements
		ViewPager.OnPageChangeListener, View.OnClickListener, RtmpWrapper.ChatFmsConnListener,
		RtmpWrapper.ChatServiceListener, RtmpWrapper.StreamInfoListener, RequestSender.ResponseListener,
		PrivateMessageListener, JsInjector, AlphaRenderer.b_2, GiftThread.a_2 {

	public static GLSurfaceView mGLSurfaceView;

	private View ctxGiftView;

	FrameLayout layoutContainer;

	private Handler mRtmpHandler;
	private SDLActivity mSoftPlayer;
	private SDLSurface mSDLSurface;


	private RoomData mRoomData;
	private RoomMessageHandler mRoomRecvMsg;

	private TextView mVideoBufferTip;
	private String mPlayUrl;

	private boolean mIsSendGlobalSpeakerMsgFlag;
	private InputMethodManager mIME;
	private String mFlyMsg;

	private Handler mFlyHandler;
	private Handler mEggHandler;

	private WebView mMsgShowingWebView;

	private View.OnTouchListener tabTouchListener;
	private CarEnterAnimation mEnterAnimation;
	private ShakeGuideView mRoomGuideView;
	private ViewPager mViewPager;
	private FrameLayout mFlHostAvatar;
	private RelativeLayout mRlHostInfo;
	private ClearEditText mEdtToolbarInput;
	private Button mFlyMsgBtn;
	private LinearLayout mLlToolbarEmoflipView;
	private ImageView mIvHostAvatar;
	private ImageView mIvShiedleGiftEffect;
	private ScreenStateListener mScreenStateListener;
	private boolean isUserActionBarShow;
	private GiftPanel mGiftPanel;

	// 线程
	private Thread mchatfmsThread;
	private boolean bchatfmsReleasing;
	private int chatfms_handle;

	private boolean mIsWebReady;

	private boolean mIsEmoShow;

	EggRequestManager mEggController;
	boolean hasLogin;
	private byte[] lock;
	private boolean hasExitRoom;

	private boolean qv_isGiftShow = false; // 收入红包View显示否
	private boolean is_giftViewShow = false; // 抢红包View显示否

	// 免费礼物
	private NumberCircleProgressBar mFreeGiftProgressBar;
	/**
	 * This holds the activity only through a WeakReference so a queued runnable cannot keep a
	 * finished activity alive. It does nothing once the activity has been collected.
	 */
	static class FreeGiftBarRunnable implements Runnable {
		private WeakReference<RoomLayoutInitActivity> activityRef;
		public FreeGiftBarRunnable(RoomLayoutInitActivity activity) {
			activityRef = new WeakReference<RoomLayoutInitActivity>(activity);
		}
		@Override
		public void run() {
			RoomLayoutInitActivity activity = activityRef.get();
			if (activity != null) {
				activity.setFreeGiftBarProgress(activity.mFreeGiftPocessProgress, -1);
			}
		}
	}
	private FreeGiftFetchTask mFreeGiftRunnable;
	private FreeGiftStatusListener mOnFreeGiftStatusListener;
	private int mFreeGiftPocessProgress;
	private void addHostTag(final String pushtag) {

		new Thread(new Runnable() {

			public void run() {
				try {

					// 设置标签
					PushAgent.getInstance(RoomLayoutInitActivity.this)
							.getTagManager().add(pushtag);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	private class ConnectivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The room is exited only when both networks report disconnected. If either
			// NetworkInfo is null, the room stays open.
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connMgr = (ConnectivityManager) context
						.getApplicationContext().getSystemService(
								CONNECTIVITY_SERVICE);
				NetworkInfo mobNetInfo = connMgr
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connMgr
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (mobNetInfo != null) {
					if (!mobNetInfo.isConnected()) {
						if (wifiNetInfo != null && !wifiNetInfo.isConnected()) {

							DebugLog.error("RoomLayoutInitActivity",
									"==> disconnected");
							showToast("网络连接已断开");
							doChatroomExit();
						}
					}
				}
			}
		}

	}

	private enum ChatConnState {
		CHAT_CONN_UNKOWN,
		CHAT_CONN_CONNECTING,
		CHAT_CONN_SUCCESS,
		CHAT_CONN_FAILED,
		CHAT_CONN_TIMEOUT
	}

	/**
	 * The default chat target has id 0 and the "all people" nickname, with every level set to 0.
	 */
	private void initChatUser() {
		// 创建聊天室用户信息
		mRoomData.chatUser = new RoomUserInfo();

		mRoomData.chatUser.setId(0);
		// 昵称：全体
		mRoomData.chatUser.setNickname(getString(R.string.imi_const_allpeople));

		mRoomData.chatUser.setLevel(0);
		mRoomData.chatUser.setRichLevel(0);
		mRoomData.chatUser.setVip(0);
	}
	private void initAnim() {
		// The slide distance comes from three fields of CommonData. For example, with 1000, 800
		// and 1.5 the result is 1000 - 600 - 30 = 370 pixels. The same offset is used for sliding
		// in and sliding out, so the two animations mirror each other.
		final int offset = (int) (CommonData.retryCount - CommonData.pendingTotal
				* 3 / 4 - 20.0F * CommonData.minScale);
		mEggController.slideInAnimation = new TranslateAnimation(0, 0, offset, 0);
		mEggController.slideInAnimation.setInterpolator(new LinearInterpolator());
		mEggController.slideInAnimation.setDuration(200);
		mEggController.slideInAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// When slide-in ends while the "received" red packet view is flagged, the flags
				// switch to the "grab" view and the context gift view is hidden.
				if (qv_isGiftShow) {
					qv_isGiftShow = false;
					is_giftViewShow = true;
					if (ctxGiftView != null) {
						ctxGiftView.setVisibility(View.GONE);
					}
				}
			}

		});

		mEggController.slideOutAnimation = new TranslateAnimation(0, 0, 0, offset);
		mEggController.slideOutAnimation.setInterpolator(new LinearInterpolator());
		mEggController.slideOutAnimation.setDuration(200);
		mEggController.slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// An open gift panel is closed as soon as the egg view starts sliding out, so the
				// two are never shown at once.
				if (mGiftPanel != null && mGiftPanel.getShow()) {
					mGiftPanel.hidePanel();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mEggController.eggView.setVisibility(View.GONE);
			}

		});

	}
	private void getUid() {
		// A user counts as logged in only when the userId is positive.
		hasLogin = CommonData.getUserInfo(this).uid > 0;
	}


	private void handleFlyOrGlobalMsgResult(String data) {
		DebugLog.debug("RoomLayoutInitActivity",
				"handleFlyOrGlobalMsgResult return: data = " + data);
		// The strings "1", "2" and "3" are treated as error results and are only logged. Anything
		// else is parsed as JSON with a "code" field.
		if (data.equals("1") || data.equals("2") || data.equals("3")) {
			DebugLog.debug("RoomLayoutInitActivity",
					"[notifyUserActivity] error! = " + data);
		} else {
			try {
				JSONObject receiveJsonObject = null;
				receiveJsonObject = new JSONObject(data);
				String code = receiveJsonObject.getString("code");

				// Code "200" carries the new gold bean balance. Code "10431" shows the balance
				// prompt instead. Any other code shows the server's "message" text.
				if (code.equals("200")) {
					JSONObject receiveData = receiveJsonObject
							.getJSONObject("data");
					mRoomData.goldBeanAmount = receiveData.getLong("amount");
					updateGiftGoldBean();
				} else if (code.equals("10431")) {
					showBalancePromtDlg(mRoomData.roomId);
				} else { // 飞屏的提示语
					showToast(receiveJsonObject.optString("message"));
				}
			} catch (JSONException e) {
				DebugLog.debug("RoomLayoutInitActivity",
						"[notifyUserActivity] json exception!");
				e.printStackTrace();
			}
		}
	}

	private void addGlobalSpeakerHistory(final JSONArray history) {
		// Parsing and decoding happen on a background thread. The WebView is only touched through
		// postDelayed, which runs the script on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				final ArrayList<String> msgList = new ArrayList<String>();
				for (int i = 0; i < history.length(); i++) {
					try {
						String data = history.getString(i);
						DebugLog.debug("RoomLayoutInitActivity", "addGlobalSpeakerHistory:" + data);
						// Each history entry is split on the "`#`" separator. Fields 4, 5, 6 and 7
						// are read as user name, message, time and type, so an entry with fewer
						// than eight fields throws here. The catch below skips that entry and
						// keeps going with the rest.
						String[] strs = data.split("`#`");
						if (strs.length > 0) {
							String userName = strs[4];
							String time = strs[6];
							String msg = strs[5];
							int type = Integer.valueOf(strs[7]);
							// Only types 0, 1 and 3 are shown, and only when the message is not
							// empty. Every other type is dropped without notice.
							if (type == 0 || type == 1 || type == 3) {
								if (!msg.equals("")) {
									// The message text arrives URL-encoded in UTF-8 and the user
									// name as Unicode escapes. Both are decoded before the emoji
									// markup is resolved.
									msg = time + " " + UnicodeUtils.unescapeUnicode(userName) + "："
											+ ChatEmojiHelper.resolveEmojiText(URLDecoder.decode(msg, "utf-8"));
									msgList.add(msg);
									DebugLog.info("RoomLayoutInitActivity", msg);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (mMsgShowingWebView != null) {
					// The two-second delay gives the page time to load before the script calls
					// reach it. An empty history list still posts a runnable that does nothing.
					mMsgShowingWebView.postDelayed(new Runnable() {

						@Override
						public void run() {
							for (String msg : msgList) {
								// escape the message so it stays inside the JavaScript string literal
								String escapedMsg = msg.replace("\\", "\\\\").replace("'", "\\'")
										.replace("\n", "\\n").replace("\r", "\\r");
								mMsgShowingWebView.loadUrl("javascript:addGlobalSpeakerMsg('" + escapedMsg + "')");
								DebugLog.info("RoomLayoutInitActivity", "added " + msg);
							}
						}
					}, 2000);
				}
			}
		}).start();
	}

	private void handleQueryFreeGiftStatus(JSONObject data) {
		DebugLog.debug("RoomLayoutInitActivity", "handleQueryFreeGiftStatus:" + data.toString());
		int isLimited = data.optInt("isLimited");
		// An isLimited value of 0, or a missing field since optInt returns 0, starts the fetch
		// process and shows the bar.
		if (isLimited == 0) {
			startFreeGiftFitchProcess();
			mFreeGiftProgressBar.setVisibility(View.VISIBLE);
		} else {
			mFreeGiftProgressBar.setVisibility(View.GONE);
		}
	}

	private void handleReqFreeGift(JSONObject data) {
		DebugLog.debug("RoomLayoutInitActivity", "handleReqFreeGift:" + data.toString());
		int isLimited = data.optInt("isLimited");
		int countTime = data.optInt("amount"); // 累计领取次数
		if (mOnFreeGiftStatusListener != null) {
			mOnFreeGiftStatusListener.onFreeGiftStatus(mFreeGiftPocessProgress, countTime, true);
		}
		// Once the claim limit is reached, the pending progress callback is removed from the bar
		// and the bar is hidden. The listener above still receives the final count first.
		if (isLimited == 1) {	// 领取上限
			mFreeGiftProgressBar.removeCallbacks(mFreeGiftRunnable);
			mFreeGiftProgressBar.setVisibility(View.GONE);
		}
	}

	private void SendFlyScreenToServer(String flyMsg) {
		// Network type 0 means there is no connection, so the request is never sent and only a
		// toast is shown.
		if (RequestSender.getNetworkType(this) == 0) {
			showToast(getString(R.string.imi_toast_common_net_error));
		} else {
			mFlyMsg = flyMsg;
			String url = ProtocolUtils.getRequestUrl(1098);
			JSONObject params = ProtocolUtils.buildMessageParams(
					CommonData.getUserInfo(this).uid,
					CommonData.getUserInfo(this).sessionId, 0, "", mFlyMsg,
					mRoomData.roomId);

			RequestSender.getInstance(this)
					.sendRequest(url, params.toString(), new RequestSender.ResponseCallback() {

						@Override
						public void onSuccess(JSONObject response) {
							String data = response.toString();

							// An empty response is sent as what=0 and a non-empty one as what=1
							// carrying the raw JSON string. mFlyHandler receives the result on its
							// own thread.
							Message message = new Message();
							if (TextUtils.isEmpty(data)) {
								message.what = 0;
								mFlyHandler.sendMessage(message);
							} else {
								message.what = 1;
								message.obj = data;
								mFlyHandler.sendMessage(message);
							}

						}
					});
		}

	}

	private void HideHostAvatarAnim() {
		mFlHostAvatar.clearAnimation();
		mFlHostAvatar.setVisibility(View.GONE);
	}

	private void hideInputEmotion() {
		mIsEmoShow = false;
		mLlToolbarEmoflipView.setVisibility(View.GONE);
	}

	private void hideHostInfo() {
		mRlHostInfo.setVisibility(View.INVISIBLE);
	}

	private void hideUserActionBar() {
		toggleVideoRightBar(false);
		isUserActionBarShow = false;
		showHostInfo();
	}

	private void hideHistoryTalkWebview(View sender) {
		mIME.hideSoftInputFromWindow(mEdtToolbarInput
				.getWindowToken(), 0);
		tabTouchListener.onTouch(sender, null);
		hideShowingMsgWebView();
		if (mIsSendGlobalSpeakerMsgFlag) {
			clearGlobalSpeakerText();
			hideGlobalSpeakerPanel();
			mFlyMsgBtn.setVisibility(View.VISIBLE);
		}
	}

	private boolean hideShowingMsgWebView() {
		boolean isHidden = false;
		// The tab views are restored only when the WebView was visible. The return value reports
		// whether anything was hidden.
		if (mMsgShowingWebView.getVisibility() == View.VISIBLE) {
			mEdtToolbarInput.clearFocus();

			mMsgShowingWebView.setVisibility(View.GONE);
			mRoomData.firstTabView.setVisibility(View.VISIBLE);
			mRoomData.secondTabView.setVisibility(View.VISIBLE);
			isHidden = true;
		}

		return isHidden;
	}

	private void clearGlobalSpeakerText() {
		mIsSendGlobalSpeakerMsgFlag = false;
		// The input's tag holds the hint saved earlier. It is restored and then cleared, so it is
		// restored only once.
		if (mEdtToolbarInput.getTag() != null) {
			mEdtToolbarInput.setHint((String) mEdtToolbarInput.getTag());
			mEdtToolbarInput.setTag(null);
		}
		mEdtToolbarInput.setText("");
	}

	private void hideGlobalSpeakerPanel() {
		// The second argument of the script call is false only when page 0 of the pager is
		// showing.
		if (mViewPager.getCurrentItem() == 0) {
			mMsgShowingWebView.loadUrl("javascript:toggleGlobalSpeaker(false,false)");
		} else {
			mMsgShowingWebView.loadUrl("javascript:toggleGlobalSpeaker(false,true)");
		}
	}
	/**
	 * The activity is held weakly here for the same reason: the thread may outlive it.
	 */
	static class RoomPageRefreshThread extends Thread {

		private boolean refreshFlag = false;
		private WeakReference<RoomLayoutInitActivity> activityRef;

		public RoomPageRefreshThread(RoomLayoutInitActivity activity,
				boolean flag) {
			refreshFlag = flag;
			activityRef = new WeakReference<RoomLayoutInitActivity>(activity);
		}

		@Override
		public void run() {
			RoomLayoutInitActivity activity = activityRef.get();
			if (activity != null) {
				activity.webRoomPageAdapter.animatePoint(refreshFlag);
			}
		}
	}
	class DelayedMessageTask implements Runnable {
		boolean started = false;
		private Handler handler;
		private int arg1, arg2;

		public DelayedMessageTask(Handler h, int a1, int a2) {
			handler = h;
			arg1 = a1;
			arg2 = a2;
		}

		@Override
		public void run() {
			started = true;
			// Message 102 is sent with the two stored arguments. started becomes true the moment
			// the task runs, even if the message is never handled.
			Message msg = handler.obtainMessage(102);
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			handler.sendMessage(msg);
		}
	}


	/**
	 * The steps run in order: the chat FMS listeners are released first, so no callbacks reach a
	 * half-torn-down room. Then gift playback is cleared and room state is reset. hasExitRoom is
	 * set after finish().
	 */
	private void doChatroomExit() {
		DebugLog.debug("RoomLayoutInitActivity", "==> doChatroomExit()");
		dochatFmsRel();
		if (mGLSurfaceView != null) {
			mGLSurfaceView.setVisibility(View.GONE);
		}

		mRoomRecvMsg.giftPlayStack.clear();
		if (mRoomRecvMsg.currentGiftThread != null) {
			mRoomRecvMsg.currentGiftThread.stop();
		}
		mPlayUrl = "";
		mRoomData.resetState();
		if (mEnterAnimation != null) {
			mEnterAnimation.enterContainer = null;
		}
		mEggHandler.removeMessages(0);
		CommonData.webView = null;

		finish();
		hasExitRoom = true;



		System.gc();
	}

	private void changeShieldGiftEffect() {
		// Turning effects off also empties the pending gift queue, so queued effects are not
		// played later.
		CommonData.flagSet = !CommonData.flagSet;
		if (CommonData.flagSet) {
			// 无特效
			mIvShiedleGiftEffect
					.setImageResource(R.drawable.ivp_chatroom_btn_gift_effect_show);
			mRoomRecvMsg.giftPlayStack.removeAllElements();
			showToast(R.string.ivp_chatroom_shield_gift_effect);
		} else {
			// 有特效
			mIvShiedleGiftEffect
					.setImageResource(R.drawable.ivp_chatroom_btn_gift_effect_hidden);
			showToast(R.string.ivp_chatroom_show_gift_effect);
		}
	}

	private void dochatFmsGet() {
		DebugLog.info("chatfms", "==> dochatFmsGet...");
		synchronized (lock) {
			// The stream info request is made only while a handle exists and no release is in
			// progress. Both values are checked under lock.
			if (chatfms_handle != 0 && !bchatfmsReleasing) {
				RtmpWrapper.ivp_rtmp_getstreaminfo(chatfms_handle,
						CommonData.getUserInfo(this).uid);
			} else {
				DebugLog.error("chatfms", String.format("==> dochatFmsGet failed: hd=%d bchatRel=%s", chatfms_handle, bchatfmsReleasing ? "true" : "false"));
			}
		}
	}

	private void dochatFmsRel() {
		// The releasing flag is set before the handle is cleared. This makes dochatFmsGet refuse
		// the call even if it sees the handle before it is zeroed. These writes are not made under
		// lock.
		bchatfmsReleasing = true;
		mchatfmsThread = null;
		chatfms_handle = 0;
		RtmpWrapper.setStreamInfoListener(null);
		RtmpWrapper.setChatFmsConnListener(null);
		RtmpWrapper.setChatServiceListener(null);
	}

	private void doshowPriNotice(){
		// The private notice is shown only once the web page is ready. It is cleared before it is
		// handled, so it is delivered at most once.
		if(!TextUtils.isEmpty(mRoomData.privateNotice)  && mIsWebReady){
		String data = mRoomData.privateNotice;
		mRoomData.privateNotice = "";
			mRoomRecvMsg.handleRoomMsg(data, 0,
					mRoomData.hostId, mRoomData.hostName,
					 CommonData.getUserInfo(this).uid, CommonData.getUserInfo(this).sessionId);
		mRoomData.privateNotice = "";
		}
	}

	private void addVideoSurface() {

		mSoftPlayer = new SDLActivity(getApplication(), mRtmpHandler);

		layoutContainer = (FrameLayout) findViewById(R.id.layoutcontainer);

		mSDLSurface = mSoftPlayer.getSDLSurface();
		WindowManager wm = getWindow().getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		// The video height is fixed at a 4:3 ratio of the screen width. For example, a width of
		// 1080 gives a height of 810.
		int height = width * 3 / 4;
		DebugLog.debug("RoomLayoutInitActivity", String.format("==> screen width = %d", width));
		FrameLayout.LayoutParams mSurfaceParams = new FrameLayout.LayoutParams(width, height);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, height);

		// The player is given the same rectangle that the surface and container layout params use.
		SDLActivity.PlayerSetRect(width, height);
		mSurfaceParams.gravity = Gravity.CENTER;

		mSDLSurface.setLayoutParams(mSurfaceParams);

		layoutContainer.setLayoutParams(params);
		layoutContainer.addView(mSDLSurface);

		mSDLSurface.setBackgroundResource(R.drawable.ivp_common_room_no_video_bg);

		// 聊天区域细节操作
		mRoomData.ownerActivity = this;
		mRoomRecvMsg = new RoomMessageHandler(this, layoutContainer, mRoomData, this);

		mVideoBufferTip = (TextView) findViewById(R.id.video_buffering_tip);
		mVideoBufferTip.setVisibility(View.GONE);

		mFlHostAvatar = (FrameLayout) findViewById(R.id.fl_host_avatar);
		mFlHostAvatar.setVisibility(View.GONE);

		mIvHostAvatar = (ImageView) findViewById(R.id.iv_host_avatar);
		// The soft player also acts as the screen state listener.
		mScreenStateListener = mSoftPlayer;
	}
	private void addChatUser(RoomAudienceInfo bookmark) {

		// 添加聊天用户信息
		if (mRoomData.chatUser != null) {

			mRoomData.chatUser.setId(bookmark.getId());
			mRoomData.chatUser.setNickname(bookmark.getName());
			mRoomData.chatUser.setLevel(bookmark.getLevel());
			mRoomData.chatUser.setRichLevel(bookmark.getRichLevel());
			mRoomData.chatUser.setVip(bookmark.getVip());
		}
	}

	private void handleRoomGuideView() {
		// The guide is added only the first time. It is marked as shown right away, and the input
		// box is prefilled with a random greeting taken from the resource array.
		if (!mRoomData.isRoomGuideShown(this)) {
			mRoomGuideView = new ShakeGuideView(this);
			RelativeLayout.LayoutParams guideParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			this.addContentView(mRoomGuideView, guideParams);
			mRoomData.setRoomGuideShown(this, true);
			String[] sayHelloGuide = getResources().getStringArray(
					R.array.say_hello_guide_array);
			Random randomHello = new Random();
			mEdtToolbarInput.setText(
					sayHelloGuide[randomHello.nextInt(sayHelloGuide.length)]);
		}
	}

	private FrameLayout.LayoutParams getLayoutParams(int param) {
		FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		llp.height = param;
		// The view is anchored at the bottom. The top margin equals CommonData.retryCount minus
		// the height, so its bottom edge lines up with that value.
		llp.topMargin = CommonData.retryCount - param;
		llp.gravity = Gravity.CENTER | Gravity.BOTTOM;
		return llp;
	}
}
