package com.welvidor.natives.zcommon.mobilegame;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welvidor.librtmpwrapper.RtmpWrapper;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity2;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.PrivateMessageListener;
import com.welvidor.natives.zcommon.chatroom.RoomData;
import com.welvidor.natives.zcommon.chatroom.RoomMessageHandler;
import com.welvidor.natives.zcommon.chatroom.listener.JsInjector;
import com.welvidor.natives.zcommon.chatroom.ui.AudiencePanel;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IvpFruitActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener, View.OnClickListener,
        RtmpWrapper.RtmpStatusListener, RtmpWrapper.RtmpDataListener, RequestSender.ResponseListener,
        PrivateMessageListener, JsInjector, RoomMessageHandler.FruitListener {
    private static int CONN_ERROR;
    
    private int currentPos;
    public Handler mEnterRoomHandler;

    private int stopPos0;// 老虎机停止的位置
    private int stopPos1;// 隐藏奖项1停止的位置
    private int stopPos2;// 隐藏奖项2停止的位置
    private int winCoins;
    private int currentLuckyPos;
    private int leftSteps;
    private int forwardSteps;
    private int speed;
    private int luckyFlag;// 幸运模式的标志位 0：不是幸运模式 1：表示是幸运模式
    private int currentStatus = 0;
    private int leftLuckySteps1;// 第一次被隐藏位滑过的距离
    private int leftLuckySteps2;// 第二次被隐藏位滑过的距离
    private boolean bOnStop;

    private ImageButton ib2;
    private ImageButton ib3;
    private ImageButton ib5;
    private ImageButton ib7;
    private ImageButton ib8;
    private ImageButton ib9;
    private ImageButton ib11;
    private ImageButton ib12;
    private ImageButton ib14;
    private ImageButton ib15;
    private ImageButton ib17;
    private ImageButton ib18;
    private ImageView[] prizeIvs;
    private ImageView[] luckys;
    private ImageView iv_prize_fruit;
    private ImageView gameTextDesc;
    private FrameLayout fl_bet_timer;
    private ProgressBar prizeBar0;
    private ProgressBar prizeBar1;
    private ImageView iv_win_coin_1;
    private ImageView iv_win_coin_2;
    private ImageView iv_win_coin_3;
    private ImageView iv_win_coin_4;
    private ImageView iv_win_coin_5;
    private ImageView iv_win_coin_6;
    private ImageView iv_win_coin_7;

    private boolean pauseFlag;
    private boolean pausePos1Flag;
    private boolean soundFlag;
    private SoundPool soundPool;
    private int soundReverseId;
    private int soundScrollId;
    private RoomData mRoomData;
    private AudiencePanel.AudienceListView mAudienceView;
    private AudiencePanel mAudiencePanel;

    private RoomMessageHandler mRoomRecvMsg;

    private BaseActivity2 mActivity;
    private ScreenStateWatcher mEventWatcher;
    private View.OnClickListener qv_Toolbar_listener;

    /**
     * 计数每次触发的倒计时器，结束时计数清零
     */
    class ToggleTimer extends CountDownTimer {
        int tickCount;

        @Override
        public void onFinish() {
            tickCount = 0;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // phase alternates 0, 1, 0, … per tick and resets when the timer finishes.
            int phase = tickCount % 2;
            tickCount++;
        }

        protected ToggleTimer() {
            super(0L, 0L);
        }
    }

    public enum ChatConnState {
        CHAT_CONN_UNKOWN,
        CHAT_CONN_CONNECTING,
        CHAT_CONN_SUCCESS,
        CHAT_CONN_FAILED,
        CHAT_CONN_TIMEOUT
    }

    public int REQUEST_LOGIN_CODE;

    private Handler webViewHandler;

    @Override
    public void onParticipantLeft(int userId, String nickName) {
        // The count is changed at once, but the view is refreshed through mEnterRoomHandler.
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
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.info("IvpFruitActivity", "onResume is run!");
    }

    @Override
    protected void onRoomMsgSwitch(Message msg) {
        switch (msg.what) {
            case 1026:
                onUserInfoAction(msg.arg1);
                break;
            case 1002:
                onClick((View) msg.obj);
                break;
            case 1003:
                onAudienceSeal((Integer) msg.obj, msg.arg1, msg.arg2);
                break;
        }
    }

    @Override
    public void onSendMsg(String content) {
        mRoomRecvMsg.sendMsg(content);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DebugLog.info("IvpFruitActivity", "onStart is run!");
        reloadFruitRoom();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // bOnStop is set before cleanGameStatus runs.
        bOnStop = true;
        DebugLog.info("IvpFruitActivity", "onStop is run!");
        cleanGameStatus();
    }

    @Override
    public void onUserExist(final int userId) {
        mEnterRoomHandler.post(new Runnable() {
            @Override
            public void run() {
                // The room is left only when the reported user is the current user.
                if (CommonData.getUserInfo(mActivity).uid == userId) {
                    doChatroomExit();
                }
            }
        });
    }

    @JavascriptInterface
    public void onWebViewClick(final String value) {
        DebugLog.error("IvpFruitActivity", "onWebViewClick");
        // JavaScript interface methods are called on a WebView background thread, so the work is
        // posted to webViewHandler.
        webViewHandler.post(new Runnable() {
            @Override
            public void run() {
                DebugLog.debug("IvpFruitActivity", value);
                // The page sends "imifun_seed:name|id". Both fields are required, and the id must
                // parse as an int.
                if (value.startsWith("imifun_seed:")) {
                    String preString = "imifun_seed:";
                    String info = value.substring(preString.length());
                    String[] strArrays = info.split("\\|");
                    DebugLog.debug("IvpFruitActivity", "value0:" + strArrays[0]);
                    DebugLog.debug("IvpFruitActivity", "value1:" + strArrays[1]);
                    int url = Integer.valueOf(strArrays[1]);
                    // Only a positive id that differs from giftSlot starts the 2185 request.
                    if (url > 0 && url != mRoomData.giftSlot) {
                        mRoomData.audienceInfo.setId(url);
                        mRoomData.audienceInfo.setName(strArrays[0]);
                        if (mRoomData.audienceInfo.getId() > 0) {
                            JSONObject jsonObj = ProtocolUtils.buildUserIdSimpleJson(mRoomData.audienceInfo.getId());
                            String content = jsonObj.toString();
                            RequestSender rs = RequestSender.getInstance(mActivity, IvpFruitActivity.this);
                            rs.sendRequest(2185, content,
                                    0, null);
                        }
                    }
                } else if (value.startsWith("imifun_charge:")) {
                    // A negative giftSlot leads to the login prompt instead of payment.
                    if (mRoomData.giftSlot < 0) {
                        showLoginPromptDlg(REQUEST_LOGIN_CODE);
                    } else {
                        doPay(mRoomData.roomId);
                    }
                } else if (value.startsWith("imifun_giftbox:")) {
                    showFruitGiftView();
                }
            }
        });
    }

    private HashMap<String, Integer>[] fruitHistory;

    public void playSound(int soundId) {
        if (soundFlag && !CommonData.isMuteMode(mActivity)) {
            // Left volume 1, right volume 0.5, priority 1, no loop, normal rate. Nothing plays
            // when sound is off or the device is in mute mode.
            soundPool.play(soundId, 1, 0.5f, 1, 0, 1f);
        }
    }

    public void reloadFruitRoom() {
        bOnStop = false;
        cleanBetInfo();
        gameTextDesc.setBackgroundResource(0);
        fl_bet_timer.setVisibility(View.INVISIBLE);
        reqEnterChatroom(ProtocolUtils.fromType);
        if (mEventWatcher == null) {
            // The watcher is created once and reused. The listener is set again and register is
            // called on every reload.
            mEventWatcher = new ScreenStateWatcher(this);
        }
        mEventWatcher.setListener(new ScreenStateWatcher.ScreenListener() {

            @Override
            public void onScreenOff() {
                DebugLog.info("IvpFruitActivity", "onScreenOff");
                cleanGameStatus();
            }

            @Override
            public void onScreenOn() {
                DebugLog.info("IvpFruitActivity", "onScreenOn");
            }
        });
        mEventWatcher.register();

    }

    public FruitDialog frDialog;

    /**
     * 单圈滚动结束后做的各种事情
     */
    public void scrollEnd() {
        cleanScrollStatus();
        gameTextDesc.setBackgroundResource(0);

        // Only status 2 moves on to 3, so a repeated call does not start the prize animation
        // twice.
        if (currentStatus == 2) {
            currentStatus = 3;
            if (luckyFlag == 0) {
                // The final prize is stopPos0 in normal mode and stopPos2 in lucky mode. stopPos1
                // was already shown on the way.
                showGiftAnim(0);
            } else {
                showGiftAnim(2);
            }
        }
    }

    /**
     * 每走一步时调用：未到停止位置时按剩余步数调整速度，到达后处理停止或幸运模式的回转
     */
    public void scrollRound() {
        if (stopPos0 == -1 || leftSteps > 0) {
            // Keep stepping forward while the stop position is still unknown (-1) or steps remain.
            // leftSteps == -1 means no stop has been set, so the speed follows forwardSteps and
            // speeds up from 800 to 500 to 250 to 100. Once a stop is known, the speed is chosen
            // by leftSteps and slows again: above 6 gives 100, 5–6 gives 250, 2–4 gives 500, 0–1
            // gives 1000.
            playSound(soundScrollId);
            drawBackground(currentPos, 0);
            if (leftSteps == -1) {
                if (forwardSteps < 2) {
                    speed = 800;
                } else if (2 <= forwardSteps && forwardSteps < 4) {
                    speed = 500;
                } else if (4 <= forwardSteps && forwardSteps < 6) {
                    speed = 250;
                } else {
                    speed = 100;
                }
            } else {
                if (leftSteps > 6) {
                    speed = 100;
                } else if (4 < leftSteps && leftSteps <= 6) {
                    speed = 250;
                } else if (2 <= leftSteps && leftSteps <= 4) {
                    speed = 500;
                } else if (leftSteps < 2) {
                    speed = 1000;
                }
            }
            currentPos = currentPos + 1;
            forwardSteps = forwardSteps + 1;
            // leftSteps is never decremented below zero, so -1 stays as the "no stop yet" marker.
            if (leftSteps > 0) {
                leftSteps = leftSteps - 1;
            }
        } else {
            // In lucky mode the light runs backwards from stopPos0 over positions 1..18. It first
            // reaches stopPos1, then finishes at stopPos2.
            if (luckyFlag == 1) {
                // 幸运模式的情况
                speed = 250;
                DebugLog.info("IvpFruitActivity", "111currentLuckyPos: " + currentLuckyPos);
                // The first call that reaches stopPos0 only draws, steps back one and returns
                // after a 500 ms pause. pauseFlag makes every later call go on to the reverse
                // sound.
                if (currentLuckyPos == stopPos0) {
                    // 先暂停
                    if (!pauseFlag) {
                        DebugLog.info("IvpFruitActivity", "反转之前，先暂停 ");
                        playSound(soundScrollId);
                        drawBackground(currentLuckyPos, 1);
                        currentLuckyPos = currentLuckyPos - 1;
                        // Positions are 1..18. Stepping back from 1 gives 0, which wraps to 18.
                        if (currentLuckyPos == 0) {
                            currentLuckyPos = 18;
                        }
                        leftLuckySteps1 = leftLuckySteps1 - 1;
                        pauseFlag = true;
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return;
                    } else {
                        playSound(soundReverseId);
                    }
                } else {
                    playSound(soundReverseId);
                }
                DebugLog.info("IvpFruitActivity", "222, turn back , currentLuckyPos: " + currentLuckyPos);
                drawBackground(currentLuckyPos, 1);
                if (leftLuckySteps1 > 0) {
                    leftLuckySteps1 = leftLuckySteps1 - 1;// 往回倒数
                } else {// 结束标志
                    // Reaching stopPos1 plays the first hidden prize once. pausePos1Flag stops it
                    // being played again when later calls pass the same position.
                    if (currentLuckyPos == stopPos1 && !pausePos1Flag) {
                        // 到达第一个隐藏
                        DebugLog.info("IvpFruitActivity", "firstLuckyPos: " + currentLuckyPos);
                        drawBackground(currentLuckyPos, 1);
                        currentLuckyPos = currentLuckyPos - 1;
                        if (currentLuckyPos == 0) {
                            currentLuckyPos = 18;
                        }
                        leftLuckySteps2 = leftLuckySteps2 - 1;
                        gameTextDesc.setBackgroundResource(0);

                        showGiftAnim(1);
                        pausePos1Flag = true;
                        return;
                    } else if (leftLuckySteps2 <= 0) {
                        // 到达终点
                        DebugLog.info("IvpFruitActivity", "secondLuckyPos: " + currentLuckyPos);
                        drawBackground(currentLuckyPos, 1);
                        scrollEnd();
                        return;
                    } else {
                        leftLuckySteps2 = leftLuckySteps2 - 1;
                    }
                }

                currentLuckyPos = currentLuckyPos - 1;
                if (currentLuckyPos == 0) {
                    currentLuckyPos = 18;
                }
            } else {
                // 非幸运模式的情况
                playSound(soundScrollId);
                drawBackground(currentPos, 0);
                scrollEnd();
                // In normal mode the light stops at the forward position and the picture animation
                // uses stopPos0.
                srcollPicAnim(stopPos0);
            }
        }
    }

    public void setAudiencePanelAndView(AudiencePanel audiencePanel, AudiencePanel.AudienceListView audienceView) {
        mAudienceView = audienceView;
        mAudiencePanel = audiencePanel;
        mAudienceView.getLlExchange().setOnClickListener(qv_Toolbar_listener);
    }

    @SuppressLint("NewApi")
    public void setBtnAlpha() {
        ib2.setAlpha(0.4f);
        ib3.setAlpha(0.4f);
        ib5.setAlpha(0.4f);
        ib7.setAlpha(0.4f);
        ib8.setAlpha(0.4f);
        ib9.setAlpha(0.4f);
        ib11.setAlpha(0.4f);
        ib12.setAlpha(0.4f);
        ib14.setAlpha(0.4f);
        ib15.setAlpha(0.4f);
        ib17.setAlpha(0.4f);
        ib18.setAlpha(0.4f);
    }

    public void setInfoDialogDimens(Dialog mPayDialog) {
        WindowManager.LayoutParams layoutParams = mPayDialog.getWindow().getAttributes();
        float anitScale = CommonData.minScale;
        // The dialog is sized from a 340 x 420 base scaled by CommonData.minScale. A scale of 1.5
        // gives 510 x 630.
        layoutParams.width = (int) (340 * anitScale);
        layoutParams.height = (int) (420 * anitScale);
        mPayDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * 获取信息后，进行布局设置
     * 
     * @param jsa
     *            开奖历史记录
     */
    public void setPrizeHistory(JSONArray jsa) {
        JSONObject job;
        try {
            // This reads the newest six entries, newest first, into slot 11 - i. With 12 entries,
            // i = 11..6 fills slots 0..5, so slot 0 always holds the latest draw.
            for (int i = jsa.length() - 1; i >= jsa.length() - 6; i--) {
                job = (JSONObject) jsa.get(i);
                int fruitId = job.getInt("fruitId");
                int isLucky = job.getInt("luck");
                HashMap<String, Integer> map = new HashMap<String, Integer>();
                map.put("fruitId", fruitId);
                map.put("isLucky", isLucky);
                fruitHistory[11 - i] = map;
                // 设置滚动的水果背景
                FruitGameHelper.setFruitBackground(prizeIvs[11 - i], fruitId);
                // 设置中奖标识
                if (isLucky == 1) {
                    luckys[11 - i].setVisibility(View.VISIBLE);
                } else {
                    luckys[11 - i].setVisibility(View.INVISIBLE);
                }

                // The progress bars follow only the newest entry. prizeBar1 is shown only when
                // that draw was lucky.
                if (i == jsa.length() - 1) {
                    prizeBar0.setVisibility(View.VISIBLE);
                    if (isLucky == 1) {
                        prizeBar1.setVisibility(View.VISIBLE);
                    } else {
                        prizeBar1.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setStopPos() {
        DebugLog.info("IvpFruitActivity", "000 stopPos1: " + stopPos1);
        DebugLog.info("IvpFruitActivity", "000 stopPos2: " + stopPos2);
        // The order depends on which side of stopPos0 the two hidden positions lie, because the
        // light moves backwards. If both lie on the same side, the higher one is met first, so
        // stopPos1 must not be below stopPos2. If they lie on opposite sides, the lower one is met
        // first and the light then wraps to reach the higher one, so stopPos1 must not be above
        // stopPos2. changePos is called whenever the current order breaks that rule.
        if ((stopPos1 < stopPos0 && stopPos2 < stopPos0) || (stopPos1 > stopPos0 && stopPos2 > stopPos0)) {
            if (stopPos1 < stopPos2) {
                changePos();
            }
        } else {
            if (stopPos1 > stopPos2) {
                changePos();
            }
        }
        DebugLog.info("IvpFruitActivity", "111 stopPos1: " + stopPos1);
        DebugLog.info("IvpFruitActivity", "111 stopPos2: " + stopPos2);
    }

    public void showFruitQuitDialog() {
        if (!isFinishing()) {
            frDialog.setContentView(R.layout.ivp_common_fruit_dialog);
            frDialog.show();
            android.os.Handler handler = new Handler();
            // The quit dialog stays for 4000 ms, then the game state is cleared and the room is
            // left.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    frDialog.dismiss();
                    cleanGameStatus();
                    doChatroomExit();
                }
            }, 4000);
        }
    }

    /**
     * @param position
     *            0=老虎机停止位置，1=隐藏奖项1，2=隐藏奖项2
     */
    public void showGiftAnim(int position) {
        iv_prize_fruit.setVisibility(View.VISIBLE);
        fl_bet_timer.setVisibility(View.INVISIBLE);
        if (position == 0) {
            startGiftAnim(stopPos0);
        } else if (position == 1) {
            startGiftAnim(stopPos1);
        } else if (position == 2) {
            startGiftAnim(stopPos2);
        }
    }

    public void showHttpErrorDialog() {
        frDialog = new FruitDialog(mActivity, R.style.fruitDialog, CONN_ERROR, new FruitDialog.FruitDialogListener() {
            @Override
            public void onChoice(int choice) {
                if (choice == 1) {
                    DebugLog.info("IvpFruitActivity", "000 httperror,reloadFruitRoom ");
                    reloadFruitRoom();
                } else {
                    doChatroomExit();
                }
            }
        });
        if (!isFinishing()) {
            frDialog.setContentView(R.layout.ivp_common_fruit_dialog);
            frDialog.setCanceledOnTouchOutside(false);
            frDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back and search are consumed and outside touches are ignored, so the dialog
                    // closes only through a choice.
                    if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });

            frDialog.show();
            DebugLog.info("IvpFruitActivity", "000 httperror,cleanGameStatus ");
            // The game is cleared as soon as the error dialog is shown, before the user picks
            // reload or exit.
            cleanGameStatus();
        }
    }

    public void showWinCoin() {
        // The digits are collected least significant first, so 1500 gives [0, 0, 5, 1] and
        // iv_win_coin_1 shows the units digit.
        ArrayList<Integer> intList = new ArrayList<Integer>();
        int winCoinInt = winCoins;
        while (winCoinInt != 0) {
            intList.add(winCoinInt % 10);
            winCoinInt = winCoinInt / 10;
        }
        // A win below 100 yields fewer than three digits and returns without touching the coin
        // views.
        if (intList.size() < 3) {
            return;
        }
        DebugLog.info("IvpFruitActivity", "00 winCoins: " + winCoins);
        if (intList.size() < 3) {
            DebugLog.info("IvpFruitActivity", "intList.size(): " + intList.size());
            return;
        }

        iv_win_coin_1.setVisibility(View.VISIBLE);
        iv_win_coin_2.setVisibility(View.VISIBLE);
        iv_win_coin_3.setVisibility(View.VISIBLE);
        FruitGameHelper.setFruitBackground(iv_win_coin_1, intList.get(0));
        FruitGameHelper.setFruitBackground(iv_win_coin_2, intList.get(1));
        FruitGameHelper.setFruitBackground(iv_win_coin_3, intList.get(2));
        // 500 uses only three digit views. Every other win shown here has at least four digits, so
        // intList.get(3) is read.
        if (winCoins == 500) {
            iv_win_coin_4.setVisibility(View.GONE);
            iv_win_coin_5.setVisibility(View.GONE);
            iv_win_coin_6.setVisibility(View.GONE);
            iv_win_coin_7.setVisibility(View.GONE);
        } else {
            iv_win_coin_4.setVisibility(View.VISIBLE);
            FruitGameHelper.setFruitBackground(iv_win_coin_4, intList.get(3));

            if (intList.size() == 7) {// 七位赢币
                iv_win_coin_5.setVisibility(View.VISIBLE);
                iv_win_coin_6.setVisibility(View.VISIBLE);
                iv_win_coin_7.setVisibility(View.VISIBLE);
                FruitGameHelper.setFruitBackground(iv_win_coin_5, intList.get(4));
                FruitGameHelper.setFruitBackground(iv_win_coin_6, intList.get(5));
                FruitGameHelper.setFruitBackground(iv_win_coin_7, intList.get(6));
            } else if (intList.size() == 6) {// 六位赢币
                iv_win_coin_5.setVisibility(View.VISIBLE);
                iv_win_coin_6.setVisibility(View.VISIBLE);
                iv_win_coin_7.setVisibility(View.GONE);
                FruitGameHelper.setFruitBackground(iv_win_coin_5, intList.get(4));
                FruitGameHelper.setFruitBackground(iv_win_coin_6, intList.get(5));
            } else if (intList.size() == 5) {// 五位赢币
                iv_win_coin_5.setVisibility(View.VISIBLE);
                iv_win_coin_6.setVisibility(View.GONE);
                iv_win_coin_7.setVisibility(View.GONE);
                FruitGameHelper.setFruitBackground(iv_win_coin_5, intList.get(4));
            } else if (intList.size() == 4) {// 四位赢币
                iv_win_coin_5.setVisibility(View.GONE);
                iv_win_coin_6.setVisibility(View.GONE);
                iv_win_coin_7.setVisibility(View.GONE);
            }
        }
    }

}
