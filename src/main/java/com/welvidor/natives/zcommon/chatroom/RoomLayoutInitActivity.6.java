package com.welvidor.natives.zcommon.chatroom;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.librtmpwrapper.RtmpWrapper.RtmpDataListener;
import com.welvidor.librtmpwrapper.RtmpWrapper.RtmpStatusListener;
import com.welvidor.librtmpwrapper.RtmpWrapper.StreamInfoListener;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity2;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.listener.JsInjector;
import com.welvidor.natives.zcommon.chatroom.ui.GiftPanel;
import com.welvidor.natives.zcommon.chatroom.ui.GuardPanelView;
import com.welvidor.natives.zcommon.mobilegame.EggRequestManager;
import com.welvidor.natives.zcommon.ui.CustomDialog;
import com.welvidor.natives.zcommon.ui.NiftyDialogBuilder;
import com.welvidor.natives.zcommon.ui.NumberCircleProgressBar;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.util.RequestSender.ResponseCallback;
import com.welvidor.natives.zcommon.util.RequestSender.ResponseListener;
import com.welvidor.natives.zcommon.widget.ClearEditText;

import java.lang.ref.WeakReference;
import org.json.JSONObject;
import org.libsdl.app.AlphaRenderer;
import org.libsdl.app.GiftThread;

/**
 * 直播间聊天页面。
 */
public class RoomLayoutInitActivity extends BaseActivity2 implements OnPageChangeListener, OnClickListener,
		RtmpStatusListener, RtmpDataListener, StreamInfoListener, ResponseListener, PrivateMessageListener, JsInjector,
		AlphaRenderer.b_2, GiftThread.a_2 {
	EggRequestManager mEggController; // 玉蛋
	private boolean is_eggWebViewShow = false; // 玉蛋是否显示

	/**
	 * 网络连接监听器
	 */
	private class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter registers only this action, so other broadcasts end here.
			if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
				return;
			ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Exit happens only when both network infos exist and neither is connected. If the
			// device reports no mobile network, mobInfo is null and this branch never runs.
			if (mobInfo != null && !mobInfo.isConnected() && // 手机未连接
					wifiInfo != null && !wifiInfo.isConnected()) // WiFi未连接
			{
				DebugLog.error("RoomLayoutInitActivity", "==> disconnected");
				showToast("\u7f51\u7edc\u8fde\u63a5\u5df2\u65ad\u5f00");
				doChatroomExit();
			}
		}
	}

	private ConnectivityReceiver mConnReceiver;
	private ScreenStateReceiver mScreenReceiver;

	/**
	 * Holds the activity only through a WeakReference, so a pending thread does not keep a
	 * finished activity alive. If the activity has been collected, run() does nothing.
	 */
	static class RoomPageRefreshThread extends Thread {
		private boolean refreshFlag = false;
		private WeakReference<RoomLayoutInitActivity> activityRef;

		public RoomPageRefreshThread(RoomLayoutInitActivity activity, boolean refresh) {
			refreshFlag = refresh;
			activityRef = new WeakReference<RoomLayoutInitActivity>(activity);
		}

		@Override
		public void run() {
			RoomLayoutInitActivity activity = activityRef.get();
			if (null != activity) {
				activity.webRoomPageAdapter.animatePoint(refreshFlag);
			}
		}
	}

	// 聊天室连接状态
	private enum ChatConnState {
		CHAT_CONN_UNKOWN, CHAT_CONN_CONNECTING, CHAT_CONN_SUCCESS, CHAT_CONN_FAILED, CHAT_CONN_TIMEOUT
	};

	private static boolean bIsForeground = false;

	private boolean isAttention = false;// 用户是否已关注
	private boolean isUserActionBarShow; // 用户动作条是否显示
	private WebView mMsgShowingWebView;// 消息显示的webview
	private boolean mbShowInput; // 输入框是否已显示
	private ClearEditText mEdtToolbarInput; // 发送消息输入框

	private ImageView mFollowBtn; // 关注按钮
	private Handler attentionHandler; // 处理关注回应

	private RoomData mRoomData; // 房间数据
	private String mRoomId; // 直播间ID
	private InputMethodManager mIME; // 输入法控制
	private boolean mIsEmoShow; // 表示表情面板是否显示
	private ViewPager mViewPager; // 房间页
	private LinearLayout mLlRightBar; //用户动作条（右侧）
	
	private TextView mVideoBufferTip; //视频缓冲提示
	private TextView mTvFastGiftGold; //快捷礼物金豆数
	private GiftPanel mGiftPanel;
	private GuardPanelView mGuardPanel;
	
	/** 免费宝箱*/
	private NumberCircleProgressBar mFreeGiftProgressBar;
	private FreeGiftStatusListener mOnFreeGiftStatusListener; //免费宝箱状态监听
	private FreeGiftFetchTask mFreeGiftRunnable; //免费宝箱任务
	private PopupWindow mGuideChargePop; //引导充值提示
	private TextView mTvChargeDesc0;
	private TextView mTvChargeDesc1;
	
	private FrameLayout mFlHostAvatar; //主播头像旋转动画
	private ImageView mIvHostAvatar; //主播头像
	private String mHostAvatar; //主播头像
	private RelativeLayout mRlHostInfo; //主播横向基本信息
	
	/**
	 * 显示首充引导提示
	 */
	private void showFirstChargePop() {
		if (mGuideChargePop.isShowing()) return;
		mTvChargeDesc0.setText(R.string.ivp_common_guide_first_charge_send);
		mTvChargeDesc1.setText(R.string.ivp_common_guide_free_earge_coin);
		mGuideChargePop.showAtLocation(mGuideChargePop.getContentView(), Gravity.CENTER, 0, 0);
	}
	
	private Button mFlyBtnOk;
	private EditText mFlyEditText;
	
	/**
	 * 显示发送自由飞屏对话框
	 */
	private void showSendFlyDialog() // prompt free fly door message
	{
		final Dialog dialog = new NiftyDialogBuilder.Builder(this).create();
		dialog.show();
		View view = getLayoutInflater().inflate(R.layout.ivp_common_fly_panel, null);
		mFlyEditText = (EditText) view.findViewById(R.id.edit_msg);
		mFlyBtnOk = (Button) view.findViewById(R.id.btn_ok);
		mFlyBtnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String inputStr = mFlyEditText.getText().toString().trim();
				// Input is trimmed, so whitespace-only text is rejected. The dialog stays open so
				// the user can retry.
				if (!inputStr.equals("")) {
					SendFlyScreenToServer(inputStr);
					dialog.dismiss();
				} else {
					showToast(getString(R.string.imi_const_tip_fly_msg_notempty));
				}
			}
		});
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		// The same order applies here: the dialog is shown first, then given the fly panel layout.
		dialog.setContentView(view);
	}

	/**
	 * 更新礼物面板中的金豆数
	 */
	private void updateGiftGoldBean() {
		if (mGiftPanel != null && mGiftPanel.getTvMyGoldBeanNum() != null) {
			// The number is turned into a string first. TextView.setText(int) would treat it as a
			// resource id.
			mGiftPanel.getTvMyGoldBeanNum().setText("" + mRoomData.amount);
		}
		if (mTvFastGiftGold != null) {
			mTvFastGiftGold.setText("" + mRoomData.amount);
		}
	}

	/**
	 * 更新选中的礼物数量
	 */
	private void updateGiftSelectNum(int person) {
		// The count is passed as text for the same reason: an int here would be read as a resource
		// id.
		mGiftPanel.setCurrentSelectedNum("" + person);
	}


	/** 显示主播头像动画*/
	private void showHostAvatarAnim() {
		loadImageFromUrl(mIvHostAvatar, mHostAvatar, true);
    	mFlHostAvatar.setVisibility(View.VISIBLE);
		Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.ivp_host_rotate);
    	LinearInterpolator lin = new LinearInterpolator();  
    	rotateAnimation.setInterpolator(lin);
    	mFlHostAvatar.startAnimation(rotateAnimation);
	}
	
	/** 显示主播横向 基本信息*/
	private void showHostInfo() {
		//房间右侧动作条显示时不显示主播信息，以免挡住
		//主播头像动画期间 不显示
		if(!isUserActionBarShow && mVideoBufferTip.getVisibility() != View.VISIBLE && mFlHostAvatar.getVisibility() != View.VISIBLE){
			mRlHostInfo.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置当前显示用户
	 */
	private void resetChatUser() {
		// This resets the target to "all people" with id and levels of 0. It does nothing when
		// chatUser is null.
		if ((null != mRoomData.chatUser)) {
			mRoomData.chatUser.setId(0);
			mRoomData.chatUser.setNickname(getString(R.string.imi_const_allpeople));
			mRoomData.chatUser.setLevel(0);
			mRoomData.chatUser.setRichLevel(0);
			mRoomData.chatUser.setVip(0);
		}
	}

	/**
	 * 显示首次登录的砸蛋提示对话框
	 */
	private void showFirstEggsDialog() {
		mEggController.dialog = new NiftyDialogBuilder.Builder(RoomLayoutInitActivity.this).create();
		View view = getLayoutInflater().inflate(R.layout.ivp_common_eggs_first_login_dialog, null);
		TextView tipText = (TextView) view.findViewById(R.id.tv_first_login_eggs);
		// The first-login tip is formatted with CommonData.freeTimes.
		tipText.setText(getString(R.string.imi_egg_first_eggs_tip, CommonData.freeTimes));
		LinearLayout hamer = (LinearLayout) view.findViewById(R.id.ll_hamer);
		hamer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showEggView();
				mEggController.dialog.dismiss();
			}
		});
		ImageButton imgBtn_dismiss = (ImageButton) view.findViewById(R.id.imgBtn_dismiss);
		imgBtn_dismiss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEggController.dialog.dismiss();
			}
		});
		mEggController.dialog.setCanceledOnTouchOutside(true);
		mEggController.dialog.show();
		// The content view is set after show(), so the layout replaces the builder's default once
		// the window exists.
		mEggController.dialog.setContentView(view);
	}

	/***
	 * 显示玉蛋
	 */
	private void showEggView() {
		DebugLog.error("gaoxin", "showEggView--showEggView");
		// A giftSlot of zero or less leads to the login prompt instead of the egg view.
		if (mRoomData.giftSlot <= 0) {
			showLoginPromptDlg(2333);
		} else if (mEggController.eggView != null) {
			// Posting defers the egg setup to a later loop pass on this thread. reset() runs
			// before the slide-in animation starts.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mEggController.eggView.reset();
					mEggController.eggView.startAnimation(mEggController.slideInAnimation);
					is_eggWebViewShow = true;
					mEggController.eggView.setVisibility(View.VISIBLE);
					mEggController.eggView.findFocus();
				}
			});
		}

	}

	/**
	 * 显示飞屏提示对话框
	 * 
	 * @param strGift 要发送的消息
	 * @param settings 保存设置项
	 */
	private void showFlyMsgTipDialog(final String strGift, final SharedPreferences settings) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dlg_fly_msg_tip_dlg, null);
		final CheckBox ckDonotShowAgain = (CheckBox) view.findViewById(R.id.dont_show_again_ckb);
		final AlertDialog dlg = dialog.b(view).b();
		view.findViewById(R.id.dlg_ok_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The "don't show again" choice is saved before the content check, so it is stored
				// even when nothing is sent.
				settings.edit().putBoolean("fly_msg_show_tips", ckDonotShowAgain.isChecked()).commit();
				if (!TextUtils.isEmpty(strGift))
					SendFlyScreenToServer(strGift);
				else
					showToast(RoomLayoutInitActivity.this.getString(R.string.imi_const_tip_fly_msg_notempty));
				dlg.dismiss();
			}

		});

		view.findViewById(R.id.dlg_cancel_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	/**
	 * 显示全球喇叭弹框
	 *
	 * @param content
	 *            内容
	 */
	private void showGlobalSpeakerDialog(final String content, final SharedPreferences settings) {
		AlertDialog.Builder globalspeakerdlg = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dlg_fly_msg_tip_dlg, null);
		TextView msgTv = (TextView) view.findViewById(R.id.msg_content_tv);
		msgTv.setText(this.getString(R.string.global_speaker_cost_gold_tips));
		final CheckBox ckDonotShowAgain = (CheckBox) view.findViewById(R.id.dont_show_again_ckb);
		final AlertDialog dlg = globalspeakerdlg.b(view).b();
		view.findViewById(R.id.dlg_ok_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The preference is saved first, whether or not content is empty.
				settings.edit().putBoolean("global_speaker", ckDonotShowAgain.isChecked()).commit();
				if (!TextUtils.isEmpty(content)) {
					// The input is cleared before the request is sent. The cancel button clears it
					// too.
					clearGlobalSpeakerText();
					sendGlobalSpeakerRequest(content);
				} else
					showToast(RoomLayoutInitActivity.this.getString(R.string.imi_const_tip_fly_msg_notempty));
				dlg.dismiss();
			}

		});

		view.findViewById(R.id.dlg_cancel_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearGlobalSpeakerText();
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	/**
	 * 请求全球喇叭
	 * 
	 * @param content
	 */
	private void sendGlobalSpeakerRequest(final String content) {
		String url = ProtocolUtils.getOpenUrl(2157);
		// The request carries the current giftSlot and room id along with the text.
		JSONObject object = ProtocolUtils.buildContentJson(mRoomData.giftSlot, mRoomId, content);
		RequestSender.getInstance(RoomLayoutInitActivity.this).sendRequest(url, object.toString(), new ResponseCallback() {

			@Override
			public void onSuccess(JSONObject response) {
				String responseStr = response.toString();
				// Global speaker replies go through the same handler as fly screen replies.
				RoomLayoutInitActivity.this.handleFlyOrGlobalMsgResult(responseStr);
			}
		});
	}

	/** 设置对话框尺寸 */
	private void setDialogDimens(CustomDialog dialog) {
		// Width and height come from dimension resources and are applied by writing the attributes
		// back to the window.
		WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
		attributes.width = (int) getResources().getDimension(R.dimen.ivp_buy_guard_dialog_width);
		attributes.height = (int) getResources().getDimension(R.dimen.ivp_buy_guard_dialog_height);
		dialog.getWindow().setAttributes(attributes);
	}

	private void requestAttention(final Context context, final int targetid) {
		JSONObject postData = ProtocolUtils.buildRoomUidJson(CommonData.getUserInfo(context).uid, targetid);
		DebugLog.info("RoomLayoutInitActivity", "attention: json = " + postData);
		//1025表示关注,1026表示取消关注
		int cmd = !isAttention ? 1025 : 1026;
		String url = ProtocolUtils.getOpenUrl(cmd);
		RequestSender.getInstance(RoomLayoutInitActivity.this).sendRequest(url, postData.toString(), new ResponseCallback() {
			
			@Override
			public void onSuccess(JSONObject data) {
				final String jstring = data.toString();
				if (TextUtils.isEmpty(jstring)) {
					// An empty response string is reported as message 0. Any other response is
					// passed on as message 3 with the JSON text as obj.
					attentionHandler.sendEmptyMessage(0);
					return;
				}

				// The host tag is added only for a 200 code on a follow request, never on an
				// unfollow.
				if (data.optInt("code") == 200 && !isAttention) {
					addHostTag(String.valueOf(targetid));
				}
				Message msg = new Message();
				msg.what = 3;
				msg.obj = jstring;
				attentionHandler.sendMessage(msg);
			}
		});
	}

	/** 显示用户动作条*/
	private void showUserActionBar() {
		toggleVideoRightBar(true);		//视频右侧的动作条
		// The flag is set before hideHostInfo, so showHostInfo() refuses to reappear while the bar
		// is shown.
		isUserActionBarShow = true;
		hideHostInfo();
		if(mGuardPanel != null) {
			mGuardPanel.showPanel();
		}
	}

	/**
	 * 显示新人欢迎信息
	 */
	private void showWelcomeNewUserAds() {
		DebugLog.debug("RoomLayoutInitActivity", "======>showWelcomeNewUserAds");
		if (mRoomData.webViewPreview != null) {
			// The script is posted to the WebView's own queue. The private message listener is
			// then notified from that same callback.
			mRoomData.webViewPreview.post(new Runnable() {
				@Override
				public void run() {
					mRoomData.webViewPreview.loadUrl("javascript:toggleUserWelcome(true)");
					mRoomData.privateMessageListener.onNewPrivateMessageReceived();
				}

			});

		}

	}


	/**
	 * 设置免费宝箱进度并通知监听器
	 */
	private void setFreeGiftBarProgress(int p, int restTime) {
		mFreeGiftProgressBar.setProgress(p);
		if (mOnFreeGiftStatusListener != null) {
			mOnFreeGiftStatusListener.onFreeGiftStatus(p, restTime, true);
		}
	}

	/**
	 * Uses a weak reference for the same reason as RoomPageRefreshThread. Nothing happens once the
	 * activity is gone.
	 */
	static class FreeGiftBarRunnable implements Runnable {
		private WeakReference<RoomLayoutInitActivity> activityRef;

		public FreeGiftBarRunnable(RoomLayoutInitActivity activity) {
			activityRef = new WeakReference<RoomLayoutInitActivity>(activity);
		}

		@Override
		public void run() {
			RoomLayoutInitActivity activity = activityRef.get();
			if (null != activity) {
				// A restTime of -1 goes to the listener together with the stored progress value,
				// in the same call that sets the bar.
				activity.setFreeGiftBarProgress(activity.mFreeGiftPocessProgress, -1);
			}
		}
	}

	/**
	 * 开启免费宝箱进度, 9秒后执行
	 */
	private void startFreeGiftFitchProcess() {
		mFreeGiftRunnable = new FreeGiftFetchTask(this);
		// The delay of 9000 ms is 9 seconds. The runnable is kept in a field so the same instance
		// can be referred to later.
		mFreeGiftProgressBar.postDelayed(mFreeGiftRunnable, 9000);
	}

	/**
	 * 显示聊天输入法
	 */
	private void showInputMethod() {
		// The flag is set before the keyboard is requested, so it is already true when focus
		// changes are handled.
		mbShowInput = true;

		mIME.showSoftInput(mEdtToolbarInput, InputMethodManager.SHOW_FORCED);

		if (mMsgShowingWebView != null) {
			mMsgShowingWebView.setVisibility(View.VISIBLE);
		}

		// Only webViewMain is null-checked. webViewPreview is hidden in the same branch.
		if (mRoomData != null && mRoomData.webViewMain != null) {
			mRoomData.webViewMain.setVisibility(View.GONE);
			mRoomData.webViewPreview.setVisibility(View.GONE);
		}
	}

	/** 显示或隐藏右侧动作条 */
	private void toggleVideoRightBar(boolean b) {

		if (b) {
			mLlRightBar.setVisibility(View.VISIBLE);
		} else {
			mLlRightBar.setVisibility(View.GONE);
		}
	}

	/** 
	 * 向Handler发送带两个参数的消息
	 */
	class DelayedMessageTask implements Runnable {
		private int arg1;
		private int arg2;
		private Handler handler;
		boolean started = false;

		public DelayedMessageTask(Handler h, int a1, int a2) {
			this.handler = h;
			this.arg1 = a1;
			this.arg2 = a2;
		}

		@Override
		public void run() {
			// started flips to true as soon as the task runs, before the message is sent. The
			// message always uses what = 102.
			started = true;

			Message msg = handler.obtainMessage(102);
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			handler.sendMessage(msg);
		}
	}

	private void startNetworkStateReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mConnReceiver = new ConnectivityReceiver();
		// The receiver is kept in a field so stopNetworkStateReceiver can unregister the same
		// instance.
		this.registerReceiver(mConnReceiver, filter);
	}

	private void stopNetworkStateReceiver() {
		if (mConnReceiver != null) {
			this.unregisterReceiver(mConnReceiver);
			// Clearing the field makes a second stop call a no-op, since unregistering an unknown
			// receiver throws.
			mConnReceiver = null;
		}
	}
	
	/** 与当前用户对话，视频模式*/
	private void talkWithUser(boolean isVideoMode, int tab) {
		DebugLog.info("RoomLayoutInitActivity", "talkWithUser,iswhisp: " + isVideoMode);
		changeTab(tab);
		if (mIsEmoShow) {
			hideInputEmotion();
		}
		// The video mode flag is stored after the tab change and after the emotion panel is
		// closed.
		mRoomData.videoModeFlag = isVideoMode;
	}

	/** 动态注册广播接收器*/
	private void startScreenBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		mScreenReceiver = new ScreenStateReceiver();
		// This receiver is registered for screen on, screen off and user present.
		this.registerReceiver(mScreenReceiver, filter);
	}

	/**
	 * The parameter shadows the field. Only the argument decides which icon is used.
	 */
	private void updateHostInfoStatus(boolean isAttention) {
		if (isAttention) {
			mFollowBtn.setImageResource(R.drawable.ivp_common_cancel_follow_selector);
		} else {
			mFollowBtn.setImageResource(R.drawable.ivp_common_follow_selector);
		}
	}

	
	/**
	 * 设置聊天室前台状态
	 *
	 * @param bIsForeground
	 */
	public static void setForeground(boolean bIsForeground) {
		// This flag is static, so it is shared by every instance of the activity.
		RoomLayoutInitActivity.bIsForeground = bIsForeground;
	}

	/*
	 * 切换私信/公聊面板
	 */
	@Deprecated
	private void togglePrivateOrPublicPanel() {

		// Page 0 turns the private/public panel off. Any other page turns it on, and user type 1
		// also shows the welcome first.
		if (mViewPager.getCurrentItem() == 0) {
			mMsgShowingWebView.loadUrl("javascript:togglePrivateOrPublicPanel(false)");
		} else {
			if (CommonData.getUserInfo(this).isNewer == 1) {
				mMsgShowingWebView.loadUrl("javascript:toggleUserWelcome(true)");
			}
			mMsgShowingWebView.loadUrl("javascript:togglePrivateOrPublicPanel(true)");

		}
	}

}
