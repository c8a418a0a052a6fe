package com.welvidor.natives.zcommon.chatroom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.librtmpwrapper.RtmpWrapper;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity2;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.adapter.ChatRoomTabAdapter;
import com.welvidor.natives.zcommon.chatroom.listener.JsInjector;
import com.welvidor.natives.zcommon.chatroom.entity.AudienceInfo;
import com.welvidor.natives.zcommon.chatroom.entity.GiftInfo;
import com.welvidor.natives.zcommon.chatroom.helper.GiftController;
import com.welvidor.natives.zcommon.chatroom.ui.AudiencePanel;
import com.welvidor.natives.zcommon.chatroom.ui.GiftPanel;
import com.welvidor.natives.zcommon.entity.RoomAudienceInfo;
import com.welvidor.natives.zcommon.mobilegame.EggRequestManager;
import com.welvidor.natives.zcommon.ui.NumberCircleProgressBar;
import com.welvidor.natives.zcommon.util.AnalyticsUtils;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.util.TextUtil;
import com.welvidor.natives.zcommon.util.UnicodeUtils;
import com.welvidor.natives.zcommon.widget.ClearEditText;
import com.welvidor.natives.zcommon.widget.GiftTrackView;
import com.welvidor.natives.zcommon.widget.MarqueeTextView;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import org.libsdl.app.AlphaRenderer;
import org.libsdl.app.GiftThread;
import org.libsdl.app.SDLActivity;
import org.xutils.common.util.LogUtil;

public class RoomLayoutInitActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener,
        View.OnClickListener, RtmpWrapper.StatusListener, RtmpWrapper.DataListener, RtmpWrapper.StreamInfoListener,
        RequestSender.ResponseListener, PrivateMessageListener, JsInjector, AlphaRenderer.b_2, GiftThread.a_2 {

    private byte[] lock;// Sync Lock
    public static BaseActivity2 mActivity;
    private boolean hasExitRoom;
    private Handler mRtmpHandler;
    private Handler mGiftHandler;
    public Handler mEnterRoomHandler;
    private Handler attentionHandler;
    private Handler qv_sendMsgHdl;
    private Handler webViewHandler;
    private FrameLayout mFlShake;
    private ImageView mIbShake;
    private ImageView mIvShakeRed;
    private RelativeLayout mRlHostInfo;
    private ImageView mIvHostInfoAvatar;
    private TextView mTvHostInfoNick;
    private TextView mTvHostInfoAudienceCount;
    private boolean isChangeHost;// 是否切换房间号
    private boolean isAttention;// 是否已经加过关注
    private Handler mEggHandler;
    private AudiencePanel mAudiencePanel;
    private Handler mAudienceHandler;
    private GiftPanel mGiftPanel;
    // Gift business utils
    private GiftController mGiftUtil;
    // free gift countdown bar
    private NumberCircleProgressBar mFreeGiftProgressBar;
    // count down Runnable instance
    private FreeGiftFetchTask mFreeGiftRunnable;
    private static boolean bIsForeground = false;

    private ChatRoomTabAdapter webRoomPageAdapter;
    // room data
    private RoomData mRoomData;

    // user secret key
    private static String mUserSecretKey;
    // room id for the current room
    private String mRoomId;
    // host id for the current room
    private int mHostId;
    // current user id
    private int mUid;
    // handler for flying messages
    private Handler mFlyHandler;
    private Handler mGodWealthHandler;
    // 飞屏消息按钮
    private Button mFlyMsgBtn;
    // 礼物飞屏
    private GiftTrackView giftTrackView;
    private View ctxGiftView;

    // first charge icon
    private ImageView mIbFirstcharge;

    // clear button shown while talking to somebody
    private ImageView mIvClearContent;
    private boolean bchatfmsReleasing;
    private int chatfms_handle;

    // timestamp format for chat messages
    private SimpleDateFormat sdf;

    Handler popHandler;

    List<DelayedMessageTask> threads;
    private ClearEditText mEdtToolbarInput;
    private RoomMessageHandler mRoomRecvMsg;
    // 是否聊天对象为大家
    private boolean bTalk2All;

    private AudiencePanel.AudienceListView mAudienceView;

    public static GLSurfaceView mGLSurfaceView;

    /**
     * Holds the activity weakly so a pending progress update does not keep a destroyed activity
     * alive; it does nothing once the activity is gone.
     */
    static class FreeGiftProgressTask implements Runnable {
        private WeakReference<RoomLayoutInitActivity> activity;

        public FreeGiftProgressTask(RoomLayoutInitActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            RoomLayoutInitActivity weakRef = activity.get();
            if (weakRef != null) {
                weakRef.setFreeGiftBarProgress(weakRef.mFreeGiftPocessProgress, -1);
            }
        }
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                        .getSystemService("connectivity");
                NetworkInfo mobileInfo = manager.getNetworkInfo(0);
                NetworkInfo wifiInfo = manager.getNetworkInfo(1);
                // The user is only told and taken out of the room when both mobile and wifi info
                // exist and neither is connected; a missing info object keeps the room open.
                if (mobileInfo != null && !mobileInfo.isConnected() && wifiInfo != null
                        && !wifiInfo.isConnected()) {
                    DebugLog.error("RoomLayoutInitActivity", "==> disconnected");
                    RoomLayoutInitActivity.this.showToast("\u7f51\u7edc\u8fde\u63a5\u5df2\u65ad\u5f00");
                    RoomLayoutInitActivity.this.doChatroomExit();
                }
            }
        }
    }

    private void initView() {
        DebugLog.debug("RoomLayoutInitActivity", "==> initView");

        /* add top title icon view */
        mRoomData.selectedUser = new RoomAudienceInfo();
        mRoomData.selectedUser.setId(0);
        mRoomData.selectedUser.setName(getString(R.string.imi_const_allpeople));

        mRoomData.marqueeView= (MarqueeTextView) findViewById(R.id.tv_marquee);
        mRoomData.speakerView= (MarqueeTextView) findViewById(R.id.global_speaker_tv);
        mRoomData.speakerView.setOnClickListener(this);
        mIbFirstcharge= (ImageView) findViewById(R.id.ib_first_charge);
        mIbFirstcharge.setOnClickListener(this);
        mFlShake= (FrameLayout) findViewById(R.id.fl_chatroom_shake);
        // The shake button is 42 units scaled by minScale; its top margin is retryCount minus 165
        // scaled units, so with minScale 1 and retryCount 800 it sits at 635.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (42 * CommonData.minScale), (int) (42 * CommonData.minScale));
        lp.topMargin= (int) (CommonData.retryCount - 165 * CommonData.minScale);
        lp.rightMargin= (int) (10 * CommonData.minScale);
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
     * Posts message 102 with the two stored arguments; started marks that it has already run.
     */
    class DelayedMessageTask implements Runnable {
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

    private enum ChatConnState {
        CHAT_CONN_UNKOWN, CHAT_CONN_CONNECTING, CHAT_CONN_SUCCESS, CHAT_CONN_FAILED, CHAT_CONN_TIMEOUT
    }

    /**
     * 用户操作入口
     *
     * @param action
     */
    private void onUserInfoAction(int action) {
        switch (action) {
            case 8007:
                isAttention = true;
                updateHostInfoStatus(isAttention);
                break;
            case 8001:
                // A negative uid marks a guest; chat, whisper and the 8001 action ask for login
                // instead of acting.
                if (mRoomData.uid < 0) {
                    showLoginPromptDlg(2333);
                } else {
                    mAudienceView.resetSelection();
                }
                break;
            case 8002:
                if (mGiftPanel != null) {
                    mGiftPanel.updateGiftUserList(mRoomData.selectedUser.getId(), mRoomData.selectedUser.getName());
                    mGiftPanel.showPanel();
                }
                mAudienceView.resetSelection();

                break;
            case 8003:
                if (mRoomData.uid < 0) {
                    showLoginPromptDlg(2333);
                } else {
                    addChatUser(mRoomData.selectedUser);
                    talkWithUser(false, 0);
                    mAudienceView.resetSelection();

                    bTalk2All = false;
                    mIvClearContent.setVisibility(View.VISIBLE);
                    mEdtToolbarInput.setHint(getString(R.string.ivp_chatroom_chat_to, mRoomData.selectedUser.getName()));
                }

                break;
            case 8004: // 私聊
                if (mRoomData.uid < 0) {
                    showLoginPromptDlg(2333);
                } else {
                    // Whispering needs rich level 8 or higher, or vip 2 or higher; anyone below
                    // both limits only sees a toast.
                    if (CommonData.getUserInfo(RoomLayoutInitActivity.this).richLevel < 8
                            && CommonData.getUserInfo(RoomLayoutInitActivity.this).vip < 2) {
                        showToast(R.string.imi_const_tip_whisper_limited);
                    } else {
                        addChatUser(mRoomData.selectedUser);

                        talkWithUser(true, 1);
                        mAudienceView.resetSelection();
                        String nickname = TextUtil.shortenText(mRoomData.selectedUser.getName());

                        bTalk2All = false;
                        mIvClearContent.setVisibility(View.VISIBLE);
                        // The fly-message button is disabled while whispering.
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
        // The gift panel is only built once both hot and unused gift lists are loaded; otherwise
        // the call does nothing and waits for a later login event.
        if (CommonData.hotGifts == null || CommonData.unusedGiftList == null) {
            return;
        }

        if (RoomLayoutInitActivity.this.isFinishing())
            return;

        // The first call builds the panel, later calls only reload its data and clear the current
        // selection.
        if (null == mGiftPanel) {
            initGiftPanel();
            refreshGodWealth();
        } else {
            mGiftPanel.getGiftView().initData(mRoomData, getSupportFragmentManager(), RoomLayoutInitActivity.this);
            if (mGiftPanel.getSendGiftInfo() != null) {
                mGiftPanel.getSendGiftInfo().setGiftSelected(false);
            }
        }
    }

    private void onGiftStoreUpdate(Message msg) {
        if (mGiftPanel != null) {
            mGiftPanel.getGiftView().updateStore(msg);
        }
    }

    private void refreshGodWealth() {
        if (mGiftPanel == null)
            return;

        mGiftPanel.stopGodWealthTimer();
    }

    private void onGiftItemClick(Message msg) {
        mGiftPanel.getSendGiftInfo().setCurrentGift
                ((GiftInfo) msg.getData().getSerializable("giftInfo"));
        // Only one gift item shows its selected mark: the previous view is hidden before the new
        // one from msg.obj is shown.
        if (mGiftPanel.getSendGiftInfo().getCurrentSelectedView() != null) {
            mGiftPanel.getSendGiftInfo().getCurrentSelectedView().setVisibility(View.GONE);
        }

        mGiftPanel.getSendGiftInfo().setCurrentSelectedView((View) msg.obj);
        mGiftPanel.getSendGiftInfo().getCurrentSelectedView().setVisibility(View.VISIBLE);
        mGiftPanel.getSendGiftInfo().setGiftSelected(true);
    }

    private void onGiftItemSend(Message msg) {
        mGiftPanel.getSendGiftInfo().setCurrentGift
                ((GiftInfo) msg.getData().getSerializable("giftInfo"));
        mGiftPanel.getSendGiftInfo().setGiftSelected(true);

        mGiftPanel.sendGiftClick();
    }

    private void onSealDialogOkClick() {
        if (mGiftPanel != null && mGiftPanel.getShow())
            mGiftPanel.hidePanel();
        ctxGiftView = null;
        changeTab(2);
    }

    private void onAudienceSeal(int actedId, int targetId, int period) {
        // Only the first audience entry with the target id is updated; the selected user is also
        // given the period, whoever it is.
        for (int i = 0; i < mAudiencePanel.getAudiences().size(); i++) {
            if (((AudienceInfo) mAudiencePanel.getAudiences().get(i)).getId() == targetId) {
                ((AudienceInfo) mAudiencePanel.getAudiences().get(i)).setSeal(period);
                mRoomData.selectedUser.setSeal(period);
                mAudienceView.getAudienceAdapter().notifyDataSetChanged();
                break;
            }
        }
        // When the current user is the one who did the sealing, the view goes back to tab 0.
        if (actedId == mRoomData.uid) {
            changeTab(0);
        }
    }

    private void onRelease() {
        DebugLog.debug("RoomLayoutInitActivity", "==> onRelease()");
        // The room is left only if it has not been left already, so a disconnect exit followed by
        // destruction does not exit twice.
        if (!hasExitRoom) {
            doChatroomExit();
        }

        AnalyticsUtils.trackCustomEndEvent(this, "ivp_room_residence_time");

        mActivity = null;

        if (EggRequestManager.getInstance() != null) {
            EggRequestManager.instance = null;
        }

        // When switching rooms, reEnterRoom has already released the renderer, gift thread and
        // their handlers, so this block runs only on a real exit to avoid releasing them twice.
        if (!isChangeHost) {
            LogUtil.d("leak-------onRelease  onDestroy");
            SDLActivity.onRelease();
            mGLSurfaceView = null;
            CommonData.webView = null;
            // Pending callbacks are dropped from every handler so no queued message reaches the
            // activity after release.
            mRtmpHandler.removeCallbacksAndMessages(null);
            mGiftHandler.removeCallbacksAndMessages(null);
            GiftThread.onRelease();
        }
        mRoomData.marqueeView.stopScroll();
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
        // The value may be negative to spend beans; the display is refreshed after the change.
        mRoomData.goldBean += value;

        updateGiftGoldBean();
    }

    private boolean proShutUp() {
        // The ban holds while less than shutUpDurationMs has passed since shutUpTime; after that
        // the entry under shutUpKey is removed from the shutupProfile preferences.
        if (System.currentTimeMillis() - mRoomData.shutUpTime < RoomData.shutUpDurationMs) {
            // set ban talk
            return true;
        } else {
            // ban talk period is passed, remove this UID from shutup profile
            getSharedPreferences("shutupProfile", Context.MODE_PRIVATE).edit().remove(mRoomData.shutUpKey).commit();

            // remove current bantalk flag, free to talk
            mRoomData.isShutUp = false;
        }

        return false;
    }

    private void qv_sendMsg(String msg) {
        if (mRoomData.chatTarget != null) {
            int id = mRoomData.chatTarget.getId();
            String nickname = mRoomData.chatTarget.getNickname();
            // For the host the level sent is the target's host level and the auth flag is 1; for
            // anyone else it is the rich level and 0.
            int isHost = id == mHostId ? 1 : 0;
            qv_sendMsg(msg, id, nickname, id == mHostId ? mRoomData.chatTarget.getLevel()
                    : mRoomData.chatTarget.getRichLevel(), mRoomData.chatTarget.getVip(), isHost);
        }
    }

    private void qv_sendMsg(String msg, int toId, String toName, int toLevel, int toVip, int toAuth) {
        int fromId = CommonData.getUserInfo(mActivity).uid;
        String fromName = CommonData.getUserInfo(mActivity).nickName;
        int fromAuth = CommonData.getUserInfo(mActivity).authen;
        int fromVip = CommonData.getUserInfo(mActivity).vip;
        int fromLevel = fromAuth == 1 ? CommonData.getUserInfo(mActivity).level
                : CommonData.getUserInfo(mActivity).richLevel;
        // The checks run in a fixed order and only the first failing one shows a toast: not
        // connected, guest user with a negative id, empty text, active ban, then talking to
        // oneself.
        if (!mRoomData.isConnected) {
            showToast(getString(R.string.imi_toast_common_connecting_server));
        } else if (fromId < 0) {
            showToast(getString(R.string.imi_const_tip_traveler_nottalk));
        } else if ("".equals(msg)) {
            showToast(getString(R.string.imi_const_tip_talk_msg_notempty));
        } else if (mRoomData.isShutUp && proShutUp()) {
            showToast(getString(R.string.imi_const_tip_nottalk_five_minute));
        } else if (toId == fromId) {
            showToast(getString(R.string.imi_const_tip_nottakl_to_yourself));
        } else {
            int act = 0;
            int type;
            // Fly-screen messages use type 3 and always act 0; normal chat uses type 2, with act 1
            // only when a target id above zero is chosen, so talking to everyone (id 0) stays act
            // 0.
            if (mRoomData.flyMsgMode) {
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
            // The counter is incremented before the test, so the tip is appended to the 1st, 11th,
            // 21st message and so on; channel types below 2 get the first address string, others
            // the second.
            if (mRoomData.sentMsgCount % 10 == 1) {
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
                // The message is URL-encoded and the names go through UnicodeUtils, so the JSON
                // carries only encoded text.
                object.put("msg", URLEncoder.encode(msg));
                object.put("timestamp", sdf.format(new Date()));
                object.put("ti", toId);
                object.put("tn", UnicodeUtils.encode(toName));
                object.put("fi", fromId);
                object.put("fn", UnicodeUtils.encode(fromName));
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
                // The handle check and send run under the same lock as the release path, so a
                // message is never sent on a handle that is being torn down; a zero handle or a
                // pending release only logs the failure.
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

    /**
     * The flag is set first so the later onRelease skips the shared native teardown; the old room
     * is exited before the new one is entered.
     */
    private void reEnterRoom(String roomId) {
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
        Bundle extras = getIntent().getExtras();
        mRoomData.roomId = extras.getString("roomId");
        DebugLog.debug("RoomLayoutInitActivity",
                "==> enterChatroom: mUid = " + mRoomData.uid + "| mRoomId = " + mRoomData.roomId);
        // If the enter request cannot be sent, the room is left at once instead of waiting for a
        // reply.
        if (!CommonData.sendGiftRequest(this, mRoomData.uid, mRoomData.roomId, "", "0",
                CommonData.getUserInfo(this).sessionId, 1, mRoomData, mEnterRoomHandler)) {
            doChatroomExit();
        }
    }

    private void reqFestivalTimer() {
        String json = ProtocolUtils.buildUidUserIdJson(mRoomData.uid).toString();
        RequestSender.getInstance(this, this).sendRequest(2161, json, 0, null);
    }

    private void reqGiftData() {
        // The controller is created lazily and shared by config and store requests.
        if (mGiftUtil == null) {
            mGiftUtil = new GiftController(this, mRoomData, this);
        }

        mGiftUtil.requestGiftConfig();
    }

    private void reqGiftStore() {
        // Guests and unset users (uid 0 or less) have no gift store, so nothing is requested.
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
        String inputStream = ProtocolUtils.buildRoomUidJson(mRoomId, mUid).toString();
        RequestSender.getInstance(this, this).sendRequest(2110, inputStream, 0, null);
    }
}
