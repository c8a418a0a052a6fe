/*
 * Schedules gift display in a live room along two paths. Gifts whose display entry has gif type 1
 * play as swf animations. Each play wraps the file in a GiftThread queued in giftPlayStack. Only
 * the first thread is started directly; each later one is started by the UI handler after
 * onGiftPlayOver posts message 1. Other gifts go to NormalGiftView instances: a gift from a sender
 * already on a showing view is merged into that view, otherwise it waits in pendingGifts until a
 * view is idle, and views come back through onGiftViewReleased, which pulls the next pending gift.
 */
package com.welvidor.natives.ivp.mobilelive.gift;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.welvidor.natives.ivp.mobilelive.IvpBaseLiveRoomActivity;
import com.welvidor.natives.ivp.mobilelive.bean.WaitToShowGiftBean;
import com.welvidor.natives.ivp.mobilelive.gift.callback.GiftReleaseListener;
import com.welvidor.natives.ivp.mobilelive.ui.NormalGiftView;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.entity.GiftInfo;
import com.welvidor.natives.zcommon.chatroom.helper.GiftDownloader;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.FileUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.libsdl.app.GiftThread;
import org.xutils.common.util.LogUtil;

public class GiftPlayManager implements GiftReleaseListener, GiftThread.GiftPlayStack {

    public final int priority = 1;

    /**
     * The thread most recently started from giftPlayStack, either here or by the handler;
     * stopPlayback stops it.
     */
    private GiftThread currentThread;
    /**
     * Animation threads waiting or playing, shared with each GiftThread through getGiftPlayStack;
     * the handler always starts the first element, so element order is play order, and Vector's
     * synchronized methods let the gift threads and the UI thread use it together.
     */
    private Vector<GiftThread> giftPlayStack;

    /**
     * Bound to the main looper; it stays null until the runnable posted by initHandler has run on
     * the UI thread.
     */
    private Handler uiHandler;
    private String tag = "MobLiveGiftUtil";
    private Context context;
    /**
     * Free views handed in by the caller; this same list object is used, so the caller sees every
     * view taken and returned.
     */
    private LinkedList<NormalGiftView> idleViews;
    /**
     * Views currently displaying; push puts a new view at the head, and showGift scans from the
     * head.
     */
    private LinkedList<NormalGiftView> showingViews;
    /**
     * Normal gifts waiting for a free view; push and pop both act on the head, so the most
     * recently queued gift is shown first.
     */
    private LinkedList<WaitToShowGiftBean> pendingGifts;
    
	private GiftDownloader downloader;
    /** 礼物列表 */
    private List<GiftInfo> giftList;

    /**
     * The context must be an Activity, since initHandler and playGiftAnimation cast it.
     */
    public GiftPlayManager(Context context, LinkedList<NormalGiftView> idleViews) {
    	giftPlayStack = new Vector<GiftThread>();
        showingViews = new LinkedList<NormalGiftView>();
        pendingGifts = new LinkedList<WaitToShowGiftBean>();
        this.context = context;
        this.idleViews = idleViews;
    	downloader = new GiftDownloader(context);
    	initHandler();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initHandler() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uiHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (!Thread.currentThread().isInterrupted()) {
                            DebugLog.debug("handler", "receive msg : " + msg.what);
                            switch (msg.what) {
                                case 1: // show animation gift
                                    if(IvpBaseLiveRoomActivity.glView != null){
                                        IvpBaseLiveRoomActivity.glView.setVisibility(View.VISIBLE);
                                    }

                                    // Message 1 follows the end of an animation: the head of
                                    // giftPlayStack is started on a new thread and recorded as
                                    // currentThread, while an empty stack throws
                                    // NoSuchElementException, leaves runnable null and only logs
                                    // an error.
                                    Runnable runnable = null;
                                    try {
                                        runnable = currentThread = giftPlayStack.firstElement();
                                    } catch (NoSuchElementException e) {
                                    }
                                    if (runnable != null) {
                                        new Thread(runnable, "giftThread").start();
                                    } else {
                                    	DebugLog.error("gift", "==> no more gift to play...");
                                    }
                                    break;
                                default:
                                    DebugLog.error("handler", "==> Not Supported msg !!!");
                                    break;
                            }
                        }
                        super.handleMessage(msg);
                    }
                };
            }
        });
    }

    
    /**
     * Removes queued messages first so no pending message 1 starts another animation, then clears
     * the stack so a play-over message sent later finds nothing to start, and finally stops the
     * running thread.
     */
    public void stopPlayback() {
    	if(uiHandler != null){
            uiHandler.removeCallbacksAndMessages(null);
    	}
    	if(giftPlayStack != null){
        	giftPlayStack.clear();
    	}
        // currentThread is set whenever a queued animation is started, so it points to the latest
        // started thread.
        if (currentThread != null) {
            uiHandler.removeCallbacksAndMessages(null);
            currentThread.stop();
        }
    }

    /**
     * Attaches an award count to a gift with this id sent by the current user, meaning fromId
     * equals the stored uid. Showing views are checked first and pendingGifts only when no view
     * matched. A match on a view's current bean pushes count onto its award list and calls
     * tryShowAward at once; a match in a view's waiting list only stores the count for later.
     */
    public void applyAward(int giftId, int count) {
        boolean awardApplied = false;
        /* 1、礼物在显示中 */
        for (int i = 0; i < showingViews.size(); i++) {
            NormalGiftView nextNormalGiftView = showingViews.get(i);
            WaitToShowGiftBean waitToShowGiftBean = nextNormalGiftView.getWaitToShowGiftBean();
            if (waitToShowGiftBean.getGiftId().equals(giftId + "")
                    && waitToShowGiftBean.getFromId() == CommonData.getUserInfo(context).uid) {// 人一样
                LogUtil.d("setAward isCurShow = true");
                waitToShowGiftBean.getAwardList().push(count);
                nextNormalGiftView.tryShowAward();
                awardApplied = true;
                break;
            } else {

                // 在该view的等待列表中查找同一礼物、同一送礼人
                for (int j = 0; j < nextNormalGiftView.getWaitToShowGiftBeanList().size(); j++) {

                    WaitToShowGiftBean waitBean = nextNormalGiftView.getWaitToShowGiftBeanList().get(j);
                    int n = nextNormalGiftView.getWaitToShowGiftBeanList().indexOf(waitBean);
                    if (waitBean.getGiftId().equals(giftId + "")
                            && waitBean.getFromId() == CommonData.getUserInfo(context).uid) {
                        awardApplied = true;
                        LogUtil.d("setAward isCurShowFalse the same user");
                        waitBean.getAwardList().push(count);
                        // Removing and reinserting the same bean at index n leaves the list order
                        // as it was; n is the first index whose element equals waitBean.
                        nextNormalGiftView.getWaitToShowGiftBeanList().remove(n);
                        nextNormalGiftView.getWaitToShowGiftBeanList().add(n, waitBean);
                        LogUtil.d("doAwardAction getWaitToShowGiftBeanList"
                                + nextNormalGiftView.getWaitToShowGiftBeanList().toString());

                        break;
                    }
                }
            }
        }
        /*
         * 2、礼物不在显示中：在排队列表中找到对应的礼物，保存count后重新插入队列。
         */
        if (!awardApplied) {
            LogUtil.d("setAward isCurShow = false");
            for (int i = 0; i < pendingGifts.size(); i++) {
                WaitToShowGiftBean waitToShowGiftBean1 = pendingGifts.get(i);
                int n = pendingGifts.indexOf(waitToShowGiftBean1);
                LogUtil.d("setAward--" + giftId + "--" + waitToShowGiftBean1.getGiftId());
                LogUtil.d("setAward--" + waitToShowGiftBean1.getFromId() + "--"
                        + CommonData.getUserInfo(context).uid);
                // 判断送礼的人一样
                if (waitToShowGiftBean1.getGiftId().equals(giftId + "")
                        && waitToShowGiftBean1.getFromId() == CommonData.getUserInfo(context).uid) {
                    // The bean is taken out and put back at the index it had, so its queue
                    // position is kept while count is pushed onto its award list.
                    pendingGifts.remove(waitToShowGiftBean1);// 找到对应的对象重新显示
                    LogUtil.d("setAward isCurShow in waitToshowBean1");
                    waitToShowGiftBean1.getAwardList().push(count);
                    pendingGifts.add(n, waitToShowGiftBean1);

                    break;
                }
            }
        }

    }

    /**
     * Merges a new gift into the waiting list of showingViews entry i. The first waiting bean with
     * the same gift id and a non-zero lianSongTime is replaced by the new bean, which takes the
     * sum of both counts and the old award list: a new count of 3 over a waiting count of 5 leaves
     * one bean with count 8. With no such bean the gift is appended, and any exception is printed
     * and the gift dropped.
     */
    private void mergeIntoShowing(WaitToShowGiftBean waitToShowGiftBean, int i) {
        try {// 如果i角标越位，捕获异常
            boolean isInShowing = false;
            for (int j = 0; j < showingViews.get(i).getWaitToShowGiftBeanList().size(); j++) {
                WaitToShowGiftBean waitBean = showingViews.get(i).getWaitToShowGiftBeanList()
                        .get(j);
                int n = showingViews.get(i).getWaitToShowGiftBeanList().indexOf(waitBean);
                // 如果将要显示的礼物和等待中的礼物是同一个连送礼物,送礼的次数累加
                LogUtil.d("waitBean.getLianSongTime(): " + waitBean.getLianSongTime() + " j:" + j);
                if (waitToShowGiftBean.getGiftId().equals(waitBean.getGiftId()) && waitBean.getLianSongTime() != 0) {
                    isInShowing = true;
                    int count = waitToShowGiftBean.getCount();
                    waitToShowGiftBean.setCount(count + waitBean.getCount());
                    LogUtil.d("waitToShowGiftBean\u00a0lianSongTime-------:count:" + waitToShowGiftBean.getCount());
                    waitToShowGiftBean.setAwardList(waitBean.getAwardList());
                    showingViews.get(i).getWaitToShowGiftBeanList().remove(j);
                    showingViews.get(i).getWaitToShowGiftBeanList().add(j, waitToShowGiftBean);
                    LogUtil.d("waitBean.getLianSongTime(): add:j:" + j
                            + showingViews.get(i).getWaitToShowGiftBeanList().toString());
                    break;
                }
            }
            if (!isInShowing) {

                LogUtil.d("show gift new gift:" + waitToShowGiftBean.getGiftId());
                showingViews.get(i).getWaitToShowGiftBeanList().add(waitToShowGiftBean);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    
	/**
	 * True when mobileGiftDisplayList has an entry with this id and gif type 1, the case showGift
	 * plays as an animation; false when the list is null.
	 */
	private boolean hasAnimatedGift(int id){
		boolean hasAnimation = false;
		if (CommonData.mobileGiftDisplayList != null) {
			for (int i = 0; i < CommonData.mobileGiftDisplayList.size(); i++) {
				if (CommonData.mobileGiftDisplayList.get(i).getGiftId() == id
						&& CommonData.mobileGiftDisplayList.get(i).getGiftGifType() == 1) {
					hasAnimation = true;
					break;
				}
			}
		}

		return hasAnimation;
	}

	private boolean isGiftInList(WaitToShowGiftBean waitToShowGiftBean) {
		GiftInfo giftInfo = null;
		if (giftList == null && null != CommonData.mobileGiftDisplayList
				&& CommonData.mobileGiftDisplayList.size() > 0) {
			giftList = CommonData.mobileGiftDisplayList;
		}
		// giftList is still null when the display list is null or empty; no gift is then in it.
		if (giftList == null) {
			return false;
		}
		// Ids are compared as strings, so the bean id must be the plain decimal form of the int
		// id: "12" matches 12, but "012" does not.
		for (int i = 0; i < giftList.size(); i++) {
			// 对接口的礼物在礼物列表里
			if (("" + giftList.get(i).getGiftId()).equals(waitToShowGiftBean
					.getGiftId())) {
				giftInfo = giftList.get(i);
				break;
			}
		}
		if (giftInfo != null) {
			return true;
		}
		return false;
	}

    /**
     * Routes one received gift. An empty id is ignored, and a non-numeric id throws
     * NumberFormatException from Integer.parseInt. An animated gift plays count times when its swf
     * file is present, and otherwise only its download is started, so this gift does not play. A
     * normal gift must be in the display list; isDisplay is only logged.
     */
    public void showGift(WaitToShowGiftBean waitToShowGiftBean, boolean isDisplay) {// 单次礼物或者连送礼物在循环或者队列中
        DebugLog.debug(tag, "giftId = " + waitToShowGiftBean.getGiftId() + "|isDisplay = " + (isDisplay ? "true":"false"));
        if (!TextUtils.isEmpty(waitToShowGiftBean.getGiftId())) {
        	if (hasAnimatedGift(Integer.parseInt(waitToShowGiftBean.getGiftId()))) {
        		 int count = waitToShowGiftBean.getCount();
                
     			if (FileUtils.existsIn(CommonData.swfDir, waitToShowGiftBean.getGiftId() + ".swf")) {
     				// Each iteration queues one GiftThread, so a count of 3 plays the same swf
     				// three times in a row.
     				for (int m=0; m<count; m++) {
     					playGiftAnimation(this, IvpBaseLiveRoomActivity.glView, waitToShowGiftBean.getGiftId() + ".swf", CommonData.swfDir );
     				}
				} else {
					DebugLog.debug(tag, "downGift>>" + waitToShowGiftBean.getGiftId() + ".swf");
					downloader.downloadGift(CommonData.swfDir, CommonData.swfUrl,waitToShowGiftBean.getGiftId() + ".swf");
				}
	        } else {
	        	// 普通礼物是否在可显示的列表中
	            if (isGiftInList(waitToShowGiftBean)) {
	                boolean isInShowing = false;
	                // Only the first showing view with the same sender is considered; the break
	                // below ends the search whichever branch ran.
	                for (int i = 0; i < showingViews.size(); i++) {
	                    WaitToShowGiftBean waitBean = showingViews.get(i).getWaitToShowGiftBean();
	                    if (waitBean.getFromId() == waitToShowGiftBean.getFromId()) {
	                        if (waitBean.getLianSongTime() != 0 && waitToShowGiftBean.getLianSongTime() != 0) {
	                            if (waitBean.getGiftId().equals(waitToShowGiftBean.getGiftId())) {
	                                LogUtil.d("waitToShowGiftBean"+waitToShowGiftBean.getLianSongTime()+"-"+waitBean.getLianSongTime());
	                                // A later step of the same combo updates the view in place: a
	                                // view showing lianSongTime 3 that receives 5 with the same
	                                // comboId gets a total of 5, and its bean is set to 5. A
	                                // smaller or equal value, or a different comboId, goes through
	                                // mergeIntoShowing instead.
	                                if (waitBean.getComboId() == waitToShowGiftBean.getComboId() &&
	                                        waitToShowGiftBean.getLianSongTime() > waitBean.getLianSongTime() && waitBean.getLianSongTime() != 0) {
	                                    showingViews.get(i).setTotalAnimationCount(waitToShowGiftBean.getLianSongTime());
	                                    waitBean.setLianSongTime(waitToShowGiftBean.getLianSongTime());
	                                    showingViews.get(i).setWaitToShowGiftBean(waitBean);
	                                } else {
	                                    mergeIntoShowing(waitToShowGiftBean, i);
	                                }
	                            } else {//次数累加，
	                                mergeIntoShowing(waitToShowGiftBean, i);
	                            }
	                        } else {//次数累加，
	                            mergeIntoShowing(waitToShowGiftBean, i);
	                        }
	                        isInShowing = true;
	                        break;
	                    } else {
	                        continue;
	                    }
	                }
	                if (!isInShowing) {
	                    // Above 30 entries the head, which is the newest pending gift, is popped
	                    // and this one pushed in its place, so the queue size stays the same.
	                    if (pendingGifts.size() > 30) {
	                        pendingGifts.pop();
	                        pendingGifts.push(waitToShowGiftBean);
	                    } else {
	                        pendingGifts.push(waitToShowGiftBean);
	                    }
	
	                    // Tries to show it right away; nothing happens if no view is idle.
	                    playNextNormalGift();
	                }
	            }
	        }
        }
    }

    @Override
    public void onGiftViewReleased(NormalGiftView view) {
        idleViews.push(view);
        showingViews.remove(view);
        LogUtil.d("test release");
        playNextNormalGift();
    }
    
	/**
	 * Only when the stack is empty is the new thread started here; otherwise it waits until
	 * onGiftPlayOver leads the handler to start the head of the stack.
	 */
	public void playGiftAnimation(GiftThread.GiftPlayStack playStack, GLSurfaceView glView, String file, String dir) {
		GiftThread thread = new GiftThread((Activity) context, playStack, glView, 512, 512, file, dir);
		if (giftPlayStack.isEmpty()) {
			currentThread = thread;
			giftPlayStack.add(currentThread);
			new Thread(currentThread, "giftThread").start();
		} else {
			giftPlayStack.add(thread);
		}
	}

    /**
     * Needs at least one idle view and one pending gift, and otherwise does nothing. The newest
     * pending gift is popped and shown on a popped idle view, which registers this manager for its
     * release.
     */
    public void playNextNormalGift() {
        LogUtil.d("test playNormalGift" + idleViews.size());
        if (idleViews.size() != 0 && pendingGifts.size() != 0) {
            NormalGiftView currentNormalGiftView = idleViews.pop();
            WaitToShowGiftBean waitToShowGiftBean = pendingGifts.pop();
            LogUtil.d("waitToShowGiftBean playNormalGift()" + (waitToShowGiftBean.getLianSongTime()));
            for (int i = 0; i < pendingGifts.size(); i++) {
                // Pending combo entries of the same sender and gift are folded into the gift about
                // to be shown: their count is added before the entry is removed.
                if (pendingGifts.get(i).getFromId() == waitToShowGiftBean.getFromId()) {
                    // 当排队列表中的某个对象的礼物和要显示的礼物的别的条件都一样的时候，进行下一步，循环遍历。
                    if (pendingGifts.get(i).getGiftId().equals(waitToShowGiftBean.getGiftId()) && waitToShowGiftBean.getLianSongTime() != 0) {
                        LogUtil.d("waitToShowGiftBean setCount()" + pendingGifts.get(i).getCount());
                        // For pending entries from one sender of gift 5 count 2 (popped, combo),
                        // gift 5 count 3 and gift 7 count 1, the shown gift ends with count 5, the
                        // gift 5 entry is removed, and the gift 7 entry stays queued.
                        int count = waitToShowGiftBean.getCount();
                        waitToShowGiftBean.setCount(count + pendingGifts.get(i).getCount());
                        pendingGifts.remove(i);
                        i--;//去掉了一个，记得角标也要减1，否则就遗漏了一个礼物没有下一步遍历了
                    } else {
                        LogUtil.d("getWaitToShowGiftBeanList()" + currentNormalGiftView.getWaitToShowGiftBeanList().size());
                    }
                }
            }
            // The view is put at the head of showingViews before its bean is pushed, so showGift
            // can already find this sender on it.
            showingViews.push(currentNormalGiftView);
            currentNormalGiftView.setReleaseGiftViewAction(this);
            currentNormalGiftView.getWaitToShowGiftBeanList().push(waitToShowGiftBean);
            currentNormalGiftView.showNextGift();
        }
    }

	@Override
	public Vector<GiftThread> getGiftPlayStack() {
		return giftPlayStack;
	}
	
	@Override
	public void onGiftPlayOver() {
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = 0;
		uiHandler.sendMessage(msg);
	}
}
