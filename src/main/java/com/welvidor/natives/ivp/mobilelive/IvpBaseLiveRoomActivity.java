/*
 * Runs a viewer's live room screen. It loads room info and the audience list over HTTP, keeps an
 * RTMP chat connection on a worker thread, and draws chat lines, heart bursts and gift animations
 * over the video. doEvent builds views and state from the launching intent, then
 * startLiveRoomSetup registers the RTMP listeners and starts both fetches. markLoaded calls the
 * subclass hook onAllDataLoaded when room info (bit 16) and the first audience list (bit 1) have
 * both arrived. Chat work goes through rtmpHandler codes: 0 starts the reader thread, 1 handles a
 * connect result, 2 sends typed text and 3 refreshes the audience. chatHandle is shared with the
 * reader thread under chatLock, and a global-layout listener detects the soft keyboard and moves
 * the input bar.
 */
package com.welvidor.natives.ivp.mobilelive;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welvidor.librtmpwrapper.RtmpWrapper;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mobilelive.adapter.AudienceListAdapter;
import com.welvidor.natives.ivp.mobilelive.bean.AudienceInfo2;
import com.welvidor.natives.ivp.mobilelive.bean.RoomFlags;
import com.welvidor.natives.ivp.mobilelive.gift.callback.GiftIdListener;
import com.welvidor.natives.ivp.mobilelive.gift.callback.GiftMessageListener;
import com.welvidor.natives.ivp.mobilelive.gift.callback.GiftTextProvider;
import com.welvidor.natives.ivp.mobilelive.gift.GiftSender;
import com.welvidor.natives.ivp.mobilelive.ui.NormalGiftView;
import com.welvidor.natives.ivp.mobilelive.ui.SharePopupWindow;
import com.welvidor.natives.zcommon.AbsSupportActivity;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.entity.RoomAudienceInfo;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.ui.UserInfoDialog;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.DensityUtils;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.util.ShareHelper;
import com.welvidor.natives.zcommon.util.UnicodeUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import me.yifeiyuan.library.PeriscopeLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.libsdl.app.AlphaRenderer;
import org.libsdl.app.GiftThread;
import org.libsdl.app.SDLActivity;

/**
 * 观众方直播Activity
 */
public abstract class IvpBaseLiveRoomActivity extends AbsSupportActivity implements
        RtmpWrapper.ChatFmsConnListener, RtmpWrapper.ChatServiceListener,
        RtmpWrapper.StreamInfoListener, RoomMessageHandler.MessageListener,
        GiftTextProvider, GiftIdListener, RequestSender.ResponseListener {

    /**
     * Counts reconnect attempts after failed chat connects; RtmpHandler allows 3, then resets it
     * to 0 and gives up.
     */
    private int chatRetryCount;
    /**
     * Reader thread running ChatFmsRunnable. startChatThread creates one only while this is null,
     * and releaseChat nulls it so a retry can start a fresh thread.
     */
    private Thread chatThread;

    /**
     * Bit set of finished loads: 16 for room info, 1 for the first audience list. Audience
     * refreshes pass 0, so only 16 | 1 = 17 triggers onAllDataLoaded.
     */
    int loadedFlags = 0;
    /**
     * Total viewer count as reported by the server; it can differ from audienceList's size because
     * the host is left out of the list.
     */
    protected int userTotal = 0;
    /**
     * Chat lines as HTML strings. The talk adapter holds this same list object, and addTalkMessage
     * empties it once it grows past 200 entries.
     */
    ArrayList<String> talkMessages;
    protected TalkHistoryAdapter talkAdapter;
    protected AudienceListAdapter audienceAdapter;
    /**
     * Filled by loadAudienceList without the host, and scanned by findHeadUrlById for avatar URLs.
     */
    ArrayList<AudienceInfo2> audienceList;

    /**
     * Seeded from intent extras in doEvent, then overwritten by parseRoomInfo, which also replaces
     * hostId and roomId with the server's values.
     */
    LiveRoomInfo roomInfo;
    /**
     * Drives the heart replay loop. startLiveRoomSetup creates it only when null, so a second
     * setup pass does not start a second loop.
     */
    PlayHeartHandler heartHandler;
    RoomMessageHandler liveChat;
    protected GiftSender giftSender;
    /**
     * Keyboard detection state read by the layout listener: recorded height, how often it grew,
     * whether two growths were seen, and whether the keyboard counts as shown.
     */
    private RoomFlags keyboardState;
    protected boolean heartLit = false;

    private UserInfoDialog userInfoDialog;

    /**
     * Static and public, so it is shared by every instance of this class; onDestroy sets it to
     * null.
     */
    public static GLSurfaceView glView;

    TextView audienceCountText;
    TextView remainsCoinsText;
    RecyclerView audienceRecycler;
    RecyclerView talkRecycler;
    SurfaceView mediaSurfaceView;
    protected FrameLayout playMediaLayout;
    ImageView hostAvatar;
    ViewSwitcher inputSwitcher;
    View llContainer;
    EditText talkInput;
    Button sendTalkBtn;
    ImageView talkBtn;
    ImageView rankListBtn;
    ImageView followBtn;
    ImageView shareBtn;
    ImageView switchCameraBtn;
    ImageView giftBtn;
    ImageView finishBtn;
    View headLayout;
    PeriscopeLayout heartBreakLayout;
    private NormalGiftView leftGiftView;

    private NormalGiftView rightGiftView;
    /**
     * The two gift views handed to the message handler. push adds at the head, so rightGiftView
     * ends up first.
     */
    private LinkedList<NormalGiftView> giftViews;

    View shareLayout;

    View hostPrepareView;
    View loadingView;

    /**
     * Set to true when the gift sender reports code 2001.
     */
    protected boolean mediaReady;
    protected int displayState;

    View finishBroadcastLayout;
    TextView resultText;
    View resultHintLayout;
    Button returnBackBtn;
    ImageView shareWechatBtn;
    ImageView shareCircleBtn;
    ImageView shareQqBtn;
    ImageView shareQzoneBtn;

    private AlphaRenderer alphaRenderer;

    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    private View rootView;

    private FrameLayout surfaceContainer;

    /**
     * Passed to two of the share helpers and to the SDK's activity-result hook. Every callback
     * body is empty, so share outcomes change nothing here.
     */
    IUiListener shareListener = new IUiListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onError(UiError arg0) {
        }

        @Override
        public void onComplete(Object arg0) {

        }
    };
    /**
     * Heart ids waiting to be replayed. onSystemMessage adds 20 copies for each heart sent by
     * another user, and each PlayHeartThread takes one.
     */
    public BlockingQueue<Integer> heartQueue = new LinkedBlockingQueue<>();

    /**
     * Native chat handle. 0 means none: initChatHandle opens one only when this is 0, and sends
     * check it under chatLock.
     */
    private int chatHandle = 0;
    /**
     * Tells the reader thread to leave its loops. releaseChat and onDestroy set it; a new reader
     * thread clears it after opening a handle.
     */
    protected boolean chatClosing = false;
    /**
     * Mirrors the last connect result; sendChatMessage shows a "connecting" toast instead of
     * sending while this is false.
     */
    protected boolean chatConnected = false;
    /**
     * Guards chatHandle between native calls on the UI thread (send, stream info) and the native
     * release on the reader thread.
     */
    private final Object chatLock = new Object();
    /**
     * Connect flow state. The reader thread waits while it is CONNECTING, and RtmpHandler accepts
     * a success reply only in that state.
     */
    private IvpBaseLiveRoomActivity.ChatConnState chatState = IvpBaseLiveRoomActivity.ChatConnState.CHAT_CONN_UNKNOWN;
    private ConnectivityReceiver connectivityReceiver;
    /**
     * Created while the activity is constructed, so it binds to the main looper. RTMP callbacks
     * post here so that their UI and state work runs on the main thread.
     */
    protected Handler rtmpHandler = new RtmpHandler();
    /**
     * Set when the player reports its first image through message 32775.
     */
    protected boolean imageShowing = false;

    /**
     * True between showInputBar and hideInputBar. Tap handlers hide the keyboard only while this
     * is true.
     */
    protected boolean inputShown;

    /**
     * 检测网络状态改变
     */
    private void registerConnectivityReceiver() {
        // Listens for the system connectivity broadcast; ConnectivityReceiver finishes the
        // activity when both mobile and Wi-Fi report disconnected.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.connectivityReceiver = new ConnectivityReceiver();
        // The connectivity broadcast comes from the system, which reaches a not-exported receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(this.connectivityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(this.connectivityReceiver, filter);
        }
    }

    /**
     * 取消检测网络状态改变注册
     */
    private void unregisterConnectivityReceiver() {
        // The null check and the reset make a second call do nothing instead of unregistering
        // twice.
        if (this.connectivityReceiver != null) {
            this.unregisterReceiver(this.connectivityReceiver);
            this.connectivityReceiver = null;
        }
    }

    static {
        // Loads the media, RTMP, SDL and player native libraries when the class is loaded, before
        // any instance can call an RtmpWrapper native method.
        System.loadLibrary("ivpmedia");
        System.loadLibrary("rtmpwrapper");
        System.loadLibrary("SDL");
        System.loadLibrary("ivpplayer");
    }

    @Override
    public void initWindow() {
        // Keeps the screen on while watching.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.ivp_live_room);
        // ADJUST_RESIZE shrinks the visible window frame when the keyboard opens, which is what
        // initKeyboardListener measures. STATE_HIDDEN keeps the keyboard closed at start.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void initView() {
        llContainer = findViewById(R.id.live_room_ll_container);
        leftGiftView = (NormalGiftView) findViewById(R.id.live_room_normal_gift_1);
        rightGiftView = (NormalGiftView) findViewById(R.id.live_room_normal_gift_2);
        hostAvatar = (ImageView) findViewById(R.id.host_avatar);
        talkBtn = (ImageView) findViewById(R.id.talk_btn);
        rankListBtn = (ImageView) findViewById(R.id.audience_ranklist);
        followBtn = (ImageView) findViewById(R.id.follow_btn);
        shareBtn = (ImageView) findViewById(R.id.share_btn);
        switchCameraBtn = (ImageView) findViewById(R.id.switch_camera_btn);
        giftBtn = (ImageView) findViewById(R.id.gift_btn);
        finishBtn = (ImageView) findViewById(R.id.finish_btn);
        shareWechatBtn = (ImageView) findViewById(R.id.share_wechat);
        surfaceContainer = (FrameLayout) findViewById(R.id.layoutcontainer);
        shareCircleBtn = (ImageView) findViewById(R.id.share_circle);
        shareQqBtn = (ImageView) findViewById(R.id.share_qq);
        shareQzoneBtn = (ImageView) findViewById(R.id.share_qzone);
        rootView = findViewById(R.id.parent);
        audienceCountText = (TextView) findViewById(R.id.audience_count_tv);
        remainsCoinsText = (TextView) findViewById(R.id.remains_coins);
        resultText = (TextView) findViewById(R.id.live_room_result_tv);
        sendTalkBtn = (Button) findViewById(R.id.send_talk_btn);
        returnBackBtn = (Button) findViewById(R.id.return_back_btn);
        audienceRecycler = (RecyclerView) findViewById(R.id.audience_list);
        talkRecycler = (RecyclerView) findViewById(R.id.talk_history_list);
        mediaSurfaceView = (SurfaceView) findViewById(R.id.media_surface_view);
        playMediaLayout = (FrameLayout) findViewById(R.id.play_media_frame_layout);
        shareLayout = findViewById(R.id.share_layout);
        resultHintLayout = findViewById(R.id.result_hint_layout);
        finishBroadcastLayout = findViewById(R.id.finish_broadcast_layout);
        inputSwitcher = (ViewSwitcher) findViewById(R.id.user_input_switcher);
        talkInput = (EditText) findViewById(R.id.input_talk_edt);
        hostPrepareView = findViewById(R.id.live_room_host_prepare);
        loadingView = findViewById(R.id.user_loading_prepare_layout);
        headLayout = findViewById(R.id.live_room_head);
        heartBreakLayout = (PeriscopeLayout) findViewById(R.id.heart_break_anim_rl);
        finishBroadcastLayout.setVisibility(View.GONE);
        hostPrepareView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 播放动画
     */
    private void initGLView() {
        // Creates the GL surface for gift animations and adds it to the surface container.
        this.alphaRenderer = new AlphaRenderer(512, 512);
        glView = new GLSurfaceView(getApplicationContext());
        glView.setZOrderOnTop(true);
        this.leftGiftView.bringToFront();
        this.rightGiftView.bringToFront();
        // Requests 8 bits per RGBA channel, a 16-bit depth buffer and no stencil. With the
        // translucent format and on-top Z order, transparent gift frames blend over the video.
        glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        glView.setRenderer(this.alphaRenderer);
        // Redraws only when a frame is requested, not continuously.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        int screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.surfaceContainer.getLayoutParams();
        params.width = screenWidth;
        // The height is three quarters of the screen width, so a 1080 px wide screen gives 810 px.
        // The container's own layout params object is reused for the GL view.
        params.height = screenWidth * 3 / 4;
        glView.setLayoutParams(params);
        this.surfaceContainer.addView(glView);
        // The listener returns false for every event, so the GL view never consumes touches.
        glView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                }

                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Fetched once per click; only the keyboard-related cases use it.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.return_back_btn:
                finish();
                break;
            case R.id.menu_live_share_wxsession:
                // The four share cases pass the same link built from the host id, a title with the
                // host's nickname, a fixed description and the host avatar. Only two of them take
                // shareListener.
                ShareHelper.shareToWeChatSession(this,
                        ProtocolUtils.getMtgUrl(roomInfo.hostId),
                        this.getString(R.string.imi_live_room_share_title, roomInfo.zNickName),
                        this.getString(R.string.imi_live_room_share_des),
                        roomInfo.hostAvatar);
                break;
            case R.id.menu_live_share_wxtimeline:
                ShareHelper.shareToWeChatTimeline(this,
                        ProtocolUtils.getMtgUrl(roomInfo.hostId),
                        this.getString(R.string.imi_live_room_share_title, roomInfo.zNickName),
                        this.getString(R.string.imi_live_room_share_des),
                        roomInfo.hostAvatar);
                break;
            case R.id.menu_live_share_qq:
                ShareHelper.shareToQq(this,
                        ProtocolUtils.getMtgUrl(roomInfo.hostId),
                        this.getString(R.string.imi_live_room_share_title, roomInfo.zNickName),
                        this.getString(R.string.imi_live_room_share_des),
                        roomInfo.hostAvatar,
                        shareListener);
                break;
            case R.id.menu_live_share_qzone:
                ShareHelper.shareToQzone(this,
                        ProtocolUtils.getMtgUrl(roomInfo.hostId),
                        this.getString(R.string.imi_live_room_share_title, roomInfo.zNickName),
                        this.getString(R.string.imi_live_room_share_des),
                        roomInfo.hostAvatar,
                        shareListener);
                break;
            case R.id.audience_ranklist:
                // Opens the fans activity for this room id.
                Intent intent = new Intent(this, IvpLiveRoomFansActivity.class);
                intent.putExtra("roomId", roomInfo.roomId);
                this.startActivity(intent);
                break;
            case R.id.media_surface_view:
            // Tapping the video, its frame or the chat list closes the keyboard, but only while
            // the input bar is shown.
            case R.id.play_media_frame_layout:
            case R.id.talk_history_list:
                if (inputShown) {
                    imm.hideSoftInputFromWindow(this.talkInput.getWindowToken(), 0);
                }
                break;
            case R.id.talk_btn:
                // showInputBar already sets inputShown; the keyboard is then requested for the
                // text field.
                showInputBar();
                this.inputShown = true;
                imm.showSoftInput(this.talkInput, 0);
                break;
            case R.id.host_avatar:
                this.showUserDialog(roomInfo.hostId);
                break;
            case R.id.send_talk_btn:
                String tempTalkMsg = talkInput.getText().toString();
                // The text is not sent here. It is posted as code 2 to rtmpHandler, which calls
                // sendTalkMessage. The field is cleared at once, while the message keeps its own
                // string.
                Message message = rtmpHandler.obtainMessage();
                message.what = 2;
                message.obj = tempTalkMsg;
                rtmpHandler.sendMessage(message);
                this.talkInput.setText("");
                this.talkInput.clearFocus();
                imm.hideSoftInputFromWindow(this.talkInput.getWindowToken(), 0);
                break;
            case R.id.share_btn:
                // The input bar is hidden while the share popup is open and shown again when it is
                // dismissed.
                this.setInputSwitcherVisible(true);
                SharePopupWindow window = new SharePopupWindow(this, this);
                window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        setInputSwitcherVisible(false);
                    }
                });
                window.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            default:
                break;
        }
    }

    // 参数为true时隐藏聊天列表
    public void setTalkListVisible(boolean hide) {
        // The same flag also goes to setInputSwitcherVisible, so the input bar hides and shows
        // together with the chat list.
        if (hide) {
            this.talkRecycler.setVisibility(View.INVISIBLE);
        } else {
            this.talkRecycler.setVisibility(View.VISIBLE);
            this.talkRecycler.requestLayout();
        }

        setInputSwitcherVisible(hide);
    }

    // 参数为true时隐藏输入栏
    public void setInputSwitcherVisible(boolean hide) {
        // true hides and false shows; requestLayout after showing makes the switcher measure
        // again.
        if (hide) {
            this.inputSwitcher.setVisibility(View.INVISIBLE);
        } else {
            this.inputSwitcher.setVisibility(View.VISIBLE);
            this.inputSwitcher.requestLayout();
        }
    }

    /**
     * 初始化礼物控制器，并处理其回调消息
     */
    private void initGiftSender() {
        // The sender is created once and reused. loadGiftList runs on every setup pass, including
        // the pass that follows a login.
        if (giftSender == null) {
            giftSender = new GiftSender(this, roomInfo, new GiftMessageListener() {
                @Override
                public void onGiftMessage(Message msg) {
                    switch (msg.what) {
                        case 1004:
                            // A guest tried to send a gift: log in first (arg1 is the request code).
                            doLogin(msg.arg1);
                            break;
                        // The other codes mark media ready, refresh the coin text from
                        // roomInfo.amount, call showBalancePromtDlg or doPay with the room id, or
                        // show the chat list again.
                        case 2001:
                            mediaReady = true;
                            break;
                        case 2003:
                            setRemainsCoins(roomInfo.amount);
                            break;
                        case 2004:
                            showBalancePromtDlg(roomInfo.roomId);
                            break;
                        case 2005:
                            doPay(roomInfo.roomId);
                            break;
                        case 2006:
                            setTalkListVisible(false);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        giftSender.loadGiftList();
    }

    /**
     * 自定义用户信息弹窗宽高
     *
     * @param dialog 用户信息弹窗
     */
    private void sizeUserInfoDialog(UserInfoDialog dialog) {
        // The dialog becomes 340 by 420 dp scaled by CommonData.density; at density 3 that is 1020
        // by 1260 px. It is called after show().
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (CommonData.density * 340);
        p.height = (int) (CommonData.density * 420);
        dialog.getWindow().setAttributes(p);
    }

    @Override
    public void onFmsConnResult(int result) {
        // Any positive result counts as connected.
        if (result > 0) {
            DebugLog.debug("IvpBaseLiveRoomActivity", "==> [conn]: chatServer Conn Success");

            chatConnected = true;
        } else {
            DebugLog.debug("IvpBaseLiveRoomActivity", "==> [conn]: chatServer Conn Failed!!!");

            chatConnected = false;
        }

        // The raw result goes to rtmpHandler as code 1 in arg1, so the state change and any retry
        // run on the main thread, not on the calling thread.
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = result;
        rtmpHandler.sendMessage(msg);
    }

    @Override
    public void onGetStreamInfo(String info) {
    }

    @Override
    public void onSetShowBox(String info) {
    }

    @Override
    public void onSendMsg(String msg) {
        // Raw chat payloads go to the room message handler for parsing.
        liveChat.handleMessageBatch(msg);
    }

    @Override
    public void onUserExist(int staus) {
    }

    @Override
    public void onParticipantJoined(int role, String userId) {
        DebugLog.info("IvpBaseLiveRoomActivity", "onParticipantJoined " + userId);

        // The joining user's id string is also passed to the message handler before the audience
        // list is fetched again; a leaving user only triggers the fetch.
        liveChat.handleMessageBatch(userId);

        refreshAudience();
    }

    @Override
    public void onParticipantLeft(int role, String userId) {
        DebugLog.info("IvpBaseLiveRoomActivity", "onParticipantLeft " + userId);

        refreshAudience();
    }


    @Override
    public void onDownMic(String status, String msg) {
        // Stops queued gift playback, if the handler and its queue exist.
        if (liveChat != null && liveChat.getGiftQueue() != null) {
            liveChat.getGiftQueue().stopPlayback();
        }
    }

    @Override
    public void onGiftAward(String status, String msg) {
    }

    @Override
    public void onChangeVideo(String msgList) {
    }

    @Override
    public void onEnterRoom() {
        DebugLog.info("IvpBaseLiveRoomActivity", "onUserEnterMobLiveRoom");
    }

    @Override
    public void onLeaveRoom() {
        DebugLog.info("IvpBaseLiveRoomActivity", "onUserExitMobLiveRoom");
    }

    /**
     * Subclass hook that markLoaded calls once both loaded bits are set. loadedFlags is never
     * reset, so a second setup pass after login calls it again.
     */
    public abstract void onAllDataLoaded();

    @Override
    public void doEvent() {
        // roomInfo must exist before the message handler and the audience adapter read its ids,
        // and startLiveRoomSetup runs last because its requests use roomInfo.roomId.
        DensityUtils.setMargins(inputSwitcher, 0, 0, 0, 0);
        this.initGLView();
        this.registerConnectivityReceiver();
        this.keyboardState = new RoomFlags();
        this.audienceList = new ArrayList<>();
        this.talkMessages = new ArrayList<>();
        this.roomInfo = new LiveRoomInfo();
        giftViews = new LinkedList<>();
        leftGiftView.setFindHeadUrlByIdAction(this);
        leftGiftView.setShowUserDialogAction(this);
        rightGiftView.setFindHeadUrlByIdAction(this);
        rightGiftView.setShowUserDialogAction(this);
        giftViews.push(leftGiftView);
        giftViews.push(rightGiftView);
        // hostId falls back to -1 when the intent lacks it. roomId, mediaUrl and title stay null
        // if absent.
        roomInfo.hostId = getIntent().getIntExtra("hostId", -1);
        this.roomInfo.roomId = getIntent().getStringExtra("roomId");
        this.roomInfo.mediaUrl = getIntent().getStringExtra("mediaUrl");
        this.roomInfo.title = getIntent().getStringExtra("title");
        this.liveChat = new RoomMessageHandler(this, getUid(), this.roomInfo.hostId, this.roomInfo.roomId, this);
        liveChat.setGiftViews(giftViews);
        this.audienceRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.talkRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter gets the room id and the current mode once, when it is built.
        this.audienceAdapter = new AudienceListAdapter(this, this.audienceList, this.roomInfo.roomId, this.roomInfo.getMode());
        audienceAdapter.setListener(this);
        this.audienceRecycler.setAdapter(this.audienceAdapter);
        this.talkAdapter = new TalkHistoryAdapter();
        this.talkRecycler.setAdapter(this.talkAdapter);
        this.rankListBtn.setOnClickListener(this);
        this.talkBtn.setOnClickListener(this);
        this.sendTalkBtn.setOnClickListener(this);
        this.shareBtn.setOnClickListener(this);
        this.hostAvatar.setOnClickListener(this);
        this.returnBackBtn.setOnClickListener(this);
        this.talkRecycler.setOnClickListener(this);
        // Hides the keyboard on any touch while the input bar is shown, and returns false so the
        // list still scrolls and receives clicks.
        this.talkRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (inputShown) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(talkInput.getWindowToken(), 0);
                }
                return false;
            }
        });
        this.mediaSurfaceView.setOnClickListener(this);
        this.playMediaLayout.setOnClickListener(this);
        this.finishBroadcastLayout.setOnClickListener(this);
        hostPrepareView.setOnClickListener(this);
        loadingView.setOnClickListener(this);
        // The dialog and the keyboard listener must exist before setup starts the requests whose
        // replies use them.
        this.initUserInfoDialog();
        this.initKeyboardListener();
        this.startLiveRoomSetup();
    }

    private void loadAudienceList(JSONObject json, int type) {
        // Code 10075 is treated as an empty room: the count shows 0, the list is cleared, and the
        // loaded bit is still set.
        if (json.optInt("code") == 10075) {
            this.audienceCountText.setText(String.valueOf(0));
            this.audienceList.clear();
            this.audienceAdapter.setAudiences(this.audienceList);
            this.markLoaded(type);
        } else {
            JSONObject data1 = json.optJSONObject("data");
            // userTotal comes from the top level of the reply, not from data.
            this.userTotal = json.optInt("userTotal");
            this.audienceCountText.setText(String.valueOf(this.userTotal));
            DebugLog.info("IvpBaseLiveRoomActivity", "进入房间的观众人数：" + this.userTotal);
            this.audienceList.clear();
            // infoList is read from its JSON text, as AudiencePanel reads the same reply (1007);
            // a plain array reads the same way.
            JSONArray data2;
            // If infoList cannot be parsed, the method returns before markLoaded. The type bit
            // stays unset, and the cleared list is not pushed to the adapter.
            try {
                data2 = new JSONArray(data1.optString("infoList"));
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            for (int i = 0; i < data2.length(); ++i) {
                AudienceInfo2 ainfo = new AudienceInfo2();
                JSONObject jsonObject = data2.optJSONObject(i);
                // Entries without uid get -1. Each entry whose uid equals the host id is skipped.
                int userId = jsonObject.optInt("uid", -1);
                if (userId != this.roomInfo.hostId) {
                    ainfo.setUserId(userId);
                    ainfo.setAvatarUrl(jsonObject.optString("phoneAvatar"));
                    this.audienceList.add(ainfo);
                }
            }

            this.audienceAdapter.setAudiences(this.audienceList);
            this.markLoaded(type);
        }

    }

    @Override
    public void onSystemMessage(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            msg = UnicodeUtils.unescapeJava(msg);
            final int heartId;
            if (msg.contains(getString(R.string.imi_live_room_light_heart_split))) {
                String[] heartContents = msg.split("/\\*");
                heartId = Integer.parseInt(heartContents[2]);
                // Heart ids of 7 and above drop the whole message, chat line included.
                if (heartId >= 7) {
                    return;
                }

                // Below API 14 nothing is animated or queued, but the chat line is still
                // rewritten.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    heartBreakLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            heartBreakLayout.addHeart(heartId);
                        }
                    });
                    int userId = Integer.parseInt(heartContents[3]);
                    // The local user's own heart animates once. Another user's heart also queues
                    // 20 replays, which PlayHeartThread draws about 200 ms apart.
                    if (userId != getUid()) {
                        for (int i = 0; i < 20; i++) {
                            heartQueue.add(heartId);
                        }
                    }
                }

                // The chat line becomes the prefix followed by the localized heart text naming
                // this heart.
                msg = String.format(getString(R.string.imi_live_room_light_heart_breaking), heartBreakLayout.getHeartName(heartId));
                msg = heartContents[0] + msg;
            }

            this.addTalkMessage(msg);
        }
    }

    private void addTalkMessage(final String tempTalkMsg) {
        // The list reaches 201 entries and is then cleared completely on the next call, not
        // trimmed.
        if (this.talkMessages.size() > 200) {
            this.talkMessages.clear();
        }

        this.talkMessages.add(tempTalkMsg);
        // The list is changed on the caller's thread, but the adapter update and the scroll to the
        // last row run on the UI thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IvpBaseLiveRoomActivity.this.talkAdapter.setMessages(IvpBaseLiveRoomActivity
                        .this.talkMessages);
                IvpBaseLiveRoomActivity.this.talkRecycler.smoothScrollToPosition(IvpBaseLiveRoomActivity.this.talkAdapter
                        .getItemCount() - 1);
            }
        });
    }

    @Override
    public void showUserDialog(int userId) {
        // The dialog mode ends as 3 when the host views themself, 1 when the host views someone
        // else, 2 when a viewer taps the host, and 1 in every other case.
        this.roomInfo.setCurrentUserId(userId);
        if (getUid() == roomInfo.hostId) {
            if (userId == getUid()) {
                this.roomInfo.setMode(3);
            } else {
                this.roomInfo.setMode(1);
            }
        } else if (userId == roomInfo.hostId) {
            this.roomInfo.setMode(2);
        } else {
            if (userId == getUid()) {
                this.roomInfo.setMode(3);
            }
            this.roomInfo.setMode(1);
        }

        // No request is sent while the dialog is already open or for a guest (uid ≤ 0). The reply
        // comes back through onFetchResult as request 2185.
        if (!userInfoDialog.isShowing() && getUid() > 0) {
            String json = ProtocolUtils.buildUserIdJson(userId).toString();
            RequestSender.getInstance(this, this).setShowLoading(true).sendRequest(2185, json, 0, null);
        }
    }

    @Override
    public String findHeadUrlById(int userId) {
        // Linear scan of the audience list. It returns "" when the id is absent, which is always
        // the case for the host.
        for (int i = 0; i < audienceList.size(); i++) {
            if (audienceList.get(i).getUserId() == userId) {
                return audienceList.get(i).getAvatarUrl();
            }
        }
        return "";
    }

    @Override
    public void onFetchResult(Message message) {
        // Replies go on only when code is 200 or result is 1; the rest are dropped. message.what
        // carries the request id.
        if (message != null && message.what != 0) {
            try {
                JSONObject json = new JSONObject(message.obj.toString());
                if (json.optInt("code") != 200 && json.optInt("result") != 1) {
                    if (json.optInt("code") != 501 && json.optInt("code") != 502) {
                        json.optInt("code");
                    }
                } else if (message.what == 2185) {
                    JSONObject jsonObject = json.getJSONObject("data");
                    DebugLog.info("IvpBaseLiveRoomActivity", "jsondata: " + jsonObject);
                    RoomAudienceInfo info = new RoomAudienceInfo();
                    info.setId(jsonObject.optInt("userId"));
                    info.setGoodNum(jsonObject.optInt("goodnum"));
                    info.setName(jsonObject.optString("nickName"));
                    info.setAvatarUrl(jsonObject.optString("avatar"));
                    info.setLevel(jsonObject.optInt("level"));
                    info.setRichLevel(jsonObject.optInt("richLevel"));
                    info.setVip(jsonObject.optInt("vipLevel"));
                    info.setBadgeIds(jsonObject.optString("badgeIds"));
                    info.setCar(jsonObject.optInt("car"));
                    // The dialog opens only if it is not already showing, using the mode and the
                    // target user that showUserDialog stored in roomInfo.
                    if (!userInfoDialog.isShowing()) {
                        userInfoDialog.bindUserInfoWithMode(info, roomInfo.roomId, getUid(), roomInfo.getMode(), roomInfo.getCurrentUserId());
                        userInfoDialog.show();
                        sizeUserInfoDialog(userInfoDialog);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    protected void sendChatMessage(String msg, int actId, String actName) {
        // Reads sender fields from the cached user info. auth and vip go into the payload, and
        // level is the user's level either way.
        CommonData.getUserInfo(this);
        int uid = CommonData.getUserInfo(this).uid;
        String fn = CommonData.getUserInfo(this).nickName;
        int auth = CommonData.getUserInfo(this).authen;
        int vip = CommonData.getUserInfo(this).vip;
        int level = auth == 1 ? CommonData.getUserInfo(this).level : CommonData.getUserInfo(this).level;
        DebugLog.debug("IvpBaseLiveRoomActivity", "==> doSendMsgToServer");
        // Checks run in order: connection, guest (uid < 0), empty text, mute, talking to oneself.
        // The first one that fails shows a toast and nothing is sent.
        if (!chatConnected) {
            showToast(getString(R.string.imi_toast_common_connecting_server));
        } else if (uid < 0) {
            showToast(getString(R.string.imi_const_tip_traveler_nottalk));
        } else if ("".equals(msg)) {
            showToast(getString(R.string.imi_const_tip_talk_msg_notempty));
        } else if (this.isUserShutUp()) {
            showToast(getString(R.string.imi_const_tip_nottalk_five_minute));
        } else if (actId == uid) {
            showToast(getString(R.string.imi_const_tip_nottakl_to_yourself));
        } else {
            // A positive target id marks a directed message (act 1). sendTalkMessage passes 0, so
            // its messages go out with act 0.
            int actType = actId > 0 ? 1 : 0;
            JSONObject json = new JSONObject();
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            try {
                json.put("type", 2);
                json.put("act", actType);
                // The text is URL-encoded, both names are turned into unicode escapes, and the
                // timestamp is local "HH:mm" time.
                json.put("msg", URLEncoder.encode(msg));
                json.put("timestamp", df.format(new Date()));
                json.put("ti", actId);
                json.put("tn", UnicodeUtils.escapeUnicode(actName));
                json.put("fi", uid);
                json.put("fn", UnicodeUtils.escapeUnicode(fn));
                json.put("fiLevel", level);
                json.put("fiAuth", auth);
                json.put("fiVip", vip);
                json.put("code", 0);
                json.put("info", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String message = json.toString();
            // Nothing is sent once the activity is finishing.
            if (!this.isFinishing()) {
                DebugLog.info("IvpBaseLiveRoomActivity", "==> ivp_rtmp_sendmsg..." + message);
                // The lock stops the reader thread from releasing the handle between this check
                // and the native send.
                synchronized (this.chatLock) {
                    if (this.chatHandle != 0 && !this.chatClosing) {
                        try {
                            RtmpWrapper.ivp_rtmp_sendmsg(this.chatHandle, message, "public");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        DebugLog.error("IvpBaseLiveRoomActivity", String.format(Locale.getDefault(), "==> ivp_rtmp_sendmsg failed: hd=%d bchatRel=%s", chatHandle, this.chatClosing ? "true" : "false"));
                    }
                }

            }
        }
    }

    /**
     * Resolves img sources in chat HTML. It tries, in order: a name containing gold.png, a bundled
     * asset URI, another file URI, any path with "/", and finally a numeric resource id.
     */
    class HtmlImageGetter implements Html.ImageGetter {
        @Override
        public Drawable getDrawable(String source) {
            int mode = 0;
            Drawable d = null;
            int id;
            if (source.toLowerCase().contains("gold.png")) {
                mode = 0;
                d = getResources().getDrawable(R.drawable.ivp_common_icon_gold);
            } else if (source.toLowerCase().contains("file://")) {
                if (source.toLowerCase().contains("file:///android_asset/imifun/")) {
                    mode = 1;
                    try {
                        String assetPath = source.replace("file:///android_asset/", "");
                        InputStream inputStream = getAssets().open(assetPath);
                        d = Drawable.createFromStream(inputStream, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    mode = 0;
                    try {
                        source = source.replace("file://", "");
                        Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(source)));
                        d = new BitmapDrawable(getResources(), bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (source.toLowerCase().contains("/")) {
                mode = 0;
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(source)));
                    d = new BitmapDrawable(getResources(), bitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                mode = 0;

                try {
                    // A non-numeric source gives id -1, and the method returns null.
                    id = Integer.parseInt(source);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    id = -1;
                }

                if (id != -1) {
                    d = getResources().getDrawable(id);
                }
            }

            if (d != null) {
                // Bounds scale by density: at density 2, asset images (mode 1) are 76 by 36 px and
                // every other image is a 36 px square.
                int tempHeight = (int) (18 * CommonData.density);
                int tempWidth = (int) (38 * CommonData.density);
                if (mode != 0) {
                    d.setBounds(0, 0, tempWidth, tempHeight);
                } else {
                    d.setBounds(0, 0, tempHeight, tempHeight);
                }
            }

            return d;
        }
    }

    /**
     * Shows chat lines as HTML with inline images from HtmlImageGetter; each row can open the
     * tagged user's dialog.
     */
    class TalkHistoryAdapter extends RecyclerView.Adapter {
        ArrayList<String> messages = new ArrayList<>();
        Html.ImageGetter imageGetter = new HtmlImageGetter();

        @Override
        public int getItemCount() {
            return this.messages.size();
        }

        /**
         * Builds a row from the item layout; onCreateViewHolder delegates here.
         */
        public TalkHistoryViewHolder createItemView(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.ivp_talk_list_item, null);
            TalkHistoryViewHolder holder = IvpBaseLiveRoomActivity.this.new TalkHistoryViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TalkHistoryViewHolder viewHolder = (TalkHistoryViewHolder) holder;
            this.bindMessage(viewHolder, position);
        }

        /**
         * Gets the user id from a "<uid uid='...'>" tag. With "<uid uid='42'>Ann</uid>" the cut
         * runs from "<uid " to the last "</uid>", ends at the first ">", and strips the prefix and
         * quotes, leaving "42".
         */
        public void bindMessage(TalkHistoryViewHolder viewHolder, int position) {
            String message = this.messages.get(position);
            String uid = "";
            int userId = -1;

            try {
                if (message.contains("</uid>")) {
                    uid = message.substring(message.indexOf("<uid "), message.lastIndexOf("</uid>"));
                    uid = uid.substring(0, uid.indexOf(">")).replace("<uid uid='", "").replace("\'", "");
                }

                // With no tag, uid stays "" and parsing throws. The error is logged, and userId
                // stays -1, so a tap only hides the keyboard.
                userId = Integer.parseInt(uid);
            } catch (Exception e) {
                DebugLog.error("IvpBaseLiveRoomActivity", "uid parse error: " + message);
            }

            viewHolder.messageView.setText(Html.fromHtml(message, this.imageGetter, null));
            final int targetUid = userId;
            viewHolder.messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (targetUid != -1) {
                        IvpBaseLiveRoomActivity.this.showUserDialog(targetUid);
                    }
                    if (inputShown) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(talkInput.getWindowToken(), 0);
                    }
                }
            });
        }

        /**
         * Keeps a reference to the given list, not a copy. addTalkMessage changes that shared list
         * and then calls here to refresh.
         */
        public void setMessages(ArrayList<String> messageArray) {
            this.messages = messageArray;
            this.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }
    }

    /**
     * Holds the row's text view for the chat line.
     */
    class TalkHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView messageView;

        public TalkHistoryViewHolder(View view) {
            super(view);
            this.messageView = (TextView) view.findViewById(R.id.talk_history_list_item_iv);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10103 goes to the SDK hook with shareListener; every other code goes to
        // super. Both paths then reach the switch below.
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

        switch (requestCode) {
            // 100 is the request code that fetchRoomInfo and fetchAudienceList pass to doLogin on
            // an invalid session, so setup runs again after login.
            case 100:
                startLiveRoomSetup();
                break;
            default:
                break;
        }

    }

    /**
     * 注册RTMP回调，并加载房间信息和观众列表
     */
    private void startLiveRoomSetup() {
        // Listeners are registered again on every pass because releaseChat clears them.
        RtmpWrapper.setChatFmsConnListener(this);
        RtmpWrapper.setChatServiceListener(this);
        RtmpWrapper.setStreamInfoListener(this);
        if (this.heartHandler == null) {
            this.heartHandler = new PlayHeartHandler(this);
            // Message 0 starts the heart loop, which then keeps rescheduling itself.
            this.heartHandler.sendEmptyMessage(0);
        }
        this.initGiftSender();
        this.fetchRoomInfo();
        // Type 1 sets the audience bit; the delayed refresh that follows uses type 0.
        this.fetchAudienceList(1);
        this.scheduleDelayedRefresh();
    }

    private void initUserInfoDialog() {
        // Dialog actions are routed to handleDialogAction.
        this.userInfoDialog = new UserInfoDialog(this, R.style.GiftStarDialog,
                new UserInfoDialog.ActionListener() {
                    @Override
                    public void onAction(int action) {
                        IvpBaseLiveRoomActivity.this.handleDialogAction(action);
                    }
                });
    }

    private void handleDialogAction(int action) {
        // 8002 clicks the gift button, 8006 fetches the audience again, and 8007 marks the host as
        // followed and plays the animation without sending a request.
        switch (action) {
            case 8002:
                giftBtn.performClick();
                break;
            case 8006:
                refreshAudience();
                break;
            case 8007:
                roomInfo.isFollow = true;
                playFollowAnimation();
                break;
            default:
                break;
        }
    }

    /**
     * 点击关注按钮的动效
     */
    private void playFollowAnimation() {
        // Fades the follow button to invisible over 500 ms and removes it from layout when done.
        final ObjectAnimator smallAnimator = ObjectAnimator.ofFloat(followBtn, "alpha", 0);
        smallAnimator.setDuration(500).setInterpolator(new AccelerateInterpolator());
        smallAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                followBtn.setVisibility(View.GONE);
            }
        });

        final ImageView followHeartIv = (ImageView) findViewById(R.id.follow_heart_animation_iv);
        // The heart scales from 0 to 1 on both axes over 1000 ms with a bounce. When that ends,
        // the heart and the follow button fade together and a toast appears.
        ObjectAnimator scaleDrawableXAnimator = ObjectAnimator.ofFloat(followHeartIv, "scaleX", 0, 1.0f);
        ObjectAnimator scaleDrawableYAnimator = ObjectAnimator.ofFloat(followHeartIv, "scaleY", 0, 1.0f);
        final ObjectAnimator alphaDrawableAnimator = ObjectAnimator.ofFloat(followHeartIv, "alpha", 0);
        scaleDrawableXAnimator.setDuration(1000).setInterpolator(new BounceInterpolator());
        scaleDrawableYAnimator.setDuration(1000).setInterpolator(new BounceInterpolator());
        alphaDrawableAnimator.setDuration(500).setInterpolator(new AccelerateInterpolator());
        alphaDrawableAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                followHeartIv.setVisibility(View.GONE);
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleDrawableXAnimator, scaleDrawableYAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                followHeartIv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                alphaDrawableAnimator.start();
                smallAnimator.start();
                showToast(R.string.imi_string_attention_on_toast);
            }
        });
        set.start();
    }


    /**
     * 从服务器获取房间信息
     */
    private void fetchRoomInfo() {
        // Requests room info with function 1004. A network error or failure code 10045 finishes
        // the activity; an invalid session starts login with request code 100.
        String url = ProtocolUtils.getOpenUrl(1004);
        String json = ProtocolUtils.buildPubJson(getUid(), roomInfo.roomId, "0").toString();
        RequestSender.getInstance(this).sendRequest(url, json, new RequestSender.ResponseCallback() {
            @Override
            public int onNetworkError() {
                finish();
                return super.onNetworkError();
            }

            @Override
            public void onSuccess(JSONObject json) {
                parseRoomInfo(json);
            }

            @Override
            public int onFailure(JSONObject json) {
                int errorCode = json.optInt("code");
                if (errorCode == 10045) {
                    finish();
                }
                return super.onFailure(json);
            }

            @Override
            public void onSessionInvalid(JSONObject json) {
                super.onSessionInvalid(json);
                doLogin(100);
            }
        });
    }

    /**
     * 加载主播信息，绑定数据
     *
     * @param json 主播信息json数据
     */
    private void parseRoomInfo(JSONObject json) {
        int code = json.optInt("code");
        // Any code other than 200 closes the room.
        if (code != 200) {
            this.finish();
            return;
        }

        JSONObject data = json.optJSONObject("data");
        if (this.roomInfo == null) {
            this.roomInfo = new LiveRoomInfo();
        }

        this.roomInfo.userMsg = data.optString("userMsg");
        this.roomInfo.verifyCode = data.optString("verifyCode");
        this.roomInfo.nickName = data.optString("nickName");
        this.roomInfo.zNickName = data.optString("zNickName");
        this.roomInfo.zLevel = data.optString("zLevel");
        this.roomInfo.messageFmsUrl = data.optString("messageFmsUrl");
        this.roomInfo.fmsUrl = data.optString("fmsUrl");
        this.roomInfo.pubUrl = data.optString("pubUrl");
        this.roomInfo.hostAvatar = data.optString("hostAvatar");
        this.roomInfo.roomType = data.optString("roomType");
        this.roomInfo.roomId = data.optString("roomId");
        this.roomInfo.role = data.optString("role");
        this.roomInfo.hostId = data.optInt("hostId");
        this.roomInfo.amount = data.optInt("amount");
        this.roomInfo.level = data.optInt("level");
        this.roomInfo.richLevel = data.optInt("richLevel");
        this.roomInfo.isLive = data.optInt("isLive");
        this.roomInfo.vip = data.optInt("vip");
        this.roomInfo.isAuthentication = data.optInt("isAthentication");
        // Only the value 1 counts as followed.
        this.roomInfo.isFollow = data.optInt("isFollow") == 1;
        ImageLoader.bindWithOptions(hostAvatar, this.roomInfo.hostAvatar, ImageLoader.avatarOptions);
        this.setRemainsCoins(this.roomInfo.amount);
        // The follow button is only made visible here, never hidden, so it stays as the layout set
        // it when the host is already followed.
        if (!this.roomInfo.isFollow) {
            followBtn.setVisibility(View.VISIBLE);
        }
        this.markLoaded(16);
    }

    /**
     * 从服务器获取观众列表
     *
     * @param type 加载完成后记录的状态位
     */
    private void fetchAudienceList(int type) {
        // Requests the audience with function 1007 and the two 0 arguments. type is passed to
        // loadAudienceList, where it becomes the loaded bit.
        String url = ProtocolUtils.getOpenUrl(1007);
        final String json = ProtocolUtils.buildAudienceJson(getUid(), roomInfo.roomId, 0, 0).toString();
        final int postType = type;
        RequestSender.getInstance(this).sendRequest(url, json, new RequestSender.ResponseCallback() {
            @Override
            public int onNetworkError() {
                finish();
                return super.onNetworkError();
            }

            @Override
            public void onSuccess(JSONObject json) {
                loadAudienceList(json, postType);
            }

            @Override
            public int onFailure(JSONObject json) {
                int errorCode = json.optInt("code");
                if (errorCode == 10045) {
                    finish();
                }

                return super.onFailure(json);
            }

            @Override
            public void onSessionInvalid(JSONObject json) {
                super.onSessionInvalid(json);
                doLogin(100);
            }
        });
    }

    // 房间信息(16)与观众列表(1)都加载完成后回调onAllDataLoaded
    private synchronized void markLoaded(int flag) {
        // Synchronized so the OR and the check cannot interleave between two callers. Room info
        // (16) then audience (1) gives 17 and fires the hook; a flag of 0 never fires it.
        this.loadedFlags |= flag;
        if (flag != 0 && this.loadedFlags == 17) {
            this.onAllDataLoaded();
        }

    }

    /**
     * 判断是否禁言
     */
    private boolean isUserShutUp() {
        // A mute is stored as a timestamp in "ML_SHUT_UP", keyed by the host id.
        boolean disabled = false;
        SharedPreferences mSharePrefs = this.getSharedPreferences("ML_SHUT_UP", 0);
        Long timeMark = mSharePrefs.getLong(roomInfo.hostId + "", 0L);
        // It is muted while less than DEFAULT_TIMEOUT_MS has passed since the mark. A missing key
        // reads as 0, so it is not muted, and the remove does nothing.
        if (System.currentTimeMillis() - timeMark.longValue() < RoomMessageHandler.DEFAULT_TIMEOUT_MS) {
            disabled = true;
        } else {
            mSharePrefs.edit().remove(roomInfo.hostId + "").commit();
        }

        return disabled;
    }

    private void refreshAudience() {
        // Type 0 refreshes the list without setting any loaded bit.
        fetchAudienceList(0);
    }

    // 2秒后刷新一次观众列表
    private void scheduleDelayedRefresh() {
        // Two seconds after setup, code 3 on rtmpHandler fetches the audience list once more.
        rtmpHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                IvpBaseLiveRoomActivity.this.rtmpHandler.sendEmptyMessage(3);
            }
        }, 2000L);
    }

    protected void setRemainsCoins(long coins) {
        this.remainsCoinsText.setText(String.valueOf(coins));
    }

    protected void toggleFollow(final int hostId) {
        final JSONObject json = ProtocolUtils.buildFollowJson(getUid(), hostId);
        DebugLog.info("IvpBaseLiveRoomActivity", "attention: json = " + json);
        // Function 1025 follows and 1026 unfollows, chosen from the current isFollow value.
        int functionCode = !roomInfo.isFollow ? 1025 : 1026;
        String url = ProtocolUtils.getOpenUrl(functionCode);
        RequestSender.getInstance(this).sendRequest(url, json.toString(), new RequestSender.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                int code = json.optInt("code");
                // On 200 the flag flips, and a push tag named after the host id is added or
                // removed. On 10253 the host counts as followed and the server's message is shown.
                if (code == 200) {
                    IvpBaseLiveRoomActivity.this.roomInfo.isFollow = !IvpBaseLiveRoomActivity.this.roomInfo.isFollow;
                    if (IvpBaseLiveRoomActivity.this.roomInfo.isFollow) {
                        IvpBaseLiveRoomActivity.this.addPushTag(String.valueOf(hostId));
                    } else {
                        IvpBaseLiveRoomActivity.this.removePushTag(String.valueOf(hostId));
                    }
                } else if (code == 10253) {
                    IvpBaseLiveRoomActivity.this.roomInfo.isFollow = true;
                    IvpBaseLiveRoomActivity.this.showToast(json.optString("message"));
                }

                // The animation plays whenever isFollow is true after the reply, whatever the code
                // was.
                if (IvpBaseLiveRoomActivity.this.roomInfo.isFollow) {
                    playFollowAnimation();
                }
            }
        });
    }

    protected void sendTalkMessage(String msg) {
        int userId = getUid();
        String nickName = getUserInfo().nickName;

        // Sent as a public message (target 0) with the host's nickname as the target name.
        sendChatMessage(msg, 0, roomInfo.nickName);
    }

    /**
     * 显示输入栏，上移隐藏头部布局
     */
    protected void showInputBar() {
        // Focuses the text field, moves the head layout up by its height plus the margin, and
        // slides the coin text 600 px left, both over 200 ms.
        inputShown = true;
        this.talkInput.requestFocus();
        this.talkInput.performClick();
        int margin = getResources().getDimensionPixelOffset(R.dimen.margin_m);
        int height = DensityUtils.getViewHeight(headLayout);
        ObjectAnimator smallAnimator = ObjectAnimator.ofFloat(headLayout, "translationY", 0, -height - margin);
        smallAnimator.setDuration(200).setInterpolator(new FastOutLinearInInterpolator());
        smallAnimator.start();
        ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(remainsCoinsText, "translationX", 0, -600);
        valueAnimator.setDuration(200).setInterpolator(new AccelerateInterpolator());
        valueAnimator.start();
    }

    protected void hideInputBar() {
        inputShown = false;
        // The restore animations go through the head layout's message queue, while the text is
        // cleared and focus dropped at once.
        this.headLayout.post(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator smallAnimator = ObjectAnimator.ofFloat(headLayout, "translationY", 0);
                smallAnimator.setDuration(200).setInterpolator(new LinearOutSlowInInterpolator());
                smallAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
                smallAnimator.start();
                ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(remainsCoinsText, "translationX", 0);
                valueAnimator.setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator());
                valueAnimator.start();
                DebugLog.info("IvpBaseLiveRoomActivity", "restoreActionButton");
            }
        });
        this.talkInput.setText("");
        this.talkInput.clearFocus();
    }


    /**
     * The tag is added on a new thread, and its exceptions are only printed.
     */
    private void addPushTag(final String tag) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] tags = new String[]{tag};
                    PushAgent.getInstance(IvpBaseLiveRoomActivity.this).getTagManager().add(tags);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        thread.start();
    }

    /**
     * Removes the tag on a new thread, as addPushTag adds it.
     */
    private void removePushTag(final String id) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] tags = new String[]{id};
                    PushAgent.getInstance(IvpBaseLiveRoomActivity.this).getTagManager().delete(tags);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        thread.start();
    }

    public void initKeyboardListener() {
        // Detects the keyboard from the height hidden below the visible window frame, and shows or
        // hides the input bar to match.
        this.keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                View decorView = IvpBaseLiveRoomActivity.this.getWindow().getDecorView();
                decorView.getWindowVisibleDisplayFrame(rect);
                // Root height minus visible frame height. For example, a 2000 px root with a 1100
                // px frame leaves 900 px hidden.
                int rootInvisibleHeight = decorView.getRootView().getHeight() - (rect.bottom - rect.top);
                // While the hidden height grows and before two growths are seen, it is recorded
                // each time; the second growth (e.g. 60 then 900) marks the keyboard as shown.
                if (IvpBaseLiveRoomActivity.this.keyboardState.keyboardHeight < rootInvisibleHeight && !IvpBaseLiveRoomActivity.this.keyboardState.isTwoTime) {
                    IvpBaseLiveRoomActivity.this.keyboardState.keyboardHeight = rootInvisibleHeight;
                    IvpBaseLiveRoomActivity.this.keyboardState.count++;

                    if (IvpBaseLiveRoomActivity.this.keyboardState.count == 2) {
                        IvpBaseLiveRoomActivity.this.keyboardState.isTwoTime = true;
                        IvpBaseLiveRoomActivity.this.keyboardState.keyboardShown = true;
                        IvpBaseLiveRoomActivity.this.setInputVisible(true);
                        Log.d("IvpBaseLiveRoomActivity", "isTwoTime =true;显示键盘");
                        Log.d("IvpBaseLiveRoomActivity", "isTwoTime =true;--------keyBoardHigh:" + IvpBaseLiveRoomActivity.this.keyboardState
                                .keyboardHeight + "--------heightDifference:" + rootInvisibleHeight);
                    }
                } else if (IvpBaseLiveRoomActivity.this.keyboardState.keyboardHeight > rootInvisibleHeight && IvpBaseLiveRoomActivity.this.keyboardState.keyboardShown) {
                    Log.d("IvpBaseLiveRoomActivity", "keyBoardHigh>heightDifference关闭键盘");
                    Log.d("IvpBaseLiveRoomActivity", "keyBoardHigh>heightDifference--------keyBoardHigh:" + IvpBaseLiveRoomActivity.this.keyboardState.keyboardHeight + "--------heightDifference:" + rootInvisibleHeight);
                    IvpBaseLiveRoomActivity.this.keyboardState.keyboardShown = false;
                    IvpBaseLiveRoomActivity.this.setInputVisible(false);
                    IvpBaseLiveRoomActivity.this.hideInputBar();
                } else if (IvpBaseLiveRoomActivity.this.keyboardState.keyboardHeight == rootInvisibleHeight && IvpBaseLiveRoomActivity.this.keyboardState.isTwoTime && !IvpBaseLiveRoomActivity.this.keyboardState.keyboardShown) {
                    IvpBaseLiveRoomActivity.this.keyboardState.keyboardShown = true;
                    Log.d("IvpBaseLiveRoomActivity", "keyBoardHigh==heightDifference显示键盘");
                    Log.d("IvpBaseLiveRoomActivity", "keyBoardHigh==heightDifference--------keyBoardHigh:" + IvpBaseLiveRoomActivity.this.keyboardState.keyboardHeight + "--------heightDifference:" + rootInvisibleHeight);
                    IvpBaseLiveRoomActivity.this.setInputVisible(true);
                }

            }
        };
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(this.keyboardListener);
    }


    private void setInputVisible(boolean visible) {
        int navigationBarHeight = DensityUtils.getNavigationBarHeight(this);
        // The recorded keyboard height minus the navigation bar. For example, 900 - 120 = 780 px
        // is the distance the container moves and its negative bottom margin.
        int appInvisibleHeight = keyboardState.keyboardHeight - navigationBarHeight;
        if (visible) {
            // Moves the switcher to its next child, then lifts the container above the keyboard
            // with a 10 ms translation.
            this.inputSwitcher.showNext();
            DensityUtils.setMargins(llContainer, 0, 0, 0, -appInvisibleHeight);
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(llContainer, "translationY", 0f, -appInvisibleHeight);
            animatorSet.playTogether(translateAnimator);
            animatorSet.setDuration(10).start();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @TargetApi(11)
                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        } else {
            if (displayState == 0) {
                DensityUtils.setMargins(llContainer, 0, 0, 0, -appInvisibleHeight);
            } else {
                DensityUtils.setMargins(llContainer, 0, 0, 0, -appInvisibleHeight);
            }
            // Moves the switcher back to its previous child.
            this.inputSwitcher.showPrevious();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // chatClosing is set first so the reader thread leaves its loop and releases its native
        // handle.
        chatClosing = true;
        this.unregisterConnectivityReceiver();
        // Pending heart and RTMP messages are dropped, and both handlers are set to null.
        this.heartHandler.removeCallbacksAndMessages(null);
        this.heartHandler = null;
        this.rtmpHandler.removeCallbacksAndMessages(null);
        this.rtmpHandler = null;
        if (this.liveChat != null && this.liveChat.getGiftQueue() != null) {
            this.liveChat.getGiftQueue().stopPlayback();
        }
        rightGiftView.cancelAnimations();
        leftGiftView.cancelAnimations();
        // Native gift, RTMP and SDL state is released before the chat fields are reset.
        GiftThread.onRelease();
        glView = null;
        RtmpWrapper.onRelease();
        SDLActivity.onRelease();
        releaseChat();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the native renderer on every stop, not only on destroy.
        AlphaRenderer.nativeDone();
    }

    public boolean initChatHandle() {
        // Returns true only when a new handle was opened. If a handle already exists, it logs an
        // error and returns false.
        boolean bRet = false;
        if (this.chatHandle != 0) {
            DebugLog.error("chatfms", "doInitChatFms with not empty handle = " + String.valueOf(this.chatHandle));
        } else {
            this.chatHandle = RtmpWrapper.ivp_rtmp_init();
            DebugLog.debug("chatfms", "get mChatFms_handle from rtmp_init(): " + String.valueOf(this.chatHandle));
            bRet = true;
        }

        return bRet;
    }

    public void connectChat() {
        if (this.chatHandle == 0) {
            DebugLog.error("chatfms", "doConnectChatFms with empty handle");
        } else {
            // The connect URL is the message server URL, a slash and the room id. The callback
            // descriptor "(ILjava/lang/String;)V" names a method that takes an int and a String
            // and returns void.
            String url = String.format("%s/%s", this.roomInfo.messageFmsUrl, this.roomInfo.roomId);
            this.chatState = IvpBaseLiveRoomActivity.ChatConnState.CHAT_CONN_CONNECTING;
            RtmpWrapper.ivp_rtmp_connect_chatfms(this.chatHandle, url, "chatfms_result_callback", "(ILjava/lang/String;)V", "chatfms_result_callback", "(ILjava/lang/String;)V", getUid(), CommonData
                    .getUserInfo(this).nickName, this.roomInfo.hostId, "view", this.roomInfo.roomId, 1, "1", "1", this.roomInfo.userMsg, this.roomInfo.verifyCode);
        }
    }

    private void startChatThread() {
        // Starts a reader only when none is recorded, so repeated code-0 messages do not start a
        // second one.
        if (this.chatThread == null) {
            this.chatThread = new Thread(new ChatFmsRunnable(this), "ChatFms_Thread");
            this.chatThread.start();
        }
    }

    protected void releaseChat() {
        // Does not release the native handle itself. The reader thread releases its own copy after
        // it sees chatClosing, and zeroing chatHandle blocks further sends.
        this.chatClosing = true;
        this.chatThread = null;
        this.chatHandle = 0;
        RtmpWrapper.setStreamInfoListener(null);
        RtmpWrapper.setChatFmsConnListener(null);
        RtmpWrapper.setChatServiceListener(null);
    }

    protected void hideLoadingView() {
        // Runs on the UI thread, so the player notification handled by RtmpHandler can call it;
        // the overlay slides a full screen width left in 100 ms, then is removed from layout.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator outAnim = ObjectAnimator.ofFloat(loadingView, "translationX",
                        0.0F, (float) (-IvpBaseLiveRoomActivity.this.getResources().getDisplayMetrics().widthPixels));
                outAnim.setDuration(100).setInterpolator(new AccelerateInterpolator());
                outAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        loadingView.setVisibility(View.GONE);
                    }
                });
                outAnim.start();
            }
        });
    }


    private void requestStreamInfo() {
        DebugLog.info("chatfms", "==> doGetStreamInfoForChatFms...");
        // Asks for stream info only while a handle is open and not closing, under the same lock as
        // sending.
        synchronized (this.chatLock) {
            if (this.chatHandle != 0 && !this.chatClosing) {
                RtmpWrapper.ivp_rtmp_getstreaminfo(this.chatHandle, CommonData.getUserInfo(this).uid);
            }
        }
    }

    public GiftSender getGiftSender() {
        return giftSender;
    }

    public LiveRoomInfo getRoomInfo() {
        return roomInfo;
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        /**
         * Finishes only when both network infos exist and neither is connected; if either info is
         * null, nothing happens.
         */
        @Override
        public void onReceive(Context context, Intent pintent) {
            if (pintent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) IvpBaseLiveRoomActivity.this.getSystemService("connectivity");
                NetworkInfo mNetworkInfonet = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo mNetworkInfowifi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (mNetworkInfonet != null && !mNetworkInfonet.isConnected() && mNetworkInfowifi != null && !mNetworkInfowifi.isConnected()) {
                    DebugLog.error("IvpBaseLiveRoomActivity", "==> disconnected");
                    IvpBaseLiveRoomActivity.this.showToast("网络连接已断开");
                    IvpBaseLiveRoomActivity.this.finish();
                }
            }

        }
    }

    /**
     * Runs chat control steps on the main thread. Codes: 0 start reader, 1 connect result in arg1,
     * 2 send talk text, 3 refresh audience, 32775 first image shown.
     */
    class RtmpHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                DebugLog.debug("IvpBaseLiveRoomActivity", "mRTMPHandler receive msg : " + msg.what);
                switch (msg.what) {
                    case 0:
                        IvpBaseLiveRoomActivity.this.startChatThread();
                        break;
                    case 1:
                        if (msg.arg1 > 0) {
                            if (IvpBaseLiveRoomActivity.this.isFinishing()) {
                                IvpBaseLiveRoomActivity.this.releaseChat();
                            } else {
                                // A success reply arriving in any state other than CONNECTING is
                                // logged and ignored.
                                if (IvpBaseLiveRoomActivity.this.chatState != IvpBaseLiveRoomActivity.ChatConnState.CHAT_CONN_CONNECTING) {
                                    DebugLog.error("chatfms", "==> recv conn success with error stat !!!");
                                    return;
                                }

                                IvpBaseLiveRoomActivity.this.chatState = IvpBaseLiveRoomActivity.ChatConnState.CHAT_CONN_SUCCESS;
                                DebugLog.info("chatfms", "==> ChatConnState.CHAT_CONN_SUCCESS");
                                // Stream info is requested 200 ms after success, and only if the
                                // activity is still running.
                                this.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!IvpBaseLiveRoomActivity.this.isFinishing()) {
                                            IvpBaseLiveRoomActivity.this.requestStreamInfo();
                                        }

                                    }
                                }, 200L);
                            }
                        } else {
                            DebugLog.error("chatfms", "==> ChatConnState.CHAT_CONN_FAILED");
                            // A failed connect releases the chat fields and retries up to 3 times
                            // with a new reader thread. After that the count resets and the state
                            // becomes CHAT_CONN_TIMEOUT.
                            IvpBaseLiveRoomActivity.this.releaseChat();
                            if (IvpBaseLiveRoomActivity.this.chatRetryCount < 3) {
                                ++IvpBaseLiveRoomActivity.this.chatRetryCount;
                                // releaseChat cleared the RTMP listeners; the retry needs them back
                                // to hear its own connect result.
                                RtmpWrapper.setChatFmsConnListener(IvpBaseLiveRoomActivity.this);
                                RtmpWrapper.setChatServiceListener(IvpBaseLiveRoomActivity.this);
                                RtmpWrapper.setStreamInfoListener(IvpBaseLiveRoomActivity.this);
                                IvpBaseLiveRoomActivity.this.startChatThread();
                            } else {
                                IvpBaseLiveRoomActivity.this.chatRetryCount = 0;
                                IvpBaseLiveRoomActivity.this.chatState = IvpBaseLiveRoomActivity.ChatConnState.CHAT_CONN_TIMEOUT;
                            }
                        }
                        break;
                    case 2:
                        String talkMessage = (String) msg.obj;
                        IvpBaseLiveRoomActivity.this.sendTalkMessage(talkMessage);
                        break;
                    case 3:
                        IvpBaseLiveRoomActivity.this.refreshAudience();
                        break;
                    case 32775:
                        DebugLog.debug("IvpBaseLiveRoomActivity", "==> [Notify]: IVP_IMAGE_SHOW_NOTIFY");
                        IvpBaseLiveRoomActivity.this.imageShowing = true;
                        IvpBaseLiveRoomActivity.this.hideLoadingView();
                        break;
                    default:
                        DebugLog.error("IvpBaseLiveRoomActivity", "==> not supported type what=" + Integer.toString(msg.what));
                }
            }

        }
    }

    /**
     * Opens and connects a chat handle, waits while connecting, then reads every 100 ms until the
     * reader stops, the chat closes or the activity finishes. A weak reference avoids pinning the
     * activity.
     */
    static class ChatFmsRunnable implements Runnable {
        private WeakReference<IvpBaseLiveRoomActivity> activityRef;
        private int handle = 0;

        public ChatFmsRunnable(IvpBaseLiveRoomActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            IvpBaseLiveRoomActivity activity = this.activityRef.get();
            if (activity != null) {
                if (activity.initChatHandle()) {
                    // Keeps its own copy of the handle, so it can release the handle it opened
                    // even after releaseChat zeroes the activity's field.
                    this.handle = activity.chatHandle;
                    activity.chatClosing = false;
                    activity.chatState = IvpBaseLiveRoomActivity.ChatConnState.CHAT_CONN_CONNECTING;
                    activity.connectChat();
                    DebugLog.info("chatfms", "==> doConnectChatFms()");
                }

                // Polls every 200 ms until the connect result moves chatState off CONNECTING, or
                // until closing or finishing.
                do {
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (activity.chatState == IvpBaseLiveRoomActivity.ChatConnState.CHAT_CONN_CONNECTING && !activity.chatClosing && !activity.isFinishing());

                int rt = 0;
                // Read results 0 and 1 keep the loop going; any other value ends it and is logged
                // as a disconnect.
                while ((rt == 0 || rt == 1) && !activity.chatClosing && !activity.isFinishing()) {
                    rt = RtmpWrapper.ivp_rtmp_read(this.handle);
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // The release runs under chatLock, so no send can use the handle at the same
                // moment.
                synchronized (activity.chatLock) {
                    RtmpWrapper.ivp_rtmp_release(this.handle);
                    this.handle = 0;
                }
                if (rt == 0 || rt == 1) {
                    DebugLog.debug("chatfms", "==> chatfms thread terminated");
                } else {
                    DebugLog.error("chatfms", "==> chatfms disconnected !!! rt = " + rt);
                }

            }
        }
    }

    private enum ChatConnState {
        CHAT_CONN_UNKNOWN,
        CHAT_CONN_CONNECTING,
        CHAT_CONN_SUCCESS,
        CHAT_CONN_FAILED,
        CHAT_CONN_TIMEOUT
    }

    /**
     * Each message 0 starts one PlayHeartThread, which schedules the next message 0, so hearts are
     * drawn one at a time until the activity finishes.
     */
    static class PlayHeartHandler extends Handler {
        private WeakReference<IvpBaseLiveRoomActivity> activityRef;

        public PlayHeartHandler(IvpBaseLiveRoomActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            IvpBaseLiveRoomActivity activity = activityRef.get();
            if (msg.what == 0) {
                PlayHeartHandler.PlayHeartThread thread = new PlayHeartHandler.PlayHeartThread(activity, this);
                thread.start();
            }

        }

        /**
         * Takes one heart id from the queue. If there is one, it sleeps 200 ms and then posts the
         * drawing to the heart layout, spacing queued hearts about 200 ms apart.
         */
        static class PlayHeartThread extends Thread {
            private WeakReference<IvpBaseLiveRoomActivity> activityRef;
            private WeakReference<PlayHeartHandler> handlerRef;

            public PlayHeartThread(IvpBaseLiveRoomActivity activity, PlayHeartHandler handler) {
                this.activityRef = new WeakReference<>(activity);
                this.handlerRef = new WeakReference<>(handler);
            }

            @Override
            public void run() {
                final IvpBaseLiveRoomActivity activity = this.activityRef.get();
                PlayHeartHandler handler = this.handlerRef.get();
                Integer heartId = activity.heartQueue.poll();

                if (heartId != null) {
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    final int tempHeartId = heartId;
                    activity.heartBreakLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.heartBreakLayout.addHeart(tempHeartId);
                        }
                    });
                    DebugLog.info("PlayHeartHandler", "drawableId " + heartId);
                }

                // With no heart queued the next look is 200 ms later, not at once.
                if (!activity.isFinishing()) {
                    handler.sendEmptyMessageDelayed(0, heartId == null ? 200L : 0L);
                }

            }
        }
    }

}
