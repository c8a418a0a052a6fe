package com.welvidor.natives.zcommon.mobilegame;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.librtmpwrapper.RtmpWrapper;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity2;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.PrivateMessageListener;
import com.welvidor.natives.zcommon.chatroom.RoomData;
import com.welvidor.natives.zcommon.chatroom.FruitListener;
import com.welvidor.natives.zcommon.chatroom.listener.JsInjector;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.util.RequestSender.ResponseListener;
import com.welvidor.natives.zcommon.util.RequestSender.ResponseCallback;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Fruit mini-game screen: betting, the spinning reels, prize display and the chat connection.
 */
public class IvpFruitActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener, View.OnClickListener,
        RtmpWrapper.RtmpStatusListener, RtmpWrapper.RtmpDataListener, ResponseListener, PrivateMessageListener,
        JsInjector, FruitListener
{
    /**
     * Connection state of the chat stream; ChatFmsThread keeps polling only while it is
     * CHAT_CONN_CONNECTING.
     */
    public enum ChatConnState {
        CHAT_CONN_UNKOWN,
        CHAT_CONN_CONNECTING,
        CHAT_CONN_SUCCESS,
        CHAT_CONN_FAILED,
        CHAT_CONN_TIMEOUT
    }

    /**
     * Zero-length array used only as a monitor, so that releasing the RTMP handle is serialized
     * with other code that locks it.
     */
    private byte[] lock = new byte[0];
    private int chatfms_handle = 0;

    /**
     * Set to true to end both loops in ChatFmsThread; the thread then releases its handle and
     * exits.
     */
    private boolean bchatfmsReleasing = false;
    private ChatConnState mChatConnState;

    private RoomData mRoomData;

    private int betTime;
    private int waitPrizeTime;

    // 1 = betting, 2 = waiting for the prize, 4 = waiting for the next round
    private int currentStatus;

    private TextView mTvRoundNum;

    private String mCurRoundNum;

    private FrameLayout fl_bet_timer;

    private int remainingTime;
    private LinearLayout ll_bet_bg;

    private LinearLayout ll_bet_choose;

    private LinearLayout ll_win_bg;
    private RelativeLayout ll_win_bg21;
    private LinearLayout ll_win_bg22;
    private LinearLayout ll_win_bg23;

    private ImageView iv_win_bg21;
    private ImageView iv_win_bg22_1;
    private ImageView iv_win_bg22_2;
    private ImageView iv_win_bg23_1;
    private ImageView iv_win_bg23_2;
    private ImageView iv_win_bg23_3;
    private TextView tv_win_bg21;
    private TextView tv_win_bg22_1;
    private TextView tv_win_bg22_2;
    private TextView tv_win_bg23_1;
    private TextView tv_win_bg23_2;
    private TextView tv_win_bg23_3;

    private ImageView gameTextDesc;
    private ImageButton[] iBtns;
    private ImageView iv_guide_bg;
    private ImageView iv_guide_fruit;
    private ImageView iv_guide_fruit_hand;
    private ImageView iv_prize_fruit;
    private ImageView timerView1;
    private ImageView timerView2;
    private ImageView[] scrollPics;
    private boolean scrolling;
    private ScrollPicTimer scrollPicMc;
    private ShowGiftTimer showGiftMc;

    private boolean bAcceptBet;

    private Timer myTimer;

    private int countTime;

    private int curBetId;
    private int curBetCoin;

    private static String mRoomId;

    private BaseActivity2 mActivity;

    public Runnable scrollRbl;

    // Ticks once per second through the betting and the free stages
    public class CountdownTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playSound(soundCountTimerId);
                    if (countTime > 0) {
                        if (currentStatus == 1) {
                            // The first betting tick refreshes the button alpha once, when betting
                            // opens with the full 15 seconds.
                            if (countTime == 15) {
                                setBtnAlpha();
                            }
                            FruitGameHelper.setTimerBackground(timerView1, timerView2, countTime);
                            DebugLog.info("IvpFruitActivity", "stage1: countTime= " + countTime);
                            // The guide overlay is shown only during the first two betting
                            // seconds, and only when guide mode is off.
                            if (countTime >= 14 && !CommonData.isGuideMode(mActivity)) {
                                iv_guide_bg.setVisibility(View.VISIBLE);
                                iv_guide_fruit.setVisibility(View.VISIBLE);
                                iv_guide_fruit_hand.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (countTime > 15) {
                                DebugLog.info("IvpFruitActivity", "stage4: countTime= " + (countTime - 15));
                                FruitGameHelper.setTimerBackground(timerView1, timerView2, countTime - 15);
                            } else {
                                // free stage is over, betting starts
                                currentStatus = 1;

                                playSound(soundPrepareBetId);
                                bAcceptBet = true;
                                cleanBetInfo();
                                setBtnAlpha();
                                gameTextDesc.setBackgroundResource(R.drawable.ivp_game_fruit_click);
                                FruitGameHelper.setTimerBackground(timerView1, timerView2, countTime);
                                DebugLog.info("IvpFruitActivity", "stage 4->1: countTime= " + countTime);
                                mTvRoundNum.setText(getString(R.string.imi_fruit_roundnum, mCurRoundNum));
                            }
                        }

                        // Decremented after the display, so the last tick shown is 1 and the
                        // following tick takes the zero branch.
                        countTime -= 1;
                    } else
                    {
                        // Reaching zero in any status other than betting does nothing, and the
                        // timer keeps ticking.
                        if (currentStatus == 1) {
                            // betting is over, wait for the prize
                            currentStatus = 2;

                            scrolling = true;

                            playSound(soundWaitPrizeId);

                            start2(false);

                            fl_bet_timer.setVisibility(View.INVISIBLE);
                            timerView1.setBackgroundResource(0);
                            timerView2.setBackgroundResource(0);

                            gameTextDesc.setBackgroundResource(R.drawable.ivp_game_fruit_wait_prize);

                            bAcceptBet = false;

                            // The timer is cancelled and nulled because start1 and start4Timer
                            // only schedule a new one when myTimer is null.
                            if (myTimer != null) {
                                myTimer.cancel();
                                myTimer = null;
                            }
                        }
                    }
                }
            });
        }

    }

    class BlinkTimer extends CountDownTimer {
        int tickCount;

        protected BlinkTimer() {
            super(0L, 0L);
        }

        @Override
        public void onFinish() {
            tickCount = 0;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            int index = tickCount % 2;
            tickCount++;
        }

    }

    // Shows the prize fruit shrinking, then goes on with the reels or the result
    public class ShowGiftTimer extends CountDownTimer {
        public int fruitIndex = 0;

        public ShowGiftTimer(int index, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            fruitIndex = index;
        }

        @Override
        public void onFinish() {
            iv_prize_fruit.setBackgroundResource(0);
            iv_prize_fruit.setVisibility(View.INVISIBLE);
            // The stop positions are reset to -1 before the result is shown, so a later round does
            // not match old positions.
            if (luckyFlag == 0 || (luckyFlag == 1 && fruitIndex == stopPos2)) {
                cleanScrollPic();
                stopPos0 = -1;
                stopPos1 = -1;
                stopPos2 = -1;
                showWinStatus();
            }
            if (luckyFlag == 1 && fruitIndex == stopPos1) {
                pausePos1Flag = false;
                scrollHdl.postDelayed(scrollRbl, speed);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // With 1500 ms and 300 ms steps, the size index runs from about 4 down to 0 as the
            // fruit shrinks. startGiftAnim first shows size 6.
            int index = ((int) millisUntilFinished) / 300;
            FruitGameHelper.setFruitSizeBackground(iv_prize_fruit, fruitIndex, index);
        }

    }

    // Blinks the background of the reel picture the reels stopped on
    class ScrollPicTimer extends CountDownTimer {
        public int picIndex = -1;

        public ScrollPicTimer(int index, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            picIndex = index;
        }

        public void updatePicBackground() {

            // In a lucky round only the first stop gets the positive frame; the other stops get
            // the reverse frame.
            if (luckyFlag == 0) {
                scrollPics[picIndex].setBackgroundResource(R.drawable.ivp_game_fruit_positive);
            } else {
                if (picIndex == stopPos0) {
                    scrollPics[picIndex].setBackgroundResource(R.drawable.ivp_game_fruit_positive);
                } else {
                    scrollPics[picIndex].setBackgroundResource(R.drawable.ivp_game_fruit_reverse);
                }
            }

        }

        @Override
        public void onFinish() {
            updatePicBackground();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            int index = ((int) millisUntilFinished) / 250;

            if (index % 2 == 1) {
                scrollPics[picIndex].setBackgroundResource(0);
            } else {
                updatePicBackground();
            }

            scrollPics[picIndex].setVisibility(View.VISIBLE);

        }

    }

    private int stopPos0;
    private int stopPos1;
    private int stopPos2;
    private int luckyFlag;
    private boolean bWin;
    private int speed;
    private boolean pausePos1Flag;
    private JSONArray roundLotInfo;

    private List<HashMap<String, Integer>> giftList;

    private Handler mFruitHandler;

    public Handler stopHdl;
    private Handler scrollHdl;
    private Handler showGiftHdl;
    private Handler winHdl;
    private Handler showPrizeHdl;

    // Connects the chat stream and reads RTMP messages until it is released
    class ChatFmsThread implements Runnable {

        private int chatHandle = 0;

        @Override
        public void run() {
            // If init fails, no connect is attempted and chatHandle stays 0. The loops still run
            // until the state leaves CONNECTING or a release is requested.
            if (dochatFmsInit()) {
                chatHandle = chatfms_handle;
                bchatfmsReleasing = false;
                mChatConnState = ChatConnState.CHAT_CONN_CONNECTING;
                dochatFmsConnect();
                DebugLog.info("chatfms", "==> dochatFmsConnect()");
            }

            // Polls every 200 ms until the connection attempt settles. The reading loop starts
            // whether the connection succeeded or not.
            while (true) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mChatConnState != ChatConnState.CHAT_CONN_CONNECTING || bchatfmsReleasing) {
                    break;
                }
            }

            // Reads one message about every 100 ms until a release is requested.
            while (!bchatfmsReleasing)
            {
                RtmpWrapper.ivp_rtmp_read(chatHandle);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Release happens under lock so it cannot overlap other users of the native handle.
            synchronized (lock) {
                RtmpWrapper.ivp_rtmp_release(chatHandle);
                chatHandle = 0;
            }

            DebugLog.error("chatfms", "chatfms thread terminated");
        }
    }

    /**
     * Starts the blink 1 s after the call and runs it for 1.5 s.
     */
    public void srcollPicAnim(final int index) {
        showPrizeHdl.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollPicMc = new ScrollPicTimer(index, 1500, 250);
                scrollPicMc.start();
            }
        }, 1000);
    }

    /**
     * Only 1, 2 or 3 gifts have a layout. Any other count shows the win background with no gift
     * slots.
     */
    public void showWinStatus() {
        if (bWin) {
            playSound(soundPrizeId);

            ll_win_bg.setVisibility(View.VISIBLE);

            if (giftList.size() == 1) {
                ll_win_bg21.setVisibility(View.VISIBLE);
                ll_win_bg22.setVisibility(View.INVISIBLE);
                ll_win_bg23.setVisibility(View.INVISIBLE);

                int giftid1 = giftList.get(0).get("giftId");
                int num1 = giftList.get(0).get("nums");

                tv_win_bg21.setText("x " + num1);

                String giftUrl1 = CommonData.pngUrl + giftid1 + ".png";
                loadImageFromUrl(iv_win_bg21, giftUrl1);
            } else if (giftList.size() == 2) {
                ll_win_bg21.setVisibility(View.INVISIBLE);
                ll_win_bg22.setVisibility(View.VISIBLE);
                ll_win_bg23.setVisibility(View.INVISIBLE);

                int giftid1 = giftList.get(0).get("giftId");
                int num1 = giftList.get(0).get("nums");
                int giftid2 = giftList.get(1).get("giftId");
                int num2 = giftList.get(1).get("nums");

                tv_win_bg22_1.setText("x " + num1);
                String giftUrl1 = CommonData.pngUrl + giftid1 + ".png";
                loadImageFromUrl(iv_win_bg22_1, giftUrl1);


                tv_win_bg22_2.setText("x " + num2);
                String giftUrl2 = CommonData.pngUrl + giftid2 + ".png";
                loadImageFromUrl(iv_win_bg22_2, giftUrl2);

            } else if (giftList.size() == 3) {
                ll_win_bg21.setVisibility(View.INVISIBLE);
                ll_win_bg22.setVisibility(View.INVISIBLE);
                ll_win_bg23.setVisibility(View.VISIBLE);

                int giftid1 = giftList.get(0).get("giftId");
                int num1 = giftList.get(0).get("nums");
                int giftid2 = giftList.get(1).get("giftId");
                int num2 = giftList.get(1).get("nums");
                int giftid3 = giftList.get(2).get("giftId");
                int num3 = giftList.get(2).get("nums");

                tv_win_bg23_1.setText("x " + num1);
                String giftUrl1 = CommonData.pngUrl + giftid1 + ".png";
                loadImageFromUrl(iv_win_bg23_1, giftUrl1);

                tv_win_bg23_2.setText("x " + num2);
                String giftUrl2 = CommonData.pngUrl + giftid2 + ".png";
                loadImageFromUrl(iv_win_bg23_2, giftUrl2);

                tv_win_bg23_3.setText("x " + num3);
                String giftUrl3 = CommonData.pngUrl + giftid3 + ".png";
                loadImageFromUrl(iv_win_bg23_3, giftUrl3);
            }

            showWinCoin();

            notifyPrize();
        } else {
            ll_win_bg.setVisibility(View.INVISIBLE);

            gameTextDesc.setVisibility(View.VISIBLE);
            // Both an id and a coin amount must be set to count as a lost bet. Otherwise the hint
            // image is cleared.
            if (curBetId != 0 && curBetCoin != 0)// a bet was placed but did not win
            {
                gameTextDesc.setBackgroundResource(R.drawable.ivp_game_fruit_unlucky);
            } else {
                gameTextDesc.setBackgroundResource(0);
            }
        }

        // The result stays on screen for 2 s, then the prize history is updated and the free stage
        // begins.
        winHdl.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bWin) {
                    ll_win_bg.setVisibility(View.INVISIBLE);
                }
                if (roundLotInfo != null) {
                    setPrizeHistory(roundLotInfo);
                }
                start4(false);
            }
        }, 2000);
    }

    /**
     * countTime is the number of betting seconds left. A timer that is already running is kept,
     * and only its counter is reset.
     */
    public void start1(int countTime) {
        bAcceptBet = true;

        setBtnAlpha();

        gameTextDesc.setBackgroundResource(R.drawable.ivp_game_fruit_click);
        gameTextDesc.setVisibility(View.VISIBLE);

        fl_bet_timer.setVisibility(View.VISIBLE);

        this.countTime = countTime;
        if (myTimer == null) {
            myTimer = new Timer();
            myTimer.schedule(new CountdownTask(), 0, 1000);
        }

    }

    @SuppressLint("NewApi")
    public void start2(boolean reenter) {
        if (ll_bet_bg.getVisibility() == View.VISIBLE) {
            ll_bet_bg.setVisibility(View.INVISIBLE);

            ll_bet_choose.setVisibility(View.INVISIBLE);
        }

        // All bet buttons go back to full opacity while the reels spin.
        for (int i = 0; i < iBtns.length; i++) {
            iBtns[i].setAlpha(1f);
        }

        scrollHdl.post(scrollRbl);

        // ask for the prize once the waiting time is over
        if (reenter) {
            stopHdl.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPrize();
                }
            }, remainingTime * 1000);
        } else {
            stopHdl.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPrize();
                }
            }, waitPrizeTime * 1000);
        }

        gameTextDesc.setBackgroundResource(R.drawable.ivp_game_fruit_wait_prize);
        gameTextDesc.setVisibility(View.VISIBLE);

        fl_bet_timer.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears the bet of the round that ended. When re-entering, the server's remaining time starts
     * the free countdown directly. Otherwise the status is fetched from the server first.
     */
    public void start4(boolean reenter) {
        currentStatus = 4;
        curBetId = 0;
        curBetCoin = 0;

        fl_bet_timer.setVisibility(View.INVISIBLE);
        gameTextDesc.setVisibility(View.INVISIBLE);

        if (reenter) {
            start4Timer(remainingTime);
        } else {
            syncStatus();
        }

    }

    /**
     * countTime covers the free seconds plus betTime, so one timer carries on into betting without
     * being rescheduled. For example, betTime 15 and remainingTime 10 give 25. An existing timer
     * is left untouched.
     */
    public void start4Timer(int remainingTime) {
        if (myTimer == null) {
            countTime = betTime + remainingTime;
            myTimer = new Timer();
            myTimer.schedule(new CountdownTask(), 0, 1000);
        }

        if (gameTextDesc.getVisibility() == View.INVISIBLE) {
            gameTextDesc.setBackgroundResource(R.drawable.ivp_game_fruit_free);
            gameTextDesc.setVisibility(View.VISIBLE);
        }
        if (fl_bet_timer.getVisibility() == View.INVISIBLE) {
            fl_bet_timer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * -1 means no stop position was received, and no animation is shown.
     */
    public void startGiftAnim(final int fruitIndex) {
        if (fruitIndex != -1) {
            showGiftHdl.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FruitGameHelper.setFruitSizeBackground(iv_prize_fruit, fruitIndex, 6);
                    showGiftMc = new ShowGiftTimer(fruitIndex, 1500, 300);
                    showGiftMc.start();
                }
            }, 500);
        } else {
            DebugLog.info("IvpFruitActivity", "\u5f00\u5956\u65f6\u672a\u83b7\u5f97stoppos\u503c");
        }
    }

    private int soundPrepareBetId;
    private int soundCountTimerId;
    private int soundWaitPrizeId;
    private int soundPrizeId;

    /**
     * Asks the server for the round status (request 303) and hands the result to mFruitHandler. It
     * sends what 3 with the response text, or what -1 when the text is empty.
     */
    public void syncStatus() {
        Message msg = new Message();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("roomId", mRoomId);
        params.put("userId", String.valueOf(mRoomData.userId));
        params.put("userSecretKey", mRoomData.userSecretKey);

        RequestSender.getInstance(this)
                .setUrl(ProtocolUtils.getFruitUrl(303))
                .setParams(params)
                .sendRequest(new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String responseStr = response.toString();
                        if (TextUtils.isEmpty(responseStr)) {
                            msg.what = -1;
                            mFruitHandler.sendMessage(msg);
                        } else {
                            msg.what = 3;
                            msg.obj = responseStr;

                            mFruitHandler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * Sends the current bet as request 301. curBetId is also passed to send, next to the request
     * code.
     */
    public void userBetRequest() {
        DebugLog.info("IvpFruitActivity", "curBetId: " + curBetId);
        DebugLog.info("IvpFruitActivity", "curBetCoin: " + curBetCoin);

        HashMap<String, String> params = ProtocolUtils.buildFruitParams(mRoomId,
                String.valueOf(mRoomData.userId), mRoomData.userSecretKey, curBetId, curBetCoin);

        RequestSender.getInstance(this, this)
                .sendRequest(params, 301, curBetId, null);
    }

}
