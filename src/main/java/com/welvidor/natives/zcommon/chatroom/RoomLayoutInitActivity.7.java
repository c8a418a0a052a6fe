package com.welvidor.natives.zcommon.chatroom;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.librtmpwrapper.RtmpWrapper;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity2;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.IvpWebViewActivity;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.util.ShareHelper;
import com.welvidor.natives.zcommon.chatroom.listener.JsInjector;
import com.welvidor.natives.zcommon.chatroom.ui.AudiencePanel;
import com.welvidor.natives.zcommon.chatroom.ui.GiftPanel;
import com.welvidor.natives.zcommon.chatroom.ui.GuardPanelView;
import com.welvidor.natives.zcommon.chatroom.ui.ReportDialog;
import com.welvidor.natives.zcommon.chatroom.ui.ShakePanel;
import com.welvidor.natives.zcommon.chatroom.ui.SharePopup;
import com.welvidor.natives.zcommon.entity.ActivitiesInfo;
import com.welvidor.natives.zcommon.entity.GuardUserInfo;
import com.welvidor.natives.zcommon.mobilegame.EggRequestManager;
import com.welvidor.natives.zcommon.mobilegame.EggView;
import com.welvidor.natives.zcommon.mobilegame.IvpFruitActivity;
import com.welvidor.natives.zcommon.mobilegame.RollerDialog;
import com.tencent.tauth.IUiListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.libsdl.app.AlphaRenderer;
import org.libsdl.app.GiftThread;
import org.libsdl.app.SDLActivity;
import org.xutils.common.util.LogUtil;

/**
 * 房间逻辑Activity
 */
public class RoomLayoutInitActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener,
        View.OnClickListener, RtmpWrapper.RtmpStatusListener, RtmpWrapper.RtmpDataListener,
        RtmpWrapper.StreamInfoListener, RequestSender.ResponseListener, PrivateMessageListener, JsInjector,
        AlphaRenderer.b_2, GiftThread.a_2 {

    private WebView giftWebView;

    FrameLayout layoutContainer;

    // 消息队列处理者

    public Handler mEnterRoomHandler;

    private String mMessageFmsUrl;

    private String mFmsUrl;

    private String mRoomId;

    private int mUid;

    private int mHostId;

    private String mHostNick;

    private int mHostLevel;

    private String mNickName;

    private GuardPanelView mGuardPanel;

    private AudiencePanel.AudienceView mAudienceView;

    private View mInputGroupLayout;

    private Button mFlyMsgBtn;

    private PopupWindow mGuideChargePop;

    private RollerDialog mRollerDialog;

    private RoomData mRoomData;

    private boolean mIsSendGlobalSpeakerMsgFlag = false;// 当前发送的消息是否是喇叭

    private String mHostAvatar;

    private ShakePanel mShakePanel;

    private GiftPanel mGiftPanel;

    private ArrayList<GuardUserInfo> mGuardUserList;

    private String mUserData;
    private String mVerifyCode;
    private ChatConnState mChatConnState;
    private long exitTimeStampt;
    private boolean isUserActionBarShow;
    private boolean isAttention;
    private TabLayout tabLayout;
    private View.OnTouchListener tabTouchListener;
    
	private boolean mIsEmoShow;
    
    private SDLActivity mSoftPlayer;
   
    private Thread mchatfmsThread;
    private int chatfms_handle;
    private String g_chatFMS_Url;
    private String mMallNew;
    private List<ActivitiesInfo> mActivitiesInfosList;
    private String mCurShowText;

    
    private Vector<GiftThread> mGiftPlayStack;
    boolean loginInChatroom;
    
    EggRequestManager mEggController;
    private EggView.EggViewListener mEggViewListener;
    private Handler mEggHandler;
    private RelativeLayout mEggsBar;
    private TextView mEggsProcess;
    private TextView mEggsNumText;
    private int mCurrentGainEggStep;
    private View ctxGiftView;
    private boolean qv_isGiftShow;
	private boolean is_eggWebViewShow;

    /**
     * 连接聊天FMS
     */
    public void dochatFmsConnect() {
        // A zero handle means dochatFmsInit has not run or the handle was not kept, so connecting
        // is skipped and only logged.
        if (chatfms_handle == 0) {
            DebugLog.error("chatfms", "dochatFmsConnect with empty handle");
            return;
        }

        g_chatFMS_Url = String.format("%s/%s", mMessageFmsUrl, mRoomId);

        // The state is set to connecting before the native call, so callbacks that arrive during
        // or right after the call see a connecting state.
        mChatConnState = ChatConnState.CHAT_CONN_CONNECTING;

        // The two callback method names and their JNI signature "(ILjava/lang/String;)V" must
        // match a method on this class taking an int and a String, or the native side cannot
        // deliver results.
        RtmpWrapper.ivp_rtmp_connect_chatfms(chatfms_handle, g_chatFMS_Url,
                "chatfms_result_callback", "(ILjava/lang/String;)V", "chatfms_result_callback",
                "(ILjava/lang/String;)V", mUid, CommonData.getUserInfo(this).authToken, mHostId, "view",
                mRoomId, 1, "1", "1", mUserData, mVerifyCode);
		// When not logged in to the chatroom, the room is marked ready as soon as the connect call
		// has been issued, without waiting for the connect result callback.
		if(!loginInChatroom)
		{
			mRoomData.ready = true;
		}
    }

    public boolean dochatFmsInit() {
        // Init refuses to run twice while a handle is held, so an existing native connection
        // handle is never overwritten and lost.
        if (chatfms_handle != 0) {
            DebugLog.error("chatfms", "dochatFmsInit with not empty handle = "
                    + String.valueOf(chatfms_handle));

            return false;
        }

        // The handle returned here is what dochatFmsConnect later checks against zero.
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
    	// Every message WebView exposes this activity to page scripts under the name "android",
    	// the same name the gift WebView uses, so methods marked @JavascriptInterface such as
    	// hideWebview are callable from those pages.
    	webView.addJavascriptInterface(this, "android");
    	webView.setOnTouchListener(tabTouchListener);
    	// Type 0 is the public message view and type 1 the private message view; any other type
    	// only gets the script bridge and touch listener.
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
    	// The egg view is inflated without a parent; it is attached below through addContentView
    	// so it sits above the activity layout.
    	mEggController.eggView = (EggView)LayoutInflater.from(this).inflate(R.layout.ivp_common_eggs_view, null);
		mEggController.eggView.init(this,mRoomData);
		// The listener consumes every touch so touches on the egg view never fall through to the
		// room views underneath.
		mEggController.eggView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		FrameLayout.LayoutParams paramsWb = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// The height is the space left after subtracting three quarters of pendingTotal and a
		// 20-unit margin scaled by minScale, e.g. 1000 - 480*3/4 - 20*1.0 = 620.
		paramsWb.height = (int)((CommonData.retryCount - (CommonData.pendingTotal * 3/4) 
				- 20 * CommonData.minScale)) ;
		// The top margin is whatever of retryCount the egg view does not use, so with the numbers
		// above it is 1000 - 620 = 380.
		paramsWb.topMargin = CommonData.retryCount - paramsWb.height;
		paramsWb.gravity = Gravity.BOTTOM | Gravity.CENTER;
		addContentView(mEggController.eggView, paramsWb);
		// The view starts hidden; showEggView makes it visible when the egg progress button is
		// tapped.
		mEggController.eggView.setVisibility(View.GONE);
		mEggController.eggView.setListener(mEggViewListener);
		
		mEggsBar = (RelativeLayout)findViewById(R.id.eggs_bar);
		mEggsProcess = (TextView)findViewById(R.id.img_eggs_process);
		mEggsProcess.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Open panels and the user action bar are closed first so the egg view is not
				// shown on top of them.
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
		// -1 marks that no egg step has been reached yet.
		mCurrentGainEggStep = -1;
		
		// Egg info is only requested for a logged-in user with a positive uid; otherwise the spare
		// count is reset to zero.
		if(CommonData.getUserInfo(this).uid > 0)
		{
			mEggController.requestEggInfo(this,2,mEggHandler);
		}
		else
		{
			CommonData.spareCount = 0;
		}
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 2336 resends request 1033 with the user's type JSON whatever the result code is.
		if (requestCode == 2336) {
			String jsonString = ProtocolUtils.buildTypeJson(CommonData
					.getUserInfo(this).uid).toString();
			RequestSender.getInstance(this, this).sendRequest(
					1033, jsonString,
					0, null);

		} else if (requestCode == 2333
				&& resultCode == Activity.RESULT_OK) {
			// After a login from the room, a user whose roomState is 1 is taken out of the room
			// and warned, yet the code below still rejoins with the new uid.
			if (CommonData.getUserInfo(this).roomMode == 1) {
				doChatroomExit();
				showToast(getString(R.string.imi_hall_not_allowed_to_enter));
			}
			// giftSlot holds the logged-in uid; other handlers treat a negative value as not
			// logged in.
			mRoomData.giftSlot = CommonData.getUserInfo(this).uid;
			reqEnterChatroom(ProtocolUtils.fromType);
			reqGiftStore();
		} else if (requestCode == 1258
				&& resultCode == Activity.RESULT_OK) {
			// The follow state is refreshed only when the returned value differs, so the host info
			// view is not redrawn without need.
			boolean tempIsAttention = data.getBooleanExtra("isAttention",
					false);
			if (tempIsAttention != isAttention) {
				isAttention = tempIsAttention;
				updateHostInfoStatus(isAttention);
			}
		} else if (requestCode == 1260
				&& resultCode == Activity.RESULT_OK) {
			DebugLog.error("RoomLayoutInitActivity", "==> Fruit Activity return back to chatroom");
			onUpdateMsg();
			// Coming back from the fruit game restarts the chat server thread only if none is
			// held, since the chat connection is released before that game opens.
			if(mchatfmsThread == null)
			{
				mchatfmsThread = new ChatFmsThread(this);
				mchatfmsThread.start();
			}
		}
	}

	/**
	 * Posts message 102 with both arguments to the given handler; started shows whether the task
	 * has run yet.
	 */
	class DelayedMessageTask implements Runnable {
		private Handler handler;
		private int arg1;
		private int arg2;
		boolean started = false;
		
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
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectMgr = (ConnectivityManager) context.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);// 3G
                NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);// wifi

                // The room is left only when both mobile and Wi-Fi info exist and neither is
                // connected; a missing NetworkInfo for either type never triggers the exit.
                if (mobNetInfo != null && !mobNetInfo.isConnected()
                        && wifiNetInfo != null && !wifiNetInfo.isConnected()) {
                    DebugLog.error("RoomLayoutInitActivity", "==> disconnected");
                    showToast("网络连接已断开");
                    doChatroomExit();
                }

            }

        }

    }

    /**
     * Only a weak reference to the activity is kept, so a pending post of this runnable does not
     * keep a closed room alive; if the activity is gone the run does nothing.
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


    

    private enum ChatConnState {
        CHAT_CONN_UNKOWN, CHAT_CONN_CONNECTING, CHAT_CONN_SUCCESS, CHAT_CONN_FAILED, CHAT_CONN_TIMEOUT;
    }

    public void changeTab(final int tabIndex) 
    {
    	// The selection is delayed 100 ms on the calling thread's looper, which gives the tab
    	// layout time to be ready; getTabAt returns null for an index out of range.
    	final Handler handler = new Handler();
    	 handler.postDelayed(new Runnable() { 
    		 public void run() {
    			 tabLayout.getTabAt(tabIndex).select();
    		 } 
    	 }, 100L);
	}
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handler_status = true;
        // Back closes only the topmost open layer, in this order: runway view, charge guide, egg
        // web view, gift view, gift panel, emotion input, guard panel, action bar, roller dialog,
        // message web view, shake panel.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK//
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mRoomData.handler != null && mRoomData.handler.isRunwayViewShowing()) {
                mRoomData.handler.hideRunwayView();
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
                // When the closed message view was sending a speaker message, its text and panel
                // are cleared and the fly message button shown again.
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

    @JavascriptInterface
    public void hideWebview() 
    {
    	// Pages call this method from the bridge thread, so the view work is moved to the UI
    	// thread.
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
    	DebugLog.debug("RoomLayoutInitActivity","==> initGiftWebview");
    	
    	giftWebView = (WebView) LayoutInflater.from(this).inflate(R.layout.ivp_common_room_giftview, null);
    	giftWebView.getSettings().setJavaScriptEnabled(true);
    	giftWebView.getSettings().setDefaultTextEncodingName("utf-8");
    	giftWebView.loadUrl("file:///android_asset/imifun/gift.html");
    	giftWebView.addJavascriptInterface(RoomLayoutInitActivity.this, "android");
    	giftWebView.setFocusable(false);
    	giftWebView.setBackgroundColor(0); 
    	int width = CommonData.pendingTotal + 10;
    	// Software layering needs API 11; on those versions the 10 extra width units are taken
    	// back off, so the width equals pendingTotal.
    	if (Build.VERSION.SDK_INT >= 11) {
    	    giftWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
    	    // 软件渲染时不加额外宽度
    	    width -= 10;
    	}
		// The height is three quarters of pendingTotal, e.g. 480 gives 360.
		FrameLayout.LayoutParams paramsWb = new FrameLayout.LayoutParams(width, (int)(CommonData.pendingTotal * 3/4));
		paramsWb.gravity = Gravity.CENTER ;
		giftWebView.setLayoutParams(paramsWb);
		// The gift WebView is also made available statically through CommonData.
		CommonData.webView = giftWebView;
		layoutContainer.addView(giftWebView);
	}


    public boolean isInGuardList(int userId) {
        // A linear scan of the guard list; the list must be set before this is called.
        for (int i = 0; i < mGuardUserList.size(); i++) {
            if (userId == mGuardUserList.get(i).getUid()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onChangeVideo(String mlive) {
        if (mSoftPlayer != null) {
            String url = String.format("%s/%s/%s", mFmsUrl, mRoomId, mlive);
            mSoftPlayer.onChangeVideo(url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
		case R.id.iv_report:
			 ReportDialog dialog = new ReportDialog(this,
					 R.style.GiftStarDialog,mRoomId,mHostId,mHostNick,mHostAvatar,mHostLevel,0,true);
			 dialog.show();
			
			 WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	         // The report dialog size is set after show(), scaled by minScale to 340 by 400 units.
	         lp.width =(int)(340 * CommonData.minScale);
	         lp.height = (int)(400 * CommonData.minScale);
			 dialog.getWindow().setAttributes(lp);
				break;
        case R.id.global_speaker_tv:
            String type = (String) mRoomData.marqueeBottom.getTag(R.id.ivp_msg_mtype);
            String link = (String) mRoomData.marqueeBottom.getTag(R.id.ivp_msg_mlink);
            // A speaker message without both a link and a type does nothing when tapped.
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
                // Tapping a link to the room already open does nothing; any other host id starts
                // reEnterRoom.
                if (link.equals(mRoomData.hostId + "")) {
                } else {
                    reEnterRoom(link);
                }
            } else if (type.equals("3")) {//跳转到水果游戏主页
                if (mRoomData.giftSlot < 0) {// 未登录
                    showLoginPromptDlg(2333);
                } else {
                	// The host is not allowed into the fruit game from their own room.
                	if (mRoomData.giftSlot == mRoomData.hostId) {
                		showToast(R.string.ivp_chatroom_fruit_prohibit);
                	}
                	else {
                		// The chat server connection is released before the game opens; it is
                		// restarted in onActivityResult for request 1260.
                		dochatFmsRel();
                		// 跳转到水果游戏页面
                		Intent gotoFruit = new Intent(this, IvpFruitActivity.class);
                		Bundle bundle = new Bundle();
                		DebugLog.info("RoomLayoutInitActivity",String.format("==> profile: %d, %s", mRoomData.giftSlot, 
                				mRoomData.audienceInfo.getName()));
                		bundle.putInt("uid", mRoomData.giftSlot);
                		bundle.putString("nickname",mNickName);
                		gotoFruit.putExtras(bundle);
                		startActivityForResult(gotoFruit,
                				1260);
                	}
                }

            }
            break;
        case R.id.rl_host_info:
            String jsonString = ProtocolUtils.buildUserIdSimpleJson(mRoomData.hostId).toString();
            RequestSender.getInstance(RoomLayoutInitActivity.this, RoomLayoutInitActivity.this).sendRequest(
                    2185, jsonString, 0, null);
            break;
        case R.id.iv_share:// 当前为分享
            // Sharing is offered only once a positive host id is known.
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
            if (mRoomData.giftSlot < 0) {// 未登录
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
			qv_sendMsg(mCurShowText,0,"",0,0,0);
			mAudienceView.resetSelection();
			mInputGroupLayout.setVisibility(View.VISIBLE);
        	break;
            
        case R.id.ib_shake:
            handleShakePanel();
            break;
            
        case R.id.ib_first_charge:
            if (mRoomData.giftSlot < 0) {// 未登录
                showLoginPromptDlg(2333); 
            } else {
                doPay(mRoomData.roomId);
            }
            break;
        }
    }
    
    IUiListener qqShareListener;


	
}
