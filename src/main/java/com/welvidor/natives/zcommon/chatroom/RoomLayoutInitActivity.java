package com.welvidor.natives.zcommon.chatroom;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidor.librtmpwrapper.RtmpWrapper;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity2;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.listener.JsInjector;
import com.welvidor.natives.zcommon.chatroom.ui.AudiencePanel;
import com.welvidor.natives.zcommon.chatroom.ui.AwardPopup;
import com.welvidor.natives.zcommon.chatroom.ui.CarEnterAnimation;
import com.welvidor.natives.zcommon.chatroom.ui.GiftPanel;
import com.welvidor.natives.zcommon.chatroom.viewflow.ViewFlow;
import com.welvidor.natives.zcommon.entity.ActivitiesInfo;
import com.welvidor.natives.zcommon.entity.FansRankEntity;
import com.welvidor.natives.zcommon.entity.GuardUserInfo;
import com.welvidor.natives.zcommon.mobilegame.EggRequestManager;
import com.welvidor.natives.zcommon.mobilegame.EggView;
import com.welvidor.natives.zcommon.ui.NumberCircleProgressBar;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.widget.ClearEditText;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.libsdl.app.AlphaRenderer;
import org.libsdl.app.GiftThread;

public class RoomLayoutInitActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener, View.OnClickListener,
        RtmpWrapper.RtmpStatusListener, RtmpWrapper.RtmpDataListener, RtmpWrapper.StreamInfoListener,
        RequestSender.ResponseListener, PrivateMessageListener, JsInjector, AlphaRenderer.b_2, GiftThread.a_2 {
    private static boolean bIsForeground = false;
    private static String mUserSecretKey;
    private int mUid;
    private String mRoomId;
    private String mNickName;
    private String mHostNick;
    private String mHostAvatar;
    private ViewPager mViewPager;
    private AudiencePanel mAudiencePanel;
    private org.libsdl.app.b_2 mSDLSurface;

    private TextView mVideoBufferTip;
    private InputMethodManager mIME;
    private String mFmsUrl;
    private int mHostId;
    private String mMessageFmsUrl;
    private int mHostLevel;
    private String mVerifyCode;
    FrameLayout layoutContainer;
    private CarEnterAnimation mEnterAnimation;
    private GiftPanel mGiftPanel;
    public final int MSG_GIFT_PLAY_OVER = 1;
    private Vector<GiftThread> mGiftPlayStack = new Vector<GiftThread>();
    private Runnable mCurLuxuryGiftRunnable;
    private String mUserData;
    private String mUserMsg;
    private String mBadgeIds;
    public String[] giftName = new String[] { "\u5982\u6765\u8fdb\u573a\u624b\u673a\u7248.swf" };
    boolean hasLogin = false;
    boolean loginInChatroom = false;
    private boolean hasExitRoom = false;
    private ChatConnState mChatConnState = ChatConnState.CHAT_CONN_UNKOWN;
    /**
     * A zero-length array used only as a monitor object for synchronization.
     */
    private byte[] lock = new byte[0];
    private RoomData mRoomData;
    private Button mFlyMsgBtn;

    private ClearEditText mEdtToolbarInput;
    private ImageView mIvClearContent;

    private RelativeLayout mEggsBar;

    private NumberCircleProgressBar mFreeGiftProgressBar;

    EggRequestManager mEggController = EggRequestManager.getInstance();

    private int mCurrentGainEggTime;
    private int mCurrentGainEggStep;
    private TextView mEggsNumText;
    private TextView mEggsProcess;

    private String mInitText = "";
    private int countTest = 0;
    private long exitTimeStampt = 0;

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

    private Handler mGiftHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // An interrupted current thread makes the handler drop the message.
            if (Thread.currentThread().isInterrupted())
                return;
            DebugLog.debug("handler", "receive msg : " + msg.what);
            switch (msg.what) {
            case MSG_GIFT_PLAY_OVER:
                try {
                    // The next gift is taken from the head of the stack but is not removed here.
                    // Whoever removes finished gifts decides whether this head is new.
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

    public Handler mEnterRoomHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive while the activity is finishing are ignored.
            if (isFinishing())
                return;
            switch (msg.what) {
            case 0:
                finish();
                break;
            case 1:
                String data = (String) msg.obj;
                DebugLog.debug("RoomLayoutInitActivity", "EnterRoom resp received");
                // The strings "1", "2" and "3" are treated as network failures. The activity stays
                // open and only shows a toast.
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
                    // If "code" is missing, ret stays 0 and the failure branch runs, which calls
                    // finish().
                    int ret = 0;
                    try {
                        ret = jsonObject.getInt("code");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (ret == 200) {
                        try {
                            // From here on jsonObject is the "data" object. A missing required key
                            // throws, which skips every step after it in this try block, but the
                            // chat connection and egg setup below still run.
                            jsonObject = jsonObject.getJSONObject("data");
                            mUserData = jsonObject.getString("userMsg");
                            JSONObject tempData = new JSONObject(mUserData);
                            mUid = jsonObject.getInt("uid");
                            mVerifyCode = jsonObject.getString("verifyCode");

                            mUserMsg = tempData.getString("msg");
                            if (tempData.has("userBadgeIds")) {
                                mBadgeIds = tempData.getString("userBadgeIds");
                            }

                            mHostNick = jsonObject.getString("zNickName");
                            mHostAvatar = jsonObject.optString("hostAvatar");
                            mHostId = jsonObject.getInt("hostId");
                            mHostLevel = jsonObject.getInt("zLevel");
                            mRoomId = jsonObject.getString("roomId");
                            mFmsUrl = jsonObject.getString("fmsUrl");
                            mMessageFmsUrl = jsonObject.getString("messageFmsUrl");
                            isAttention = (jsonObject.getInt("isFollow") == 0) ? false : true;
                            mNickName = jsonObject.getString("nickName");
                            mUserSecretKey = jsonObject.getString("userSecretKey");
                            CommonData.setRichLevel(RoomLayoutInitActivity.this, jsonObject.getInt("richLevel"));
                            CommonData.setVipLevel(RoomLayoutInitActivity.this, jsonObject.getInt("vip"));

                            mRoomData.hostNick = mHostNick;
                            mRoomData.hostId = mHostId;
                            mRoomData.hostLevel = mHostLevel;
                            mRoomData.userSecretKey = mUserSecretKey;

                            DebugLog.info("RoomLayoutInitActivity", "mUserSecretKey received");

                            reqGuardList();

                            Bundle arguments = new Bundle();
                            arguments.putLong("amount", jsonObject.getLong("amount"));
                            arguments.putString("privNotice", jsonObject.getString("privNotice"));
                            arguments.putString("roomId", jsonObject.getString("roomId"));
                            arguments.putInt("hostId", mHostId);
                            arguments.putString("hostNick", mHostNick);
                            // mRoomData.init needs the host fields set above and the Bundle built
                            // here, so those assignments must come first.
                            mRoomData.init(RoomLayoutInitActivity.this, arguments, RoomLayoutInitActivity.this);

                            initLiveInfo();

                            CommonData.carPngUrl = jsonObject.getString("carPngFilePath");
                            CommonData.carSwfUrl = jsonObject.getString("carSwfFilePath");
                            // An empty or missing car asset path falls back to a fixed CDN base
                            // path.
                            if (CommonData.carPngUrl == null || CommonData.carPngUrl.equals("")) {
                                CommonData.carPngUrl = "http://static.media-cdn.example/ivp/images/car_show_mobile/png/";
                            }
                            if (CommonData.carSwfUrl == null || CommonData.carSwfUrl.equals("")) {
                                CommonData.carSwfUrl = "http://static.media-cdn.example/ivp/images/gift_show_mobile/swf/";
                            }
                            onUpdateMsg();

                            JSONArray globalMsgArray = jsonObject.optJSONArray("broadcastListNew");
                            if (globalMsgArray != null) {
                                addGlobalSpeakerHistory(globalMsgArray);
                            }

                            showHostAvatarAnim();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (loginInChatroom)
                            dochatFmsRel();
                        // The chat connection thread is created only once. The reconnect path in
                        // mRtmpHandler also checks for null before starting a new one.
                        if (mchatfmsThread == null) {
                            mchatfmsThread = new ChatFmsThread(RoomLayoutInitActivity.this);
                            mchatfmsThread.start();
                        }
                        InitEggs();
                        // The user-specific requests are sent only for a logged-in user (userId >
                        // 0).
                        if (mRoomData.userId > 0) {
                            String json = ProtocolUtils.buildUserIdJson(mRoomData.userId).toString();
                            RequestSender.getInstance(RoomLayoutInitActivity.this, RoomLayoutInitActivity.this).sendRequest(2179, json, 0, null);
                        }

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
                    // Runs on the success path and also after finish() on failure. It is skipped
                    // only for the network-error strings and for unparsable JSON.
                    initChatUser();
                }
                break;
            default:
                break;
            }
        }
    };

    private Handler webViewHandler = new Handler();

    private boolean isUserActionBarShow = false;

    private boolean isAttention = false;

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
                // The follow state is flipped locally only when the server returns 200. It assumes
                // the request toggled the current state.
                if (ret == 200) {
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

    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    public boolean isGiftNumDlgShow = false;

    private int chatfms_handle = 0;
    private Thread mchatfmsThread;
    private int mchatFmsReconCount;
    private boolean bchatfmsReleasing = false;
    private boolean bChatFMSConnected = false;

    public final int MSG_CHATFMS_CONNINFO = 1;
    public final int MSG_RED5_CONNINFO = 2;
    public final int MSG_LOAD_FINISHED = 10;
    public final int MSG_LOAD_UNFINISHED = 11;
    public final int MSG_OPEN_ERROR = 12;
    public final int MSG_OPEN_OK = 13;
    public final int MSG_SEEK_UPDATE = 30;

    private Handler mRtmpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Thread.currentThread().isInterrupted())
                return;
            DebugLog.debug("RoomLayoutInitActivity", "mRtmpHandler receive msg : " + msg.what);
            switch (msg.what) {
            case MSG_CHATFMS_CONNINFO:
                if (msg.arg1 > 0) {
                    if (isFinishing()) {
                        dochatFmsRel();
                        break;
                    }
                    // A success reported while the state is not CONNECTING is ignored, so a late
                    // callback cannot move the state to SUCCESS.
                    if (mChatConnState != ChatConnState.CHAT_CONN_CONNECTING) {
                        DebugLog.error("chatfms", "==> recv conn success with error stat !!!");
                        break;
                    }
                    mChatConnState = ChatConnState.CHAT_CONN_SUCCESS;
                    DebugLog.info("chatfms", "==> ChatConnState.CHAT_CONN_SUCCESS");
                    if (!loginInChatroom) {
                        // Fetching chat data and showing the private notice are delayed by 200 ms
                        // after connecting. The callback checks again that the activity is still
                        // open.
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
                    DebugLog.error("chatfms", "==> ChatConnState.CHAT_CONN_FAILED");
                    dochatFmsRel();
                    // 重连最多3次
                    if (mchatFmsReconCount < 3) {
                        mchatFmsReconCount++;
                        if (!loginInChatroom && mchatfmsThread == null) {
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
                // The buffering tip and the avatar animation are removed 500 ms after the first
                // image arrives, and the surface background is cleared.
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
                            mEnterAnimation.play(mUserMsg, mBadgeIds, mNickName, mUid);
                        }
                    });
                }
                bMediaConn = true;
                break;
            default:
                DebugLog.error("RoomLayoutInitActivity", "==> not supported type what=" + Integer.toString(msg.what));
                break;
            }
            super.handleMessage(msg);
        }
    };
    private boolean bMediaConn = false;
    private String g_chatFMS_Url = "";
    private boolean isSetAud = true;

    private int qv_pageEmoNum = 18;

    private boolean mbShowInput = false; // 是否正在显示输入法
    private boolean mIsEmoShow = false; // 当前表情界面是否显示

    private boolean mIsSendGlobalSpeakerMsgFlag;

    // 处理信息输入栏 切换表情和键盘
    private Handler qv_sendMsgHdl = new Handler() {
        public void handleMessage(Message m) {
            switch (m.what) {
            case 0:
                // Waits until the root layout is taller than CommonData.retryCount / 10 before
                // hiding the emoticon panel; until then it re-posts itself every 100 ms, so if
                // that height is never reached the message keeps re-posting for as long as the
                // handler lives.
                if (mRoomData.rootLayout.getHeight() > CommonData.retryCount / 10) { // 关闭表情输入界面
                    mLlToolbarEmoflipView.setVisibility(View.GONE);
                } else {
                    qv_sendMsgHdl.sendEmptyMessageDelayed(0, 100);
                }
                break;
            case 1:
                showInputMethod(); // 给editText 显示焦点
                // The keyboard is shown in a second step 100 ms after focus is requested, because
                // showSoftInput needs the input view to already hold focus.
                qv_sendMsgHdl.sendEmptyMessageDelayed(2, 100);
                break;
            case 2: // 显示键盘
                mbShowInput = true;
                mIME.showSoftInput(mLlToolbarInput, InputMethodManager.SHOW_FORCED);
                break;
            case 3:
                // Same height gate as message 0, but it shows the emoticon panel and resets the
                // flow to page 0; it retries every 100 ms until the layout is tall enough.
                if (mRoomData.rootLayout.getHeight() > CommonData.retryCount / 10) { // 打开表情输入界面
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
    private View.OnClickListener qv_Toolbar_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.input_chat_send_button:
                // A negative userId means a guest, who is shown the login prompt instead of
                // sending.
                if (mRoomData.userId < 0) {
                    showLoginPromptDlg(2333);
                    break;
                }
                // When global-speaker mode is off and bTalk2All is set, the target is reset to
                // everyone before sending.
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
                // A chat target with a negative id cannot receive messages, so the text is not
                // sent.
                if (mRoomData.chatUser.getId() < 0) {
                    showToast(getString(R.string.imi_const_tip_taklfist));
                    break;
                }
                if (mRoomData.isTooLong(text)) {
                    showToast(getString(R.string.imi_const_tip_toomany_letters));
                    hideShowingMsgWebView();
                    break;
                }
                // The input is cleared only after all checks pass, so text rejected as empty, too
                // long or without a valid target stays in the box.
                mEdtToolbarInput.setText("");

                // 喇叭
                if (mIsSendGlobalSpeakerMsgFlag) {
                    // The first global-speaker send shows a confirmation dialog. After the
                    // "global_speaker" preference is set, later sends go straight to the request.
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
                String msgText = mEdtToolbarInput.getText().toString();
                SharedPreferences sharedPref = getSharedPreferences(RoomLayoutInitActivity.class.getSimpleName(), Context.MODE_PRIVATE);
                // Until "fly_msg_show_tips" is set, pressing the button shows the tip dialog with
                // the typed text and clears the input. After that, empty text is refused.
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

            case R.id.iv_clear_content:
                mEdtToolbarInput.setText("");
                mEdtToolbarInput.setHint("");
                // Clearing the target returns chat to public mode and turns off private chat.
                bTalk2All = true;
                resetChatUser();
                mIvClearContent.setVisibility(View.INVISIBLE);
                mFlyMsgBtn.setEnabled(true);
                mRoomData.privateChat = false;
                break;
            case R.id.send_gift_btn:
                // 关闭表情界面
                if (mIsEmoShow) {
                    mIsEmoShow = false;
                    mLlToolbarEmoflipView.setVisibility(View.GONE);
                }
                mIME.hideSoftInputFromWindow(mEdtToolbarInput.getWindowToken(), 0); // 隐藏键盘
                mbShowInput = false;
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

    private boolean bTalk2All = true;

    private ArrayList<List<Integer>> mExpressionIconArray = new ArrayList<List<Integer>>();

    private boolean is_giftViewShow = false;

    AwardPopup mAwardPopup;

    private EggView.EggListener mEggViewListener = new EggView.EggListener() {
        @Override
        public void onCharge() {

            if (mRoomData.userId < 0) {
                showLoginPromptDlg(2333);
            } else {
                doPay(mRoomData.payInfo);
            }
        }

        @Override
        public void onResult(int resultType, int lotteryData) {
            updateGiftGoldBean();

            mEggsNumText.setText(CommonData.spareCount + "");

            DebugLog.error("RoomLayoutInitActivity", "****json return result***\n" + "resultType=" + resultType + " lotteryData=" + lotteryData);
            if (resultType != 0) {

                // count and threads grow together. The 101 check in popHandler depends on both
                // being updated before the message is sent.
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

    List<DelayedMessageTask> threads = new ArrayList<DelayedMessageTask>();
    private int threadFinishedCount = 0;

    // 第一次进入弹出框，第二次点击的时候需要等到上一次动画执行完成后才能执行。
    private int count = 0;

    Handler popHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 101:
                // Starts the next award task only when every result counted so far has queued its
                // task, and only if one is still waiting. threadFinishedCount is the index of the
                // next task to run.
                if (threads.size() > count) {
                    return;
                }

                if (threads.size() <= threadFinishedCount) {
                    return;
                }

                // The started check keeps a repeated 101 message from launching the same task
                // twice while it is still running.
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

    private final int MSG_ADD_EGGS_PROCESS = 0;
    private final int MSG_UPDATE_EGGS_INFO = 1;
    private final int MSG_EGGS_NET_ERROR = 2;
    private final int MSG_ADD_EGGS_RESULT = 3;

    private Handler mEggHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_ADD_EGGS_PROCESS:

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
                                // After step 10 the step is set to -2 so that MSG_UPDATE_EGGS_INFO
                                // restarts the cycle at step 0, and it can tell that a cycle has
                                // just finished. That is when it shows the "free hammers used up"
                                // toast.
                                mCurrentGainEggStep = -2;
                                mEggController.requestEggInfo(RoomLayoutInitActivity.this, 1, mEggHandler);
                                DebugLog.debug("RoomLayoutInitActivity", "MSG_ADD_EGGS_PROCESS 10");
                            }
                        }
                    }
                }, mCurrentGainEggTime * 1000 / 10);

                break;
            case MSG_UPDATE_EGGS_INFO:

                DebugLog.debug("RoomLayoutInitActivity", "mLeftGainEggNum =" + CommonData.baseGuajiTimes + " ,mCurrentGainEggStep ="
                        + mCurrentGainEggStep);

                if (com.welvidor.natives.zcommon.CommonData.baseGuajiTimes <= 0) {
                    mEggsBar.setVisibility(View.VISIBLE);
                    // 砸蛋次数使用完了
                    mEggsProcess.setBackgroundResource(R.drawable.ivp_common_egg_hamer_10);
                    if (mCurrentGainEggStep == -2)
                        showToast(getString(R.string.imi_egg_free_hamer_collar_end));
                    return;
                } else {
                    // A new cycle starts only when no cycle is running (step < 0). If the next
                    // reward time is not positive, no progress messages are posted.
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
                // The strings "1", "2" and "3" are treated as failure codes rather than JSON;
                // these requests end here.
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
                        // A result of 0 clears the remaining request count, so the next info
                        // update stops the hammer cycle.
                        if (result == 0) {
                            CommonData.baseGuajiTimes = 0;
                        } else {
                            CommonData.spareCount = josnobject1.getInt("totalTimes");
                            CommonData.baseGuajiTimes = josnobject1.getInt("reqTimesLeft");
                        }
                        mEggController.eggView.updateHammerText();
                        // update count
                        mEggsNumText.setText(CommonData.spareCount + "");

                        // The egg info is refreshed 1 second after a successful result, which may
                        // start the next hammer cycle.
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
    private boolean mAudienceDelayReq = false;
    private Runnable mAudienceRunnable = new Runnable() {
        @Override
        public void run() {
            if (bIsForeground) {
                // When the audience tab (page 2) is not showing, the first tick only sets a flag.
                // A later tick with the flag set, or any tick while the tab is showing, reloads
                // the list from page 0. The loop re-posts every 30 s, even while the activity is
                // in the background.
                if (mViewPager.getCurrentItem() != 2 && !mAudienceDelayReq) { // 观众席不在当前页面,
                                                                              // 设置标志位并忽略此次请求
                    mAudienceDelayReq = true;
                } else {
                    mAudienceDelayReq = false;
                    mAudiencePanel.resetPaging();
                    // The last argument is 0 when the audience tab is visible and 1 otherwise.
                    mAudiencePanel.requestAudience(0, 1, mViewPager.getCurrentItem() == 2 ? 0 : 1);
                }
            }
            mAudienceHandler.postDelayed(this, 30000);
        }
    };
    private ArrayList<GuardUserInfo> mGuardUserList = new ArrayList<GuardUserInfo>();
    private Handler mGodWealthHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be an Integer; any other object type throws a ClassCastException here.
            int timer = (Integer) msg.obj;
            mGiftPanel.showGodWealthTimer(timer);
        }
    };

    private String mMallNew = "";
    private List<ActivitiesInfo> mActivitiesInfosList = new ArrayList<ActivitiesInfo>();
    private int mFreeGiftPocessProgress;

    private int mfastGiftId = 1921;
    private int mfastGiftNum = 1;
    private int mIsFromStore = 1;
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
    private View.OnLongClickListener mFastGiftLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View arg0) {
            DebugLog.debug("RoomLayoutInitActivity", "mFastGiftLongClickListener:");
            mTvFastGiftGold.setVisibility(View.VISIBLE);
            mFastClickLongClick = true;
            // A long press starts repeated gift sending: the first gift goes after 100 ms, then
            // one every 1000 ms while the activity is open and the gift panel exists.
            mFreeGiftProgressBar.postDelayed(mFastGiftRunnable, 100);
            return true;
        }
    };
    private boolean mFastClickLongClick;

    private Runnable mFastGiftRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                if (mGiftPanel != null) {
                    mGiftPanel.sendGift(mfastGiftId, mfastGiftNum, mIsFromStore, true);
                    // The repeat stops here only when the panel is null or the activity is
                    // finishing. Stopping on release must remove this callback from the progress
                    // bar.
                    mFreeGiftProgressBar.postDelayed(this, 1000);
                } else {
                    showToast(R.string.toast_gift_loading_tip);
                }
            }
        }
    };

    private ArrayList<FansRankEntity> mHonorRankList = new ArrayList<FansRankEntity>();

    private String mCurShowText = "";

}
