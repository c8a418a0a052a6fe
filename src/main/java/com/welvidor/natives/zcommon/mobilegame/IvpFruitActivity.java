/*
 * Runs a betting game on an 18-position reel wheel next to a live chat room on one Android screen.
 * onStart re-enters the room; the enter-room reply stores user and room fields, asks the game
 * server for its state and starts ChatFmsThread, which owns the native chat handle shared through
 * lock and chatfms_handle. The game reply picks a stage: CountdownTask counts betting seconds,
 * start2 turns the wheel through scrollRbl and scrollRound until getPrize supplies stop positions,
 * then gift animations, showWinStatus and start4 lead back to betting. cleanGameStatus runs on
 * stop, on screen-off and on errors, and cancels every timer and pending step.
 */
package com.welvidor.natives.zcommon.mobilegame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidor.librtmpwrapper.RtmpWrapper;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity2;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.ChatEmojiHelper;
import com.welvidor.natives.zcommon.chatroom.PrivateMessageListener;
import com.welvidor.natives.zcommon.chatroom.RoomData;
import com.welvidor.natives.zcommon.chatroom.RoomMessageHandler;
import com.welvidor.natives.zcommon.chatroom.adapter.EmotionGridAdapter;
import com.welvidor.natives.zcommon.chatroom.helper.WebScriptHelper;
import com.welvidor.natives.zcommon.chatroom.listener.JsInjector;
import com.welvidor.natives.zcommon.chatroom.ui.AudiencePanel;
import com.welvidor.natives.zcommon.chatroom.ui.CarEnterAnimation;
import com.welvidor.natives.zcommon.chatroom.viewflow.ChgCircleFlowIndicator;
import com.welvidor.natives.zcommon.chatroom.viewflow.ViewFlow;
import com.welvidor.natives.zcommon.entity.RoomAudienceInfo;
import com.welvidor.natives.zcommon.entity.RoomUserInfo;
import com.welvidor.natives.zcommon.mobilegame.roomtab.RoomTabAdapter;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.util.RequestSender.ResponseCallback;
import com.welvidor.natives.zcommon.util.RewardUtils;
import com.welvidor.natives.zcommon.util.UnicodeUtils;
import com.welvidor.natives.zcommon.ui.UserInfoDialog;
import com.welvidor.natives.zcommon.widget.ClearEditText;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Fruit mini-game screen: betting, the spinning reels, prize display and the chat connection.
 */
public class IvpFruitActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener, View.OnClickListener,
		RtmpWrapper.ChatFmsConnListener, RtmpWrapper.ChatServiceListener, RequestSender.ResponseListener,
		PrivateMessageListener, JsInjector, RoomMessageHandler.FruitListener {

	/**
	 * A countdown that only counts its ticks: tickCount rises by one per tick and onFinish puts it
	 * back to 0, so every run starts on an even count. It is built with zero duration and zero
	 * interval.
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
		public void onTick(long millisUntilFinished) {
			int mode = tickCount % 2;
			tickCount++;
		}
	}

	/**
	 * Connection stage of the chat server link. ChatFmsThread keeps waiting while the state is
	 * CONNECTING, mRtmpHandler accepts a success report only in that state, and TIMEOUT is set
	 * after the automatic retries run out.
	 */
	public enum ChatConnState {
		CHAT_CONN_UNKOWN, CHAT_CONN_CONNECTING, CHAT_CONN_SUCCESS, CHAT_CONN_FAILED, CHAT_CONN_TIMEOUT
	}

	private static final String TAG = "IvpFruitActivity";

	/**
	 * Room state shared with RoomMessageHandler, the tab pages and the dialogs. The user id, the
	 * host, the chat target, the balance and the chat web views all live here, so it is created
	 * first in onCreate.
	 */
	private RoomData mRoomData;
	/**
	 * Parses chat server messages passed in through onSendMsg and calls back into this activity
	 * through the FruitListener methods OnFruitExchange and OnFruitUpdate.
	 */
	private RoomMessageHandler mRoomRecvMsg;
	private Handler statusHdl = new Handler();
	/**
	 * The pending hide of the bet status label. showBetStatus removes it before posting a new one,
	 * so only the newest status decides when the label disappears.
	 */
	private Runnable statusRunnable;
	private TextView tvBetStatus;

	private static String mEnterText;

	/**
	 * Set to this activity in onCreate and back to null in onDestroy, so it is non-null only while
	 * an instance exists.
	 */
	public static Activity sInstance = null;
	/**
	 * Becomes true once setAudiencePanelAndView has stored the audience view; onParticipantJoined
	 * changes the count only after that.
	 */
	private boolean isSetAud;
	/**
	 * True while the gift animation for the first lucky stop plays. scrollRbl stops rescheduling
	 * itself while it is set, and ShowGiftTimer clears it and posts the next step.
	 */
	private boolean pausePos1Flag;
	/**
	 * bWin and winCoins come from the prize reply. bWin is true only when the reply carries gifts,
	 * and winCoins is their cost, which showWinCoin draws digit by digit.
	 */
	private boolean bWin;
	private int winCoins;

	/**
	 * Zero-length array used only as a monitor. Native calls that use chatfms_handle hold it, on
	 * the main thread and on ChatFmsThread, so a send or stream-info request cannot overlap the
	 * release of that handle.
	 */
	private byte[] lock = new byte[0];
	/**
	 * Native chat connection handle; 0 means none. It is volatile because ChatFmsThread compares
	 * it with its own copy while the main thread resets it.
	 */
	private volatile int chatfms_handle = 0;
	/**
	 * Set by dochatFmsRel and cleared when a new ChatFmsThread gets a handle. While it is true,
	 * sends and stream-info requests are skipped and the reading thread leaves its loop.
	 */
	private volatile boolean bchatfmsReleasing = false;

	/**
	 * The static room and user fields below are filled from the enter-room reply. Being static,
	 * they are shared by all instances and keep their values after this activity is destroyed.
	 */
	private static String mFmsUrl;
	private static int mHostLevel;
	private static String mUserSecretKey;
	private static String mHostNick;
	private static int mHostId;
	private static String mUserData;
	private static String mHostStreamname;
	/**
	 * Chat server address built in dochatFmsConnect from mMessageFmsUrl and mRoomId joined by a
	 * slash.
	 */
	private static String g_chatFMS_Url = "";

	private static String mMessageFmsUrl;
	private static String mRoomId;
	private static String mUserMsg;
	private static String mNickName;
	private static CarEnterAnimation mEnterAnimation;
	private static String VERIFY_PARA = "YOUR_VERIFY_PARA";
	private static int mUid;

	/**
	 * Set in onStop and cleared in reloadFruitRoom. Game replies that arrive while it is true are
	 * dropped, so a reply meant for a stopped screen does not restart timers.
	 */
	private boolean bOnStop;
	boolean loginInChatroom; //标识是否已经登陆聊天室

	/**
	 * Makes notifyFruit refresh the gift grid on the first load after the panel opens;
	 * OnFruitUpdate sets it again whenever the panel is hidden.
	 */
	private boolean isFirstShowFruit = true;

	private FrameLayout layoutContainer;
	/**
	 * The 18 wheel pictures, indexed 0..17. currentPos, currentLuckyPos and the stop positions all
	 * index this array after reduction modulo 18.
	 */
	private ImageView[] scrollPics; // 保存drawable控件
	/**
	 * Forward position of the light. It grows by one per forward step and is reduced modulo 18 at
	 * the end of each round. Because it starts at -1, and -1 % 18 is -1 in Java, the first step
	 * draws no picture and then moves the light to 0.
	 */
	private int currentPos = -1; // 当前Pos
	/**
	 * Position of the light while it runs backwards in lucky mode; calLeftSteps starts it at
	 * stopPos0.
	 */
	private int currentLuckyPos = -1;
	/**
	 * Seconds of the betting stage and of the wait before the draw, read from entries 0 and 1 of
	 * the config array in the init reply.
	 */
	private int betTime;
	private int waitPrizeTime;
	/**
	 * Must be true for scrollRbl to take a step. It is set before start2 and cleared by
	 * cleanScrollStatus.
	 */
	private boolean scrolling;
	/**
	 * Marks that the lucky-mode pause at stopPos0 has already happened this round, so the pause
	 * happens only once.
	 */
	private boolean pauseFlag;
	private TextView tvFruitTip;

	private SoundPool soundPool;

	private View fruitGiftView;
	/**
	 * isFirst flag from the init reply; notifyPrize shows the first-prize tip only when it is 1.
	 */
	private int isFirst;

	private String mBadgeIds;

	private ImageButton iv_coin_choose1;
	private ImageButton iv_coin_choose2;
	private ImageButton iv_coin_choose3;
	private ImageButton iv_coin_choose4;
	/**
	 * The most recent game dialog. Each error path replaces it before calling showFruitQuitDialog,
	 * which reads it.
	 */
	public FruitDialog frDialog;
	/**
	 * True between onResume and onPause; mAudienceRunnable refreshes the audience only while it is
	 * true.
	 */
	private static boolean bIsForeground = false;

	private View mInputGroupLayout;

	private Button mBtnToolbarChatSend; // 发送消息按钮
	private ClearEditText mEdtToolbarInput; // 内容输入

	private LinearLayout mLlToolbarEmoflipView; // emo翻页的容器
	private ImageButton mBtnToolbarSmile; // 表情按钮
	private LinearLayout mLlToolbarInput; // 输入框内容面板
	private ImageView mIvClearContent; // 清空全部输入框的内容

	private Timer myTimer;

	private AudiencePanel mAudiencePanel;
	private AudiencePanel.AudienceListView mAudienceView;
	private UserInfoDialog mUiDialog;

	private View mView1, mView2, mView4;
	private WebView pubMsgList, priMsgList;
	private List<View> mViewList;
	private TabLayout tabLayout;
	private ViewPager mViewPager;
	private RoomTabAdapter fruitPageAdapter;
	private WebView mMsgShowingWebView;

	private ScrollPicTimer scrollPicMc; // 滚动定时器
	/**
	 * The running prize-shrink timer, kept so cleanGameStatus can cancel it.
	 */
	private ShowGiftTimer showGiftMc;

	private TextView tv0, tv1, tv2, tv3, tv4, tv5;
	private ImageView prizeIv0, prizeIv1, prizeIv2, prizeIv3, prizeIv4, prizeIv5;
	private ProgressBar prizeBar0, prizeBar1;
	private ImageView timerView1, timerView2;
	/**
	 * Forward steps taken this round. Before the prize is known it sets the speed, so the wheel
	 * speeds up over the first six steps.
	 */
	private int forwardSteps;

	private InputMethodManager qv_imm;

	/**
	 * Stop positions as 0-based wheel indexes, or -1 when unknown. stopPos0 is where the forward
	 * run ends. In lucky mode, stopPos1 and stopPos2 are the two extra stops, ordered by
	 * setStopPos so that stopPos1 is reached first going backwards.
	 */
	private int stopPos0 = -1;
	/**
	 * Forward steps still to take before stopPos0; -1 until calLeftSteps has run.
	 */
	private int leftSteps = -1;
	/**
	 * Backward steps from stopPos0 to stopPos1, and from stopPos1 to stopPos2, in lucky mode; -1
	 * when not in use.
	 */
	private int leftLuckySteps1 = -1;
	private int leftLuckySteps2 = -1;
	private int stopPos1 = -1;
	private int stopPos2 = -1;

	/**
	 * Game stage: 1 betting, 2 waiting with the wheel turning, 3 drawing, 4 free time before the
	 * next round. CountdownTask and scrollEnd move it forward.
	 */
	private int currentStatus;
	/**
	 * 1 when the prize reply has three cells, so the wheel runs backwards to two extra stops; 0
	 * for a single cell.
	 */
	private int luckyFlag;
	/**
	 * Seconds left on CountdownTask. In stage 4 it holds the free seconds plus betTime, so the
	 * same timer carries on into betting.
	 */
	private int countTime;
	/**
	 * Seconds left in the current stage according to the init reply. start2(true) and start4(true)
	 * use it when joining a round part-way.
	 */
	private int remainingTime;

	/**
	 * The chat thread that was started; null means a new one may be started. dochatFmsRel sets it
	 * back to null.
	 */
	private Thread mchatfmsThread;

	/**
	 * Sample ids returned by SoundPool.load and passed to playSound.
	 */
	private int soundScrollId;
	private int soundPrepareBetId;
	private int soundWaitPrizeId;
	private int soundReverseId;
	private int soundPrizeId;
	private int soundCountTimerId;

	/**
	 * what codes handled by mRtmpHandler. onFmsConnResult sends the connection result as what 1,
	 * which matches MSG_CHATFMS_CONNINFO.
	 */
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

	private ImageView gameTextDesc;

	private ImageView[] luckys;
	private ImageView iv_prize_fruit;

	private LinearLayout ll_win_bg;

	private RelativeLayout ll_win_bg21;
	private TextView tv_win_bg21;
	private ImageView iv_win_bg21;

	private LinearLayout ll_win_bg22;
	private ImageView iv_win_bg22_1;
	private ImageView iv_win_bg22_2;
	private TextView tv_win_bg22_1;
	private TextView tv_win_bg22_2;

	private LinearLayout ll_win_bg23;
	private ImageView iv_win_bg23_1;
	private ImageView iv_win_bg23_2;
	private ImageView iv_win_bg23_3;
	private TextView tv_win_bg23_1;
	private TextView tv_win_bg23_2;
	private TextView tv_win_bg23_3;

	private LinearLayout ll_bet_bg;
	private LinearLayout ll_fruit_desk;

	private ImageView iv_win_coin_1;
	private ImageView iv_win_coin_2;
	private ImageView iv_win_coin_3;
	private ImageView iv_win_coin_4;
	private ImageView iv_win_coin_5;
	private ImageView iv_win_coin_6;
	private ImageView iv_win_coin_7;
	private ImageButton ib_mute;
	private ImageButton ib_mute2;
	private ImageView ivFruit1, ivFruit2, ivFruit3, ivFruit4, ivFruit5, ivFruit6, ivFruit7, ivFruit8, ivFruit9,
			ivFruit10, ivFruit11, ivFruit12, ivFruit13, ivFruit14, ivFruit15, ivFruit16, ivFruit17, ivFruit18;
	private ArrayList<FruitItem> flist = new ArrayList<FruitItem>();
	private ImageButton ib1, ib2, ib3, ib4, ib5, ib6, ib7, ib8, ib9, ib10, ib11, ib12, ib13, ib14, ib15, ib16, ib17,
			ib18;
	private ImageButton[] iBtns;
	private FruitAdapter fruitItemAdapter;
	private int mFruitId = -1;
	private TextView tv_coins_num;

	/**
	 * Hour-and-minute stamp attached to every outgoing chat message.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

	public int REQUEST_LOGIN_CODE = 2333;

	private static final int BLANCEUPDATE = 0;

	/**
	 * Status passed to showBetStatus when the bet reply body is empty. It shares the failure text
	 * of result -13.
	 */
	private static final int BET_HTTP_ERROR = -999;

	/**
	 * Dialog kinds passed to FruitDialog: the vip limit, a prize error, a chat failure, a new
	 * version and a connection error.
	 */
	private static int VIP_LIMIT = 0; // 达到VIP限制
	private static int PRIZE_ERROR = 2;

	private static int CHATFMS_FAILED = 3; // 聊天服务器连接失败

	private static int NEW_VERSON = 4; // 新版本
	private static int CONN_ERROR = 5; // 连接服务器失败

	private boolean bChatFMSConnected = false;

	/**
	 * History array from the last prize reply. It is applied to the history row only after the win
	 * display ends.
	 */
	private JSONArray roundLotInfo; // 中奖信息

	private GridView gvFruit;

	private boolean mbShowInput; // 显示输入框

	private RelativeLayout rl_fruit;
	private LinearLayout ll_bet_choose;
	private EditText etFruitNum;
	private ImageButton ib_more;
	private LinearLayout ll_more;
	private LinearLayout ll_more2;
	private ImageButton ib_auto;
	private LinearLayout ll_fruit_auto;

	private ImageButton[] ivCoins;
	private TextView tvFruitMoney;
	/**
	 * Copy of flist made before each rebuild in notifyFruit, so isFruitSame can compare the old
	 * and new gift order.
	 */
	private ArrayList<FruitItem> flistTemp = new ArrayList<FruitItem>();

	private Button btnFruit;

	private ImageView p0, p11, p12, p13, p2, p3, p4, p5, p6, p8, p9, p15, p17;
	/**
	 * Markers for the bettable positions. All of them are hidden before the touched one is shown.
	 */
	private ImageView[] pIvs;
	private ImageView pLucky0, pLucky1, pLucky2, pLucky3, pLucky4, pLucky5;
	/**
	 * One list of drawable ids per emoji page, standard pages first and vip pages after them.
	 */
	private ArrayList<List<Integer>> mExpressionIconArray = new ArrayList<>();
	/**
	 * what codes handled by mFruitHandler; -1 reports an empty reply.
	 */
	private static final int MSG_FRUIT_NET_ERROR = -1;
	private static final int MSG_FRUIT_INIT_RESULT = 0;
	private static final int MSG_FRUIT_BET_RESULT = 1;
	private static final int MSG_FRUIT_GETPRIZE_RESULT = 2;
	private static final int MSG_FRUIT_ASNYSTATUS_RESULT = 3;
	private static final int MSG_FRUIT_GIFTEXCHANGE_RESULT = 4;
	private static final int MSG_FRUIT_CONFIG_RESULT = 5;

	private ViewFlow qv_input_emo_viewflow;
	private ChgCircleFlowIndicator qv_input_emo_viewflowindic;
	/**
	 * Emoji per page. Page counts and indexes into the placeholder arrays are computed from it.
	 */
	private static int qv_pageEmoNum = 12;
	private LinearLayout ll_fruit_mute;
	/**
	 * Set once any sample has finished loading, whatever its status; playSound does nothing before
	 * that.
	 */
	private boolean soundFlag;

	private static final int TIME_REPEAT_AUDIENCE = 30000;

	private ImageView iv_guide_bg;
	private ImageView iv_guide_bet;
	private ImageView iv_guide_fruit;
	private ImageView iv_guide_fruit_hand;
	private ImageView iv_guide_bet_hand;
	private View mFruitPreView;
	private RelativeLayout rl_close;
	private boolean isFruitShow;
	/**
	 * Round number shown to the user: the serialId from the server with its first six characters
	 * dropped.
	 */
	private String mCurRoundNum = "";
	private TextView mTvRoundNum;
	private TextView tvFruitCharge;
	private Button mSendGiftBtn;

	private static TextView tvGiftMoney;

	/**
	 * Gifts won this round, each map holding giftId and nums. It is filled from the prize reply,
	 * shown by showWinStatus, and exchanged by OnFruitExchange with one request per entry.
	 */
	private List<HashMap<String, Integer>> giftList = new ArrayList<HashMap<String, Integer>>();

	/**
	 * True when messages go to everyone. It becomes false after a target is chosen from the
	 * audience, which also shows the clear icon.
	 */
	private boolean bTalk2All = true; // 广播模式

	/**
	 * Automatic reconnect attempts after a failed chat connection. Three are made before the retry
	 * dialog appears, and the count then starts over.
	 */
	private int mchatFmsReconCount; // 重新登录次数

	/** 限制投注的VIP等级 **/
	private int BET_VIPLEVEL_LIMIT = 5;

	/**
	 * verifyCode from the enter-room reply, passed to the chat connect call; empty when the reply
	 * lacks it.
	 */
	private String mVerifyCode;

	private boolean mIsEmoShow; // 标识emo Vp是否显示

	/**
	 * Time of the last back press that showed the exit toast; a second press within 2000 ms leaves
	 * the game.
	 */
	private long exitTimeStampt;

	private List<View> qv_fEmoViewList; // viewflow页面句柄

	/**
	 * Gift warehouse replies on the main thread. what 0 shows the failure toast, what 1 passes the
	 * body and the mode in arg1 to notifyFruit, and what 2 asks for the data again with arg1 as
	 * the mode.
	 */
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

	/**
	 * Game server replies, posted here on the main thread by initFruitRequest, getPrize and
	 * syncStatus, plus the exchange result. Each case first treats a body of 1, 2 or 3 as a
	 * transport failure and opens the retry dialog.
	 */
	private Handler mFruitHandler = new Handler() {
		public void handleMessage(final Message msg) {
			String data;
			switch (msg.what) {
				// success
				case MSG_FRUIT_INIT_RESULT:
					data = (String) msg.obj;
					DebugLog.info("IvpFruitActivity", "==>fruit init return: data = " + data);
					if (data.equals("1") || data.equals("2") || data.equals("3")) {
						DebugLog.error("IvpFruitActivity", "httpError: init return:" + data);

						showHttpErrorDialog();
						break;
					}
					try {
						// Returning here, rather than breaking, ends the message without touching
						// the game views after onStop.
						if (bOnStop) {
							DebugLog.info("TAG", "init return,while is onstop");
							return;
						}
						// Every wheel background is cleared so the state below starts from a blank
						// wheel.
						for (int i = 0; i < scrollPics.length; i++) {
							scrollPics[i].setBackgroundResource(0);
						}
						JSONObject fruitObj = new JSONObject(data);
						int resultInit = fruitObj.getInt("result");
						// Results -11 and -12 open the new-version dialog, which leaves the game
						// after four seconds.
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
							// value returned by optString, is shown as it is.
							mCurRoundNum = serialId.length() >= 6 ? serialId.substring(6) : serialId;
							DebugLog.info("IvpFruitActivity", "AAA init,mCurRoundNum: " + mCurRoundNum);
							mTvRoundNum.setText(getString(R.string.imi_fruit_roundnum, mCurRoundNum));

							// config holds two integers, the betting seconds and the waiting
							// seconds; the casts need JSON integers.
							betTime = (Integer) waitTimes.get(0);
							waitPrizeTime = (Integer) waitTimes.get(1);
							int vipLimit = fruitDataObj.getInt("vipLimit");
							DebugLog.info("IvpFruitActivity", "vipLimit: " + vipLimit);
							// A user whose vip level is below vipLimit gets a dialog and leaves
							// the game, and none of the round state below is applied.
							if (CommonData.getUserInfo(mActivity).vip < vipLimit) {
								// 如果登录用户没有超过vipLimit，不能继续游戏
								frDialog = new FruitDialog(mActivity, R.style.fruitDialog, VIP_LIMIT, vipLimit);
								showFruitQuitDialog();
								break;
							}
							if (fruitDataObj.has("bet")) {
								// 返回各个投注档次信息
								JSONArray betDetails = fruitDataObj.getJSONArray("bet");
								FruitGameHelper.applyCoinsFromArray(betDetails, tv0, tv1, tv2, tv3, tv4, tv5);
							}
							// 当前状态
							currentStatus = fruitDataObj.getInt("currentStatus");
							remainingTime = fruitDataObj.getInt("remainingTime");
							isFirst = fruitDataObj.getInt("isFirst");

							// The history row is drawn before any stage starts, whatever the
							// stage.
							setPrizeHistory(historyLotteryInfo);

							// The status picks the entry point: 1 is betting, with a countdown
							// from remainingTime; 2 is waiting for the draw, with the roller
							// already turning; 3 and 4 both go on to the free countdown before
							// the next round. Any other status only updates the history.
							if (currentStatus == 1) {
								// 进行下注
								// 启动计时器
								start1(remainingTime);
							} else if (currentStatus == 2) {
								// 等待抽花
								scrolling = true;
								// scrolling is set first because scrollRbl stops on its first run
								// otherwise. Passing true makes the prize request wait
								// remainingTime seconds instead of waitPrizeTime.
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
				case MSG_FRUIT_NET_ERROR:
					showToast(getString(R.string.imi_fruit_net_failed));
					break;

				// 异步获取服务器数据
				case MSG_FRUIT_ASNYSTATUS_RESULT:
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

							// waitingTime is the free time left. start4Timer adds betTime to it so
							// the countdown runs on into the next betting stage.
							int waitingTime = fruitDataObj.getInt("waitingTime");
							String serialId = fruitDataObj.optString("serialId");
							mCurRoundNum = serialId.length() >= 6 ? serialId.substring(6) : serialId;
							DebugLog.info("IvpFruitActivity", "AAA asnyData,mCurRoundNum: " + mCurRoundNum);
							// Both timer digits are blanked before the free countdown draws its
							// own.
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
				case MSG_FRUIT_GIFTEXCHANGE_RESULT:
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
						// Only msg OK gets the delayed toast; any other message is ignored without
						// a notice.
						if (chgmsg.equals("OK")) {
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
				case MSG_FRUIT_GETPRIZE_RESULT:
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

							// Kept for showWinStatus, which draws it two seconds after the result
							// is shown.
							roundLotInfo = dataObj.getJSONArray("historyLotteryInfo");

							// 获取抽花结果
							JSONObject prizeResultObj = dataObj.getJSONObject("prize");
							if (prizeResultObj.has("cell")) {
								JSONArray prizePositions = prizeResultObj.getJSONArray("cell");
								// Server cells are 1-based and the wheel is 0-based. One cell
								// means a plain stop; three cells add two lucky stops. Example:
								// cells [5, 12, 3] give stopPos0 4, stopPos1 11 and stopPos2 2,
								// which setStopPos then swaps to 2 and 11.
								stopPos0 = (Integer) prizePositions.get(0) - 1;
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

								// Steps are counted from wherever the light is now, since the
								// wheel has kept turning while the request was out.
								calLeftSteps();

								// 如果获取gifts，进行展示
								if (dataObj.has("gifts")) {
									bWin = true;
									JSONObject prizeGiftsObj = dataObj.getJSONObject("gifts");
									JSONArray prizeItems = prizeGiftsObj.getJSONArray("items");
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
						frDialog = new FruitDialog(mActivity, R.style.fruitDialog, PRIZE_ERROR);
						showFruitQuitDialog();
						break;
					}
					break;
			}
		}

	};

	/**
	 * what 0 copies mRoomData.amount into every balance label that exists. The gift-panel labels
	 * are null until the panel has been built.
	 */
	private Handler updateGiftBalancehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if (tvGiftMoney != null) {
						tvGiftMoney.setText("" + mRoomData.amount);
					}
					if (tvFruitMoney != null) {
						tvFruitMoney.setText("" + mRoomData.amount);
					}
					if (tv_coins_num != null) {
						tv_coins_num.setText("" + mRoomData.amount);
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Runs the delayed reel blink posted by srcollPicAnim.
	 */
	private Handler showPrizeHdl = new Handler();

	/**
	 * The last six draws, newest at index 0, each holding fruitId and isLucky.
	 */
	private HashMap<String, Integer>[] fruitHistory = new HashMap[6];

	/**
	 * Chat connection events on the main thread. A message that arrives on an interrupted thread
	 * is dropped.
	 */
	private Handler mRtmpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (Thread.currentThread().isInterrupted())
				return;
			DebugLog.debug("IvpFruitActivity", "mRtmpHandler receive msg : " + msg.what);
			switch (msg.what) {
				case MSG_CHATFMS_CONNINFO:
					// A positive arg1 is a successful connection.
					if (msg.arg1 > 0) {
						// A connection that completes after the activity began to close is
						// released at once.
						if (isFinishing()) {
							dochatFmsRel();
							return;
						}

						// A success is accepted only while a connection is in progress, so a late
						// or repeated report does not log in twice.
						if (mChatConnState != ChatConnState.CHAT_CONN_CONNECTING) {
							DebugLog.error("chatfms", "==> recv conn success with error stat !!!");
							return;
						}

						mChatConnState = ChatConnState.CHAT_CONN_SUCCESS;
						DebugLog.info("chatfms", "==> ChatConnState.CHAT_CONN_SUCCESS");

						// First login: 200 ms later, if the activity is still open, request stream
						// info and show the host's private notice. loginInChatroom is set right
						// after, so later successes skip this.
						if (!loginInChatroom) {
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
						loginInChatroom = true;
					} else {
						// Failure: release, then start a new thread, up to three retries. Once the
						// count reaches 3, the state becomes TIMEOUT, the count resets and a
						// dialog offers a manual retry on choice 1.
						DebugLog.error("chatfms", "==> ChatConnState.CHAT_CONN_FAILED");

						dochatFmsRel();
						if (mchatFmsReconCount < 3) {
							mchatFmsReconCount++;
							// dochatFmsRel has just cleared both values, so this check normally
							// passes; it keeps a second thread from starting.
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

	private ImageView[] prizeIvs;

	private TextView ctxMenuTitle;

	private FrameLayout fl_bet_timer;
	/**
	 * This activity itself, held under its base-class type for dialogs and the CommonData helpers.
	 */
	private BaseActivity2 mActivity;
	/**
	 * Screen on/off watcher. reloadFruitRoom creates and registers it, and cleanGameStatus
	 * unregisters it; a screen-off event clears the game.
	 */
	private ScreenStateWatcher mEventWatcher;
	/**
	 * Moves JavaScript bridge calls, which WebView delivers on a thread other than the main one,
	 * onto the main thread.
	 */
	private Handler webViewHandler = new Handler();

	/**
	 * Enter-room replies: what 0 is a network failure and what 1 carries the body. It is also used
	 * to post audience count updates and user-exit checks to the main thread.
	 */
	public Handler mEnterRoomHandler = new Handler() {

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			DebugLog.debug("IvpFruitActivity", "==> mEnterRoomHandler msg>>" + msg.what);

			// No work is done once the activity is finishing.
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
					// Bodies of 1, 2 or 3 are transport failures; the method returns before the
					// chat target is reset.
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
					try {
						// A missing code leaves ret at 0, which reaches the generic error toast
						// below.
						ret = allInfoObject.getInt("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Code 200: store the room fields. A JSON error part-way stops the parsing,
					// but the chat thread below still starts with whatever was read.
					if (ret == 200) {
						try {

							JSONObject dataObject = allInfoObject.getJSONObject("data");
							String userMsg = dataObject.getString("userMsg");
							mUserData = userMsg;
							JSONObject userObject = new JSONObject(userMsg);
							mUid = dataObject.getInt("uid");
							mVerifyCode = dataObject.optString("verifyCode");
							mUserMsg = userObject.getString("msg");
							// Only a logged-in user, with a positive uid, has badge ids in
							// userMsg.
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
							// The fourth coin option is dimmed when the stored vip level is at or
							// below BET_VIPLEVEL_LIMIT (5 by default), so a value of exactly 5 is
							// still dimmed.
							if (CommonData.getUserInfo(mActivity).vip <= BET_VIPLEVEL_LIMIT) {
								iv_coin_choose4.setAlpha(0.4f);
							}

							mRoomData.hostNick = mHostNick;
							mRoomData.hostId = mHostId;
							mRoomData.hostLevel = mHostLevel;
							mRoomData.userSecretKey = mUserSecretKey;

							// The game init request goes out here, after the secret key has been
							// stored in mRoomData, because the request reads it.
							initFruitRequest();

							// mRoomData.init receives the balance, the private notice and the
							// host, with this activity as its listener.
							Bundle roomBundle = new Bundle();
							roomBundle.putLong("amount", dataObject.getLong("amount"));
							roomBundle.putString("privNotice", dataObject.getString("privNotice"));
							roomBundle.putString("roomId", dataObject.getString("roomId"));
							roomBundle.putInt("hostId", mHostId);
							roomBundle.putString("hostNick", mHostNick);
							mRoomData.init(mActivity, roomBundle, IvpFruitActivity.this);

							CommonData.carPngUrl = dataObject
									.getString("carPngFilePath");
							CommonData.carSwfUrl = dataObject.getString("carSwfFilePath");

							// A null or empty car image path falls back to a default location.
							if (CommonData.carPngUrl == null ||
									CommonData.carPngUrl.equals("")) {
								CommonData.carPngUrl = "http://static.app-host.example/ivp/images/car_show_mobile/png/";
							}
							if (CommonData.carSwfUrl == null ||
									CommonData.carSwfUrl.equals("")) {
								CommonData.carSwfUrl = "http://static.app-host.example/ivp/images/gift_show_mobile/swf/";
							}

							// The enter animation plays in layoutContainer, which initRecvMsg
							// looked up.
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mEnterAnimation = new CarEnterAnimation(mActivity,
											layoutContainer, mRoomData);
									mEnterAnimation.enterRoom(mUserMsg, mBadgeIds, mNickName, mUid);
								}
							});

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// An earlier login is released so the new thread connects afresh.
						if (loginInChatroom) {
							dochatFmsRel();
						}

						// A thread is started only when none is pending.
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

					// Runs for every reply that parsed, whatever its code, and points the chat
					// target back at everyone.
					initChatUser();
					break;

				default:
					break;
			}

		}

	};

	/**
	 * Input toolbar steps posted with short delays: what 0 hides the emoji panel, what 1 opens the
	 * input and has what 2 show the keyboard 100 ms later, and what 3 shows the emoji panel on its
	 * first page.
	 */
	private Handler qv_sendMsgHdl = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			DebugLog.debug("IvpFruitActivity", "msg.what>>" + msg.what);
			switch (msg.what) {
				case 0:
					// Polls every 100 ms until the root layout is taller than screenHeight / 10, so
					// the panel is hidden only after the keyboard has been dismissed and the
					// layout has grown back; if the height never passes that threshold, the
					// polling never stops.
					if (mRoomData.rootLayout.getHeight() > CommonData.screenHeight / 10) {
						mLlToolbarEmoflipView.setVisibility(View.GONE);
					} else {
						qv_sendMsgHdl.sendEmptyMessageDelayed(0, 100);
					}
					break;
				case 1:
					qv_showInput();
					qv_sendMsgHdl.sendEmptyMessageDelayed(2, 100);
					break;
				case 2:
					DebugLog.debug("IvpFruitActivity", "qv_sendMsgHdl case 2");
					mbShowInput = true;
					// Flag 2 is InputMethodManager.SHOW_FORCED.
					qv_imm.showSoftInput(mLlToolbarInput, 2);
					break;
				case 3:
					// Same 100 ms polling as case 0; the emoji panel is shown once the layout is
					// tall enough.
					if (mRoomData.rootLayout.getHeight() > CommonData.screenHeight / 10) {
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

	/**
	 * Clicks on the chat toolbar and on the audience exchange entry.
	 */
	private View.OnClickListener qv_Toolbar_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// Gift button and exchange entry: the emoji panel and the keyboard close before
				// the gift panel opens.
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
						// The input keeps focus while the keyboard is hidden, so the emoji panel
						// takes the keyboard's place under the same field.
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
					// Tapping the input swaps the emoji panel for the keyboard.
					if (mIsEmoShow) {
						hideInputEmotion();
					}
					qv_showInput();
					break;
				case R.id.iv_clear_content:
					// The clear icon ends private mode: the text and hint are removed, chat
					// returns to everyone and the whisper flag is cleared.
					mEdtToolbarInput.setText("");
					mEdtToolbarInput.setHint("");
					bTalk2All = true;
					resetChatUser();
					mIvClearContent.setVisibility(View.INVISIBLE);
					mRoomData.isWhisper = false;
					break;
				case R.id.input_chat_send_button:
					// A negative userId is a guest, who gets the login prompt.
					if (mRoomData.userId < 0) {
						showLoginPromptDlg(REQUEST_LOGIN_CODE);
					} else {
						// Public chat switches to the public tab and clears the whisper flag before
						// the checks below; the target itself is reset only by resetChatUser.
						if (bTalk2All) {
							// 公聊
							talkWithUser(false, 0);
						}
						// chatUser is null until the first enter-room reply runs initChatUser.
						if (mRoomData.chatUser != null) {
							String msg = mEdtToolbarInput.getText().toString().trim();
							if ("".equals(msg)) {
								showToast(getString(R.string.imi_const_tip_talk_msg_notempty));
							} else {
								qv_imm.hideSoftInputFromWindow(mEdtToolbarInput.getWindowToken(), 0);
								mbShowInput = false;
								hideShowingMsgWebView();
								// A negative target id cannot be messaged.
								if (mRoomData.chatUser.getId() < 0) {
									showToast(getString(R.string.imi_const_tip_taklfist));
								} else if (mRoomData.isTooLong(msg)) {
									showToast(getString(R.string.imi_const_tip_toomany_letters));
								} else {
									mEdtToolbarInput.setText("");
									msg = mRoomData.formatMessage(msg);
									qv_sendMsg(msg);
									// After sending, case 0 polls until the keyboard has gone and
									// then hides the emoji panel.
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

	/**
	 * Clicks inside the gift panel: charge, send and close.
	 */
	private View.OnClickListener fruitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Charging needs a logged-in user; the gift panel closes once payment starts.
			if (id == R.id.tv_charge) {
				if (mRoomData.userId < 0) {
					showLoginPromptDlg(REQUEST_LOGIN_CODE);
				} else {
					doPay(mRoomData.roomId);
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

	/**
	 * Any touch on a chat view closes the emoji panel. Returning false lets the view still handle
	 * the touch.
	 */
	private View.OnTouchListener tabTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hideInputEmotion();
			return false;
		}
	};

	private ChatConnState mChatConnState = ChatConnState.CHAT_CONN_UNKOWN;
	/**
	 * Bet touches act only while this is true. start1 and the switch from free time to betting set
	 * it; the end of betting and cleanGameStatus clear it.
	 */
	private boolean bAcceptBet;
	/**
	 * curBetId and curBetCoin hold the last bet. start4 and rejected bets set both to 0, and
	 * showWinStatus shows the unlucky text only when both are non-zero.
	 */
	private int curBetId;
	private int curBetCoin;
	/**
	 * Milliseconds until the next wheel step. scrollRound changes it on every step, and
	 * cleanScrollStatus resets it to 800.
	 */
	private int speed = 800;
	private Handler scrollHdl = new Handler();
	/**
	 * stopHdl, showGiftHdl and winHdl hold the delayed prize request, the gift animation and the
	 * win display; cleanGameStatus empties all three.
	 */
	public Handler stopHdl = new Handler();
	private Handler showGiftHdl = new Handler();
	private Handler winHdl = new Handler();

	/**
	 * One wheel step per run. It reposts itself after speed ms, so the speed that scrollRound
	 * chose sets the delay before the next step.
	 */
	public Runnable scrollRbl = new Runnable() {
		@Override
		public void run() {
			// The loop ends when scrolling is false or the first lucky gift is showing; scrollEnd
			// and ShowGiftTimer decide when it resumes.
			if (scrolling && !pausePos1Flag) {
				scrollRound();
				scrollHdl.postDelayed(this, speed);
			} else {
				scrollHdl.removeCallbacks(this);
			}
		}
	};

	private Handler mAudienceHandler = new Handler();

	/**
	 * Every 30 seconds, resets the audience paging and requests the list again, but only when tab
	 * 2 is showing and the screen is in front. It reposts itself in every case; onFmsConnResult
	 * starts it and onDestroy removes it.
	 */
	private Runnable mAudienceRunnable = new Runnable() {
		@Override
		public void run() {
			if (mViewPager.getCurrentItem() == 2 && bIsForeground) {
				mAudiencePanel.resetPaging();
				mAudiencePanel.requestAudience(0, 0, 0);
			}
			mAudienceHandler.postDelayed(this, 30000);
		}
	};

	private BlinkTimer giftBox;

	// native media, RTMP and player libraries
	static {
		// The native libraries load once, when the class is initialized, before any instance
		// exists.
		System.loadLibrary("ivpmedia");
		System.loadLibrary("rtmpwrapper");
		System.loadLibrary("SDL");
		System.loadLibrary("ivpplayer");
	}

    /**
     * A chat target with id 0 means everyone; qv_sendMsg then sends a public message with act 0.
     */
    private void initChatUser() {
        mRoomData.chatUser = new RoomUserInfo();
        mRoomData.chatUser.setId(0);
        mRoomData.chatUser.setNickname(getString(R.string.imi_const_allpeople));
        mRoomData.chatUser.setLevel(0);
        mRoomData.chatUser.setRichLevel(0);
        mRoomData.chatUser.setVip(0);
    }

    /**
     * Copies the audience entry into the existing chat target object; nothing happens before
     * initChatUser has created it.
     */
    private void addChatUser(RoomAudienceInfo audience) {
        if (mRoomData.chatUser != null) {
            mRoomData.chatUser.setId(audience.getId());
            mRoomData.chatUser.setNickname(audience.getName());
            mRoomData.chatUser.setLevel(audience.getLevel());
            mRoomData.chatUser.setRichLevel(audience.getRichLevel());
            mRoomData.chatUser.setVip(audience.getVip());
        }
    }

    /**
     * Listeners are removed before the release so the native side cannot call into a closing
     * activity. RESULT_OK is then returned to the caller.
     */
    private void doChatroomExit() {
        DebugLog.debug("IvpFruitActivity", "==> doChatroomExit()");
        RtmpWrapper.setChatFmsConnListener(null);
        RtmpWrapper.setChatServiceListener(null);
        dochatFmsRel();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Requests stream info for the current user. The lock keeps the call from overlapping the
     * release by ChatFmsThread; with no handle, or with a release pending, only an error is
     * logged.
     */
    private void dochatFmsGet() {
        DebugLog.info("chatfms", "==> dochatFmsGet...");
        synchronized (lock) {
            if (chatfms_handle != 0 && bchatfmsReleasing == false) {
                RtmpWrapper.ivp_rtmp_getstreaminfo(chatfms_handle,
                        CommonData.getUserInfo(mActivity).uid);
            } else {
                DebugLog.error("chatfms",
                        String.format(
                                "==> dochatFmsGet failed: hd=%d bchatRel=%s",
                                chatfms_handle,
                                bchatfmsReleasing ? "true" : "false"));
            }
        }
    }

    /**
     * Setting the releasing flag makes any later dochatFmsGet log an error and skip the request.
     * The handle is reset to 0, which dochatFmsGet treats as no connection, and the chat login
     * flag is cleared so the next connection logs in again.
     */
    private void dochatFmsRel() {
        bchatfmsReleasing = true;
        loginInChatroom = false;
        // The native handle is not freed here. The reading thread sees the flag, leaves its loop
        // and releases its own copy under lock. Clearing mchatfmsThread lets the next check start
        // a new thread.
        mchatfmsThread = null;
        chatfms_handle = 0;
    }

    /**
     * Shows a non-empty private notice as a whisper from the host to the current user.
     */
    private void doshowPriNotice() {
        if (mRoomData.privateNotice.isEmpty() == false) {
            mRoomRecvMsg.addWhisperMsg(mRoomData.privateNotice, 0,
                    mRoomData.hostId, mRoomData.hostNick,
                    CommonData.getUserInfo(mActivity).uid,
                    CommonData.getUserInfo(mActivity).nickName);
        }
    }


    /**
     * Builds the gift panel once and then reuses it. The panel is 210 dp tall with its bottom 20
     * dp above the screen bottom: screenHeight 1920 and density 3 give a height of 630 and a
     * topMargin of 1230. initScreenData must have run.
     */
    private void initFruitGiftView() {
        if (fruitGiftView == null) {
            fruitGiftView = LayoutInflater.from(mActivity).inflate(
                    R.layout.ivp_common_fruit_panel, null);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.height = (int) (210 * CommonData.density);
            lp.topMargin = (int) (CommonData.screenHeight - lp.height - 20 * CommonData.density);

            DebugLog.debug("IvpFruitActivity", "lp.topMargin>>" + lp.topMargin);
            mActivity.addContentView(fruitGiftView, lp);
            fruitGiftView.setVisibility(View.GONE);
            // fruitListener matches none of this bar's ids, so a tap on the bar does nothing.
            fruitGiftView.findViewById(R.id.ll_bottomBar).setOnClickListener(fruitListener);

            tvFruitMoney = (TextView) fruitGiftView.findViewById(R.id.tv_MyAmount);
            etFruitNum = (EditText) fruitGiftView.findViewById(R.id.et_giftNum);
            // The amount field starts at 10.
            etFruitNum.setText("10");
            tvFruitCharge = (TextView) fruitGiftView.findViewById(R.id.tv_charge);
            tvFruitCharge.setOnClickListener(fruitListener);
            btnFruit = (Button) fruitGiftView.findViewById(R.id.btn_send);
            btnFruit.setOnClickListener(fruitListener);
            tvFruitTip = (TextView) fruitGiftView.findViewById(R.id.tv_noTip);
            rl_close = (RelativeLayout) fruitGiftView.findViewById(R.id.rl_close);
            rl_close.setOnClickListener(fruitListener);
            fruitItemAdapter = new FruitAdapter(mActivity, flist);
            gvFruit = (GridView) fruitGiftView.findViewById(R.id.gv_fruit);
            gvFruit.setAdapter(fruitItemAdapter);
            // A transparent selector leaves the iv_giftselect mark as the only selection cue.
            gvFruit.setSelector(new ColorDrawable(0));
            gvFruit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping the selected item again does nothing. A new choice shows its mark
                    // and hides the previous one, so at most one mark is visible.
                    if (position != mFruitId) {
                        mFruitId = position;
                        View ghsv = view.findViewById(R.id.iv_giftselect);
                        ghsv.setVisibility(View.VISIBLE);
                        if (mFruitPreView != null) {
                            mFruitPreView.setVisibility(View.GONE);
                        }
                        mFruitPreView = ghsv;
                    }
                }
            });
        }
    }


    /**
     * Closes the emoji panel without touching the keyboard.
     */
    private void hideInputEmotion() {
        mIsEmoShow = false;
        mLlToolbarEmoflipView.setVisibility(View.GONE);
    }

    /**
     * Returns true only when the message web view was visible and has now been hidden. In that
     * case the public and private chat views are shown again and input focus is cleared.
     */
    private boolean hideShowingMsgWebView() {
        boolean ret = false;

        if (mMsgShowingWebView.getVisibility() == View.VISIBLE) {

            mEdtToolbarInput.clearFocus();
            mMsgShowingWebView.setVisibility(View.GONE);
            mRoomData.publicMsgWebView.setVisibility(View.VISIBLE);
            mRoomData.privateMsgWebView.setVisibility(View.VISIBLE);

            ret = true;
        }

        return ret;
    }

    /**
     * Hides the panel; it stays inflated for the next showFruitGiftView.
     */
    private void hideFruitGiftView() {
        isFruitShow = false;

        if (fruitGiftView != null) {
            fruitGiftView.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the game server for the room's current state, sending the room id, user id and secret
     * key. The reply comes back as MSG_FRUIT_INIT_RESULT, or as MSG_FRUIT_NET_ERROR when empty.
     * The Message is created once and sent once.
     */
    private void initFruitRequest() {
        final Message msg = new Message();
        HashMap<String, String> maps = new HashMap<>();
        maps.put("roomId", mRoomId);
        maps.put("userId", String.valueOf(mRoomData.userId));
        maps.put("userSecretKey", mRoomData.userSecretKey);
        RequestSender.getInstance(this)
                .setUrl(ProtocolUtils.getFruitUrl(300))
                .setParams(maps)
                .sendRequest(new RequestSender.ResponseCallback() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        String result = response.toString();
                        if (TextUtils.isEmpty(result)) {
                            msg.what = MSG_FRUIT_NET_ERROR;
                            mFruitHandler.sendMessage(msg);
                        } else {
                            msg.what = MSG_FRUIT_INIT_RESULT;
                            msg.obj = result;
                            mFruitHandler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * Asks for the user's gift warehouse. pos rides along as arg1 and reaches notifyFruit as its
     * mode: 0 first load, 1 refresh, 2 after an exchange.
     */
    private void getFruitData(final int pos) {
        JSONObject object;
        object = ProtocolUtils.buildUserIdJson(mRoomData.userId);
        DebugLog.info("IvpFruitActivity", "1004 fruit getFruitData req: " + object.toString());
        RequestSender.getInstance(this)
                .setUrl(ProtocolUtils.getOpenUrl(1100))
                .setBody(object.toString())
                .sendRequest(new RequestSender.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String result = response.toString();
                        DebugLog.info("IvpFruitActivity", "AAA getFruitData result: " + result);
                        if (TextUtils.isEmpty(result)) {

                            mWarehouseHandler
                                    .sendEmptyMessage(0);
                            return;
                        }else {
                            Message message=new Message();
                            message.what=1;
                            message.obj=result;
                            message.arg1=pos;
                            mWarehouseHandler
                                    .sendMessage(message);
                        }
                    }
                });
    }

    /**
     * Exchanges one won gift. On result 1 the warehouse is reloaded 200 ms later in mode 1.
     */
    private void giftAutoExchange(HashMap<String,Integer> map){
        int giftId=map.get("giftId");
        int nums=map.get("nums");
        String url = ProtocolUtils.getFruitUrl(304)
                + "?callback=mobile"
                + "&userId=" + mRoomData.userId
                + "&hostId=" + 9002
                + "&userSecretKey=" + mRoomData.userSecretKey
                + "&giftId=" + giftId
                + "&nums=" +nums;
        // the url carries the user's secret key, so only the gift fields are logged
        DebugLog.info("IvpFruitActivity", "AAA giftAutoExchange giftId: " + giftId + ", nums: " + nums);
        RequestSender.getInstance(this).setUrl(url)
                .sendRequest(new RequestSender.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        DebugLog.info("IvpFruitActivity", "AAA giftAutoExchange result: " + response.toString());
                        if (response.optInt("result") == 1) {
                            Message message=new Message();
                            message.what=2;
                            message.arg1=1;
                            mWarehouseHandler.sendMessageDelayed(message,200);
                        }
                    }
                });
    }

    /**
     * Fetches the balance on a new thread. On code 200, jdnumber becomes mRoomData.amount and
     * updateGiftBalancehandler copies it to the labels on the main thread; any other code leaves
     * the balance unchanged.
     */
    private void getMoney(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject postData=ProtocolUtils.buildTypeJson(mRoomData.userId);
                DebugLog.info("IvpFruitActivity", "BBB getRemain post obj::" + postData.toString());
                RequestSender.getInstance(IvpFruitActivity.this)
                        .setUrl(ProtocolUtils.getOpenUrl(1033))
                        .setBody(postData.toString())
                        .sendRequest(new RequestSender.ResponseCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                DebugLog.info("IvpFruitActivity", "AAA getMoney result: " + response.toString());
                                switch (response.optInt("code")) {
                                    case 200:
                                        mRoomData.amount=response.optLong("jdnumber");
                                        updateGiftBalancehandler.sendEmptyMessage(0);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });


            }
        }).start();
    }


    /**
     * The four coin buttons have ids 0..3 from initViews and bet 1000, 5000, 10000 and 100000. A
     * choice marks the button, closes the coin panel and sends the bet for curBetId.
     */
    private void initBetCoinsListener(){
        for (ImageButton ibtn : ivCoins){
            ibtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The ids here are the indexes set in initViews, not layout ids.
                    if (v.getId()==0){
                        ivCoins[0].setBackgroundResource(R.drawable.ivp_game_fruit_bet1_press);
                        curBetCoin=1000;
                    }else if (v.getId()==1){
                        ivCoins[1].setBackgroundResource(R.drawable.ivp_game_fruit_bet2_press);
                        curBetCoin=5000;
                    }else if (v.getId()==2){
                        ivCoins[2].setBackgroundResource(R.drawable.ivp_game_fruit_bet3_press);
                        curBetCoin=10000;
                    }else if (v.getId()==3){
                        // The largest coin needs a VIP level strictly above BET_VIPLEVEL_LIMIT.
                        // With the limit of 5, level 5 is refused and level 6 is allowed. The early
                        // return keeps the bet panel open and sends no request.
                        if (CommonData.getUserInfo(mActivity).vip <=BET_VIPLEVEL_LIMIT){
                            showToast(R.string.imi_fruit_bet_10w_failed);
                            return;
                        }
                        ivCoins[3].setBackgroundResource(R.drawable.ivp_game_fruit_bet4_press);
                        curBetCoin=100000;
                    }
                    ll_bet_bg.setVisibility(View.INVISIBLE);
                    ll_bet_choose.setVisibility(View.INVISIBLE);
                    gameTextDesc.setBackgroundResource(R.drawable.ivp_game_fruit_click);
                    userBetRequest();
                }
            });
        }
    }

    /**
     * Only six wheel positions take bets. The listed indexes return at once, which leaves 0, 3, 5,
     * 9, 12 and 15, the same positions setBtnAlpha keeps at full opacity.
     */
    private void initIbtnLisener(final int i){
        if (i==1 || i==7 || i==10 || i==14 || i==16
                || i==2 || i==4 || i==6 || i==8 || i==11
                || i==13 || i==17){
            return;
        }

        iBtns[i].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside betting does nothing. Returning false lets the touch go on to
                // other handling.
                if (bAcceptBet){
                    ll_bet_bg.setVisibility(View.VISIBLE);
                    ll_bet_choose.setVisibility(View.VISIBLE);
                    for (ImageView indicator : pIvs){
                        indicator.setVisibility(View.INVISIBLE);
                    }
                    // 首次引导页面显示
                    if (!CommonData.isGuideMode(mActivity)){
                        iv_guide_bg.setVisibility(View.VISIBLE);
                        iv_guide_bet.setVisibility(View.VISIBLE);
                        iv_guide_bet_hand.setVisibility(View.VISIBLE);
                        CommonData.setGuideMode(mActivity, true);
                    }

                    switch (v.getId()){
                        case 0:
                            p0.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            p3.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            p5.setVisibility(View.VISIBLE);
                            break;
                        case 9:
                            p9.setVisibility(View.VISIBLE);
                            break;
                        case 12:
                            p12.setVisibility(View.VISIBLE);
                            break;
                        case 15:
                            p15.setVisibility(View.VISIBLE);
                            break;
                    }
                    // The button id, which equals its index, is turned into a fruit id for the
                    // bet.
                    curBetId = FruitGameHelper.mapSlotToFruit(v.getId());
                    gameTextDesc.setBackgroundResource(R.drawable.ivp_game_fruit_choose_coin);
                }
                return false;
            }
        });
    }


	/**
	 * Adds the chat toolbar at the bottom of the screen and builds the emoji pager, standard pages
	 * first and then vip pages, with the two switch buttons tracking which part is shown.
	 * initScreenData must already have run, as the sizes use density.
	 */
	private void initInputToolBar() {
		mInputGroupLayout = LayoutInflater.from(mActivity).inflate(
				R.layout.ivp_common_chatroom_toolbar, null);
		RelativeLayout.LayoutParams inputGroupLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		inputGroupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mActivity.addContentView(mInputGroupLayout, inputGroupLayoutParams);
		final Button standardExpressionSwitchBtn = (Button) findViewById(R.id.standard_expression_switch_btn);
		final Button vipExpressionSwitchBtn = (Button) findViewById(R.id.vip_expression__switch_btn);
		mSendGiftBtn = (Button) findViewById(R.id.send_gift_btn);

		findViewById(R.id.fly_msg_btn).setVisibility(View.GONE);

		mIvClearContent = (ImageView) findViewById(R.id.iv_clear_content);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				(int) (21 * CommonData.density),
				(int) (21 * CommonData.density));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.setMargins(0, 0, (int) (10 * CommonData.density), 0);
		mIvClearContent.setLayoutParams(layoutParams);

		mLlToolbarInput = (LinearLayout) mInputGroupLayout
				.findViewById(R.id.ll_toolbar_middle_group);
		mLlToolbarEmoflipView = (LinearLayout) mInputGroupLayout
				.findViewById(R.id.input_emo_show_flip_view);
		mLlToolbarEmoflipView.setVisibility(View.GONE);
		mEdtToolbarInput = (ClearEditText) mInputGroupLayout
				.findViewById(R.id.editText_input);
		mEdtToolbarInput
				.setPadding((int) (10 * CommonData.density),
						0,
						(int) (10 * CommonData.density),
						0);
		// The message web view has to exist before the focus listener below uses it.
		initTalkMsgWebView();

		mBtnToolbarSmile = (ImageButton) mInputGroupLayout
				.findViewById(R.id.imgbtn_smile);
		mBtnToolbarChatSend = (Button) mInputGroupLayout
				.findViewById(R.id.input_chat_send_button);

		// While the field has focus, the overlay message view is shown and the tab's own views are
		// hidden; losing focus reverses this.
		mEdtToolbarInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mMsgShowingWebView.setVisibility(View.VISIBLE);

					togglePrivateOrPublicPanel();
					if (mRoomData != null && mRoomData.publicMsgWebView != null) {
						mRoomData.publicMsgWebView.setVisibility(View.GONE);
						mRoomData.privateMsgWebView.setVisibility(View.GONE);
					}

				} else {
					mMsgShowingWebView.setVisibility(View.GONE);
					if (mRoomData != null && mRoomData.publicMsgWebView != null) {
						mRoomData.publicMsgWebView.setVisibility(View.VISIBLE);
						mRoomData.privateMsgWebView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		mEdtToolbarInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Empty input shows the gift button in place of send. In private mode the clear
				// icon shows only while the field is empty.
				if (TextUtils.isEmpty(s.toString())) {
					mSendGiftBtn.setVisibility(View.VISIBLE);
					mBtnToolbarChatSend.setVisibility(View.INVISIBLE);

					if (!bTalk2All) {
						mIvClearContent.setVisibility(View.VISIBLE);
					}

				} else {
					mSendGiftBtn.setVisibility(View.INVISIBLE);
					mBtnToolbarChatSend.setVisibility(View.VISIBLE);

					if (!bTalk2All) {
						mIvClearContent.setVisibility(View.INVISIBLE);
					}
				}
			}
		});

		/** 将上面各种地方的代码的事件绑定 合在一起 */
		mEdtToolbarInput.setOnClickListener(qv_Toolbar_listener);
		mBtnToolbarSmile.setOnClickListener(qv_Toolbar_listener);
		mBtnToolbarChatSend.setOnClickListener(qv_Toolbar_listener);

		mSendGiftBtn.setOnClickListener(qv_Toolbar_listener);
		mIvClearContent.setOnClickListener(qv_Toolbar_listener);

		qv_input_emo_viewflow = (ViewFlow) mInputGroupLayout
				.findViewWithTag("input_emo_viewflow");
		qv_input_emo_viewflowindic = (ChgCircleFlowIndicator) mInputGroupLayout
				.findViewWithTag("input_emo_viewflowindic");
		qv_input_emo_viewflowindic.init();

		TypedArray qv_standardEmoImage = getResources().obtainTypedArray(
				R.array.emoji_images);
		// Pages are rounded up: 50 images give 50 / 12 = 4 full pages, plus one for the remaining
		// 2, so 5.
		int pageNum = qv_standardEmoImage.length() / qv_pageEmoNum;
		if (qv_standardEmoImage.length() % qv_pageEmoNum != 0) {
			pageNum++;
		}
		TypedArray qv_vipExpressionImage = getResources().obtainTypedArray(
				R.array.ivp_vip_expression_icon_array);
		int vipPageNum = qv_vipExpressionImage.length() / qv_pageEmoNum;
		if (qv_vipExpressionImage.length() % qv_pageEmoNum != 0) {
			vipPageNum++;
		}
		qv_input_emo_viewflow.setmSideBuffer(pageNum + vipPageNum);
		qv_input_emo_viewflowindic.pageCount = pageNum + vipPageNum;
		qv_input_emo_viewflow
				.setFlowIndicator(qv_input_emo_viewflowindic);

		for (int i = 0; i < (pageNum + vipPageNum); i++) {
			List<Integer> lIDList = new ArrayList<Integer>();
			if (i < pageNum) {
				int qv_num;
				// Page i starts at image i * 12 and holds 12 images, or fewer on the last page:
				// with 50 images, page 4 starts at 48 and holds 2.
				int qv_numbegin = i * qv_pageEmoNum;
				qv_num = qv_standardEmoImage.length() - qv_numbegin >= qv_pageEmoNum ? qv_pageEmoNum
						: qv_standardEmoImage.length() - qv_numbegin;
				for (int j = 0; j < qv_num; j++)
					lIDList.add(qv_standardEmoImage.getResourceId(qv_numbegin
							+ j, 0));
			} else {
				int qv_num;
				// Vip pages count from 0 again within their own array.
				int qv_numbegin = (i - pageNum) * qv_pageEmoNum;
				qv_num = qv_vipExpressionImage.length() - qv_numbegin >= qv_pageEmoNum ? qv_pageEmoNum
						: qv_vipExpressionImage.length() - qv_numbegin;
				for (int j = 0; j < qv_num; j++)
					lIDList.add(qv_vipExpressionImage
							.getResourceId(qv_numbegin
									+ j, 0));
			}
			mExpressionIconArray.add(lIDList);
		}

		EmotionGridAdapter adapter = new EmotionGridAdapter(mExpressionIconArray);
		final int standardPageNum = pageNum;
		adapter.setItemClickListener(new EmotionGridAdapter.EmotionItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int selection = mEdtToolbarInput.getSelectionStart();
				int emoShowingPageIndex = qv_input_emo_viewflow
						.getSelectedItemPosition();
				// Vip emoji need vip level 3 or more and are sent at once as a message. The index
				// is (page - standardPageNum) * 12 + position, so page standardPageNum + 1 at
				// position 5 gives 17.
				if (emoShowingPageIndex >= standardPageNum) {
					if (CommonData.getUserInfo(IvpFruitActivity.this).vip >= 3) {

							int i = (emoShowingPageIndex - standardPageNum)
									* qv_pageEmoNum
									+ position;
							qv_sendMsg(ChatEmojiHelper.vipEmojiPlaceholders[i]);

					}else{
						Toast.makeText(IvpFruitActivity.this, R.string.imi_vip_expression_use_tip,Toast.LENGTH_SHORT).show();
					}
				} else {
					// Standard emoji are inserted at the cursor as placeholder text, indexed page
					// * 12 + position.
					mEdtToolbarInput
							.getText()
							.insert(selection,
									ChatEmojiHelper.emojiPlaceholders[emoShowingPageIndex
											* qv_pageEmoNum + position]);
				}
			}
		});
		qv_input_emo_viewflow.setAdapter(adapter);
		qv_input_emo_viewflow
				.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {

					@Override
					public void onViewSwitch(View view, int position) {
						// Swiping keeps the two switch buttons in step with the part being shown.
						if (position < standardPageNum) {
							vipExpressionSwitchBtn.setSelected(false);
							standardExpressionSwitchBtn.setSelected(true);
						} else {
							vipExpressionSwitchBtn.setSelected(true);
							standardExpressionSwitchBtn.setSelected(false);
						}
					}
				});

		vipExpressionSwitchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vipExpressionSwitchBtn.setSelected(true);
				standardExpressionSwitchBtn.setSelected(false);
				qv_input_emo_viewflow.setSelection(standardPageNum);
			}
		});
		standardExpressionSwitchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vipExpressionSwitchBtn.setSelected(false);
				standardExpressionSwitchBtn.setSelected(true);
				qv_input_emo_viewflow.setSelection(0);
			}
		});

		// The arrays are recycled only after every id has been copied; the listeners keep
		// standardPageNum, not the arrays.
		qv_standardEmoImage.recycle();
		qv_vipExpressionImage.recycle();
		qv_imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}


	/**
	 * Finds the container for the enter animation and creates the message handler, with this
	 * activity as its fruit listener.
	 */
	private void initRecvMsg() {

		layoutContainer = (FrameLayout) findViewById(R.id.layoutcontainer);
		mRoomRecvMsg = new RoomMessageHandler(this, mRoomData, this);
        mRoomRecvMsg.setFruitListener(this);
	}


	/**
	 * The user info dialog reports its actions to onUserInfoAction.
	 */
	private void initRoomDialog() {
		mUiDialog = new UserInfoDialog(this, R.style.GiftStarDialog,
				new UserInfoDialog.ActionListener() {

					@Override
					public void onAction(int actionId) {
						onUserInfoAction(actionId);
					}
				});
	}

	/**
	 * Stores the screen size and density in CommonData. The layout sizing in initViews,
	 * initInputToolBar and initFruitGiftView reads them, so this runs first in onCreate.
	 */
	private void initScreenData() {
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		CommonData.screenHeight = dm.heightPixels;
		CommonData.screenWidth = dm.widthPixels;
		CommonData.density = dm.density;
		// 调试显示屏幕的高度、密度
		DebugLog.debug("IvpFruitActivity", "h=" + CommonData.screenHeight + "|density="
				+ CommonData.density);
	}





	/**
	 * Connects the pager and the tab bar, gives each tab a custom view with no padding, and keeps
	 * pages up to three away alive. The activity also becomes mRoomData's private message
	 * listener.
	 */
	private void initTabView() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		tabLayout = (TabLayout) findViewById(R.id.fruit_tab_indicator);
		getLayoutInflater();
		fruitPageAdapter = new  RoomTabAdapter(getSupportFragmentManager(),this);
		mViewPager.setAdapter(fruitPageAdapter);
		mViewPager.addOnPageChangeListener(this);
		tabLayout.setupWithViewPager(mViewPager);
		tabLayout.setSelectedTabIndicatorHeight(0);
        // Each tab's container is the i-th child of the tab bar's first child; its padding is
        // removed.
        for (int i = 0;i<tabLayout.getTabCount();i++){
          tabLayout.getTabAt(i).setCustomView(fruitPageAdapter.createTabView(i));
            LinearLayout parent = (LinearLayout)tabLayout.getChildAt(0);
            LinearLayout child = (LinearLayout) parent.getChildAt(i);
            child.setPadding(0,0,0,0);
        }
		mViewPager.setOffscreenPageLimit(3);
		mRoomData.privateMessageListener = this;
	}

	/**
	 * Loads the overlay chat page from the app assets, with this activity as the android
	 * JavaScript object, so onWebViewClick receives its clicks. Software layers are used from
	 * Honeycomb on.
	 */
	private void initTalkMsgWebView() {
		this.mMsgShowingWebView = (WebView) findViewById(R.id.msg_showing_webView);
		mMsgShowingWebView.getSettings().setJavaScriptEnabled(true);
		mMsgShowingWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mMsgShowingWebView.loadUrl("file:///android_asset/imifun/chat.html"); // 使用h5页面显示聊天内容
		int r = Color.argb(0xa6, 0xff, 0xff, 0xff);
		this.mMsgShowingWebView.setBackgroundColor(r); // 设置背景色

		this.mMsgShowingWebView.addJavascriptInterface(this, "android");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.mMsgShowingWebView.setLayerType(
					android.view.View.LAYER_TYPE_SOFTWARE, null);
		}
		// A touch closes the emoji panel and the keyboard; it is consumed only if it also hid the
		// overlay.
		this.mMsgShowingWebView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
                tabTouchListener.onTouch(v , event);
				qv_imm.hideSoftInputFromWindow(
						mEdtToolbarInput.getWindowToken(), 0);
				return hideShowingMsgWebView();
			}

		});


		mRoomData.msgShowingWebView = mMsgShowingWebView; // 将消息显示框设为房间共享的数据
	}

	/**
	 * The selected audience starts as everyone, id 0.
	 */
	private void initUserInfo() {
		mRoomData.audienceInfo = new RoomAudienceInfo();
		mRoomData.audienceInfo.setId(0);
		mRoomData.audienceInfo.setName(getString(R.string.imi_const_allpeople));
	}
	
	
	/**
	 * 初始化视图
	 */
	private void initViews()
	{

		// Looks up every game view and assigns indexes as ids. The wheel buttons get ids 0..17 and
		// the coin buttons 0..3, and the listeners compare against those numbers.
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		ll_fruit_auto = (LinearLayout) findViewById(R.id.ll_fruit_auto);
		ll_fruit_mute = (LinearLayout) findViewById(R.id.ll_fruit_mute);
		ib_more = (ImageButton) findViewById(R.id.ib_more);
		ib_auto = (ImageButton) findViewById(R.id.ib_auto);
		ib_mute = (ImageButton) findViewById(R.id.ib_mute);
		ll_more2 = (LinearLayout) findViewById(R.id.ll_more2);
		ib_mute2 = (ImageButton) findViewById(R.id.ib_mute2);
		rl_fruit = (RelativeLayout) findViewById(R.id.rl_fruit);
		rl_fruit.setOnClickListener(this);
		ib_more.setOnClickListener(this);
		ll_more2.setOnClickListener(this);
		ll_fruit_auto.setOnClickListener(this);
		ll_fruit_mute.setOnClickListener(this);
		if(CommonData.isExchangeMode(mActivity))
		{
			ib_auto.setBackgroundResource(R.drawable.ivp_game_fruit_choose_true);
		}
		if(CommonData.isMuteMode(mActivity))
		{
			//静音按钮
			ib_mute.setBackgroundResource(R.drawable.ivp_game_fruit_choose_true);
			// 静音
			ib_mute2.setBackgroundResource(R.drawable.ivp_game_fruit_choose_true);
		}
		
		ib1 = (ImageButton) findViewById(R.id.ibtn_1);
		ib2 = (ImageButton) findViewById(R.id.ibtn_2);
		ib3 = (ImageButton) findViewById(R.id.ibtn_3);
		ib4 = (ImageButton) findViewById(R.id.ibtn_4);
		ib5 = (ImageButton) findViewById(R.id.ibtn_5);
		ib6 = (ImageButton) findViewById(R.id.ibtn_6);
		ib7 = (ImageButton) findViewById(R.id.ibtn_7);
		ib8 = (ImageButton) findViewById(R.id.ibtn_8);
		ib9 = (ImageButton) findViewById(R.id.ibtn_9);
		ib10 = (ImageButton) findViewById(R.id.ibtn_10);
		ib11 = (ImageButton) findViewById(R.id.ibtn_11);
		ib12 = (ImageButton) findViewById(R.id.ibtn_12);
		ib13 = (ImageButton) findViewById(R.id.ibtn_13);
		ib14 = (ImageButton) findViewById(R.id.ibtn_14);
		ib15 = (ImageButton) findViewById(R.id.ibtn_15);
		ib16 = (ImageButton) findViewById(R.id.ibtn_16);
		ib17 = (ImageButton) findViewById(R.id.ibtn_17);
		ib18 = (ImageButton) findViewById(R.id.ibtn_18);
		ll_fruit_desk = (LinearLayout) findViewById(R.id.ll_fruit_desk);
		
		iBtns = new ImageButton[18];
		iBtns[0] = ib1;
		iBtns[1] = ib2;
		iBtns[2] = ib3;
		iBtns[3] = ib4;
		iBtns[4] = ib5;
		iBtns[5] = ib6;
		iBtns[6] = ib7;
		iBtns[7] = ib8;
		iBtns[8] = ib9;
		iBtns[9] = ib10;
		iBtns[10] = ib11;
		iBtns[11] = ib12;
		iBtns[12] = ib13;
		iBtns[13] = ib14;
		iBtns[14] = ib15;
		iBtns[15] = ib16;
		iBtns[16] = ib17;
		iBtns[17] = ib18;
		for (int i = 0; i < iBtns.length; i++)
		{
			// Replacing the layout id with the index lets the listeners use getId as an array
			// index.
			iBtns[i].setId(i);
		}
		
		ivFruit1 = (ImageView) findViewById(R.id.iv_fruit_1_icon);
		ivFruit2 = (ImageView) findViewById(R.id.iv_fruit_2_icon);
		ivFruit3 = (ImageView) findViewById(R.id.iv_fruit_3_icon);
		ivFruit4 = (ImageView) findViewById(R.id.iv_fruit_4_icon);
		ivFruit5 = (ImageView) findViewById(R.id.iv_fruit_5_icon);
		ivFruit6 = (ImageView) findViewById(R.id.iv_fruit_6_icon);
		ivFruit7 = (ImageView) findViewById(R.id.iv_fruit_7_icon);
		ivFruit8 = (ImageView) findViewById(R.id.iv_fruit_8_icon);
		ivFruit9 = (ImageView) findViewById(R.id.iv_fruit_9_icon);
		ivFruit10 = (ImageView) findViewById(R.id.iv_fruit_10_icon);
		ivFruit11 = (ImageView) findViewById(R.id.iv_fruit_11_icon);
		ivFruit12 = (ImageView) findViewById(R.id.iv_fruit_12_icon);
		ivFruit13 = (ImageView) findViewById(R.id.iv_fruit_13_icon);
		ivFruit14 = (ImageView) findViewById(R.id.iv_fruit_14_icon);
		ivFruit15 = (ImageView) findViewById(R.id.iv_fruit_15_icon);
		ivFruit16 = (ImageView) findViewById(R.id.iv_fruit_16_icon);
		ivFruit17 = (ImageView) findViewById(R.id.iv_fruit_17_icon);
		ivFruit18 = (ImageView) findViewById(R.id.iv_fruit_18_icon);
		
		scrollPics = new ImageView[18];
		scrollPics[0] = ivFruit1;
		scrollPics[1] = ivFruit2;
		scrollPics[2] = ivFruit3;
		scrollPics[3] = ivFruit4;
		scrollPics[4] = ivFruit5;
		scrollPics[5] = ivFruit6;
		scrollPics[6] = ivFruit7;
		scrollPics[7] = ivFruit8;
		scrollPics[8] = ivFruit9;
		scrollPics[9] = ivFruit10;
		scrollPics[10] = ivFruit11;
		scrollPics[11] = ivFruit12;
		scrollPics[12] = ivFruit13;
		scrollPics[13] = ivFruit14;
		scrollPics[14] = ivFruit15;
		scrollPics[15] = ivFruit16;
		scrollPics[16] = ivFruit17;
		scrollPics[17] = ivFruit18;
		
		

		p0 = (ImageView) findViewById(R.id.iv_0);
		p2 = (ImageView) findViewById(R.id.iv_2);
		p3 = (ImageView) findViewById(R.id.iv_3);
		p4 = (ImageView) findViewById(R.id.iv_4);
		p5 = (ImageView) findViewById(R.id.iv_5);
		p6 = (ImageView) findViewById(R.id.iv_6);
		p8 = (ImageView) findViewById(R.id.iv_8);
		p9 = (ImageView) findViewById(R.id.iv_9);
		p11 = (ImageView) findViewById(R.id.iv_11);
		p12 = (ImageView) findViewById(R.id.iv_12);
		p13 = (ImageView) findViewById(R.id.iv_13);
		p15 = (ImageView) findViewById(R.id.iv_15);
		p17 = (ImageView) findViewById(R.id.iv_17);
		
		pIvs = new ImageView[13];
		pIvs[0] = p0;
		pIvs[1] = p2;
		pIvs[2] = p3;
		pIvs[3] = p4;
		pIvs[4] = p5;
		pIvs[5] = p6;
		pIvs[6] = p8;
		pIvs[7] = p9;
		pIvs[8] = p11;
		pIvs[9] = p12;
		pIvs[10] = p13;
		pIvs[11] = p15;
		pIvs[12] = p17;
		
		// 点击位置可以下注的背景
		ll_bet_bg = (LinearLayout) findViewById(R.id.ll_bet_bg);
		ll_bet_choose = (LinearLayout) findViewById(R.id.ll_bet_choose);
		// 按屏幕宽度设置游戏桌面的宽度和高度
		ViewGroup.LayoutParams param = ll_fruit_desk.getLayoutParams();
		FrameLayout.LayoutParams param2 = (android.widget.FrameLayout.LayoutParams)param;
		
		DebugLog.info("IvpFruitActivity", "000 width: " + CommonData.screenWidth);
		// Fixed pixel sizes exist for widths 540, 720 and 1080 only; any other width keeps the
		// layout's own size.
		if(CommonData.screenWidth > 480)
		{
			 if( CommonData.screenWidth == 540 )
			{
				param2.width =355;
				param2.height = 218;
			}else if(CommonData.screenWidth == 720 )
			{
				param2.width =476;
				param2.height = 292;
			}
			else if(CommonData.screenWidth == 1080 )
			{
				param2.width =710;
				param2.height = 435;
			}
		}
		
		ll_fruit_desk.setLayoutParams(param2);
		
		FrameLayout.LayoutParams param3 ;
		FrameLayout.LayoutParams param4 ;
		for (int i = 0; i < iBtns.length; i++)
		{
			param3 = (FrameLayout.LayoutParams)iBtns[i].getLayoutParams();
			param4 = (FrameLayout.LayoutParams)scrollPics[i].getLayoutParams();
			if(CommonData.screenWidth > 480)
			{
				 if( CommonData.screenWidth == 540 )
				{
					param3.width = 84;
					param4.width = 84;
				}else if(CommonData.screenWidth == 720 )
				{
					param3.width = 110;
					param4.width = 110;
				}
				else if(CommonData.screenWidth == 1080 )
				{
					param3.width = 165;
					param4.width = 165;
				}
			}
			
			iBtns[i].setLayoutParams(param3);
			scrollPics[i].setLayoutParams(param4);
			
			initIbtnLisener(i);
		}
		
		iv_coin_choose1 = (ImageButton) findViewById(R.id.iv_coin_choose1);
		iv_coin_choose2 = (ImageButton) findViewById(R.id.iv_coin_choose2);
		iv_coin_choose3 = (ImageButton) findViewById(R.id.iv_coin_choose3);
		iv_coin_choose4 = (ImageButton) findViewById(R.id.iv_coin_choose4);
		ivCoins = new ImageButton[4];
		ivCoins[0] = iv_coin_choose1;
		ivCoins[1] = iv_coin_choose2;
		ivCoins[2] = iv_coin_choose3;
		ivCoins[3] = iv_coin_choose4;
		for (int i = 0; i < ivCoins.length; i++)
		{
			// Coin ids 0..3 overlap wheel ids 0..3, but each group has its own listener, so the
			// two sets of ids do not mix.
			ivCoins[i].setId(i);
		}
		initBetCoinsListener();
		
		prizeIv0 = (ImageView) findViewById(R.id.iv_prize_fruit0);
		prizeIv1 = (ImageView) findViewById(R.id.iv_prize_fruit1);
		prizeIv2 = (ImageView) findViewById(R.id.iv_prize_fruit2);
		prizeIv3 = (ImageView) findViewById(R.id.iv_prize_fruit3);
		prizeIv4 = (ImageView) findViewById(R.id.iv_prize_fruit4);
		prizeIv5 = (ImageView) findViewById(R.id.iv_prize_fruit5);
		prizeIvs = new ImageView[6];
		prizeIvs[0] = prizeIv0;
		prizeIvs[1] = prizeIv1;
		prizeIvs[2] = prizeIv2;
		prizeIvs[3] = prizeIv3;
		prizeIvs[4] = prizeIv4;
		prizeIvs[5] = prizeIv5;
		
		pLucky0 = (ImageView) findViewById(R.id.iv_prize_lucky0);
		pLucky1 = (ImageView) findViewById(R.id.iv_prize_lucky1);
		pLucky2 = (ImageView) findViewById(R.id.iv_prize_lucky2);
		pLucky3 = (ImageView) findViewById(R.id.iv_prize_lucky3);
		pLucky4 = (ImageView) findViewById(R.id.iv_prize_lucky4);
		pLucky5 = (ImageView) findViewById(R.id.iv_prize_lucky5);
		luckys = new ImageView[6];
		luckys[0] = pLucky0;
		luckys[1] = pLucky1;
		luckys[2] = pLucky2;
		luckys[3] = pLucky3;
		luckys[4] = pLucky4;
		luckys[5] = pLucky5;
		
		prizeBar0 = (ProgressBar) 	findViewById(R.id.fruitPrizeBar0);
		prizeBar1 = (ProgressBar) 	findViewById(R.id.fruitPrizeBar1);
		
		tv0 = (TextView) findViewById(R.id.tv_apple_info);
		tv1 = (TextView) findViewById(R.id.tv_grape_info);
		tv2 = (TextView) findViewById(R.id.tv_orange_info);
		tv3 = (TextView) findViewById(R.id.tv_strawberry_info);
		tv4 = (TextView) findViewById(R.id.tv_pineapple_info);
		tv5 = (TextView) findViewById(R.id.tv_banana_info);
		
		//文字描述
		gameTextDesc = (ImageView) findViewById(R.id.iv_text_prompt);
		
		// 准备投币
		fl_bet_timer = (FrameLayout) findViewById(R.id.fl_bet_timer);
		timerView1 = (ImageView) findViewById(R.id.iv_timer_1);
		timerView2 = (ImageView) findViewById(R.id.iv_timer_2);
		
		//声音
		intSoundPoolListener();
		
		//中奖效果图
		iv_prize_fruit = (ImageView)findViewById(R.id.iv_showPrizeFruit);
		ll_win_bg = (LinearLayout) findViewById(R.id.ll_win_bg);
		ll_win_bg21 = (RelativeLayout)findViewById(R.id.ll_win_bg21);
		ll_win_bg22 = (LinearLayout) findViewById(R.id.ll_win_bg22);
		ll_win_bg23 = (LinearLayout) findViewById(R.id.ll_win_bg23);
		iv_win_bg21 = (ImageView)findViewById(R.id.iv_win_bg21);
		tv_win_bg21 = (TextView)findViewById(R.id.tv_win_bg21);
		iv_win_bg22_1 = (ImageView)findViewById(R.id.iv_win_bg22_1);
		iv_win_bg22_2 = (ImageView)findViewById(R.id.iv_win_bg22_2);
		tv_win_bg22_1 = (TextView)findViewById(R.id.tv_win_bg22_1);
		tv_win_bg22_2 = (TextView)findViewById(R.id.tv_win_bg22_2);
		iv_win_bg23_1 = (ImageView)findViewById(R.id.iv_win_bg23_1);
		iv_win_bg23_2 = (ImageView)findViewById(R.id.iv_win_bg23_2);
		iv_win_bg23_3 = (ImageView)findViewById(R.id.iv_win_bg23_3);
		tv_win_bg23_1 = (TextView)findViewById(R.id.tv_win_bg23_1);
		tv_win_bg23_2 = (TextView)findViewById(R.id.tv_win_bg23_2);
		tv_win_bg23_3 = (TextView)findViewById(R.id.tv_win_bg23_3);
		
		iv_win_coin_7 = (ImageView)findViewById(R.id.iv_win_coin_7);
		iv_win_coin_6 = (ImageView)findViewById(R.id.iv_win_coin_6);
		iv_win_coin_5 = (ImageView)findViewById(R.id.iv_win_coin_5);
		iv_win_coin_4 = (ImageView)findViewById(R.id.iv_win_coin_4);
		iv_win_coin_3 = (ImageView)findViewById(R.id.iv_win_coin_3);
		iv_win_coin_2 = (ImageView)findViewById(R.id.iv_win_coin_2);
		iv_win_coin_1 = (ImageView)findViewById(R.id.iv_win_coin_1);
		
		
		
		
		// 引导图
		iv_guide_bg = (ImageView)findViewById(R.id.iv_guide_bg);
		iv_guide_bg.setOnClickListener(this);
		iv_guide_fruit = (ImageView)findViewById(R.id.iv_guide_fruit);
		iv_guide_fruit_hand = (ImageView)findViewById(R.id.iv_guide_fruit_hand);
		iv_guide_bet= (ImageView)findViewById(R.id.iv_guide_bet);
		iv_guide_bet_hand = (ImageView)findViewById(R.id.iv_guide_bet_hand);
		
		tv_coins_num = (TextView)findViewById(R.id.tv_coins_num);
		// Starts from the stored balance; getMoney and notifyFruit replace it later.
		tv_coins_num.setText(""+CommonData.getUserInfo(mActivity).money);
		
		tvBetStatus = (TextView)findViewById(R.id.tv_betStatus);
		
		mTvRoundNum = (TextView) findViewById(R.id.tv_fruit_round);
	}
	
	/**
	 * 加载音效
	 */
	private void intSoundPoolListener() 
	{
		
		// Up to 5 sounds at once on the music stream.
		soundPool =  new SoundPool(5, AudioManager.STREAM_MUSIC, 0);  
		soundCountTimerId = soundPool.load(this, R.raw.count_timer, 1);
		soundPrepareBetId = soundPool.load(this, R.raw.preare_bet, 1);
		soundWaitPrizeId = soundPool.load(this, R.raw.wait_prize,1);
		soundScrollId = soundPool.load(this, R.raw.normal_move, 1);
		soundReverseId = soundPool.load(this, R.raw.lucky_move,1);
		soundPrizeId = soundPool.load(this, R.raw.win_prize, 1);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() 
		{
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) 
			{
				soundFlag = true;
			}
		});
		
	}

	
	/**
	 * True only when both lists have the same length and the same giftIds in the same order; two
	 * empty lists count as the same.
	 */
	private boolean isFruitSame() {
		boolean is = false;
		if (flist.size() == flistTemp.size()) {
			for (int i = 0; i < flist.size(); i++) {
				if (flist.get(i).getGiftId() != flistTemp.get(i).getGiftId()) {
					return is;
				}
			}
			is = true;
		}

		return is;
	}

	/**
	 * The pattern also matches the empty string, so callers test for it separately.
	 */
	private boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

    /**
     * Fruit data callback processing
     *
     * @param data
     * @param arg1  0: initial load, 1: direct refresh, 2: after an exchange request
     */
    private void notifyFruit(String data, int arg1) {
        // Rebuilds flist from the reply, keeping only gifts with a positive count, then picks how
        // to refresh the grid. A change in length refreshes the grid and clears the selection.
        // After an exchange (mode 2), with the panel open, the same gifts in order and a selected
        // count above 1, only the count text is rewritten and the selection mark stays. Otherwise
        // an open panel refreshes in mode 1, or in mode 0 once per opening.
        try {
            JSONObject response = new JSONObject(data);
            // code arrives as a string; a value that is not a number is caught below.
            int code = Integer.valueOf(response.getString("code")).intValue();//200-Success
            if (code == 200) {
                JSONObject dataJson = response.getJSONObject("data");
                JSONArray jarray = dataJson.getJSONArray("gifts");
                mRoomData.virtualCurrency = dataJson.getLong("virtualCurrency");
                if (tvFruitMoney != null) {
                    tvFruitMoney.setText("" + mRoomData.virtualCurrency);
                }
                if (tv_coins_num != null) {
                    tv_coins_num.setText("" + mRoomData.virtualCurrency);
                }
                int length = jarray.length();
                int lastSize = flist.size();
                int fruitId;
                int fruitNum;
                int price;
                // Snapshot of the old list for isFruitSame.
                flistTemp = new ArrayList<FruitItem>();
                for (int i = 0; i < flist.size(); i++) {
                    flistTemp.add(flist.get(i));
                }
                flist.clear();
                for (int i = 0; i < length; i++) {
                    JSONObject objitem = jarray.getJSONObject(i);
                    fruitId = objitem.getInt("gift_sn");
                    fruitNum = objitem.getInt("gift_num");
                    price = objitem.getInt("price");
                    DebugLog.debug("IvpFruitActivity", "fruitId>>" + fruitId + "fruitNum>>" + fruitNum);
                    if (fruitNum > 0) {
                        FruitItem fruitItem = new FruitItem();
                        fruitItem.setGiftId(fruitId);
                        fruitItem.setCount(fruitNum);
                        fruitItem.setPrice(price);
                        int fruitIndex = flist.size();
                        flist.add(fruitItem);
                    }
                }
                // Initialize fruit View
                initFruitGiftView();

                DebugLog.error("IvpFruitActivity", "arg1>>" + arg1);
                boolean chickSame = isFruitSame();
                // An empty previous list, as on the first load, never counts as a length change.
                if (lastSize != 0 && lastSize != flist.size()) {
                    fruitItemAdapter.notifyDataSetChanged();
                    mFruitId = -1;
                    if (mFruitPreView != null) {
                        mFruitPreView.setVisibility(View.GONE);
                        mFruitPreView = null;
                    }
                }
                // Only refresh the count in place when the selected fruit is still the same
                // after an exchange request
                else if (!isFruitShow || mFruitId < 0 || mFruitId >= flist.size()
                        || flist.get(mFruitId).getCount() <= 1 || !chickSame || arg1 != 2) {
                    if (isFruitShow) {
                        if (arg1 == 1) {
                            fruitItemAdapter.notifyDataSetChanged();
                            mFruitId = -1;
                            if (mFruitPreView != null) {
                                mFruitPreView.setVisibility(View.GONE);
                                mFruitPreView = null;
                            }
                        } else if (arg1 == 0) {
                            if (isFirstShowFruit) {
                                fruitItemAdapter.notifyDataSetChanged();
                                isFirstShowFruit = false;
                            }
                        }
                    }
                } else {
                    // Refresh the number of the selected fruit after a 500ms delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mFruitId >= 0) {
                                // The grid holds views only for visible items, so the index is
                                // shifted by the first visible position. A selection scrolled out
                                // of view gives null and is skipped.
                                View v = gvFruit.getChildAt(mFruitId - gvFruit.getFirstVisiblePosition());
                                if (v != null) {
                                    TextView tv_num = (TextView) v.findViewById(R.id.tv_num);
                                    if (mFruitId < flist.size()) {
                                        FruitItem fm = flist.get(mFruitId);
                                        if (fm != null) {
                                            tv_num.setText("x " + fm.getCount());
                                        }
                                    }
                                }
                            }
                        }
                    }, 500);
                }
                // The empty tip replaces the grid when the user has no gifts, on a first load or
                // on an open-panel refresh.
                if (arg1 == 0 || (arg1 == 1 && isFruitShow)) {
                    if (flist.size() == 0) {
                        tvFruitTip.setVisibility(View.VISIBLE);
                        gvFruit.setVisibility(View.GONE);
                    } else {
                        tvFruitTip.setVisibility(View.GONE);
                        gvFruit.setVisibility(View.VISIBLE);
                    }
                }
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Response to the operation after the right sliding menu
     *
     * @param option
     */
    // Audience panel
    private void onUserInfoAction(int option) {
        // Actions from the user info dialog or from onRoomMsgSwitch: 8001 and 8002 need no target,
        // 8003 chats publicly at the selected user, and 8004 whispers to them.
        switch (option) {
            case 8001:
                if (mRoomData.userId < 0) {
                    showLoginPromptDlg(2333);
                } else {
                    mAudienceView.resetSelection();
                }
                break;
            case 8002:
                if (mIsEmoShow) {
                    mIsEmoShow = false;
                    mLlToolbarEmoflipView.setVisibility(View.GONE);
                }
                qv_imm.hideSoftInputFromWindow(mEdtToolbarInput.getWindowToken(), 0);
                mbShowInput = false;
                showFruitGiftView();
                mAudienceView.resetSelection();
                break;
            case 8003:
                if (mRoomData.userId < 0) {
                    showLoginPromptDlg(2333);
                } else {
                    addChatUser(mRoomData.audienceInfo);
                    talkWithUser(false, 0);
                    mAudienceView.resetSelection();
                    bTalk2All = false;
                    mIvClearContent.setVisibility(View.VISIBLE);
                    mEdtToolbarInput.setHint(getString(R.string.ivp_chatroom_chat_to, mRoomData.audienceInfo.getName()));
                }
                break;
            case 8004:
                if (mRoomData.userId < 0) {
                    showLoginPromptDlg(2333);
                } else {
                    // Whispering is refused only when both levels are low: richLevel 5 with vip 2
                    // may whisper, but richLevel 5 with vip 1 may not.
                    if (CommonData.getUserInfo(mActivity).richLevel < 8
                            && CommonData.getUserInfo(mActivity).vip < 2) {
                        showToast(R.string.imi_const_tip_whisper_limited);
                    } else {
                        addChatUser(mRoomData.audienceInfo);
                        talkWithUser(true, 1);
                        mAudienceView.resetSelection();

                        String shortenName = RewardUtils.shortenText(mRoomData.audienceInfo.getName());
                        bTalk2All = false;
                        mIvClearContent.setVisibility(View.VISIBLE);
                        mEdtToolbarInput
                                .setHint(getString(R.string.ivp_chatroom_whisper_to, shortenName));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Is currently in silence or not (true, current is gagged, you need to wait)
     *
     * @return
     */
    // Is proShutup Banned
    private boolean proShutUp() {
        // Returns true while the gag still runs. Once it is over, the stored gag entry and
        // mRoomData.shutUp are cleared and false is returned.
        boolean passed = true;
        // shutUpTime is the moment the gag began. The gag lasts while less than
        // RoomData.shutUpDurationMs has passed.
        long lastShutUp = System.currentTimeMillis() - mRoomData.shutUpTime;
        if (lastShutUp < RoomData.shutUpDurationMs) {
            passed = true;
        } else {
            // gag period is over, reset
            mActivity.getSharedPreferences("shutupProfile", 0).edit().remove(mRoomData.shutUpKey).commit();
            mRoomData.shutUp = false;
            passed = false;
        }
        return passed;
    }

    /**
     * Sending message
     *
     * message sending
     */
    private void qv_sendMsg(String msg) {
        // Sends text to the current chat target. The checks run in order: connection ready, logged
        // in, non-empty text, not gagged, not to oneself. The JSON is sent only while a chat
        // handle exists and no release is pending.
        int fi = 0;
        String fn = "";
        int fiLevel = 0;
        int fiAuth = 0;
        int fiVip = 0;

        if (mRoomData.chatUser == null) {
            return;
        }
        int ti = mRoomData.chatUser.getId();
        String tn = mRoomData.chatUser.getNickname();

        int tiAuth = 0;
        // tiAuth is 1 only when the target is the host.
        if (ti == mHostId) {
            tiAuth = 1;
        }
        int tiLevel = ti == mHostId ? mRoomData.chatUser.getLevel() : mRoomData.chatUser.getRichLevel();
        int tiVip = mRoomData.chatUser.getVip();
        fi = CommonData.getUserInfo(mActivity).uid;
        fn = CommonData.getUserInfo(mActivity).nickName;
        // Hosts send their host level, other users their rich level
        fiAuth = CommonData.getUserInfo(mActivity).authen;
        fiVip = CommonData.getUserInfo(mActivity).vip;
        fiLevel = fiAuth == 1 ? CommonData.getUserInfo(mActivity).level : CommonData.getUserInfo(mActivity).richLevel;

        DebugLog.debug("IvpFruitActivity", "==> qv_sendMsg");
        if (!mRoomData.ready) {
            showToast(getString(R.string.imi_toast_common_connecting_server));
            return;
        }

        if (fi < 0) {
            showToast(getString(R.string.imi_const_tip_traveler_nottalk));
            return;
        }

        if ("".equals(msg)) {
            showToast(getString(R.string.imi_const_tip_talk_msg_notempty));
            return;
        }

        if (mRoomData.shutUp) {
            if (proShutUp()) {
                // the user is gagged
                showToast(getString(R.string.imi_const_tip_nottalk_five_minute));
                return;
            }
        }

        // A user cannot message themselves.
        if (ti == fi) {
            showToast(getString(R.string.imi_const_tip_nottakl_to_yourself));
            return;
        }

        int type = 0;
        int act = 0;

        // whisper messages use type 3
        if (mRoomData.isWhisper) {
            act = 0;
            type = 3;
        } else {
            // A public message is act 1 when aimed at one user and act 0 when aimed at everyone.
            if (ti > 0) {
                act = 1;
            }
            type = 2;
        }

        mRoomData.sentMsgCount++;

        // The count goes up first, so the tip is added to the 1st, 11th and 21st message, and so
        // on.
        if (mRoomData.sentMsgCount % 10 == 1) {
            if (CommonData.getDivideInfo(mActivity) < 2) {
                String webName = getString(R.string.imi_imifun_netaddress);
                msg = msg + getString(R.string.imi_msg_send_from_android_tip, webName);
            } else {
                String webName = getString(R.string.imi_imifun_netaddress_2);
                msg = msg + getString(R.string.imi_msg_send_from_android_tip, webName);
            }
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("type", type);

            obj.put("act", act);

            // The text is URL-encoded, and the two names are Unicode-escaped below.
            obj.put("msg", URLEncoder.encode(msg));
            obj.put("timestamp", sdf.format(new Date()));

            obj.put("ti", ti);
            obj.put("tn", UnicodeUtils.escapeUnicode(tn));

            obj.put("fi", fi);
            obj.put("fn", UnicodeUtils.escapeUnicode(fn));

            obj.put("tiLevel", tiLevel);
            obj.put("tiVip", tiVip);
            obj.put("tiAuth", tiAuth);
            obj.put("fiLevel", fiLevel);
            obj.put("fiAuth", fiAuth);
            obj.put("fiVip", fiVip);

            obj.put("code", 0);
            obj.put("info", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json = obj.toString();

        DebugLog.debug("IvpFruitActivity", json);

        // Nothing is sent from a finishing activity.
        if (mActivity.isFinishing()) {
            return;
        }
        DebugLog.info("IvpFruitActivity", "==> ivp_rtmp_sendmsg...");
        synchronized (lock) {
            if (chatfms_handle == 0 || bchatfmsReleasing) {
                DebugLog.error("IvpFruitActivity", String
                        .format("==> ivp_rtmp_sendmsg failed: hd=%d bchatRel=%s", chatfms_handle, bchatfmsReleasing ? "true" : "false"));
                return;
            }
            RtmpWrapper.ivp_rtmp_sendmsg(chatfms_handle, json, "public");
        }
    }

    /**
     * Show input box
     */
    private void qv_showInput() {
        // Opens the keyboard on the input and swaps the tab views for the overlay message view.
        mbShowInput = true;
        mEdtToolbarInput.setFocusable(true);
        qv_imm.showSoftInput(mEdtToolbarInput, 2);

        // set the msg view visiable
        if (mMsgShowingWebView != null) {
            mMsgShowingWebView.setVisibility(View.VISIBLE);
        }
        // Only publicMsgWebView is checked, so privateMsgWebView must be set whenever it is.
        if (mRoomData != null && mRoomData.publicMsgWebView != null) {
            mRoomData.publicMsgWebView.setVisibility(View.GONE);
            mRoomData.privateMsgWebView.setVisibility(View.GONE);
        }
    }

    /**
     * Send account login chat room commands
     *
     * send enter room
     */
    private void reqEnterChatroom(int uid) {
        // Sets a fixed room key and sends the enter-room request, whose reply goes to
        // mEnterRoomHandler. If the request cannot be sent, the activity exits.
        mRoomData.roomKey = "9002-5-7a6eebe372d7b89d118556ee2e46c0d3";
        if (!CommonData.sendEnterRoomRequest(mActivity.getApplicationContext(), mRoomData.userId, mRoomData.roomKey, "", "0",
                CommonData.getUserInfo(mActivity).sessionId, 1, mRoomData, mEnterRoomHandler)) {
            doChatroomExit();
        }
    }

    /**
     * Reset the chat object
     */
    private void resetChatUser() {
        // Same values as initChatUser, written into the existing object.
        if (mRoomData.chatUser != null) {
            mRoomData.chatUser.setId(0);
            mRoomData.chatUser.setNickname(getString(R.string.imi_const_allpeople));
            mRoomData.chatUser.setLevel(0);
            mRoomData.chatUser.setRichLevel(0);
            mRoomData.chatUser.setVip(0);
        }
    }

    /**
     * Click button to send fruit
     */
    private void sendFruit() {
        // Needs a selected gift and a count made of digits that is neither empty nor 0; leading
        // zeros such as 05 pass and are sent as typed. On result 1 a toast shows and the warehouse
        // reloads in mode 2 after 200 ms.
        if (mFruitId < 0) {
            showToast(getString(R.string.toast_fruit_exchange_gift_tip));
        } else {
            String str_fruitNum = etFruitNum.getText().toString();
            if (!isNumeric(str_fruitNum) || (str_fruitNum.equals("")) || (str_fruitNum.equals("0"))) {
                showToast(getString(R.string.toast_fruit_input_num_tip));
                return;
            }

            if (mFruitId >= 0) {
                String url = ProtocolUtils.getFruitUrl(304) + "?callback=mobile"
                        + "&userId=" + mRoomData.userId + "&hostId=" + 9002 + "&userSecretKey="
                        + mRoomData.userSecretKey + "&giftId=" + flist.get(mFruitId).getGiftId() + "&nums=" + str_fruitNum;
                // The url holds the user's secret key, so only the request parameters are logged
                DebugLog.info("IvpFruitActivity", "AAA sendFruit giftExchange giftId: " + flist.get(mFruitId).getGiftId()
                        + " nums: " + str_fruitNum);
                RequestSender.getInstance(this).setUrl(url).sendRequest(new RequestSender.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        DebugLog.info("IvpFruitActivity", "AAA giftExchange result: " + response.toString());
                        if (response.optInt("result") == 1) {
                            showToast(mActivity.getString(R.string.toast_fruit_exchagne_success));

                            Message msg = new Message();
                            msg.what = 2;
                            msg.arg1 = 2;
                            mWarehouseHandler.sendMessageDelayed(msg, 200);
                        }
                    }
                });
            }
        }
    }

    /**
     * Betting display status
     *
     * @param status
     * @param fruitId
     */
    private void showBetStatus(int status, int fruitId) {

        // Shows a one-second label for a bet result: 1 success, -7 not betting, -14 the bet-again
        // text, -13 and BET_HTTP_ERROR failure, and anything else a system failure. Widths are
        // 140, 220 or 200 dp; at density 2, 140 dp is 280 px.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tvBetStatus
                .getLayoutParams();
        if (status == 1) {
            layoutParams.width = (int) (CommonData.density * 140);
            tvBetStatus.setLayoutParams(layoutParams);

            tvBetStatus.setTextColor(Color.WHITE);
            tvBetStatus.setText(FruitGameHelper.getFruitName(fruitId) + " " + getString(R.string.imi_fruit_bet_success));
        } else if (status == -7) {
            layoutParams.width = (int) (CommonData.density * 220);
            tvBetStatus.setLayoutParams(layoutParams);

            tvBetStatus.setTextColor(Color.RED);
            tvBetStatus.setText(getString(R.string.imi_fruit_not_betting));
        } else if (status == -14) {
            layoutParams.width = (int) (CommonData.density * 200);
            tvBetStatus.setLayoutParams(layoutParams);

            tvBetStatus.setTextColor(Color.WHITE);
            tvBetStatus.setText(getString(R.string.imi_fruit_bet_again));
        } else if (status == -13 || status == BET_HTTP_ERROR) {
            layoutParams.width = (int) (CommonData.density * 200);
            tvBetStatus.setLayoutParams(layoutParams);

            tvBetStatus.setTextColor(Color.RED);
            tvBetStatus
                    .setText(FruitGameHelper.getFruitName(fruitId) + " " + getString(R.string.imi_fruit_bet_failed));
        } else {
            layoutParams.width = (int) (CommonData.density * 140);
            tvBetStatus.setLayoutParams(layoutParams);

            tvBetStatus.setTextColor(Color.WHITE);
            tvBetStatus.setText(R.string.imi_fruit_bet_failed_system);
        }
        tvBetStatus.setVisibility(View.VISIBLE);

        // A newer status cancels the older pending hide, so each status stays a full second.
        if (statusRunnable != null) {
            statusHdl.removeCallbacks(statusRunnable);
        }
        statusRunnable = new Runnable() {
            @Override
            public void run() {
                tvBetStatus.setVisibility(View.INVISIBLE);
                statusRunnable = null;
            }
        };
        statusHdl.postDelayed(statusRunnable, 1000);
    }

    /**
     * For users to choose their favorite fruit gift view
     * Show gift panel above input panel
     */
    private void showFruitGiftView() {
        // Builds the panel if needed, shows it and loads the warehouse in mode 0.
        initFruitGiftView();
        fruitGiftView.setVisibility(View.VISIBLE);
        isFruitShow = true;
        getFruitData(0);

    }

    /**
     * Moves to tab_page after 100 ms and sets the whisper flag; it does not change the target.
     */
    private void talkWithUser(boolean isWhisper, int tab_page) {
        DebugLog.debug("IvpFruitActivity", "talkWithUser" + isWhisper);
        changeTab(tab_page);

        if (mIsEmoShow) {
            hideInputEmotion();
        }

        if (isWhisper) {
            mRoomData.isWhisper = true;
        } else {
            mRoomData.isWhisper = false;
        }
    }

    /**
     * Switch the state of private panel and public panel
     */
    private void togglePrivateOrPublicPanel() {
        // Tells the overlay page whether the public tab, index 0, is shown: the script gets false
        // on tab 0 and true otherwise.
        if (mViewPager.getCurrentItem() == 0) {
            mMsgShowingWebView.loadUrl("javascript:togglePrivateOrPublicPanel(false)");
        } else {
            mMsgShowingWebView.loadUrl("javascript:togglePrivateOrPublicPanel(true)");
        }
    }

    /**
     * Automatically exchanges every gift in giftList unless the activity is stopped
     */
    @Override
    public void OnFruitExchange() {
        // Sends one exchange per won gift; nothing is sent while the activity is stopped.
        if (!bOnStop) {
            for (HashMap<String, Integer> map : giftList) {
                giftAutoExchange(map);
            }
        }
    }

    /**
     * Refresh fruit information immediately
     */
    @Override
    public void OnFruitUpdate() {
        // While the panel is hidden, the next opening refreshes the grid again.
        if (!isFruitShow) {
            isFirstShowFruit = true;
        }
        getFruitData(1);
    }

    /**
     * Add js (here not only add JS but also some settings for the WebView)
     */
    @Override
    public void addJs(WebView webView, int count) {
        // Called for each tab web view: count 0 is the public view and 1 the private one; other
        // views only get the bridge and the touch listener.
        webView.addJavascriptInterface(this, "android");
        webView.setOnTouchListener(tabTouchListener);

        switch (count) {
            case 0:
                mRoomData.publicMsgWebView = webView;
                break;
            case 1:
                mRoomData.privateMsgWebView = webView;
                break;
            default:

                break;
        }
    }

    /**
     * Calculate the number of steps
     */
    public void calLeftSteps() {

        // Forward distance from the light to stopPos0 on the 18-position ring. With currentPos 25,
        // which is position 7, and stopPos0 3: 18 - (7 - 3) = 14 steps. A plain stop adds 36, two
        // full laps, for 50 steps. A lucky stop adds no laps and measures the backward distances
        // instead: stopPos0 4, stopPos1 2 and stopPos2 11 give 2, and 2 + 18 - 11 = 9.
        if (stopPos0 >= currentPos % 18) {
            leftSteps = stopPos0 - currentPos % 18;
        } else {
            leftSteps = 18 - (currentPos % 18 - stopPos0);
        }
        DebugLog.info("IvpFruitActivity", "000 leftSteps: " + leftSteps);

        if (luckyFlag == 1) {

            if (stopPos1 <= stopPos0) {
                leftLuckySteps1 = stopPos0 - stopPos1;
            } else {
                leftLuckySteps1 = stopPos0 + 18 - stopPos1;
            }

            if (stopPos2 <= stopPos1) {
                leftLuckySteps2 = stopPos1 - stopPos2;
            } else {
                leftLuckySteps2 = stopPos1 + 18 - stopPos2;
            }

            currentLuckyPos = stopPos0;
            DebugLog.info("IvpFruitActivity", "leftLuckySteps1: " + leftLuckySteps1);
            DebugLog.info("IvpFruitActivity", "leftLuckySteps2: " + leftLuckySteps2);

        } else {
            leftSteps += 36;
        }

        DebugLog.info("IvpFruitActivity", "111 currentPos: " + currentPos % 18);
        DebugLog.info("IvpFruitActivity", "111 leftSteps: " + leftSteps);
    }

	/**
	 * userId holds the current user's id, and other methods compare it with user ids. The RTMP
	 * listeners are registered before any init step that might connect.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DebugLog.info("IvpFruitActivity", "AAA onCreate is run!");

		sInstance = this;
		// The screen stays on while the game is shown.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.ivp_common_fruit_window);
		mActivity = this;

		// mRoomData is created before the init steps, which write into it. initScreenData then
		// runs before the toolbar and the views, which size themselves from density.
		mRoomData = new RoomData();
		mRoomData.userId = CommonData.getUserInfo(this).uid;
		mRoomData.rootLayout = findViewById(android.R.id.content);

		RtmpWrapper.setChatFmsConnListener(this);
		RtmpWrapper.setChatServiceListener(this);

		initScreenData();
		initUserInfo();
		initRecvMsg();
		initTabView();
		initInputToolBar();
		initRoomDialog();
		initViews();
		// The balance request starts once the labels it updates exist.
		getMoney();
	}

	/**
	 * The enter animation is static and can outlive this activity, so it is dropped here. The
	 * native chat handle and room data are released before the game state is reset, and the
	 * audience refresh is stopped.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugLog.debug("IvpFruitActivity", "==> onDestroy()");
		dochatFmsRel();
		mRoomData.resetState();
		if (mEnterAnimation != null) {
			mEnterAnimation = null;
		}
		cleanGameStatus();
		mAudienceHandler.removeCallbacks(mAudienceRunnable);
		sInstance = null;
	}

	/**
	 * Back closes the topmost layer: the gift panel, then the emoji panel, then the overlay
	 * message view. Only when none is open does the press count toward leaving. Every back
	 * key-down is consumed here; other keys get the default handling.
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
					// doChatroomExit releases the chat and finishes the activity; the game state
					// is then cleared.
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
	 * Swaps stopPos1 and stopPos2.
	 */
	public void changePos() {
		int stopPos1 = this.stopPos1;
		this.stopPos1 = stopPos2;
		stopPos2 = stopPos1;
	}

	/**
	 * Selects the tab 100 ms later through a new main-thread handler; position must be a valid
	 * tab.
	 */
	public void changeTab(final int position) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				IvpFruitActivity.this.tabLayout.getTabAt(position).select();
			}
		}, 100L);
	}

	/**
	 * Blanks the six fruit bet labels at the start of a round.
	 */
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
	 * during a round get full opacity back. The timer, the pending scroll runnable, the pending
	 * prize, gift and win steps and the screen watcher are stopped so nothing keeps running after
	 * the game state is cleared.
	 */
	@SuppressLint("NewApi")
	public void cleanGameStatus() {
		// The wheel counters are reset first, so the next round starts from position currentPos %
		// 18.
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
		// A null token removes every pending runnable and message on these handlers.
		stopHdl.removeCallbacksAndMessages(null);
		showGiftHdl.removeCallbacksAndMessages(null);
		winHdl.removeCallbacksAndMessages(null);
		if (showGiftMc != null) {
			showGiftMc.cancel();
		}
		// The cancelled gift and win runnables would have hidden these.
		iv_prize_fruit.setVisibility(View.INVISIBLE);
		ll_win_bg.setVisibility(View.INVISIBLE);
		if (mEventWatcher != null) {
			mEventWatcher.unregister();
			mEventWatcher = null;
		}
	}

	/**
	 * Clears the backgrounds at the lucky stops; -1 means there is no lucky stop.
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
	 * Resets the per-round stepping state and stops the wheel. currentPos keeps only its position,
	 * so the next round's step counts start in 0..17, except that -1 stays -1.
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
	 * Mode 0 shows only the picture at pos % 18, with the forward background. Mode 1 gives every
	 * picture the reverse background, shows the one at pos, keeps stopPos0 shown with the forward
	 * background, and once leftLuckySteps1 reaches 0 also keeps stopPos1 shown. A negative pos
	 * shows no picture. Mode 1 needs stopPos0 to be set, and later stopPos1.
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

	/**
	 * Shows the first-prize tip, once per user, in both the private view and the overlay, and only
	 * when the round reported isFirst 1.
	 */
	public void notifyPrize() {
		if (isFirst == 1 && CommonData.isFirstPrize(mActivity, mRoomData.userId)) {
			CommonData.setFirstPrize(mActivity, mRoomData.userId, false);
			String data = getString(R.string.imi_fruit_first_prize);
			WebScriptHelper.appendSeedToWebView(mRoomData.privateMsgWebView,
					data, true, this);
			WebScriptHelper.appendSeedWithFlag(mRoomData.msgShowingWebView, data,
					true, this);
		}
	}

	public void getBalance() {
		getMoney();
	}

	/**
	 * Creates a native handle only when none is held. It returns false when one already exists, so
	 * a second thread cannot replace it.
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
	/**
	 * JNI signature of the callback: an int and a String, returning void.
	 */
	private final static String CHATFMS_RESULT_CALLBACK_SIG = "(ILjava/lang/String;)V";

	/**
	 * Connects the held handle to the room's chat address as a viewer. The state turns CONNECTING
	 * before the native call because mRtmpHandler accepts a success only in that state. Once
	 * mRoomData.ready is set, qv_sendMsg may send.
	 */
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
	 * Requests the round result; the reply comes back as MSG_FRUIT_GETPRIZE_RESULT, or as
	 * MSG_FRUIT_NET_ERROR when empty.
	 */
	public void getPrize(){
		final Message message = new Message();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("roomId", mRoomId);
		params.put("userId", String.valueOf(mRoomData.userId));
		params.put("userSecretKey", mRoomData.userSecretKey);
		params.put("serialId", String.valueOf(1));
		RequestSender sender = RequestSender.getInstance(this);
		sender.setUrl(ProtocolUtils.getFruitUrl(302)).setParams(params).sendRequest(new RequestSender.ResponseCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				String data = response.toString();
				if(TextUtils.isEmpty(data)) {
					message.what = MSG_FRUIT_NET_ERROR;
					mFruitHandler.sendMessage(message);
				} else {
					message.what = MSG_FRUIT_GETPRIZE_RESULT;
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
	 * Updates the seal of the matching audience entry and of the selected audience, and refreshes
	 * the list. If the current user did the sealing, the view goes back to tab 0.
	 */
	protected void onAudienceSeal(int userId, int audienceId, int seal) {
		// Finds the audience entry by id and updates its seal and the selected audience's seal;
		// only the first match changes.
		for (int i = 0; i < mAudiencePanel.getAudiences().size(); i++) {
			if (mAudiencePanel.getAudiences().get(i).getId() == audienceId) {
				mAudiencePanel.getAudiences().get(i).setSeal(seal);
				mRoomData.audienceInfo.setSeal(seal);
				mAudienceView.getAudienceAdapter().notifyDataSetChanged();
				break;
			}
		}
		if (userId == mRoomData.userId) {
			changeTab(0);
		}
	}

	protected void onAudienceTouch() {
		hideInputEmotion();
	}

	@Override
	public void onClick(View view) {
		// rl_fruit closes whichever menu is open. ib_more toggles ll_more for users at level 8 or
		// more and ll_more2 for everyone else. The auto and mute rows flip stored settings; both
		// mute controls write the same setting, while each updates only its own icon.
		switch (view.getId()) {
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

	@Override
	public void onFetchResult(Message message) {
		// what 0 carries nothing. 301 is the bet reply, with the fruit id from userBetRequest in
		// arg1; 2185 is a user info reply, with arg1 0 from onWebViewClick.
		if (message.what != 0) {
			String data = (String) message.obj;
			if (301 == message.what) {
				DebugLog.info("IvpFruitActivity", "000 fruit bet return: data = " + data);
				// An empty bet reply is treated as a transport failure.
				if (data.equals("")) {
					DebugLog.error("IvpFruitActivity", "000 bet http error, bet fruitId:= " + message.arg1);
					showBetStatus(BET_HTTP_ERROR, message.arg1);
					return;
				}
				try {
					JSONObject object = new JSONObject(data);
					int result = object.getInt("result");
					// The reply is parsed first and then dropped if the screen has stopped.
					if (bOnStop) {
						DebugLog.info("TAG", "user bet http return,while now is onstop");
						return;
					}
					// Result 1 writes the new totals into the fruit labels and refreshes the
					// balance, and -8 opens the balance prompt. Results -8, -13 and -7 clear the
					// current bet, so showWinStatus will not show the unlucky text. Every result
					// then gets its status label.
					if (result == 1) {
						FruitGameHelper.applyCoinsFromObject(object.getJSONObject("data"), tv0, tv1, tv2, tv3, tv4, tv5);
						getMoney();
					} else if (result == -8) {
						showBalancePromtDlg(mRoomData.roomId);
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
					// The dialog opens only for a click request (arg1 0) and only when it is not
					// already open.
					if (message.arg1 == 0 && mUiDialog != null && !mUiDialog.isShowing()) {
						DebugLog.info("IvpFruitActivity", "info.goodnum: " + info.getGoodNum());
						mUiDialog.bindUserInfo(info, mRoomData);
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
	 * Connection result from the native side. On success the audience list is loaded and the
	 * 30-second refresh starts; either way the result goes to mRtmpHandler as what 1, with the
	 * result in arg1.
	 */
	@Override
	public void onFmsConnResult(int result) {
		if (result > 0) {
			DebugLog.debug("IvpFruitActivity", "==> [conn]: chatServer Conn Success");
			bChatFMSConnected = true;
			mAudiencePanel.requestAudience(0, 0, 0);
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

	@Override
	public void onNewPrivateMessageReceived() {
		// A new private message lights the mark on tab 1 unless that tab is already shown.
		if (mViewPager.getCurrentItem() != 1) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					IvpFruitActivity.this.fruitPageAdapter.animatePoint(true);
				}
			}).start();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	/**
	 * Each page change closes the emoji panel and clears the audience selection. Tabs 0 and 1 show
	 * the input toolbar and other tabs hide it; opening tab 1 clears its unread mark.
	 */
	@Override
	public void onPageSelected(int position) {
		DebugLog.debug("IvpFruitActivity", "==> onPageSelected: " + String.valueOf(position));
		hideInputEmotion();
		fruitPageAdapter.setSelectedTab(position);
		switch (position) {
			case 0:
				mAudienceView.resetSelection();
				mInputGroupLayout.setVisibility(View.VISIBLE);
				break;
			case 1:
				new Thread(new Runnable() {
					@Override
					public void run() {
						IvpFruitActivity.this.fruitPageAdapter.animatePoint(false);
					}
				}).start();
				mAudienceView.resetSelection();
				mInputGroupLayout.setVisibility(View.VISIBLE);
				// The whisper flag is kept only when a specific target is set.
				if (getString(R.string.imi_const_allpeople).equals(mRoomData.chatUser.getNickname())) {
					mRoomData.isWhisper = false;
				}
				break;
			case 2:
				mAudienceView.resetSelection();
				mInputGroupLayout.setVisibility(View.GONE);
				if (mIsEmoShow) {
					hideInputEmotion();
				}
				break;
			default:
				mAudienceView.resetSelection();
				mInputGroupLayout.setVisibility(View.GONE);
				if (mIsEmoShow) {
					mIsEmoShow = false;
					mLlToolbarEmoflipView.setVisibility(View.GONE);
				}
				break;
		}
	}

	/**
	 * The audience count is increased only once isSetAud is true, which setAudiencePanelAndView
	 * sets when the audience view is registered. The label update is posted through
	 * mEnterRoomHandler.
	 */
	@Override
	public void onParticipantJoined(int userId, String data) {
		if (isSetAud) {
			isSetAud = true;
			mAudienceView.setAudCnt(mAudienceView.getAudCnt() + 1);
			mEnterRoomHandler.post(new Runnable() {
				@Override
				public void run() {
					IvpFruitActivity.this.mAudienceView.updateCount();
				}
			});
		}
	}

    @Override
    public void onParticipantLeft(int userId, String nickName) {
        // Leaves are counted without the isSetAud check, so mAudienceView must be set before the
        // first leave arrives. The label update is posted to the main thread.
        mAudienceView.setAudCnt(mAudienceView.getAudCnt() - 1);
        mEnterRoomHandler.post(new Runnable() {
            @Override
            public void run() {
                mAudienceView.updateCount();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the audience refresh from requesting while the activity is in the background.
        bIsForeground = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bIsForeground = true;
        DebugLog.info("IvpFruitActivity", "onResume is run!");
    }

    @Override
    protected void onRoomMsgSwitch(Message msg) {
        // Room messages from the base class: 1026 runs a user info action from arg1, 1002 treats
        // obj as a clicked view, and 1003 is a seal with the user id in obj, the audience id in
        // arg1 and the seal in arg2.
        switch (msg.what) {
            case 1026:
                onUserInfoAction(msg.arg1);
                break;
            case 1002:
                onClick((View) msg.obj);
                break;
            case 1003:
                onAudienceSeal((Integer) msg.obj, msg.arg1, msg.arg2);
                break;
        }
    }

    @Override
    public void onSendMsg(String content) {
        // Server chat content is handed to RoomMessageHandler.
        mRoomRecvMsg.handleServerMessages(content);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DebugLog.info("IvpFruitActivity", "onStart is run!");
        // Every start, including a return from the background, enters the room again and reloads
        // the game.
        reloadFruitRoom();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // bOnStop makes late replies be ignored; the game then stops all its timers and pending
        // steps.
        bOnStop = true;
        DebugLog.info("IvpFruitActivity", "onStop is run!");
        cleanGameStatus();
    }

    @Override
    public void onUserExist(final int userId) {
        // Checked on the main thread: the activity exits only if the reported user is the current
        // one.
        mEnterRoomHandler.post(new Runnable() {
            @Override
            public void run() {
                if (CommonData.getUserInfo(mActivity).uid == userId) {
                    doChatroomExit();
                }
            }
        });
    }

    @JavascriptInterface
    public void onWebViewClick(final String value) {
        DebugLog.error("IvpFruitActivity", "onWebViewClick");
        // Bridge calls arrive off the main thread and are posted to it.
        webViewHandler.post(new Runnable() {
            @Override
            public void run() {
                DebugLog.debug("IvpFruitActivity", value);
                if (value.startsWith("imifun_seed:")) {
                    String preString = "imifun_seed:";
                    String info = value.substring(preString.length());
                    // Seed values look like name|id and are split at the last bar, so a name may
                    // itself contain bars: abc|x|42 gives the name abc|x and the id 42. An id that
                    // is not a number ends the call.
                    int sep = info.lastIndexOf('|');
                    if (sep < 0) {
                        return;
                    }
                    String[] strArrays = {info.substring(0, sep), info.substring(sep + 1)};
                    DebugLog.debug("IvpFruitActivity", "value0:" + strArrays[0]);
                    DebugLog.debug("IvpFruitActivity", "value1:" + strArrays[1]);
                    int url;
                    try {
                        url = Integer.valueOf(strArrays[1]);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // Only a positive id that differs from userId starts the 2185 request.
                    if (url > 0 && url != mRoomData.userId) {
                        mRoomData.audienceInfo.setId(url);
                        mRoomData.audienceInfo.setName(strArrays[0]);
                        if (mRoomData.audienceInfo.getId() > 0) {
                            JSONObject jsonObj = ProtocolUtils.buildUserIdJson(mRoomData.audienceInfo.getId());
                            String content = jsonObj.toString();
                            RequestSender rs = RequestSender.getInstance(mActivity, IvpFruitActivity.this);
                            rs.sendRequest(2185, content,
                                    0, null);
                        }
                    }
                } else if (value.startsWith("imifun_charge:")) {
                    // A negative userId leads to the login prompt instead of payment.
                    if (mRoomData.userId < 0) {
                        showLoginPromptDlg(REQUEST_LOGIN_CODE);
                    } else {
                        doPay(mRoomData.roomId);
                    }
                } else if (value.startsWith("imifun_giftbox:")) {
                    showFruitGiftView();
                }
            }
        });
    }

    /**
     * Plays at full left and half right volume, priority 1, once, at normal rate, but only after a
     * sample has loaded and while mute is off.
     */
    public void playSound(int soundId) {
        if (soundFlag && !CommonData.isMuteMode(mActivity)) {
            soundPool.play(soundId, 1, 0.5f, 1, 0, 1f);
        }
    }

    public void reloadFruitRoom() {
        // Clears bOnStop, blanks the bet labels and the hint, hides the timer and enters the room
        // again. The screen watcher is reused if it exists and is registered again; screen-off
        // clears the game.
        bOnStop = false;
        cleanBetInfo();
        gameTextDesc.setBackgroundResource(0);
        fl_bet_timer.setVisibility(View.INVISIBLE);
        reqEnterChatroom(ProtocolUtils.fromType);
        if (mEventWatcher == null) {
            mEventWatcher = new ScreenStateWatcher(this);
        }
        mEventWatcher.setListener(new ScreenStateWatcher.ScreenListener() {

            @Override
            public void onScreenOff() {
                DebugLog.info("IvpFruitActivity", "onScreenOff");
                cleanGameStatus();
            }

            @Override
            public void onScreenOn() {
                DebugLog.info("IvpFruitActivity", "onScreenOn");
            }
        });
        mEventWatcher.register();

    }

    /**
     * 单圈滚动结束后做的各种事情
     */
    public void scrollEnd() {
        // Ends the wheel run. Only the waiting stage moves on: it becomes 3, and the prize
        // animation starts at stopPos0 for a plain stop or at stopPos2 in lucky mode, because
        // stopPos1 already had its animation during the run.
        cleanScrollStatus();
        gameTextDesc.setBackgroundResource(0);

        if (currentStatus == 2) {
            currentStatus = 3;
            if (luckyFlag == 0) {
                showGiftAnim(0);
            } else {
                showGiftAnim(2);
            }
        }
    }

    /**
     * 每走一步时调用：未到停止位置时按剩余步数调整速度，到达后处理停止或幸运模式的回转
     */
    public void scrollRound() {
        // Forward phase, while the prize is unknown or steps remain. Before the prize, the delay
        // falls from 800 to 500, 250 and 100 ms every two steps. After it, the delay is 100 ms
        // with more than 6 steps left, 250 for 5 or 6, 500 for 2 to 4, and 1000 for the last.
        // Starting from currentPos 25 with 50 steps, currentPos ends at 75, and 75 % 18 is 3,
        // which is stopPos0.
        if (stopPos0 == -1 || leftSteps > 0) {
            playSound(soundScrollId);
            drawBackground(currentPos, 0);
            if (leftSteps == -1) {
                if (forwardSteps < 2) {
                    speed = 800;
                } else if (2 <= forwardSteps && forwardSteps < 4) {
                    speed = 500;
                } else if (4 <= forwardSteps && forwardSteps < 6) {
                    speed = 250;
                } else {
                    speed = 100;
                }
            } else {
                if (leftSteps > 6) {
                    speed = 100;
                } else if (4 < leftSteps && leftSteps <= 6) {
                    speed = 250;
                } else if (2 <= leftSteps && leftSteps <= 4) {
                    speed = 500;
                } else if (leftSteps < 2) {
                    speed = 1000;
                }
            }
            currentPos = currentPos + 1;
            forwardSteps = forwardSteps + 1;
            if (leftSteps > 0) {
                leftSteps = leftSteps - 1;
            }
        } else {
            // In lucky mode the light runs backwards from stopPos0 over positions 0..17. It first
            // reaches stopPos1, then finishes at stopPos2.
            if (luckyFlag == 1) {
                // 幸运模式的情况
                speed = 250;
                // Trace with stopPos0 4, stopPos1 2, stopPos2 11 and leg steps 2 and 9. The pause
                // call draws 4 and moves to 3. The next call draws 3 and uses the last first-leg
                // step. The next draws 2, starts the first gift and stops. After the gift,
                // positions 1, 0 and 17 down to 12 use up the second leg, and the call at 11 finds
                // it at 0 and ends the run.
                DebugLog.info("IvpFruitActivity", "111currentLuckyPos: " + currentLuckyPos);
                // The first call that reaches stopPos0 only draws, steps back one and returns
                // with the next step 500 ms later than usual. pauseFlag makes every later call go
                // on to the reverse sound.
                if (currentLuckyPos == stopPos0) {
                    // 先暂停
                    if (!pauseFlag) {
                        DebugLog.info("IvpFruitActivity", "反转之前，先暂停 ");
                        playSound(soundScrollId);
                        drawBackground(currentLuckyPos, 1);
                        currentLuckyPos = currentLuckyPos - 1;
                        // Positions are 0..17. Stepping back from 0 gives -1, which wraps to 17.
                        if (currentLuckyPos < 0) {
                            currentLuckyPos = 17;
                        }
                        leftLuckySteps1 = leftLuckySteps1 - 1;
                        pauseFlag = true;
                        // speed was set to 250 above, so the step after the pause waits 750 ms.
                        speed += 500;
                        return;
                    } else {
                        playSound(soundReverseId);
                    }
                } else {
                    playSound(soundReverseId);
                }
                DebugLog.info("IvpFruitActivity", "222, turn back , currentLuckyPos: " + currentLuckyPos);
                drawBackground(currentLuckyPos, 1);
                if (leftLuckySteps1 > 0) {
                    leftLuckySteps1 = leftLuckySteps1 - 1;// 往回倒数
                } else {// 结束标志
                    // At stopPos1 the first lucky gift starts, and the loop stops until
                    // ShowGiftTimer posts the next step.
                    if (currentLuckyPos == stopPos1 && !pausePos1Flag) {
                        // 到达第一个隐藏
                        DebugLog.info("IvpFruitActivity", "firstLuckyPos: " + currentLuckyPos);
                        drawBackground(currentLuckyPos, 1);
                        currentLuckyPos = currentLuckyPos - 1;
                        if (currentLuckyPos < 0) {
                            currentLuckyPos = 17;
                        }
                        leftLuckySteps2 = leftLuckySteps2 - 1;
                        gameTextDesc.setBackgroundResource(0);

                        showGiftAnim(1);
                        pausePos1Flag = true;
                        return;
                    } else if (leftLuckySteps2 <= 0) {
                        // 到达终点
                        DebugLog.info("IvpFruitActivity", "secondLuckyPos: " + currentLuckyPos);
                        drawBackground(currentLuckyPos, 1);
                        scrollEnd();
                        return;
                    } else {
                        leftLuckySteps2 = leftLuckySteps2 - 1;
                    }
                }

                currentLuckyPos = currentLuckyPos - 1;
                if (currentLuckyPos < 0) {
                    currentLuckyPos = 17;
                }
            } else {
                // 非幸运模式的情况
                playSound(soundScrollId);
                drawBackground(currentPos, 0);
                scrollEnd();
                srcollPicAnim(stopPos0);
            }
        }
    }

    /**
     * Called by the audience page with its panel and list. From then on joins are counted, and its
     * exchange entry opens the gift panel.
     */
    public void setAudiencePanelAndView(AudiencePanel audiencePanel, AudiencePanel.AudienceListView audienceView) {
        mAudienceView = audienceView;
        mAudiencePanel = audiencePanel;
        isSetAud = true;
        mAudienceView.getLlExchange().setOnClickListener(qv_Toolbar_listener);
    }

    @SuppressLint("NewApi")
    public void setBtnAlpha() {
        // Dims the twelve positions that take no bet, leaving indexes 0, 3, 5, 9, 12 and 15 at
        // full opacity.
        ib2.setAlpha(0.4f);
        ib3.setAlpha(0.4f);
        ib5.setAlpha(0.4f);
        ib7.setAlpha(0.4f);
        ib8.setAlpha(0.4f);
        ib9.setAlpha(0.4f);
        ib11.setAlpha(0.4f);
        ib12.setAlpha(0.4f);
        ib14.setAlpha(0.4f);
        ib15.setAlpha(0.4f);
        ib17.setAlpha(0.4f);
        ib18.setAlpha(0.4f);
    }

    public void setInfoDialogDimens(Dialog mPayDialog) {
        WindowManager.LayoutParams layoutParams = mPayDialog.getWindow().getAttributes();
        float anitScale = CommonData.density;
        // The dialog is sized from a 340 x 420 base scaled by CommonData.density. A scale of 1.5
        // gives 510 x 630.
        layoutParams.width = (int) (340 * anitScale);
        layoutParams.height = (int) (420 * anitScale);
        mPayDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * 获取信息后，进行布局设置
     * 
     * @param jsa
     *            开奖历史记录
     */
    public void setPrizeHistory(JSONArray jsa) {
        // Needs at least six entries. With four, slots 0..3 are filled, then get(-1) throws a
        // JSONException that is caught below, so slots 4 and 5 keep their old pictures.
        JSONObject job;
        try {
            // This reads the newest six entries, newest first, into slot (length - 1) - i, so
            // slots 0..5 are filled and slot 0 always holds the latest draw.
            for (int i = jsa.length() - 1; i >= jsa.length() - 6; i--) {
                job = (JSONObject) jsa.get(i);
                int fruitId = job.getInt("fruitId");
                int isLucky = job.getInt("luck");
                HashMap<String, Integer> map = new HashMap<String, Integer>();
                map.put("fruitId", fruitId);
                map.put("isLucky", isLucky);
                fruitHistory[jsa.length() - 1 - i] = map;
                // 设置滚动的水果背景
                FruitGameHelper.setFruitBackground(prizeIvs[jsa.length() - 1 - i], fruitId);
                // 设置中奖标识
                if (isLucky == 1) {
                    luckys[jsa.length() - 1 - i].setVisibility(View.VISIBLE);
                } else {
                    luckys[jsa.length() - 1 - i].setVisibility(View.INVISIBLE);
                }

                // The newest entry shows prizeBar0, and shows prizeBar1 only when that draw was
                // lucky.
                if (i == jsa.length() - 1) {
                    prizeBar0.setVisibility(View.VISIBLE);
                    if (isLucky == 1) {
                        prizeBar1.setVisibility(View.VISIBLE);
                    } else {
                        prizeBar1.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders the lucky stops so the backward run meets stopPos1 first. When both stops lie on the
     * same side of stopPos0, the larger one is met first; when they lie on opposite sides, the one
     * below stopPos0 is. Examples: stopPos0 10 with stops 3 and 7 gives 7 then 3; stopPos0 4 with
     * stops 11 and 2 gives 2 then 11.
     */
    public void setStopPos() {
        DebugLog.info("IvpFruitActivity", "000 stopPos1: " + stopPos1);
        DebugLog.info("IvpFruitActivity", "000 stopPos2: " + stopPos2);
        if ((stopPos1 < stopPos0 && stopPos2 < stopPos0) || (stopPos1 > stopPos0 && stopPos2 > stopPos0)) {
            if (stopPos1 < stopPos2) {
                changePos();
            }
        } else {
            if (stopPos1 > stopPos2) {
                changePos();
            }
        }
        DebugLog.info("IvpFruitActivity", "111 stopPos1: " + stopPos1);
        DebugLog.info("IvpFruitActivity", "111 stopPos2: " + stopPos2);
    }

    /**
     * frDialog must be assigned first. The dialog shows for four seconds, then the game is cleared
     * and the activity exits. Nothing happens while the activity is finishing.
     */
    public void showFruitQuitDialog() {
        if (!isFinishing()) {
            frDialog.setContentView(R.layout.ivp_common_fruit_dialog);
            frDialog.show();
            android.os.Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    frDialog.dismiss();
                    cleanGameStatus();
                    doChatroomExit();
                }
            }, 4000);
        }
    }

    /**
     * @param position
     *            0=老虎机停止位置，1=隐藏奖项1，2=隐藏奖项2
     */
    public void showGiftAnim(int position) {
        // The prize view shows and the bet timer hides before the animation for the chosen stop
        // starts.
        iv_prize_fruit.setVisibility(View.VISIBLE);
        fl_bet_timer.setVisibility(View.INVISIBLE);
        if (position == 0) {
            startGiftAnim(stopPos0);
        } else if (position == 1) {
            startGiftAnim(stopPos1);
        } else if (position == 2) {
            startGiftAnim(stopPos2);
        }
    }

    public void showHttpErrorDialog() {
        // Asks whether to retry: choice 1 reloads the room and any other choice exits. Back,
        // search and outside touches cannot dismiss the dialog, and the game is cleared while it
        // shows.
        frDialog = new FruitDialog(mActivity, R.style.fruitDialog, CONN_ERROR, new FruitDialog.FruitDialogListener() {
            @Override
            public void onChoice(int choice) {
                if (choice == 1) {
                    DebugLog.info("IvpFruitActivity", "000 httperror,reloadFruitRoom ");
                    reloadFruitRoom();
                } else {
                    doChatroomExit();
                }
            }
        });
        if (!isFinishing()) {
            frDialog.setContentView(R.layout.ivp_common_fruit_dialog);
            frDialog.setCanceledOnTouchOutside(false);
            frDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });

            frDialog.show();
            DebugLog.info("IvpFruitActivity", "000 httperror,cleanGameStatus ");
            cleanGameStatus();
        }
    }

    public void showWinCoin() {
        // Splits winCoins into decimal digits, lowest first, and draws them into up to seven
        // views: 12345 gives 5, 4, 3, 2, 1 in views 1 to 5, and views 6 and 7 are hidden. Wins
        // under 100, including 0, show nothing.
        ArrayList<Integer> intList = new ArrayList<Integer>();
        int winCoinInt = winCoins;
        while (winCoinInt != 0) {
            intList.add(winCoinInt % 10);
            winCoinInt = winCoinInt / 10;
        }
        if (intList.size() < 3) {
            return;
        }
        DebugLog.info("IvpFruitActivity", "00 winCoins: " + winCoins);
        if (intList.size() < 3) {
            DebugLog.info("IvpFruitActivity", "intList.size(): " + intList.size());
            return;
        }

        iv_win_coin_1.setVisibility(View.VISIBLE);
        iv_win_coin_2.setVisibility(View.VISIBLE);
        iv_win_coin_3.setVisibility(View.VISIBLE);
        FruitGameHelper.setPrizeBackground(iv_win_coin_1, intList.get(0));
        FruitGameHelper.setPrizeBackground(iv_win_coin_2, intList.get(1));
        FruitGameHelper.setPrizeBackground(iv_win_coin_3, intList.get(2));
        // A three-digit win uses only three digit views; a longer one also reads intList.get(3).
        if (intList.size() == 3) {
            iv_win_coin_4.setVisibility(View.GONE);
            iv_win_coin_5.setVisibility(View.GONE);
            iv_win_coin_6.setVisibility(View.GONE);
            iv_win_coin_7.setVisibility(View.GONE);
        } else {
            iv_win_coin_4.setVisibility(View.VISIBLE);
            FruitGameHelper.setPrizeBackground(iv_win_coin_4, intList.get(3));

            if (intList.size() == 7) {// 七位赢币
                iv_win_coin_5.setVisibility(View.VISIBLE);
                iv_win_coin_6.setVisibility(View.VISIBLE);
                iv_win_coin_7.setVisibility(View.VISIBLE);
                FruitGameHelper.setPrizeBackground(iv_win_coin_5, intList.get(4));
                FruitGameHelper.setPrizeBackground(iv_win_coin_6, intList.get(5));
                FruitGameHelper.setPrizeBackground(iv_win_coin_7, intList.get(6));
            } else if (intList.size() == 6) {// 六位赢币
                iv_win_coin_5.setVisibility(View.VISIBLE);
                iv_win_coin_6.setVisibility(View.VISIBLE);
                iv_win_coin_7.setVisibility(View.GONE);
                FruitGameHelper.setPrizeBackground(iv_win_coin_5, intList.get(4));
                FruitGameHelper.setPrizeBackground(iv_win_coin_6, intList.get(5));
            } else if (intList.size() == 5) {// 五位赢币
                iv_win_coin_5.setVisibility(View.VISIBLE);
                iv_win_coin_6.setVisibility(View.GONE);
                iv_win_coin_7.setVisibility(View.GONE);
                FruitGameHelper.setPrizeBackground(iv_win_coin_5, intList.get(4));
            } else if (intList.size() == 4) {// 四位赢币
                iv_win_coin_5.setVisibility(View.GONE);
                iv_win_coin_6.setVisibility(View.GONE);
                iv_win_coin_7.setVisibility(View.GONE);
            }
        }
    }

    // Ticks once per second through the betting and the free stages
    public class CountdownTask extends TimerTask {

        /**
         * TimerTask runs on the timer's own thread, so every tick is posted to the main thread. In
         * stage 4 one countdown runs on into betting: with betTime 20 and 5 free seconds,
         * countTime starts at 25 and shows 5 down to 1; at 20 betting opens showing 20 and counts
         * down; at 0 the waiting stage starts and the timer is cancelled.
         */
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playSound(soundCountTimerId);
                    if (countTime > 0) {
                        if (currentStatus == 1) {
                            // The first betting tick refreshes the button alpha once, when betting
                            // opens with the full betTime seconds.
                            if (countTime == betTime) {
                                setBtnAlpha();
                            }
                            FruitGameHelper.setTimerBackground(timerView1, timerView2, countTime);
                            DebugLog.info("IvpFruitActivity", "stage1: countTime= " + countTime);
                            // The fruit guide shows in the first two betting seconds of each round
                            // until the user has touched a bet position.
                            if (countTime >= betTime - 1 && !CommonData.isGuideMode(mActivity)) {
                                iv_guide_bg.setVisibility(View.VISIBLE);
                                iv_guide_fruit.setVisibility(View.VISIBLE);
                                iv_guide_fruit_hand.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (countTime > betTime) {
                                DebugLog.info("IvpFruitActivity", "stage4: countTime= " + (countTime - betTime));
                                FruitGameHelper.setTimerBackground(timerView1, timerView2, countTime - betTime);
                            } else {
                                // free stage is over, betting starts
                                currentStatus = 1;

                                playSound(soundPrepareBetId);
                                bAcceptBet = true;
                                cleanBetInfo();
                                setBtnAlpha();
                                gameTextDesc.setBackgroundResource(R.drawable.ivp_game_fruit_click);
                                FruitGameHelper.setTimerBackground(timerView1, timerView2, countTime);
                                DebugLog.info("IvpFruitActivity", "stage 4->1: countTime= " + countTime);
                                mTvRoundNum.setText(getString(R.string.imi_fruit_roundnum, mCurRoundNum));
                            }
                        }

                        countTime -= 1;
                    } else
                    {
                        if (currentStatus == 1) {
                            // betting is over, wait for the prize
                            currentStatus = 2;

                            scrolling = true;

                            playSound(soundWaitPrizeId);

                            start2(false);

                            fl_bet_timer.setVisibility(View.INVISIBLE);
                            timerView1.setBackgroundResource(0);
                            timerView2.setBackgroundResource(0);

                            gameTextDesc.setBackgroundResource(R.drawable.ivp_game_fruit_wait_prize);

                            bAcceptBet = false;

                            if (myTimer != null) {
                                myTimer.cancel();
                                myTimer = null;
                            }
                        }
                    }
                }
            });
        }

    }

    // Shows the prize fruit shrinking, then goes on with the reels or the result
    public class ShowGiftTimer extends CountDownTimer {
        /**
         * Shrinks the prize picture over 1.5 s in 300 ms ticks, after startGiftAnim drew size 6.
         * Each tick draws size index millisUntilFinished / 300, about 5 down to 1. onFinish shows
         * the win after the last stop, or resumes the wheel after the first lucky stop.
         */
        public int fruitIndex = 0;

        public ShowGiftTimer(int index, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            fruitIndex = index;
        }

        @Override
        public void onFinish() {
            iv_prize_fruit.setBackgroundResource(0);
            iv_prize_fruit.setVisibility(View.INVISIBLE);
            if (luckyFlag == 0 || (luckyFlag == 1 && fruitIndex == stopPos2)) {
                cleanScrollPic();
                stopPos0 = -1;
                stopPos1 = -1;
                stopPos2 = -1;
                showWinStatus();
            }
            if (luckyFlag == 1 && fruitIndex == stopPos1) {
                pausePos1Flag = false;
                scrollHdl.postDelayed(scrollRbl, speed);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            int index = ((int) millisUntilFinished) / 300;
            FruitGameHelper.setFruitSizeBackground(iv_prize_fruit, fruitIndex, index);
        }

    }

    // Blinks the background of the reel picture the reels stopped on
    class ScrollPicTimer extends CountDownTimer {
        /**
         * Blinks one wheel picture for 1.5 s in 250 ms ticks: ticks with an odd index clear it,
         * even ones restore its background, and onFinish leaves it restored. The background is the
         * forward one, except for lucky stops other than stopPos0.
         */
        public int picIndex = -1;

        public ScrollPicTimer(int index, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            picIndex = index;
        }

        public void updatePicBackground() {

            if (luckyFlag == 0) {
                scrollPics[picIndex].setBackgroundResource(R.drawable.ivp_game_fruit_positive);
            } else {
                if (picIndex == stopPos0) {
                    scrollPics[picIndex].setBackgroundResource(R.drawable.ivp_game_fruit_positive);
                } else {
                    scrollPics[picIndex].setBackgroundResource(R.drawable.ivp_game_fruit_reverse);
                }
            }

        }

        @Override
        public void onFinish() {
            updatePicBackground();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            int index = ((int) millisUntilFinished) / 250;

            if (index % 2 == 1) {
                scrollPics[picIndex].setBackgroundResource(0);
            } else {
                updatePicBackground();
            }

            scrollPics[picIndex].setVisibility(View.VISIBLE);

        }

    }

    // Connects the chat stream and reads RTMP messages until it is released
    class ChatFmsThread implements Runnable {

        /**
         * This thread's own copy of the handle. If another handle replaces chatfms_handle, the
         * loops end and only this copy is released. When dochatFmsInit refuses because a handle is
         * already held, the copy stays 0 and both loops end at once.
         */
        private int chatHandle = 0;

        @Override
        public void run() {
            if (dochatFmsInit()) {
                chatHandle = chatfms_handle;
                bchatfmsReleasing = false;
                mChatConnState = ChatConnState.CHAT_CONN_CONNECTING;
                dochatFmsConnect();
                DebugLog.info("chatfms", "==> dochatFmsConnect()");
            }

            while (true) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Waits in 200 ms steps until the connection leaves CONNECTING, a release is
                // requested or the handle changes.
                if (mChatConnState != ChatConnState.CHAT_CONN_CONNECTING || bchatfmsReleasing
                        || chatHandle != chatfms_handle) {
                    break;
                }
            }

            // Reads one message about every 100 ms until a release is requested or the shared
            // handle no longer belongs to this thread.
            while (!bchatfmsReleasing && chatHandle == chatfms_handle)
            {
                RtmpWrapper.ivp_rtmp_read(chatHandle);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // The release holds the lock, so no send or stream-info call can use the handle while
            // it is freed.
            synchronized (lock) {
                RtmpWrapper.ivp_rtmp_release(chatHandle);
                chatHandle = 0;
            }

            DebugLog.error("chatfms", "chatfms thread terminated");
        }
    }

    /**
     * Starts the blink at index one second later; it lasts 1.5 s with 250 ms ticks.
     */
    public void srcollPicAnim(final int index) {
        showPrizeHdl.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollPicMc = new ScrollPicTimer(index, 1500, 250);
                scrollPicMc.start();
            }
        }, 1000);
    }

    /**
     * On a win: play the prize sound and show one, two or three gift rows with counts and images
     * from CommonData.pngUrl, then the coin digits and the first-prize tip. On a loss, the unlucky
     * text appears only if a bet was placed. Either way, two seconds later the win view hides, the
     * history updates and the free stage starts.
     */
    public void showWinStatus() {
        if (bWin) {
            playSound(soundPrizeId);

            ll_win_bg.setVisibility(View.VISIBLE);

            if (giftList.size() == 1) {
                ll_win_bg21.setVisibility(View.VISIBLE);
                ll_win_bg22.setVisibility(View.INVISIBLE);
                ll_win_bg23.setVisibility(View.INVISIBLE);

                int giftid1 = giftList.get(0).get("giftId");
                int num1 = giftList.get(0).get("nums");

                tv_win_bg21.setText("x " + num1);

                String giftUrl1 = CommonData.pngUrl + giftid1 + ".png";
                loadImageFromUrl(iv_win_bg21, giftUrl1);
            } else if (giftList.size() == 2) {
                ll_win_bg21.setVisibility(View.INVISIBLE);
                ll_win_bg22.setVisibility(View.VISIBLE);
                ll_win_bg23.setVisibility(View.INVISIBLE);

                int giftid1 = giftList.get(0).get("giftId");
                int num1 = giftList.get(0).get("nums");
                int giftid2 = giftList.get(1).get("giftId");
                int num2 = giftList.get(1).get("nums");

                tv_win_bg22_1.setText("x " + num1);
                String giftUrl1 = CommonData.pngUrl + giftid1 + ".png";
                loadImageFromUrl(iv_win_bg22_1, giftUrl1);


                tv_win_bg22_2.setText("x " + num2);
                String giftUrl2 = CommonData.pngUrl + giftid2 + ".png";
                loadImageFromUrl(iv_win_bg22_2, giftUrl2);

            } else if (giftList.size() == 3) {
                ll_win_bg21.setVisibility(View.INVISIBLE);
                ll_win_bg22.setVisibility(View.INVISIBLE);
                ll_win_bg23.setVisibility(View.VISIBLE);

                int giftid1 = giftList.get(0).get("giftId");
                int num1 = giftList.get(0).get("nums");
                int giftid2 = giftList.get(1).get("giftId");
                int num2 = giftList.get(1).get("nums");
                int giftid3 = giftList.get(2).get("giftId");
                int num3 = giftList.get(2).get("nums");

                tv_win_bg23_1.setText("x " + num1);
                String giftUrl1 = CommonData.pngUrl + giftid1 + ".png";
                loadImageFromUrl(iv_win_bg23_1, giftUrl1);

                tv_win_bg23_2.setText("x " + num2);
                String giftUrl2 = CommonData.pngUrl + giftid2 + ".png";
                loadImageFromUrl(iv_win_bg23_2, giftUrl2);

                tv_win_bg23_3.setText("x " + num3);
                String giftUrl3 = CommonData.pngUrl + giftid3 + ".png";
                loadImageFromUrl(iv_win_bg23_3, giftUrl3);
            }

            showWinCoin();

            notifyPrize();
        } else {
            ll_win_bg.setVisibility(View.INVISIBLE);

            gameTextDesc.setVisibility(View.VISIBLE);
            if (curBetId != 0 && curBetCoin != 0)// a bet was placed but did not win
            {
                gameTextDesc.setBackgroundResource(R.drawable.ivp_game_fruit_unlucky);
            } else {
                gameTextDesc.setBackgroundResource(0);
            }
        }

        winHdl.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bWin) {
                    ll_win_bg.setVisibility(View.INVISIBLE);
                }
                if (roundLotInfo != null) {
                    setPrizeHistory(roundLotInfo);
                }
                start4(false);
            }
        }, 2000);
    }

    public void start1(int countTime) {
        // Opens betting for countTime seconds. The timer is created only if none is running; a
        // running one picks up the new countTime on its next tick.
        bAcceptBet = true;

        setBtnAlpha();

        gameTextDesc.setBackgroundResource(R.drawable.ivp_game_fruit_click);
        gameTextDesc.setVisibility(View.VISIBLE);

        fl_bet_timer.setVisibility(View.VISIBLE);

        this.countTime = countTime;
        if (myTimer == null) {
            myTimer = new Timer();
            myTimer.schedule(new CountdownTask(), 0, 1000);
        }

    }

    @SuppressLint("NewApi")
    public void start2(boolean reenter) {
        if (ll_bet_bg.getVisibility() == View.VISIBLE) {
            ll_bet_bg.setVisibility(View.INVISIBLE);

            ll_bet_choose.setVisibility(View.INVISIBLE);
        }

        for (int i = 0; i < iBtns.length; i++) {
            iBtns[i].setAlpha(1f);
        }

        scrollHdl.post(scrollRbl);

        // ask for the prize once the waiting time is over
        if (reenter) {
            stopHdl.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPrize();
                }
            }, remainingTime * 1000);
        } else {
            stopHdl.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPrize();
                }
            }, waitPrizeTime * 1000);
        }

        gameTextDesc.setBackgroundResource(R.drawable.ivp_game_fruit_wait_prize);
        gameTextDesc.setVisibility(View.VISIBLE);

        fl_bet_timer.setVisibility(View.INVISIBLE);
    }

    public void start4(boolean reenter) {
        // Free stage: clears the bet. On rejoin it counts down the init reply's remainingTime;
        // after a played round it asks the server through syncStatus, whose reply calls
        // start4Timer.
        currentStatus = 4;
        curBetId = 0;
        curBetCoin = 0;

        fl_bet_timer.setVisibility(View.INVISIBLE);
        gameTextDesc.setVisibility(View.INVISIBLE);

        if (reenter) {
            start4Timer(remainingTime);
        } else {
            syncStatus();
        }

    }

    public void start4Timer(int remainingTime) {
        // Adds betTime so one timer covers the free seconds and the next betting stage. A timer
        // that is already running is left as it is, with its countTime unchanged.
        if (myTimer == null) {
            countTime = betTime + remainingTime;
            myTimer = new Timer();
            myTimer.schedule(new CountdownTask(), 0, 1000);
        }

        if (gameTextDesc.getVisibility() == View.INVISIBLE) {
            gameTextDesc.setBackgroundResource(R.drawable.ivp_game_fruit_free);
            gameTextDesc.setVisibility(View.VISIBLE);
        }
        if (fl_bet_timer.getVisibility() == View.INVISIBLE) {
            fl_bet_timer.setVisibility(View.VISIBLE);
        }
    }

    public void startGiftAnim(final int fruitIndex) {
        // After 500 ms, draws the largest prize size, 6, and starts the shrink timer. A stop of
        // -1, meaning unknown, only logs.
        if (fruitIndex != -1) {
            showGiftHdl.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FruitGameHelper.setFruitSizeBackground(iv_prize_fruit, fruitIndex, 6);
                    showGiftMc = new ShowGiftTimer(fruitIndex, 1500, 300);
                    showGiftMc.start();
                }
            }, 500);
        } else {
            DebugLog.info("IvpFruitActivity", "\u5f00\u5956\u65f6\u672a\u83b7\u5f97stoppos\u503c");
        }
    }

    public void syncStatus() {
        // Requests the time left in the free stage; the reply comes back as
        // MSG_FRUIT_ASNYSTATUS_RESULT, or as MSG_FRUIT_NET_ERROR when empty.
        Message msg = new Message();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("roomId", mRoomId);
        params.put("userId", String.valueOf(mRoomData.userId));
        params.put("userSecretKey", mRoomData.userSecretKey);

        RequestSender.getInstance(this)
                .setUrl(ProtocolUtils.getFruitUrl(303))
                .setParams(params)
                .sendRequest(new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String responseStr = response.toString();
                        if (TextUtils.isEmpty(responseStr)) {
                            msg.what = MSG_FRUIT_NET_ERROR;
                            mFruitHandler.sendMessage(msg);
                        } else {
                            msg.what = MSG_FRUIT_ASNYSTATUS_RESULT;
                            msg.obj = responseStr;

                            mFruitHandler.sendMessage(msg);
                        }
                    }
                });
    }

    public void userBetRequest() {
        // Sends the bet for curBetId and curBetCoin as request 301, with curBetId as arg1;
        // onFetchResult handles the reply.
        DebugLog.info("IvpFruitActivity", "curBetId: " + curBetId);
        DebugLog.info("IvpFruitActivity", "curBetCoin: " + curBetCoin);

        HashMap<String, String> params = ProtocolUtils.buildFruitParams(mRoomId,
                String.valueOf(mRoomData.userId), mRoomData.userSecretKey, curBetId, curBetCoin);

        RequestSender.getInstance(this, this)
                .sendRequest(params, 301, curBetId, null);
    }

}
