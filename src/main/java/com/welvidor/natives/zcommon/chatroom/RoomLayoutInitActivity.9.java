package com.welvidor.natives.zcommon.chatroom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.librtmpwrapper.RtmpWrapper;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity2;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.adapter.ChatRoomTabAdapter;
import com.welvidor.natives.zcommon.chatroom.fragment.room.HonorFragment;
import com.welvidor.natives.zcommon.chatroom.PrivateMessageListener;
import com.welvidor.natives.zcommon.chatroom.helper.WebScriptHelper;
import com.welvidor.natives.zcommon.chatroom.ui.AudiencePanel;
import com.welvidor.natives.zcommon.ui.NumberCircleProgressBar;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.PrefsHelper;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.widget.XListView;

import java.lang.ref.WeakReference;
import org.libsdl.app.AlphaRenderer;
import org.libsdl.app.GiftThread;
import org.libsdl.app.SDLActivity;

public class RoomLayoutInitActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener, View.OnClickListener,
		RtmpWrapper.ChatFmsConnListener, RtmpWrapper.ChatServiceListener, RtmpWrapper.StreamInfoListener,
		RequestSender.ResponseListener, JsInjector, PrivateMessageListener, AlphaRenderer.b_2, GiftThread.a_2 {
	private static final String TAG = "RoomLayoutInitActivity";
    private static boolean bIsForeground = false;
    private XListView honerListView;
    private HonorFragment honorFragment;
    private FrameLayout mFlShake;
    private ImageView mIvFastGift;
	private ImageView mIbFirstcharge;
    private AudiencePanel.AudienceListView mAudienceView;
    private boolean isSetAud;
    private int mIsFromStore;
    private boolean mIsEmoShow;
    private int mfastGiftId;
    private int mfastGiftNum;
    private TextView mTvFastGiftNum;
    private RelativeLayout mRlFastGift;
    private LinearLayout mLlToolbarEmoflipView;
    private XListView mLvHonorListView;
    private WebView mMsgShowingWebView;
    private NumberCircleProgressBar mFreeGiftProgressBar;
    private ImageView mIvShakeRed;
    private View mInputGroupLayout;
    private int mNotDisplayGiftId;
    private RoomData mRoomData;
    private RoomMsgReceiver mRoomRecvMsg;
    private SDLActivity mSoftPlayer;
    private ViewPager mViewPager;
    private ChatRoomTabAdapter webRoomPageAdapter;
    
    private Handler webViewHandler;
    public Handler mEnterRoomHandler;
    
    private boolean mIsWebReady;

    /*
     * Refreshes the free gift bar with the current progress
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
				// Passes -1 as the second argument with the current mFreeGiftPocessProgress.
				activity.setFreeGiftBarProgress(activity.mFreeGiftPocessProgress, -1);
			}
		}

	}

    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                //get the connectivity instance
                ConnectivityManager conMgr = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

                //get the connection state
                NetworkInfo mobNetInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                // Exits the room only when both mobile and Wi-Fi report disconnected; if either
                // NetworkInfo is null, nothing happens.
                if ( mobNetInfo != null && !mobNetInfo.isConnected() && wifiNetInfo != null && !wifiNetInfo.isConnected()  ) {
                	DebugLog.error(TAG, "==> disconnected");
                    showToast("网络连接已断开");
                    doChatroomExit();
                }
            }
        }
    }
    
    /**
     * Sends message 102 with arg1 and arg2 when it runs; started becomes true when run begins, so
     * callers can tell a task that has not run yet.
     */
    class DelayedMessageTask implements Runnable {
    	private Handler handler;
    	private int arg1;
    	private int arg2;
    	boolean started;
    	
    	public DelayedMessageTask(Handler handler, int arg1, int arg2) {
    		started = false;
    		this.handler = handler;
    		this.arg1 = arg1;
    		this.arg2 = arg2;
    	}
    	@Override
    	public void run() {
    		started = true;
			Message msg = this.handler.obtainMessage(102);
			msg.arg1 = this.arg1;
			msg.arg2 = this.arg2;
			this.handler.sendMessage(msg);
    	}
    }

    /**
     * Holds the activity weakly; the thread does nothing if the activity has been collected. The
     * flag is passed to animatePoint: true for a new message, false when the tab is opened.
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

    /**
     * Connection states of the chat server link.
     */
    private enum ChatConnState {
        CHAT_CONN_UNKOWN,
        CHAT_CONN_CONNECTING,
        CHAT_CONN_SUCCESS,
        CHAT_CONN_FAILED,
        CHAT_CONN_TIMEOUT
    }

    @Override
    public void onNewPrivateMessageReceived() {
        // Page 1 is the private-message tab; the marker is animated only when that tab is not
        // already in view.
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

                // For VIP level 6 and above, video mode is turned off when the selected user is
                // the "all people" entry.
                if (CommonData.getUserInfo(this).vip >= 6 && mRoomData.userInfo != null) {
                    String uname = mRoomData.userInfo.getNickname();
                    if (getString(R.string.imi_const_allpeople).equals(uname)) {
                        mRoomData.videoModeFlag = false;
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
                // The honor list comes from the adapter's item 3; if the fragment has no list view
                // yet, the honerListView field is refreshed instead.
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
        // The count only changes once isSetAud is already true; before that, joins are ignored.
        if (isSetAud) {
            isSetAud = true;
            mAudienceView.setAudCnt(mAudienceView.getAudCnt() + 1);
            // The count change is posted to mEnterRoomHandler so the view is redrawn on that
            // handler's thread rather than the chat callback thread.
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
    	// Leaves are counted down even while isSetAud is false, unlike joins, so the count can
    	// drop below its starting value.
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
        bIsForeground = false;
        DebugLog.debug(TAG, "==> onPause()");
        if (mSoftPlayer != null) {
            mSoftPlayer.onPause();
        }

        // Screen and network receivers are stopped here and started again in onResume, so
        // connectivity loss is acted on only while in the foreground.
        stopScreenStateUpdate();
        stopNetworkStateReceiver();
    }

    /**
     * Called from page script once per web view that finishes loading.
     */
    @JavascriptInterface
    public void onReady() {
        // Counts onReady calls in giftSlotAlt; the web views count as ready only when the count is
        // exactly 3, so a fourth call leaves mIsWebReady as it was and later calls never set it
        // again.
        mRoomData.giftSlotAlt++;
        if (mRoomData.giftSlotAlt == 3) {
            mIsWebReady = true;
        }
        // do not lose private message before webview onReady()
        if (!TextUtils.isEmpty(mRoomData.privateNotice) && mIsWebReady) {
            String msg = mRoomData.privateNotice;
            mRoomData.privateNotice = "";
            mRoomRecvMsg.handleRoomMsg(msg,
                    0,
                    mRoomData.hostId,
                    mRoomData.hostNick,
                    CommonData.getUserInfo(this).uid,
                    CommonData.getUserInfo(this).nickName
            );
        }
        if (CommonData.getUserInfo(this).isNewer == 1) {
            // The new-user welcome ad is shown only on the first onReady call (count 1), not on
            // every web view that reports ready.
            if (mRoomData.giftSlotAlt == 1) {
                showWelcomeNewUserAds();
            }
        }
        DebugLog.debug(TAG, "==> onReady");
        String msg = "";
        // Both chat views are cleared before the seed text is appended, so repeated onReady calls
        // do not stack duplicate welcome lines.
        WebScriptHelper.clearChatWebView(mRoomData.webViewMain, this);
        WebScriptHelper.clearChatWebView(mRoomData.webViewAlt, this);
        // A roomId of zero or below gets the guest welcome with a login tag; a positive roomId
        // gets the loading line with a charge tag.
        if (mRoomData.roomId <= 0) {
            msg += WebScriptHelper.buildRichLevelImg(getString(R.string.imi_room_web_welcome));// 欢迎语
            msg += WebScriptHelper.buildLoginTag(getString(R.string.imi_room_web_login));
            msg += getString(R.string.imi_room_web_communication);
        } else {
            msg += WebScriptHelper.buildRichLevelImg(getString(R.string.imi_room_web_loading));
            msg += WebScriptHelper.buildChargeTag(getString(R.string.imi_room_web_charge));
        }
        WebScriptHelper.appendSeedToWebView(mRoomData.webViewMain, msg, true, this);
        WebScriptHelper.appendSeedToWebView(mRoomData.webViewAlt, msg, true, this);
        
        
        // msg is reset so the second append carries only the address line; for a fromType other
        // than 1110 or 1114 it stays empty and an empty string is appended.
        msg = "";
        
        // fromType 1110 and 1114 each add their own address line; other types add none.
        if (ProtocolUtils.fromType == 1110) {
            msg += WebScriptHelper.buildRichLevelImg(getString(R.string.imi_room_web_url));
            msg += getString(R.string.imi_imifun_netaddress);
        } else if (ProtocolUtils.fromType == 1114) {
            msg += WebScriptHelper.buildRichLevelImg(getString(R.string.imi_room_web_yunfan_url));
            msg += getString(R.string.imi_yunfan_netaddress);
        }
        WebScriptHelper.appendSeedToWebView(mRoomData.webViewMain, msg, true, this);
        WebScriptHelper.appendSeedToWebView(mRoomData.webViewAlt, msg, true, this);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores hostId saved in onSaveInstanceState under the same "hostId" key.
        mRoomData.hostId = savedInstanceState.getInt("hostId");
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.info(TAG, "onResume()");
        // Listeners are set again on every resume so RtmpWrapper callbacks reach this instance.
        RtmpWrapper.setStreamInfoListener(this);
        RtmpWrapper.setChatFmsConnListener(this);
        RtmpWrapper.setChatServiceListener(this);
        bIsForeground = true;
        getUid();
        if (mSoftPlayer != null) {
            mSoftPlayer.onResume();
        }

        startScreenBroadcastReceiver();
        startNetworkStateReceiver();
        // firstCharge 1 hides the first-charge button and 0 shows it; any other value leaves it as
        // it is.
        if (CommonData.getUserInfo(this).hasRecharged == 1) {
            mIbFirstcharge.setVisibility(View.INVISIBLE);
        } else if (CommonData.getUserInfo(this).hasRecharged == 0) {
            mIbFirstcharge.setVisibility(View.VISIBLE);
        }
        // This only shows the red marker; a false preference does not hide it.
        if (PrefsHelper.getBoolean2("first_charge_gift_btn_state", this)) {
        	mIvShakeRed.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRoomMsgSwitch(Message msg) {
    	DebugLog.info(TAG, "AAA onRoomMsgSwitch msg.what: " + msg.what + ",arg1: " + msg.arg1 + ",arg2: " + msg.arg2);
        // Codes 1008 and 1009 both lead to onGiftLogin, and 1011 and 1025 both lead to
        // onGiftItemClick.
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
        mRoomRecvMsg.handleServerMessages(msg);
    }

    @Override
    public void onSetFastGift(int giftId, int giftNum, int flag) {
        if (mNotDisplayGiftId == giftId) {
            return;
        }
        // Finds giftId in CommonData.giftDisplayList. If the last index is reached without a match, the
        // id is stored in mNotDisplayGiftId so the next call with it returns at once. With an
        // empty list the loop does not run and the gift is shown anyway.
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

        // Gift 1921 uses a bundled rose image and the free-gift progress bar; any other id loads
        // its image as pngUrl + id + ".png", for example id 30 gives pngUrl + "30.png".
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
        // Only the exact string "1" counts as seen; a null isGuide throws.
        mRoomData.hasSeenGuide = isGuide.equals("1");
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugLog.debug(TAG, "==> onStop()");
        if (mSoftPlayer != null) {
            mSoftPlayer.onStop();
        }
        // The native alpha renderer is shut down on every stop, not only when the activity
        // finishes.
        AlphaRenderer.nativeDone();
    }

    /**
     * Rebuilds the seed text like onReady and also clears the preview view, but appends only to
     * the main and alternate views.
     */
    public void onUpdateMsg() {
    	DebugLog.debug(TAG, "==> onUpdateMsg");
        String msg = "";
        WebScriptHelper.clearChatWebView(mRoomData.webViewPreview, this);
        WebScriptHelper.clearChatWebView(mRoomData.webViewMain, this);
        WebScriptHelper.clearChatWebView(mRoomData.webViewAlt, this);
        if (mRoomData.roomId <= 0) {
            msg += WebScriptHelper.buildRichLevelImg(getString(R.string.imi_room_web_welcome));// 欢迎语
            msg += WebScriptHelper.buildLoginTag(getString(R.string.imi_room_web_login));
            msg += getString(R.string.imi_room_web_communication);
        } else {
            msg += WebScriptHelper.buildRichLevelImg(getString(R.string.imi_room_web_loading));
            msg += WebScriptHelper.buildChargeTag(getString(R.string.imi_room_web_charge));
        }
        WebScriptHelper.appendSeedToWebView(mRoomData.webViewMain, msg, true, this);
        WebScriptHelper.appendSeedToWebView(mRoomData.webViewAlt, msg, true, this);
        
        if (ProtocolUtils.fromType == 1110) {
            msg = "";
            msg += WebScriptHelper.buildRichLevelImg(getString(R.string.imi_room_web_url));
            // Divide info below 2 selects the first address string; 2 and above selects the
            // second.
            if (CommonData.getDivideInfo(this) < 2) {
            	msg += getString(R.string.imi_imifun_netaddress);
            } else {
            	msg += getString(R.string.imi_imifun_netaddress_2);
            }
            
            WebScriptHelper.appendSeedToWebView(mRoomData.webViewMain, msg, true, this);
            WebScriptHelper.appendSeedToWebView(mRoomData.webViewAlt, msg, true, this);
        }
    }

    /*
     * Leaves the room when the given user is the current user
     */
    @Override
    public void onUserExist(final int existId) {
        // The uid check and exit run on mEnterRoomHandler, after any work already queued there.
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
        // JavaScript interface calls do not arrive on the UI thread, so the work is posted to
        // webViewHandler.
        webViewHandler.post(new Runnable() {
            @Override
            public void run() {
                DebugLog.debug(TAG, msg);
                // Seed links have the form "imifun_seed:name|id"; value[0] is the name and
                // value[1] the user id. A message without "|" or with a non-numeric id throws
                // here.
                if (msg.startsWith("imifun_seed:")) {
                    String[] value = msg.substring("imifun_seed:".length()).split("\\|");
                    DebugLog.debug(TAG, "value0:" + value[0]);
                    DebugLog.debug(TAG, "value1:" + value[1]);
                    final int audienceId = Integer.valueOf(value[1]);
                    // Only a positive id that differs from roomId is stored in audienceInfo and
                    // looked up with request 2185.
                    if (audienceId > 0 && audienceId != mRoomData.roomId) {
                    	mRoomData.audienceInfo.setId(audienceId);
                    	mRoomData.audienceInfo.setName(value[0]);
                        if (mRoomData.audienceInfo.getId() > 0) {
                            String reqData = ProtocolUtils.buildUserIdSimpleJson(mRoomData.audienceInfo.getId()).toString();
                            RequestSender.getInstance(RoomLayoutInitActivity.this, RoomLayoutInitActivity.this).sendRequest(2185,
									reqData, 0, null);
                        }

                    }
                } else if (msg.startsWith("imifun_charge:")) {
                    // A negative roomId means the user is not logged in, so a login prompt is
                    // shown instead of payment.
                    if (mRoomData.roomId < 0) {
                        showLoginPromptDlg(2333);
                    } else {
                        doPay(mRoomData.payId);
                    }
                } else if (msg.startsWith("imifun_hitegg:")) {//砸金蛋功能
                	showEggView();
                } else if (msg.startsWith("imifun_login:")) {
                    doLogin(2333);
                }
            }
        });

    }
}
