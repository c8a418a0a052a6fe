package com.welvidor.natives.zcommon.mobilegame;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.librtmpwrapper.RtmpWrapper;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity2;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.PrivateMessageListener;
import com.welvidor.natives.zcommon.chatroom.RoomData;
import com.welvidor.natives.zcommon.chatroom.ChatEventListener;
import com.welvidor.natives.zcommon.chatroom.FruitListener;
import com.welvidor.natives.zcommon.chatroom.ui.AudiencePanel;
import com.welvidor.natives.zcommon.chatroom.ui.CarEnterAnimation;
import com.welvidor.natives.zcommon.chatroom.viewflow.ViewFlow;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.HttpRequest;
import com.welvidor.natives.zcommon.widget.ClearEditText;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Fruit game screen: room entry, chat connection handling, the server response handlers
// and the handlers that drive the fruit roller.
public class IvpFruitActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener,
		View.OnClickListener, RtmpWrapper.ChatFmsConnListener, RtmpWrapper.ChatServiceListener,
		HttpRequest.ResponseListener, PrivateMessageListener, ChatEventListener, FruitListener {
	private static int VIP_LIMIT;
	private static int PRIZE_ERROR;
	private static int CHATFMS_FAILED;
	private static int NEW_VERSON;

	public final int MSG_CHATFMS_CONNINFO = 1;
	/**
	 * 收到Red5连接Room服务的信息
	 */
	public final int MSG_RED5_CONNINFO = 2;
	public final int MSG_LOAD_FINISHED = 10;
	public final int MSG_LOAD_UNFINISHED = 11;
	public final int MSG_OPEN_ERROR = 12;

	public final int MSG_OPEN_OK = 13;
	public final int MSG_SEEK_UPDATE = 30;
	public int REQUEST_LOGIN_CODE = 2333;
	private Handler webViewHandler = new Handler();
	private InputMethodManager qv_imm;

	private BaseActivity2 mActivity;
	private static boolean bIsForeground = false;
	private boolean bOnStop = false;
	private Handler updateGiftBalancehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if (tvGiftMoney != null) {
						tvGiftMoney.setText("" + mRoomData.balance);
					}
					if (tvFruitMoney != null) {
						tvFruitMoney.setText("" + mRoomData.balance);
					}
					if (tv_coins_num != null) {
						tv_coins_num.setText("" + mRoomData.balance);
					}
					break;
				default:
					break;
			}
		}
	};

	private static String mUserData;
	private static String mUserSecretKey;
	private static int mUid, mHostId, mHostLevel;
	private static String mRoomId, mFmsUrl, mMessageFmsUrl, mNickName, mHostNick, mUserMsg;
	private String mBadgeIds;
	private String mVerifyCode;
	private static CarEnterAnimation mEnterAnimation = null;
	private FrameLayout layoutContainer;
	private static TextView tvGiftMoney;

	/** 聊天室数据缓冲容器 */
	private RoomData mRoomData;

	// 自动重连的次数
	private int mchatFmsReconCount;
	/** chat fms thread **/
	private Thread mchatfmsThread;

	boolean loginInChatroom = false;

	private String mCurRoundNum = "";

	/** qv_表情 **/
	private ArrayList<List<Integer>> mExpressionIconArray = new ArrayList<>();

	private AudiencePanel mAudiencePanel;
	private ViewPager mViewPager;

	public Handler mEnterRoomHandler = new Handler() {

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			DebugLog.debug("IvpFruitActivity", "==> mEnterRoomHandler msg>>" + msg.what);

			if (mActivity.isFinishing()) {
				return;
			}

			switch (msg.what) {
				case 0:
					showToast(R.string.imi_toast_common_net_error);
					break;
				case 1:
					String data = (String) msg.obj;
					DebugLog.debug("IvpFruitActivity", String.format("EnterRoom resp length: %d", data.length()));
					// The strings "1", "2" and "3" are treated as transport-level failures rather
					// than JSON, so they are checked before parsing; any other non-JSON body falls
					// into the JSONException branch and the message is dropped without a toast.
					if (data.equals("1") || data.equals("2") || data.equals("3")) {
						showToast(R.string.imi_toast_common_net_error);
						return;
					}
					JSONObject allInfoObject = null;
					int ret = 0;
					try {
						allInfoObject = new JSONObject(data);
					} catch (JSONException e1) {
						e1.printStackTrace();
						break;
					}
					// If "code" is missing, ret stays 0 and the response is handled by the final
					// else branch as a network error.
					try {
						ret = allInfoObject.getInt("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (ret == 200) {
						try {

							JSONObject dataObject = allInfoObject.getJSONObject("data");
							String userMsg = dataObject.getString("userMsg");
							mUserData = userMsg;
							JSONObject userObject = new JSONObject(userMsg);
							mUid = dataObject.getInt("uid");
							mVerifyCode = dataObject.optString("verifyCode");
							mUserMsg = userObject.getString("msg");
							// A uid of zero or below is treated as a guest, whose user message is
							// not expected to carry badge ids, so an empty string is used instead
							// of reading the field.
							if (mUid > 0) {
								mBadgeIds = userObject.getString("userBadgeIds");
							} else {
								mBadgeIds = "";
							}
							mHostNick = dataObject.getString("zNickName");
							mHostId = dataObject.getInt("hostId");
							mHostLevel = dataObject.getInt("zLevel");
							mRoomId = dataObject.getString("roomId");
							mFmsUrl = dataObject.getString("fmsUrl");
							mMessageFmsUrl = dataObject.getString("messageFmsUrl");
							mNickName = dataObject.getString("nickName");
							mUserSecretKey = dataObject.getString("userSecretKey");
							CommonData.setRichLevel(mActivity, dataObject.getInt("richLevel"));

							// vip等级在此保存
							int vip = dataObject.getInt("vip");
							CommonData.setVipLevel(mActivity, vip);
							// The fourth coin option is dimmed when the stored user flag is at or
							// below BET_VIPLEVEL_LIMIT (5 by default), so a value of exactly 5 is
							// still dimmed.
							if (CommonData.getUserInfo(mActivity).level <= BET_VIPLEVEL_LIMIT) {
								iv_coin_choose4.setAlpha(0.4f);
							}

							mRoomData.hostNick = mHostNick;
							mRoomData.hostId = mHostId;
							mRoomData.hostLevel = mHostLevel;
							mRoomData.userSecretKey = mUserSecretKey;

							// Runs before the room data is initialised, so any fruit request
							// started here sees the host fields set just above but not the bundle
							// values set below.
							initFruitRequest();

							Bundle roomBundle = new Bundle();
							roomBundle.putLong("amount", dataObject.getLong("amount"));
							roomBundle.putString("privNotice", dataObject.getString("privNotice"));
							roomBundle.putString("roomId", dataObject.getString("roomId"));
							roomBundle.putInt("hostId", mHostId);
							roomBundle.putString("hostNick", mHostNick);
							mRoomData.initRoomData(mActivity, roomBundle, IvpFruitActivity.this);

							CommonData.carPngUrl = dataObject
									.getString("carPngFilePath");
							CommonData.carSwfUrl = dataObject.getString("carSwfFilePath");

							// An absent or empty path from the server is replaced with the
							// built-in default, so the car animation always has a non-empty image
							// domain.
							if (CommonData.carPngUrl == null ||
									CommonData.carPngUrl.equals("")) {
								CommonData.carPngUrl = "http://static.app-host.example/ivp/images/car_show_mobile/png/";
							}
							if (CommonData.carSwfUrl == null ||
									CommonData.carSwfUrl.equals("")) {
								CommonData.carSwfUrl = "http://static.app-host.example/ivp/images/gift_show_mobile/swf/";
							}

							// The enter animation touches views, so it is posted to the UI thread
							// instead of being built directly in the parsing code.
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mEnterAnimation = new CarEnterAnimation(mActivity,
											layoutContainer, mRoomData);
									mEnterAnimation.showEnterAnimation(mUserMsg, mBadgeIds, mNickName, mUid);
								}
							});

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// An existing chat session is released before the connection thread is
						// considered, so entering the room again does not keep the previous login
						// alive.
						if (loginInChatroom) {
							dochatFmsRel();
						}

						// Only one connection thread is started while the field is non-null; the
						// reference is what guards against starting a second concurrent
						// connection.
						if (mchatfmsThread == null) {
							mchatfmsThread = new Thread(new ChatFmsThread(), "chatfms_Thread");
							mchatfmsThread.start();
						}

					} else if (ret == 401) {
						showToast(getString(R.string.imi_toast_common_session_error));
					} else if (ret == 501 || ret == 701) {
						showToast(getString(R.string.imi_toast_common_server_error));
					} else {
						DebugLog.error("IvpFruitActivity", String.format("==> doEnterRoom ret = %d", ret));
						showToast(R.string.imi_toast_common_net_error);
					}

					// Runs for every response code, including failures, so the chat user is reset
					// even when entering the room did not succeed.
					initChatUser();
					break;

				default:
					break;
			}

		}

	};

	private long exitTimeStampt = 0;
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	private boolean mbShowInput = false;
	private int isFirst;

	private ViewFlow qv_input_emo_viewflow;
	private boolean mIsEmoShow = false;
	private Handler qv_sendMsgHdl = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			DebugLog.debug("IvpFruitActivity", "msg.what>>" + msg.what);
			switch (msg.what) {
				case 0:
					// Polls every 100 ms until the root layout is taller than retryCount / 10, so
					// the panel is hidden only after the keyboard has been dismissed and the
					// layout has grown back; if the height never passes that threshold, the
					// polling never stops.
					if (mRoomData.rootLayout.getHeight() > CommonData.retryCount / 10) {
						mLlToolbarEmoflipView.setVisibility(View.GONE);
					} else {
						qv_sendMsgHdl.sendEmptyMessageDelayed(0, 100);
					}
					break;
				case 1:
					qv_showInput();
					// The soft keyboard is requested 100 ms after the input is shown, because
					// asking before the view is laid out and focused has no effect.
					qv_sendMsgHdl.sendEmptyMessageDelayed(2, 100);
					break;
				case 2:
					DebugLog.debug("IvpFruitActivity", "qv_sendMsgHdl case 2");
					mbShowInput = true;
					qv_imm.showSoftInput(mLlToolbarInput, 2);
					break;
				case 3:
					// Same height polling as case 0, but it shows the emotion panel and resets it
					// to the first page once the layout has grown.
					if (mRoomData.rootLayout.getHeight() > CommonData.retryCount / 10) {
						mLlToolbarEmoflipView.setVisibility(View.VISIBLE);
						qv_input_emo_viewflow.setSelection(0);
					} else {
						qv_sendMsgHdl.sendEmptyMessageDelayed(3, 100);
					}
					break;
				default:
					break;
			}
		}
	};
	private ClearEditText mEdtToolbarInput;
	private LinearLayout mLlToolbarInput;
	private LinearLayout mLlToolbarEmoflipView;
	private View.OnClickListener qv_Toolbar_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.send_gift_btn:
				case R.id.ll_exchange:
					if (mIsEmoShow) {
						mIsEmoShow = false;
						mLlToolbarEmoflipView.setVisibility(View.GONE);
					}
					qv_imm.hideSoftInputFromWindow(
							mEdtToolbarInput.getWindowToken(),
							0);
					mbShowInput = false;
					showFruitGiftView();
					break;
				case R.id.imgbtn_smile:
					mIsEmoShow = !mIsEmoShow;
					if (mIsEmoShow) {
						mbShowInput = false;
						mEdtToolbarInput.setFocusable(true);
						mEdtToolbarInput.clearFocus();
						mEdtToolbarInput.requestFocus();
						qv_imm.hideSoftInputFromWindow(
								mEdtToolbarInput.getWindowToken(),
								0);
						mLlToolbarEmoflipView.setVisibility(View.VISIBLE);
					} else {
						mLlToolbarEmoflipView.setVisibility(View.GONE);
					}
					break;
				case R.id.editText_input:
					if (mIsEmoShow) {
						hideInputEmotion();
					}
					qv_showInput();
					break;
				case R.id.iv_clear_content:
					mEdtToolbarInput.setText("");
					mEdtToolbarInput.setHint("");
					bTalk2All = true;
					resetChatUser();
					mIvClearContent.setVisibility(View.INVISIBLE);
					mRoomData.isPrivateChat = false;
					break;
				case R.id.input_chat_send_button:
					if (mRoomData.loginState < 0) {
						showLoginPromptDlg(REQUEST_LOGIN_CODE);
					} else {
						// Public chat resets the target to everyone before the checks below, so an
						// earlier private target is not reused when bTalk2All is set.
						if (bTalk2All) {
							// 公聊
							talkWithUser(false, 0);
						}
						if (mRoomData.chatUser != null) {
							String msg = mEdtToolbarInput.getText().toString().trim();
							if ("".equals(msg)) {
								showToast(getString(R.string.imi_const_tip_talk_msg_notempty));
							} else {
								qv_imm.hideSoftInputFromWindow(mEdtToolbarInput.getWindowToken(), 0);
								mbShowInput = false;
								hideShowingMsgWebView();
								// A negative chat user id means no valid target has been chosen,
								// so the message is refused before the length check.
								if (mRoomData.chatUser.getId() < 0) {
									showToast(getString(R.string.imi_const_tip_taklfist));
								} else if (mRoomData.isMessageTooLong(msg)) {
									showToast(getString(R.string.imi_const_tip_toomany_letters));
								} else {
									mEdtToolbarInput.setText("");
									msg = mRoomData.formatMessage(msg);
									qv_sendMsg(msg);
									// The emotion panel is hidden only after the layout height
									// recovers, which is handled by the polling in qv_sendMsgHdl
									// case 0.
									qv_sendMsgHdl.sendEmptyMessageDelayed(0, 100);
									hideInputEmotion();
								}
							}
						}
					}
					break;
				default:
					break;
			}
		}
	};
	private ImageView mIvClearContent;
	private RelativeLayout rl_close;
	private TextView tvFruitMoney, tv_coins_num, tv0, tv1, tv2, tv3, tv4, tv5;
	private TextView mTvRoundNum;

	private boolean isFruitShow = false;

	private ImageButton iv_coin_choose4;

	private int mFruitId = -1;
	private ArrayList<FruitItem> flist = new ArrayList<FruitItem>();
	private ArrayList<FruitItem> flistTemp = new ArrayList<FruitItem>();

	public FruitDialog frDialog;

	private View.OnClickListener fruitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.tv_charge) {
				if (mRoomData.loginState < 0) {
					showLoginPromptDlg(REQUEST_LOGIN_CODE);
				} else {
					doPay(mRoomData.payInfo);
					hideFruitGiftView();
				}
				return;
			}
			if (id == R.id.btn_send) {
				sendFruit();
			} else if (id == R.id.rl_close) {
				if (isFruitShow) {
					hideFruitGiftView();
				}
			}
		}
	};
	private boolean isFirstShowFruit = true;
	private Handler mWarehouseHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {

			switch (msg.what) {
				case 0:
					showToast(getString(R.string.imi_const_tip_fruit_getfail));
					break;
				case 1:
					notifyFruit(msg.obj.toString(), msg.arg1);
					break;
				case 2:
					getFruitData(msg.arg1);
					break;
			}
		}
	};
	private View.OnTouchListener tabTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hideInputEmotion();
			return false;
		}
	};
	private ChatConnState mChatConnState = ChatConnState.CHAT_CONN_UNKOWN;
	private Handler mRtmpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Returns early when the current thread has been interrupted, so no state changes are
			// made from a thread that is shutting down.
			if (Thread.currentThread().isInterrupted())
				return;
			DebugLog.debug("IvpFruitActivity", "mRtmpHandler receive msg : " + msg.what);
			switch (msg.what) {
				case MSG_CHATFMS_CONNINFO:
					if (msg.arg1 > 0) {
						// A successful connection that arrives while the activity is finishing is
						// released straight away, so no session is left open.
						if (isFinishing()) {
							dochatFmsRel();
							return;
						}

						// A success report is accepted only while in the CONNECTING state; reports
						// arriving late or twice are logged and ignored.
						if (mChatConnState != ChatConnState.CHAT_CONN_CONNECTING) {
							DebugLog.error("chatfms", "==> recv conn success with error stat !!!");
							return;
						}

						mChatConnState = ChatConnState.CHAT_CONN_SUCCESS;
						DebugLog.info("chatfms", "==> ChatConnState.CHAT_CONN_SUCCESS");

						if (!loginInChatroom) {
							// The room fetch and private notice are delayed 200 ms after
							// connecting and skipped if the activity has started finishing in the
							// meantime.
							mRtmpHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (!mActivity.isFinishing()) {
										dochatFmsGet();
										doshowPriNotice();
									}
								}

							}, 200);
						}
					} else {
						DebugLog.error("chatfms", "==> ChatConnState.CHAT_CONN_FAILED");

						dochatFmsRel();
						// Up to three automatic reconnects are made; on the fourth failure the
						// counter is reset to 0, the state becomes TIMEOUT and the user is asked
						// whether to retry by hand.
						if (mchatFmsReconCount < 3) {
							mchatFmsReconCount++;
							// A new thread is started only when the previous thread reference has
							// been cleared, so a pending thread is never duplicated.
							if (!loginInChatroom && mchatfmsThread == null) {
								mchatfmsThread = new Thread(new ChatFmsThread(), "chatfms_Thread");
								mchatfmsThread.start();
							}
						} else {
							mchatFmsReconCount = 0;
							mChatConnState = ChatConnState.CHAT_CONN_TIMEOUT;

							frDialog = new FruitDialog(mActivity, R.style.fruitDialog, CHATFMS_FAILED, new FruitDialog.FruitDialogListener() {
								@Override
								public void onChoice(int choice) {
									if (choice == 1) {
										if (!loginInChatroom && mchatfmsThread == null) {
											mchatfmsThread = new Thread(new ChatFmsThread(), "chatfms_Thread");
											mchatfmsThread.start();
										}
									}
								}
							});
							frDialog.setContentView(R.layout.ivp_common_fruit_dialog);
							frDialog.show();
						}
					}
					break;
				case MSG_LOAD_FINISHED:
					break;

				case MSG_LOAD_UNFINISHED:
					break;
				case MSG_OPEN_ERROR:
					break;
				case MSG_OPEN_OK:
					DebugLog.debug("IvpFruitActivity", "handleMessage MSG_OPEN_OK");
					break;

				case MSG_SEEK_UPDATE:
					DebugLog.debug("IvpFruitActivity", "handleMessage MSG_SEEK_UPDATE");
					break;

				case 0x8007:
					DebugLog.debug("IvpFruitActivity", "==> [Notify]: IVP_IMAGE_SHOW_NOTIFY");
					break;
				default:
					DebugLog.error("IvpFruitActivity", "==> not supported type what=" + Integer.toString(msg.what));
					break;
			}

			super.handleMessage(msg);
		}
	};
	private boolean isSetAud = false;

	private Runnable mAudienceRunnable = new Runnable() {
		@Override
		public void run() {
			// Refreshes the audience list only while the third page is showing and the activity is
			// in the foreground, but it always schedules itself again every 30 s, so it keeps
			// running until its callbacks are removed.
			if (mViewPager.getCurrentItem() == 2 && bIsForeground) {
				mAudiencePanel.resetPaging();
				mAudiencePanel.requestAudience(0, 0, 0);
			}
			mAudienceHandler.postDelayed(this, 30000);
		}
	};
	private Handler mAudienceHandler = new Handler();
	/**
	 * 大滚轴图标相关
	 */
	private ImageView[] scrollPics;
	/** 保存各个倍率的流水信息 **/
	private HashMap<String, Integer>[] fruitHistory = new HashMap[6];
	/** 保存后台返回的历史局的具体信息 **/
	private JSONArray roundLotInfo;

	/** 标志每局的情况 **/
	private int currentStatus = 0;
	private int remainingTime = 0;
	private int betTime;
	private int waitPrizeTime;
	private boolean bAcceptBet = false;
	/** 投注时间计时器 **/
	private ImageView timerView1, timerView2;

	/** 声音标志位 **/
	private boolean soundFlag = false;
	private int countTime = 0;
	private int curBetId = 0;
	private int curBetCoin = 0;
	/** 相关滚动状态参数 **/
	private int speed = 800;
	/**
	 * 滚轴Runnable变量
	 */
	private boolean scrolling;
	public Runnable scrollRbl = new Runnable() {
		@Override
		public void run() {
			// Each step reschedules itself after speed milliseconds; clearing scrolling or setting
			// pausePos1Flag stops the loop at the next tick.
			if (scrolling && !pausePos1Flag) {
				scrollRound();
				scrollHdl.postDelayed(this, speed);
			} else {
				scrollHdl.removeCallbacks(this);
			}
		}
	};
	private Handler scrollHdl = new Handler();
	/** 第一次启动滚轴位置为-1 **/
	private int currentPos = -1;
	/** 代表滚轴的前进步数 **/
	private int forwardSteps = 0;
	/** 第一次位置 **/
	private int stopPos0 = -1;
	private int leftSteps = -1;
	/** 停留第二个位置情况的参数 **/
	private int currentLuckyPos = -1;
	private int leftLuckySteps1 = -1;
	/** 停留第三个位置情况的参数 **/
	private int leftLuckySteps2 = -1;
	private int stopPos1 = -1;
	private int stopPos2 = -1;
	/** 是否中幸运 **/
	private int luckyFlag = 0;
	public Handler stopHdl = new Handler();
	private boolean pauseFlag = false;
	private boolean pausePos1Flag = false;

	private Handler showGiftHdl = new Handler();
	private Handler showPrizeHdl = new Handler();
	/** 本次是否中奖 **/
	private boolean bWin = false;
	/** 中奖的金币数 **/
	private int winCoins = 0;
	private Handler winHdl = new Handler();
	/** 中奖金花列表 **/
	private List<HashMap<String, Integer>> giftList = new ArrayList<HashMap<String, Integer>>();

	private boolean bTalk2All = true;
	private Handler statusHdl = new Handler();
	/** 限制投注的VIP等级 **/
	private int BET_VIPLEVEL_LIMIT = 5;

	private Handler mFruitHandler = new Handler() {
		public void handleMessage(final Message msg) {
			String data;
			switch (msg.what) {
				// success
				case 0:
					data = (String) msg.obj;
					DebugLog.info("IvpFruitActivity", "==>fruit init return: data = " + data);
					if (data.equals("1") || data.equals("2") || data.equals("3")) {
						DebugLog.error("IvpFruitActivity", "httpError: init return:" + data);

						showHttpErrorDialog();
						break;
					}
					try {
						if (bOnStop) {
							DebugLog.info("TAG", "init return,while is onstop");
							return;
						}
						// Clears all roller images before reading the response, so a stale
						// highlight is not left over from an earlier round.
						for (int i = 0; i < scrollPics.length; i++) {
							scrollPics[i].setBackgroundResource(0);
						}
						JSONObject fruitObj = new JSONObject(data);
						int resultInit = fruitObj.getInt("result");
						// Result -11 or -12 opens the new-version dialog and quits, before msg is
						// read.
						if (resultInit == -11 || resultInit == -12) {
							frDialog = new FruitDialog(mActivity, R.style.fruitDialog, NEW_VERSON);
							showFruitQuitDialog();
							break;
						}
						String initMsg = fruitObj.getString("msg");
						DebugLog.info("IvpFruitActivity", "AAA init json: " + fruitObj);
						if (initMsg.equals("OK")) {
							JSONObject fruitDataObj = fruitObj.getJSONObject("data");
							// 服务器历史请求
							JSONArray historyLotteryInfo = fruitDataObj.getJSONArray("historyLotteryInfo");

							JSONArray waitTimes = fruitDataObj.getJSONArray("config");
							String serialId = fruitDataObj.optString("serialId");
							// The round number shown is the serialId with its first six characters
							// removed; a serialId shorter than six characters, including the empty
							// value returned by optString, throws StringIndexOutOfBoundsException,
							// which is not caught here.
							mCurRoundNum = serialId.substring(6);
							DebugLog.info("IvpFruitActivity", "AAA init,mCurRoundNum: " + mCurRoundNum);
							mTvRoundNum.setText(getString(R.string.imi_fruit_roundnum, mCurRoundNum));

							// config[0] is the betting time and config[1] is the prize wait time;
							// the casts fail if the server sends these values as anything other
							// than integers.
							betTime = (Integer) waitTimes.get(0);
							waitPrizeTime = (Integer) waitTimes.get(1);
							int vipLimit = fruitDataObj.getInt("vipLimit");
							DebugLog.info("IvpFruitActivity", "vipLimit: " + vipLimit);
							// A user whose flag value is below vipLimit gets a dialog and leaves
							// the game, and none of the round state below is applied.
							if (CommonData.getUserInfo(mActivity).level < vipLimit) {
								// 如果登录用户没有超过vipLimit，不能继续游戏
								frDialog = new FruitDialog(mActivity, R.style.fruitDialog, VIP_LIMIT, vipLimit);
								showFruitQuitDialog();
								break;
							}
							if (fruitDataObj.has("bet")) {
								// 返回各个投注档次信息
								JSONArray betDetails = fruitDataObj.getJSONArray("bet");
								FruitUtils.applyCoinsFromArray(betDetails, tv0, tv1, tv2, tv3, tv4, tv5);
							}
							// 当前状态
							currentStatus = fruitDataObj.getInt("currentStatus");
							remainingTime = fruitDataObj.getInt("remainingTime");
							isFirst = fruitDataObj.getInt("isFirst");

							setPrizeHistory(historyLotteryInfo);

							// The status picks the entry point: 1 is betting, with a countdown
							// from remainingTime; 2 is waiting for the draw, with the roller
							// already turning; 3 and 4 both resume at the draw stage. Any other
							// status only updates the history.
							if (currentStatus == 1) {
								// 进行下注
								// 启动计时器
								start1(remainingTime);
							} else if (currentStatus == 2) {
								// 等待抽花
								scrolling = true;
								start2(true);
							} else if (currentStatus == 3) {
								// 抽花中
								start4(true);
							} else if (currentStatus == 4) {
								// 抽花结束
								start4(true);
							}
						}
					} catch (JSONException e) {
						DebugLog.error("IvpFruitActivity", "init json exception!");
						e.printStackTrace();
					}
					break;

				// error
				case -1:
					showToast(getString(R.string.imi_fruit_net_failed));
					break;

				// 异步获取服务器数据
				case 3:
					data = (String) msg.obj;
					DebugLog.info("IvpFruitActivity", "AAA fruit asnyData : = " +
							data);
					if (data.equals("1") || data.equals("2") || data.equals("3")) {
						DebugLog.error("IvpFruitActivity", "httperror, asnyData return:= " + data);
						showHttpErrorDialog();
						break;
					}
					try {
						if (bOnStop) {
							DebugLog.info("TAG", "asnyData return,while is onstop");
							return;
						}
						int fruitReturn;
						JSONObject fruitreturnObj = new JSONObject(data);
						fruitReturn = fruitreturnObj.getInt("result");
						if (fruitReturn == -11 || fruitReturn == -12) {
							frDialog = new FruitDialog(mActivity, R.style.fruitDialog, NEW_VERSON);
							showFruitQuitDialog();
							break;
						}
						String fruitMsg = fruitreturnObj.getString("msg");
						if (fruitMsg.equals("OK")) {
							JSONObject fruitDataObj = fruitreturnObj.getJSONObject("data");

							int waitingTime = fruitDataObj.getInt("waitingTime");
							String serialId = fruitDataObj.optString("serialId");
							mCurRoundNum = serialId.substring(6);
							DebugLog.info("IvpFruitActivity", "AAA asnyData,mCurRoundNum: " + mCurRoundNum);
							timerView1.setBackgroundResource(0);
							timerView2.setBackgroundResource(0);
							start4Timer(waitingTime);

						}
					} catch (JSONException e) {
						DebugLog.error("IvpFruitActivity", " FRUIT_ASNY: json exception!");
						e.printStackTrace();
					}
					break;
				// 兑换请求处理
				case 4:
					data = (String) msg.obj;
					DebugLog.info("IvpFruitActivity", "==>fruit exchangeData : = " + data);
					if (data.equals("1") || data.equals("2") || data.equals("3")) {
						DebugLog.error("IvpFruitActivity", "httperror, exchangeData return:= " + data);
						showHttpErrorDialog();
						break;
					}
					try {
						if (bOnStop) {
							DebugLog.info("TAG", "changeData return,while is onstop");
							return;
						}
						JSONObject fruitChgObj = new JSONObject(data);
						String chgmsg = fruitChgObj.getString("msg");
						if (chgmsg.equals("OK")) {
							// The success toast is delayed by 5 s and is posted even if the
							// activity is stopped by then.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									showToast(getString(R.string.imi_fruit_change_succ));
								}
							}, 5000);
						}
					} catch (JSONException e) {
						DebugLog.error("IvpFruitActivity", " FRUIT_Change: json exception!");
						e.printStackTrace();
					}
					break;

				// 收集获取奖励请求
				case 2:
					data = (String) msg.obj;
					DebugLog.info("IvpFruitActivity", "==>fruit getPrize data:= " + data);
					if (data.equals("1") || data.equals("2") || data.equals("3")) {
						DebugLog.error("IvpFruitActivity", "httperror, getPrize return:= " + data);
						showHttpErrorDialog();
						break;
					}
					try {
						if (bOnStop) {
							DebugLog.info("TAG", "getPrize return,while is onstop");
							return;
						}
						JSONObject prizeObj = new JSONObject(data);
						String prizeMsg = prizeObj.getString("msg");
						if (prizeMsg.equals("OK")) {
							// 获取data信息
							JSONObject dataObj = prizeObj.getJSONObject("data");

							roundLotInfo = dataObj.getJSONArray("historyLotteryInfo");

							// 获取抽花结果
							JSONObject prizeResultObj = dataObj.getJSONObject("prize");
							if (prizeResultObj.has("cell")) {
								JSONArray prizePositions = prizeResultObj.getJSONArray("cell");
								// Cell numbers from the server start at 1 and are converted to
								// zero-based roller indices, so cell 1 becomes position 0.
								stopPos0 = (Integer) prizePositions.get(0) - 1;
								// A single cell is a normal win. Otherwise the lucky draw reads
								// cells 1 and 2 as well, so a two-element array throws an
								// exception and ends in the prize-error dialog.
								if (prizePositions.length() == 1) {
									luckyFlag = 0;
								} else {
									luckyFlag = 1;
									stopPos1 = (Integer) prizePositions.get(1) - 1;
									stopPos2 = (Integer) prizePositions.get(2) - 1;
									setStopPos();
								}
								DebugLog.info("IvpFruitActivity", "111 luckyFlag: " + luckyFlag);
								DebugLog.info("IvpFruitActivity", "111 stopPos0: " + stopPos0);
								DebugLog.info("IvpFruitActivity", "111 stopPos1: " + stopPos1);
								DebugLog.info("IvpFruitActivity", "111 stopPos2: " + stopPos2);

								// The remaining step counts depend on the stop positions, so they
								// must be computed after stopPos0 to stopPos2 are set.
								calLeftSteps();

								// 如果获取gifts，进行展示
								if (dataObj.has("gifts")) {
									bWin = true;
									JSONObject prizeGiftsObj = dataObj.getJSONObject("gifts");
									JSONArray prizeItems = prizeGiftsObj.getJSONArray("items");
									// The gift list is rebuilt each round, so prizes from an
									// earlier round are never shown again.
									if (!giftList.isEmpty()) {
										giftList.clear();
									}
									for (int i = 0; i < prizeItems.length(); i++) {
										JSONObject prizeItem = (JSONObject) prizeItems.get(i);
										DebugLog.info("IvpFruitActivity", "prizeFruitId: " + prizeItem.getInt("giftId"));
										DebugLog.info("IvpFruitActivity", "prizeFruitNums: " + prizeItem.getInt("nums"));
										HashMap<String, Integer> item = new HashMap<String, Integer>();
										item.put("giftId", prizeItem.getInt("giftId"));
										item.put("nums", prizeItem.getInt("nums"));
										giftList.add(item);
									}
									winCoins = prizeGiftsObj.getInt("cost");
								} else {
									bWin = false;
									winCoins = 0;
								}
							} else {
								DebugLog.info("IvpFruitActivity", "QUIT BCZ NO CELL FIELD ");
								frDialog = new FruitDialog(mActivity, R.style.fruitDialog, PRIZE_ERROR);
								showFruitQuitDialog();
								break;
							}
						}
					} catch (JSONException e) {
						DebugLog.error("IvpFruitActivity", "QUIT BCZ:GET PRIZE, json exception!");
						e.printStackTrace();
						// Any parse failure in the prize response is treated as fatal: the user
						// sees the prize-error dialog and leaves the game.
						frDialog = new FruitDialog(mActivity, R.style.fruitDialog, PRIZE_ERROR);
						showFruitQuitDialog();
						break;
					}
					break;
			}
		}

	};

	/**
	 * Built with a zero duration and zero interval, so counting alternates tickCount only when
	 * ticks are delivered, and onFinish resets it to 0.
	 */
	class BlinkTimer extends CountDownTimer {
		int tickCount;

		@Override
		public void onFinish() {
			tickCount = 0;
		}

		@Override
		public void onTick(long arg0) {
			int iPhase = tickCount % 2;

			++tickCount;
		}

		protected BlinkTimer() {
			super(0, 0);
		}

	}

}
