/*
 * Runs a live video room: a native SDL player shows the host's stream while a native RtmpWrapper
 * handle keeps the chat connection, and panels handle gifts, guards, the egg hammer, free gifts
 * and the shake menu. onCreate builds the views and sends the enter-room request;
 * mEnterRoomHandler parses the reply, fills mRoomData and starts ChatFmsThread, which connects and
 * reads in a loop. Results reach mRtmpHandler through onFmsConnResult, which asks for stream info,
 * and onGetStreamInfo starts playback. The handle, the release flag and the connection state are
 * shared with that thread under lock. doChatroomExit and onRelease tear everything down.
 */
package com.welvidor.natives.zcommon.chatroom;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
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
import android.widget.Toast;

import com.welvidor.librtmpwrapper.RtmpWrapper;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.pay.IvpFirstChargeActivity;
import com.welvidor.natives.zcommon.BaseActivity2;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.IvpMallActivity;
import com.welvidor.natives.zcommon.IvpNewMissionActivity;
import com.welvidor.natives.zcommon.IvpWebViewActivity;
import com.welvidor.natives.zcommon.chatroom.adapter.ChatRoomTabAdapter;
import com.welvidor.natives.zcommon.chatroom.adapter.EmotionGridAdapter;
import com.welvidor.natives.zcommon.chatroom.entity.GiftInfo;
import com.welvidor.natives.zcommon.chatroom.fragment.room.HonorFragment;
import com.welvidor.natives.zcommon.chatroom.helper.GiftController;
import com.welvidor.natives.zcommon.chatroom.helper.TipDialogs;
import com.welvidor.natives.zcommon.chatroom.helper.WebScriptHelper;
import com.welvidor.natives.zcommon.chatroom.listener.JsInjector;
import com.welvidor.natives.zcommon.chatroom.ui.AudiencePanel;
import com.welvidor.natives.zcommon.chatroom.ui.CarEnterAnimation;
import com.welvidor.natives.zcommon.chatroom.ui.EggNumPopup;
import com.welvidor.natives.zcommon.chatroom.ui.GiftPanel;
import com.welvidor.natives.zcommon.chatroom.ui.GuardPanelView;
import com.welvidor.natives.zcommon.chatroom.ui.ReportDialog;
import com.welvidor.natives.zcommon.chatroom.ui.ShakeGuideView;
import com.welvidor.natives.zcommon.chatroom.ui.ShakePanel;
import com.welvidor.natives.zcommon.chatroom.ui.SharePopup;
import com.welvidor.natives.zcommon.chatroom.viewflow.ChgCircleFlowIndicator;
import com.welvidor.natives.zcommon.chatroom.viewflow.ViewFlow;
import com.welvidor.natives.zcommon.entity.ActivitiesInfo;
import com.welvidor.natives.zcommon.entity.FansRankEntity;
import com.welvidor.natives.zcommon.entity.GiftTrackBean;
import com.welvidor.natives.zcommon.entity.GuardUserInfo;
import com.welvidor.natives.zcommon.entity.RoomAudienceInfo;
import com.welvidor.natives.zcommon.entity.RoomUserInfo;
import com.welvidor.natives.zcommon.mobilegame.EggRequestManager;
import com.welvidor.natives.zcommon.mobilegame.EggView;
import com.welvidor.natives.zcommon.mobilegame.IvpFruitActivity;
import com.welvidor.natives.zcommon.mobilegame.RollerDialog;
import com.welvidor.natives.zcommon.ui.CustomDialog;
import com.welvidor.natives.zcommon.ui.DialogBuilder;
import com.welvidor.natives.zcommon.ui.HonorFansDialog;
import com.welvidor.natives.zcommon.ui.NumberCircleProgressBar;
import com.welvidor.natives.zcommon.ui.UserInfoDialog;
import com.welvidor.natives.zcommon.util.AnalyticsUtils;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.PrefsHelper;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.util.RequestSender.ResponseCallback;
import com.welvidor.natives.zcommon.util.RewardUtils;
import com.welvidor.natives.zcommon.util.ShakeDetector;
import com.welvidor.natives.zcommon.util.ShareHelper;
import com.welvidor.natives.zcommon.util.UnicodeUtils;
import com.welvidor.natives.zcommon.widget.ClearEditText;
import com.welvidor.natives.zcommon.widget.GiftTrackView;
import com.welvidor.natives.zcommon.widget.MarqueeTextView;
import com.welvidor.natives.zcommon.widget.XListView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.message.PushAgent;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.libsdl.app.AlphaRenderer;
import org.libsdl.app.GiftThread;
import org.libsdl.app.SDLActivity;
import org.libsdl.app.SDLSurface;
import org.xutils.common.util.LogUtil;

/**
 * One instance receives every callback the room needs: chat connection and service events, stream
 * info, request responses, private-message alerts, web view registration from the tab fragments,
 * the renderer callback and access to the pending gift queue. Panels and helpers get this instance
 * as their listener, so their results come back through onFetchResult and the interface methods
 * further down.
 */
public class RoomLayoutInitActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener, View.OnClickListener,
        RtmpWrapper.ChatFmsConnListener, RtmpWrapper.ChatServiceListener, RtmpWrapper.StreamInfoListener,
        RequestSender.ResponseListener, PrivateMessageListener, JsInjector, AlphaRenderer.b_2, GiftThread.GiftPlayStack {
    /**
     * Static, so isForeground can read it without an instance. onResume sets it and onPause clears
     * it. While it is false, mAudienceRunnable skips its audience refresh.
     */
    private static boolean bIsForeground = false;
    /**
     * Static copy of the key from the enter-room reply. It is also stored in
     * mRoomData.userSecretKey and passed to the god-wealth request built in reqGodWealth.
     */
    private static String mUserSecretKey;
    /**
     * Uid returned by the enter-room reply, used for the chat connection, guard purchases, the
     * guard list and the free-gift claim. mRoomData.userId is set separately, from the stored user
     * info in onCreate and again after a login.
     */
    private int mUid;
    private String mRoomId;
    private String mNickName;
    private String mHostNick;
    private String mHostAvatar;
    private ViewPager mViewPager;
    private AudiencePanel mAudiencePanel;

    private TextView mVideoBufferTip;
    private InputMethodManager mIME;
    /**
     * Base of every play URL. onGetStreamInfo, onDownMic and onChangeVideo all build
     * "fmsUrl/roomId/stream" from it, and onDownMic acts only when its rebuilt URL equals
     * mPlayUrl.
     */
    private String mFmsUrl;
    private int mHostId;
    /**
     * Base of the chat server address; dochatFmsConnect appends "/" and the room id.
     */
    private String mMessageFmsUrl;
    private int mHostLevel;
    /**
     * Sent with the chat connect call together with mUserData; both come from the enter-room
     * reply.
     */
    private String mVerifyCode;
    FrameLayout layoutContainer;
    private CarEnterAnimation mEnterAnimation;
    private GiftPanel mGiftPanel;
    /**
     * Message code for mGiftHandler. onGiftPlayOver sends the same value 1 to ask for the next
     * queued gift.
     */
    public final int MSG_GIFT_PLAY_OVER = 1;
    /**
     * onCreate replaces this initial vector with the queue owned by mRoomRecvMsg, so after that
     * both objects read and write one shared queue.
     */
    private Vector<GiftThread> mGiftPlayStack = new Vector<GiftThread>();
    /**
     * Gift runnable most recently started by mGiftHandler, or null when the queue was empty.
     */
    private Runnable mCurLuxuryGiftRunnable;
    private String mUserData;
    private String mUserMsg;
    private String mBadgeIds;
    public String[] giftName = new String[] { "\u5982\u6765\u8fdb\u573a\u624b\u673a\u7248.swf" };
    /**
     * Refreshed in onResume from the stored user info: true when its uid is above zero.
     */
    boolean hasLogin = false;
    /**
     * When true, the enter-room reply releases the current chat connection before a thread may
     * start, and connection success does not fetch stream info. A failed connection is not retried
     * with a new thread, and dochatFmsConnect leaves mRoomData.ready alone.
     */
    boolean loginInChatroom = false;
    /**
     * Set by doChatroomExit so onRelease does not run the exit a second time.
     */
    private boolean hasExitRoom = false;
    /**
     * Written both by ChatFmsThread and by mRtmpHandler on the main thread. The thread polls it
     * every 200 ms while it is CHAT_CONN_CONNECTING.
     */
    private ChatConnState mChatConnState = ChatConnState.CHAT_CONN_UNKOWN;
    /**
     * Zero-length array used only as a monitor. Sending a chat message, asking for stream info and
     * the thread's final release of its handle all hold it, so the handle is not released while
     * one of the others is using it.
     */
    private byte[] lock = new byte[0];
    /**
     * Per-room state passed to nearly every panel and helper. It is created in onCreate before any
     * view is built, so every init method may use it.
     */
    private RoomData mRoomData;
    /**
     * Hidden while a global-speaker message is being typed and shown again when that mode ends;
     * disabled while whispering.
     */
    private Button mFlyMsgBtn;

    private ClearEditText mEdtToolbarInput;
    private ImageView mIvClearContent;

    private RelativeLayout mEggsBar;

    /**
     * Shows free-gift progress. It is also the view on which the fast-gift repeat and the
     * free-gift ticks are posted, so removeCallbacks on it cancels them.
     */
    private NumberCircleProgressBar mFreeGiftProgressBar;

    /**
     * Shared singleton that holds the egg view, its dialog and both slide animations; onRelease
     * drops the static instance.
     */
    EggRequestManager mEggController = EggRequestManager.getInstance();

    /**
     * Seconds that one full hammer cycle lasts, taken from CommonData.getNextGuajiReward; the
     * cycle is split into ten equal steps.
     */
    private int mCurrentGainEggTime;
    /**
     * Step of the hammer cycle: 1 to 10 while filling, -1 before the first egg info arrives, and
     * -2 once a cycle has completed. Any negative value lets MSG_UPDATE_EGGS_INFO start a new
     * cycle.
     */
    private int mCurrentGainEggStep;
    private TextView mEggsNumText;
    private TextView mEggsProcess;

    private String mInitText = "";
    private int countTest = 0;
    /**
     * Time of the last back press that only showed the exit toast. A second press within 2000 ms
     * leaves the room.
     */
    private long exitTimeStampt = 0;

    /**
     * Attached to the tab pages and their web views, so any touch there closes the gift panel and
     * the emoticon panel. It returns false so the page still receives the touch. It ignores the
     * event, which lets hideHistoryTalkWebview call it with null.
     */
    private View.OnTouchListener tabTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mGiftPanel != null && mGiftPanel.getShow()) {
                mGiftPanel.hidePanel();
            }
            hideInputEmotion();
            return false;
        }
    };

    /**
     * Runs the luxury-gift queue on the main thread. Each MSG_GIFT_PLAY_OVER peeks at the first
     * queued GiftThread without removing it and starts it on a new thread named giftThread. On an
     * empty queue firstElement throws; the catch turns that into a null runnable and an error log.
     */
    private Handler mGiftHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Thread.currentThread().isInterrupted())
                return;
            DebugLog.debug("handler", "receive msg : " + msg.what);
            switch (msg.what) {
            case MSG_GIFT_PLAY_OVER:
                try {
                    mCurLuxuryGiftRunnable = (Runnable) mGiftPlayStack.firstElement();
                } catch (NoSuchElementException e) {
                    mCurLuxuryGiftRunnable = null;
                }
                if (mCurLuxuryGiftRunnable != null) {
                    DebugLog.debug("gift", "==> Playing pending gift runnable: " + ((GiftThread) mCurLuxuryGiftRunnable).getIndex());
                    new Thread(mCurLuxuryGiftRunnable, "giftThread").start();
                } else
                    DebugLog.error("gift", "==> no more gift to play...");
                break;
            default:
                DebugLog.error("handler", "==> Not Supported msg !!!");
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Handles the enter-room reply. what 0 closes the activity; what 1 carries the reply text. The
     * strings "1", "2" and "3" are treated as request failures and only show the network toast.
     * Otherwise the JSON is parsed: code 200 fills the room state and starts the chat connection,
     * and any other code shows the server message and finishes. Text that cannot be parsed stops
     * at the first catch, before initChatUser.
     */
    public Handler mEnterRoomHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after finish() are dropped.
            if (isFinishing())
                return;
            switch (msg.what) {
            case 0:
                finish();
                break;
            case 1:
                String data = (String) msg.obj;
                DebugLog.debug("RoomLayoutInitActivity", "EnterRoom resp received");
                if (data.equals("1") || data.equals("2") || data.equals("3")) {
                    Toast.makeText(RoomLayoutInitActivity.this, getString(R.string.imi_toast_common_net_error), Toast.LENGTH_LONG)
                            .show();
                } else {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(data);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        break;
                    }
                    // A reply without a code leaves ret at 0, which takes the error branch.
                    int ret = 0;
                    try {
                        ret = jsonObject.getInt("code");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (ret == 200) {
                        // Every getX below throws on a missing key, which skips the rest of this
                        // block. The code after the catch, such as starting the chat thread and
                        // InitEggs, still runs with whatever fields were set by then.
                        try {
                            jsonObject = jsonObject.getJSONObject("data");
                            mUserData = jsonObject.getString("userMsg");
                            JSONObject tempData = new JSONObject(mUserData);
                            mUid = jsonObject.getInt("uid");
                            mVerifyCode = jsonObject.getString("verifyCode");

                            // userMsg is itself a JSON string. Its msg field and optional
                            // userBadgeIds feed the car entrance animation.
                            mUserMsg = tempData.getString("msg");
                            if (tempData.has("userBadgeIds")) {
                                mBadgeIds = tempData.getString("userBadgeIds");
                            }

                            mHostNick = jsonObject.getString("zNickName");
                            // optString gives an empty string when hostAvatar is absent, unlike
                            // the required keys around it.
                            mHostAvatar = jsonObject.optString("hostAvatar");
                            mHostId = jsonObject.getInt("hostId");
                            mHostLevel = jsonObject.getInt("zLevel");
                            mRoomId = jsonObject.getString("roomId");
                            mFmsUrl = jsonObject.getString("fmsUrl");
                            mMessageFmsUrl = jsonObject.getString("messageFmsUrl");
                            // Any non-zero isFollow counts as already following the host.
                            isAttention = (jsonObject.getInt("isFollow") == 0) ? false : true;
                            mNickName = jsonObject.getString("nickName");
                            mUserSecretKey = jsonObject.getString("userSecretKey");
                            CommonData.setRichLevel(RoomLayoutInitActivity.this, jsonObject.getInt("richLevel"));
                            CommonData.setVipLevel(RoomLayoutInitActivity.this, jsonObject.getInt("vip"));

                            // Copies the host fields into mRoomData before reqGuardList and
                            // mRoomData.init, which read from it.
                            mRoomData.hostNick = mHostNick;
                            mRoomData.hostId = mHostId;
                            mRoomData.hostLevel = mHostLevel;
                            mRoomData.userSecretKey = mUserSecretKey;

                            DebugLog.info("RoomLayoutInitActivity", "mUserSecretKey received");

                            // Uses mRoomId and mUid assigned just above, so it must stay after
                            // those assignments. The answer comes back to onFetchResult as command
                            // 2110.
                            reqGuardList();

                            // Arguments for mRoomData.init: balance, private notice, room id and
                            // host identity.
                            Bundle arguments = new Bundle();
                            arguments.putLong("amount", jsonObject.getLong("amount"));
                            arguments.putString("privNotice", jsonObject.getString("privNotice"));
                            arguments.putString("roomId", jsonObject.getString("roomId"));
                            arguments.putInt("hostId", mHostId);
                            arguments.putString("hostNick", mHostNick);
                            mRoomData.init(RoomLayoutInitActivity.this, arguments, RoomLayoutInitActivity.this);

                            // Runs after mRoomData.hostNick is set, because it shows that
                            // nickname.
                            initLiveInfo();

                            // Empty or null image and animation paths from the server are replaced
                            // by fixed default locations, so the car animation has a base path.
                            CommonData.carPngUrl = jsonObject.getString("carPngFilePath");
                            CommonData.carSwfUrl = jsonObject.getString("carSwfFilePath");
                            if (CommonData.carPngUrl == null || CommonData.carPngUrl.equals("")) {
                                CommonData.carPngUrl = "http://static.media-cdn.example/ivp/images/car_show_mobile/png/";
                            }
                            if (CommonData.carSwfUrl == null || CommonData.carSwfUrl.equals("")) {
                                CommonData.carSwfUrl = "http://static.media-cdn.example/ivp/images/car_show_mobile/swf/";
                            }
                            // Re-seeds the chat web views now that the login state is known.
                            onUpdateMsg();

                            // Optional history of global speaker messages; addGlobalSpeakerHistory
                            // parses it off the main thread.
                            JSONArray globalMsgArray = jsonObject.optJSONArray("broadcastListNew");
                            if (globalMsgArray != null) {
                                addGlobalSpeakerHistory(globalMsgArray);
                            }

                            // Spins the host avatar until the first video frame arrives.
                            // Notification 32775 on mRtmpHandler, or a host mic-down, removes it.
                            showHostAvatarAnim();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Before a new thread starts, a previous connection is released so its
                        // thread sees the cleared handle and stops.
                        if (loginInChatroom)
                            dochatFmsRel();
                        // Only one chat thread is started. dochatFmsRel sets mchatfmsThread to
                        // null, which allows a later restart.
                        if (mchatfmsThread == null) {
                            mchatfmsThread = new ChatFmsThread(RoomLayoutInitActivity.this);
                            mchatfmsThread.start();
                        }
                        // Builds the egg view and asks for egg info now that the user state is
                        // known.
                        InitEggs();
                        // Command 2179 asks for the free-gift status of a logged-in user;
                        // onFetchResult passes its data to handleQueryFreeGiftStatus.
                        if (mRoomData.userId > 0) {
                            String json = ProtocolUtils.buildUserIdJson(mRoomData.userId).toString();
                            RequestSender.getInstance(RoomLayoutInitActivity.this, RoomLayoutInitActivity.this).sendRequest(2179, json, 0, null);
                        }

                        // The festival timer (command 2161) is requested only for logged-in users
                        // and only when fromType is not 1114.
                        if (ProtocolUtils.fromType != 1114 && mRoomData.userId > 0)
                            reqFestivalTimer();
                    } else {
                        DebugLog.error("RoomLayoutInitActivity", String.format("==> doEnterRoom ret = %d", ret));
                        try {
                            Toast.makeText(RoomLayoutInitActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                    // Runs for code 200 and for error codes alike, resetting the chat target to
                    // everyone.
                    initChatUser();
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Main-thread handler for JavaScript clicks and festival polling. onRelease clears it, which
     * also stops the 2191 repeat.
     */
    private Handler webViewHandler = new Handler();

    private boolean isUserActionBarShow = false;

    /**
     * Whether the user follows the host. attentionHandler flips it after a successful follow or
     * unfollow, and onUserInfoAction and onActivityResult also set it.
     */
    private boolean isAttention = false;

    /**
     * Receives follow results posted from requestAttention's callback: what 0 for an empty reply,
     * what 3 with the reply text.
     */
    private Handler attentionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String retData = null;
            switch (msg.what) {
            case 0:
                showToast(getString(R.string.imi_toast_common_net_error));
                break;
            case 3:
                retData = (String) msg.obj;
                DebugLog.debug("RoomLayoutInitActivity", String.format("==> SetAttention OK: %s", retData));
                JSONObject jsonObject = null;
                int ret;
                try {
                    jsonObject = new JSONObject(retData);
                    ret = jsonObject.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
                if (ret == 200) {
                    // The request was chosen from the old value (1025 to follow, 1026 to
                    // unfollow), so success means the state is now the opposite.
                    isAttention = !isAttention;
                    // 更新数据
                    updateHostInfoStatus(isAttention);

                    showToast(isAttention ? R.string.imi_string_attention_on_toast : R.string.imi_string_attention_off_toast);
                } else {
                    String msgText = "";
                    try {
                        msgText = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DebugLog.debug("RoomLayoutInitActivity", String.format("==> SetAttention: %d | %s", ret, msgText));
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Hour and minute stamp placed in each outgoing chat message, e.g. 21:05.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    public boolean isGiftNumDlgShow = false;

    /**
     * Native chat handle; 0 means none. It is volatile because ChatFmsThread compares its own copy
     * with this field to learn that it was released or replaced.
     */
    private volatile int chatfms_handle = 0;
    /**
     * Null when no chat thread is considered running; dochatFmsRel sets it to null.
     */
    private Thread mchatfmsThread;
    /**
     * Reconnect attempts after failures, reset to 0 once three have been used.
     */
    private int mchatFmsReconCount;
    /**
     * Set by dochatFmsRel and cleared by a new ChatFmsThread after it gets a handle. While it is
     * set, sends and stream-info requests are refused and the reading loop stops.
     */
    private volatile boolean bchatfmsReleasing = false;
    private boolean bChatFMSConnected = false;

    /**
     * Message codes for mRtmpHandler. Each handler reads only its own messages, so
     * MSG_CHATFMS_CONNINFO and MSG_GIFT_PLAY_OVER can share the value 1.
     */
    public final int MSG_CHATFMS_CONNINFO = 1;
    public final int MSG_RED5_CONNINFO = 2;
    public final int MSG_LOAD_FINISHED = 10;
    public final int MSG_LOAD_UNFINISHED = 11;
    public final int MSG_OPEN_ERROR = 12;
    public final int MSG_OPEN_OK = 13;
    public final int MSG_SEEK_UPDATE = 30;

    /**
     * Main-thread handler for chat connection results from onFmsConnResult and for player
     * notifications. The SDL player is created with this handler in addVideoSurface.
     */
    private Handler mRtmpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Thread.currentThread().isInterrupted())
                return;
            DebugLog.debug("RoomLayoutInitActivity", "mRtmpHandler receive msg : " + msg.what);
            switch (msg.what) {
            case MSG_CHATFMS_CONNINFO:
                // arg1 above zero means the chat server accepted the connection.
                if (msg.arg1 > 0) {
                    // If the room is closing, the new connection is released at once.
                    if (isFinishing()) {
                        dochatFmsRel();
                        break;
                    }
                    // Success is accepted only while a connect is in progress; any other state
                    // means this result is stale.
                    if (mChatConnState != ChatConnState.CHAT_CONN_CONNECTING) {
                        DebugLog.error("chatfms", "==> recv conn success with error stat !!!");
                        break;
                    }
                    mChatConnState = ChatConnState.CHAT_CONN_SUCCESS;
                    DebugLog.info("chatfms", "==> ChatConnState.CHAT_CONN_SUCCESS");
                    if (!loginInChatroom) {
                        // Stream info and the private notice are requested 200 ms after success,
                        // and only if the activity is still open.
                        mRtmpHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    dochatFmsGet();
                                    doshowPriNotice();
                                }
                            }
                        }, 200);
                    }
                } else {
                    // On failure the handle is released and up to three new threads are started.
                    // With the counter at 0, 1 and 2 a new attempt runs. The fourth failure resets
                    // the counter and marks the state as timed out without retrying.
                    DebugLog.error("chatfms", "==> ChatConnState.CHAT_CONN_FAILED");
                    dochatFmsRel();
                    // 重连最多3次
                    if (mchatFmsReconCount < 3) {
                        mchatFmsReconCount++;
                        // dochatFmsRel has just set mchatfmsThread to null, so this check blocks
                        // the retry only when loginInChatroom is true.
                        if (!loginInChatroom && mchatfmsThread == null) {
                            // dochatFmsRel cleared the listeners; the new connection needs them.
                            RtmpWrapper.setStreamInfoListener(RoomLayoutInitActivity.this);
                            RtmpWrapper.setChatFmsConnListener(RoomLayoutInitActivity.this);
                            RtmpWrapper.setChatServiceListener(RoomLayoutInitActivity.this);
                            mchatfmsThread = new ChatFmsThread(RoomLayoutInitActivity.this);
                            mchatfmsThread.start();
                        }
                    } else {
                        mchatFmsReconCount = 0;
                        mChatConnState = ChatConnState.CHAT_CONN_TIMEOUT;
                    }
                }
                break;
            case MSG_LOAD_FINISHED:
            case MSG_LOAD_UNFINISHED:
            case MSG_OPEN_ERROR:
                break;
            case MSG_OPEN_OK:
                DebugLog.debug("RoomLayoutInitActivity", "handleMessage MSG_OPEN_OK");
                break;
            case MSG_SEEK_UPDATE:
                DebugLog.debug("RoomLayoutInitActivity", "handleMessage MSG_SEEK_UPDATE");
                break;
            case 32775: // IVP_IMAGE_SHOW_NOTIFY
                DebugLog.debug("RoomLayoutInitActivity", "==> [Notify]: IVP_IMAGE_SHOW_NOTIFY");
                // Half a second after the first frame, the buffering tip, the avatar animation and
                // the placeholder background are removed and the host bar is shown.
                mRtmpHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVideoBufferTip.setVisibility(View.INVISIBLE);
                        HideHostAvatarAnim();
                        showHostInfo();
                        mSDLSurface.setBackgroundDrawable(null);
                    }
                }, 500);
                // 首次出画面时播放进场动画
                if (!bMediaConn) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mEnterAnimation = new CarEnterAnimation(RoomLayoutInitActivity.this, layoutContainer, mRoomData);
                            mEnterAnimation.enterRoom(mUserMsg, mBadgeIds, mNickName, mUid);
                        }
                    });
                }
                // Set after the check, so later frame notifications skip the entrance animation.
                bMediaConn = true;
                break;
            default:
                DebugLog.error("RoomLayoutInitActivity", "==> not supported type what=" + Integer.toString(msg.what));
                break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * True once a video frame has been shown; it guards the one-time entrance animation.
     */
    private boolean bMediaConn = false;
    private String g_chatFMS_Url = "";
    /**
     * Checked by onParticipantJoined before it counts a join.
     */
    private boolean isSetAud = true;

    /**
     * Emoticons per page in the picker; the page counts and the index math all use it.
     */
    private int qv_pageEmoNum = 18;

    private boolean mbShowInput = false; // 是否正在显示输入法
    private boolean mIsEmoShow = false; // 当前表情界面是否显示

    /**
     * True while the toolbar is in global-speaker mode, which shake action 4 sets. In this mode
     * the send button sends a paid broadcast instead of a chat message.
     */
    private boolean mIsSendGlobalSpeakerMsgFlag;

    // 处理信息输入栏 切换表情和键盘
    private Handler qv_sendMsgHdl = new Handler() {
        // Each case re-posts itself or a follow-up step with a 100 ms delay, so it acts after the
        // keyboard has opened or closed.
        public void handleMessage(Message m) {
            switch (m.what) {
            case 0:
                // Waits until the root layout is taller than CommonData.screenHeight / 10 before
                // hiding the emoticon panel; until then it re-posts itself every 100 ms, so if
                // that height is never reached the message keeps re-posting for as long as the
                // handler lives.
                if (mRoomData.rootLayout.getHeight() > CommonData.screenHeight / 10) { // 关闭表情输入界面
                    mLlToolbarEmoflipView.setVisibility(View.GONE);
                } else {
                    qv_sendMsgHdl.sendEmptyMessageDelayed(0, 100);
                }
                break;
            case 1:
                // Case 1 focuses the input and shows the keyboard; case 2 then forces the keyboard
                // again 100 ms later.
                showInputMethod(); // 给editText 显示焦点
                qv_sendMsgHdl.sendEmptyMessageDelayed(2, 100);
                break;
            case 2: // 显示键盘
                mbShowInput = true;
                mIME.showSoftInput(mLlToolbarInput, InputMethodManager.SHOW_FORCED);
                break;
            case 3:
                // Case 3 mirrors case 0: it waits for the same height test and then opens the
                // emoticon panel on its first page.
                if (mRoomData.rootLayout.getHeight() > CommonData.screenHeight / 10) { // 打开表情输入界面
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

    private TextView mTvFastGiftGold;
    /**
     * One listener for every toolbar control, dispatched by view id.
     */
    private View.OnClickListener qv_Toolbar_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.input_chat_send_button:
                // A negative userId is a guest. 2333 is the request code onActivityResult uses to
                // resume after a login.
                if (mRoomData.userId < 0) {
                    showLoginPromptDlg(2333);
                    break;
                }
                // When talking to everyone, talkWithUser switches to the public tab and turns
                // whisper mode off before sending.
                if (bTalk2All && !mIsSendGlobalSpeakerMsgFlag) {
                    talkWithUser(false, 0);
                }
                if (mRoomData.chatUser == null)
                    break;

                String text = mEdtToolbarInput.getText().toString().trim();
                if ("".equals(text)) {
                    showToast(getString(R.string.imi_const_tip_talk_msg_notempty));
                    break;
                }
                mIME.hideSoftInputFromWindow(mEdtToolbarInput.getWindowToken(), 0); // 发送消息隐藏键盘
                mbShowInput = false;
                // A negative chat target id is refused with a hint.
                if (mRoomData.chatUser.getId() < 0) {
                    showToast(getString(R.string.imi_const_tip_taklfist));
                    break;
                }
                if (mRoomData.isTooLong(text)) {
                    showToast(getString(R.string.imi_const_tip_toomany_letters));
                    hideShowingMsgWebView();
                    break;
                }
                // The input is cleared only after every check has passed, so a refused message
                // stays editable.
                mEdtToolbarInput.setText("");

                // 喇叭
                if (mIsSendGlobalSpeakerMsgFlag) {
                    // Preferences file named after the class. The confirm dialog's checkbox stores
                    // global_speaker, and once it is true the dialog is skipped.
                    SharedPreferences sharedPref = getSharedPreferences(RoomLayoutInitActivity.class.getSimpleName(), Context.MODE_PRIVATE);
                    if (!sharedPref.getBoolean("global_speaker", false)) {
                        showGlobalSpeakerDialog(text, sharedPref);
                    } else {
                        clearGlobalSpeakerText();
                        sendGlobalSpeakerRequest(text);
                    }
                    hideGlobalSpeakerPanel();
                    mIsSendGlobalSpeakerMsgFlag = false;
                    mFlyMsgBtn.setVisibility(View.VISIBLE);
                } else {
                    // Sends through the chat handle, then starts the poll that closes the emoticon
                    // panel.
                    qv_sendMsg(mRoomData.formatMessage(text));
                    qv_sendMsgHdl.sendEmptyMessageDelayed(0, 100);
                }
                hideInputEmotion();
                hideShowingMsgWebView();
                break;
            case R.id.editText_input:
                if (mIsEmoShow) {
                    hideInputEmotion();
                }
                showInputMethod(); // 显示键盘
                break;
            case R.id.imgbtn_smile: // 表情
                // Toggles the emoticon panel. Opening it keeps focus on the input but hides the
                // keyboard.
                mIsEmoShow = !mIsEmoShow;
                if (mIsEmoShow) {
                    mbShowInput = false;
                    mEdtToolbarInput.requestFocus();
                    mIME.hideSoftInputFromWindow(mEdtToolbarInput.getWindowToken(), 0);
                    mLlToolbarEmoflipView.setVisibility(View.VISIBLE);
                } else {
                    mLlToolbarEmoflipView.setVisibility(View.GONE);
                }
                break;

            case R.id.fly_msg_btn:
                // Until fly_msg_show_tips is stored as true, the tip dialog appears and receives
                // the typed text; the input is cleared first.
                String msgText = mEdtToolbarInput.getText().toString();
                SharedPreferences sharedPref = getSharedPreferences(RoomLayoutInitActivity.class.getSimpleName(), Context.MODE_PRIVATE);
                if (!sharedPref.getBoolean("fly_msg_show_tips", false)) {
                    mEdtToolbarInput.setText("");
                    showFlyMsgTipDialog(msgText, sharedPref);
                } else if (!TextUtils.isEmpty(msgText)) {
                    mEdtToolbarInput.setText("");
                    SendFlyScreenToServer(msgText);
                } else {
                    showToast(getString(R.string.imi_const_tip_fly_msg_notempty));
                }
                break;

            // Returns the target to everyone: clears text and hint, resets chatUser and ends
            // whisper mode.
            case R.id.iv_clear_content:
                mEdtToolbarInput.setText("");
                mEdtToolbarInput.setHint("");
                bTalk2All = true;
                resetChatUser();
                mIvClearContent.setVisibility(View.INVISIBLE);
                mFlyMsgBtn.setEnabled(true);
                mRoomData.isWhisper = false;
                break;
            case R.id.send_gift_btn:
                // 关闭表情界面
                if (mIsEmoShow) {
                    mIsEmoShow = false;
                    mLlToolbarEmoflipView.setVisibility(View.GONE);
                }
                mIME.hideSoftInputFromWindow(mEdtToolbarInput.getWindowToken(), 0); // 隐藏键盘
                mbShowInput = false;
                // mGiftPanel can still be null while gift data loads, so a loading toast is shown
                // instead.
                if (mGiftPanel != null)
                    mGiftPanel.showPanel();
                else
                    showToast(getString(R.string.toast_gift_loading_tip));
                break;
            }
        }
    };

    // 是否显示发送礼物界面
    private boolean qv_isGiftShow = false;

    private ViewFlow qv_input_emo_viewflow;

    private LinearLayout mLlToolbarInput;

    private LinearLayout mLlToolbarEmoflipView;

    /**
     * True when messages go to everyone. It becomes false after a user is chosen in
     * onUserInfoAction, which also shows the clear icon.
     */
    private boolean bTalk2All = true;

    /**
     * One list of drawable ids per picker page: standard pages first, VIP pages after them.
     */
    private ArrayList<List<Integer>> mExpressionIconArray = new ArrayList<List<Integer>>();

    private boolean is_giftViewShow = false;

    /**
     * Callbacks from the egg view: charge opens payment, a result queues a prize popup, and
     * dismiss slides the view out.
     */
    private EggView.EggListener mEggViewListener = new EggView.EggListener() {
        @Override
        public void onCharge() {

            if (mRoomData.userId < 0) {
                showLoginPromptDlg(2333);
            } else {
                doPay(mRoomData.roomId);
            }
        }

        @Override
        public void onResult(int resultType, int lotteryData) {
            updateGiftGoldBean();

            mEggsNumText.setText(CommonData.hammerCount + "");

            DebugLog.error("RoomLayoutInitActivity", "****json return result***\n" + "resultType=" + resultType + " lotteryData=" + lotteryData);
            // Type 0 results are not shown. Each other result becomes one DelayedMessageTask, and
            // count rises with it so both stay equal.
            if (resultType != 0) {

                count++;
                threads.add(new DelayedMessageTask(popHandler, resultType, lotteryData));

                Message msg = new Message();
                msg.what = 101;
                popHandler.sendMessage(msg);
            }
        }

        @Override
        public void onDismiss() {
            hideWebview();
        }
    };

    /**
     * Queued prize popups, played in order; threadFinishedCount is the index of the next one to
     * start.
     */
    List<DelayedMessageTask> threads = new ArrayList<DelayedMessageTask>();
    private int threadFinishedCount = 0;

    // 第一次进入弹出框，第二次点击的时候需要等到上一次动画执行完成后才能执行。
    private int count = 0;

    /**
     * Shows prize popups one at a time. 101 starts the next queued task if it has not started. The
     * task posts 102, which shows the popup and schedules 103 one second later; 103 closes it,
     * advances the index and sends 101 again. Example with two quick results: the second 101 finds
     * task 0 already started and does nothing, and task 1 starts when task 0's popup closes.
     */
    Handler popHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 101:
                // Returns when the list holds more tasks than count records.
                if (threads.size() > count) {
                    return;
                }

                // Every queued popup has already been shown.
                if (threads.size() <= threadFinishedCount) {
                    return;
                }

                if (!threads.get(threadFinishedCount).started) {
                    new Thread(threads.get(threadFinishedCount)).start();
                }

                break;
            case 102:
                // 打开弹出框
                mAwardPopup.show(RoomLayoutInitActivity.this, msg.arg1, msg.arg2);
                Message msg1 = popHandler.obtainMessage(103, null);
                popHandler.sendMessageDelayed(msg1, 1000);
                break;
            case 103:
                // 关闭弹出框
                if (threads.size() >= threadFinishedCount) {
                    threadFinishedCount = threadFinishedCount + 1;
                    mAwardPopup.scaleAnim.cancel();
                    mAwardPopup.popup.dismiss();
                    Message msg2 = new Message();
                    msg2.what = 101;
                    sendMessage(msg2);
                }
                break;
            default:
                break;
            }
        }
    };

    int sendNum = 0;
    List countList = new LinkedList<String>();

    /**
     * 分享结果监听器.
     */
    IUiListener qqShareListener = new IUiListener() {
        // Share result callbacks passed to the share helpers. All three bodies are empty, so share
        // results are ignored.
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError e) {
        }

    };

    /**
     * Message codes for mEggHandler.
     */
    private final int MSG_ADD_EGGS_PROCESS = 0;
    private final int MSG_UPDATE_EGGS_INFO = 1;
    private final int MSG_EGGS_NET_ERROR = 2;
    private final int MSG_ADD_EGGS_RESULT = 3;

    /**
     * Drives the free hammer bar: ten timed steps, then an egg-info request, then a decision
     * whether to start again.
     */
    private Handler mEggHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_ADD_EGGS_PROCESS:

                // Each step waits a tenth of the cycle. With mCurrentGainEggTime 60 the delay is
                // 60 * 1000 / 10 = 6000 ms, so all ten images take one minute. Steps 1 to 9 change
                // the image and send MSG_ADD_EGGS_PROCESS again, which schedules the next step.
                mEggHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            mCurrentGainEggStep++;
                            if (mCurrentGainEggStep == 1) {
                                mEggsProcess.setBackgroundResource(R.drawable.ivp_common_egg_hamer_1);
                                mEggHandler.sendEmptyMessage(MSG_ADD_EGGS_PROCESS);
                                DebugLog.debug("RoomLayoutInitActivity", "MSG_ADD_EGGS_PROCESS 1");
                            } else if (mCurrentGainEggStep == 2) {
                                mEggsProcess.setBackgroundResource(R.drawable.ivp_common_egg_hamer_2);
                                mEggHandler.sendEmptyMessage(MSG_ADD_EGGS_PROCESS);
                                DebugLog.debug("RoomLayoutInitActivity", "MSG_ADD_EGGS_PROCESS 2");
                            } else if (mCurrentGainEggStep == 3) {
                                mEggsProcess.setBackgroundResource(R.drawable.ivp_common_egg_hamer_3);
                                mEggHandler.sendEmptyMessage(MSG_ADD_EGGS_PROCESS);
                                DebugLog.debug("RoomLayoutInitActivity", "MSG_ADD_EGGS_PROCESS 3");
                            } else if (mCurrentGainEggStep == 4) {
                                mEggsProcess.setBackgroundResource(R.drawable.ivp_common_egg_hamer_4);
                                mEggHandler.sendEmptyMessage(MSG_ADD_EGGS_PROCESS);
                                DebugLog.debug("RoomLayoutInitActivity", "MSG_ADD_EGGS_PROCESS 4");
                            } else if (mCurrentGainEggStep == 5) {
                                mEggsProcess.setBackgroundResource(R.drawable.ivp_common_egg_hamer_5);
                                mEggHandler.sendEmptyMessage(MSG_ADD_EGGS_PROCESS);
                                DebugLog.debug("RoomLayoutInitActivity", "MSG_ADD_EGGS_PROCESS 5");
                            } else if (mCurrentGainEggStep == 6) {
                                mEggsProcess.setBackgroundResource(R.drawable.ivp_common_egg_hamer_6);
                                mEggHandler.sendEmptyMessage(MSG_ADD_EGGS_PROCESS);
                                DebugLog.debug("RoomLayoutInitActivity", "MSG_ADD_EGGS_PROCESS 6");
                            } else if (mCurrentGainEggStep == 7) {
                                mEggsProcess.setBackgroundResource(R.drawable.ivp_common_egg_hamer_7);
                                mEggHandler.sendEmptyMessage(MSG_ADD_EGGS_PROCESS);
                                DebugLog.debug("RoomLayoutInitActivity", "MSG_ADD_EGGS_PROCESS 7");
                            } else if (mCurrentGainEggStep == 8) {
                                mEggsProcess.setBackgroundResource(R.drawable.ivp_common_egg_hamer_8);
                                mEggHandler.sendEmptyMessage(MSG_ADD_EGGS_PROCESS);
                                DebugLog.debug("RoomLayoutInitActivity", "MSG_ADD_EGGS_PROCESS 8");
                            } else if (mCurrentGainEggStep == 9) {
                                mEggsProcess.setBackgroundResource(R.drawable.ivp_common_egg_hamer_9);
                                mEggHandler.sendEmptyMessage(MSG_ADD_EGGS_PROCESS);
                                DebugLog.debug("RoomLayoutInitActivity", "MSG_ADD_EGGS_PROCESS 9");
                            } else if (mCurrentGainEggStep == 10) {
                                mEggsProcess.setBackgroundResource(R.drawable.ivp_common_egg_hamer_10);
                                // -2 ends the cycle. Egg info is then requested on this handler
                                // instead of scheduling another step.
                                mCurrentGainEggStep = -2;
                                mEggController.requestEggInfo(RoomLayoutInitActivity.this, 1, mEggHandler);
                                DebugLog.debug("RoomLayoutInitActivity", "MSG_ADD_EGGS_PROCESS 10");
                            }
                        }
                    }
                }, mCurrentGainEggTime * 1000 / 10);

                break;
            case MSG_UPDATE_EGGS_INFO:

                DebugLog.debug("RoomLayoutInitActivity", "mLeftGainEggNum =" + CommonData.leftGainEggNum + " ,mCurrentGainEggStep ="
                        + mCurrentGainEggStep);

                // No free hammers are left, so the bar stays visible on the full image. The toast
                // appears only right after a completed cycle (-2).
                if (com.welvidor.natives.zcommon.CommonData.leftGainEggNum <= 0) {
                    mEggsBar.setVisibility(View.VISIBLE);
                    // 砸蛋次数使用完了
                    mEggsProcess.setBackgroundResource(R.drawable.ivp_common_egg_hamer_10);
                    if (mCurrentGainEggStep == -2)
                        showToast(getString(R.string.imi_egg_free_hamer_collar_end));
                    return;
                } else {
                    // A new cycle starts only from a negative step, so info that arrives mid-cycle
                    // does not restart it. A reward time of 0 or less leaves the bar on the empty
                    // image.
                    if (mCurrentGainEggStep < 0) {
                        mEggsBar.setVisibility(View.VISIBLE);
                        mCurrentGainEggStep = 0;
                        mEggsProcess.setBackgroundResource(R.drawable.ivp_common_egg_hamer_0);
                        mCurrentGainEggTime = CommonData.getNextGuajiReward();

                        if (mCurrentGainEggTime > 0) {
                            mEggHandler.sendEmptyMessage(MSG_ADD_EGGS_PROCESS);
                            DebugLog.debug("RoomLayoutInitActivity", "MSG_ADD_EGGS_PROCESS 0");
                        }

                    }
                }

                break;
            case MSG_ADD_EGGS_RESULT:
                String data1 = (String) msg.obj;
                DebugLog.debug("RoomLayoutInitActivity", "==> ADD_EGGS return: data = " + data1);
                // The strings "1", "2" and "3" are treated as failed requests and ignored.
                if (data1.equals("1") || data1.equals("2") || data1.equals("3")) {
                    DebugLog.debug("RoomLayoutInitActivity", "[notifyUserActivity] error! = " + data1);
                    return;
                }

                JSONObject josnobject1;
                try {
                    josnobject1 = new JSONObject(data1);
                    String code = josnobject1.getString("code");
                    if (code.equals("200")) {
                        josnobject1 = josnobject1.getJSONObject("data");
                        int result = josnobject1.getInt("result");
                        // result 0 means nothing was granted, so no free hammers remain; otherwise
                        // both totals come from the reply.
                        if (result == 0) {
                            CommonData.leftGainEggNum = 0;
                        } else {
                            CommonData.hammerCount = josnobject1.getInt("totalTimes");
                            CommonData.leftGainEggNum = josnobject1.getInt("reqTimesLeft");
                        }
                        mEggController.eggView.updateHammerText();
                        // update count
                        mEggsNumText.setText(CommonData.hammerCount + "");

                        // A second later the updated counts decide whether another cycle starts.
                        mEggHandler.sendEmptyMessageDelayed(MSG_UPDATE_EGGS_INFO, 1000);
                    }
                } catch (JSONException e) {
                    DebugLog.debug("RoomLayoutInitActivity", "[notifyUserActivity] json exception!");
                    e.printStackTrace();
                }

                break;
            default:
                break;
            }
        }
    };

    /**
     * Carries fly-screen replies to the main thread: what 0 for an empty reply, what 1 with the
     * reply text.
     */
    private Handler mFlyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // 网络错误
                showToast(getString(R.string.imi_toast_common_net_error));
                break;
            case 1:
                String response = (String) msg.obj;
                handleFlyOrGlobalMsgResult(response);
                break;

            default:
                break;
            }
        }
    };

    // 观众席的延迟请求
    private Handler mAudienceHandler = new Handler();
    /**
     * Set when a refresh was skipped because the audience tab was hidden, so the next tick
     * refreshes anyway.
     */
    private boolean mAudienceDelayReq = false;
    /**
     * Refreshes the audience every 30 seconds while in the foreground. On the audience tab (index
     * 2) each tick refreshes with mode 0. Elsewhere ticks alternate: the first only sets
     * mAudienceDelayReq, and the next refreshes with mode 1 and clears it, so a hidden list
     * updates about once a minute. The runnable re-posts itself on every run, and onRelease
     * removes it.
     */
    private Runnable mAudienceRunnable = new Runnable() {
        @Override
        public void run() {
            if (bIsForeground) {
                if (mViewPager.getCurrentItem() != 2 && !mAudienceDelayReq) { // 观众席不在当前页面,
                                                                              // 设置标志位并忽略此次请求
                    mAudienceDelayReq = true;
                } else {
                    mAudienceDelayReq = false;
                    mAudiencePanel.resetPaging();
                    mAudiencePanel.requestAudience(0, 1, mViewPager.getCurrentItem() == 2 ? 0 : 1);
                }
            }
            mAudienceHandler.postDelayed(this, 30000);
        }
    };
    /**
     * Guards of this room, filled from command 2110 and handed to the guard panel; isInGuardList
     * searches it.
     */
    private ArrayList<GuardUserInfo> mGuardUserList = new ArrayList<GuardUserInfo>();
    /**
     * Receives the god-wealth seconds from command 2124 and shows them on the gift panel, which
     * must exist by then.
     */
    private Handler mGodWealthHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int timer = (Integer) msg.obj;
            mGiftPanel.showGodWealthTimer(timer);
        }
    };

    /**
     * Mall version from command 2181. It is compared with the stored mallRed value to decide the
     * shake red dot.
     */
    private String mMallNew = "";
    /**
     * Activities for shake actions 5 and 6, which open entries 0 and 1.
     */
    private List<ActivitiesInfo> mActivitiesInfosList = new ArrayList<ActivitiesInfo>();
    /**
     * Free-gift progress in percent. It rises by 5 every 9 seconds and resets to 0 at 100.
     */
    private int mFreeGiftPocessProgress;

    /**
     * Gift sent by the fast-gift button. 1921 is the default, shown with the rose image and the
     * free-gift bar; onSetFastGift replaces the id, the count and the source flag.
     */
    private int mfastGiftId = 1921;
    private int mfastGiftNum = 1;
    private int mIsFromStore = 1;
    /**
     * A single tap sends the fast gift once with the repeat flag false.
     */
    private View.OnClickListener mFastGiftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            DebugLog.debug("RoomLayoutInitActivity", "mFastGiftClickListener:");
            if (mGiftPanel != null) {
                mGiftPanel.sendGift(mfastGiftId, mfastGiftNum, mIsFromStore, false);
            } else {
                showToast(R.string.toast_gift_loading_tip);
            }

        }
    };
    /**
     * A long press shows the balance and starts sending every second after 100 ms. Returning true
     * keeps the tap listener from also firing.
     */
    private View.OnLongClickListener mFastGiftLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View arg0) {
            DebugLog.debug("RoomLayoutInitActivity", "mFastGiftLongClickListener:");
            mTvFastGiftGold.setVisibility(View.VISIBLE);
            mFastClickLongClick = true;
            mFreeGiftProgressBar.postDelayed(mFastGiftRunnable, 100);
            return true;
        }
    };
    /**
     * True while a long-press repeat runs; the touch listener clears it on ACTION_UP.
     */
    private boolean mFastClickLongClick;

    /**
     * Repeat step of the long press. It sends with the repeat flag true and re-posts itself every
     * 1000 ms until the finger lifts. If the gift panel is missing, it shows the loading toast and
     * stops repeating.
     */
    private Runnable mFastGiftRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                if (mGiftPanel != null) {
                    mGiftPanel.sendGift(mfastGiftId, mfastGiftNum, mIsFromStore, true);
                    mFreeGiftProgressBar.postDelayed(this, 1000);
                } else {
                    showToast(R.string.toast_gift_loading_tip);
                }
            }
        }
    };

    private ArrayList<FansRankEntity> mHonorRankList = new ArrayList<FansRankEntity>();

    /**
     * Text sent to everyone when tv_honor_show is clicked; setmCurShowText sets it.
     */
    private String mCurShowText = "";

	/**
	 * Static surface for luxury gift effects. doChatroomExit hides it, and it is set to null on
	 * release or on a room change.
	 */
	public static GLSurfaceView mGLSurfaceView;

	// native media, RTMP and player libraries
	static {
		System.loadLibrary("ivpmedia");
		System.loadLibrary("rtmpwrapper");
		System.loadLibrary("SDL");
		System.loadLibrary("ivpplayer");
	}

	private View ctxGiftView;
	/**
	 * Native player wrapper. It also serves as mScreenStateListener and follows the activity's
	 * pause, resume and stop.
	 */
	private SDLActivity mSoftPlayer;
	private SDLSurface mSDLSurface;
	private RoomMessageHandler mRoomRecvMsg;
	/**
	 * Stream currently requested for playback. onDownMic compares against it, and doChatroomExit
	 * empties it.
	 */
	private String mPlayUrl;
	/**
	 * Last fly-screen text handed to the request.
	 */
	private String mFlyMsg;

	/**
	 * Overlay web view that shows the chat history while typing; the global speaker panel scripts
	 * run in it.
	 */
	private WebView mMsgShowingWebView;
	private ShakeGuideView mRoomGuideView;
	private FrameLayout mFlHostAvatar;
	private RelativeLayout mRlHostInfo;
	private ImageView mIvHostAvatar;
	private ImageView mIvShiedleGiftEffect;
	/**
	 * The SDL player, which ScreenStateReceiver tells about screen on, screen off and unlock.
	 */
	private ScreenStateListener mScreenStateListener;

	/**
	 * True once three chat pages have reported onReady; the private notice waits for it.
	 */
	private boolean mIsWebReady;
	/**
	 * Current free-gift tick task. It is kept so it can be removed before a new one starts or when
	 * the limit is reached.
	 */
	private FreeGiftFetchTask mFreeGiftRunnable;
	private FreeGiftStatusListener mOnFreeGiftStatusListener;
	/**
	 * Adds the followed host's id as a push tag on a background thread; any exception is only
	 * logged.
	 */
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

	/**
	 * Creates a fresh chat target that means everyone: id 0, the localised all-people name and
	 * zero levels. qv_sendMsg sends nothing while this target is null.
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
	/**
	 * Builds the egg view slide animations. offset is the space under the 4:3 video less 20
	 * density units: with height 1920, width 1080 and density 3 it is 1920 - 810 - 60 = 1050. The
	 * view slides in from that distance to its place and slides out by the same distance, each in
	 * 200 ms.
	 */
	private void initAnim() {
		final int offset = (int) (CommonData.screenHeight - CommonData.screenWidth
				* 3 / 4 - 20.0F * CommonData.density);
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
				// When the slide-in ends, a shown gift web view is hidden behind the egg view.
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
				// Starting the slide-out also closes the gift panel; the view itself is hidden
				// only when the slide finishes.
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
	private void loadLoginState() {
		// hasLogin is true only for a stored uid above zero.
		hasLogin = CommonData.getUserInfo(this).uid > 0;
	}

	/**
	 * Parses fly-screen and global-speaker replies. Code 200 updates the balance from data.amount,
	 * code 10431 opens the balance prompt, and any other code shows the server message.
	 */
	private void handleFlyOrGlobalMsgResult(String data) {
		DebugLog.debug("RoomLayoutInitActivity",
				"handleFlyOrGlobalMsgResult return: data = " + data);
		if (data.equals("1") || data.equals("2") || data.equals("3")) {
			DebugLog.debug("RoomLayoutInitActivity",
					"[notifyUserActivity] error! = " + data);
		} else {
			try {
				JSONObject receiveJsonObject = null;
				receiveJsonObject = new JSONObject(data);
				String code = receiveJsonObject.getString("code");

				if (code.equals("200")) {
					JSONObject receiveData = receiveJsonObject
							.getJSONObject("data");
					mRoomData.amount = receiveData.getLong("amount");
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

	/**
	 * Turns the server's global speaker history into lines for the overlay web view. Each entry is
	 * split on "`#`"; fields 4, 5, 6 and 7 are the sender name, the URL-encoded text, the time and
	 * the type. Only types 0, 1 and 3 with non-empty text are kept, each as time, a space, the
	 * name, a colon and the decoded text. An entry with fewer than eight fields throws, and the
	 * catch skips it.
	 */
	private void addGlobalSpeakerHistory(final JSONArray history) {
		new Thread(new Runnable() {
			public void run() {
				final ArrayList<String> msgList = new ArrayList<String>();
				for (int i = 0; i < history.length(); i++) {
					try {
						String data = history.getString(i);
						DebugLog.debug("RoomLayoutInitActivity", "addGlobalSpeakerHistory:" + data);
						String[] strs = data.split("`#`");
						if (strs.length > 0) {
							String userName = strs[4];
							String time = strs[6];
							String msg = strs[5];
							int type = Integer.valueOf(strs[7]);
							if (type == 0 || type == 1 || type == 3) {
								if (!msg.equals("")) {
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
				// The JavaScript calls are posted to the web view 2000 ms later, which runs them
				// on the main thread, and only if the overlay exists.
				if (mMsgShowingWebView != null) {
					mMsgShowingWebView.postDelayed(new Runnable() {

						@Override
						public void run() {
							for (String msg : msgList) {
								// escape the message so it stays inside the JavaScript string literal
								String escapedMsg = msg.replace("\\", "\\\\").replace("'", "\\'")
										.replace("\n", "\\n").replace("\r", "\\r").replace("%", "%25");
								mMsgShowingWebView.loadUrl("javascript:addGlobalSpeakerMsg('" + escapedMsg + "')");
								DebugLog.info("RoomLayoutInitActivity", "added " + msg);
							}
						}
					}, 2000);
				}
			}
		}).start();
	}

	/**
	 * isLimited 0 means gifts can still be claimed, so the progress ticks start and the bar shows;
	 * otherwise the bar is hidden.
	 */
	private void handleQueryFreeGiftStatus(JSONObject data) {
		DebugLog.debug("RoomLayoutInitActivity", "handleQueryFreeGiftStatus:" + data.toString());
		int isLimited = data.optInt("isLimited");
		if (isLimited == 0) {
			startFreeGiftFitchProcess();
			mFreeGiftProgressBar.setVisibility(View.VISIBLE);
		} else {
			mFreeGiftProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Reply to claiming a free gift (command 2178). It passes the current progress and the total
	 * claimed count to the listener. On reaching the limit (isLimited 1) it stops the ticks and
	 * hides the bar.
	 */
	private void handleReqFreeGift(JSONObject data) {
		DebugLog.debug("RoomLayoutInitActivity", "handleReqFreeGift:" + data.toString());
		int isLimited = data.optInt("isLimited");
		int countTime = data.optInt("amount"); // 累计领取次数
		if (mOnFreeGiftStatusListener != null) {
			mOnFreeGiftStatusListener.onFreeGiftStatus(mFreeGiftPocessProgress, countTime, true);
		}
		if (isLimited == 1) {	// 领取上限
			mFreeGiftProgressBar.removeCallbacks(mFreeGiftRunnable);
			mFreeGiftProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends a fly-screen message with command 1098. A network type of 0 is treated as offline and
	 * only shows the toast. The callback posts to mFlyHandler, so the reply is handled on the main
	 * thread.
	 */
	private void SendFlyScreenToServer(String flyMsg) {
		if (RequestSender.getNetworkType(this) == 0) {
			showToast(getString(R.string.imi_toast_common_net_error));
		} else {
			mFlyMsg = flyMsg;
			String url = ProtocolUtils.getOpenUrl(1098);
			JSONObject params = ProtocolUtils.buildEmceeMsgJson(
					CommonData.getUserInfo(this).uid,
					CommonData.getUserInfo(this).sessionId, 0, "", mRoomData.roomId,
					mFlyMsg);

			RequestSender.getInstance(this)
					.sendRequest(url, params.toString(), new RequestSender.ResponseCallback() {

						@Override
						public void onSuccess(JSONObject response) {
							String data = response.toString();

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

	/**
	 * Stops the spinning avatar and hides it; showHostInfo checks this visibility.
	 */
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

	/**
	 * Hides the right action bar and lets the host info bar return, since both sit at the top of
	 * the video.
	 */
	private void hideUserActionBar() {
		toggleVideoRightBar(false);
		isUserActionBarShow = false;
		showHostInfo();
	}

	/**
	 * Called when the input loses focus. It hides the keyboard, the panels and the history
	 * overlay, and leaves global-speaker mode if it was on.
	 */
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

	/**
	 * Returns true only when the overlay was visible and has now been hidden, which lets the back
	 * key treat it as one step. The chat pages are shown again in its place.
	 */
	private boolean hideShowingMsgWebView() {
		boolean isHidden = false;
		if (mMsgShowingWebView.getVisibility() == View.VISIBLE) {
			mEdtToolbarInput.clearFocus();

			mMsgShowingWebView.setVisibility(View.GONE);
			mRoomData.publicMsgWebView.setVisibility(View.VISIBLE);
			mRoomData.privateMsgWebView.setVisibility(View.VISIBLE);
			isHidden = true;
		}

		return isHidden;
	}

	/**
	 * Leaves global-speaker mode and restores the hint that shake action 4 saved in the input's
	 * tag.
	 */
	private void clearGlobalSpeakerText() {
		mIsSendGlobalSpeakerMsgFlag = false;
		if (mEdtToolbarInput.getTag() != null) {
			mEdtToolbarInput.setHint((String) mEdtToolbarInput.getTag());
			mEdtToolbarInput.setTag(null);
		}
		mEdtToolbarInput.setText("");
	}

	private void hideGlobalSpeakerPanel() {
		// Passes false as the second argument on tab 0 and true on any other tab.
		if (mViewPager.getCurrentItem() == 0) {
			mMsgShowingWebView.loadUrl("javascript:toggleGlobalSpeaker(false,false)");
		} else {
			mMsgShowingWebView.loadUrl("javascript:toggleGlobalSpeaker(false,true)");
		}
	}

	/**
	 * Leaves the room. It releases the chat connection, hides gift effects, drops queued and
	 * playing gifts, resets room state, stops the hammer steps and finishes. hasExitRoom is set
	 * after finish, so onRelease will not repeat this.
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
		// Removes pending messages with what 0, which is MSG_ADD_EGGS_PROCESS, so no further
		// hammer step is sent.
		mEggHandler.removeMessages(0);
		CommonData.webView = null;

		finish();
		hasExitRoom = true;



		System.gc();
	}

	/**
	 * Flips the static shield flag. While shielding, queued gift effects are dropped so none play.
	 */
	private void changeShieldGiftEffect() {
		CommonData.shieldGiftEffect = !CommonData.shieldGiftEffect;
		if (CommonData.shieldGiftEffect) {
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

	/**
	 * Asks the chat server for the current stream name, which arrives in onGetStreamInfo. Holding
	 * lock keeps ChatFmsThread from releasing the handle during the call.
	 */
	private void dochatFmsGet() {
		DebugLog.info("chatfms", "==> dochatFmsGet...");
		synchronized (lock) {
			if (chatfms_handle != 0 && !bchatfmsReleasing) {
				RtmpWrapper.ivp_rtmp_getstreaminfo(chatfms_handle,
						CommonData.getUserInfo(this).uid);
			} else {
				DebugLog.error("chatfms", String.format("==> dochatFmsGet failed: hd=%d bchatRel=%s", chatfms_handle, bchatfmsReleasing ? "true" : "false"));
			}
		}
	}

	/**
	 * Marks the connection as released without calling the native release. The zeroed handle and
	 * the flag make ChatFmsThread leave its loops and release its own copy. The listeners are
	 * cleared so late callbacks do not reach this activity; onResume and the retry path set them
	 * again.
	 */
	private void dochatFmsRel() {
		bchatfmsReleasing = true;
		mchatfmsThread = null;
		chatfms_handle = 0;
		RtmpWrapper.setStreamInfoListener(null);
		RtmpWrapper.setChatFmsConnListener(null);
		RtmpWrapper.setChatServiceListener(null);
	}

	/**
	 * Shows the stored private notice once, as a whisper from the host to the user, after the chat
	 * pages are ready. Clearing it keeps onReady from showing it too.
	 */
	private void doshowPriNotice(){
		if(!TextUtils.isEmpty(mRoomData.privateNotice)  && mIsWebReady){
		String data = mRoomData.privateNotice;
		mRoomData.privateNotice = "";
			mRoomRecvMsg.addWhisperMsg(data, 0,
					mRoomData.hostId, mRoomData.hostNick,
					 CommonData.getUserInfo(this).uid, CommonData.getUserInfo(this).nickName);
		mRoomData.privateNotice = "";
		}
	}

	/**
	 * Creates the native player and its surface at full screen width with a 4:3 height, e.g. 1080
	 * wide gives 810 high, and sizes the container to match. It also creates mRoomRecvMsg, which
	 * onCreate and later init steps read, so it must run early.
	 */
	private void addVideoSurface() {

		mSoftPlayer = new SDLActivity(getApplication(), mRtmpHandler);

		layoutContainer = (FrameLayout) findViewById(R.id.layoutcontainer);

		mSDLSurface = mSoftPlayer.getSDLSurface();
		WindowManager wm = getWindow().getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		int height = width * 3 / 4;
		DebugLog.debug("RoomLayoutInitActivity", String.format("==> screen width = %d", width));
		FrameLayout.LayoutParams mSurfaceParams = new FrameLayout.LayoutParams(width, height);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, height);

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
		// The player is told about screen state changes through this field.
		mScreenStateListener = mSoftPlayer;
	}
	/**
	 * Copies the chosen audience member into the existing chat target; nothing happens before
	 * initChatUser has created it.
	 */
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

	/**
	 * On the first visit only, shows the shake guide overlay, records that it was shown and fills
	 * the input with a random greeting from the resource array. It needs the input built by
	 * initInputToolBar.
	 */
	private void handleRoomGuideView() {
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
		// The view is anchored at the bottom. The top margin equals CommonData.screenHeight minus
		// the height, so its bottom edge lines up with that value.
		llp.topMargin = CommonData.screenHeight - param;
		// With a 1920-pixel screen and a height of 600, the top margin is 1320.
		llp.gravity = Gravity.CENTER | Gravity.BOTTOM;
		return llp;
	}
    private ImageButton mBtnToolbarSmile;
    private Button mBtnToolbarChatSend, mBtnNewTask;

    private Button mBtnCharge;
    private ImageView mIbShake;
    private RelativeLayout mRlFastGift;
    private View mInputGroupLayout;
    private Button mSendGiftBtn;
    private GuardPanelView mGuardPanel;

    private PopupWindow mGuideChargePop;

    private TextView mTvChargeDesc0, mTvChargeDesc1, mTvCharge;
    private Button mBtnChargeClose;
    private ChgCircleFlowIndicator qv_input_emo_viewflowindic;

    // 初始化输入toolbar
    private void initInputToolBar() {
        // Builds the input toolbar and the emoticon picker; the toolbar is added to the window,
        // anchored at the bottom. Each picker page holds qv_pageEmoNum icons, so 100 standard
        // icons give 100 / 18 = 5 full pages plus one page for the remaining 10, and the VIP icons
        // follow on pages of their own. mIME is obtained last.
        mInputGroupLayout = LayoutInflater.from(this).inflate(R.layout.ivp_common_chatroom_toolbar, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.addContentView(mInputGroupLayout, lp);

        // Must run before the focus listener below, which shows this overlay.
        initTalkMsgWebView();


        final Button standardSwitchBtn = (Button) findViewById(R.id.standard_expression_switch_btn);
        final Button vipSwitchBtn = (Button) findViewById(R.id.vip_expression__switch_btn);
        // The standard switch starts selected because the picker opens on page 0.
        standardSwitchBtn.setSelected(true);
        mSendGiftBtn = (Button) findViewById(R.id.send_gift_btn);

        mFlyMsgBtn = (Button) findViewById(R.id.fly_msg_btn);
        mIvClearContent = (ImageView) findViewById(R.id.iv_clear_content);
        mLlToolbarInput = (LinearLayout) findViewById(R.id.ll_toolbar_middle_group);
        mLlToolbarEmoflipView = (LinearLayout) findViewById(R.id.input_emo_show_flip_view);
        mLlToolbarEmoflipView.setVisibility(View.GONE);
        mEdtToolbarInput = (ClearEditText) findViewById(R.id.editText_input);
        mBtnToolbarSmile = (ImageButton) findViewById(R.id.imgbtn_smile);
        mBtnToolbarChatSend = (Button) findViewById(R.id.input_chat_send_button);
        mEdtToolbarInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 键盘弹出时隐藏快速送礼等ui
                if (hasFocus) {
                    // Gaining focus shows the history overlay and hides the fast-gift button, the
                    // shake button and the chat pages.
                    mMsgShowingWebView.setVisibility(View.VISIBLE);
                    mRlFastGift.setVisibility(View.INVISIBLE);
                    mIbShake.setVisibility(View.INVISIBLE);

                    // Only publicMsgWebView is null-checked. privateMsgWebView is expected to exist
                    // whenever publicMsgWebView does.
                    if ((null != mRoomData) && (null != mRoomData.publicMsgWebView)) {
                        mRoomData.publicMsgWebView.setVisibility(View.GONE);
                        mRoomData.privateMsgWebView.setVisibility(View.GONE);
                    }
                } else {
                    // 初始输入面板状态
                    hideHistoryTalkWebview(v);
                    mRlFastGift.setVisibility(View.VISIBLE);
                    mIbShake.setVisibility(View.VISIBLE);

                    if ((null != mRoomData) && (null != mRoomData.publicMsgWebView)) {
                        mRoomData.publicMsgWebView.setVisibility(View.VISIBLE);
                        mRoomData.privateMsgWebView.setVisibility(View.VISIBLE);
                    }
                }
            }

        });

        // edittext内容监听
        mEdtToolbarInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty input shows the gift button; text shows the send button. The clear-target
                // icon appears only while the input is empty and a user is targeted.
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

        mEdtToolbarInput.setOnClickListener(qv_Toolbar_listener);
        mSendGiftBtn.setOnClickListener(qv_Toolbar_listener);
        mFlyMsgBtn.setOnClickListener(qv_Toolbar_listener);
        mIvClearContent.setOnClickListener(qv_Toolbar_listener);
        mBtnToolbarSmile.setOnClickListener(qv_Toolbar_listener);
        mBtnToolbarChatSend.setOnClickListener(qv_Toolbar_listener);

        // 初始化表情布局
        qv_input_emo_viewflow = (ViewFlow) findViewById(R.id.input_emo_viewflow);
        qv_input_emo_viewflowindic = (ChgCircleFlowIndicator) findViewById(R.id.input_emo_viewflowindic);

        qv_input_emo_viewflowindic.init();

        // Both typed arrays are recycled at the end of this method, after their ids have been
        // copied into mExpressionIconArray.
        TypedArray ids = getResources().obtainTypedArray(R.array.emoji_images);
        // Ceiling division: pages = length / 18, plus one if any icons are left over.
        int pageEmoArrNum = ids.length() / qv_pageEmoNum;
        if (ids.length() % qv_pageEmoNum != 0) {
            pageEmoArrNum++;
        }

        // 获取vip表情的个数
        TypedArray idsVip = getResources().obtainTypedArray(R.array.ivp_vip_expression_icon_array);
        int pageEmoArrNum2 = idsVip.length() / qv_pageEmoNum;
        if (idsVip.length() % qv_pageEmoNum != 0) {
            pageEmoArrNum2++;
        }

        qv_input_emo_viewflow.setmSideBuffer(pageEmoArrNum + pageEmoArrNum2);
        qv_input_emo_viewflowindic.pageCount = pageEmoArrNum + pageEmoArrNum2;
        qv_input_emo_viewflow.setFlowIndicator(qv_input_emo_viewflowindic);
        // Standard pages take ids from emoji_images and later pages from the VIP array. Each page
        // holds up to 18 ids, starting at page * 18.
        for (int i = 0; i < pageEmoArrNum + pageEmoArrNum2; i++) { // 添加表情
            List<Integer> tempList = new ArrayList<Integer>();
            if (i < pageEmoArrNum) {
                int size = 0;
                int start = i * qv_pageEmoNum;
                if ((ids.length() - (i * qv_pageEmoNum)) >= qv_pageEmoNum) {
                    size = qv_pageEmoNum;
                } else {
                    size = ids.length() - (i * qv_pageEmoNum);
                }
                for (int k = 0; k < size; k++) {
                    tempList.add(ids.getResourceId(start + k, 0));
                }
            } else {
                int size = 0;
                int start = (i - pageEmoArrNum) * qv_pageEmoNum;
                if ((idsVip.length() - ((i - pageEmoArrNum) * qv_pageEmoNum)) >= qv_pageEmoNum) {
                    size = qv_pageEmoNum;
                } else {
                    size = idsVip.length() - ((i - pageEmoArrNum) * qv_pageEmoNum);
                }
                for (int k = 0; k < size; k++) {
                    tempList.add(idsVip.getResourceId(start + k, 0));
                }
            }
            mExpressionIconArray.add(tempList);
        }

        EmotionGridAdapter adapter = new EmotionGridAdapter(mExpressionIconArray);
        final int pageEmoNum = pageEmoArrNum;
        adapter.setItemClickListener(new EmotionGridAdapter.EmotionItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps a tap to a placeholder index as page * 18 + position. Standard picks are
                // inserted at the cursor; VIP picks are sent as a message at once and need VIP
                // level 3. With 6 standard pages, a tap at position 2 on page 7 uses VIP index (7
                // - 6) * 18 + 2 = 20.
                int start = mEdtToolbarInput.getSelectionStart();
                int face_flipperId = qv_input_emo_viewflow.getSelectedItemPosition();
                if (face_flipperId >= pageEmoNum) {
                    if (CommonData.getUserInfo(RoomLayoutInitActivity.this).vip >= 3) {
                        int index = ((face_flipperId - pageEmoNum) * (qv_pageEmoNum)) + position;
                        qv_sendMsg(ChatEmojiHelper.vipEmojiPlaceholders[index]);
                    } else {
                        Toast.makeText(RoomLayoutInitActivity.this, R.string.imi_vip_expression_use_tip, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    int index = (face_flipperId * (qv_pageEmoNum)) + position;
                    Editable edit = mEdtToolbarInput.getText();
                    edit.insert(start, ChatEmojiHelper.emojiPlaceholders[index]);
                }
            }
        });

        qv_input_emo_viewflow.setAdapter(adapter);
        qv_input_emo_viewflow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {

            @Override
            public void onViewSwitch(View view, int position) {
                // Keeps the two switch buttons in step with the page shown.
                if (position < pageEmoNum) {
                    vipSwitchBtn.setSelected(false);
                    standardSwitchBtn.setSelected(true);
                } else {
                    vipSwitchBtn.setSelected(true);
                    standardSwitchBtn.setSelected(false);
                }
            }
        });

        // The switch buttons jump to the first standard page (0) or the first VIP page
        // (pageEmoNum).
        vipSwitchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vipSwitchBtn.setSelected(true);
                standardSwitchBtn.setSelected(false);
                qv_input_emo_viewflow.setSelection(pageEmoNum);
            }
        });

        standardSwitchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vipSwitchBtn.setSelected(false);
                standardSwitchBtn.setSelected(true);
                qv_input_emo_viewflow.setSelection(0);
            }
        });

        ids.recycle();
        idsVip.recycle();
        mIME = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    // 初始化快速送礼等view
    private void initFastGiftView() {
        // Places the fast-gift button on the right at a height tied to the screen. With density 2
        // on a 1280-pixel screen it is 84 by 114 pixels with a top margin of 1280 - 530 = 750.
        mRlFastGift = (RelativeLayout) findViewById(R.id.rl_fast_gift);

        // Sizes are scaled by CommonData.density, so 42 x 57 here is the width and height at a
        // scale of 1.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (42 * CommonData.density), (int) (57 * CommonData.density));
        // The top margin is CommonData.screenHeight minus 265 scaled units. This places the fast
        // gift button relative to that value rather than to the parent's top.
        lp.topMargin = (int) (CommonData.screenHeight - (265 * CommonData.density));
        lp.rightMargin = (int) (10 * CommonData.density);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRlFastGift.setLayoutParams(lp);

        mRlFastGift.setOnClickListener(mFastGiftClickListener);
        mRlFastGift.setOnLongClickListener(mFastGiftLongClickListener);
        // Lifting the finger ends a long-press repeat. Returning false keeps the tap and
        // long-press listeners working.
        mRlFastGift.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mFastClickLongClick == true) {
                        mFastClickLongClick = false;
                        mFreeGiftProgressBar.removeCallbacks(mFastGiftRunnable);
                        mTvFastGiftGold.setVisibility(View.INVISIBLE);
                    }
                }
                return false;
            }

        });

        mFreeGiftProgressBar = (NumberCircleProgressBar) findViewById(R.id.pb_freegift);
        mIvFastGift = (ImageView) findViewById(R.id.iv_fast_gift);
        mTvFastGiftNum = (TextView) findViewById(R.id.tv_fast_gift_num);
        // Shows the current count, e.g. "x1" for the default single rose.
        mTvFastGiftNum.setText("x" + mfastGiftNum);
        mIvFastGift.setImageResource(R.drawable.ivp_common_gift_rose);
        mTvFastGiftGold = (TextView) findViewById(R.id.tv_fast_gift_gold);
    }

    /**
     * Creates the gift panel once, anchored at the bottom of the window below the video, and keeps
     * it hidden until showPanel. bRoseSelect decides the last bind argument.
     */
    private void initGiftPanel() {
        if (mGiftPanel == null) {
            mGiftPanel = new GiftPanel(this);
            if (bRoseSelect) {
                mGiftPanel.bind(mRoomData, getSupportFragmentManager(), this, true);
            } else {
                mGiftPanel.bind(mRoomData, getSupportFragmentManager(), this, false);
            }
            // Height is CommonData.screenHeight minus three quarters of CommonData.screenWidth
            // minus 25 scaled units. The integer division happens before the subtraction.
            int panelHeight = (int) (CommonData.screenHeight - (CommonData.screenWidth * 3 / 4) - (25 * CommonData.density));
            // For 1920 by 1080 at density 3 this is 1920 - 810 - 75 = 1035 pixels.
            FrameLayout.LayoutParams lp = getLayoutParams(panelHeight);
            mGiftPanel.setVisibility(View.GONE);
            addContentView(mGiftPanel, lp);
        }
    }

    private void initGiftUser() {
        if (null != mGiftPanel)
            mGiftPanel.refreshSelectedUser();
    }

    /**
     * Creates the guard panel once, 115 density units high and bound to mGuardUserList. Its buy
     * button asks guests to log in; others choose a type in CustomDialog, which sends command 2109
     * for mRoomId and mUid.
     */
    private void initGuardPanel() {
        if (mGuardPanel == null) {
            mGuardPanel = new GuardPanelView(this, new GuardPanelView.OnBuyListener() {
                @Override
                public void onBuyClick() {
                    if (mRoomData.userId < 0) {
                        showLoginPromptDlg(2333);
                    } else {
                        new CustomDialog(RoomLayoutInitActivity.this, R.style.GiftStarDialog, new CustomDialog.OnTypeSelectListener() {

                            @Override
                            public void onTypeSelected(int type) {
                                DebugLog.info("RoomLayoutInitActivity", "type: " + type);
                                JSONObject servicesdObject = ProtocolUtils.buildRoomTypeJson(mRoomId, mUid, type);
                                String json = servicesdObject.toString();
                                RequestSender sender = RequestSender.getInstance(RoomLayoutInitActivity.this, RoomLayoutInitActivity.this);
                                sender.sendRequest(2109, json, 0, null);
                            }
                        }).show();
                    }
                }
            });
            int panelHeight = (int) (115 * CommonData.density);
            DebugLog.info("RoomLayoutInitActivity", "000 guardHeight: " + panelHeight);
            mGuardPanel.bind(mRoomData, panelHeight, mGuardUserList, this);
            FrameLayout.LayoutParams lp = getLayoutParams(panelHeight);
            addContentView(mGuardPanel, lp);
            mGuardPanel.setVisibility(View.GONE);
        }
    }

    // 初始化提示充值poppwindow弹layout
    private void initGuideChargePop() {
        // Builds the full-screen popup that showBalancePromtDlg uses when hasRecharged is 0. Both
        // charge controls open payment and close it. The task button opens the mission screen, or
        // asks a guest to log in.
        View windowLayout = LayoutInflater.from(this).inflate(R.layout.ivp_common_popup_guide_charge, null);
        mBtnChargeClose = (Button) windowLayout.findViewById(R.id.btn_charge_close);
        mTvChargeDesc0 = (TextView) windowLayout.findViewById(R.id.tv_charge_desc_0);
        mTvChargeDesc1 = (TextView) windowLayout.findViewById(R.id.tv_charge_desc_1);
        mTvCharge = (TextView) windowLayout.findViewById(R.id.tv_guide_charge);
        mBtnCharge = (Button) windowLayout.findViewById(R.id.btn_guide_charge);
        mBtnNewTask = (Button) windowLayout.findViewById(R.id.btn_guide_new_task);
        mGuideChargePop = new PopupWindow(windowLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mGuideChargePop.setOutsideTouchable(false);

        mTvCharge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doPay(mRoomId);
                mGuideChargePop.dismiss();
            }
        });

        mBtnCharge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doPay(mRoomId);
                mGuideChargePop.dismiss();
            }
        });

        mBtnNewTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGuideChargePop.dismiss();
                if (mRoomData.userId < 0) {
                    showLoginPromptDlg(2333);
                } else {
                    Intent newTaskIntent = new Intent(RoomLayoutInitActivity.this, IvpNewMissionActivity.class);
                    startActivity(newTaskIntent);
                }

            }
        });

        mBtnChargeClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mGuideChargePop.dismiss();
            }
        });
    }

    private TextView mTvHostInfoNick;
    private ImageView mIvHostInfoAvatar;
    private TabLayout tabLayout;
    private ChatRoomTabAdapter webRoomPageAdapter;

    private LinearLayout mLlRightBar;
    private ImageView mIvReport;
    private ImageView mIvBack;
    private ImageView mIvShare;

    private ImageView mFollowBtn;

    private AlphaRenderer mAlphaRenderer;

    private ShakePanel mShakePanel;
    // 红包摇一摇的红点
    private ImageView mIvShakeRed;

    private ShakeDetector mShakeListener;

    /**
     * Copies the screen size into CommonData. For example, 1080x1920 at density 3 stores
     * screenHeight 1920, screenWidth 1080 and density 3.0.
     */
    private void initScreenData() {
        DisplayMetrics dm = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dm);
        CommonData.screenHeight = dm.heightPixels;
        CommonData.screenWidth = dm.widthPixels;
        CommonData.density = dm.density;

        DebugLog.debug("RoomLayoutInitActivity", "h=" + CommonData.screenHeight + "|density="
                + CommonData.density);
    }

    /**
     * Adds a transparent OpenGL surface over the video, at the same 4:3 size, for luxury gift
     * effects. The 8-bit alpha config, the translucent holder and the on-top z-order let the video
     * show through, and frames render only when requested.
     */
    private void initLuxuryGiftView() {
        mAlphaRenderer = new AlphaRenderer(512, 512);
        mGLSurfaceView = new GLSurfaceView(getApplicationContext());
        mGLSurfaceView.setZOrderOnTop(true);
        mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0); // GLsurfaceview背景透明
        mGLSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mGLSurfaceView.setRenderer(mAlphaRenderer);
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        int sideLength = getWindow().getWindowManager().getDefaultDisplay()
                .getWidth();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(sideLength,
                sideLength * 3 / 4);
        lp.gravity = Gravity.CENTER;
        mGLSurfaceView.setLayoutParams(lp);
        layoutContainer.addView(mGLSurfaceView);
        mGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap closes the first open item in this order: keyboard, shake panel, emoticon
                // panel, gift panel. Only when none was open does it close the guard panel and
                // then either slide the egg view out or toggle the right action bar. The touch is
                // always consumed.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //点击隐藏礼物特效
                        is_giftViewShow = false;
                        if (mbShowInput) {
                            mbShowInput = false;
                            mIME.hideSoftInputFromWindow(
                                    mEdtToolbarInput.getWindowToken(), 0);
                        } else if (mShakePanel != null && mShakePanel.getShow()) {
                            mShakePanel.hide();
                        } else if (mIsEmoShow) {
                            hideInputEmotion();
                        } else if (mGiftPanel != null && mGiftPanel.getShow()) {
                            mGiftPanel.hidePanel();
                        } else {
                            if (mGuardPanel != null && mGuardPanel.getShow()) {
                                mGuardPanel.hidePanel();
                            }
                            if (mEggController.eggView != null
                                    && mEggController.eggView.getVisibility() == View.VISIBLE) {
                                mEggController.eggView.startAnimation(mEggController.slideOutAnimation);
                                is_eggWebViewShow = false;
                            } else {
                                if (isUserActionBarShow) {
                                    hideUserActionBar();
                                } else {
                                    showUserActionBar();
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Shows the host name, avatar and follow state in the host bar; it is called after the
     * enter-room reply has filled them.
     */
    private void initLiveInfo() {
        if (mTvHostInfoNick != null) {
            mTvHostInfoNick.setText(mRoomData.hostNick);
            DebugLog.debug("RoomLayoutInitActivity",
                    "==>initLiveInfo() set room title: " + mRoomData.hostNick);
        }

        if (mIvHostInfoAvatar != null) {
            loadImageFromUrl(mIvHostInfoAvatar, mHostAvatar, true);
        }

        DebugLog.debug("RoomLayoutInitActivity",
                "initLiveInfo: attention = " + (isAttention ? "true" : "false"));
        updateHostInfoStatus(isAttention);
    }

    /**
     * Creates the shake panel once and asks for the mall and activity state (command 2181) that
     * drives its red dot. A new ShakeDetector is created on every call.
     */
    private void initShakePanel() {
        // load shake panel
        if (mShakePanel == null) {
            mShakePanel = new ShakePanel(getApplicationContext(),
                    // 回调返回了action
                    new ShakePanel.ActionListener() {
                        @Override
                        public void onActionSelected(int action,
                                                     boolean bShowRed) {
                            DebugLog.info("RoomLayoutInitActivity", "bShowRed: " + bShowRed);

                            if (!bShowRed) {
                                mIvShakeRed.setVisibility(View.INVISIBLE);
                            }

                            if (mShakePanel != null) {
                                mShakePanel.hide();
                            }
                            // Action codes: 0 pay, 2 fruit game, 3 mall, 4 global speaker, 5 and 6
                            // the first two activities, 7 honor info by command 2185, 8 first
                            // charge.
                            switch (action) {
                                case 0: {
                                    // A negative userId counts as not logged in: a login prompt
                                    // with code 2333 is shown and nothing else happens.
                                    if (mRoomData.userId < 0) {
                                        showLoginPromptDlg(2333);
                                        return;
                                    }
                                    doPay(mRoomData.roomId);
                                }
                                break;
                                case 2: {// 水果达人
                                    if (mRoomData.userId < 0) {
                                        showLoginPromptDlg(2333);
                                        return;
                                    }
                                    // Fruit cannot be opened when userId equals the host id.
                                    // Otherwise dochatFmsRel runs before the activity starts.
                                    if (mRoomData.userId == mRoomData.hostId) {
                                        showToast(R.string.ivp_chatroom_fruit_prohibit);
                                    } else {
                                        // The chat connection is released before the game starts.
                                        // Result 1260 in onActivityResult reconnects on return.
                                        dochatFmsRel();
                                        Intent intent = new Intent(
                                                RoomLayoutInitActivity.this,
                                                IvpFruitActivity.class);
                                        Bundle bd = new Bundle();
                                        DebugLog.info("RoomLayoutInitActivity", String.format(
                                                "==> profile: %d, %s",
                                                mRoomData.userId,
                                                mRoomData.audienceInfo
                                                        .getName()));
                                        bd.putInt("uid", mRoomData.userId);
                                        bd.putString("nickname", mNickName);
                                        intent.putExtras(bd);
                                        startActivityForResult(intent,
                                                1260);
                                    }
                                }
                                break;
                                case 3: {
                                    // 金币充值页面
                                    Intent intentM = new Intent(RoomLayoutInitActivity.this,
                                            IvpMallActivity.class);
                                    // Request code 2 has no branch in onActivityResult.
                                    startActivityForResult(intentM,
                                            2);
                                    break;
                                }
                                case 4: { // 全服喊话
                                    // Enters global-speaker mode: the overlay switches panels, the
                                    // keyboard opens and the fly button hides. The current hint is
                                    // saved in the input's tag, as an empty string when there is
                                    // none, so clearGlobalSpeakerText can restore it.
                                    mbShowInput = mIsSendGlobalSpeakerMsgFlag = true;
                                    mMsgShowingWebView
                                            .loadUrl("javascript:toggleUserWelcome(false)");
                                    mMsgShowingWebView
                                            .loadUrl("javascript:toggleGlobalSpeaker(true)");
                                    mShakePanel.hide();
                                    mEdtToolbarInput.clearFocus();
                                    mEdtToolbarInput.requestFocus();
                                    mIME.showSoftInput(mEdtToolbarInput,
                                            InputMethodManager.SHOW_IMPLICIT);
                                    mFlyMsgBtn.setVisibility(View.INVISIBLE);
                                    CharSequence tips = mEdtToolbarInput
                                            .getHint();
                                    if (tips == null) {
                                        mEdtToolbarInput.setTag("");
                                    } else {
                                        mEdtToolbarInput.setTag(tips.toString());
                                    }
                                    mEdtToolbarInput
                                            .setHint(R.string.global_speaker_cost_gold_tips);
                                }
                                break;
                                case 5: { // first activity page
                                    if (mRoomData.userId < 0) {
                                        showLoginPromptDlg(2333);
                                        return;
                                    }
                                    Intent intent = new Intent(
                                            RoomLayoutInitActivity.this,
                                            IvpWebViewActivity.class);
                                    // Action 5 reads entry 0 of mActivitiesInfosList and action 6
                                    // reads entry 1, so both rely on command 2181 having filled
                                    // that many.
                                    intent.putExtra(
                                            "actUrl",
                                            mActivitiesInfosList.get(0)
                                                    .getActivityUrl());
                                    intent.putExtra("roomId", mRoomData.roomId);
                                    startActivity(intent);
                                }
                                break;
                                case 6: { // second activity page
                                    if (mRoomData.userId < 0) {
                                        showLoginPromptDlg(2333);
                                        return;
                                    }
                                    Intent intent = new Intent(
                                            RoomLayoutInitActivity.this,
                                            IvpWebViewActivity.class);
                                    intent.putExtra(
                                            "actUrl",
                                            mActivitiesInfosList.get(1)
                                                    .getActivityUrl());
                                    intent.putExtra("roomId", mRoomData.roomId);
                                    startActivity(intent);
                                }
                                break;
                                case 7: {
                                    String jsonObj_d = ProtocolUtils
                                            .buildUserIdJson(
                                                    mRoomData.userId)
                                            .toString();
                                    // Sends command 2185 for the user's own id with 2 as the third
                                    // argument, where the user lookups elsewhere pass 0.
                                    // onFetchResult's 2185 branch picks the honor dialog whenever
                                    // msg.arg1 is not 0.
                                    RequestSender.getInstance(
                                            RoomLayoutInitActivity.this,
                                            RoomLayoutInitActivity.this)
                                            .sendRequest(2185,
                                                    jsonObj_d,
                                                    2, null);
                                }
                                break;
                                // 首冲
                                case 8: {
                                    Intent intentM = new Intent(RoomLayoutInitActivity.this,
                                            IvpFirstChargeActivity.class);
                                    intentM.putExtra("roomId", mRoomId);
                                    intentM.putExtra("tap",
                                            1);
                                    // Request code 2336 makes onActivityResult refresh the balance
                                    // with command 1033.
                                    startActivityForResult(intentM,
                                            2336);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    });

            // set height
            int panelHeight = (int) getResources().getDimension(
                    R.dimen.ivp_common_chat_shakepanel_height);
            // The panel height comes from a dimension resource, and getLayoutParams pins the panel
            // to the bottom.
            mShakePanel.init(mRoomData, panelHeight);
            FrameLayout.LayoutParams params = getLayoutParams(panelHeight);

            addContentView(mShakePanel, params);
            mShakePanel.setVisibility(View.GONE);

            // Command 2181 returns the mall version and the activities handled in onFetchResult.
            String strDaRen = ProtocolUtils.buildUserIdJson(
                    mRoomData.userId).toString();
            RequestSender.getInstance(this, this).sendRequest(2181,
                    strDaRen, 0,
                    null);
        }

        // shake listener
        mShakeListener = new ShakeDetector(getApplicationContext());
        // ShakeCallback holds the activity weakly.
        mShakeListener.setOnShakeListener(new ShakeCallback(this));
    }

    private void initTabView() {
        // Sets up the four tabs and the follow button. An offscreen limit of four keeps every tab
        // alive when switching.
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setOffscreenPageLimit(4);
        tabLayout = (TabLayout) findViewById(R.id.chat_room_tab_indicator);
        webRoomPageAdapter = new ChatRoomTabAdapter(getSupportFragmentManager(), getApplicationContext());
        webRoomPageAdapter.setTouchListener(tabTouchListener);
        webRoomPageAdapter.setRoomData(mRoomData);
        mViewPager.setAdapter(webRoomPageAdapter);
        mViewPager.addOnPageChangeListener(this);
        // Private message alerts from the room data come back to onNewPrivateMessageReceived.
        mRoomData.privateMessageListener = this;
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setSelectedTabIndicatorHeight(0);
        // custom tab views, tab containers without padding
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(webRoomPageAdapter.createTabView(i));
            View tabView = tabLayout.getChildAt(0);
            LinearLayout tabLayout = (LinearLayout) tabView;
            tabView = tabLayout.getChildAt(i);
            tabView.setPadding(0, 0, 0, 0);
        }
        // Selects the first tab after 100 ms, once the tab views exist.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tabLayout.getTabAt(0).select();
            }
        }, 100);

        mFollowBtn = (ImageView) LayoutInflater.from(this).inflate(
                R.layout.follow_button_imageview, null);
        // The video area is width * 3 / 4 high, the same height as the gift view. 1080 px gives
        // 810.
        int videoHeight = getWindow().getWindowManager().getDefaultDisplay()
                .getWidth() * 3 / 4;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The button hangs on the end side, just over the bottom of the video. With 1080 pixels
        // and density 3 it sits 810 - 6 = 804 from the top and 30 from the end.
        lp.gravity = Gravity.END;
        // 需要适配dp和px
        Resources r = getResources();
        float px = 10 * r.getDisplayMetrics().density;
        float px2 = 2 * r.getDisplayMetrics().density;

        lp.setMargins(0, (int) (videoHeight - px2), (int) px, 0);
        addContentView(mFollowBtn, lp);
        mFollowBtn.setOnClickListener(this);
    }

	/* right top components define */

    private void initVideoRightBar() {
        // Wires the buttons of the right action bar. The gift effect shield button appears only
        // for VIP level 7 and above; if shielding is already on, queued gift effects are dropped
        // now.
        mLlRightBar = (LinearLayout) findViewById(R.id.ll_right_bar);
        mIvReport = (ImageView) findViewById(R.id.iv_report);
        mIvReport.setOnClickListener(this);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);
        mIvShare = (ImageView) findViewById(R.id.iv_share);
        mIvShare.setOnClickListener(this);

        mIvShiedleGiftEffect = (ImageView) findViewById(R.id.iv_shiedle_gift_effect);
        mIvShiedleGiftEffect.setOnClickListener(this);
        if (mIvShiedleGiftEffect != null && CommonData.getUserInfo(this).vip >= 7) {//VIP
            mIvShiedleGiftEffect.setVisibility(View.VISIBLE);
            if (CommonData.shieldGiftEffect) {
                mIvShiedleGiftEffect
                        .setImageResource(R.drawable.ivp_chatroom_btn_gift_effect_show);
                mRoomRecvMsg.giftPlayStack.removeAllElements();
            } else {
                mIvShiedleGiftEffect
                        .setImageResource(R.drawable.ivp_chatroom_btn_gift_effect_hidden);
            }
        } else {//非V
            mIvShiedleGiftEffect.setVisibility(View.GONE);
        }
    }

    private void initTalkMsgWebView() {
        // The overlay history web view loads the local chat page with JavaScript on. Exposing this
        // activity as "android" lets the page call onReady, onWebViewClick, hideWebview and
        // onWelcomeNewUserItemClick. Alpha 166 of 255 makes its white background about 65 percent
        // opaque.
        mMsgShowingWebView = (WebView) findViewById(R.id.msg_showing_webView);
        mMsgShowingWebView.getSettings().setJavaScriptEnabled(true);
        mMsgShowingWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mMsgShowingWebView.loadUrl("file:///android_asset/imifun/chat.html");
        mMsgShowingWebView
                .setBackgroundColor(Color.argb(166, 255, 255, 255));
        mMsgShowingWebView.addJavascriptInterface(this, "android");
        if (Build.VERSION.SDK_INT >= 11) {
            mMsgShowingWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        mRoomData.msgShowingWebView = mMsgShowingWebView;
    }
    /**
     * Static reference to the open activity, used by qv_sendMsg for user info and cleared in
     * onRelease.
     */
    public static BaseActivity2 mActivity;
    private FrameLayout mFlShake;
    private TextView mTvHostInfoAudienceCount;
    /**
     * Set by reEnterRoom so onRelease skips the native release already done there.
     */
    private boolean isChangeHost;// 是否切换房间号
    // Gift business utils
    private GiftController mGiftUtil;
    // 礼物飞屏
    private GiftTrackView giftTrackView;

    // first charge icon
    private ImageView mIbFirstcharge;

    /**
     * Audience list given by setAudiencePanelAndView. Several handlers call it without a null
     * check, so it must be set before they run.
     */
    private AudiencePanel.AudienceListView mAudienceView;

    private void initView() {
        // Sets the default audience target to everyone and finds the top bar, the marquees, the
        // shake button and the host bar.
        DebugLog.debug("RoomLayoutInitActivity", "==> initView");

        /* add top title icon view */
        mRoomData.audienceInfo = new RoomAudienceInfo();
        mRoomData.audienceInfo.setId(0);
        mRoomData.audienceInfo.setName(getString(R.string.imi_const_allpeople));

        mRoomData.marqueeTop= (MarqueeTextView) findViewById(R.id.tv_marquee);
        mRoomData.marqueeBottom= (MarqueeTextView) findViewById(R.id.global_speaker_tv);
        mRoomData.marqueeBottom.setOnClickListener(this);
        mIbFirstcharge= (ImageView) findViewById(R.id.ib_first_charge);
        mIbFirstcharge.setOnClickListener(this);
        mFlShake= (FrameLayout) findViewById(R.id.fl_chatroom_shake);
        // The shake button is 42 units scaled by density; its top margin is screenHeight minus 165
        // scaled units, so with density 1 and screenHeight 800 it sits at 635.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (42 * CommonData.density), (int) (42 * CommonData.density));
        lp.topMargin= (int) (CommonData.screenHeight - 165 * CommonData.density);
        lp.rightMargin= (int) (10 * CommonData.density);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mFlShake.setLayoutParams(lp);
        mIbShake= (ImageView) findViewById(R.id.ib_shake);
        mIbShake.setOnClickListener(this);
        mIvShakeRed= (ImageView) findViewById(R.id.iv_chatroom_shake_red_point);
        mRlHostInfo= (RelativeLayout) findViewById(R.id.rl_host_info);
        mRlHostInfo.setOnClickListener(this);
        mIvHostInfoAvatar= (ImageView) findViewById(R.id.iv_host_info_avatar);
        mTvHostInfoNick= (TextView) findViewById(R.id.tv_host_info_nick);
        mTvHostInfoAudienceCount= (TextView) findViewById(R.id.tv_host_info_audience_count);
    }

    public static boolean isForeground() {
        return bIsForeground;
    }

    /**
     * Prize popup request run on its own thread. It only posts code 102, carrying the result type
     * and the lottery data, to the given handler.
     */
    class DelayedMessageTask implements Runnable {
        /**
         * Set when run starts, so popHandler starts each task at most once.
         */
        boolean started = false;
        private Handler handler;
        private int arg1, arg2;

        public DelayedMessageTask(Handler handler, int arg1, int arg2) {
            this.handler = handler;
            this.arg1 = arg1;
            this.arg2 = arg2;
        }

        @Override
        public void run() {
            started = true;
            Message msg = handler.obtainMessage(102);
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            handler.sendMessage(msg);
        }

    }

    /**
     * 用户操作入口
     *
     * @param action
     */
    private void onUserInfoAction(int action) {
        // Actions from the user info dialog: 8007 marks the host as followed, 8001 clears the
        // selection, 8002 opens the gift panel for the selected user, 8003 chats publicly with
        // them and 8004 whispers.
        switch (action) {
            case 8007:
                isAttention = true;
                updateHostInfoStatus(isAttention);
                break;
            case 8001:
                if (mRoomData.userId < 0) {
                    showLoginPromptDlg(2333);
                } else {
                    mAudienceView.resetSelection();
                }
                break;
            case 8002:
                if (mGiftPanel != null) {
                    mGiftPanel.updateGiftUserList(mRoomData.audienceInfo.getId(), mRoomData.audienceInfo.getName());
                    mGiftPanel.showPanel();
                }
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
            case 8004: // 私聊
                if (mRoomData.userId < 0) {
                    showLoginPromptDlg(2333);
                } else {
                    // Whispering needs rich level 8 or VIP 2. It is refused only when both are
                    // below, so rich level 5 with VIP 2 may whisper.
                    if (CommonData.getUserInfo(RoomLayoutInitActivity.this).richLevel < 8
                            && CommonData.getUserInfo(RoomLayoutInitActivity.this).vip < 2) {
                        showToast(R.string.imi_const_tip_whisper_limited);
                    } else {
                        addChatUser(mRoomData.audienceInfo);

                        talkWithUser(true, 1);
                        mAudienceView.resetSelection();
                        String nickname = RewardUtils.shortenText(mRoomData.audienceInfo.getName());

                        bTalk2All = false;
                        mIvClearContent.setVisibility(View.VISIBLE);
                        // The fly button stays disabled while whispering; clearing the target
                        // enables it again.
                        mFlyMsgBtn.setEnabled(false);
                        mEdtToolbarInput.setHint(getString(R.string.ivp_chatroom_whisper_to, nickname));
                    }
                }
                break;
            default:
                break;
        }
    }

    private void onGiftLogin() {
        // Builds or refreshes the gift panel once both gift lists exist. If either is missing, a
        // later call does it.
        if (CommonData.hotGifts == null || CommonData.storeGiftList == null) {
            return;
        }

        if (RoomLayoutInitActivity.this.isFinishing())
            return;

        if (null == mGiftPanel) {
            initGiftPanel();
            refreshGodWealth();
        } else {
            mGiftPanel.getGiftView().init(mRoomData, getSupportFragmentManager(), RoomLayoutInitActivity.this);
            if (mGiftPanel.getSendGiftInfo() != null) {
                mGiftPanel.getSendGiftInfo().setGiftSelected(false);
            }
        }
    }

    private void onGiftStoreUpdate(Message msg) {
        if (mGiftPanel != null) {
            mGiftPanel.getGiftView().onGiftSent(msg);
        }
    }

    private void refreshGodWealth() {
        if (mGiftPanel == null)
            return;

        mGiftPanel.stopGodWealthTimer();
    }

    private void onGiftItemClick(Message msg) {
        // The Message carries the GiftInfo in its data and the tile view in obj. The old tile's
        // marker is hidden before the new one is shown.
        mGiftPanel.getSendGiftInfo().setCurrentGift
                ((GiftInfo) msg.getData().getSerializable("giftInfo"));
        if (mGiftPanel.getSendGiftInfo().getCurrentSelectedView() != null) {
            mGiftPanel.getSendGiftInfo().getCurrentSelectedView().setVisibility(View.GONE);
        }

        mGiftPanel.getSendGiftInfo().setCurrentSelectedView((View) msg.obj);
        mGiftPanel.getSendGiftInfo().getCurrentSelectedView().setVisibility(View.VISIBLE);
        mGiftPanel.getSendGiftInfo().setGiftSelected(true);
    }

    private void onGiftItemSend(Message msg) {
        // Selects the gift from the message and sends it straight away.
        mGiftPanel.getSendGiftInfo().setCurrentGift
                ((GiftInfo) msg.getData().getSerializable("giftInfo"));
        mGiftPanel.getSendGiftInfo().setGiftSelected(true);

        mGiftPanel.sendGiftClick();
    }

    private void onSealDialogOkClick() {
        // Closes the gift panel and switches to the audience tab.
        if (mGiftPanel != null && mGiftPanel.getShow())
            mGiftPanel.hidePanel();
        ctxGiftView = null;
        changeTab(2);
    }

    private void onAudienceSeal(int actedId, int targetId, int period) {
        // Updates the sealed member's period in the audience list and refreshes the adapter. If
        // the current user issued the seal, the view returns to the public tab.
        for (int i = 0; i < mAudiencePanel.getAudiences().size(); i++) {
            if (mAudiencePanel.getAudiences().get(i).getId() == targetId) {
                mAudiencePanel.getAudiences().get(i).setSeal(period);
                mRoomData.audienceInfo.setSeal(period);
                mAudienceView.getAudienceAdapter().notifyDataSetChanged();
                break;
            }
        }
        if (actedId == mRoomData.userId) {
            changeTab(0);
        }
    }

    private void onRelease() {
        // Final cleanup from onDestroy. It exits the room unless that already happened, stops the
        // residence timing, drops the static references and the egg singleton, removes every
        // handler's pending work and stops the timers. The native player and gift thread release
        // is skipped after reEnterRoom, which already did it.
        DebugLog.debug("RoomLayoutInitActivity", "==> onRelease()");
        if (!hasExitRoom) {
            doChatroomExit();
        }

        AnalyticsUtils.trackCustomEndEvent(this, "ivp_room_residence_time");

        mActivity = null;

        if (EggRequestManager.getInstance() != null) {
            EggRequestManager.instance = null;
        }

        if (!isChangeHost) {
            LogUtil.d("leak-------onRelease  onDestroy");
            SDLActivity.onRelease();
            mGLSurfaceView = null;
            CommonData.webView = null;
            mRtmpHandler.removeCallbacksAndMessages(null);
            mGiftHandler.removeCallbacksAndMessages(null);
            GiftThread.onRelease();
        }
        mRoomData.marqueeTop.release();
        webViewHandler.removeCallbacksAndMessages(null);
        attentionHandler.removeCallbacksAndMessages(null);
        popHandler.removeCallbacksAndMessages(null);
        qv_sendMsgHdl.removeCallbacksAndMessages(null);
        mEggHandler.removeCallbacksAndMessages(null);
        mAudienceHandler.removeCallbacksAndMessages(null);
        mFlyHandler.removeCallbacksAndMessages(null);
        mEnterRoomHandler.removeCallbacksAndMessages(null);
        mGodWealthHandler.removeCallbacksAndMessages(null);
        threads.clear();
        mRoomRecvMsg.clearCallbacks();

        if (mFreeGiftProgressBar != null)
            mFreeGiftProgressBar.removeCallbacks(mFreeGiftRunnable);

        if (mGiftUtil != null && mGiftUtil.getHandler() != null) {
            mGiftUtil.getHandler().removeCallbacksAndMessages(null);
        }
        webRoomPageAdapter.cancelAnimation();
        giftTrackView.stopTimer();
    }

    private void propsUse(int id) {
        mGiftUtil.usePropItem(id, 1);
    }

    private void onAudienceTouch() {
        if (mGiftPanel != null && mGiftPanel.getShow())
            mGiftPanel.hidePanel();

        hideInputEmotion();
    }

    private void onBtnTextChangeOfGift(String text) {
        mGiftPanel.setBtnSendText(text);

    }

    private void modifyGiftGoldBean(int value) {
        mRoomData.amount += value;

        updateGiftGoldBean();
    }

    private boolean proShutUp() {
        // True while the ban is still active. Once shutUpDurationMs has passed since shutUpTime,
        // the stored ban key is removed and shutUp is cleared, so the user may talk again.
        if (System.currentTimeMillis() - mRoomData.shutUpTime < RoomData.shutUpDurationMs) {
            // set ban talk
            return true;
        } else {
            // ban talk period is passed, remove this UID from shutup profile
            getSharedPreferences("shutupProfile", Context.MODE_PRIVATE).edit().remove(mRoomData.shutUpKey).commit();

            // remove current bantalk flag, free to talk
            mRoomData.shutUp = false;
        }

        return false;
    }

    private void qv_sendMsg(String msg) {
        // Sends to the current chat target. When the target is the host (id equals mHostId), its
        // level is sent and isHost is 1; for anyone else the rich level is sent.
        if (mRoomData.chatUser != null) {
            int id = mRoomData.chatUser.getId();
            String nickname = mRoomData.chatUser.getNickname();
            int isHost = id == mHostId ? 1 : 0;
            qv_sendMsg(msg, id, nickname, id == mHostId ? mRoomData.chatUser.getLevel()
                    : mRoomData.chatUser.getRichLevel(), mRoomData.chatUser.getVip(), isHost);
        }
    }

    private void qv_sendMsg(String msg, int toId, String toName, int toLevel, int toVip, int toAuth) {
        // Refuses with a toast, in this order, while not ready, for guests, for empty text, during
        // an active ban and for self-targets; only otherwise is the JSON built and sent. The
        // sender's level is its level when authen is 1 and its rich level otherwise.
        int fromId = CommonData.getUserInfo(mActivity).uid;
        String fromName = CommonData.getUserInfo(mActivity).nickName;
        int fromAuth = CommonData.getUserInfo(mActivity).authen;
        int fromVip = CommonData.getUserInfo(mActivity).vip;
        int fromLevel = fromAuth == 1 ? CommonData.getUserInfo(mActivity).level
                : CommonData.getUserInfo(mActivity).richLevel;
        if (!mRoomData.ready) {
            showToast(getString(R.string.imi_toast_common_connecting_server));
        } else if (fromId < 0) {
            showToast(getString(R.string.imi_const_tip_traveler_nottalk));
        } else if ("".equals(msg)) {
            showToast(getString(R.string.imi_const_tip_talk_msg_notempty));
        } else if (mRoomData.shutUp && proShutUp()) {
            showToast(getString(R.string.imi_const_tip_nottalk_five_minute));
        } else if (toId == fromId) {
            showToast(getString(R.string.imi_const_tip_nottakl_to_yourself));
        } else {
            int act = 0;
            int type;
            // Whisper (private) messages use type 3 and always act 0; normal chat uses type 2, with
            // act 1 only when a target id above zero is chosen, so talking to everyone (id 0) stays
            // act 0.
            if (mRoomData.isWhisper) {
                type = 3;
                act = 0;
            } else {
                type = 2;
                if (toId > 0) {
                    act = 1;
                }
            }
            // every tenth message carries the client tip
            mRoomData.sentMsgCount++;
            if (mRoomData.sentMsgCount % 10 == 1) {
                // The count is 1 for the first message, so messages 1, 11, 21 and so on carry the
                // tip; the divide info picks which address string it names.
                if (CommonData.getDivideInfo(this) < 2) {
                    msg = msg + getString(R.string.imi_msg_send_from_android_tip, getString(R.string.imi_imifun_netaddress));
                } else {
                    msg = msg + getString(R.string.imi_msg_send_from_android_tip,
                            getString(R.string.imi_imifun_netaddress_2));
                }
            }
            JSONObject object = new JSONObject();
            try {
                object.put("type", type);
                object.put("act", act);
                object.put("msg", URLEncoder.encode(msg));
                object.put("timestamp", sdf.format(new Date()));
                object.put("ti", toId);
                object.put("tn", UnicodeUtils.escapeUnicode(toName));
                object.put("fi", fromId);
                object.put("fn", UnicodeUtils.escapeUnicode(fromName));
                object.put("tiLevel", toLevel);
                object.put("tiVip", toVip);
                object.put("tiAuth", toAuth);
                object.put("fiLevel", fromLevel);
                object.put("fiAuth", fromAuth);
                object.put("fiVip", fromVip);
                object.put("code", 0);
                object.put("info", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String json = object.toString();
            DebugLog.debug("RoomLayoutInitActivity", json);
            if (!isFinishing()) {
                DebugLog.info("RoomLayoutInitActivity", "==> ivp_rtmp_sendmsg...");
                // Under lock, a handle of 0 or a release in progress means the message is only
                // logged and dropped.
                synchronized (lock) {
                    if (chatfms_handle != 0 && !bchatfmsReleasing) {
                        RtmpWrapper.ivp_rtmp_sendmsg(chatfms_handle, json, "public");
                    } else {
                        DebugLog.error("RoomLayoutInitActivity",
                                String.format("==> ivp_rtmp_sendmsg failed: hd=%d bchatRel=%s",
                                Integer.valueOf(chatfms_handle), bchatfmsReleasing ? "true" : "false"));
                    }
                }
            }
        }
    }

    private void reEnterRoom(String roomId) {
        // Switches to another room in place. It marks the change so onRelease skips the native
        // release, releases the player and the gift thread now, exits this room and enters the new
        // one.
        isChangeHost = true;
        SDLActivity.onRelease();
        mGLSurfaceView = null;
        CommonData.webView = null;
        mRtmpHandler.removeCallbacksAndMessages(null);
        mGiftHandler.removeCallbacksAndMessages(null);
        GiftThread.onRelease();
        LogUtil.d("leak---SDLActivity onRelease()");
        doChatroomExit();
        enterChatroom(roomId);
    }

    private void reqEnterChatroom(int unused) {
        // The argument is not read; the room id comes from the intent extras. If the request
        // cannot be sent the room is left; otherwise the reply arrives on mEnterRoomHandler.
        Bundle extras = getIntent().getExtras();
        mRoomData.roomId = extras.getString("roomId");
        DebugLog.debug("RoomLayoutInitActivity",
                "==> enterChatroom: mUid = " + mRoomData.userId + "| mRoomId = " + mRoomData.roomId);
        if (!CommonData.sendEnterRoomRequest(this, mRoomData.userId, mRoomData.roomId, "", "0",
                CommonData.getUserInfo(this).sessionId, 1, mRoomData, mEnterRoomHandler)) {
            doChatroomExit();
        }
    }

    private void reqFestivalTimer() {
        // Command 2161 answers with needTimer, which may start the 2191 polling.
        String json = ProtocolUtils.buildUidAndUserIdJson(mRoomData.userId).toString();
        RequestSender.getInstance(this, this).sendRequest(2161, json, 0, null);
    }

    private void reqGiftData() {
        if (mGiftUtil == null) {
            mGiftUtil = new GiftController(this, mRoomData, this);
        }

        mGiftUtil.requestGiftConfig();
    }

    private void reqGiftStore() {
        // Guests (uid 0 or less) have no gift store to load.
        if (CommonData.getUserInfo(this).uid <= 0) {
            return;
        }

        if (mGiftUtil == null) {
            mGiftUtil = new GiftController(this, mRoomData, this);
        }

        mGiftUtil.requestGiftStore();
    }

    private void reqGodWealth() {
        String inputStream = ProtocolUtils.buildUidJson(mRoomId, mUid, mUserSecretKey).toString();

        RequestSender.getInstance(this, this).sendRequest(2124, inputStream, 0, null);
    }

    /**
     * 直播间守护列表请求
     */
    private void reqGuardList() {
        // Command 2110 returns the guard list handled in onFetchResult.
        String inputStream = ProtocolUtils.buildRoomUidJson(mRoomId, mUid).toString();
        RequestSender.getInstance(this, this).sendRequest(2110, inputStream, 0, null);
    }
	private boolean is_eggWebViewShow = false; // 玉蛋是否显示

	/**
	 * 网络连接监听器
	 */
	private class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Leaves the room when the mobile and Wi-Fi networks are both reported and neither is
			// connected. If either NetworkInfo is null, nothing happens.
			String action = intent.getAction();
			if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
				return;
			ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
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
	 * 显示首充引导提示
	 */
	private void showFirstChargePop() {
		// A popup already showing is not shown again; otherwise both text lines are set and it
		// appears centred.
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
		// Shows a dialog for a free fly message. OK sends non-empty trimmed text and closes; empty
		// text only shows a hint.
		final Dialog dialog = new DialogBuilder.Builder(this).create();
		dialog.show();
		View view = getLayoutInflater().inflate(R.layout.ivp_common_fly_panel, null);
		mFlyEditText = (EditText) view.findViewById(R.id.edit_msg);
		mFlyBtnOk = (Button) view.findViewById(R.id.btn_ok);
		mFlyBtnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String inputStr = mFlyEditText.getText().toString().trim();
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
		dialog.setContentView(view);
	}

	/**
	 * 更新礼物面板中的金豆数
	 */
	private void updateGiftGoldBean() {
		// Writes mRoomData.amount into the gift panel balance and the fast-gift balance label,
		// each only if it exists.
		if (mGiftPanel != null && mGiftPanel.getTvMyGoldBeanNum() != null) {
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
		mGiftPanel.setCurrentSelectedNum("" + person);
	}

	/** 显示主播头像动画*/
	private void showHostAvatarAnim() {
		// Loads the host avatar and spins it with a linear rotation until the first frame.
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
			// Shown only when the action bar, the buffering tip and the avatar animation are all
			// hidden.
			mRlHostInfo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置当前显示用户
	 */
	private void resetChatUser() {
		// Resets the existing chat target to everyone instead of creating a new one as
		// initChatUser does.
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
		// Stores the dialog on mEggController; tapping the hammer row opens the egg view.
		mEggController.dialog = new DialogBuilder.Builder(RoomLayoutInitActivity.this).create();
		View view = getLayoutInflater().inflate(R.layout.ivp_common_eggs_first_login_dialog, null);
		TextView tipText = (TextView) view.findViewById(R.id.tv_first_login_eggs);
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
		mEggController.dialog.setContentView(view);
	}

	/***
	 * 显示玉蛋
	 */
	private void showEggView() {
		// Guests get the login prompt. Otherwise, if the egg view exists, it is refreshed and slid
		// in on the next pass of the current thread's loop.
		DebugLog.error("gaoxin", "showEggView--showEggView");
		// A userId of zero or less leads to the login prompt instead of the egg view.
		if (mRoomData.userId <= 0) {
			showLoginPromptDlg(2333);
		} else if (mEggController.eggView != null) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mEggController.eggView.refreshAll();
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
		// Whatever the checkbox holds when OK is pressed is stored; once it is true, the fly
		// button sends directly.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dlg_fly_msg_tip_dlg, null);
		final CheckBox ckDonotShowAgain = (CheckBox) view.findViewById(R.id.dont_show_again_ckb);
		final AlertDialog dlg = dialog.setView(view).create();
		view.findViewById(R.id.dlg_ok_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
		// Uses the same layout as the fly tip, with the cost text. OK stores the checkbox as
		// global_speaker and sends; cancel leaves global-speaker mode without sending.
		AlertDialog.Builder globalspeakerdlg = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dlg_fly_msg_tip_dlg, null);
		TextView msgTv = (TextView) view.findViewById(R.id.msg_content_tv);
		msgTv.setText(this.getString(R.string.global_speaker_cost_gold_tips));
		final CheckBox ckDonotShowAgain = (CheckBox) view.findViewById(R.id.dont_show_again_ckb);
		final AlertDialog dlg = globalspeakerdlg.setView(view).create();
		view.findViewById(R.id.dlg_ok_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				settings.edit().putBoolean("global_speaker", ckDonotShowAgain.isChecked()).commit();
				if (!TextUtils.isEmpty(content)) {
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
		// Command 2157; handleFlyOrGlobalMsgResult parses the reply, as it does for a fly message.
		String url = ProtocolUtils.getOpenUrl(2157);
		// The request carries the current userId and room id along with the text.
		JSONObject object = ProtocolUtils.buildContentJson(mRoomData.userId, mRoomId, content);
		RequestSender.getInstance(RoomLayoutInitActivity.this).sendRequest(url, object.toString(), new ResponseCallback() {

			@Override
			public void onSuccess(JSONObject response) {
				String responseStr = response.toString();
				RoomLayoutInitActivity.this.handleFlyOrGlobalMsgResult(responseStr);
			}
		});
	}

	/** 设置对话框尺寸 */
	private void setDialogDimens(CustomDialog dialog) {
		// Sizes a dialog window from two dimension resources; reqBuyGuard calls it after show.
		WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
		attributes.width = (int) getResources().getDimension(R.dimen.ivp_buy_guard_dialog_width);
		attributes.height = (int) getResources().getDimension(R.dimen.ivp_buy_guard_dialog_height);
		dialog.getWindow().setAttributes(attributes);
	}

	private void requestAttention(final Context context, final int targetid) {
		// Follows or unfollows by command 1025 or 1026, chosen from the current isAttention.
		JSONObject postData = ProtocolUtils.buildFollowJson(CommonData.getUserInfo(context).uid, targetid);
		DebugLog.info("RoomLayoutInitActivity", "attention: json = " + postData);
		//1025表示关注,1026表示取消关注
		int cmd = !isAttention ? 1025 : 1026;
		String url = ProtocolUtils.getOpenUrl(cmd);
		RequestSender.getInstance(RoomLayoutInitActivity.this).sendRequest(url, postData.toString(), new ResponseCallback() {
			
			@Override
			public void onSuccess(JSONObject data) {
				final String jstring = data.toString();
				if (TextUtils.isEmpty(jstring)) {
					attentionHandler.sendEmptyMessage(0);
					return;
				}

				// isAttention still holds the old value here, because attentionHandler flips it
				// only later, so the push tag is added only on a successful follow.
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
		// Shows the right bar and the guard panel and hides the host bar, which would overlap
		// them.
		toggleVideoRightBar(true);		//视频右侧的动作条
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
		// Shows the welcome part of the private page and raises the private-message alert, both on
		// the main thread.
		DebugLog.debug("RoomLayoutInitActivity", "======>showWelcomeNewUserAds");
		if (mRoomData.privateMsgWebView != null) {
			mRoomData.privateMsgWebView.post(new Runnable() {
				@Override
				public void run() {
					mRoomData.privateMsgWebView.loadUrl("javascript:toggleUserWelcome(true)");
					mRoomData.privateMessageListener.onNewPrivateMessageReceived();
				}

			});

		}

	}

	/**
	 * 设置免费宝箱进度并通知监听器
	 */
	private void setFreeGiftBarProgress(int p, int restTime) {
		// Sets the bar and tells the listener; the tick tasks pass -1 as restTime.
		mFreeGiftProgressBar.setProgress(p);
		if (mOnFreeGiftStatusListener != null) {
			mOnFreeGiftStatusListener.onFreeGiftStatus(p, restTime, true);
		}
	}

	/**
	 * Posted one second after the progress resets, so the bar and the listener show the new value.
	 * It holds the activity weakly, so a late run does nothing once the activity is gone.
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
				activity.setFreeGiftBarProgress(activity.mFreeGiftPocessProgress, -1);
			}
		}
	}

	/**
	 * 开启免费宝箱进度, 9秒后执行
	 */
	private void startFreeGiftFitchProcess() {
		// Any running tick chain is removed before the new one starts 9 seconds later. Each tick
		// adds 5, so a claim is sent after 20 ticks, which is 180 seconds.
		mFreeGiftProgressBar.removeCallbacks(mFreeGiftRunnable);
		mFreeGiftRunnable = new FreeGiftFetchTask(this);
		mFreeGiftProgressBar.postDelayed(mFreeGiftRunnable, 9000);
	}

	/**
	 * 显示聊天输入法
	 */
	private void showInputMethod() {
		// Forces the keyboard for the chat input and swaps the chat pages for the history overlay.
		mbShowInput = true;

		mIME.showSoftInput(mEdtToolbarInput, InputMethodManager.SHOW_FORCED);

		if (mMsgShowingWebView != null) {
			mMsgShowingWebView.setVisibility(View.VISIBLE);
		}

		// Only publicMsgWebView is null-checked. privateMsgWebView is hidden in the same branch.
		if (mRoomData != null && mRoomData.publicMsgWebView != null) {
			mRoomData.publicMsgWebView.setVisibility(View.GONE);
			mRoomData.privateMsgWebView.setVisibility(View.GONE);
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
	 * Registered in onResume and removed in onPause, so network loss is handled only while the
	 * room is in front.
	 */
	private void startNetworkStateReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mConnReceiver = new ConnectivityReceiver();
		this.registerReceiver(mConnReceiver, filter);
	}

	private void stopNetworkStateReceiver() {
		if (mConnReceiver != null) {
			this.unregisterReceiver(mConnReceiver);
			mConnReceiver = null;
		}
	}

	/** 与当前用户对话，视频模式*/
	private void talkWithUser(boolean isWhisper, int tab) {
		// Changes to the given tab (0 public, 1 private) after 100 ms, closes the emoticon panel
		// and sets whisper mode.
		DebugLog.info("RoomLayoutInitActivity", "talkWithUser,iswhisp: " + isWhisper);
		changeTab(tab);
		if (mIsEmoShow) {
			hideInputEmotion();
		}
		// The whisper flag is stored after the tab change and after the emotion panel is
		// closed.
		mRoomData.isWhisper = isWhisper;
	}

	/** 动态注册广播接收器*/
	private void startScreenBroadcastReceiver() {
		// Paired with stopScreenStateUpdate in onPause.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		mScreenReceiver = new ScreenStateReceiver();
		this.registerReceiver(mScreenReceiver, filter);
	}

	private void updateHostInfoStatus(boolean isAttention) {
		// The follow button shows the unfollow image while following.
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
		RoomLayoutInitActivity.bIsForeground = bIsForeground;
	}

	/*
	 * 切换私信/公聊面板
	 */
	@Deprecated
	private void togglePrivateOrPublicPanel() {

		// Same panel switching that onPageSelected does for tabs 0 and 1.
		if (mViewPager.getCurrentItem() == 0) {
			mMsgShowingWebView.loadUrl("javascript:togglePrivateOrPublicPanel(false)");
		} else {
			if (CommonData.getUserInfo(this).isNewer == 1) {
				mMsgShowingWebView.loadUrl("javascript:toggleUserWelcome(true)");
			}
			mMsgShowingWebView.loadUrl("javascript:togglePrivateOrPublicPanel(true)");

		}
	}

    private WebView giftWebView;

    private RollerDialog mRollerDialog;

    /**
     * 连接聊天FMS
     */
    public void dochatFmsConnect() {
        // Connects the existing handle to "messageFmsUrl/roomId", e.g. base/123 for room 123. Each
        // callback is passed as a method name plus a JNI signature taking an int and a String and
        // returning void. The state stays CONNECTING until onFmsConnResult reports. The room is
        // marked ready right after the call.
        if (chatfms_handle == 0) {
            DebugLog.error("chatfms", "dochatFmsConnect with empty handle");
            return;
        }

        g_chatFMS_Url = String.format("%s/%s", mMessageFmsUrl, mRoomId);

        mChatConnState = ChatConnState.CHAT_CONN_CONNECTING;

        RtmpWrapper.ivp_rtmp_connect_chatfms(chatfms_handle, g_chatFMS_Url,
                "chatfms_result_callback", "(ILjava/lang/String;)V", "chatfms_result_callback",
                "(ILjava/lang/String;)V", mUid, CommonData.getUserInfo(this).authToken, mHostId, "view",
                mRoomId, 1, "1", "1", mUserData, mVerifyCode);
		if(!loginInChatroom)
		{
			mRoomData.ready = true;
		}
    }

    public boolean dochatFmsInit() {
        // Returns false, without creating a handle, when one already exists; otherwise it stores
        // the handle from ivp_rtmp_init.
        if (chatfms_handle != 0) {
            DebugLog.error("chatfms", "dochatFmsInit with not empty handle = "
                    + String.valueOf(chatfms_handle));

            return false;
        }

        chatfms_handle = RtmpWrapper.ivp_rtmp_init();
        DebugLog.debug("chatfms",
                "get chatfms_handle from rtmp_init(): " + String.valueOf(chatfms_handle));

        return true;
    }

    @Override
    public Vector<GiftThread> getGiftPlayStack() {
        return mGiftPlayStack;
    }

    public Handler getmEnterRoomHandler() {
        return mEnterRoomHandler;
    }

    public RoomData getmRoomData() {
        return mRoomData;
    }

    public void handleShakePanel() {
        // Opens the shake panel with the latest mall and activity data, or hides it if it is
        // showing.
        if (mShakePanel == null) {
            return;
        }
        if (!mShakePanel.getShow()) {
            mShakePanel.update(mMallNew, mActivitiesInfosList);
        } else {
            mShakePanel.hide();
        }
    }

    public void hidePanels() {
        if (mGuardPanel != null && mGuardPanel.getShow()) {
            mGuardPanel.hidePanel();
        }
        if (mGiftPanel != null && mGiftPanel.getShow()) {
            mGiftPanel.hidePanel();
        }
        if (mShakePanel != null && mShakePanel.getShow()) {
            mShakePanel.hide();
        }
        hideInputEmotion();
    }

    @Override
    public void addJs(WebView webView, int type) {
    	// Chat page web views register here. Each gets the same JavaScript bridge and tab touch
    	// listener; type 0 becomes the public page and type 1 the private page.
    	webView.addJavascriptInterface(this, "android");
    	webView.setOnTouchListener(tabTouchListener);
    	switch (type) {
    	case 0:
    		mRoomData.publicMsgWebView = webView;
    		break;
    	case 1:
    		LogUtil.d("roomrecvmsg1+ mPrimsgList:" + webView);
    		mRoomData.privateMsgWebView = webView;
    		break;
    	default:
    		break;
    	}
    }

    public void InitEggs()
    {
    	// Inflates the egg view, adds it hidden at the bottom, wires the egg bar and asks for egg
    	// info for logged-in users. The view consumes every touch so taps do not reach the video
    	// below.
    	mEggController.eggView = (EggView)LayoutInflater.from(this).inflate(R.layout.ivp_common_eggs_view, null);
		mEggController.eggView.init(this,mRoomData);
		mEggController.eggView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		FrameLayout.LayoutParams paramsWb = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// The height is the space left after subtracting three quarters of screenWidth and a
		// 20-unit margin scaled by density, e.g. 1000 - 480*3/4 - 20*1.0 = 620.
		paramsWb.height = (int)((CommonData.screenHeight - (CommonData.screenWidth * 3/4) 
				- 20 * CommonData.density)) ;
		// The top margin is whatever of screenHeight the egg view does not use, so with the numbers
		// above it is 1000 - 620 = 380.
		paramsWb.topMargin = CommonData.screenHeight - paramsWb.height;
		paramsWb.gravity = Gravity.BOTTOM | Gravity.CENTER;
		addContentView(mEggController.eggView, paramsWb);
		mEggController.eggView.setVisibility(View.GONE);
		mEggController.eggView.setListener(mEggViewListener);
		
		mEggsBar = (RelativeLayout)findViewById(R.id.eggs_bar);
		mEggsProcess = (TextView)findViewById(R.id.img_eggs_process);
		mEggsProcess.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mGuardPanel != null && mGuardPanel.getShow()) {
					mGuardPanel.hidePanel();
				}

				if (mGiftPanel != null &&mGiftPanel.getShow()) {
					mGiftPanel.hidePanel();
				}
				if (mShakePanel != null && mShakePanel.getShow()) {
					mShakePanel.hide();
				}

				if (isUserActionBarShow) {
					hideUserActionBar();
				}
				showEggView();
			}
		});
		
		mEggsNumText = (TextView)findViewById(R.id.img_eggs_num);
		// -1 lets the first egg info start a cycle.
		mCurrentGainEggStep = -1;
		
		if(CommonData.getUserInfo(this).uid > 0)
		{
			mEggController.requestEggInfo(this,2,mEggHandler);
		}
		else
		{
			CommonData.hammerCount = 0;
		}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles returns: 2336 is first charge (balance refresh by 1033), 2333 is login, 1258
		// carries the follow state from another screen, and 1260 is the return from the fruit
		// game.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2336) {
			String jsonString = ProtocolUtils.buildTypeJson(CommonData
					.getUserInfo(this).uid).toString();
			RequestSender.getInstance(this, this).sendRequest(
					1033, jsonString,
					0, null);

		} else if (requestCode == 2333
				&& resultCode == Activity.RESULT_OK) {
			// After a login from the room, a user whose roomMode is 1 is taken out of the room
			// and warned, and the room is not entered again.
			if (CommonData.getUserInfo(this).roomMode == 1) {
				doChatroomExit();
				showToast(getString(R.string.imi_hall_not_allowed_to_enter));
				return;
			}
			// userId holds the logged-in uid; other handlers treat a negative value as not
			// logged in.
			mRoomData.userId = CommonData.getUserInfo(this).uid;
			// Enters again as the logged-in user and loads that user's gift store.
			reqEnterChatroom(ProtocolUtils.fromType);
			reqGiftStore();
		} else if (requestCode == 1258
				&& resultCode == Activity.RESULT_OK) {
			boolean tempIsAttention = data.getBooleanExtra("isAttention",
					false);
			if (tempIsAttention != isAttention) {
				isAttention = tempIsAttention;
				updateHostInfoStatus(isAttention);
			}
		} else if (requestCode == 1260
				&& resultCode == Activity.RESULT_OK) {
			DebugLog.error("RoomLayoutInitActivity", "==> Fruit Activity return back to chatroom");
			// The chat connection was released before the game started, so the pages are re-seeded
			// and a new chat thread starts.
			onUpdateMsg();
			if(mchatfmsThread == null)
			{
				mchatfmsThread = new ChatFmsThread(this);
				mchatfmsThread.start();
			}
		}
	}

    public void changeTab(final int tabIndex) 
    {
    	// Selects the tab 100 ms later, on a handler of the calling thread, so callers must be on
    	// a thread with a looper.
    	final Handler handler = new Handler();
    	 handler.postDelayed(new Runnable() { 
    		 public void run() {
    			 tabLayout.getTabAt(tabIndex).select();
    		 } 
    	 }, 100L);
	}

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back closes one item per press, in this order: runway gift view, charge popup, egg view,
        // gift web view, gift panel, emoticons, guard panel, action bar, roller dialog, history
        // overlay, shake panel. With nothing open, the first press shows a toast and a second
        // press within 2000 ms leaves: presses at 0 and 1500 ms exit, while presses at 0 and 2500
        // ms only toast again.
        boolean handler_status = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK//
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mRoomData.runwayGiftView != null && mRoomData.runwayGiftView.isRunwayViewShowing()) {
                mRoomData.runwayGiftView.hideRunwayView();
            } else if(mGuideChargePop != null && mGuideChargePop.isShowing()){
                mGuideChargePop.dismiss();
            }else if (is_eggWebViewShow) {
            	hideWebview();
            	}
            else if(qv_isGiftShow)
            {
            	qv_isGiftShow = false;
            	if (ctxGiftView != null) 
				{
            		ctxGiftView.setVisibility(View.GONE);
				}
            }
            else if (mGiftPanel != null && mGiftPanel.getShow()) {
                mGiftPanel.hidePanel();
            } else if(mIsEmoShow){
                hideInputEmotion();
            }else if (mGuardPanel != null && mGuardPanel.getShow()) {
                mGuardPanel.hidePanel();
            }
            else if (isUserActionBarShow) {
                hideUserActionBar();
            } else if ( mRollerDialog != null) {
                mRollerDialog.dismiss();
                mRollerDialog = null;
            }else if (hideShowingMsgWebView()) {
                if(mIsSendGlobalSpeakerMsgFlag){
                    clearGlobalSpeakerText();
                    hideGlobalSpeakerPanel();
                    mFlyMsgBtn.setVisibility(View.VISIBLE);
                }
            } else if (mShakePanel != null && mShakePanel.getShow()) {
                mShakePanel.hide();
            } else if (System.currentTimeMillis() - exitTimeStampt > 2000) {// 两秒内未按第二次
                showToast(getString(R.string.toast_exit_room));
                exitTimeStampt = System.currentTimeMillis();
            } else {
                doChatroomExit();
                handler_status = super.dispatchKeyEvent(event);
            }
        } else {
            handler_status = super.dispatchKeyEvent(event);
        }
        return handler_status;
    }

    /**
     * Called from JavaScript, so the slide-out is moved to the main thread.
     */
    @JavascriptInterface
    public void hideWebview() 
    {
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mEggController.eggView.startAnimation(mEggController.slideOutAnimation);
				is_eggWebViewShow = false;
			}
		});
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void initGiftWebview() 
	{
    	// Adds a transparent web view for gift effects over the video. Its width is screenWidth +
    	// 10, with the 10 removed on API 11 and later, and its height is screenWidth * 3 / 4.
    	DebugLog.debug("RoomLayoutInitActivity","==> initGiftWebview");
    	
    	giftWebView = (WebView) LayoutInflater.from(this).inflate(R.layout.ivp_common_room_giftview, null);
    	giftWebView.getSettings().setJavaScriptEnabled(true);
    	giftWebView.getSettings().setDefaultTextEncodingName("utf-8");
    	giftWebView.loadUrl("file:///android_asset/imifun/gift.html");
    	giftWebView.addJavascriptInterface(RoomLayoutInitActivity.this, "android");
    	giftWebView.setFocusable(false);
    	giftWebView.setBackgroundColor(0); 
    	int width = CommonData.screenWidth + 10;
    	// Software layering needs API 11; on those versions the 10 extra width units are taken
    	// back off, so the width equals screenWidth.
    	if (Build.VERSION.SDK_INT >= 11) {
    	    giftWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
    	    // 软件渲染时不加额外宽度
    	    width -= 10;
    	}
		// The height is three quarters of screenWidth, e.g. 480 gives 360.
		FrameLayout.LayoutParams paramsWb = new FrameLayout.LayoutParams(width, CommonData.screenWidth * 3/4);
		paramsWb.gravity = Gravity.CENTER ;
		giftWebView.setLayoutParams(paramsWb);
		CommonData.webView = giftWebView;
		layoutContainer.addView(giftWebView);
	}

    public boolean isInGuardList(int userId) {
        // Linear search of the guard list by uid.
        for (int i = 0; i < mGuardUserList.size(); i++) {
            if (userId == mGuardUserList.get(i).getUid()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onChangeVideo(String mlive) {
        // Switches playback to another stream of this room.
        if (mSoftPlayer != null) {
            String url = String.format("%s/%s/%s", mFmsUrl, mRoomId, mlive);
            mSoftPlayer.onChangeVideo(url);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles clicks from the video bar, the marquee, the host bar, the share menu and the
        // toolbar buttons.
        switch (v.getId()) {
		case R.id.iv_report:
			 ReportDialog dialog = new ReportDialog(this,
					 R.style.GiftStarDialog,mRoomId,mHostId,mHostNick,mHostAvatar,mHostLevel,0,true);
			 dialog.show();
			
			 WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	         // The report dialog size is set after show(), scaled by density to 340 by 400 units.
	         lp.width =(int)(340 * CommonData.density);
	         lp.height = (int)(400 * CommonData.density);
			 dialog.getWindow().setAttributes(lp);
				break;
        case R.id.global_speaker_tv:
            // The bottom marquee keeps the link type and target in view tags. Type 0 opens the
            // link in a web view, type 1 re-enters the room named by the link unless it is the
            // current host, and type 3 opens the fruit game. An empty type or link does nothing.
            String type = (String) mRoomData.marqueeBottom.getTag(R.id.ivp_msg_mtype);
            String link = (String) mRoomData.marqueeBottom.getTag(R.id.ivp_msg_mlink);
            if (link == null || link.equals("")) {
                return;
            }
            if (type == null || type.equals("")) {
                return;
            }
            if (type.equals("0")) {//跳转到网页
                Intent intent = new Intent(this, IvpWebViewActivity.class);
                intent.putExtra("actUrl", link);
                intent.putExtra("roomId", mRoomData.roomId);
                startActivity(intent);
            } else if (type.equals("1")) {//进入直播间
                if (link.equals(mRoomData.hostId + "")) {
                } else {
                    reEnterRoom(link);
                }
            } else if (type.equals("3")) {//跳转到水果游戏主页
                if (mRoomData.userId < 0) {// 未登录
                    showLoginPromptDlg(2333);
                } else {
                	if (mRoomData.userId == mRoomData.hostId) {
                		showToast(R.string.ivp_chatroom_fruit_prohibit);
                	}
                	else {
                		dochatFmsRel();
                		// 跳转到水果游戏页面
                		Intent gotoFruit = new Intent(this, IvpFruitActivity.class);
                		Bundle bundle = new Bundle();
                		DebugLog.info("RoomLayoutInitActivity",String.format("==> profile: %d, %s", mRoomData.userId, 
                				mRoomData.audienceInfo.getName()));
                		bundle.putInt("uid", mRoomData.userId);
                		bundle.putString("nickname",mNickName);
                		gotoFruit.putExtras(bundle);
                		startActivityForResult(gotoFruit,
                				1260);
                	}
                }

            }
            break;
        case R.id.rl_host_info:
            // Command 2185 for the host; the reply opens the user info dialog.
            String jsonString = ProtocolUtils.buildUserIdJson(mRoomData.hostId).toString();
            RequestSender.getInstance(RoomLayoutInitActivity.this, RoomLayoutInitActivity.this).sendRequest(
                    2185, jsonString, 0, null);
            break;
        case R.id.iv_share:// 当前为分享
            // Sharing needs a known host.
            if (mRoomData.hostId > 0) {
                SharePopup popShareHelper = new SharePopup(this, this);
                popShareHelper.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            }
            break;
        case R.id.iv_back:
            doChatroomExit();
            break;
        case R.id.menu_chatroom_share_wxsession:
            ShareHelper.shareToWeChatSession(this,
                    ProtocolUtils.getMtgUrl(mRoomData.hostId),
                    getString(R.string.imi_live_room_share_title, mRoomData.hostNick),
                    getString(R.string.imi_live_room_share_des), mHostAvatar);
            break;
        case R.id.menu_chatroom_share_wxtimeline:
            ShareHelper.shareToWeChatTimeline(this,
                    ProtocolUtils.getMtgUrl(mRoomData.hostId),
                    getString(R.string.imi_live_room_share_title, mRoomData.hostNick),
                    getString(R.string.imi_live_room_share_des), mHostAvatar);
            break;
        case R.id.menu_chatroom_share_qq:
            ShareHelper.shareToQq(this,
                    ProtocolUtils.getMtgUrl(mRoomData.hostId),
                    getString(R.string.imi_live_room_share_title, mRoomData.hostNick),
                    getString(R.string.imi_live_room_share_des), mHostAvatar, qqShareListener);
            break;
        case R.id.menu_chatroom_share_qzone:
            ShareHelper.shareToQzone(this,
                    ProtocolUtils.getMtgUrl(mRoomData.hostId),
                    getString(R.string.imi_live_room_share_title, mRoomData.hostNick),
                    getString(R.string.imi_live_room_share_des), mHostAvatar, qqShareListener);
            break;
        case R.id.focus_btn:
            if (mRoomData.userId < 0) {// 未登录
                showLoginPromptDlg(2333);
            } else {
                if (isAttention) {
                    showToast(R.string.imi_zone_foucs_already);
                } else {
                    requestAttention(this, mRoomData.hostId);
                }
            }
            break;
        case R.id.iv_shiedle_gift_effect:
        	 changeShieldGiftEffect();
        	break;
        case R.id.tv_honor_show:
        	talkWithUser(false, 0);
			// Sends the stored honor text to everyone, with every target field zero.
			qv_sendMsg(mCurShowText,0,"",0,0,0);
			mAudienceView.resetSelection();
			mInputGroupLayout.setVisibility(View.VISIBLE);
        	break;
            
        case R.id.ib_shake:
            handleShakePanel();
            break;
            
        case R.id.ib_first_charge:
            if (mRoomData.userId < 0) {// 未登录
                showLoginPromptDlg(2333); 
            } else {
                doPay(mRoomData.roomId);
            }
            break;
        }
    }
    private String mHostStreamname;

    private boolean bRoseSelect;
    EggNumPopup mAwardPopup;
    private UserInfoDialog mUiDialog;
    private HonorFansDialog mHfDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. Screen data comes first, since sizes derive from it. addVideoSurface must
        // run before the gift views, which need layoutContainer, and before mRoomRecvMsg's gift
        // queue is read. The input toolbar comes before the guide that fills it, and the
        // enter-room request comes last.
        LogUtil.d("leakoncreate");
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.ivp_common_chatroom_windows);
        // Stores this activity itself in the static field; the weak reference is dropped at once.
        mActivity = new WeakReference<BaseActivity2>(this).get();
        mRoomData = new RoomData();
        mRoomData.userId = CommonData.getUserInfo(this).uid;
        mRoomData.rootLayout = findViewById(android.R.id.content);
        initScreenData();
        addVideoSurface();
        initGiftWebview();
        initLuxuryGiftView();
        initView();
        initAnim();
        initTabView();
        initInputToolBar();
        // The popup's arguments are derived from the screen size, for example screenWidth 150 and
        // screenHeight 9 give 50 and 3.
        mAwardPopup = new EggNumPopup(this, CommonData.screenWidth - 100, CommonData.screenHeight / 3);
        reqGiftData();
        reqGiftStore();
        initGuideChargePop();
        initFastGiftView();
        mChatConnState = ChatConnState.CHAT_CONN_UNKOWN;
        DebugLog.debug("RoomLayoutInitActivity", "==> onCreate()");
        AnalyticsUtils.trackCustomBeginEvent(RoomLayoutInitActivity.this,"ivp_room_residence_time");
        mGiftPlayStack = mRoomRecvMsg.getGiftPlayStack();
        // Read from the intent. When true, the gift panel opens once the stream info arrives.
        bRoseSelect = getIntent().getBooleanExtra("roseSelect", false);
        initShakePanel();
        handleRoomGuideView();
        initVideoRightBar();
        reqEnterChatroom(ProtocolUtils.fromType);
    }

    @Override
    protected void onDestroy() {
        onRelease();
        super.onDestroy();
        LogUtil.d("leakon destroy");
    }

    @Override
    public void onDownMic(String uid, String streamName) {
        // Acts only when the stream that stopped is the one playing. The player is stopped at
        // once, and if the uid is the host's, the room shows its ended state.
        final String key = String.format("%s/%s/%s", mFmsUrl, mRoomId, streamName);
        if (key.equals(mPlayUrl)) {
            SDLActivity.onDestroy();
            mRtmpHandler.postDelayed(new Runnable() {  
                @Override  
                public void run() {  
                    DebugLog.error("RoomLayoutInitActivity", String.format("onDownMic: uid=%s, hostid=%d", uid, mHostId));
                    if (uid.equals(Integer.toString(mHostId))) {
                        mVideoBufferTip.setText(R.string.imi_string_video_room_ended);
                        mVideoBufferTip.setVisibility(View.VISIBLE);
                        HideHostAvatarAnim();
                        hideHostInfo();
                        mSDLSurface.setBackgroundResource(R.drawable.ivp_common_room_no_video_bg);
                    }
                }  
            }, 0);  
        }
    }

    @Override
    public void onEggStartShow(int leftSec) {
    }

    @Override
    public void onFetchResult(Message msg) {
        // msg.what is the command number and msg.obj the reply. A reply counts as failed only when
        // code is not 200 and result is not 1. For a guard purchase (2109), code 501 opens the
        // balance prompt and 502 the VIP prompt; other failures are ignored.
        if (msg != null && msg.what != 0) {
            try {
                DebugLog.debug("RoomLayoutInitActivity", "MSGID =" + msg.what + ",data = " + msg.obj.toString());
                JSONObject jsonData = new JSONObject(msg.obj.toString());
                if (jsonData.optInt("code") != 200 && jsonData.optInt("result") != 1) {
                    if (jsonData.optInt("code") == 501) {
                        if(msg.what == 2109)
                        {
                            showBalancePromtDlg(mRoomId);
                        }
                    } else if (jsonData.optInt("code") == 502) {
                        if (msg.what == 2109)
                        {
                            showVipBalanceDialog(mRoomId, R.string.imi_guard_vip_prompt);
                        }
                    } else if (jsonData.optInt("code") == 500) {
                    }
                } else {
                    switch (msg.what) {
                        case 1033:
                            mRoomData.amount = jsonData.getLong("jdnumber");
                            updateGiftGoldBean();
                            break;
                        case 2109:
                            showToast(getString(R.string.imi_guard_succ));
                            if (mGuardPanel != null) {
                                GuardUserInfo guard = new GuardUserInfo();
                                guard.setUid(mUid);
                                guard.setNickname(CommonData.getUserInfo(this).nickName);
                                guard.setAvatar(CommonData.getUserInfo(this).avatarUrl);
                                guard.setType(1);
                                mGuardPanel.addGuard(guard);
                            }
                            break;
                        case 2110: {
                            // Each guard is added even if one of its fields was missing, and the
                            // panel is created after the list is filled.
                            JSONArray dataArray = jsonData.getJSONObject("data").getJSONArray("list");
                            if (dataArray.length() > 0) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    GuardUserInfo guard = new GuardUserInfo();
                                    try {
                                        JSONObject jsonObj = dataArray.getJSONObject(i);
                                        guard.setUid(jsonObj.getInt("uid"));
                                        guard.setNickname(jsonObj.getString("nickname"));
                                        guard.setAvatar(jsonObj.getString("avatar"));
                                        guard.setType(jsonObj.getInt("type"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    mGuardUserList.add(guard);
                                }

                            }
                            initGuardPanel();
                        }
                        break;
                        case 2124:
                            int godWealth = jsonData.getJSONObject("data").getInt("userGodWealth");
                            Message msgUser = new Message();
                            msgUser.obj = godWealth;
                            msgUser.what = 0;
                            mGodWealthHandler.sendMessage(msgUser);
                            break;
                        case 2178:
                            handleReqFreeGift(jsonData.getJSONObject("data"));
                            break;
                        case 2179:
                            handleQueryFreeGiftStatus(jsonData.getJSONObject("data"));
                            break;
                        case 2181: {
                            mMallNew = jsonData.getJSONObject("data").optString("mall");
                            DebugLog.info("RoomLayoutInitActivity", "mMallNew: " + mMallNew);
                            JSONArray mArrayActivity = jsonData.getJSONObject("data").optJSONArray("activities");
                            // an activity is new when its update time differs from the stored one
                            boolean yellowShow = false;
                            // Server activities supply the id and update time by index; the stored
                            // activities supply the name, URL and icon at the same index.
                            if (CommonData.activities != null && !CommonData.activities.equals("")) {
                                JSONArray mArrayActivity2 = new JSONArray(CommonData.activities);
                                mActivitiesInfosList.clear();
                                if (mArrayActivity != null && mArrayActivity2 != null) {
                                    for (int i = 0; i < mArrayActivity.length(); i++) {
                                        ActivitiesInfo activitiesInfo = new ActivitiesInfo();
                                        activitiesInfo.setId(mArrayActivity.getJSONObject(i).optInt("id"));
                                        activitiesInfo.setUpdateTime(mArrayActivity.getJSONObject(i).optString("updateTime"));
                                        activitiesInfo.setActivityName(mArrayActivity2.getJSONObject(i).optString("activityName"));
                                        activitiesInfo.setActivityUrl(mArrayActivity2.getJSONObject(i).optString("activityUrl"));
                                        activitiesInfo.setIcon(mArrayActivity2.getJSONObject(i).optString("icon"));
                                        mActivitiesInfosList.add(activitiesInfo);
                                    }
                                }
                                // The red dot is needed when the first activity's update time
                                // differs from its stored activeRed value, or when the first
                                // matches and the second differs; the loop stops at index 1.
                                for (int i = 0; i < mActivitiesInfosList.size(); i++) {
                                    ActivitiesInfo activitiesInfo = mActivitiesInfosList.get(i);
                                    String updateTime = PrefsHelper.getString3("activeRed" + activitiesInfo.getId(), this);
                                    if (!activitiesInfo.getUpdateTime().equalsIgnoreCase(updateTime)) {
                                        yellowShow = true;
                                        break;
                                    } else {
                                        if (i == 1) {
                                            yellowShow = false;
                                            break;
                                        }
                                    }
                                }
                            } else {
                                yellowShow = false;
                            }
                            // The dot hides only when the mall version matches mallRed and no
                            // activity changed.
                            String mall = PrefsHelper.getString3("mallRed", this);
                            if (mMallNew.equalsIgnoreCase(mall) && !yellowShow) {
                                mIvShakeRed.setVisibility(View.INVISIBLE);
                            } else {
                                mIvShakeRed.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                        case 2185: {
                            JSONObject jsonObject = jsonData.getJSONObject("data");
                            DebugLog.info("RoomLayoutInitActivity", "4331 jsondata: " + jsonObject);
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
                            // arg1 0 opens the user info dialog; any other value opens the honor
                            // dialog with arg1 as its type. Each dialog is kept while it shows and
                            // forgotten on dismiss.
                            if (msg.arg1 == 0) {
                                if (mUiDialog == null) {
                                    mUiDialog = new UserInfoDialog(this, R.style.GiftStarDialog, new UserInfoDialog.ActionListener() {

                                        @Override
                                        public void onAction(int action) {
                                            onUserInfoAction(action);
                                        }
                                    });
                                    mUiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            mUiDialog = null;
                                        }
                                    });
                                }
                                if (!mUiDialog.isShowing()) {
                                    DebugLog.info("RoomLayoutInitActivity", "info.goodnum: " + info.getGoodNum());
                                    mUiDialog.bindUserInfo(info, mRoomData);
                                    mUiDialog.show();
                                    setInfoDialogDimens(mUiDialog);
                                }
                            } else {

                                DebugLog.error("RoomLayoutInitActivity", "HonorFansDialog 用户徽章badgeIds: " + jsonObject.optString("badgeIds"));
                                if (mHfDialog == null) {
                                    mHfDialog = new HonorFansDialog(this, R.style.GiftStarDialog);
                                    mHfDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            mHfDialog = null;
                                        }
                                    });
                                }
                                if (!mHfDialog.isShowing()) {
                                    info.setType(msg.arg1);
                                    mHfDialog.setData(info, mRoomData);
                                    mHfDialog.show();
                                    setInfoDialogDimens(mHfDialog);
                                }
                            }
                        }
                        break;
                        case 2191: {
                            final int timerLeft = jsonData.getJSONObject("data").optInt("seconds");
                            DebugLog.info("RoomLayoutInitActivity", "AAA timerLeft: " + timerLeft);
                            // Polls again after the given seconds, e.g. 30 gives 30000 ms. The
                            // chain lasts while the server keeps returning more than zero seconds.
                            if (timerLeft > 0) {
                                // Posted on webViewHandler, whose callbacks onRelease removes, so
                                // the repeat stops when the room is left.
                                Handler handler = webViewHandler;
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        String requestParams = ProtocolUtils.buildRoomJson(mRoomData.userId,
                                                mRoomData.roomId).toString();
                                        RequestSender.getInstance(RoomLayoutInitActivity.this, RoomLayoutInitActivity.this)
                                                .sendRequest(2191, requestParams, 0, null);
                                        DebugLog.info("RoomLayoutInitActivity", "BBB GET FESTIVAL TICKET ");
                                    }
                                }, timerLeft * 1000);
                            }
                        }
                        break;
                        case 2161: {
                            // needTimer == 1 starts the 2191 polling; its value is also kept in
                            // CommonData.festivalNeedTimer.
                            CommonData.festivalNeedTimer = jsonData.getJSONObject("data").optInt("needTimer");
                            DebugLog.info("RoomLayoutInitActivity", "AAA festivalNeedTimer: " + CommonData.festivalNeedTimer);
                            if (CommonData.festivalNeedTimer == 1) {
                                String requestParams = ProtocolUtils.buildRoomJson(mRoomData.userId,
                                        mRoomData.roomId).toString();
                                RequestSender.getInstance(RoomLayoutInitActivity.this, RoomLayoutInitActivity.this)
                                        .sendRequest(2191, requestParams, 0, null);
                            }
                        }
                        break;
                        default:
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFmsConnResult(int result) {
        // Called by the chat library with the connect result. On success it starts audience
        // polling 30 seconds later. In both cases the result is forwarded to mRtmpHandler as code
        // 1.
        if (result > 0) {
            DebugLog.debug("RoomLayoutInitActivity", "==> [conn]: chatServer Conn Success");
            bChatFMSConnected = true;
            if (mAudiencePanel != null) 
            {
                mAudiencePanel.requestAudience(0, 0, 0);
                mAudienceHandler.postDelayed(mAudienceRunnable, 30000);
            }
        } else {
            DebugLog.debug("RoomLayoutInitActivity", "==> [conn]: chatServer Conn Failed!!!");
            bChatFMSConnected = false;
        }
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = result;
        mRtmpHandler.sendMessage(msg);
    }

    @Override
    public void onGetStreamInfo(String streamname) {
        // Stream name from the chat server; the UI work is moved to the main thread.
        DebugLog.debug("RoomLayoutInitActivity", "==> onGetStreamInfo streamname = " + streamname);
        mHostStreamname = streamname;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (isFinishing()) {
                    return;
                }

                // No name means the host is not live, so the ended text and the entrance animation
                // show instead of video.
                if (mHostStreamname == null || mHostStreamname.isEmpty()) {
                    // not live now
                    showToast(getString(R.string.imi_string_toast_video_ended));
                    mVideoBufferTip.setText(R.string.imi_string_video_room_ended);
                    mVideoBufferTip.setVisibility(View.VISIBLE);
                    hideHostInfo();
                    HideHostAvatarAnim();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mEnterAnimation = new CarEnterAnimation(RoomLayoutInitActivity.this, layoutContainer, mRoomData);
                            mEnterAnimation.enterRoom(mUserMsg, mBadgeIds, mNickName, mUid);
                        }
                    });
                } else {
                    // For example, base, room 123 and stream s1 give base/123/s1.
                    mPlayUrl = String.format("%s/%s/%s", mFmsUrl, mRoomId, mHostStreamname);
                    DebugLog.info("RoomLayoutInitActivity", "000 onGetStreamInfo playUrl: = " + mPlayUrl);
                    SDLActivity.startApp(mPlayUrl);
                }
                if (bRoseSelect) {
                    mGiftPanel.showPanel();
                    bRoseSelect = false;
                }
            }
        });

    }

    // 播放单个礼物结束后调用
    @Override
    public void onGiftPlayOver() {
        // Asks mGiftHandler, on the main thread, to start the next queued gift.
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = 0;
        mGiftHandler.sendMessage(msg);
    }
	private static final String TAG = "RoomLayoutInitActivity";
    private XListView honerListView;
    private HonorFragment honorFragment;
    private ImageView mIvFastGift;
    private TextView mTvFastGiftNum;
    private XListView mLvHonorListView;
    private int mNotDisplayGiftId;

    /**
     * Animates the tab point: true for a new private message, false when the private tab is
     * opened. It holds the activity weakly.
     */
    static class RoomPageRefreshThread extends Thread {
        private boolean refreshFlag = false;

        private WeakReference<RoomLayoutInitActivity> activityRef;  
    	
        public RoomPageRefreshThread(RoomLayoutInitActivity activity, boolean flag) {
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

    @Override
    public void onNewPrivateMessageReceived() {
        // Alerts only when the private tab (1) is not shown.
        if (mViewPager.getCurrentItem() != 1) {
            new RoomPageRefreshThread(this, true).start();
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Every page change closes the panels first. Tabs 0 and 1 keep the input, shake and
        // fast-gift controls; tabs 2 and 3 hide them, and tab 3 also refreshes the honor list.
        DebugLog.debug(TAG, "==> onPageSelected: " + String.valueOf(arg0));
        hidePanels();
        
        webRoomPageAdapter.selectTab(arg0);
        
        switch (arg0) {
            case 0:// 公屏
                mMsgShowingWebView.loadUrl("javascript:togglePrivateOrPublicPanel(false)");
                mFlShake.setVisibility(View.VISIBLE);
                mRlFastGift.setVisibility(View.VISIBLE);
                mAudienceView.resetSelection();
                mInputGroupLayout.setVisibility(View.VISIBLE);
                break;
            case 1:// 私信
                if (CommonData.getUserInfo(this).isNewer == 1) {
                    mMsgShowingWebView.loadUrl("javascript:toggleUserWelcome(true)");
                }
                mMsgShowingWebView.loadUrl("javascript:togglePrivateOrPublicPanel(true)");
                mFlShake.setVisibility(View.VISIBLE);
                mRlFastGift.setVisibility(View.VISIBLE);
                mAudienceView.resetSelection();
                mInputGroupLayout.setVisibility(View.VISIBLE);
                
                // 刷新私信
                new RoomPageRefreshThread(this, false).start();

                // For VIP level 6 and above, whisper mode is turned off when the selected user is
                // the "all people" entry.
                if (CommonData.getUserInfo(this).vip >= 6 && mRoomData.chatUser != null) {
                    String uname = mRoomData.chatUser.getNickname();
                    if (getString(R.string.imi_const_allpeople).equals(uname)) {
                        mRoomData.isWhisper = false;
                    }
                }
                break;
            case 2:
                mFlShake.setVisibility(View.INVISIBLE);
                mRlFastGift.setVisibility(View.INVISIBLE);
                mAudienceView.resetSelection();
                mInputGroupLayout.setVisibility(View.GONE);
                if (mIsEmoShow) {
                    hideInputEmotion();
                }
                break;
            case 3:
                mFlShake.setVisibility(View.INVISIBLE);
                mRlFastGift.setVisibility(View.INVISIBLE);
                mAudienceView.resetSelection();
                mInputGroupLayout.setVisibility(View.GONE);
                if (mIsEmoShow) {
                    mIsEmoShow = false;
                    mLlToolbarEmoflipView.setVisibility(View.GONE);
                }
                // Uses the fragment's list when present, otherwise the one given by
                // setHonerListView.
                honorFragment = (HonorFragment) webRoomPageAdapter.getItem(3); 
                mLvHonorListView = honorFragment.getListView();
                if (mLvHonorListView != null) {
                	mLvHonorListView.updateHeader(mLvHonorListView.headerView);
                    mLvHonorListView.startRefresh();
                } else {
                	honerListView.updateHeader(honerListView.headerView);
                	honerListView.startRefresh();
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

    @Override
    public void onParticipantJoined(int participantId, String participantNick) {
        // Increments the count on the calling thread and updates the label on the main thread.
        if (isSetAud) {
            isSetAud = true;
            mAudienceView.setAudCnt(mAudienceView.getAudCnt() + 1);
            mEnterRoomHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAudienceView.updateCount();
                }
            });
        }
    }

    @Override
    public void onParticipantLeft(int participantId, String participantNick) {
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
        // Stops the player and both broadcast receivers, which onResume registers again.
        super.onPause();
        bIsForeground = false;
        DebugLog.debug(TAG, "==> onPause()");
        if (mSoftPlayer != null) {
            mSoftPlayer.onPause();
        }

        stopScreenStateUpdate();
        stopNetworkStateReceiver();
    }

    @JavascriptInterface
    public void onReady() {
        // Counts onReady calls in readyCount; the web views count as ready only when the count is
        // exactly 3, so a fourth call leaves mIsWebReady as it was and later calls never set it
        // again.
        mRoomData.readyCount++;
        if (mRoomData.readyCount == 3) {
            mIsWebReady = true;
        }
        // do not lose private message before webview onReady()
        if (!TextUtils.isEmpty(mRoomData.privateNotice) && mIsWebReady) {
            String msg = mRoomData.privateNotice;
            mRoomData.privateNotice = "";
            mRoomRecvMsg.addWhisperMsg(msg,
                    0,
                    mRoomData.hostId,
                    mRoomData.hostNick,
                    CommonData.getUserInfo(this).uid,
                    CommonData.getUserInfo(this).nickName
            );
        }
        // New users get the welcome on the first onReady only.
        if (CommonData.getUserInfo(this).isNewer == 1) {
            if (mRoomData.readyCount == 1) {
                showWelcomeNewUserAds();
            }
        }
        DebugLog.debug(TAG, "==> onReady");
        String msg = "";
        // Clears both pages and seeds a greeting: guests see a welcome with a login link,
        // logged-in users a loading line with a charge link.
        WebScriptHelper.clearChatWebView(mRoomData.publicMsgWebView, this);
        WebScriptHelper.clearChatWebView(mRoomData.msgShowingWebView, this);
        // A user id (userId) of zero or below gets the guest welcome with a login tag; a
        // positive one gets the loading line with a charge tag.
        if (mRoomData.userId <= 0) {
            msg += WebScriptHelper.buildRichLevelImg(getString(R.string.imi_room_web_welcome));// 欢迎语
            msg += WebScriptHelper.buildLoginTag(getString(R.string.imi_room_web_login));
            msg += getString(R.string.imi_room_web_communication);
        } else {
            msg += WebScriptHelper.buildRichLevelImg(getString(R.string.imi_room_web_loading));
            msg += WebScriptHelper.buildChargeTag(getString(R.string.imi_room_web_charge));
        }
        WebScriptHelper.appendSeedToWebView(mRoomData.publicMsgWebView, msg, true, this);
        WebScriptHelper.appendSeedToWebView(mRoomData.msgShowingWebView, msg, true, this);
        
        
        msg = "";
        
        // A second line names the site for fromType 1110 or 1114; other types append an empty
        // string.
        if (ProtocolUtils.fromType == 1110) {
            msg += WebScriptHelper.buildRichLevelImg(getString(R.string.imi_room_web_url));
            msg += getString(R.string.imi_imifun_netaddress);
        } else if (ProtocolUtils.fromType == 1114) {
            msg += WebScriptHelper.buildRichLevelImg(getString(R.string.imi_room_web_yunfan_url));
            msg += getString(R.string.imi_yunfan_netaddress);
        }
        WebScriptHelper.appendSeedToWebView(mRoomData.publicMsgWebView, msg, true, this);
        WebScriptHelper.appendSeedToWebView(mRoomData.msgShowingWebView, msg, true, this);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the hostId saved by onSaveInstanceState.
        super.onRestoreInstanceState(savedInstanceState);
        mRoomData.hostId = savedInstanceState.getInt("hostId");
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.info(TAG, "onResume()");
        // The listeners are set again here because dochatFmsRel clears them, for instance before
        // the fruit game.
        RtmpWrapper.setStreamInfoListener(this);
        RtmpWrapper.setChatFmsConnListener(this);
        RtmpWrapper.setChatServiceListener(this);
        bIsForeground = true;
        loadLoginState();
        if (mSoftPlayer != null) {
            mSoftPlayer.onResume();
        }

        startScreenBroadcastReceiver();
        startNetworkStateReceiver();
        // hasRecharged 1 hides the first-charge button and 0 shows it; any other value leaves it
        // as it is.
        if (CommonData.getUserInfo(this).hasRecharged == 1) {
            mIbFirstcharge.setVisibility(View.INVISIBLE);
        } else if (CommonData.getUserInfo(this).hasRecharged == 0) {
            mIbFirstcharge.setVisibility(View.VISIBLE);
        }
        // A stored first_charge_gift_btn_state of true also shows the shake red dot.
        if (PrefsHelper.getBoolean2("first_charge_gift_btn_state", this)) {
        	mIvShakeRed.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRoomMsgSwitch(Message msg) {
    	// Dispatches numbered room messages: 1002 forwards a view click, 1001 an audience touch,
    	// 1003 a seal, 1007 to 1021 gift panel and store work, 1025 is handled like 1011, 1 is the
    	// seal dialog OK, and 1026 carries user info actions.
    	DebugLog.info(TAG, "AAA onRoomMsgSwitch msg.what: " + msg.what + ",arg1: " + msg.arg1 + ",arg2: " + msg.arg2);
        switch (msg.what) {
            case 1002:
                View view = (View) msg.obj;
                onClick(view);
                break;
            case 1001:
                onAudienceTouch();
                break;
            case 1003:
                onAudienceSeal((Integer) msg.obj, msg.arg1, msg.arg2);
                break;
            case 1007:
                initGiftPanel();
                break;
            case 1008:
                onGiftLogin();
                break;
            case 1009:
                onGiftLogin();
                break;
            case 1010:
                if (msg.arg1 == 1) {
                    initGiftUser();
                }
                updateGiftGoldBean();
                break;
            case 1011:
                onGiftItemClick(msg);
                break;
            case 1025:
                DebugLog.info(TAG, "AAAA 3706 onGiftItemClick: 1025");
                onGiftItemClick(msg);
                break;
            case 1012:
                onGiftItemSend(msg);
                break;
            case 1013:
                onBtnTextChangeOfGift(msg.obj.toString());
                break;
            case 1014:
                onGiftStoreUpdate(msg);
                break;
            case 1015:
                reqGiftStore();
                break;
            case 1016:
                modifyGiftGoldBean(msg.arg1);
                break;
            case 1017:
                reqGodWealth();
                break;
            case 1019:
                refreshGodWealth();
                break;
            case 1020:
                propsUse(msg.arg1);
                break;
            case 1021:
                updateGiftSelectNum(msg.arg1);
                break;
            case 1:
                onSealDialogOkClick();
                break;
            case 1026:
            	onUserInfoAction(msg.arg1);
            	break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("hostId", mRoomData.hostId);
    }

    @Override
    public void onSendMsg(String msg) {
        // Incoming chat server messages go to the room message handler.
        mRoomRecvMsg.handleServerMessages(msg);
    }

    @Override
    public void onSetFastGift(int giftId, int giftNum, int flag) {
        if (mNotDisplayGiftId == giftId) {
            return;
        }
        // Finds giftId in CommonData.giftDisplayList. If the last index is reached without a
        // match, the id is stored in mNotDisplayGiftId so the next call with it returns at once.
        // With an empty list the loop does not run and the gift is shown anyway.
        for (int i = 0; i < CommonData.giftDisplayList.size(); i++) {
            if (CommonData.giftDisplayList.get(i).getGiftId() == giftId) {
                break;
            }
            if (i == CommonData.giftDisplayList.size() - 1) {
                mNotDisplayGiftId = giftId;
                return;
            }
        }

        mfastGiftId = giftId;
        mfastGiftNum = giftNum;
        mIsFromStore = flag;

        // For gift 1921 the rose image and the free-gift bar show. Any other gift loads pngUrl +
        // id + ".png", e.g. id 55 gives a name ending in 55.png.
        if (mfastGiftId  == 1921) {
        	mFreeGiftProgressBar.setVisibility(View.VISIBLE);
        	mIvFastGift.setImageResource(R.drawable.ivp_common_gift_rose);
        } else {
            mFreeGiftProgressBar.setVisibility(View.INVISIBLE);
            loadImageFromUrl(mIvFastGift, CommonData.pngUrl + mfastGiftId + ".png", true);
        } 

        mTvFastGiftNum.setText("x" + mfastGiftNum);
    }

    @Override
    public void onSetShowBox(String isGuide) {
        // Only the exact string "1" enables the show box; a null isGuide throws.
        mRoomData.showBoxEnabled = isGuide.equals("1");
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugLog.debug(TAG, "==> onStop()");
        if (mSoftPlayer != null) {
            mSoftPlayer.onStop();
        }
        // Tells the native renderer it is done each time the activity stops.
        AlphaRenderer.nativeDone();
    }

    public void onUpdateMsg() {
    	// Re-seeds all chat pages. It clears the private, public and overlay pages, then adds the
    	// guest or logged-in greeting and, for fromType 1110, the site line chosen by the divide
    	// info.
    	DebugLog.debug(TAG, "==> onUpdateMsg");
        String msg = "";
        WebScriptHelper.clearChatWebView(mRoomData.privateMsgWebView, this);
        WebScriptHelper.clearChatWebView(mRoomData.publicMsgWebView, this);
        WebScriptHelper.clearChatWebView(mRoomData.msgShowingWebView, this);
        if (mRoomData.userId <= 0) {
            msg += WebScriptHelper.buildRichLevelImg(getString(R.string.imi_room_web_welcome));// 欢迎语
            msg += WebScriptHelper.buildLoginTag(getString(R.string.imi_room_web_login));
            msg += getString(R.string.imi_room_web_communication);
        } else {
            msg += WebScriptHelper.buildRichLevelImg(getString(R.string.imi_room_web_loading));
            msg += WebScriptHelper.buildChargeTag(getString(R.string.imi_room_web_charge));
        }
        WebScriptHelper.appendSeedToWebView(mRoomData.publicMsgWebView, msg, true, this);
        WebScriptHelper.appendSeedToWebView(mRoomData.msgShowingWebView, msg, true, this);
        
        if (ProtocolUtils.fromType == 1110) {
            msg = "";
            msg += WebScriptHelper.buildRichLevelImg(getString(R.string.imi_room_web_url));
            if (CommonData.getDivideInfo(this) < 2) {
            	msg += getString(R.string.imi_imifun_netaddress);
            } else {
            	msg += getString(R.string.imi_imifun_netaddress_2);
            }
            
            WebScriptHelper.appendSeedToWebView(mRoomData.publicMsgWebView, msg, true, this);
            WebScriptHelper.appendSeedToWebView(mRoomData.msgShowingWebView, msg, true, this);
        }
    }

    /*
     * Leaves the room when the given user is the current user
     */
    @Override
    public void onUserExist(final int existId) {
        // Runs on the main thread and leaves the room only when the id is the current user's.
        mEnterRoomHandler.post(new Runnable() {
            @Override
            public void run() {
                if (CommonData.getUserInfo(RoomLayoutInitActivity.this).uid == existId) {
                    doChatroomExit();
                } 
            }
        });
    }

    /*
     * 点击HTML中的链接对App发起的请求
     */
    @JavascriptInterface
    public void onWebViewClick(final String msg) {
    	DebugLog.error(TAG, "onWebViewClick");
        // Called on the JavaScript bridge thread, so the work is posted to webViewHandler. For
        // example, "imifun_seed:Ann|1234" gives name Ann and id 1234 and requests that user's
        // info.
        webViewHandler.post(new Runnable() {
            @Override
            public void run() {
                DebugLog.debug(TAG, msg);
                // Seed links have the form "imifun_seed:name|id"; value[0] is the name and
                // value[1] the user id, split at the last "|" since a name may hold one. A message
                // without "|" or with a non-numeric id is ignored.
                if (msg.startsWith("imifun_seed:")) {
                    String info = msg.substring("imifun_seed:".length());
                    int sep = info.lastIndexOf('|');
                    if (sep < 0) {
                        return;
                    }
                    String[] value = {info.substring(0, sep), info.substring(sep + 1)};
                    DebugLog.debug(TAG, "value0:" + value[0]);
                    DebugLog.debug(TAG, "value1:" + value[1]);
                    final int audienceId;
                    try {
                        audienceId = Integer.valueOf(value[1]);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // Only a positive id that differs from the user's own id (userId) is stored
                    // in audienceInfo and looked up with request 2185.
                    if (audienceId > 0 && audienceId != mRoomData.userId) {
                    	mRoomData.audienceInfo.setId(audienceId);
                    	mRoomData.audienceInfo.setName(value[0]);
                        if (mRoomData.audienceInfo.getId() > 0) {
                            String reqData = ProtocolUtils.buildUserIdJson(mRoomData.audienceInfo.getId()).toString();
                            RequestSender.getInstance(RoomLayoutInitActivity.this, RoomLayoutInitActivity.this).sendRequest(2185,
									reqData, 0, null);
                        }

                    }
                } else if (msg.startsWith("imifun_charge:")) {
                    // A negative user id (userId) means the user is not logged in, so a login
                    // prompt is shown instead of payment.
                    if (mRoomData.userId < 0) {
                        showLoginPromptDlg(2333);
                    } else {
                        doPay(mRoomData.roomId);
                    }
                } else if (msg.startsWith("imifun_hitegg:")) {//砸金蛋功能
                	showEggView();
                } else if (msg.startsWith("imifun_login:")) {
                    // The login link starts a login with request code 2333.
                    doLogin(2333);
                }
            }
        });

    }
    /**
     * One tick of free-gift progress, every 9 seconds while the activity lives. Each tick adds 5;
     * at 100 it claims a gift with command 2178, resets to 0 and shows the reset one second later.
     * It holds the activity weakly.
     */
    static class FreeGiftFetchTask implements Runnable
    {
    	private WeakReference<RoomLayoutInitActivity> activityRef;
    	public FreeGiftFetchTask(RoomLayoutInitActivity ctx) {
    		activityRef = new WeakReference<>(ctx);
    	}
    	@Override
    	public void run() {
    		RoomLayoutInitActivity ctx = activityRef.get();
    		if(ctx != null && !ctx.isFinishing()) {
    			ctx.mFreeGiftPocessProgress += 5;
    			ctx.setFreeGiftBarProgress(ctx.mFreeGiftPocessProgress, -1);
    			
        		if(ctx.mFreeGiftPocessProgress >= 100) {
        	        // progress full: send request and reset
        			String reqJson = ProtocolUtils.buildRoomJson(ctx.mUid, ctx.mRoomId).toString();
        			RequestSender.getInstance(ctx, ctx).sendRequest(2178, reqJson, 0, null);
        			ctx.mFreeGiftPocessProgress = 0;
        			ctx.mFreeGiftProgressBar.postDelayed(new FreeGiftBarRunnable(ctx), 1000);
        		}
    	        // repeat every 9 seconds
    			ctx.mFreeGiftProgressBar.postDelayed(this, 9000L);
    		}
    	}
    }

    /**
     * Chat connection state; ChatFmsThread waits while it is CONNECTING.
     */
    private enum ChatConnState {
		CHAT_CONN_UNKOWN,
		CHAT_CONN_CONNECTING,
		CHAT_CONN_SUCCESS,
		CHAT_CONN_FAILED,
		CHAT_CONN_TIMEOUT
	};

	@JavascriptInterface
	public void onWelcomeNewUserItemClick(int clickType) {

		// clickType 0 opens the gift panel on its store tab for the selected user, on the main
		// thread; clickType 1 calls doPay directly.
		if (clickType == 0) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mGiftPanel != null) {
						mGiftPanel.updateGiftUserList(
						mRoomData.audienceInfo.getId(), mRoomData.audienceInfo.getName());
						mGiftPanel.showPanel();
						DebugLog.info("RoomLayoutInitActivity", "mGiftPanel is show ");
						mGiftPanel.getGiftView().getTvStore().performClick();
					}
					mAudienceView.resetSelection();
				}
			});

		} else if (clickType == 1) {
			doPay(mRoomData.roomId);
		}
	}

	public void reqBuyGuard(){
		// Asks the user to confirm buying a guard for the host. OK opens the type dialog, whose
		// choice sends command 2109.
		TipDialogs.showTextDialog(this,
				String.format(getResources().getString(R.string.imi_guard_message),mHostNick), R.string.imi_guard_ok,
				R.string.imi_guard_cancel,new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CustomDialog typeSelectDialog = new CustomDialog(RoomLayoutInitActivity.this, R.style.GiftStarDialog, 
								new CustomDialog.OnTypeSelectListener() {
							
							@Override
							public void onTypeSelected(int type) {
								DebugLog.info("RoomLayoutInitActivity", "type: " + type);
								String reqJson = ProtocolUtils
										.buildRoomTypeJson(mRoomId, mUid, type).toString();
								RequestSender.getInstance(RoomLayoutInitActivity.this, RoomLayoutInitActivity.this).sendRequest(2109, 
										reqJson, 0, null);
							}
						});
						typeSelectDialog.show();
						setDialogDimens(typeSelectDialog);
					}
		});}

	@Override
	public void sendGiftTrack(final GiftTrackBean list) {
		// The queue is used on the main thread. A hidden track view is made visible, and true is
		// passed only in that case.
		super.sendGiftTrack(list);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (giftTrackView.getVisibility() == View.VISIBLE) {
					giftTrackView.enqueueGift(list, false);
				}else {
					giftTrackView.setVisibility(View.VISIBLE);
					giftTrackView.enqueueGift(list, true);
				}
			}
		});
	}

	public void setAudiencePanelAndView(AudiencePanel panel, AudiencePanel.AudienceListView view) {
		// Set by the audience page; many handlers read mAudienceView and mAudiencePanel after
		// that.
		this.mAudienceView = view;
		this.mAudiencePanel = panel;
	}

	@Override
	public void setFreeGiftStatusListener(FreeGiftStatusListener freeGiftStatusListener) {
		// The new listener immediately gets the current progress, with restTime -1 and false.
		mOnFreeGiftStatusListener = freeGiftStatusListener;
		mOnFreeGiftStatusListener.onFreeGiftStatus(mFreeGiftPocessProgress, -1, false);
	}	

	public void setGiftTrackView(GiftTrackView view) {
		giftTrackView = view;
	}

	public void setHonerListView(XListView view) {
		honerListView = view;
	}

	public void setHostInfoAudienceCount(int count){
		mTvHostInfoAudienceCount.setText(count+"");
	}
	public void setInfoDialogDimens(Dialog dialog) {
		WindowManager.LayoutParams wm = dialog.getWindow().getAttributes();
		// The dialog is sized 340 x 420 scaled by CommonData.density; with density 1.5 that
		// gives 510 x 630 pixels.
		wm.width = (int)(340*CommonData.density);
		wm.height = (int)(420*CommonData.density);
		dialog.getWindow().setAttributes(wm);
	}

	public void setmCurShowText(String mCurShowText) {
		this.mCurShowText = mCurShowText;
	}
	@Override
	public void showBalancePromtDlg(String content){
		// A hasRecharged of 0 shows the first-charge popup in place of the usual balance prompt.
		if(CommonData.getUserInfo(RoomLayoutInitActivity.this).hasRecharged==0){
			showFirstChargePop();
		}else{
			super.showBalancePromtDlg(content);
		}
	}

	public void stopScreenStateUpdate() {
        // Does nothing when the receiver is not registered.
        if (mScreenReceiver != null) {
            unregisterReceiver(mScreenReceiver);
            mScreenReceiver = null;
        }
    }

    /*
     * 摇一摇动作监听器
     */
    static class ShakeCallback implements ShakeDetector.ShakeListener {
    	/**
    	 * Weak reference, so a shake after the activity is gone is ignored.
    	 */
    	private WeakReference<RoomLayoutInitActivity> activityRef;
    	public ShakeCallback(RoomLayoutInitActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void onShake() {
			final RoomLayoutInitActivity activity = activityRef.get();
			if(null == activity)
				return;
			DebugLog.info("RoomLayoutInitActivity", "AAA onShake ");
			// Before the shake panel toggles, the guard panel and the action bar close, and the
			// detector pauses for 500 ms so one shake does not fire twice.
			if (activity.mGuardPanel != null && activity.mGuardPanel.getShow()) // guard bar panel
				activity.mGuardPanel.hidePanel();
			if (activity.isUserActionBarShow) {// 局部隐藏用户信息面板
				activity.hideUserActionBar();
			}
			
			{
	            // 先取消注册
	            if (activity.mShakeListener != null) {
	            	activity.mShakeListener.unregister();
	           
	            // 500ms后重新注册
		            new Handler().postDelayed(new Runnable() {
		                @Override
		                public void run() {
		                	activity.mShakeListener.register();
		                	DebugLog.info("RoomLayoutInitActivity", "AAA mShakeListener restart!!! ");
		                }
		            }, 500);
	            }
			}
            
			activity.handleShakePanel();
            
		}
    	
    }

	private class ScreenStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Forwards screen on, screen off and unlock to the player.
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				// 开屏
				DebugLog.error("RoomLayoutInitActivity", "==> onScreenOn()");
				if (mScreenStateListener != null) {
					mScreenStateListener.onScreenOn();
				}

			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				// 锁屏
				DebugLog.error("RoomLayoutInitActivity", "==> onScreenOff()");
				if (mScreenStateListener != null) {
					mScreenStateListener.onScreenOff();
				}

			} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
				// 解锁
				DebugLog.error("RoomLayoutInitActivity", "==> onUserPresent()");
				if (mScreenStateListener != null) {
					mScreenStateListener.onUserPresent();
				}
			}
		}
	}

    public interface ScreenStateListener {
    	void onScreenOn();
    	void onScreenOff();
    	void onUserPresent();
    }

    /**
     * Owns one native chat handle for its whole life. It creates and connects the handle, waits in
     * 200 ms steps while the state is CONNECTING, then reads every 100 ms while reads return 0 or
     * 1. Both loops end when a release is flagged or ctx.chatfms_handle no longer equals its own
     * copy, and the thread then releases its copy under lock.
     */
    static class ChatFmsThread extends Thread{
    	private WeakReference<RoomLayoutInitActivity> activityRef;
    	/**
    	 * This thread's own copy of the handle. Comparing it with the shared field lets a replaced
    	 * thread stop without touching the new handle.
    	 */
    	int chatfmsHandle=0;
    	public ChatFmsThread(RoomLayoutInitActivity ctx){
    		activityRef = new WeakReference<>(ctx);
    	}
    	@Override
		public void run() {
    		int rt = 0;
			RoomLayoutInitActivity ctx = activityRef.get();
			if(null != ctx){
	    		if(ctx.dochatFmsInit()){
	      			  // success
	      			  chatfmsHandle = ctx.chatfms_handle;
	      			  // Clears a release flag left by an earlier dochatFmsRel, so the loops below
	      			  // can run.
	      			  ctx.bchatfmsReleasing = false;
	      			  ctx.mChatConnState = ChatConnState.CHAT_CONN_CONNECTING;
	      			  ctx.dochatFmsConnect();
	      			  DebugLog.info("chatfms", "==> dochatFmsConnect()");
				}
				// 第一次连接，待连接成功后启动rtmp_read循环

				do {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while (ctx.mChatConnState == ChatConnState.CHAT_CONN_CONNECTING && !ctx.bchatfmsReleasing
						&& chatfmsHandle == ctx.chatfms_handle);
	      		  
	      		  // 3.3 chatfms循环, until a release or until the shared handle is no longer this thread's
	      		  while ((rt == 0 || rt == 1) && !ctx.bchatfmsReleasing && chatfmsHandle == ctx.chatfms_handle) {
	      			  rt = RtmpWrapper.ivp_rtmp_read(chatfmsHandle);
	      			  try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	      		  }
	      		  synchronized(ctx.lock) {
		        	  // 3.4 释放
		        	  RtmpWrapper.ivp_rtmp_release(chatfmsHandle);
		        	  chatfmsHandle = 0;
	      		  }

				// rt still being 0 or 1 means the loop ended because bchatfmsReleasing was set or
				// a newer thread took the handle, not because of a read error.
				if (rt == 0 || rt == 1) {
					DebugLog.debug("chatfms",
							"==> chatfms thread terminated");
				} else {
					DebugLog.error("chatfms",
							"==> chatfms disconnected !!! rt = " + rt);
				}
			}
		}
    }

}
