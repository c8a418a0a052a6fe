package com.welvidor.natives.zcommon.mobilegame;

import android.app.Activity;
import android.media.SoundPool;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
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

import com.welvidor.librtmpwrapper.RtmpWrapper;
import com.welvidor.natives.zcommon.BaseActivity2;
import com.welvidor.natives.zcommon.chatroom.PrivateMessageListener;
import com.welvidor.natives.zcommon.chatroom.RoomData;
import com.welvidor.natives.zcommon.chatroom.RoomMessageReceiver;
import com.welvidor.natives.zcommon.chatroom.ChatEventListener;
import com.welvidor.natives.zcommon.chatroom.ui.AudiencePanel;
import com.welvidor.natives.zcommon.chatroom.ui.CarEnterAnimation;
import com.welvidor.natives.zcommon.chatroom.viewflow.ChgCircleFlowIndicator;
import com.welvidor.natives.zcommon.chatroom.viewflow.ViewFlow;
import com.welvidor.natives.zcommon.mobilegame.roomtab.RoomTabAdapter;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.ui.UserInfoDialog;
import com.welvidor.natives.zcommon.widget.ClearEditText;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;

public class IvpFruitActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener, View.OnClickListener,
		RtmpWrapper.RtmpStatusListener, RtmpWrapper.RtmpDataListener, RequestSender.ResponseListener,
		PrivateMessageListener, ChatEventListener, RoomMessageReceiver.FruitListener {

	/**
	 * Alternating ticker: each onTick reads the parity of tickCount before bumping it, so
	 * successive ticks see 0, 1, 0, 1… as mode. onFinish resets the count, so the next run starts
	 * again at parity 0.
	 */
	class BlinkTimer extends CountDownTimer {

		int tickCount;

		protected BlinkTimer() {
			// Both the duration and the tick interval are 0, so as built, this timer's countdown
			// is already over when it starts.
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
	 * Connection state of the chat server link, from not yet known through connecting to one of
	 * three end states.
	 */
	public enum ChatConnState {
		CHAT_CONN_UNKOWN, CHAT_CONN_CONNECTING, CHAT_CONN_SUCCESS, CHAT_CONN_FAILED, CHAT_CONN_TIMEOUT
	}

	private static final String TAG = "IvpFruitActivity";

	private RoomData mRoomData;
	private RoomMessageReceiver mRoomRecvMsg;
	private Handler statusHdl;
	private Runnable statusRunnable;
	private TextView tvBetStatus;

	private static String mEnterText;

	/**
	 * Static, so it outlives a single screen instance and keeps that Activity reachable until it
	 * is reset to null.
	 */
	public static Activity sInstance = null;
	private boolean isSetAud;
	private boolean pausePos1Flag;
	private boolean bWin;
	private int winCoins;

	/**
	 * Zero-length array used only as a monitor object for synchronized blocks guarding the chat
	 * connection handle and release flag.
	 */
	private byte[] lock = new byte[0];
	/**
	 * 0 means no chat connection handle is held.
	 */
	private int chatfms_handle = 0;
	private boolean bchatfmsReleasing = false;

	/**
	 * These connection and room values are static and therefore shared by every instance of this
	 * activity and kept across recreation within the same process.
	 */
	private static String mFmsUrl;
	private static int mHostLevel;
	private static String mUserSecretKey;
	private static String mHostNick;
	private static int mHostId;
	private static String mUserData;
	private static String mHostStreamname;
	private static String g_chatFMS_Url = "";

	private static String mMessageFmsUrl;
	private static String mRoomId;
	private static String mUserMsg;
	private static String mNickName;
	private static CarEnterAnimation mEnterAnimation;
	private static String VERIFY_PARA = "YOUR_VERIFY_PARA";
	private static int mUid;

	private boolean bOnStop;
	boolean loginInChatroom; //标识是否已经登陆聊天室

	private boolean isFirstShowFruit;

	private FrameLayout layoutContainer;
	private ImageView[] scrollPics; // 保存drawable控件
	private int currentPos; // 当前Pos
	private int currentLuckyPos;
	private int betTime;
	private int waitPrizeTime;
	private boolean scrolling;
	private boolean pauseFlag;
	private TextView tvFruitTip;

	private SoundPool soundPool;

	private View fruitGiftView;
	private int isFirst;

	private String mBadgeIds;

	private ImageButton iv_coin_choose1;
	private ImageButton iv_coin_choose2;
	private ImageButton iv_coin_choose3;
	private ImageButton iv_coin_choose4;
	public FruitDialog frDialog;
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
	private ShowGiftTimer showGiftMc;

	private TextView tv0, tv1, tv2, tv3, tv4, tv5;
	private ImageView prizeIv0, prizeIv1, prizeIv2, prizeIv3, prizeIv4, prizeIv5;
	private ProgressBar prizeBar0, prizeBar1;
	private ImageView timerView1, timerView2;
	private int forwardSteps;

	private InputMethodManager qv_imm;

	private int stopPos0;
	private int leftSteps;
	private int leftLuckySteps1;
	private int leftLuckySteps2;
	private int stopPos1;
	private int stopPos2;

	private int currentStatus;
	private int luckyFlag;
	private int countTime;
	private int remainingTime;

	private Thread mchatfmsThread;

	private int soundScrollId;
	private int soundPrepareBetId;
	private int soundWaitPrizeId;
	private int soundReverseId;
	private int soundPrizeId;
	private int soundCountTimerId;

	/**
	 * Blank finals: each must be assigned exactly once in every constructor before it completes,
	 * or the class will not compile.
	 */
	public final int MSG_CHATFMS_CONNINFO;
	public final int MSG_RED5_CONNINFO;
	public final int MSG_LOAD_FINISHED;
	public final int MSG_LOAD_UNFINISHED;
	public final int MSG_OPEN_ERROR;
	public final int MSG_OPEN_OK;
	public final int MSG_SEEK_UPDATE;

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
	private ArrayList<FruitItem> flist;
	private ImageButton ib1, ib2, ib3, ib4, ib5, ib6, ib7, ib8, ib9, ib10, ib11, ib12, ib13, ib14, ib15, ib16, ib17,
			ib18;
	private ImageButton[] iBtns;
	private FruitAdapter fruitItemAdapter;
	private int mFruitId;
	private TextView tv_coins_num;

	private SimpleDateFormat sdf;

	public int REQUEST_LOGIN_CODE;

	/**
	 * Kept distinct from every other code tested against the same field.
	 */
	private static final int BLANCEUPDATE = 0;

	/**
	 * -999 lies outside the range of the other result codes here, so an HTTP failure cannot be
	 * mistaken for a server status.
	 */
	private static final int BET_HTTP_ERROR = -999;

	/**
	 * These codes are static but not final, so any code in the class can reassign them, and
	 * comparisons against them follow the current value.
	 */
	private static int VIP_LIMIT = 0; // 达到VIP限制
	private static int PRIZE_ERROR = 2;

	private static int CHATFMS_FAILED = 3; // 聊天服务器连接失败

	private static int NEW_VERSON = 4; // 新版本
	private static int CONN_ERROR = 5; // 连接服务器失败

	private boolean bChatFMSConnected = false;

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
	private ArrayList<FruitItem> flistTemp;

	private Button btnFruit;

	private ImageView p0, p11, p12, p13, p2, p3, p4, p5, p6, p8, p9, p15, p17;
	private ImageView[] pIvs;
	private ImageView pLucky0, pLucky1, pLucky2, pLucky3, pLucky4, pLucky5;
	private ArrayList<List<Integer>> mExpressionIconArray;
	/**
	 * Fruit request result codes: -1 for a network error, then 0 to 5, one per request type; they
	 * must stay unique because one value selects one branch.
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
	 * Number of emoticons shown on one page of the emoticon view flow.
	 */
	private static int qv_pageEmoNum = 12;
	private LinearLayout ll_fruit_mute;
	private boolean soundFlag;

	/**
	 * Audience list refresh period; 30000 is 30 seconds when read as milliseconds.
	 */
	private static final int TIME_REPEAT_AUDIENCE = 30000;

	private ImageView iv_guide_bg;
	private ImageView iv_guide_bet;
	private ImageView iv_guide_fruit;
	private ImageView iv_guide_fruit_hand;
	private ImageView iv_guide_bet_hand;
	private View mFruitPreView;
	private RelativeLayout rl_close;
	private boolean isFruitShow;
	private String mCurRoundNum;
	private TextView mTvRoundNum;
	private TextView tvFruitCharge;
	private Button mSendGiftBtn;

	private static TextView tvGiftMoney;

	private List<HashMap<String, Integer>> giftList;

	private boolean bTalk2All; // 广播模式

	/**
	 * Counts chat server reconnect attempts, so repeated failures can be bounded.
	 */
	private int mchatFmsReconCount; // 重新登录次数

	private int BET_VIPLEVEL_LIMIT;

	private String mVerifyCode;

	private boolean mIsEmoShow; // 标识emo Vp是否显示

	private long exitTimeStampt;

	private List<View> qv_fEmoViewList; // viewflow页面句柄

	private Handler mWarehouseHandler;
	private Handler mFruitHandler;

	private Handler updateGiftBalancehandler;

	private Handler showPrizeHdl;

	/**
	 * One map per recorded round of fruit history.
	 */
	private HashMap<String, Integer>[] fruitHistory;

	private Handler mRtmpHandler;

	private ImageView[] prizeIvs;

	private TextView ctxMenuTitle;

	private FrameLayout fl_bet_timer;
	private BaseActivity2 mActivity;
	private FruitEventWatcher mEventWatcher;
	private Handler webViewHandler;
	public Handler mEnterRoomHandler;
	private Handler qv_sendMsgHdl;
	private View.OnClickListener qv_Toolbar_listener;
	private View.OnClickListener fruitListener;
	private View.OnTouchListener tabTouchListener;
	private ChatConnState mChatConnState;
	private boolean bAcceptBet;
	private int curBetId;
	private int curBetCoin;
	private int speed;
	private Handler scrollHdl;
	public Handler stopHdl;
	private Handler showGiftHdl;
	private Handler winHdl;
	public Runnable scrollRbl;
	private Handler mAudienceHandler;
	private Runnable mAudienceRunnable;

	private BlinkTimer giftBox;

	// native media, RTMP and player libraries
	static {
		System.loadLibrary("ivpmedia");
		System.loadLibrary("rtmpwrapper");
		System.loadLibrary("SDL");
		System.loadLibrary("ivpplayer");
	}

}
