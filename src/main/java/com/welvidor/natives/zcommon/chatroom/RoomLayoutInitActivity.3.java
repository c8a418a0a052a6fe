package com.welvidor.natives.zcommon.chatroom;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidor.librtmpwrapper.RtmpWrapper;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity2;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.IvpNewMissionActivity;
import com.welvidor.natives.zcommon.chatroom.adapter.EmotionGridAdapter;
import com.welvidor.natives.zcommon.chatroom.listener.JsInjector;
import com.welvidor.natives.zcommon.chatroom.ui.GiftPanel;
import com.welvidor.natives.zcommon.chatroom.ui.GuardPanelView;
import com.welvidor.natives.zcommon.chatroom.viewflow.ChgCircleFlowIndicator;
import com.welvidor.natives.zcommon.chatroom.viewflow.ViewFlow;
import com.welvidor.natives.zcommon.entity.GuardUserInfo;
import com.welvidor.natives.zcommon.ui.CustomDialog;
import com.welvidor.natives.zcommon.ui.NumberCircleProgressBar;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.widget.ClearEditText;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import org.libsdl.app.AlphaRenderer;
import org.libsdl.app.GiftThread;

public class RoomLayoutInitActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener, View.OnClickListener, RtmpWrapper.RtmpStatusListener, RtmpWrapper.RtmpDataListener, RtmpWrapper.StreamInfoListener, RequestSender.ResponseListener, PrivateMessageListener, JsInjector, AlphaRenderer.b_2, GiftThread.a_2 {

    private int mUid = 0;
    private int mfastGiftNum = 0;

    private String mRoomId;

    private ClearEditText mEdtToolbarInput;
    private LinearLayout mLlToolbarInput, mLlToolbarEmoflipView;
    private ImageButton mBtnToolbarSmile;
    private Button mBtnToolbarChatSend, mFlyMsgBtn, mBtnNewTask;

    private Button mBtnCharge;

    private ImageView mIvClearContent, mIvFastGift;
    private ImageView mIbShake;
    private RelativeLayout mRlFastGift;
    private TextView mTvFastGiftNum, mTvFastGiftGold;
    private NumberCircleProgressBar mFreeGiftProgressBar;
    private boolean mFastClickLongClick;
    private View.OnClickListener mFastGiftClickListener;
    private View.OnLongClickListener mFastGiftLongClickListener;
    private Runnable mFastGiftRunnable;
    private View mInputGroupLayout;
    private Button mSendGiftBtn;
    private GuardPanelView mGuardPanel;
    private GiftPanel mGiftPanel;

    private PopupWindow mGuideChargePop;

    private TextView mTvChargeDesc0, mTvChargeDesc1, mTvCharge;
    private Button mBtnChargeClose;

    private android.view.View.OnClickListener qv_Toolbar_listener;
    private boolean bTalk2All, bRoseSelect;

    private RoomData mRoomData;

    // 表情的viewflow
    private ViewFlow qv_input_emo_viewflow;
    private ChgCircleFlowIndicator qv_input_emo_viewflowindic;

    private WebView mMsgShowingWebView;
    private ArrayList<List<Integer>> mExpressionIconArray;
    private InputMethodManager mIME;
    private int qv_pageEmoNum;
    private ArrayList<GuardUserInfo> mGuardUserList;

    // 初始化输入toolbar
    private void initInputToolBar() {
        // Inflated with no parent and attached with addContentView, pinned to the bottom. The
        // findViewById calls below can only find the toolbar views after this add.
        mInputGroupLayout = LayoutInflater.from(this).inflate(R.layout.ivp_common_chatroom_toolbar, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.addContentView(mInputGroupLayout, lp);

        // Runs before the focus listener is set, because that listener uses mMsgShowingWebView.
        initTalkMsgWebView();


        final Button standardSwitchBtn = (Button) findViewById(R.id.standard_expression_switch_btn);
        final Button vipSwitchBtn = (Button) findViewById(R.id.vip_expression__switch_btn);
        standardSwitchBtn.setSelected(true);
        mSendGiftBtn = (Button) findViewById(R.id.send_gift_btn);

        mFlyMsgBtn = (Button) findViewById(R.id.fly_msg_btn);
        mIvClearContent = (ImageView) findViewById(R.id.iv_clear_content);
        mLlToolbarInput = (LinearLayout) findViewById(R.id.ll_toolbar_middle_group);
        mLlToolbarEmoflipView = (LinearLayout) findViewById(R.id.input_emo_show_flip_view);
        mLlToolbarEmoflipView.setVisibility(View.GONE);
        mEdtToolbarInput = (ClearEditText) findViewById(R.id.editText_input);
        mBtnToolbarSmile = (ImageButton) findViewById(R.id.imgbtn_smile);
        mBtnToolbarChatSend = (Button) findViewById(R.id.input_chat_send_button);
        mEdtToolbarInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 键盘弹出时隐藏快速送礼等ui
                if (hasFocus) {
                    // mRlFastGift and mIbShake are used here. initFastGiftView and the setup of
                    // mIbShake must have run before the input can gain focus.
                    mMsgShowingWebView.setVisibility(View.VISIBLE);
                    mRlFastGift.setVisibility(View.INVISIBLE);
                    mIbShake.setVisibility(View.INVISIBLE);

                    // Only overlayView is null-checked. overlayExtraView is expected to exist
                    // whenever overlayView does.
                    if ((null != mRoomData) && (null != mRoomData.overlayView)) {
                        mRoomData.overlayView.setVisibility(View.GONE);
                        mRoomData.overlayExtraView.setVisibility(View.GONE);
                    }
                } else {
                    // 初始输入面板状态
                    hideHistoryTalkWebview(v);
                    mRlFastGift.setVisibility(View.VISIBLE);
                    mIbShake.setVisibility(View.VISIBLE);

                    if ((null != mRoomData) && (null != mRoomData.overlayView)) {
                        mRoomData.overlayView.setVisibility(View.VISIBLE);
                        mRoomData.overlayExtraView.setVisibility(View.VISIBLE);
                    }
                }
            }

        });

        // edittext内容监听
        mEdtToolbarInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty input shows the gift button. Any text swaps it for the send button, so the
                // two never show at once.
                if (TextUtils.isEmpty(s.toString())) {
                    mSendGiftBtn.setVisibility(View.VISIBLE);
                    mBtnToolbarChatSend.setVisibility(View.INVISIBLE);
                    // The clear icon is toggled only when not talking to all. In that mode its
                    // visibility is left unchanged.
                    if (!bTalk2All) {
                        mIvClearContent.setVisibility(View.VISIBLE);
                    }
                } else {
                    mSendGiftBtn.setVisibility(View.INVISIBLE);
                    mBtnToolbarChatSend.setVisibility(View.VISIBLE);
                    if (!bTalk2All) {
                        mIvClearContent.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // qv_Toolbar_listener must be assigned before this method runs. Otherwise these views get
        // a null listener and clicks do nothing.
        mEdtToolbarInput.setOnClickListener(qv_Toolbar_listener);
        mSendGiftBtn.setOnClickListener(qv_Toolbar_listener);
        mFlyMsgBtn.setOnClickListener(qv_Toolbar_listener);
        mIvClearContent.setOnClickListener(qv_Toolbar_listener);
        mBtnToolbarSmile.setOnClickListener(qv_Toolbar_listener);
        mBtnToolbarChatSend.setOnClickListener(qv_Toolbar_listener);

        // 初始化表情布局
        qv_input_emo_viewflow = (ViewFlow) findViewById(R.id.input_emo_viewflow);
        qv_input_emo_viewflowindic = (ChgCircleFlowIndicator) findViewById(R.id.input_emo_viewflowindic);

        qv_input_emo_viewflowindic.init();

        TypedArray ids = getResources().obtainTypedArray(R.array.emoji_images);
        // Ceiling division gives the number of emoji pages. For example, 50 icons at 21 per page
        // gives 2 full pages plus 1 partial page, so 3. qv_pageEmoNum must already be positive
        // here; zero would make this division throw.
        int pageEmoArrNum = ids.length() / qv_pageEmoNum;
        if (ids.length() % qv_pageEmoNum != 0) {
            pageEmoArrNum++;
        }

        // 获取vip表情的个数
        TypedArray idsVip = getResources().obtainTypedArray(R.array.ivp_vip_expression_icon_array);
        int pageEmoArrNum2 = idsVip.length() / qv_pageEmoNum;
        if (idsVip.length() % qv_pageEmoNum != 0) {
            pageEmoArrNum2++;
        }

        // The side buffer equals the total page count, so every page stays in the buffer.
        qv_input_emo_viewflow.setmSideBuffer(pageEmoArrNum + pageEmoArrNum2);
        qv_input_emo_viewflowindic.pageCount = pageEmoArrNum + pageEmoArrNum2;
        qv_input_emo_viewflow.setFlowIndicator(qv_input_emo_viewflowindic);
        // Standard pages come first, then VIP pages. The VIP index arithmetic in the click and
        // switch listeners relies on this order and on pageEmoArrNum marking the boundary.
        for (int i = 0; i < pageEmoArrNum + pageEmoArrNum2; i++) { // 添加表情
            List<Integer> tempList = new ArrayList<Integer>();
            if (i < pageEmoArrNum) {
                int size = 0;
                int start = i * qv_pageEmoNum;
                // Only the last page of each group can be short. It holds whatever is left after
                // the full pages, e.g. 50 - 2 * 21 = 8 icons.
                if ((ids.length() - (i * qv_pageEmoNum)) >= qv_pageEmoNum) {
                    size = qv_pageEmoNum;
                } else {
                    size = ids.length() - (i * qv_pageEmoNum);
                }
                for (int k = 0; k < size; k++) {
                    tempList.add(ids.getResourceId(start + k, 0));
                }
            } else {
                int size = 0;
                // VIP pages are numbered from zero within their own group, so the page offset is
                // subtracted before indexing idsVip.
                int start = (i - pageEmoArrNum) * qv_pageEmoNum;
                if ((idsVip.length() - ((i - pageEmoArrNum) * qv_pageEmoNum)) >= qv_pageEmoNum) {
                    size = qv_pageEmoNum;
                } else {
                    size = idsVip.length() - ((i - pageEmoArrNum) * qv_pageEmoNum);
                }
                for (int k = 0; k < size; k++) {
                    tempList.add(idsVip.getResourceId(start + k, 0));
                }
            }
            mExpressionIconArray.add(tempList);
        }

        EmotionGridAdapter adapter = new EmotionGridAdapter(mExpressionIconArray);
        // Final copy so the anonymous listeners below can read the standard page count. Positions
        // at or above it are VIP pages.
        final int pageEmoNum = pageEmoArrNum;
        adapter.setItemClickListener(new EmotionGridAdapter.EmotionItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int start = mEdtToolbarInput.getSelectionStart();
                int face_flipperId = qv_input_emo_viewflow.getSelectedItemPosition();
                // A VIP page is selected. The flat index is (vip page number) * page size +
                // position. For example, the second VIP page, cell 4, at 21 per page gives 1 * 21
                // + 4 = 25. This only lines up with vipEmojiPlaceholders if that array follows the
                // order of ivp_vip_expression_icon_array.
                if (face_flipperId >= pageEmoNum) {
                    // VIP emoji need vipLevel 3 or higher. They are sent right away as a message
                    // instead of going into the input box. Below that level, only a tip is shown.
                    if (CommonData.getUserInfo(RoomLayoutInitActivity.this).vip >= 3) {
                        int index = ((face_flipperId - pageEmoNum) * (qv_pageEmoNum)) + position;
                        qv_sendMsg(ChatEmojiHelper.vipEmojiPlaceholders[index]);
                    } else {
                        Toast.makeText(RoomLayoutInitActivity.this, R.string.imi_vip_expression_use_tip, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Standard emoji are inserted at the cursor and wait for the user to send. The
                    // index must match the order of emojiPlaceholders to the order of
                    // emoji_images.
                    int index = (face_flipperId * (qv_pageEmoNum)) + position;
                    Editable edit = mEdtToolbarInput.getText();
                    edit.insert(start, ChatEmojiHelper.emojiPlaceholders[index]);
                }
            }
        });

        qv_input_emo_viewflow.setAdapter(adapter);
        qv_input_emo_viewflow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {

            @Override
            public void onViewSwitched(View view, int position) {
                // Keeps the two switch buttons in step with the page reached by swiping, using the
                // same standard/VIP boundary.
                if (position < pageEmoNum) {
                    vipSwitchBtn.setSelected(false);
                    standardSwitchBtn.setSelected(true);
                } else {
                    vipSwitchBtn.setSelected(true);
                    standardSwitchBtn.setSelected(false);
                }
            }
        });

        vipSwitchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vipSwitchBtn.setSelected(true);
                standardSwitchBtn.setSelected(false);
                // Jumps to the first VIP page, which sits right after the last standard page.
                qv_input_emo_viewflow.setSelection(pageEmoNum);
            }
        });

        standardSwitchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vipSwitchBtn.setSelected(false);
                standardSwitchBtn.setSelected(true);
                qv_input_emo_viewflow.setSelection(0);
            }
        });

        // Both TypedArrays are released only after every resource id has been copied into
        // mExpressionIconArray. They must not be read after this point.
        ids.recycle();
        idsVip.recycle();
        mIME = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    // 初始化快速送礼等view
    private void initFastGiftView() {
        mRlFastGift = (RelativeLayout) findViewById(R.id.rl_fast_gift);

        // Sizes are scaled by CommonData.minScale, so 42 x 57 here is the width and height at a
        // scale of 1.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (42 * CommonData.minScale), (int) (57 * CommonData.minScale));
        // The top margin is CommonData.retryCount minus 265 scaled units. This places the fast
        // gift button relative to that value rather than to the parent's top.
        lp.topMargin = (int) (CommonData.retryCount - (265 * CommonData.minScale));
        lp.rightMargin = (int) (10 * CommonData.minScale);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRlFastGift.setLayoutParams(lp);

        mRlFastGift.setOnClickListener(mFastGiftClickListener);
        mRlFastGift.setOnLongClickListener(mFastGiftLongClickListener);
        // This listener returns false, so the click and long-click listeners still receive the
        // event. On ACTION_UP it only stops the repeating runnable that the long click started,
        // and hides the gold text.
        mRlFastGift.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The flag is cleared before callbacks are removed. This way a release without
                    // a prior long click does nothing.
                    if (mFastClickLongClick == true) {
                        mFastClickLongClick = false;
                        mFreeGiftProgressBar.removeCallbacks(mFastGiftRunnable);
                        mTvFastGiftGold.setVisibility(View.INVISIBLE);
                    }
                }
                return false;
            }

        });

        mFreeGiftProgressBar = (NumberCircleProgressBar) findViewById(R.id.pb_freegift);
        mIvFastGift = (ImageView) findViewById(R.id.iv_fast_gift);
        mTvFastGiftNum = (TextView) findViewById(R.id.tv_fast_gift_num);
        // Shows the current count, e.g. "x0" before any fast gift is counted.
        mTvFastGiftNum.setText("x" + mfastGiftNum);
        mIvFastGift.setImageResource(R.drawable.ivp_common_gift_rose);
        mTvFastGiftGold = (TextView) findViewById(R.id.tv_fast_gift_gold);
    }

    private void initGiftPanel() {
        // Lazy and idempotent. The panel is built and added to the content view only once, and
        // later calls do nothing.
        if (mGiftPanel == null) {
            mGiftPanel = new GiftPanel(this);
            if (bRoseSelect) {
                mGiftPanel.bind(mRoomData, getSupportFragmentManager(), this, true);
            } else {
                mGiftPanel.bind(mRoomData, getSupportFragmentManager(), this, false);
            }
            // Height is CommonData.retryCount minus three quarters of CommonData.pendingTotal
            // minus 25 scaled units. The integer division happens before the subtraction.
            int panelHeight = (int) (CommonData.retryCount - (CommonData.pendingTotal * 3 / 4) - (25 * CommonData.minScale));
            FrameLayout.LayoutParams lp = getLayoutParams(panelHeight);
            mGiftPanel.setVisibility(View.GONE);
            addContentView(mGiftPanel, lp);
        }
    }

    private void initGiftUser() {
        // Refreshes the selected user only if the gift panel has already been created.
        if (null != mGiftPanel)
            mGiftPanel.refreshSelectedUser();
    }

    private void initGuardPanel() {
        // Built once, like the gift panel, and kept hidden until it is shown elsewhere.
        if (mGuardPanel == null) {
            mGuardPanel = new GuardPanelView(this, new GuardPanelView.OnBuyListener() {
                @Override
                public void onBuyClick() {
                    // A negative userId shows the login prompt instead of the buy dialog.
                    if (mRoomData.userId < 0) {
                        showLoginPromptDlg(2333);
                    } else {
                        new CustomDialog(RoomLayoutInitActivity.this, R.style.GiftStarDialog, new CustomDialog.OnTypeSelectListener() {

                            @Override
                            public void onTypeSelected(int type) {
                                DebugLog.info("RoomLayoutInitActivity", "type: " + type);
                                // The selected type from the dialog is sent together with the room
                                // and user ids. The response comes back through this activity's
                                // ResponseListener.
                                JSONObject servicesdObject = ProtocolUtils.buildRoomTypeJson(mRoomId, mUid, type);
                                String json = servicesdObject.toString();
                                RequestSender sender = RequestSender.getInstance(RoomLayoutInitActivity.this, RoomLayoutInitActivity.this);
                                sender.sendRequest(2109, json, 0, null);
                            }
                        }).show();
                    }
                }
            });
            // Fixed at 115 scaled units. The same height is passed to bind and used for the layout
            // params, so the content and the frame agree.
            int panelHeight = (int) (115 * CommonData.minScale);
            DebugLog.info("RoomLayoutInitActivity", "000 guardHeight: " + panelHeight);
            mGuardPanel.bind(mRoomData, panelHeight, mGuardUserList, this);
            FrameLayout.LayoutParams lp = getLayoutParams(panelHeight);
            addContentView(mGuardPanel, lp);
            mGuardPanel.setVisibility(View.GONE);
        }
    }

    // 初始化提示充值poppwindow弹layout
    private void initGuideChargePop() {
        View windowLayout = LayoutInflater.from(this).inflate(R.layout.ivp_common_popup_guide_charge, null);
        mBtnChargeClose = (Button) windowLayout.findViewById(R.id.btn_charge_close);
        mTvChargeDesc0 = (TextView) windowLayout.findViewById(R.id.tv_charge_desc_0);
        mTvChargeDesc1 = (TextView) windowLayout.findViewById(R.id.tv_charge_desc_1);
        mTvCharge = (TextView) windowLayout.findViewById(R.id.tv_guide_charge);
        mBtnCharge = (Button) windowLayout.findViewById(R.id.btn_guide_charge);
        mBtnNewTask = (Button) windowLayout.findViewById(R.id.btn_guide_new_task);
        // The popup fills the screen and does not close on outside touches. It closes only through
        // the buttons below.
        mGuideChargePop = new PopupWindow(windowLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mGuideChargePop.setOutsideTouchable(false);

        mTvCharge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doPay(mRoomId);
                mGuideChargePop.dismiss();
            }
        });

        mBtnCharge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doPay(mRoomId);
                mGuideChargePop.dismiss();
            }
        });

        mBtnNewTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the login check, so it closes on both paths.
                mGuideChargePop.dismiss();
                if (mRoomData.userId < 0) {
                    showLoginPromptDlg(2333);
                } else {
                    Intent newTaskIntent = new Intent(RoomLayoutInitActivity.this, IvpNewMissionActivity.class);
                    startActivity(newTaskIntent);
                }

            }
        });

        mBtnChargeClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mGuideChargePop.dismiss();
            }
        });
    }

    /**
     * Holds the activity weakly, so a posted runnable does not keep a finished activity alive. If
     * the activity is gone, the run does nothing.
     */
    static class FreeGiftBarRunnable implements Runnable {

        private WeakReference<RoomLayoutInitActivity> activityRef;

        public FreeGiftBarRunnable(RoomLayoutInitActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            RoomLayoutInitActivity activity = activityRef.get();
            if (activity != null) {
                // Passes the stored progress back in with -1 as the second argument.
                activity.setFreeGiftBarProgress(activity.mFreeGiftPocessProgress, -1);
            }
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Leaves the chat room only when both mobile and wifi info are present and both
                // report disconnected. If either NetworkInfo is null, nothing happens.
                if (mobNetInfo != null && !mobNetInfo.isConnected()) {
                    if (wifiNetInfo != null && !wifiNetInfo.isConnected()) {
                        DebugLog.error("RoomLayoutInitActivity", "==> disconnected");
                        showToast("网络连接已断开");
                        doChatroomExit();
                    }
                }
            }
        }
    }

    // Sends message 102 with the given arguments to the handler when run
    class MessageSendRunnable implements Runnable {
        boolean hasRun = false;
        private Handler handler;
        private int arg1;
        private int arg2;

        public MessageSendRunnable(Handler handler, int arg1, int arg2) {
            this.handler = handler;
            this.arg1 = arg1;
            this.arg2 = arg2;
        }

        @Override
        public void run() {
            // Set before sending, so hasRun is already true while the message is queued.
            hasRun = true;
            Message message = handler.obtainMessage(102);
            message.arg1 = arg1;
            message.arg2 = arg2;
            handler.sendMessage(message);
        }
    }

    /**
     * Runs the page adapter load off the main thread. It does nothing if the activity has already
     * been collected.
     */
    static class PageAdapterLoadThread extends Thread {
        private boolean flag = false;
        private WeakReference<RoomLayoutInitActivity> activityRef;

        public PageAdapterLoadThread(RoomLayoutInitActivity activity, boolean flag) {
            this.flag = flag;
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            RoomLayoutInitActivity activity = activityRef.get();
            if (activity != null) {
                activity.webRoomPageAdapter.load(flag);
            }
        }
    }

    private enum ChatConnState {

        CHAT_CONN_UNKOWN,
        CHAT_CONN_CONNECTING,
        CHAT_CONN_SUCCESS,
        CHAT_CONN_FAILED,
        CHAT_CONN_TIMEOUT;
    }

}
