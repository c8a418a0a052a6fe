package com.welvidor.natives.zcommon.mobilegame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.librtmpwrapper.RtmpWrapper;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity2;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.PrivateMessageListener;
import com.welvidor.natives.zcommon.chatroom.RoomData;
import com.welvidor.natives.zcommon.chatroom.entity.AudienceInfo;
import com.welvidor.natives.zcommon.chatroom.FruitListener;
import com.welvidor.natives.zcommon.chatroom.listener.JsInjector;
import com.welvidor.natives.zcommon.chatroom.ui.AudiencePanel;
import com.welvidor.natives.zcommon.chatroom.ui.CarEnterAnimation;
import com.welvidor.natives.zcommon.chatroom.helper.WebScriptHelper;
import com.welvidor.natives.zcommon.entity.RoomAudienceInfo;
import com.welvidor.natives.zcommon.mobilegame.roomtab.RoomTabAdapter;
import com.welvidor.natives.zcommon.ui.UserInfoDialog;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import java.util.HashMap;
import java.util.Timer;
import org.json.JSONException;
import org.json.JSONObject;

public class IvpFruitActivity extends BaseActivity2 implements
		ViewPager.OnPageChangeListener, View.OnClickListener, RtmpWrapper.ChatFmsConnListener,
		RtmpWrapper.ChatServiceListener, RequestSender.ResponseListener, PrivateMessageListener,
		JsInjector, FruitListener {

	private static String mRoomId;
	private ViewPager mViewPager;
	private BaseActivity2 mActivity;
	private RoomTabAdapter fruitPageAdapter;
	private Timer myTimer;

	public static Activity sInstance;

	private RoomData mRoomData;
	private TabLayout tabLayout;
	private AudiencePanel mAudiencePanel;
	private AudiencePanel.AudienceView mAudienceView;

	private View mInputGroupLayout;

	private static String g_chatFMS_Url = "";
	private static String mMessageFmsUrl;
	private static int mHostId;
	private static String mUserData;
	private String mVerifyCode;

	private TextView tv0 = null;
	private TextView tv1 = null;
	private TextView tv2 = null;
	private TextView tv3 = null;
	private TextView tv4 = null;
	private TextView tv5 = null;

	private LinearLayout ll_more = null;
	private LinearLayout ll_more2 = null;
	private ImageButton ib_more = null;
	private ImageButton ib_mute = null;
	private ImageButton ib_mute2 = null;
	private ImageButton ib_auto = null;
	private ImageButton[] iBtns;
	private ImageView[] scrollPics;

	private int chatfms_handle = 0;
	private boolean bChatFMSConnected = false;

	private boolean bOnStop = false;
	private ImageView iv_guide_bg;
	private ImageView iv_guide_fruit_hand;
	private ImageView iv_guide_fruit;
	private ImageView iv_guide_bet_hand;
	private ImageView iv_guide_bet;
	private int isFirst;

	private static CarEnterAnimation mEnterAnimation;

	public Handler mEnterRoomHandler;
	private long exitTimeStampt;

	private boolean mIsEmoShow;
	private boolean isFruitShow;
	private UserInfoDialog mUiDialog;

	private ScreenStateWatcher mEventWatcher;
	private LinearLayout mLlToolbarEmoflipView;

	private ChatConnState mChatConnState;
	
	boolean loginInChatroom;

	private Handler mRtmpHandler;
	private boolean isSetAud;
	private boolean bAcceptBet;
	private int curBetId;
	private int curBetCoin;

	// scrolling state of the fruit wheel
	private boolean scrolling;
	private int speed;
	private Handler scrollHdl;
	private int currentPos;
	private int forwardSteps;
	private int stopPos0;
	private int leftSteps;
	private int leftLuckySteps1;
	private int leftLuckySteps2;
	private int stopPos1;
	private int stopPos2;
	private boolean pauseFlag;
	private boolean pausePos1Flag;
	private Handler mFruitHandler;
	public Runnable scrollRbl;

	private Handler mAudienceHandler;
	private Runnable mAudienceRunnable;

	/**
	 * FMS连接状态
	 */
	public enum ChatConnState {
		CHAT_CONN_UNKOWN, CHAT_CONN_CONNECTING, CHAT_CONN_SUCCESS, CHAT_CONN_FAILED, CHAT_CONN_TIMEOUT
	};

	/**
	 * giftSlot holds the current user's id, and other methods compare it with user ids. The RTMP
	 * listeners are registered before any init step that might connect.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DebugLog.info("IvpFruitActivity", "AAA onCreate is run!");

		sInstance = this;
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.ivp_common_fruit_window);
		mActivity = this;

		mRoomData = new RoomData();
		mRoomData.giftSlot = CommonData.getUserInfo(this).uid;

		RtmpWrapper.setChatFmsConnListener(this);
		RtmpWrapper.setChatServiceListener(this);

		initScreenData();
		initUserInfo();
		initRecvMsg();
		initTabView();
		initInputToolBar();
		initRoomDialog();
		initViews();
		getMoney();
	}

	/**
	 * The enter animation is static and can outlive this activity, so its listener is cleared
	 * here. The native chat handle and room data are released before the game state is reset.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugLog.debug("IvpFruitActivity", "==> onDestroy()");
		dochatFmsRel();
		mRoomData.release();
		if (mEnterAnimation != null) {
			mEnterAnimation.listener = null;
		}
		cleanGameStatus();
		sInstance = null;
	}

	/**
	 * Back is handled in priority order: the fruit gift view first, then the emotion panel, then
	 * any open message web view. Only when none of these is open does it count toward leaving.
	 * Every other key goes to the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isFruitShow) {
				hideFruitGiftView();
			} else if (mIsEmoShow) {
				hideInputEmotion();
			} else if (!hideShowingMsgWebView()) {
				// a second back press within 2 seconds leaves the game
				if (System.currentTimeMillis() - exitTimeStampt > 2000L) {
					showToast(getString(R.string.toast_exit_fruit));
					exitTimeStampt = System.currentTimeMillis();
				} else {
					doChatroomExit();
					cleanGameStatus();
					finish();
				}
			}
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	/**
	 * Swaps the two lucky stop positions, so whichever one is reached first is always held in
	 * stopPos1.
	 */
	public void changePos() {
		int stopPos1 = this.stopPos1;
		this.stopPos1 = stopPos2;
		stopPos2 = stopPos1;
	}

	/**
	 * The tab is selected 100 ms later, on a handler bound to the calling thread, rather than
	 * immediately.
	 */
	public void changeTab(final int position) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				IvpFruitActivity.this.tabLayout.getTabAt(position).select();
			}
		}, 100L);
	}

	public void cleanBetInfo() {
		tv0.setText("");
		tv1.setText("");
		tv2.setText("");
		tv3.setText("");
		tv4.setText("");
		tv5.setText("");
	}

	/**
	 * Resets the wheel, clears all three stop positions to -1 and closes betting. Buttons dimmed
	 * during a round get full opacity back. The timer, the pending scroll runnable and the screen
	 * watcher are stopped so nothing keeps running after the game state is cleared.
	 */
	@SuppressLint("NewApi")
	public void cleanGameStatus() {
		cleanScrollStatus();
		stopPos0 = -1;
		stopPos1 = -1;
		stopPos2 = -1;
		bAcceptBet = false;
		for (int i = 0; i < iBtns.length; i++) {
			iBtns[i].setAlpha(1.0F);
		}
		if (myTimer != null) {
			myTimer.cancel();
			myTimer = null;
		}
		if (scrollHdl != null) {
			scrollHdl.removeCallbacks(scrollRbl);
		}
		if (mEventWatcher != null) {
			mEventWatcher.stopWatch();
			mEventWatcher = null;
		}
	}

	/**
	 * A stop position of -1 means no slot was chosen, so only real indexes are cleared.
	 */
	public void cleanScrollPic() {
		if (stopPos1 != -1) {
			scrollPics[stopPos1].setBackgroundResource(0);
		}
		if (stopPos2 != -1) {
			scrollPics[stopPos2].setBackgroundResource(0);
		}
	}

	/**
	 * Ends a round. The position is reduced modulo 18 so the next round starts from the same wheel
	 * slot without the counter growing without bound; for example, 41 becomes 5. Step counters go
	 * back to -1, meaning "not counting", and speed goes back to 800.
	 */
	public void cleanScrollStatus() {
		// the wheel has 18 positions
		currentPos %= 18;
		DebugLog.info("IvpFruitActivity", "this round is over,currentPos: " + currentPos);
		leftSteps = -1;
		leftLuckySteps1 = -1;
		leftLuckySteps2 = -1;
		speed = 800;
		scrolling = false;
		forwardSteps = 0;
		pauseFlag = false;
		pausePos1Flag = false;
	}

	/**
	 * Shows only the slot at pos modulo 18. In mode 0 every slot uses the positive image. In any
	 * other mode the moving slot uses the reverse image, stopPos0 stays lit with the positive
	 * image, and stopPos1 also stays lit once its lucky steps are used up. That mode needs
	 * stopPos0, and then stopPos1, to be real indexes rather than -1, or the array access throws.
	 */
	public void drawBackground(int pos, int mode) {
		int current = pos % 18;
		if (mode == 0) {
			for (int i = 0; i < scrollPics.length; i++) {
				scrollPics[i].setBackgroundResource(R.drawable.ivp_game_fruit_positive);
				if (current == i) {
					scrollPics[i].setVisibility(View.VISIBLE);
				} else {
					scrollPics[i].setVisibility(View.INVISIBLE);
				}
			}
		} else {
			for (int i = 0; i < scrollPics.length; i++) {
				scrollPics[i].setBackgroundResource(R.drawable.ivp_game_fruit_reverse);
				if (current == i) {
					scrollPics[i].setVisibility(View.VISIBLE);
				} else {
					scrollPics[i].setVisibility(View.INVISIBLE);
				}
			}
			scrollPics[stopPos0].setBackgroundResource(R.drawable.ivp_game_fruit_positive);
			scrollPics[stopPos0].setVisibility(View.VISIBLE);
			if (leftLuckySteps1 <= 0) {
				scrollPics[stopPos1].setBackgroundResource(R.drawable.ivp_game_fruit_reverse);
				scrollPics[stopPos1].setVisibility(View.VISIBLE);
			}
		}
	}

	public void notifyPrize() {
		if (isFirst == 1 && CommonData.isFirstPrize(mActivity, mRoomData.giftSlot)) {
			CommonData.setFirstPrize(mActivity, mRoomData.giftSlot, false);
			String data = getString(R.string.imi_fruit_first_prize);
			WebScriptHelper.appendSeedToWebView(mRoomData.webViewPreview,
					data, true, this);
			WebScriptHelper.appendSeedWithFlag(mRoomData.webViewPreview, data,
					true, this);
		}
	}

	public void getBalance() {
		getMoney();
	}

	/**
	 * A handle of 0 means no native RTMP session exists. A second init is refused so an existing
	 * handle is not overwritten. Returns true only when a new handle was obtained.
	 */
	public boolean dochatFmsInit() {
		if (chatfms_handle != 0) {
			DebugLog.error("chatfms", "dochatFmsInit with not empty handle = "+chatfms_handle);
			return false;
		}

		chatfms_handle = RtmpWrapper.ivp_rtmp_init();
		DebugLog.debug("chatfms", "get chatfms_handle from rtmp_init(): "+chatfms_handle);
		return true;
	}

	private final static String CHATFMS_RESULT_CALLBACK_NAME = "chatfms_result_callback";
	private final static String CHATFMS_RESULT_CALLBACK_SIG = "(ILjava/lang/String;)V";

	public void dochatFmsConnect() {
		if (chatfms_handle == 0) {
			DebugLog.error("chatfms", "dochatFmsConnect with empty handle");
		} else {
			g_chatFMS_Url = String.format("%s/%s", mMessageFmsUrl, mRoomId);

			mChatConnState = ChatConnState.CHAT_CONN_CONNECTING;
			
			RtmpWrapper.ivp_rtmp_connect_chatfms(chatfms_handle, g_chatFMS_Url,
					CHATFMS_RESULT_CALLBACK_NAME, CHATFMS_RESULT_CALLBACK_SIG,
					CHATFMS_RESULT_CALLBACK_NAME, CHATFMS_RESULT_CALLBACK_SIG,
					CommonData.getUserInfo(mActivity).uid,
					CommonData.getUserInfo(mActivity).nickName, mHostId, "view", mRoomId, 1, "1",
					"1", mUserData, mVerifyCode);
			if(!loginInChatroom){
				mRoomData.ready = true;
			}
		}
	}

	/**
	 * Requests the prize for serial 1 of this room. An empty reply reaches mFruitHandler as what
	 * -1 and a non-empty one as what 2, with the JSON text in obj.
	 */
	public void getPrize(){
		final Message message = new Message();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("roomId", mRoomId);
		params.put("userId", String.valueOf(mRoomData.giftSlot));
		params.put("userSecretKey", mRoomData.lastText);
		params.put("serialId", String.valueOf(1));
		RequestSender sender = RequestSender.getInstance(this);
		sender.setUrl(ProtocolUtils.getFruitUrl(302)).setParams(params).sendRequest(new RequestSender.ResponseCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				String data = response.toString();
				if(TextUtils.isEmpty(data)) {
					message.what = -1;
					mFruitHandler.sendMessage(message);
				} else {
					message.what = 2;
					message.obj = data;
					mFruitHandler.sendMessage(message);
				}
			}
		});
	}
	
	public RoomData getmRoomData(){
		return mRoomData;
	}

	/**
	 * Updates the seal of the matching audience entry and refreshes the list. If the affected user
	 * is the current user, the view goes back to tab 0.
	 */
	protected void onAudienceSeal(int userId, int audienceId, int seal) {
		for (int i = 0; i < mAudiencePanel.getAudienceList().size(); i++) {
			if (((AudienceInfo) mAudiencePanel.getAudienceList().get(i)).getId() == audienceId) {
				((AudienceInfo) mAudiencePanel.getAudienceList().get(i)).setSeal(seal);
				mRoomData.selfInfo.setSeal(seal);
				mAudienceView.getAudienceAdapter().notifyDataSetChanged();
				break;
			}
		}
		if (userId == mRoomData.giftSlot) {
			changeTab(0);
		}
	}

	protected void onAudienceTouch() {
		hideInputEmotion();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Tapping the game area closes whichever "more" panel is open.
			case R.id.rl_fruit:
				if (ll_more.getVisibility() == View.VISIBLE) {
					ib_more.setBackgroundResource(R.drawable.ivp_game_fruit_normal);
					ll_more.setVisibility(View.INVISIBLE);
				}
				if (ll_more2.getVisibility() == View.VISIBLE) {
					ib_more.setBackgroundResource(R.drawable.ivp_game_fruit_normal);
					ll_more2.setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.ib_more:
				// Users of level 8 or higher toggle the ll_more panel; everyone else toggles
				// ll_more2. Both panels share the ib_more button image.
				if (CommonData.getUserInfo(mActivity).level >= 8) {
					if (ll_more.getVisibility() == View.INVISIBLE) {
						ib_more.setBackgroundResource(R.drawable.ivp_game_fruit_press);
						ll_more.setVisibility(View.VISIBLE);
						break;
					}
					ib_more.setBackgroundResource(R.drawable.ivp_game_fruit_normal);
					ll_more.setVisibility(View.INVISIBLE);
					break;
				}
				if (ll_more2.getVisibility() == View.INVISIBLE) {
					ib_more.setBackgroundResource(R.drawable.ivp_game_fruit_press);
					ll_more2.setVisibility(View.VISIBLE);
					break;
				}
				ib_more.setBackgroundResource(R.drawable.ivp_game_fruit_normal);
				ll_more2.setVisibility(View.INVISIBLE);
				break;
			case R.id.ll_fruit_auto:
				if (!CommonData.isExchangeMode(mActivity)) {
					CommonData.setExchangeMode(mActivity, true);
					ib_auto.setBackgroundResource(R.drawable.ivp_game_fruit_choose_true);
					break;
				}
				CommonData.setExchangeMode(mActivity, false);
				ib_auto.setBackgroundResource(R.drawable.ivp_game_fruit_choose_false);
				break;
			case R.id.ll_fruit_mute:
				if (!CommonData.isMuteMode(mActivity)) {
					CommonData.setMuteMode(mActivity, true);
					ib_mute.setBackgroundResource(R.drawable.ivp_game_fruit_choose_true);
					break;
				}
				CommonData.setMuteMode(mActivity, false);
				ib_mute.setBackgroundResource(R.drawable.ivp_game_fruit_choose_false);
				break;
			case R.id.ll_more2:
				if (!CommonData.isMuteMode(mActivity)) {
					CommonData.setMuteMode(mActivity, true);
					ib_mute2.setBackgroundResource(R.drawable.ivp_game_fruit_choose_true);
					break;
				}
				CommonData.setMuteMode(mActivity, false);
				ib_mute2.setBackgroundResource(R.drawable.ivp_game_fruit_choose_false);
				break;
			case R.id.iv_guide_bg:
				iv_guide_bg.setVisibility(View.INVISIBLE);
				iv_guide_bet.setVisibility(View.INVISIBLE);
				iv_guide_bet_hand.setVisibility(View.INVISIBLE);
				iv_guide_fruit.setVisibility(View.INVISIBLE);
				iv_guide_fruit_hand.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
		}
	}

	/**
	 * what 0 carries no payload and is ignored. 301 is a bet reply, with the fruit id in arg1.
	 * 2185 is a user-info reply.
	 */
	@Override
	public void onFetchResult(Message message) {
		if (message.what != 0) {
			String data = (String) message.obj;
			if (301 == message.what) {
				DebugLog.info("IvpFruitActivity", "000 fruit bet return: data = " + data);
				// An empty body means the HTTP request failed. It is reported as status -999 for
				// that fruit.
				if (data.equals("")) {
					DebugLog.error("IvpFruitActivity", "000 bet http error, bet fruitId:= " + message.arg1);
					showBetStatus(-999, message.arg1);
					return;
				}
				try {
					JSONObject object = new JSONObject(data);
					int result = object.getInt("result");
					// This check runs after parsing but before any UI update, so a reply that
					// arrives while the activity is stopped changes nothing.
					if (bOnStop) {
						DebugLog.info("TAG", "user bet http return,while now is onstop");
						return;
					}
					if (result == 1) {
						FruitBetHelper.setBetInfo(object.getJSONObject("data"), tv0, tv1, tv2, tv3, tv4, tv5);
						getMoney();
					} else if (result == -8) {
						showBalancePromtDlg(mRoomData.balance);
						curBetId = 0;
						curBetCoin = 0;
					} else if (result == -13) {
						curBetId = 0;
						curBetCoin = 0;
					} else if (result == -7) {
						curBetId = 0;
						curBetCoin = 0;
					}
					showBetStatus(result, message.arg1);
				} catch (JSONException e) {
					DebugLog.error("IvpFruitActivity", " FRUIT_BET: json exception!");
					e.printStackTrace();
				}
			}
			if (2185 == message.what) {
				try {
					JSONObject object = new JSONObject(data).optJSONObject("data");
					DebugLog.info("IvpFruitActivity", "4200 jsondata: " + object);
					RoomAudienceInfo info = new RoomAudienceInfo();
					info.setId(object.optInt("userId"));
					info.setGoodNum(object.optInt("goodnum"));
					info.setName(object.optString("nickName"));
					info.setAvatarUrl(object.optString("avatar"));
					info.setLevel(object.optInt("level"));
					info.setRichLevel(object.optInt("richLevel"));
					info.setVip(object.optInt("vipLevel"));
					info.setBadgeIds(object.optString("badgeIds"));
					info.setCar(object.optInt("car"));
					// The profile dialog opens only when arg1 is 0 and it is not already showing,
					// which stops a second reply from reopening it.
					if (message.arg1 == 0 && mUiDialog != null && !mUiDialog.isShowing()) {
						DebugLog.info("IvpFruitActivity", "info.goodnum: " + info.getGoodNum());
						mUiDialog.setData(info, mRoomData);
						mUiDialog.show();
						setInfoDialogDimens(mUiDialog);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A positive result means the chat server accepted the connection. The audience list is then
	 * refreshed at once, and again 30 s later. Success or failure is always forwarded to
	 * mRtmpHandler as what 1 with the result in arg1.
	 */
	@Override
	public void onFmsConnResult(int result) {
		if (result > 0) {
			DebugLog.debug("IvpFruitActivity", "==> [conn]: chatServer Conn Success");
			bChatFMSConnected = true;
			mAudiencePanel.refreshAudience(0, 0, 0);
			mAudienceHandler.postDelayed(mAudienceRunnable, 30000L);
		} else {
			DebugLog.debug("IvpFruitActivity", "==> [conn]: chatServer Conn Failed!!!");
			bChatFMSConnected = false;
		}
		Message message = new Message();
		message.what = 1;
		message.arg1 = result;
		mRtmpHandler.sendMessage(message);
	}

	/**
	 * The private-message tip is raised only when the user is not already on tab 1.
	 */
	@Override
	public void onNewPrivateMessageReceived() {
		if (mViewPager.getCurrentItem() != 1) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					IvpFruitActivity.this.fruitPageAdapter.setPrivateMessageTip(true);
				}
			}).start();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	/**
	 * Tabs 0 and 1 show the input bar; any other tab hides it along with the emotion panel.
	 * Opening tab 1 clears the private-message tip. If the chat target is the "all people" entry,
	 * tab 1 also switches off private chat.
	 */
	@Override
	public void onPageSelected(int position) {
		DebugLog.debug("IvpFruitActivity", "==> onPageSelected: " + String.valueOf(position));
		hideInputEmotion();
		fruitPageAdapter.setSelectedPage(position);
		switch (position) {
			case 0:
				mAudienceView.resetView();
				mInputGroupLayout.setVisibility(View.VISIBLE);
				break;
			case 1:
				new Thread(new Runnable() {
					@Override
					public void run() {
						IvpFruitActivity.this.fruitPageAdapter.setPrivateMessageTip(false);
					}
				}).start();
				mAudienceView.resetView();
				mInputGroupLayout.setVisibility(View.VISIBLE);
				if (getString(R.string.imi_const_allpeople).equals(mRoomData.chatTarget.getNickname())) {
					mRoomData.privateChat = false;
				}
				break;
			case 2:
				mAudienceView.resetView();
				mInputGroupLayout.setVisibility(View.GONE);
				if (mIsEmoShow) {
					hideInputEmotion();
				}
				break;
			default:
				mAudienceView.resetView();
				mInputGroupLayout.setVisibility(View.GONE);
				if (mIsEmoShow) {
					mIsEmoShow = false;
					mLlToolbarEmoflipView.setVisibility(View.GONE);
				}
				break;
		}
	}

	/**
	 * The audience count is increased only when isSetAud is already true. The label update is
	 * posted through mEnterRoomHandler.
	 */
	@Override
	public void onParticipantJoined(int userId, String data) {
		if (isSetAud) {
			isSetAud = true;
			mAudienceView.setAudCnt(mAudienceView.getAudCnt() + 1);
			mEnterRoomHandler.post(new Runnable() {
				@Override
				public void run() {
					IvpFruitActivity.this.mAudienceView.updateAudCnt();
				}
			});
		}
	}
	
	/**
	 * tickCount counts ticks, and its parity (tickCount % 2) gives the blink phase. onFinish
	 * resets it to 0 so the next run starts in the same phase.
	 */
	class BlinkTimer extends CountDownTimer {
		int tickCount;

		protected BlinkTimer() {
			super(0, 0);
		}

		@Override
		public void onFinish() {
			tickCount = 0;
		}

		@Override
		public void onTick(long i) {
			int status = (tickCount % 2);
			tickCount++;
		}

	}
}
