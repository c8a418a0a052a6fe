package com.welvidor.natives.zcommon.mobilegame;

import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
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
import com.welvidor.natives.zcommon.chatroom.RoomMessageHandler;
import com.welvidor.natives.zcommon.chatroom.listener.JsInjector;
import com.welvidor.natives.zcommon.entity.RoomAudienceInfo;
import com.welvidor.natives.zcommon.entity.RoomUserInfo;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.widget.ClearEditText;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

public class IvpFruitActivity extends BaseActivity2 implements
        ViewPager.OnPageChangeListener,
        View.OnClickListener,
        RtmpWrapper.ChatFmsConnListener,
        RtmpWrapper.ChatServiceListener,
        RequestSender.ResponseListener,
        PrivateMessageListener,
        JsInjector,
        RoomMessageHandler.FruitListener {

    private static String mRoomId;
    private RoomMessageHandler mRoomRecvMsg;
    private BaseActivity2 mActivity;
    private WebView mMsgShowingWebView;
    private LinearLayout mLlToolbarEmoflipView;
    private ClearEditText mEdtToolbarInput;
    private RoomData mRoomData;

    private ImageView gameTextDesc;
    private ImageView p0;
    private ImageView p12;
    private ImageView p15;
    private ImageView p3;
    private ImageView p5;
    private ImageView p9;
    private ImageView[] pIvs;

    private LinearLayout ll_bet_bg;
    private LinearLayout ll_bet_choose;

    private ImageView iv_guide_bg;
    private ImageView iv_guide_bet;
    private ImageView iv_guide_bet_hand;

    private ImageButton[] iBtns;
    private ImageButton[] ivCoins;


    class BlinkTimer extends CountDownTimer {
        int tickCount;

        /**
         * Duration and interval are both 0.
         */
        protected BlinkTimer() {
            super(0, 0);
        }

        @Override
        public void onFinish() {
            tickCount = 0;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // tickCount alternates the phase between 0 and 1 on each tick. onFinish resets the
            // count, so the next run starts again at phase 0.
            int phase = tickCount % 2;
            tickCount++;
        }
    }


    private byte[] lock = new byte[0];
    private int chatfms_handle = 0;
    private boolean bchatfmsReleasing = false;
    private Thread mchatfmsThread = null;

    private boolean mIsEmoShow;
    private boolean isFruitShow;
    private View fruitGiftView;
    private ArrayList<FruitItem> flist;
    private View mFruitPreView;
    private int mFruitId;
    private FruitAdapter fruitItemAdapter;
    private View.OnClickListener fruitListener;
    private RelativeLayout rl_close;
    private TextView tvFruitMoney, tvFruitCharge, tvFruitTip;
    private EditText etFruitNum;
    private Button btnFruit;
    private GridView gvFruit;
    private Handler mWarehouseHandler;
    private Handler updateGiftBalancehandler;

    private boolean bAcceptBet;
    private int curBetId;
    private int curBetCoin;
    private int BET_VIPLEVEL_LIMIT;


    public enum ChatConnState {
        CHAT_CONN_UNKOWN, CHAT_CONN_CONNECTING, CHAT_CONN_SUCCESS, CHAT_CONN_FAILED, CHAT_CONN_TIMEOUT
    }

    /**
     * The default chat target has id 0 and every level set to 0, with its name taken from a string
     * resource.
     */
    private void initChatUser() {
        mRoomData.chatUser = new RoomUserInfo();
        mRoomData.chatUser.setId(0);
        mRoomData.chatUser.setNickname(getString(R.string.imi_const_allpeople));
        mRoomData.chatUser.setLevel(0);
        mRoomData.chatUser.setRichLevel(0);
        mRoomData.chatUser.setVip(0);
    }

    /**
     * Does nothing if initChatUser has not run yet. Otherwise it overwrites the existing target's
     * fields in place instead of replacing the object.
     */
    private void addChatUser(RoomAudienceInfo audience) {
        if (mRoomData.chatUser != null) {
            mRoomData.chatUser.setId(audience.getId());
            mRoomData.chatUser.setNickname(audience.getName());
            mRoomData.chatUser.setLevel(audience.getLevel());
            mRoomData.chatUser.setRichLevel(audience.getRichLevel());
            mRoomData.chatUser.setVip(audience.getVip());
        }
    }

    /**
     * Both listeners are cleared before the connection is released, so no chat callback reaches
     * this activity while it is finishing.
     */
    private void doChatroomExit() {
        DebugLog.debug("IvpFruitActivity", "==> doChatroomExit()");
        RtmpWrapper.setChatFmsConnListener(null);
        RtmpWrapper.setChatServiceListener(null);
        dochatFmsRel();
        setResult(RESULT_OK);
        finish();
    }

    private void dochatFmsGet() {
        DebugLog.info("chatfms", "==> dochatFmsGet...");
        // The handle and release flag are read under lock, so a stream-info request is only made
        // with a nonzero handle that is not being released.
        synchronized (lock) {
            if (chatfms_handle != 0 && bchatfmsReleasing == false) {
                RtmpWrapper.ivp_rtmp_getstreaminfo(chatfms_handle,
                        CommonData.getUserInfo(mActivity).uid);
            } else {
                DebugLog.error("chatfms",
                        String.format(
                                "==> dochatFmsGet failed: hd=%d bchatRel=%s",
                                chatfms_handle,
                                bchatfmsReleasing ? "true" : "false"));
            }
        }
    }

    /**
     * Setting the releasing flag makes any later dochatFmsGet log an error and skip the request.
     * The handle is reset to 0, which dochatFmsGet treats as no connection.
     */
    private void dochatFmsRel() {
        bchatfmsReleasing = true;
        mchatfmsThread = null;
        chatfms_handle = 0;
    }

    /**
     * The notice is shown only when it is non-empty. privateNotice must not be null.
     */
    private void doshowPriNotice() {
        if (mRoomData.privateNotice.isEmpty() == false) {
            mRoomRecvMsg.showPrivateNotice(mRoomData.privateNotice, 0,
                    mRoomData.hostId, mRoomData.hostName,
                    CommonData.getUserInfo(mActivity).uid,
                    CommonData.getUserInfo(mActivity).nickName);
        }
    }


    private void initFruitGiftView() {
        // The panel is inflated and added to the content only once. Later calls reuse the same
        // view, adapter and listeners.
        if (fruitGiftView == null) {
            fruitGiftView = LayoutInflater.from(mActivity).inflate(
                    R.layout.ivp_common_fruit_panel, null);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // The panel is 210 dp tall and its bottom edge sits 20 dp above the screen bottom.
            // With density 2 and screenHeight 1920: height 420 px, topMargin 1920 - 420 - 40 =
            // 1460.
            lp.height = (int) (210 * CommonData.minScale);
            lp.topMargin = (int) (CommonData.retryCount - lp.height - 20 * CommonData.minScale);

            DebugLog.debug("IvpFruitActivity", "lp.topMargin>>" + lp.topMargin);
            mActivity.addContentView(fruitGiftView, lp);
            fruitGiftView.setVisibility(View.GONE);
            fruitGiftView.findViewById(R.id.ll_bottomBar).setOnClickListener(fruitListener);

            tvFruitMoney = (TextView) fruitGiftView.findViewById(R.id.tv_MyAmount);
            etFruitNum = (EditText) fruitGiftView.findViewById(R.id.et_giftNum);
            // The gift count field starts at 10.
            etFruitNum.setText("10");
            tvFruitCharge = (TextView) fruitGiftView.findViewById(R.id.tv_charge);
            tvFruitCharge.setOnClickListener(fruitListener);
            btnFruit = (Button) fruitGiftView.findViewById(R.id.btn_send);
            btnFruit.setOnClickListener(fruitListener);
            tvFruitTip = (TextView) fruitGiftView.findViewById(R.id.tv_noTip);
            rl_close = (RelativeLayout) fruitGiftView.findViewById(R.id.rl_close);
            rl_close.setOnClickListener(fruitListener);
            fruitItemAdapter = new FruitAdapter(mActivity, flist);
            gvFruit = (GridView) fruitGiftView.findViewById(R.id.gv_fruit);
            gvFruit.setAdapter(fruitItemAdapter);
            gvFruit.setSelector(new ColorDrawable(0));
            gvFruit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping the already selected item does nothing. Otherwise the new item's
                    // marker is shown and the previous one hidden, so at most one marker is
                    // visible.
                    if (position != mFruitId) {
                        mFruitId = position;
                        View ghsv = view.findViewById(R.id.iv_giftselect);
                        ghsv.setVisibility(View.VISIBLE);
                        if (mFruitPreView != null) {
                            mFruitPreView.setVisibility(View.GONE);
                        }
                        mFruitPreView = ghsv;
                    }
                }
            });
        }
    }


    private void hideInputEmotion() {
        mIsEmoShow = false;
        mLlToolbarEmoflipView.setVisibility(View.GONE);
    }

    /**
     * Returns true only when the message web view was visible and has now been hidden. In that
     * case the chat list and toolbar are shown again and input focus is cleared.
     */
    private boolean hideShowingMsgWebView() {
        boolean ret = false;

        if (mMsgShowingWebView.getVisibility() == View.VISIBLE) {

            mEdtToolbarInput.clearFocus();
            mMsgShowingWebView.setVisibility(View.GONE);
            mRoomData.chatListView.setVisibility(View.VISIBLE);
            mRoomData.toolbarView.setVisibility(View.VISIBLE);

            ret = true;
        }

        return ret;
    }

    /**
     * The flag is cleared even if the panel was never created.
     */
    private void hideFruitGiftView() {
        isFruitShow = false;

        if (fruitGiftView != null) {
            fruitGiftView.setVisibility(View.GONE);
        }
    }


    private Handler mFruitHandler;

    /**
     * One Message is created before the request and filled in the callback: what=-1 for an empty
     * response, or what=0 with the JSON text in obj.
     */
    private void initFruitRequest() {
        final Message msg = new Message();
        HashMap<String, String> maps = new HashMap<>();
        maps.put("roomId", mRoomId);
        maps.put("userId", String.valueOf(mRoomData.userId));
        maps.put("userSecretKey", mRoomData.userSecretKey);
        RequestSender.getInstance(this)
                .setUrl(ProtocolUtils.webApiUrl(300))
                .setParams(maps)
                .sendRequest(new RequestSender.ResponseCallback() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        String result = response.toString();
                        if (TextUtils.isEmpty(result)) {
                            msg.what = -1;
                            mFruitHandler.sendMessage(msg);
                        } else {
                            msg.what = 0;
                            msg.obj = result;
                            mFruitHandler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * pos is passed back in arg1 so the handler knows which item the list was requested for. An
     * empty response sends what=0 with no data; otherwise what=1 carries the raw JSON text in obj.
     */
    private void getFruitData(final int pos) {
        JSONObject object;
        object = ProtocolUtils.buildFruitListParams(mRoomData.userId);
        DebugLog.info("IvpFruitActivity", "1004 fruit getFruitData req: " + object.toString());
        RequestSender.getInstance(this)
                .setUrl(ProtocolUtils.protocolUrl(1100))
                .setBody(object.toString())
                .sendRequest(new RequestSender.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String result = response.toString();
                        DebugLog.info("IvpFruitActivity", "AAA getFruitData result: " + result);
                        if (TextUtils.isEmpty(result)) {

                            mWarehouseHandler
                                    .sendEmptyMessage(0);
                            return;
                        }else {
                            Message message=new Message();
                            message.what=1;
                            message.obj=result;
                            message.arg1=pos;
                            mWarehouseHandler
                                    .sendMessage(message);
                        }
                    }
                });
    }

    /**
     * The map must contain both "giftId" and "nums". A missing key unboxes null and throws.
     */
    private void giftAutoExchange(HashMap<String,Integer> map){
        int giftId=map.get("giftId");
        int nums=map.get("nums");
        String url = ProtocolUtils.webApiUrl(304)
                + "?callback=mobile"
                + "&userId=" + mRoomData.userId
                + "&hostId=" + 9002
                + "&userSecretKey=" + mRoomData.userSecretKey
                + "&giftId=" + giftId
                + "&nums=" +nums;
        // the url carries the user's secret key, so only the gift fields are logged
        DebugLog.info("IvpFruitActivity", "AAA giftAutoExchange giftId: " + giftId + ", nums: " + nums);
        RequestSender.getInstance(this).setUrl(url)
                .sendRequest(new RequestSender.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        DebugLog.info("IvpFruitActivity", "AAA giftAutoExchange result: " + response.toString());
                        // Only result 1 triggers the follow-up. Message what=2, arg1=1 is posted
                        // to mWarehouseHandler after 200 ms. Any other result is only logged.
                        if (response.optInt("result") == 1) {
                            Message message=new Message();
                            message.what=2;
                            message.arg1=1;
                            mWarehouseHandler.sendMessageDelayed(message,200);
                        }
                    }
                });
    }

    /**
     * The request is built and sent from a new background thread.
     */
    private void getMoney(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject postData=ProtocolUtils.buildBalanceParams(mRoomData.userId);
                DebugLog.info("IvpFruitActivity", "BBB getRemain post obj::" + postData.toString());
                RequestSender.getInstance(IvpFruitActivity.this)
                        .setUrl(ProtocolUtils.protocolUrl(1033))
                        .setBody(postData.toString())
                        .sendRequest(new RequestSender.ResponseCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                DebugLog.info("IvpFruitActivity", "AAA getMoney result: " + response.toString());
                                // Only code 200 updates the balance from "jdnumber" and asks
                                // updateGiftBalancehandler to refresh. Every other code leaves the
                                // balance unchanged without notice.
                                switch (response.optInt("code")) {
                                    case 200:
                                        mRoomData.balance=response.optLong("jdnumber");
                                        updateGiftBalancehandler.sendEmptyMessage(0);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });


            }
        }).start();
    }


    private void initBetCoinsListener(){
        for (ImageButton ibtn : ivCoins){
            // The coin is chosen by the clicked view's id, 0 to 3, not by its position in ivCoins.
            // Any other id sets no coin but still closes the panel and sends a bet with the
            // previous curBetCoin.
            ibtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (v.getId()==0){
                        ivCoins[0].setBackgroundResource(R.drawable.ivp_game_fruit_bet1_press);
                        curBetCoin=1000;
                    }else if (v.getId()==1){
                        ivCoins[1].setBackgroundResource(R.drawable.ivp_game_fruit_bet2_press);
                        curBetCoin=5000;
                    }else if (v.getId()==2){
                        ivCoins[2].setBackgroundResource(R.drawable.ivp_game_fruit_bet3_press);
                        curBetCoin=10000;
                    }else if (v.getId()==3){
                        // The largest coin needs a VIP level strictly above BET_VIPLEVEL_LIMIT.
                        // With a limit of 3, level 3 is refused and level 4 is allowed. The early
                        // return keeps the bet panel open and sends no request.
                        if (CommonData.getUserInfo(mActivity).vip <=BET_VIPLEVEL_LIMIT){
                            showToast(R.string.imi_fruit_bet_10w_failed);
                            return;
                        }
                        ivCoins[3].setBackgroundResource(R.drawable.ivp_game_fruit_bet4_press);
                        curBetCoin=100000;
                    }
                    // The chooser is hidden only after a coin has been accepted, and then the bet
                    // request goes out.
                    ll_bet_bg.setVisibility(View.INVISIBLE);
                    ll_bet_choose.setVisibility(View.INVISIBLE);
                    gameTextDesc.setBackgroundResource(R.drawable.ivp_game_fruit_click);
                    userBetRequest();
                }
            });
        }
    }

    /**
     * Only buttons whose index is not in this list get a touch listener, so among 0 to 17 only 0,
     * 3, 5, 9, 12 and 15 react to touches; indexes 18 and up are not filtered here.
     */
    private void initIbtnLisener(final int i){
        if (i==1 || i==7 || i==10 || i==14 || i==16
                || i==2 || i==4 || i==6 || i==8 || i==11
                || i==13 || i==17){
            return;
        }

        // The listener returns false, so the touch is never consumed and the button's own press
        // and click handling still runs. It does nothing while bAcceptBet is false.
        iBtns[i].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (bAcceptBet){
                    ll_bet_bg.setVisibility(View.VISIBLE);
                    ll_bet_choose.setVisibility(View.VISIBLE);
                    // All indicators are hidden first so that after the switch below only the
                    // touched slot's indicator shows.
                    for (ImageView indicator : pIvs){
                        indicator.setVisibility(View.INVISIBLE);
                    }
                    // 首次引导页面显示
                    if (!CommonData.isGuideMode(mActivity)){
                        iv_guide_bg.setVisibility(View.VISIBLE);
                        iv_guide_bet.setVisibility(View.VISIBLE);
                        iv_guide_bet_hand.setVisibility(View.VISIBLE);
                        CommonData.setGuideMode(mActivity, true);
                    }

                    // Only view ids 0, 3, 5, 9, 12 and 15 have an indicator. Any other id leaves
                    // every indicator hidden but still sets curBetId.
                    switch (v.getId()){
                        case 0:
                            p0.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            p3.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            p5.setVisibility(View.VISIBLE);
                            break;
                        case 9:
                            p9.setVisibility(View.VISIBLE);
                            break;
                        case 12:
                            p12.setVisibility(View.VISIBLE);
                            break;
                        case 15:
                            p15.setVisibility(View.VISIBLE);
                            break;
                    }
                    curBetId = FruitGameHelper.toBetId(v.getId());
                    gameTextDesc.setBackgroundResource(R.drawable.ivp_game_fruit_choose_coin);
                }
                return false;
            }
        });
    }


}
