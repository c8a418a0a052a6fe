package com.welvidor.natives.zcommon.chatroom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.librtmpwrapper.RtmpWrapper;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.pay.IvpFirstChargeActivity;
import com.welvidor.natives.zcommon.BaseActivity2;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.IvpMallActivity;
import com.welvidor.natives.zcommon.IvpWebViewActivity;
import com.welvidor.natives.zcommon.chatroom.adapter.ChatRoomTabAdapter;
import com.welvidor.natives.zcommon.chatroom.ChatEventListener;
import com.welvidor.natives.zcommon.chatroom.ui.GiftPanel;
import com.welvidor.natives.zcommon.chatroom.ui.GuardPanelView;
import com.welvidor.natives.zcommon.chatroom.ui.ShakePanel;
import com.welvidor.natives.zcommon.entity.ActivitiesInfo;
import com.welvidor.natives.zcommon.mobilegame.EggRequestManager;
import com.welvidor.natives.zcommon.mobilegame.IvpFruitActivity;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.util.ShakeDetector;
import com.welvidor.natives.zcommon.widget.ClearEditText;

import java.lang.ref.WeakReference;
import java.util.List;
import org.libsdl.app.AlphaRenderer;
import org.libsdl.app.GiftThread;

/**
 * Chat room screen that builds the room layout, the luxury gift view, the shake panel, the tabs,
 * the right bar and the message WebView, and receives RTMP, request, chat and gift callbacks.
 */
public class RoomLayoutInitActivity extends BaseActivity2 implements
        ViewPager.OnPageChangeListener, View.OnClickListener,
        RtmpWrapper.RtmpStatusListener, RtmpWrapper.RtmpDataListener,
        RtmpWrapper.StreamInfoListener, RequestSender.ResponseListener,
        PrivateMessageListener, ChatEventListener,
        AlphaRenderer.b_2, GiftThread.a_2 {

    /**
     * Connection states of the chat link, from unknown through connecting to success, failure or
     * timeout.
     */
    private enum ChatConnState {
        CHAT_CONN_UNKOWN, CHAT_CONN_CONNECTING, CHAT_CONN_SUCCESS, CHAT_CONN_FAILED, CHAT_CONN_TIMEOUT
    }

    FrameLayout layoutContainer;

    public static GLSurfaceView mGLSurfaceView;

    private TextView mTvHostInfoNick;
    private ImageView mIvHostInfoAvatar;

    private ViewPager mViewPager;
    private TabLayout tabLayout;
    private ChatRoomTabAdapter webRoomPageAdapter;
    private View.OnTouchListener tabTouchListener;

    private LinearLayout mLlRightBar;
    private ImageView mIvReport;
    private ImageView mIvBack;
    private ImageView mIvShare;
    // 礼物按钮：是否接收礼物特效
    private ImageView mIvShiedleGiftEffect;

    private ClearEditText mEdtToolbarInput;

    private InputMethodManager mIME;

    private boolean mbShowInput;
    private boolean mIsEmoShow;

    private GuardPanelView mGuardPanel;

    private boolean isAttention;

    private ImageView mFollowBtn;
    private WebView mMsgShowingWebView;

    private AlphaRenderer mAlphaRenderer;

    private String mNickName;
    private String mRoomId;

    private boolean isUserActionBarShow;

    private RoomData mRoomData;

    private GiftPanel mGiftPanel;

    private ShakePanel mShakePanel;

    private String mHostAvatar;

    private Button mFlyMsgBtn;
    private boolean mIsSendGlobalSpeakerMsgFlag = false;

    private boolean is_giftViewShow;
    // 红包摇一摇的红点
    private ImageView mIvShakeRed;
    private List<ActivitiesInfo> mActivitiesInfosList;

    private ShakeDetector mShakeListener;

    // 砸蛋
    EggRequestManager mEggController;
    private boolean is_eggWebViewShow;

    // posts message 102 with the two arguments to the handler
    class DelayedMessageTask implements Runnable{
        private Handler handler;
        private int arg1;
        private int arg2;
        boolean started = false;
        public DelayedMessageTask(Handler handler, int arg1, int arg2){
            this.handler = handler;
            this.arg1 = arg1;
            this.arg2 = arg2;
        }

        /**
         * started is set before the message is posted, so a caller that checks it sees true as
         * soon as run has begun.
         */
        public void run() {
            started = true;
            Message msg = handler.obtainMessage(102);
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            handler.sendMessage(msg);
        }
    }
    /**
     * Holds the activity weakly so a pending post does not keep a finished activity alive; once it
     * has been collected, run does nothing.
     */
    static class FreeGiftBarRunnable implements Runnable{
        private WeakReference<RoomLayoutInitActivity> activityRef;
        public FreeGiftBarRunnable(RoomLayoutInitActivity activity) {
            activityRef = new WeakReference<RoomLayoutInitActivity>(activity);
        }

        public void run() {
            RoomLayoutInitActivity runActivity = activityRef.get();
            if( runActivity != null ) {
                // Re-applies the current mFreeGiftPocessProgress, with -1 as the second argument.
                int msg_id = runActivity.mFreeGiftPocessProgress;
                runActivity.setFreeGiftBarProgress(msg_id, -1);
            }

        }
    }

    // leaves the room when neither mobile nor wifi is connected
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the connectivity broadcast is handled; any other action is ignored.
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext()
                        .getSystemService("connectivity");
                // 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI.
                NetworkInfo mobileInfo = connManager.getNetworkInfo(0);
                NetworkInfo wifiInfo = connManager.getNetworkInfo(1);
                // Both infos must be non-null and disconnected. On a device with no mobile network
                // the mobile info is null, so this branch never runs there.
                if (mobileInfo != null && !mobileInfo.isConnected() && wifiInfo != null
                        && !wifiInfo.isConnected()) {
                    DebugLog.error("RoomLayoutInitActivity", "==> disconnected");
                    showToast("\u7f51\u7edc\u8fde\u63a5\u5df2\u65ad\u5f00");
                    doChatroomExit();
                }
            }
        }
    }

    /**
     * Holds the activity weakly so the thread does not keep it alive; if it has been collected,
     * the adapter is not touched.
     */
    static class AdapterRefreshThread extends Thread {
        private boolean refreshFlag = false;
        private WeakReference<RoomLayoutInitActivity> activityRef;

        public AdapterRefreshThread(RoomLayoutInitActivity activity, boolean refreshFlag) {
            this.refreshFlag = refreshFlag;
            activityRef = new WeakReference<RoomLayoutInitActivity>(activity);
        }

        @Override
        public void run() {
            RoomLayoutInitActivity runActivity = activityRef.get();
            if (runActivity != null) {
                runActivity.webRoomPageAdapter.updateState(refreshFlag);
            }
        }
    }

    private RoomMessageHandler mRoomRecvMsg;

    /**
     * Copies the screen size into CommonData. For example, 1080x1920 at density 3 stores
     * retryCount 1920, pendingTotal 1080 and minScale 3.0.
     */
    private void initScreenData() {
        DisplayMetrics dm = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dm);
        CommonData.retryCount = dm.heightPixels;
        CommonData.pendingTotal = dm.widthPixels;
        CommonData.minScale = dm.density;

        DebugLog.debug("RoomLayoutInitActivity", "h=" + CommonData.retryCount + "|density="
                + CommonData.minScale);
    }

    /**
     * layoutContainer must already be set, because the GL view is added to it here.
     */
    private void initLuxuryGiftView() {
        mAlphaRenderer = new AlphaRenderer(512, 512);
        mGLSurfaceView = new GLSurfaceView(getApplicationContext());
        mGLSurfaceView.setZOrderOnTop(true);
        // An 8-bit alpha channel and a 16-bit depth buffer. With the TRANSLUCENT format and
        // setZOrderOnTop, this lets the gift animation draw over the video with a transparent
        // background.
        mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0); // GLsurfaceview背景透明
        mGLSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mGLSurfaceView.setRenderer(mAlphaRenderer);
        // Frames are drawn only when a render is requested, not continuously.
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        int sideLength = getWindow().getWindowManager().getDefaultDisplay()
                .getWidth();
        // A centred square's width by three quarters of it. A 1080 px wide screen gives 1080x810.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(sideLength,
                sideLength * 3 / 4);
        lp.gravity = Gravity.CENTER;
        mGLSurfaceView.setLayoutParams(lp);
        layoutContainer.addView(mGLSurfaceView);
        mGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN does anything, but true is returned for every event, so the
                // whole gesture is consumed and never reaches the views below.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //点击隐藏礼物特效
                        is_giftViewShow = false;
                        // Each tap closes just one thing, in this order: keyboard, shake panel,
                        // emotion panel, gift panel, then the guard and egg views. Only when none
                        // of these is open does the tap toggle the user action bar.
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
                            // Hiding the egg view only starts the slide-out animation; the flag is
                            // cleared at once.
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
     * mRoomData must be set before this is called; the nick and avatar views are optional.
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
     * The panel is built once, and its request 2181 is sent only that first time. The shake
     * listener is recreated on every call.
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
                                // The red dot is only ever hidden here, never shown again.
                                mIvShakeRed.setVisibility(View.INVISIBLE);
                            }

                            if (mShakePanel != null) {
                                mShakePanel.hide();
                            }
                            switch (action) {
                                case 0: {
                                    // A negative giftSlot counts as not logged in: a login prompt
                                    // with code 2333 is shown and nothing else happens.
                                    if (mRoomData.giftSlot < 0) {
                                        showLoginPromptDlg(2333);
                                        return;
                                    }
                                    doPay(mRoomData.roomId);
                                }
                                break;
                                case 2: {// 水果达人
                                    if (mRoomData.giftSlot < 0) {
                                        showLoginPromptDlg(2333);
                                        return;
                                    }
                                    // Fruit cannot be opened when giftSlot equals the host id.
                                    // Otherwise dochatFmsRel runs before the activity starts.
                                    if (mRoomData.giftSlot == mRoomData.hostId) {
                                        showToast(R.string.ivp_chatroom_fruit_prohibit);
                                    } else {
                                        dochatFmsRel();
                                        Intent intent = new Intent(
                                                RoomLayoutInitActivity.this,
                                                IvpFruitActivity.class);
                                        Bundle bd = new Bundle();
                                        DebugLog.info("RoomLayoutInitActivity", String.format(
                                                "==> profile: %d, %s",
                                                mRoomData.giftSlot,
                                                mRoomData.audienceInfo
                                                        .getName()));
                                        bd.putInt("uid", mRoomData.giftSlot);
                                        bd.putString("nickname", mNickName);
                                        intent.putExtras(bd);
                                        startActivityForResult(intent,
                                                1260);
                                    }
                                }
                                break;
                                case 3:
                                    // 金币充值页面
                                    Intent intentM = new Intent(RoomLayoutInitActivity.this,
                                            IvpMallActivity.class);
                                    startActivityForResult(intentM,
                                            2);
                                    break;
                                case 4: { // 全服喊话
                                    // Sets both the input-shown flag and the global speaker flag,
                                    // so the next send is a global message.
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
                                    // Saves the current hint in the tag, or an empty string when
                                    // there is none, before the hint is replaced with the cost
                                    // tip.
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
                                    if (mRoomData.giftSlot < 0) {
                                        showLoginPromptDlg(2333);
                                        return;
                                    }
                                    Intent intent = new Intent(
                                            RoomLayoutInitActivity.this,
                                            IvpWebViewActivity.class);
                                    intent.putExtra(
                                            "actUrl",
                                            mActivitiesInfosList.get(0)
                                                    .getActivityUrl());
                                    intent.putExtra("roomId", mRoomData.roomId);
                                    startActivity(intent);
                                }
                                break;
                                case 6: { // second activity page
                                    if (mRoomData.giftSlot < 0) {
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
                                            .buildUserIdSimpleJson(
                                                    mRoomData.giftSlot)
                                            .toString();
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
            // The panel is initialised with its height before it is added, then added hidden.
            mShakePanel.init(mRoomData, panelHeight);
            FrameLayout.LayoutParams params = getLayoutParams(panelHeight);

            addContentView(mShakePanel, params);
            mShakePanel.setVisibility(View.GONE);

            String strDaRen = ProtocolUtils.buildUserIdOnlyJson(
                    mRoomData.giftSlot).toString();
            RequestSender.getInstance(this, this).sendRequest(2181,
                    strDaRen, 0,
                    null);
        }

        // shake listener
        mShakeListener = new ShakeDetector(getApplicationContext());
        mShakeListener.setOnShakeListener(new ShakeCallback(this));
    }

    private void initTabView() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps up to four pages on each side of the current one alive, so switching tabs does not
        // recreate them.
        mViewPager.setOffscreenPageLimit(4);
        tabLayout = (TabLayout) findViewById(R.id.chat_room_tab_indicator);
        webRoomPageAdapter = new ChatRoomTabAdapter(getSupportFragmentManager(), getApplicationContext());
        webRoomPageAdapter.setTouchListener(tabTouchListener);
        webRoomPageAdapter.setListener(mRoomData);
        mViewPager.setAdapter(webRoomPageAdapter);
        mViewPager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setSelectedTabIndicatorHeight(0);
        // custom tab views, tab containers without padding
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.a(i);
            tab.a(webRoomPageAdapter.createTabView(i));
            // Child 0 of the TabLayout is the strip that holds the tab views. Its i-th child loses
            // its padding. The local named tabLayout shadows the field only inside the loop body.
            View tabView = (View) tabLayout.getChildAt(0);
            LinearLayout tabLayout = (LinearLayout) tabView;
            tabView = tabLayout.getChildAt(i);
            tabView.setPadding(0, 0, 0, 0);
        }
        // Deferred by 100 ms after the tabs are set up.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tabLayout.a(0).e();
            }
        }, 100);

        mFollowBtn = (ImageView) LayoutInflater.from(this).inflate(
                R.layout.follow_button_imageview, null);
        // Despite its name, this is width * 3 / 4, the same height as the gift view. 1080 px gives
        // 810.
        int mScreenHeight = getWindow().getWindowManager().getDefaultDisplay()
                .getWidth() * 3 / 4;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END;
        // 需要适配dp和px
        Resources r = getResources();
        // Converts dp to px. At density 3 this gives px = 30 and px2 = 6.
        float px = 10 * r.getDisplayMetrics().density;
        float px2 = 2 * r.getDisplayMetrics().density;

        // Puts the follow button at the end edge, 2 dp above the bottom of the video area. With
        // the example above, the top margin is 804 px and the end margin is 30 px.
        lp.setMargins(0, (int) (mScreenHeight - px2), (int) px, 0);
        addContentView(mFollowBtn, lp);
        mFollowBtn.setOnClickListener(this);
    }

	/* right top components define */

    private void initVideoRightBar() {
        mLlRightBar = (LinearLayout) findViewById(R.id.ll_right_bar);
        mIvReport = (ImageView) findViewById(R.id.iv_report);
        mIvReport.setOnClickListener(this);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);
        mIvShare = (ImageView) findViewById(R.id.iv_share);
        mIvShare.setOnClickListener(this);

        mIvShiedleGiftEffect = (ImageView) findViewById(R.id.iv_shiedle_gift_effect);
        mIvShiedleGiftEffect.setOnClickListener(this);
        // The gift effect switch is shown only to users at VIP level 7 or higher.
        if (mIvShiedleGiftEffect != null && CommonData.getUserInfo(this).vip >= 7) {//VIP
            mIvShiedleGiftEffect.setVisibility(View.VISIBLE);
            // When the flag is set, gifts that are still queued are dropped.
            if (CommonData.flagSet) {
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
        mMsgShowingWebView = (WebView) findViewById(R.id.msg_showing_webView);
        mMsgShowingWebView.getSettings().setJavaScriptEnabled(true);
        mMsgShowingWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mMsgShowingWebView.loadUrl("file:///android_asset/imifun/chat.html");
        // A white background at alpha 166 of 255, about 65% opaque.
        mMsgShowingWebView
                .setBackgroundColor(Color.argb(166, 255, 255, 255));
        // Exposes this activity to the page's JavaScript under the name "android".
        mMsgShowingWebView.addJavascriptInterface(this, "android");
        // Software layer rendering is applied only from API 11, where setLayerType first exists.
        if (Build.VERSION.SDK_INT >= 11) {
            mMsgShowingWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Shares the WebView with RoomData so other code can reach it there.
        mRoomData.webViewAlt = mMsgShowingWebView;
    }


}
