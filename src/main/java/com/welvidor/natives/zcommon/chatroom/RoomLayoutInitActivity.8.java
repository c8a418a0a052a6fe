package com.welvidor.natives.zcommon.chatroom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.librtmpwrapper.RtmpWrapper;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity2;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.listener.JsInjector;
import com.welvidor.natives.zcommon.chatroom.ui.AudiencePanel;
import com.welvidor.natives.zcommon.chatroom.ui.CarEnterAnimation;
import com.welvidor.natives.zcommon.chatroom.ui.EggNumPopup;
import com.welvidor.natives.zcommon.chatroom.ui.GiftPanel;
import com.welvidor.natives.zcommon.chatroom.ui.GuardPanelView;
import com.welvidor.natives.zcommon.entity.ActivitiesInfo;
import com.welvidor.natives.zcommon.entity.GuardUserInfo;
import com.welvidor.natives.zcommon.entity.RoomAudienceInfo;
import com.welvidor.natives.zcommon.ui.HonorFansDialog;
import com.welvidor.natives.zcommon.ui.UserInfoDialog;
import com.welvidor.natives.zcommon.util.AnalyticsUtils;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.PrefsHelper;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.libsdl.app.AlphaRenderer;
import org.libsdl.app.GiftThread;
import org.libsdl.app.SDLActivity;
import org.libsdl.app.SDLSurface;
import org.xutils.common.util.LogUtil;

public class RoomLayoutInitActivity extends BaseActivity2 implements
        ViewPager.OnPageChangeListener, View.OnClickListener, RtmpWrapper.ChatFmsConnListener,
        RtmpWrapper.ChatServiceListener, RtmpWrapper.StreamInfoListener,
         RequestSender.ResponseListener, PrivateMessageListener, JsInjector, AlphaRenderer.b_2, GiftThread.a_2
{
    private String mRoomId;
    private String mNickName;
    private String mFmsUrl;
    private String mPlayUrl;
    private String mHostStreamname;
    private int mHostId;
    private int mUid;
    private String mBadgeIds;

    private String mUserMsg;

    // state to monitor chat server connection
    private enum ChatConnState 
    { 
        CHAT_CONN_UNKOWN,
        CHAT_CONN_CONNECTING,
        CHAT_CONN_SUCCESS, 
        CHAT_CONN_FAILED, 
        CHAT_CONN_TIMEOUT 
    }
    private ChatConnState mChatConnState;
    private boolean bChatFMSConnected;

    private boolean bRoseSelect;
    private List<ActivitiesInfo> mActivitiesInfosList;
    private String mMallNew;
    private GuardPanelView mGuardPanel;
    private CarEnterAnimation mEnterAnimation;
    FrameLayout layoutContainer;
    private Handler mGiftHandler;
    private Vector<GiftThread> mGiftPlayStack;
    private RoomMessageHandler mRoomRecvMsg;          //数据管理者，处理消息

    private Handler mRtmpHandler;
    private Handler mAudienceHandler;
    private Handler mGodWealthHandler;
    private Runnable mAudienceRunnable;
    private ArrayList<GuardUserInfo> mGuardUserList;
    private AudiencePanel mAudiencePanel;
    private GiftPanel mGiftPanel;
    private RoomData mRoomData;
    private TextView mVideoBufferTip;
    private SDLSurface mSDLSurface;
    public static BaseActivity2 mActivity;
    EggNumPopup mAwardPopup;
    private ImageView mIvShakeRed;
    private UserInfoDialog mUiDialog;
    private HonorFansDialog mHfDialog;

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager) context
                        .getApplicationContext().getSystemService(
                                Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Only both networks reporting disconnected triggers exit; a missing NetworkInfo
                // for either type suppresses it.
                if (mobileInfo != null && !mobileInfo.isConnected() && wifiInfo != null && !wifiInfo.isConnected()) {
                    DebugLog.error("RoomLayoutInitActivity", "==> disconnected");
                    showToast("网络连接已断开");
                    doChatroomExit();
                }
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d("leakoncreate");
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.ivp_common_chatroom_windows);
        // The WeakReference is dropped at once, so this is a plain strong static reference to the
        // activity.
        mActivity = new WeakReference<BaseActivity2>(this).get();
        mRoomData = new RoomData();
        mRoomData.userId = CommonData.getUserInfo(this).uid;
        initScreenData();
        addVideoSurface();
        initGiftWebview();
        initLuxuryGiftView();
        initView();
        initAnim();
        initTabView();
        initInputToolBar();
        // The popup's arguments are derived from shared counters, for example pendingTotal 150 and
        // retryCount 9 give 50 and 3.
        mAwardPopup = new EggNumPopup(this, CommonData.pendingTotal - 100, CommonData.retryCount / 3);
        reqGiftData();
        reqGiftStore();
        initGuideChargePop();
        initFastGiftView();
        // Reset before the enter request below starts the chat connection.
        mChatConnState = ChatConnState.CHAT_CONN_UNKOWN;
        DebugLog.debug("RoomLayoutInitActivity", "==> onCreate()");
        AnalyticsUtils.trackCustomBeginEvent(RoomLayoutInitActivity.this,"ivp_room_residence_time");
        // mRoomRecvMsg must already be set up by the init calls above, or this line throws.
        mGiftPlayStack = mRoomRecvMsg.getGiftPlayStack();
        bRoseSelect = getIntent().getBooleanExtra("roseSelect", false);
        initShakePanel();
        handleRoomGuideView();
        initVideoRightBar();
        reqEnterChatroom(ProtocolUtils.fromType);
    }

    @Override
    protected void onDestroy() {
        // Resources are released before super.onDestroy() so the activity's state is still intact
        // while release runs.
        onRelease();
        super.onDestroy();
        LogUtil.d("leakon destroy");
    }

    @Override
    public void onDownMic(String uid, String streamName) {
        // The key uses the same "fmsUrl/roomId/streamName" format as mPlayUrl in onGetStreamInfo,
        // so only the stream currently being played stops playback; other streams leaving the mic
        // are ignored.
        final String key = String.format("%s/%s/%s", mFmsUrl, mRoomId, streamName);
        if (key.equals(mPlayUrl)) {
            SDLActivity.onDestroy();
            // Posting with zero delay runs the UI updates on mRtmpHandler's thread after this
            // callback returns, instead of inside the callback's own thread.
            mRtmpHandler.postDelayed(new Runnable() {  
                @Override  
                public void run() {  
                    DebugLog.error("RoomLayoutInitActivity", String.format("onDownMic: uid=%s, hostid=%d", uid, mHostId));
                    // Only the host leaving the mic switches the room to the "ended" state; uid is
                    // compared as text against mHostId converted to a string.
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
        // what == 0 is treated as no request, so such messages are dropped before any parsing.
        if (msg != null && msg.what != 0) {
            try {
                DebugLog.debug("RoomLayoutInitActivity", "MSGID =" + msg.what + ",data = " + msg.obj.toString());
                JSONObject jsonData = new JSONObject(msg.obj.toString());
                // A response counts as failed only when both checks fail: a code of 200 or a
                // result of 1 is enough for success.
                if (jsonData.optInt("code") != 200 && jsonData.optInt("result") != 1) {
                    // Codes 501 and 502 open a balance or VIP prompt only for request 2109; for
                    // any other request, and for code 500, a failure is ignored silently.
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
                            // getLong throws when "jdnumber" is absent; the outer catch then logs
                            // it and leaves the amount unchanged.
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
                            // getJSONObject and getJSONArray throw when "data" or "list" is
                            // missing, which skips initGuardPanel for this response.
                            JSONArray dataArray = jsonData.getJSONObject("data").getJSONArray("list");
                            if (dataArray.length() > 0) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    GuardUserInfo guard = new GuardUserInfo();
                                    // A malformed entry is still added to the list, holding
                                    // whatever fields were set before the exception.
                                    try {
                                        JSONObject jsonObj = dataArray.getJSONObject(i);
                                        guard.setUid(jsonObj.getInt("uid"));
                                        guard.setNickname(jsonObj.getString("nickname"));
                                        guard.setAvatar(jsonObj.getString("avatar"));
                                        guard.setType(jsonObj.getInt("type"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Entries are appended without clearing mGuardUserList, so a
                                    // repeated 2110 response adds the same guards twice.
                                    mGuardUserList.add(guard);
                                }

                            }
                            // Runs even when the list is empty, so the panel is still built with
                            // no guards.
                            initGuardPanel();
                        }
                        break;
                        case 2124:
                            int godWealth = jsonData.getJSONObject("data").getInt("userGodWealth");
                            // what = 0 marks this message for mGodWealthHandler, with the wealth
                            // value boxed as an Integer in obj.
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
                            // With no cached activity list, nothing counts as new, and the red dot
                            // depends on the mall value alone.
                            if (CommonData.cachedToken != null && !CommonData.cachedToken.equals("")) {
                                JSONArray mArrayActivity2 = new JSONArray(CommonData.cachedToken);
                                mActivitiesInfosList.clear();
                                // Entries are matched by index between the server array and the
                                // cached array, so the cached array must hold at least as many
                                // items; otherwise getJSONObject throws and the dot is left as it
                                // was.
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
                                // Any activity whose update time differs from the stored
                                // "activeRed<id>" value marks the dot; after the second entry
                                // matches the loop stops, so entries past index 1 are never
                                // checked.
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
                            String mall = PrefsHelper.getString3("mallRed", this);
                            // The dot hides only when the mall value equals the stored "mallRed"
                            // value (ignoring case) and no activity is new.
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
                            // arg1 == 0 opens the user info dialog; any other value opens the
                            // honor fans dialog and is passed on as the info type.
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
                                            // Clearing the field on dismiss makes the next request
                                            // build a new dialog instead of reusing the dismissed
                                            // one.
                                            mUiDialog = null;
                                        }
                                    });
                                }
                                // While a dialog is showing, later responses are dropped rather
                                // than replacing what it shows.
                                if (!mUiDialog.isShowing()) {
                                    DebugLog.info("RoomLayoutInitActivity", "info.goodnum: " + info.getGoodNum());
                                    mUiDialog.bindUserInfo(info, mRoomData);
                                    mUiDialog.show();
                                    // Sizing is applied after show(); it relies on the dialog's
                                    // window being set up by then.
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
                            // For example, seconds = 90 repeats request 2191 after 90,000 ms; a
                            // value of 0 or less stops the chain of repeats.
                            if (timerLeft > 0) {
                                // The Handler is bound to the thread that runs this callback; the
                                // posted task is never cancelled, so it can still fire after the
                                // activity is gone.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        String requestParams = ProtocolUtils.buildTaskJson(mRoomData.userId,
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
                            // CommonData.noneId.
                            CommonData.noneId = jsonData.getJSONObject("data").optInt("needTimer");
                            DebugLog.info("RoomLayoutInitActivity", "AAA festivalNeedTimer: " + CommonData.noneId);
                            if (CommonData.noneId == 1) {
                                String requestParams = ProtocolUtils.buildTaskJson(mRoomData.userId,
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
        // Any positive result counts as connected; zero and negatives count as failed.
        if (result > 0) {
            DebugLog.debug("RoomLayoutInitActivity", "==> [conn]: chatServer Conn Success");
            bChatFMSConnected = true;
            if (mAudiencePanel != null) 
            {
                // Audience polling starts only on success and only once the panel exists; later
                // runs come from mAudienceRunnable after 30 s.
                mAudiencePanel.requestAudience(0, 0, 0);
                mAudienceHandler.postDelayed(mAudienceRunnable, 30000);
            }
        } else {
            DebugLog.debug("RoomLayoutInitActivity", "==> [conn]: chatServer Conn Failed!!!");
            bChatFMSConnected = false;
        }
        // The UI thread is told the result either way, with arg1 carrying the raw result code.
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = result;
        mRtmpHandler.sendMessage(msg);
    }

    @Override
    public void onGetStreamInfo(String streamname) {
        DebugLog.debug("RoomLayoutInitActivity", "==> onGetStreamInfo streamname = " + streamname);
        // Stored in a field before posting, so the posted task reads the latest stream name, which
        // may be a newer one than this call's.
        mHostStreamname = streamname;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // The callback can arrive after the activity has started finishing; touching views
                // then is skipped.
                if (isFinishing()) {
                    return;
                }

                // A null or empty stream name means the host is not live: the "ended" tip shows
                // and no playback starts.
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
                    // Same "fmsUrl/roomId/streamName" format that onDownMic compares against.
                    mPlayUrl = String.format("%s/%s/%s", mFmsUrl, mRoomId, mHostStreamname);
                    DebugLog.info("RoomLayoutInitActivity", "000 onGetStreamInfo playUrl: = " + mPlayUrl);
                    SDLActivity.startApp(mPlayUrl);
                }
                // Opens the gift panel once, for the "roseSelect" launch extra; the flag is
                // cleared so later stream updates do not reopen it.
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
        // what = 1 tells mGiftHandler that one gift animation has finished, so the next one can
        // play.
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = 0;
        mGiftHandler.sendMessage(msg);
    }

    /**
     * Holds the activity through a WeakReference, so a pending run does not keep a destroyed
     * activity in memory; if the activity is gone the run does nothing.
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
            if (activity != null) {
                activity.webRoomPageAdapter.animatePoint(refreshFlag);
            }
        }
    }

    /**
     * Weak reference for the same reason; -1 is passed through as the second argument of
     * setFreeGiftBarProgress.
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

    /**
     * started becomes true once run() begins, so callers can tell whether the task has fired; each
     * run sends a what = 102 message carrying both args.
     */
    class DelayedMessageTask implements Runnable {
        boolean started = false;
        private Handler handler;
        private int arg1;
        private int arg2;

        public DelayedMessageTask(Handler h, int arg1, int arg2) {
            handler = h;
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

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

}
