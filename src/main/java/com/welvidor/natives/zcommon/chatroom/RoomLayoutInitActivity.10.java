package com.welvidor.natives.zcommon.chatroom;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.welvidor.librtmpwrapper.RtmpWrapper;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity2;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.adapter.ChatRoomTabAdapter;
import com.welvidor.natives.zcommon.chatroom.helper.TipDialogs;
import com.welvidor.natives.zcommon.chatroom.listener.JsInjector;
import com.welvidor.natives.zcommon.chatroom.ui.AudiencePanel;
import com.welvidor.natives.zcommon.chatroom.ui.GiftPanel;
import com.welvidor.natives.zcommon.chatroom.ui.GuardPanelView;
import com.welvidor.natives.zcommon.entity.GiftTrackBean;
import com.welvidor.natives.zcommon.ui.CustomDialog;
import com.welvidor.natives.zcommon.ui.NumberCircleProgressBar;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.util.ShakeDetector;
import com.welvidor.natives.zcommon.widget.GiftTrackView;
import com.welvidor.natives.zcommon.widget.XListView;

import java.lang.ref.WeakReference;
import org.libsdl.app.AlphaRenderer;
import org.libsdl.app.GiftThread;

public class RoomLayoutInitActivity extends BaseActivity2
								implements ViewPager.OnPageChangeListener, View.OnClickListener, RtmpWrapper.RtmpStatusListener,
										   RtmpWrapper.RtmpDataListener, RtmpWrapper.StreamInfoListener,
										   RequestSender.ResponseListener, PrivateMessageListener,
										   JsInjector, AlphaRenderer.b_2, GiftThread.a_2 {

	private RoomData mRoomData;
	private int mUid;
    private String mRoomId;
    
    private ShakeDetector mShakeListener;
    
    private ScreenStateReceiver mScreenReceiver; 
    private ScreenStateListener mScreenStateListener;

    /*
     *private 组件部分
     */
    private GiftTrackView giftTrackView;
    private XListView honerListView;
    private NumberCircleProgressBar mFreeGiftProgressBar;//免费礼物进度条
    
    private TextView mTvHostInfoAudienceCount;//主播信息面板中观众人数的显示
    
    private AudiencePanel mAudiencePanel;//观众面板
    private AudiencePanel.AudienceListView mAudienceView;
    
    private ChatRoomTabAdapter webRoomPageAdapter;
    
    private FreeGiftStatusListener mOnFreeGiftStatusListener;
 	private GuardPanelView mGuardPanel;
 	private GiftPanel mGiftPanel;
 	private String mCurShowText;//显示弹幕信息 
 	
 	/*
 	 * chatfms
 	 */
    private int chatfms_handle;
    private byte[] lock;
    private String mHostNick;
    private boolean bchatfmsReleasing;
    private int mFreeGiftPocessProgress;
    
    private boolean isUserActionBarShow;
    static class FreeGiftBarRunnable implements Runnable {
    	private WeakReference<RoomLayoutInitActivity> activityRef;
    	public FreeGiftBarRunnable(RoomLayoutInitActivity ctx) {
    		activityRef = new WeakReference<>(ctx);
    	}
		public void run() {
			RoomLayoutInitActivity ctx = activityRef.get();
			if(ctx != null) {
				ctx.setFreeGiftBarProgress(ctx.mFreeGiftPocessProgress, -1);
			}
		}
    	
    }
    static class FreeGiftFetchTask implements Runnable
    {
    	private WeakReference<RoomLayoutInitActivity> activityRef;
    	public FreeGiftFetchTask(RoomLayoutInitActivity ctx) {
    		activityRef = new WeakReference<>(ctx);
    	}
    	@Override
    	public void run() {
    		RoomLayoutInitActivity ctx = activityRef.get();
    		// A weak reference lets the activity be collected even while this task is still posted
    		// on the progress bar's queue.
    		if(ctx != null && !ctx.isFinishing()) {
    			ctx.mFreeGiftPocessProgress += 5;
    			ctx.setFreeGiftBarProgress(ctx.mFreeGiftPocessProgress, -1);
    			
        		// Every 9-second tick adds 5, so the bar fills after 20 ticks (about 180 s);
        		// reaching 100 sends request 2178 once and resets the counter to 0.
        		if(ctx.mFreeGiftPocessProgress >= 100) {
        	        // progress full: send request and reset
        			String reqJson = ProtocolUtils.buildRoomJson(ctx.mUid, ctx.mRoomId).toString();
        			RequestSender.getInstance(ctx, ctx).sendRequest(2178, reqJson, 0, null);
        			ctx.mFreeGiftPocessProgress = 0;
        			// The 0 progress is drawn 1 s after the reset, so the full bar stays visible
        			// for a moment before it empties.
        			ctx.mFreeGiftProgressBar.postDelayed(new FreeGiftBarRunnable(ctx), 1000);
        		}
    	        // repeat every 9 seconds
    			ctx.mFreeGiftProgressBar.postDelayed(this, 9000L);
    		}
    	}
    }
    
    private enum ChatConnState {
		CHAT_CONN_UNKOWN,
		CHAT_CONN_CONNECTING,
		CHAT_CONN_SUCCESS,
		CHAT_CONN_FAILED,
		CHAT_CONN_TIMEOUT
	};
	private ChatConnState mChatConnState;

	@JavascriptInterface
	public void onWelcomeNewUserItemClick(int clickType) {

		// This is called from JavaScript off the UI thread, so panel work is posted to the UI
		// thread; type 0 opens the gift panel for the welcomed audience member and switches to its
		// store tab, type 1 opens payment for this room.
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
		TipDialogs.showTextDialog(this,
				String.format(getResources().getString(R.string.imi_guard_message),mHostNick), R.string.imi_guard_ok,
				R.string.imi_guard_cancel,new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The confirm button opens the type selection; each chosen type sends
						// request 2109 with the room, the user and that type.
						CustomDialog typeSelectDialog = new CustomDialog(RoomLayoutInitActivity.this, R.style.GiftStarDialog, 
								new CustomDialog.SelectListener() {
							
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
						// The size is set after show(), because the dialog window is set up by
						// show().
						setDialogDimens(typeSelectDialog);
					}
		});}
	 

	
	@Override
	public void sendGiftTrack(final GiftTrackBean list) {
		super.sendGiftTrack(list);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// A visible track view just queues the gift; a hidden one is shown first and
				// queued with true, which marks the gift as the one that starts the display.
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
		this.mAudienceView = view;
		this.mAudiencePanel = panel;
	}
	
	@Override
	public void setFreeGiftStatusListener(FreeGiftStatusListener freeGiftStatusListener) {
		mOnFreeGiftStatusListener = freeGiftStatusListener;
		// The new listener is sent the current progress right away, so it does not have to wait up
		// to 9 s for the next tick.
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
		// The dialog is sized 340 x 420 scaled by CommonData.minScale; with minScale 1.5 that
		// gives 510 x 630 pixels.
		wm.width = (int)(340*CommonData.minScale);
		wm.height = (int)(420*CommonData.minScale);
		dialog.getWindow().setAttributes(wm);
	}

	public void setmCurShowText(String mCurShowText) {
		this.mCurShowText = mCurShowText;
	}
	@Override
	public void showBalancePromtDlg(String content){
		// A rechargeState of 0 shows the first-charge popup in place of the usual balance prompt.
		if(CommonData.getUserInfo(RoomLayoutInitActivity.this).hasRecharged==0){
			showFirstChargePop();
		}else{
			super.showBalancePromtDlg(content);
		}
	}
	
	public void stopScreenStateUpdate() {
        // Setting the field to null makes a second call do nothing instead of unregistering the
        // receiver twice.
        if (mScreenReceiver != null) {
            unregisterReceiver(mScreenReceiver);
            mScreenReceiver = null;
        }
    }
  
    
	
	
	/**
	 * Sends message 102 with the two stored arguments; started shows whether run has already been
	 * called, for example after the task was posted with a delay.
	 */
	class DelayedMessageTask implements Runnable {
    	private Handler handler;
    	private int arg1;
    	private int arg2;
    	boolean started = false;
		public DelayedMessageTask(Handler h, int arg1, int arg2) {
			this.handler = h;
			this.arg1 = arg1;
			this.arg2 = arg2;
		}
    	@Override
		public void run() {
			started = true;
			Message m = handler.obtainMessage(102);
			m.arg1 = arg1;
			m.arg2 = arg2;
			handler.sendMessage(m);
		}
    }
	
    /*
     * 摇一摇动作监听器
     */
    static class ShakeCallback implements ShakeDetector.ShakeListener {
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
			// Open panels are hidden before handleShakePanel runs, so the shake action never
			// starts on top of the guard panel or the user action bar.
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
	
	static class RoomPageRefreshThread extends Thread{
		private boolean refreshFlag=false;
		private WeakReference<RoomLayoutInitActivity> activityRef;
		public RoomPageRefreshThread(RoomLayoutInitActivity ctx,boolean isRefresh){
			refreshFlag=isRefresh;
			activityRef = new WeakReference<>(ctx);
		}
		@Override
		public void run() {
			RoomLayoutInitActivity ctx = activityRef.get();
			if(null != ctx){
				// Runs animatePoint on this worker thread, not on the UI thread, and does nothing
				// once the activity has been collected.
				ctx.webRoomPageAdapter.animatePoint(refreshFlag);
			}
		}
	}
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // The exit runs only when both the mobile and the wifi network info exist and
                // neither is connected; if either info is null, nothing happens.
                if (activeNetInfo != null && !activeNetInfo.isConnected() && wifiNetInfo != null && !wifiNetInfo
                        .isConnected()) {
                    // 网络断开
                	DebugLog.error("RoomLayoutInitActivity", "==> disconnected");
                	showToast("网络连接已断开");
                	doChatroomExit();
                }
            }
        }
    }
    
	private class ScreenStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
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
    
    
    
    static class ChatFmsThread extends Thread{
    	private WeakReference<RoomLayoutInitActivity> activityRef;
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
				} while (ctx.mChatConnState == ChatConnState.CHAT_CONN_CONNECTING && !ctx.bchatfmsReleasing);
	      		  
	      		  // 3.3 chatfms循环
	      		  while ((rt == 0 || rt == 1) && !ctx.bchatfmsReleasing) {
	      			  rt = RtmpWrapper.ivp_rtmp_read(chatfmsHandle);
	      			  try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	      		  }
	      		  // The release is done under ctx.lock, so other code that takes the same lock
	      		  // never sees the handle while it is being freed.
	      		  synchronized(ctx.lock) {
		        	  // 3.4 释放
		        	  RtmpWrapper.ivp_rtmp_release(chatfmsHandle);
		        	  chatfmsHandle = 0;
	      		  }

				// rt still being 0 or 1 means the loop ended because bchatfmsReleasing was set,
				// not because of a read error.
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
