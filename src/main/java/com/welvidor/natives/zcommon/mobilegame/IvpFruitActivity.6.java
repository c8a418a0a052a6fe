package com.welvidor.natives.zcommon.mobilegame;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.librtmpwrapper.RtmpWrapper;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity2;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.PrivateMessageListener;
import com.welvidor.natives.zcommon.chatroom.RoomData;
import com.welvidor.natives.zcommon.chatroom.listener.JsInjector;
import com.welvidor.natives.zcommon.chatroom.FruitListener;
import com.welvidor.natives.zcommon.chatroom.ui.AudiencePanel;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.util.RewardUtils;
import com.welvidor.natives.zcommon.util.UnicodeUtils;
import com.welvidor.natives.zcommon.widget.ClearEditText;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fruit game activity
 */
public class IvpFruitActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener, View.OnClickListener,
        RtmpWrapper.RtmpStatusListener, RtmpWrapper.RtmpDataListener, RequestSender.ResponseListener,
        PrivateMessageListener, JsInjector, FruitListener {

    private static int mHostId;

    public Handler mEnterRoomHandler;
    private int chatfms_handle = 0;
    private boolean bchatfmsReleasing = false;
    private byte[] lock = new byte[0];
    private SimpleDateFormat sdf;
    private boolean bOnStop;

    private boolean mbShowInput; // Input edit text is showing or not
    private boolean mIsEmoShow; // Emotions are showing or not
    private View mFruitPreView;

    private RoomData mRoomData;
    private BaseActivity2 mActivity;
    private InputMethodManager qv_imm;
    private ClearEditText mEdtToolbarInput;
    private LinearLayout mLlToolbarEmoflipView;
    private ImageView mIvClearContent;
    private AudiencePanel.AudienceListView mAudienceView;
    private WebView mMsgShowingWebView;
    private ViewPager mViewPager;

    private List<HashMap<String, Integer>> giftList;

    // Fruit Machine & Knock Egg Game
    private View fruitGiftView; // The gift view showing above the input bar
    private TextView tvFruitTip; // Shown when the user has no fruit
    private GridView gvFruit; // Bet fruit list
    private FruitAdapter fruitItemAdapter;
    private ArrayList<FruitItem> flist;
    private ArrayList<FruitItem> flistTemp;
    private EditText etFruitNum; // The input box betting fruit amount
    // The user's virtual currency in the fruit game
    private TextView tvFruitMoney;
    private boolean isFruitShow;
    private int mFruitId; // Index of the selected fruit in flist
    private boolean isFirstShowFruit;
    private TextView tv_coins_num;
    private Handler mWarehouseHandler;
    private TextView tvBetStatus;

    private View.OnTouchListener tabTouchListener;
    private boolean bTalk2All;

    private int currentPos;
    private int stopPos0; // Prize dish stopped position
    private int leftSteps; // Steps left until the prize dish stops
    private int currentLuckyPos;
    private int leftLuckySteps1; // Lucky draw steps from the first stop position
    private int leftLuckySteps2; // Lucky draw steps from the second stop position
    private int stopPos1; // First lucky draw stop position
    private int stopPos2; // Second lucky draw stop position
    private int luckyFlag; // 1 when a lucky draw is running

    private Handler statusHdl;
    private Runnable statusRunnable;

    /**
     * Countdown timer
     */
    class BlinkTimer extends CountDownTimer {

        int tickCount;

        protected BlinkTimer() {
            super(0, 0);
        }

        @Override
        public void onFinish() {

            tickCount = 0;
        }

        @Override
        public void onTick(long arg0) {

            // Even and odd ticks take different branches, so the blink alternates on every tick.
            if (tickCount % 2 == 0) {
            } else {
            }
            tickCount++;
        }
    }

    public enum ChatConnState {
        // initialize value
        CHAT_CONN_UNKOWN,

        // in connecting progress
        CHAT_CONN_CONNECTING,

        // connect success
        CHAT_CONN_SUCCESS,

        // connect failed
        CHAT_CONN_FAILED,

        // connect timeout
        CHAT_CONN_TIMEOUT
    }

    /**
     * Fruit data callback processing
     *
     * @param data
     * @param arg1  0: initial load, 1: direct refresh, 2: after an exchange request
     */
    private void notifyFruit(String data, int arg1) {
        try {
            JSONObject response = new JSONObject(data);
            // A "code" field that is not numeric throws NumberFormatException. It is caught below,
            // and the update is skipped.
            int code = Integer.valueOf(response.getString("code")).intValue();//200-Success
            if (code == 200) {
                JSONObject dataJson = response.getJSONObject("data");
                JSONArray jarray = dataJson.getJSONArray("gifts");
                // The virtual currency is stored and shown before the gift list is parsed. A
                // malformed gift entry still leaves the balance updated.
                mRoomData.virtualCurrency = dataJson.getLong("virtualCurrency");
                if (tvFruitMoney != null) {
                    tvFruitMoney.setText("" + mRoomData.virtualCurrency);
                }
                if (tv_coins_num != null) {
                    tv_coins_num.setText("" + mRoomData.virtualCurrency);
                }
                int length = jarray.length();
                int lastSize = flist.size();
                int fruitId;
                int fruitNum;
                int price;
                // flistTemp keeps the previous list, taken before flist is cleared. isFruitSame
                // compares the new list against this copy.
                flistTemp = new ArrayList<FruitItem>();
                for (int i = 0; i < flist.size(); i++) {
                    flistTemp.add(flist.get(i));
                }
                flist.clear();
                for (int i = 0; i < length; i++) {
                    JSONObject objitem = jarray.getJSONObject(i);
                    fruitId = objitem.getInt("gift_sn");
                    fruitNum = objitem.getInt("gift_num");
                    price = objitem.getInt("price");
                    DebugLog.debug("IvpFruitActivity", "fruitId>>" + fruitId + "fruitNum>>" + fruitNum);
                    // Fruits with a count of 0 or less are dropped, so flist indexes match only
                    // the items that are shown.
                    if (fruitNum > 0) {
                        FruitItem fruitItem = new FruitItem();
                        fruitItem.setId(fruitId);
                        fruitItem.setNum(fruitNum);
                        fruitItem.setPrice(price);
                        int fruitIndex = flist.size();
                        flist.add(fruitItem);
                    }
                }
                // Initialize fruit View
                initFruitGiftView();

                DebugLog.error("IvpFruitActivity", "arg1>>" + arg1);
                boolean chickSame = isFruitSame();
                // A change in the number of fruit kinds shifts every grid index, so the old
                // selection (mFruitId) can point to a different fruit. It is cleared along with
                // its preview. A lastSize of 0 means the first load, which has no selection to
                // clear.
                if (lastSize != 0 && lastSize != flist.size()) {
                    fruitItemAdapter.notifyDataSetChanged();
                    mFruitId = -1;
                    if (mFruitPreView != null) {
                        mFruitPreView.setVisibility(View.GONE);
                        mFruitPreView = null;
                    }
                }
                // Only refresh the count in place when the selected fruit is still the same
                // after an exchange request
                else if (!isFruitShow || mFruitId < 0 || mFruitId >= flist.size()
                        || flist.get(mFruitId).getNum() <= 1 || !chickSame || arg1 != 2) {
                    if (isFruitShow) {
                        if (arg1 == 1) {
                            fruitItemAdapter.notifyDataSetChanged();
                            mFruitId = -1;
                            if (mFruitPreView != null) {
                                mFruitPreView.setVisibility(View.GONE);
                                mFruitPreView = null;
                            }
                        } else if (arg1 == 0) {
                            if (isFirstShowFruit) {
                                fruitItemAdapter.notifyDataSetChanged();
                                isFirstShowFruit = false;
                            }
                        }
                    }
                } else {
                    // Refresh the number of the selected fruit after a 500ms delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mFruitId >= 0) {
                                View v = gvFruit.getChildAt(mFruitId);
                                if (v != null) {
                                    TextView tv_num = (TextView) v.findViewById(R.id.tv_num);
                                    // flist may have shrunk during the 500ms delay, so the index
                                    // is checked again.
                                    if (mFruitId < flist.size()) {
                                        FruitItem fm = flist.get(mFruitId);
                                        if (fm != null) {
                                            tv_num.setText("x " + fm.getNum());
                                        }
                                    }
                                }
                            }
                        }
                    }, 500);
                }
                // The empty tip and the grid are switched only on the first load, or on a direct
                // refresh while the panel is open. Refreshes after an exchange keep the current
                // layout.
                if (arg1 == 0 || (arg1 == 1 && isFruitShow)) {
                    if (flist.size() == 0) {
                        tvFruitTip.setVisibility(View.VISIBLE);
                        gvFruit.setVisibility(View.GONE);
                    } else {
                        tvFruitTip.setVisibility(View.GONE);
                        gvFruit.setVisibility(View.VISIBLE);
                    }
                }
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Response to the operation after the right sliding menu
     *
     * @param option
     */
    // Audience panel
    private void onUserInfoAction(int option) {
        switch (option) {
            case 8001:
                // A negative userId means a visitor who has not logged in. Visitors get the login
                // prompt instead of the action.
                if (mRoomData.userId < 0) {
                    showLoginPromptDlg(2333);
                } else {
                    mAudienceView.resetSelection();
                }
                break;
            case 8002:
                if (mIsEmoShow) {
                    mIsEmoShow = false;
                    mLlToolbarEmoflipView.setVisibility(View.GONE);
                }
                // The keyboard and emotion panel are closed first, so the fruit panel is not
                // covered.
                qv_imm.hideSoftInputFromWindow(mEdtToolbarInput.getWindowToken(), 0);
                mbShowInput = false;
                showFruitGiftView();
                mAudienceView.resetSelection();
                break;
            case 8003:
                if (mRoomData.userId < 0) {
                    showLoginPromptDlg(2333);
                } else {
                    addChatUser(mRoomData.selectedAudience);
                    talkWithUser(false, 0);
                    mAudienceView.resetSelection();
                    bTalk2All = false;
                    mIvClearContent.setVisibility(View.VISIBLE);
                    mEdtToolbarInput.setHint(getString(R.string.ivp_chatroom_chat_to, mRoomData.selectedAudience.getName()));
                }
                break;
            case 8004:
                if (mRoomData.userId < 0) {
                    showLoginPromptDlg(2333);
                } else {
                    // Whispering needs rich level 8 or higher, or vip 2 or higher.
                    if (CommonData.getUserInfo(mActivity).richLevel < 8
                            && CommonData.getUserInfo(mActivity).vip < 2) {
                        showToast(R.string.imi_const_tip_whisper_limited);
                    } else {
                        addChatUser(mRoomData.selectedAudience);
                        talkWithUser(true, 1);
                        mAudienceView.resetSelection();

                        String shortenName = RewardUtils.shortenText(mRoomData.selectedAudience.getName());
                        bTalk2All = false;
                        mIvClearContent.setVisibility(View.VISIBLE);
                        mEdtToolbarInput
                                .setHint(getString(R.string.ivp_chatroom_whisper_to, shortenName));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Is currently in silence or not (true, current is gagged, you need to wait)
     *
     * @return
     */
    // Is proShutup Banned
    private boolean proShutUp() {
        boolean passed = true;
        // shutUpTime is the moment the gag began. The gag lasts while less than
        // RoomData.shutUpDuration has passed.
        long lastShutUp = System.currentTimeMillis() - mRoomData.shutUpTime;
        if (lastShutUp < RoomData.shutUpDuration) {
            passed = true;
        } else {
            // gag period is over, reset
            mActivity.getSharedPreferences("shutupProfile", 0).edit().remove(mRoomData.shutUpKey).commit();
            mRoomData.isShutUp = false;
            passed = false;
        }
        return passed;
    }

    /**
     * Sending message
     *
     * message sending
     */
    private void qv_sendMsg(String msg) {
        int fi = 0;
        String fn = "";
        int fiLevel = 0;
        int fiAuth = 0;
        int fiVip = 0;

        if (mRoomData.chatUser == null) {
            return;
        }
        int ti = mRoomData.chatUser.getId();
        String tn = mRoomData.chatUser.getNickname();

        int tiAuth = 0;
        if (ti == mHostId) {
            tiAuth = 1;
        }
        // The receiver's level field follows the same rule: the host's host level, anyone else's
        // rich level.
        int tiLevel = ti == mHostId ? mRoomData.chatUser.getLevel() : mRoomData.chatUser.getRichLevel();
        int tiVip = mRoomData.chatUser.getVip();
        fi = CommonData.getUserInfo(mActivity).uid;
        fn = CommonData.getUserInfo(mActivity).nickName;
        // Hosts send their host level, other users their rich level
        fiAuth = CommonData.getUserInfo(mActivity).authen;
        fiVip = CommonData.getUserInfo(mActivity).vip;
        // fiAuth 1 marks the sender as a host.
        fiLevel = fiAuth == 1 ? CommonData.getUserInfo(mActivity).level : CommonData.getUserInfo(mActivity).richLevel;

        DebugLog.debug("IvpFruitActivity", "==> qv_sendMsg");
        if (!mRoomData.isChatConnected) {
            showToast(getString(R.string.imi_toast_common_connecting_server));
            return;
        }

        if (fi < 0) {
            showToast(getString(R.string.imi_const_tip_traveler_nottalk));
            return;
        }

        if ("".equals(msg)) {
            showToast(getString(R.string.imi_const_tip_talk_msg_notempty));
            return;
        }

        if (mRoomData.isShutUp) {
            if (proShutUp()) {
                // the user is gagged
                showToast(getString(R.string.imi_const_tip_nottalk_five_minute));
                return;
            }
        }

        if (ti == fi) {
            showToast(getString(R.string.imi_const_tip_nottakl_to_yourself));
            return;
        }

        int type = 0;
        int act = 0;

        // whisper messages use type 3
        if (mRoomData.isWhisper) {
            act = 0;
            type = 3;
        } else {
            // A public message with a positive target id (act 1) is addressed to that user. Id 0,
            // set by resetChatUser, means everyone.
            if (ti > 0) {
                act = 1;
            }
            type = 2;
        }

        mRoomData.sentMsgCount++;

        // The client tip is appended to the 1st, 11th, 21st... message, because the count is
        // incremented just before this check.
        if (mRoomData.sentMsgCount % 10 == 1) {
            // Channel types below 2 use the first web address, all others the second.
            if (CommonData.getDivideInfo(mActivity) < 2) {
                String webName = getString(R.string.imi_imifun_netaddress);
                msg = msg + getString(R.string.imi_msg_send_from_android_tip, webName);
            } else {
                String webName = getString(R.string.imi_imifun_netaddress_2);
                msg = msg + getString(R.string.imi_msg_send_from_android_tip, webName);
            }
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("type", type);

            obj.put("act", act);

            obj.put("msg", URLEncoder.encode(msg));
            obj.put("timestamp", sdf.format(new Date()));

            obj.put("ti", ti);
            obj.put("tn", UnicodeUtils.escapeUnicode(tn));

            obj.put("fi", fi);
            obj.put("fn", UnicodeUtils.escapeUnicode(fn));

            obj.put("tiLevel", tiLevel);
            obj.put("tiVip", tiVip);
            obj.put("tiAuth", tiAuth);
            obj.put("fiLevel", fiLevel);
            obj.put("fiAuth", fiAuth);
            obj.put("fiVip", fiVip);

            obj.put("code", 0);
            obj.put("info", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json = obj.toString();

        DebugLog.debug("IvpFruitActivity", json);

        // The send is dropped if the activity is finishing, even after all checks have passed.
        if (mActivity.isFinishing()) {
            return;
        }
        DebugLog.info("IvpFruitActivity", "==> ivp_rtmp_sendmsg...");
        // chatfms_handle and bchatfmsReleasing are read under lock, so a send cannot use a handle
        // that is being released.
        synchronized (lock) {
            if (chatfms_handle == 0 || bchatfmsReleasing) {
                DebugLog.error("IvpFruitActivity", String
                        .format("==> ivp_rtmp_sendmsg failed: hd=%d bchatRel=%s", chatfms_handle, bchatfmsReleasing ? "true" : "false"));
                return;
            }
            RtmpWrapper.ivp_rtmp_sendmsg(chatfms_handle, json, "public");
        }
    }

    /**
     * Show input box
     */
    private void qv_showInput() {
        mbShowInput = true;
        mEdtToolbarInput.setFocusable(true);
        qv_imm.showSoftInput(mEdtToolbarInput, 2);

        // set the msg view visiable
        if (mMsgShowingWebView != null) {
            mMsgShowingWebView.setVisibility(View.VISIBLE);
        }
        // Only publicWebView is checked, so privateWebView must be set whenever it is.
        if (mRoomData != null && mRoomData.publicWebView != null) {
            mRoomData.publicWebView.setVisibility(View.GONE);
            mRoomData.privateWebView.setVisibility(View.GONE);
        }
    }

    /**
     * Send account login chat room commands
     *
     * send enter room
     */
    private void reqEnterChatroom(int uid) {
        mRoomData.roomKey = "9002-5-7a6eebe372d7b89d118556ee2e46c0d3";
        // If the enter request cannot be started, the chat room is exited at once instead of
        // waiting for a reply.
        if (!CommonData.sendGiftRequest(mActivity.getApplicationContext(), mRoomData.userId, mRoomData.roomKey, "", "0",
                CommonData.getUserInfo(mActivity).sessionId, 1, mRoomData, mEnterRoomHandler)) {
            doChatroomExit();
        }
    }

    /**
     * Reset the chat object
     */
    private void resetChatUser() {
        // Resetting to id 0 with the "all people" name makes the next message public. See the ti >
        // 0 check in qv_sendMsg.
        if (mRoomData.chatUser != null) {
            mRoomData.chatUser.setId(0);
            mRoomData.chatUser.setNickname(getString(R.string.imi_const_allpeople));
            mRoomData.chatUser.setLevel(0);
            mRoomData.chatUser.setRichLevel(0);
            mRoomData.chatUser.setVip(0);
        }
    }

    /**
     * Click button to send fruit
     */
    private void sendFruit() {
        if (mFruitId < 0) {
            showToast(getString(R.string.toast_fruit_exchange_gift_tip));
        } else {
            String str_fruitNum = etFruitNum.getText().toString();
            // An empty field, "0" and non-numeric text are rejected before the request is built.
            // Other values, such as ones larger than the stock, go to the server unchanged.
            if (!isNumeric(str_fruitNum) || (str_fruitNum.equals("")) || (str_fruitNum.equals("0"))) {
                showToast(getString(R.string.toast_fruit_input_num_tip));
                return;
            }

            if (mFruitId >= 0) {
                // The url holds userSecretKey, so it must never be logged in full.
                String url = ProtocolUtils.getUrl(304) + "?callback=mobile"
                        + "&userId=" + mRoomData.userId + "&hostId=" + 9002 + "&userSecretKey="
                        + mRoomData.userSecretKey + "&giftId=" + flist.get(mFruitId).getId() + "&nums=" + str_fruitNum;
                // The url holds the user's secret key, so only the request parameters are logged
                DebugLog.info("IvpFruitActivity", "AAA sendFruit giftExchange giftId: " + flist.get(mFruitId).getId()
                        + " nums: " + str_fruitNum);
                RequestSender.getInstance(this).setUrl(url).sendRequest(new RequestSender.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        DebugLog.info("IvpFruitActivity", "AAA giftExchange result: " + response.toString());
                        if (response.optInt("result") == 1) {
                            showToast(mActivity.getString(R.string.toast_fruit_exchagne_success));

                            // what 2 with arg1 2 asks the warehouse handler to reload fruit data
                            // "after an exchange" (notifyFruit arg1 2). The 200ms delay comes
                            // before that reload.
                            Message msg = new Message();
                            msg.what = 2;
                            msg.arg1 = 2;
                            mWarehouseHandler.sendMessageDelayed(msg, 200);
                        }
                    }
                });
            }
        }
    }

    /**
     * Betting display status
     *
     * @param status
     * @param fruitId
     */
    private void showBetStatus(int status, int fruitId) {

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tvBetStatus
                .getLayoutParams();
        // Each status code sets its own label width, text and color. Codes not listed here show
        // the system-failure text.
        if (status == 1) {
            layoutParams.width = (int) (CommonData.minScale * 140);
            tvBetStatus.setLayoutParams(layoutParams);

            tvBetStatus.setTextColor(Color.WHITE);
            tvBetStatus.setText(FruitGameHelper.getFruitName(fruitId) + " " + getString(R.string.imi_fruit_bet_success));
        } else if (status == -7) {
            layoutParams.width = (int) (CommonData.minScale * 220);
            tvBetStatus.setLayoutParams(layoutParams);

            tvBetStatus.setTextColor(Color.RED);
            tvBetStatus.setText(getString(R.string.imi_fruit_not_betting));
        } else if (status == -14) {
            layoutParams.width = (int) (CommonData.minScale * 200);
            tvBetStatus.setLayoutParams(layoutParams);

            tvBetStatus.setTextColor(Color.WHITE);
            tvBetStatus.setText(getString(R.string.imi_fruit_bet_again));
        } else if (status == -13 || status == -999) {
            layoutParams.width = (int) (CommonData.minScale * 200);
            tvBetStatus.setLayoutParams(layoutParams);

            tvBetStatus.setTextColor(Color.RED);
            tvBetStatus
                    .setText(FruitGameHelper.getFruitName(fruitId) + " " + getString(R.string.imi_fruit_bet_failed));
        } else {
            layoutParams.width = (int) (CommonData.minScale * 140);
            tvBetStatus.setLayoutParams(layoutParams);

            tvBetStatus.setTextColor(Color.WHITE);
            tvBetStatus.setText(R.string.imi_fruit_bet_failed_system);
        }
        tvBetStatus.setVisibility(View.VISIBLE);

        // Only one hide task is pending at a time. A new status restarts the 1s timer instead of
        // letting an older task hide it early.
        if (statusRunnable != null) {
            statusHdl.removeCallbacks(statusRunnable);
        }
        statusRunnable = new Runnable() {
            @Override
            public void run() {
                tvBetStatus.setVisibility(View.INVISIBLE);
                statusRunnable = null;
            }
        };
        statusHdl.postDelayed(statusRunnable, 1000);
    }

    /**
     * For users to choose their favorite fruit gift view
     * Show gift panel above input panel
     */
    private void showFruitGiftView() {
        initFruitGiftView();
        fruitGiftView.setVisibility(View.VISIBLE);
        isFruitShow = true;
        // The panel is shown before the data arrives. notifyFruit (arg1 0) then fills the grid and
        // picks either the tip or the grid.
        getFruitData(0);

    }

    private void talkWithUser(boolean isWhisper, int tab_page) {
        DebugLog.debug("IvpFruitActivity", "talkWithUser" + isWhisper);
        changeTab(tab_page);

        if (mIsEmoShow) {
            hideInputEmotion();
        }

        if (isWhisper) {
            mRoomData.isWhisper = true;
        } else {
            mRoomData.isWhisper = false;
        }
    }

    /**
     * Switch the state of private panel and public panel
     */
    private void togglePrivateOrPublicPanel() {
        // Page 0 shows the public panel, so the page script is told false, and true for any other
        // page.
        if (mViewPager.getCurrentItem() == 0) {
            mMsgShowingWebView.loadUrl("javascript:togglePrivateOrPublicPanel(false)");
        } else {
            mMsgShowingWebView.loadUrl("javascript:togglePrivateOrPublicPanel(true)");
        }
    }

    /**
     * Automatically exchanges every gift in giftList unless the activity is stopped
     */
    @Override
    public void OnFruitExchange() {
        // No auto-exchange runs while the activity is stopped. giftList must be non-null when this
        // is called.
        if (!bOnStop) {
            for (HashMap<String, Integer> map : giftList) {
                giftAutoExchange(map);
            }
        }
    }

    /**
     * Refresh fruit information immediately
     */
    @Override
    public void OnFruitUpdate() {
        // Setting isFirstShowFruit while the panel is hidden makes the next initial load (arg1 0)
        // refresh the grid once.
        if (!isFruitShow) {
            isFirstShowFruit = true;
        }
        getFruitData(1);
    }

    /**
     * Add js (here not only add JS but also some settings for the WebView)
     */
    @Override
    public void addJs(WebView webView, int count) {
        // The page reaches this activity's methods through the "android" JS name.
        webView.addJavascriptInterface(this, "android");
        webView.setOnTouchListener(tabTouchListener);

        // Index 0 is the public message view and 1 the private one. Other indexes are not stored.
        switch (count) {
            case 0:
                mRoomData.publicWebView = webView;
                break;
            case 1:
                mRoomData.privateWebView = webView;
                break;
            default:

                break;
        }
    }

    /**
     * Calculate the number of steps
     */
    public void calLeftSteps() {

        // The dish has 18 positions and currentPos only grows, so it is reduced mod 18 here.
        // Example: currentPos 40 (position 4) and stopPos0 10 give 6 steps; stopPos0 2 gives 18 -
        // (4 - 2) = 16 steps, wrapping past position 17.
        if (stopPos0 >= currentPos % 18) {
            leftSteps = stopPos0 - currentPos % 18;
        } else {
            leftSteps = 18 - (currentPos % 18 - stopPos0);
        }
        DebugLog.info("IvpFruitActivity", "000 leftSteps: " + leftSteps);

        // With a lucky draw the main dish gets no extra turns, so leftSteps stays under 18.
        if (luckyFlag == 1) {

            // Lucky draw steps count backwards, from stopPos0 down to stopPos1, wrapping through
            // 0. Example: stopPos0 3, stopPos1 15 gives 3 + 18 - 15 = 6.
            if (stopPos1 <= stopPos0) {
                leftLuckySteps1 = stopPos0 - stopPos1;
            } else {
                leftLuckySteps1 = stopPos0 + 18 - stopPos1;
            }

            // The second lucky leg counts the same way, from stopPos1 down to stopPos2. Equal
            // positions give 0 steps, not a full turn.
            if (stopPos2 <= stopPos1) {
                leftLuckySteps2 = stopPos1 - stopPos2;
            } else {
                leftLuckySteps2 = stopPos1 + 18 - stopPos2;
            }

            // The lucky marker starts where the main dish stops.
            currentLuckyPos = stopPos0;
            DebugLog.info("IvpFruitActivity", "leftLuckySteps1: " + leftLuckySteps1);
            DebugLog.info("IvpFruitActivity", "leftLuckySteps2: " + leftLuckySteps2);

        } else {
            // Without a lucky draw the dish runs two extra full turns (36 = 2 x 18) before
            // stopping, so the spin never ends after only a few steps.
            leftSteps += 36;
        }

        DebugLog.info("IvpFruitActivity", "111 currentPos: " + currentPos % 18);
        DebugLog.info("IvpFruitActivity", "111 leftSteps: " + leftSteps);
    }

}
