/*
 * Shows a one-to-one private chat with the user whose id arrives in the intent, and sends text and
 * red-heart gift messages to that user. initViews loads the stored conversation from MessageDao
 * and wires the list, input and broadcast receiver; onRefresh then pages the stored history into
 * the display list a batch at a time. Each send is added to the list at once, pending, keyed by
 * its send time, and goes out through HttpRequester. onPostResult receives every server reply,
 * matched by request code, and marks the pending message sent or failed, saves sent ones, and
 * applies follow, blacklist, report and profile results. The emotion panel, soft keyboard and back
 * key share two visibility flags.
 */
package com.welvidor.natives.zcommon.msg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.EmotionResources;
import com.welvidor.natives.zcommon.chatroom.adapter.EmotionRowAdapter;
import com.welvidor.natives.zcommon.chatroom.adapter.EmotionPagerAdapter;
import com.welvidor.natives.zcommon.chatroom.viewflow.ChgCircleFlowIndicator;
import com.welvidor.natives.zcommon.chatroom.viewflow.ViewFlow;
import com.welvidor.natives.zcommon.database.MessageDao;
import com.welvidor.natives.zcommon.entity.DBMessage;
import com.welvidor.natives.zcommon.entity.MessageInfo;
import com.welvidor.natives.zcommon.ui.LoadingDialog;
import com.welvidor.natives.zcommon.ui.OverflowMenu;
import com.welvidor.natives.zcommon.util.ApiHelper;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.HttpRequester;
import com.welvidor.natives.zcommon.util.HttpResultListener;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.PrefsHelper;
import com.welvidor.natives.zcommon.widget.ClearEditText;
import com.welvidor.natives.zcommon.widget.XListView;
import com.welvidor.natives.zcommon.widget.XListViewListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信聊天界面
 * <p>
 * 获取数据库中与该私聊对象的历史聊天记录信息，然后加载到界面中并显示
 * 随后接收对方发过来的私聊消息
 */
public class IvpMsgTalkActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        HttpResultListener, MessageResendListener, XListViewListener {


    private final static String TAG = "IvpMsgTalkActivity";

    private ClearEditText inputEditText;

    /**
     * Created and registered in initViews and unregistered in onDestroy, so it listens for new
     * messages only while the activity exists.
     */
    private MessageReceiver3 messageReceiver;
    /**
     * Package-visible adapter that renders the messages list; every change to that list is
     * followed by notifyDataSetChanged on it.
     */
    MessageListAdapter2 messageAdapter;

    private InputMethodManager inputMethodManager;
    private HttpRequester messageSender;
    private LoadingDialog loadingDialog;

    private OverflowMenu overflowMenu;

    private ImageView giftButton, emotionButton;
    private Button sendButton;
    private XListView messageList;

    /**
     * Built by initRedHeartPopup; its four buttons route their clicks back to onClick, which maps
     * each to a gift id.
     */
    private PopupWindow redHeartPopup;
    /**
     * Density-scaled pixel offsets, both negative, passed to showAsDropDown so the popup sits left
     * of and above the gift button.
     */
    private int popupOffsetX, popupOffsetY;

    /**
     * Display list of DBMessage entries: stored history is inserted at the front by
     * loadMoreMessages, new sends are appended at the end, and the send-state methods search it by
     * date.
     */
    ArrayList messages;
    /**
     * Whole stored conversation with this user as returned by MessageDao; it is never shown
     * directly, only copied into messages a page at a time.
     */
    private ArrayList historyMessages;

    /**
     * Id of the chat partner from the "uid" intent extra, 0 when the extra is absent; it is sent
     * in every request and checked in onCreateOptionsMenu.
     */
    int userId;
    private String nickname, avatarUrl;

    /**
     * 1 when following the partner and 0 when not, as set by the profile reply and the follow and
     * unfollow replies; toggleFollow acts only on these two values.
     */
    private int followState;
    // 是否还有更多历史聊天信息显示，用于下拉刷新
    private boolean hasMoreHistory = true;

    /**
     * Paging cursor over historyMessages: loadedCount is the number of entries already copied and
     * batchCount the size of the batch last copied, which onRefresh adds to loadedCount before the
     * next page.
     */
    private int loadedCount = 0;
    private int batchCount = 0, pageSize = 15;

    /**
     * Visibility flags for the emotion panel and the soft keyboard, read by the back key handler,
     * the list touch handler and the show/hide methods so that only one panel is open at a time.
     */
    private boolean emotionShowing = false;
    private boolean inputShowing = false;

    private LinearLayout emotionLayout;
    private ViewFlow emotionViewFlow;
    private ChgCircleFlowIndicator emotionIndicator;
    private List emotionPages;
    /**
     * Emotions per grid page; initEmotionPanel derives the page count and each page's slice from
     * it.
     */
    int emotionNumberPerPage = 12;

    /**
     * 点击关注用户的措施判断
     */
    private void toggleFollow() {
        // The dim loading dialog stays up until onPostResult, which dismisses it on any reply; for
        // a followState other than 0 or 1 no request is sent.
        loadingDialog.show();
        loadingDialog.applyDimWindow();
        // 已关注时取消关注
        if (followState == 1) {
            messageSender.request(ProtocolUtils.buildFollowJson(CommonData.getUserInfo(this).uid, userId), 1026, 0, null);
        } else if (followState == 0) {
            // 未关注时加关注
            messageSender.request(ProtocolUtils.buildFollowJson(CommonData.getUserInfo(this).uid, userId), 1025, 0, null);
        }
    }

    /**
     * 加入黑名单
     */
    private void addToBlacklist() {
        loadingDialog.show();
        loadingDialog.applyDimWindow();
        // Request code 2104 is the one onPostResult matches to show the blacklist success toast.
        messageSender.request(ApiHelper.getBlacklistParams(CommonData.getUserInfo(this).uid, userId, 1),
                2104, 0, null);
    }

    /**
     * 用户举报
     */
    private void reportUser() {
        loadingDialog.show();
        loadingDialog.applyDimWindow();
        // Request code 2105 is matched in onPostResult to the report success toast.
        messageSender.request(ApiHelper.getReportParams(CommonData.getUserInfo(this).uid, userId),
                2105, 0, null);
    }

    /**
     * 加载用户的个人信息
     * 调用私信获取用户讯息的借口来处理
     */
    private void loadUserInfo() {
        // The 1005 reply updates the nickname and title, followState and the partner avatar, and
        // writes a changed avatar back to the database.
        messageSender.request(ProtocolUtils.buildZUserJson(CommonData.getUserInfo(this).uid, userId), 1005, 0, null);
    }

    /**
     * 加载更多（历史）消息显示
     */
    private void loadMoreMessages() {
        // Copies the next page of history into messages. With 20 stored entries and pageSize 15,
        // the first call sees 0 + 15 <= 20 and copies 15 with hasMoreHistory true; the next, after
        // onRefresh moves loadedCount to 15, sees 30 > 20 and copies the remaining 5 with
        // hasMoreHistory false.
        if (historyMessages != null) {
            if ((loadedCount + pageSize) > historyMessages.size()) {
                hasMoreHistory = false;
                batchCount = historyMessages.size() - loadedCount;
            } else {
                hasMoreHistory = true;
                batchCount = pageSize;
            }

            // Each entry is inserted at index 0, so within a batch the entry with the higher
            // history index ends up higher in the list, and each new batch lands above everything
            // already shown.
            for (int i = loadedCount; i < (loadedCount + batchCount); i++) {
                messages.add(0, (DBMessage) historyMessages.get(i));
            }

            // An empty final batch, as when the history size is an exact multiple of pageSize,
            // leaves the list untouched.
            if (batchCount > 0) {
                messageAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * 显示红心颜色的提示
     */
    private void showRedHeartReceivedTip() {
        // Prepares the stored history before paging: marks every entry sent, decides which entries
        // show a time label, and sums the red hearts received from the partner. The sum is only
        // taken while the "redHeartRecvTip" preference is unset, and a toast is shown once, after
        // which the preference is set so it never repeats.
        if (historyMessages != null && (historyMessages.size() != 0)) {

            // 历史消息的发送状态设置为已发送
            ((DBMessage) historyMessages.get(0))
                    .setSendState(1);

            int giftRecvNumber = 0;
            int giftBackNumber = 0;

            // Entry 0 is counted here because the loop below only inspects entries from index 1;
            // message type 1 with fromTo 0 is a red heart sent by the partner to this user.
            if ((((DBMessage) historyMessages.get(0)).getMsgType() == 1)
                    && ((DBMessage) historyMessages.get(0)).getFromTo() == 0
                    && !PrefsHelper.getBoolean2("redHeartRecvTip", this)) {
                // 记录私信中发送红心的数目和可以回馈红心的数目
                giftRecvNumber = getRedHeartValues(((DBMessage) historyMessages
                        .get(0)).getGiftId())[0];
                giftBackNumber = getRedHeartValues(((DBMessage) historyMessages
                        .get(0)).getGiftId())[1];
            }

            // Each entry except the last is compared with the one after it: it gets a time label
            // only when isTimeGapOver reports ten or more minutes between them, otherwise its
            // label is cleared.
            if (historyMessages.size() >= 2) {
                for (int i = 0; i < (historyMessages.size() - 1); i++) {
                    // 设置消息的状态
                    ((DBMessage) historyMessages.get(i + 1))
                            .setSendState(1);

                    if (isTimeGapOver(((DBMessage) historyMessages.get(i))
                            .getDate(), ((DBMessage) historyMessages
                            .get(i + 1)).getDate())) {
                        ((DBMessage) historyMessages.get(i))
                                .setShowTime(formatMessageTime(((DBMessage) historyMessages
                                        .get(i)).getDate()));
                    } else {
                        // 隐藏这条私信的发送时间
                        ((DBMessage) historyMessages.get(i)).setShowTime("");
                    }

                    // 处理私信中发送的红心数目和可以回馈的红心数目
                    if ((((DBMessage) historyMessages.get(i + 1)).getMsgType() == 1)
                            && ((DBMessage) historyMessages.get(i + 1))
                            .getFromTo() == 0
                            && !PrefsHelper.getBoolean2("redHeartRecvTip", this)) {
                        giftRecvNumber = giftRecvNumber
                                + getRedHeartValues(((DBMessage) historyMessages.get(i + 1)).getGiftId())[0];
                        giftBackNumber = giftBackNumber
                                + getRedHeartValues(((DBMessage) historyMessages.get(i + 1)).getGiftId())[1];
                    }
                }
                ((DBMessage) historyMessages.get(historyMessages.size() - 1))
                        .setShowTime(formatMessageTime(((DBMessage) historyMessages
                                .get(historyMessages.size() - 1)).getDate()));

                // A zero reward total means no received red hearts were counted, so neither the
                // toast nor the preference change happens.
                if (giftBackNumber > 0) {
                    Toast.makeText(
                            this,
                            nickname + "送给你" + giftRecvNumber
                                    + "个红心, 12小时内回复可获得" + giftBackNumber
                                    + "个金豆.", Toast.LENGTH_LONG).show();
                    PrefsHelper.putBoolean("redHeartRecvTip", true, this);
                }
            } else {//只有一条私信的情况
                // 显示这条私信的发送时间
                ((DBMessage) historyMessages.get(0)).setShowTime(formatMessageTime(((DBMessage) historyMessages.get(0)).getDate()));
                // With a single stored message the loop is skipped, so only entry 0's gift values
                // can trigger the tip.
                if (giftBackNumber > 0) {
                    Toast.makeText(
                            this,
                            nickname + "送给你" + giftRecvNumber
                                    + "个红心, 12小时内回复可获得" + giftBackNumber
                                    + "个金豆.", Toast.LENGTH_LONG).show();
                    PrefsHelper.putBoolean("redHeartRecvTip", true, this);
                }

            }

        }
    }


    /**
     * 完成后停止刷新状态
     */
    private void stopLoadingState() {
        // Ends both the pull-to-refresh and the load-more animations of the list.
        messageList.stopRefresh();
        messageList.stopLoadMore();
    }


    /**
     * 消息发送失败时更新列表界面
     *
     * @param date 发送时间
     */
    private void markMessageFailed(long date) {
        // The send time is the message key: the first entry whose date equals it gets send state
        // 2, and if none matches only the list refresh and scroll happen.
        for (int i = 0; i < messages.size(); i++) {
            if (((DBMessage) messages.get(i)).getDate() == date) {
                ((DBMessage) messages.get(i)).setSendState(2);
                break;
            }
        }

        messageAdapter.notifyDataSetChanged();
        scrollToBottom();

    }


    /**
     * 发送红心的消息
     *
     * @param sendTime 发送时间
     * @param giftid   红心礼物标志
     */
    private void addGiftMessage(long sendTime, int giftid) {
        // Adds an outgoing red-heart entry in pending state 0 before the request is made; the
        // reply later finds it by sendTime through markMessageSent or markMessageFailed.
        DBMessage message = new DBMessage();
        message.setDate(sendTime);
        message.setGiftId(giftid);
        // 私信类型是红心类型
        message.setMsgType(1);
        // 私信的发送方向是发用户发送给关联用户
        message.setFromTo(1);

        message.setHasRead(true);
        message.setMsg("");
        message.setOwnerId(CommonData.getUserInfo(this).uid);
        // 初始发送状态
        message.setSendState(0);

        messages.add(message);

        messageAdapter.notifyDataSetChanged();
    }

    /**
     * 改变消息为成功
     *
     * @param sendTime   发送时间
     * @param msgId      私信Id标志
     * @param messagetip 提示信息
     */
    private void markMessageSent(long sendTime, long msgId, String messagetip) {
        // Finds the pending entry by its send time, then stores the server message id, sets state
        // 1 and uses the server tips text as its time label.
        for (int i = 0; i < messages.size(); i++) {
            if (((DBMessage) messages.get(i)).getDate() == sendTime) {
                ((DBMessage) messages.get(i)).setId(msgId);
                ((DBMessage) messages.get(i)).setSendState(1);
                ((DBMessage) messages.get(i)).setShowTime(messagetip);
                break;
            }
        }

        messageAdapter.notifyDataSetChanged();
        scrollToBottom();
    }


    /**
     * 发送文本消息的方法
     *
     * @param sendTime  发送时间
     * @param msgString 消息内容
     */
    private void addTextMessage(long sendTime, String msgString) {
        // Appends an outgoing text entry in pending state 0; giftId 0 is what resendMessage uses
        // to recognise text messages.
        DBMessage newmessage = new DBMessage();
        newmessage.setDate(sendTime);
        newmessage.setGiftId(0);
        // 消息内容
        newmessage.setMsg(msgString);
        // 私信类型是文本类型
        newmessage.setMsgType(2);

        newmessage.setFromTo(1);
        newmessage.setHasRead(true);
        newmessage.setOwnerId(CommonData.getUserInfo(this).uid);
        newmessage.setSendState(0);

        messages.add(newmessage);

        messageAdapter.notifyDataSetChanged();
    }


    /**
     * 判断两个消息的时间之差是否超过10分钟
     *
     * @param time_outside 原始消息发送时间
     * @param time_inside  回复消息发送时间
     * @return 超过10分钟返回true，否则返回false
     */
    @SuppressLint("SimpleDateFormat")
    private boolean isTimeGapOver(long time_outside, long time_inside) {
        // Both times are truncated to whole minutes before subtracting, so 10:05:59 against
        // 09:55:10 counts as exactly 10 minutes and returns true. The second time is subtracted
        // from the first, so a later second time gives a negative difference and false. A parse
        // failure also yields false.
        boolean tipVisible = false;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date date_outside = formatter.parse(formatter.format(new Date(time_outside)));
            Date date_inside = formatter.parse(formatter.format(new Date(time_inside)));

            long diff = date_outside.getTime() - date_inside.getTime();
            // 相差为毫秒数，转换为分钟时，相差10分钟以上才显示发送时间
            if (diff / (1000 * 60) >= 10) {
                tipVisible = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return tipVisible;
    }


    /**
     * 格式化日期
     *
     * @param msgTime 消息发送时间
     * @return 格式化后的日期
     */
    @SuppressLint("SimpleDateFormat")
    private String formatMessageTime(long msgTime) {
        // Labels a message by its calendar-day distance from today: both dates are truncated to
        // midnight, so a message at 23:50 seen at 00:10 the next day is 1 day old and gets the
        // yesterday prefix with its HH:mm time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String resultString = "";
        Date date;
        try {
            date = new Date(msgTime);
            long diff = formatter.parse(formatter.format(new Date()))
                    .getTime()
                    - formatter.parse(formatter.format(date)).getTime();
            long days = diff / (1000 * 60 * 60 * 24);
            // 3 or more days shows the full date and time; 2 and 1 days use the before-yesterday
            // and yesterday strings; 0 or less falls to the today string.
            if (days >= 3) { // 超过前天时获取发送的日期
                resultString = new SimpleDateFormat("yyyy-MM-dd HH:mm")
                        .format(date).toString();
            } else if (days >= 2 && days < 3) {
                resultString = this.getString(R.string.imi_before_yesterday)
                        + new SimpleDateFormat("HH:mm").format(date).toString();
            } else if (days >= 1 && days < 2) {
                resultString = this.getString(R.string.imi_yesterday)
                        + new SimpleDateFormat("HH:mm").format(date).toString();
            } else {
                // 当天时只显示时间部分，年月日都不用显示
                resultString = this.getString(R.string.imi_today)
                        + new SimpleDateFormat("HH:mm").format(date).toString();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return resultString;
    }

    /**
     * 显示弹出的红心对话框
     *
     * @param view 要弹出红心对话框对应的view对象
     */
    private void showRedHeartPopup(View view) {
        // Skips showing when the popup is null or already open, so repeated taps on the gift
        // button do not reopen it.
        if (null != redHeartPopup && !redHeartPopup.isShowing()) {
            redHeartPopup.showAsDropDown(view, popupOffsetX, popupOffsetY);
        }
    }

    private void sendGift(int giftId) {
        DebugLog.debug(TAG, "onSendMsgGift giftId->" + giftId);
        // First-send tip shown only once, tracked by the "redHeartTip" preference.
        if (!PrefsHelper.getBoolean2("redHeartTip", this)) {
            Toast.makeText(this, getString(R.string.toast_redheart_send_success_tip), Toast.LENGTH_LONG).show();
            PrefsHelper.putBoolean("redHeartTip", true, this);
        }

        Bundle dBundle = new Bundle();
        // The send time is both the entry's date and the bundle key that onPostResult uses to find
        // this entry again.
        long sendTime = new Date().getTime();
        dBundle.putLong("sendTime", sendTime);
        dBundle.putInt("giftId", giftId);

        // The popup is dismissed before the optimistic entry is added, so the list updates with no
        // popup over it.
        redHeartPopup.dismiss();

        addGiftMessage(sendTime, giftId);

        // Message type 1 with the gift id as text; the trailing 1 and the bundle pair with the
        // arg1 == 1 gift branch in onPostResult.
        messageSender.request(ApiHelper.getSendMessageParams(CommonData.getUserInfo(this).uid, userId,
                1, "" + giftId), 2100,
                1, dBundle);
    }


    /**
     * 根据红心标示，返回对应的红心值与可以回馈的金豆数目的数组
     *
     * @param rvalues 红心标示
     * @return 红心与金豆数组
     */
    private int[] getRedHeartValues(int rvalues) {

        // Maps a gift id to {hearts, gold beans}: 1955 gives 1 and 400, 1962 gives 9 and 3200,
        // 1963 gives 99 and 32000, 1964 gives 999 and 320000; any other id returns {0, 0} and adds
        // nothing to the tip totals.
        int[] redheart = new int[2];
        switch (rvalues) {
            case 1955:
                redheart[0] = 1;
                redheart[1] = 400;
                break;
            case 1962:
                redheart[0] = 9;
                redheart[1] = 3200;
                break;
            case 1963:
                redheart[0] = 99;
                redheart[1] = 32000;
                break;
            case 1964:
                redheart[0] = 999;
                redheart[1] = 320000;
                break;
        }
        return redheart;
    }

    private void initViews() {

        // 初始化loading
        loadingDialog = new LoadingDialog(this);

        giftButton = (ImageView) findViewById(R.id.iv_gift);
        emotionButton = (ImageView) findViewById(R.id.iv_emotion);
        inputEditText = (ClearEditText) findViewById(R.id.et_input);
        sendButton = (Button) findViewById(R.id.btn_sendMsg);

        giftButton.setOnClickListener(this);
        emotionButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        inputEditText.setOnClickListener(this);

        // Every request's reply arrives at this activity's onPostResult, because it is passed in
        // as the result listener.
        messageSender = new HttpRequester(this, this);
        inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Partner identity comes from the intent extras "uid", "nickname" and "imgUrl"; nickname
        // and avatar are replaced later by the 1005 profile reply.
        userId = getIntent().getIntExtra("uid", 0);
        nickname = getIntent().getStringExtra("nickname");
        avatarUrl = getIntent().getStringExtra("imgUrl");
        // Without the "imgUrl" extra there is no avatar yet, as with an empty one.
        if (avatarUrl == null) {
            avatarUrl = "";
        }

        setTitle(nickname);
        // The profile request is issued before the history is read, and its reply touches
        // historyMessages only after a null and size check.
        loadUserInfo();
        // 获取数据库中与该用户的私信聊天记录
        historyMessages = (ArrayList) MessageDao.getInstance(this).getMessages(
                CommonData.getUserInfo(this).uid, userId);

        // Must run before the first page is copied into messages, so every shown entry already has
        // its send state and time label.
        showRedHeartReceivedTip();
        // Without an avatar in the intent, the one stored with the first history entry's person is
        // used, if present.
        if (avatarUrl.equals("") && historyMessages.size() > 0
                && ((DBMessage) historyMessages.get(0)).getPerson().getAvatar() != null) {
            avatarUrl = ((DBMessage) historyMessages.get(0)).getPerson().getAvatar();
        }

        messageList = (XListView) findViewById(R.id.lv_content);
        // 开启下拉刷新
        messageList.setPullRefreshEnable(true);
        messageList.setXListViewListener(this);

        messageList.setOnTouchListener(this);
        // Load-more is kept off; onRefresh only enables it for the duration of loading a page.
        messageList.setPullLoadEnable(false);

        // The list is created only when absent, so messages keeps any entries it already holds.
        if (messages == null) {
            messages = new ArrayList();
        }
        messageAdapter = new MessageListAdapter2(this, messages, userId,
                this);
        messageAdapter.setAvatarUrls(avatarUrl,
                CommonData.getUserInfo(this).avatarUrl);

        messageList.setAdapter(messageAdapter);

        // 注册广播对象，用于接收新的私信
        messageReceiver = new MessageReceiver3(this);
        // Only broadcasts with this one action reach messageReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welvidor.natives.zcommon.receiver.MESSAGE");

        // Registered here and unregistered in onDestroy; the two calls must stay paired. Only the
        // app's own broadcasts reach it (a receiver of a custom action must say so on Android 14).
        registerReceiver(messageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 红心view界面的初始化
     */
    private void initRedHeartPopup() {
        View viewPopup = LayoutInflater.from(this).inflate(
                R.layout.ivp_common_zone_redheart_bg, null);
        // Focusable and outside-touchable with a transparent background, so a tap outside the
        // popup dismisses it.
        redHeartPopup = new PopupWindow(viewPopup, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        redHeartPopup.setBackgroundDrawable(new ColorDrawable(0));
        redHeartPopup.setFocusable(true);
        redHeartPopup.setOutsideTouchable(true);
        redHeartPopup.update();

        // At density 2.0 the offsets are -10 and -220 pixels.
        popupOffsetX = 0 - (int) (5 * CommonData.density);
        popupOffsetY = 0 - (int) (110 * CommonData.density);

        viewPopup.findViewById(R.id.btn_redheart1)
                .setOnClickListener(this);
        viewPopup.findViewById(R.id.btn_redheart9)
                .setOnClickListener(this);
        viewPopup.findViewById(R.id.btn_redheart99)
                .setOnClickListener(this);
        viewPopup.findViewById(R.id.btn_redheart999)
                .setOnClickListener(this);
    }

    /**
     * 初始化表情
     */

    private void initEmotionPanel() {
        emotionLayout = (LinearLayout) findViewById(R.id.ll_emotion);
        emotionViewFlow = (ViewFlow) findViewById(R.id.vf_emotion);

        emotionIndicator = (ChgCircleFlowIndicator) findViewById(R.id.cvf_emotion);
        emotionIndicator.init();
        // 判断有多少页的表情
        int pageCount = EmotionResources.emotions.length
                / emotionNumberPerPage;
        // Rounds the page count up: with 30 emotions and 12 per page, 30 / 12 = 2 plus one for the
        // remainder gives 3 pages.
        if ((EmotionResources.emotions.length % emotionNumberPerPage) != 0) {
            pageCount++;
        }

        // The side buffer is set to the page count, and the indicator is given the same count.
        emotionViewFlow.setmSideBuffer(pageCount);
        emotionIndicator.pageCount = pageCount;

        emotionViewFlow.setFlowIndicator(emotionIndicator);

        emotionPages = new ArrayList();
        // currentPage is moved to each page index while building, so each page's slice is read
        // from that field.
        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
            emotionViewFlow.currentPage = pageIndex;
            List emotionsPerPage = new ArrayList();

            // Full pages take 12 emotions; the last takes what is left, e.g. 30 - 2 * 12 = 6 on
            // the third page of 30.
            int maxIndex = 0;
            if ((EmotionResources.emotions.length - (emotionViewFlow.currentPage
                    * emotionNumberPerPage)) >= emotionNumberPerPage) {
                maxIndex = emotionNumberPerPage;
            } else {
                maxIndex = EmotionResources.emotions.length
                        - (emotionViewFlow.currentPage * emotionNumberPerPage);
            }

            for (int i = 0; i < maxIndex; i++) {
                emotionsPerPage.add(EmotionResources.emotions[(emotionViewFlow.currentPage
                        * emotionNumberPerPage + i)]);
            }
            View viewEmotionPerPage = LayoutInflater.from(this).inflate(
                    R.layout.ivp_common_room_emotion, null);
            GridView emotionGridView = (GridView) viewEmotionPerPage
                    .findViewById(R.id.qv_fView_emo_window);
            EmotionRowAdapter emotionRowAdapter = new EmotionRowAdapter();
            emotionRowAdapter.setEmotions(emotionsPerPage);
            emotionGridView.setAdapter(emotionRowAdapter);
            emotionGridView
                    .setSelector(R.drawable.ivp_common_list_item_selectable_background);

            // Every page's grid gets its own touch and item-click listener, each bound to this
            // activity.
            emotionGridView.setOnTouchListener(new EmotionTouchListener(this));
            emotionGridView.setOnItemClickListener(new EmotionItemClickListener(this));

            emotionPages.add(viewEmotionPerPage);
        }

        EmotionPagerAdapter viewPagerAdapter = new EmotionPagerAdapter(
                this, emotionPages);
        emotionViewFlow.setAdapter(viewPagerAdapter);

    }

    /**
     * 列表滚动到最后一项
     */
    final void scrollToBottom() {
        // Does nothing until the list view exists and messages holds at least one entry, since the
        // last index would be -1 otherwise.
        if (messageList != null && messages != null && messages.size() != 0) {
            messageList.setSelection(messages.size() - 1);
        }

    }

    /**
     * 显示表情面板，并隐藏输入软键盘
     */
    private void showEmotionPanel() {
        if (emotionLayout != null) {

            // The keyboard is hidden first so that the keyboard and the emotion panel are not both
            // open.
            if (inputShowing) {
                hideInput();
            }
            scrollToBottom();
            emotionShowing = true;
            emotionLayout.setVisibility(View.VISIBLE);
        }

    }


    /**
     * 隐藏表情面板
     */
    private void hideEmotionPanel() {
        if (emotionLayout != null) {
            emotionShowing = false;
            emotionLayout.setVisibility(View.GONE);
        }

    }


    /**
     * 显示输入的软键盘
     */
    private void showInputPanel() {

        scrollToBottom();

        inputShowing = true;
        inputEditText.requestFocus();
        inputEditText.setFocusable(true);

        // The keyboard is forced open, then the emotion panel is closed so only one input surface
        // shows.
        inputMethodManager.showSoftInput(inputEditText,
                InputMethodManager.SHOW_FORCED);

        if (emotionShowing) {
            hideEmotionPanel();
        }
    }

    /**
     * 隐藏输入的软键盘
     */
    private void hideInput() {
        DebugLog.debug(TAG, "hideInput");
        inputShowing = false;
        // Hides the keyboard through the root window token, whichever view holds focus.
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView()
                .getRootView().getWindowToken(), 0);
    }


    /**
     * 切换表情面板的显示状态
     */
    private void toggleEmotionPanel() {
        if (emotionShowing) {
            hideEmotionPanel();
        } else {
            showEmotionPanel();
        }

    }


    /**
     * 发送文本消息
     */
    private void sendTextMessage() {
        // The emotion panel is closed even when the text is empty and nothing is sent.
        hideEmotionPanel();

        String sendMsg = inputEditText.getText().toString();

        // Only an exactly empty string is rejected; text made only of spaces is sent.
        if (sendMsg.equals("")) {
            showToast(this.getString(R.string.imi_const_tip_talk_msg_notempty));

        } else {
            // 需要调用接口，发送消息到服务器
            Bundle tBundle = new Bundle();
            // 构造消息的发送时间
            long sendTime = new Date().getTime();
            tBundle.putLong("sendTime", sendTime);
            // 构造消息的内容
            tBundle.putString("msgContent", sendMsg);
            // The input is cleared before the optimistic entry is added and the request made, so
            // the text exists only in the bundle and the entry.
            inputEditText.setText("");

            addTextMessage(sendTime, sendMsg);

            // Message type 2 with the text; the trailing 2 pairs with the arg1 == 2 text branch in
            // onPostResult, which reads sendTime and msgContent from this bundle.
            messageSender.request(ApiHelper.getSendMessageParams(CommonData.getUserInfo(this).uid, userId,
                    2, sendMsg),
                    2100, 2,
                    tBundle);

        }
    }

    /**
     * 重新发送失败的私信消息
     */
    @Override
    public void resendMessage(DBMessage data) {

        // A fresh timestamp becomes the new key, since the reply is matched to the entry by the
        // sendTime in the bundle.
        Bundle tBundle = new Bundle();
        long resendTime = new Date().getTime();

        // 重新发送失败的文本消息
        if (data.getGiftId() == 0) {
            // giftId 0 marks a text message, as set by addTextMessage; any other id is resent as a
            // red heart.
            tBundle.putLong("sendTime", resendTime);
            tBundle.putString("msgContent", data.getMsg());

            messageSender.request(ApiHelper.getSendMessageParams(CommonData.getUserInfo(this).uid, userId,
                    2, data.getMsg()),
                    2100, 2,
                    tBundle);

        } else {
            // 重新发送失败的红心消息
            tBundle.putLong("sendTime", resendTime);
            tBundle.putInt("giftId", data.getGiftId());

            messageSender.request(ApiHelper.getSendMessageParams(CommonData.getUserInfo(this).uid, userId,
                    1, "" + data.getGiftId()),
                    2100, 1, tBundle);

        }

        // The entry's date is moved to the new send time so that markMessageSent or
        // markMessageFailed can find it; the list is not refreshed here, so its state stays as it
        // was until the reply.
        data.setDate(resendTime);

    }

    /**
     * 下拉刷新时加载更多历史消息
     */
    @Override
    public void onRefresh() {
        DebugLog.debug(TAG, "onRefresh bLoadMore->" + hasMoreHistory);
        // Also called once from onCreate, where batchCount is 0, so the first page starts at index
        // 0.
        if (hasMoreHistory) {
            messageList.setPullLoadEnable(true);
            // Advances past the batch just shown and resets batchCount, which loadMoreMessages
            // then fills with the new batch size.
            loadedCount += batchCount;
            batchCount = 0;
            loadMoreMessages();
            // Selecting index batchCount keeps the entry that was at the top before the insert in
            // view instead of jumping to the new top.
            messageList.setSelection(batchCount);
        }
        // The refresh animation is stopped and load-more disabled whether or not history remained.
        stopLoadingState();
        endListRefresh();
        messageList.setPullLoadEnable(false);
    }

    /**
     * 监听桌面的物理按钮，点击返回键时隐藏表情面板或软键盘
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back press first closes the emotion panel, then the keyboard, consuming the event;
        // only when neither is open does the default back handling run.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            if (emotionShowing) {
                hideEmotionPanel();
                return true;
            }
            if (inputShowing) {
                hideInput();
                return true;
            }

        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Load-more is never left enabled, so there is nothing to load here.
     */
    @Override
    public void onLoadMore() {
    }

    /**
     * 停止刷新和加载动画
     */
    protected void endListRefresh() {
        messageList.stopRefresh();
        messageList.stopLoadMore();
    }

    /**
     * 监听控件被按下的事件
     */
    @Override
    public void onClick(View v) {
        // The menu ids are reached from overflowMenu, which is created with this activity as its
        // click listener.
        int clickId = v.getId();

        if (R.id.iv_gift == clickId) { //点击礼物按钮，红心的弹出对话框显示出来
            showRedHeartPopup(v);
        } else if (R.id.iv_emotion == clickId) {          // 点击表情按钮，表情框的形式显示出来
            toggleEmotionPanel();
        } else if (R.id.btn_sendMsg == clickId) { // 点击发送文本按钮，发送文本消息
            sendTextMessage();
        } else if (R.id.menu_cancelFocuse == clickId) { // 用户点击确定取消或者关注的情况
            toggleFollow();
        } else if (R.id.menu_addBaduser == clickId) { // 加入黑名单
            addToBlacklist();
        } else if (R.id.menu_reportBadUser == clickId) { // 举报用户
            reportUser();
        } else if (R.id.btn_redheart1 == clickId) { // 点击红心数量为1的情况
            sendGift(1955);
        } else if (R.id.btn_redheart9 == clickId) { // 点击红心数量为9的情况
            sendGift(1962);
        } else if (R.id.btn_redheart99 == clickId) { // 点击红心数量为99的情况
            sendGift(1963);
        } else if (R.id.btn_redheart999 == clickId) {  // 点击红心为999的情况
            sendGift(1964);
        } else if (R.id.et_input == clickId) {
            showInputPanel();
        }
    }

    /**
     * 创建私信人与人会话view界面的处理
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initViews creates messages and the adapter that onRefresh fills, and
        // scrollToBottom runs last so the newest message is in view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_activity_msg_talk);

        initViews();

        initRedHeartPopup();

        initEmotionPanel();

        onRefresh();

        scrollToBottom();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // uid为100和101的用户不显示右上角的菜单
        if (userId == 100 || userId == 101) {
            // For user ids 100 and 101 no menu is inflated, so the overflow menu with follow,
            // blacklist and report cannot be opened.
            return super.onCreateOptionsMenu(menu);
        } else {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.msgtalk_actionbar, menu);
            return super.onCreateOptionsMenu(menu);
        }
    }

    /**
     * Pairs with registerReceiver in initViews.
     */
    @Override
    protected void onDestroy() {
        // 取消监听接收私信的广播对象
        unregisterReceiver(messageReceiver);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // 点击右上角三个点浮标显示出功能界面
        if (item.getItemId() == R.id.menu_overflow) {
            Rect frameRect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frameRect);
            // The menu is placed below the top of the visible window frame plus the action bar
            // height, 8 pixels from the right edge.
            int yOffSet = frameRect.top + getSupportActionBar().getHeight();
            // The overflow menu is created once and reused; its follow state is refreshed on every
            // open because followState may have changed since.
            if (overflowMenu == null) {
                overflowMenu = new OverflowMenu(this, this);
            }

            overflowMenu.setFollowState(followState);

            overflowMenu
                    .showAtLocation((View) findViewById(R.id.menu_overflow),
                            (Gravity.RIGHT | Gravity.TOP), 8, yOffSet);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 处理http请求返回的数据
     */
    @Override
    public void onPostResult(Message msg) {

        // Logs msg.obj.toString(), so every reply is expected to carry an object.
        DebugLog.debug(TAG, "msg.what->" + msg.what + "msg.obj->" + msg.obj.toString()
                + "msg.arg1->" + msg.arg1);

        // Any reply closes the loading dialog opened by the follow, blacklist and report actions.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // what 0 with arg1 1 or 2 is a failed gift or text send, marked failed by its sendTime;
        // what 0 with another arg1 is ignored.
        if (msg.what == 0 && (msg.arg1 == 2 || msg.arg1 == 1)) {
            // 发送失败的处理
            markMessageFailed(msg.getData().getLong("sendTime", 0));
        } else if (msg.what != 0) {
            try {

                // The reply body is JSON with a "code" field and an optional "data" object; a
                // missing "code" throws JSONException, which is caught and only printed.
                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                JSONObject data = jsonObject.optJSONObject("data");

                int status = jsonObject.getInt("code");
                switch (status) {

                    // On code 200 the request code in msg.what selects the action: 1025 and 1026
                    // set followState, 2104 and 2105 only toast, 2100 completes a send, 1005
                    // applies the profile.
                    case 200:
                        if (1025 == msg.what) { //加关注
                            followState = 1;
                            showToast(getString(R.string.toast_attention_following_seccess));
                        } else if (1026 == msg.what) {// 取消关注
                            followState = 0;
                            showToast(getString(R.string.toast_attention_unfollowing_seccess));
                        } else if (2104 == msg.what) {// 黑名单成功
                            showToast(nickname
                                    + getString(R.string.toast_add_blacklist_success));
                        } else if (2105 == msg.what) { //举报成功
                            showToast(getString(R.string.toast_report_baduser_success));
                        } else if (2100 == msg.what) {  // 私信发送的接口

                            // 服务器返回的魅力值增量
                            long messageId = data.optLong("messageId");
                            String tips = data.optString("tips");
                            // getString throws JSONException when "incrCharmValue" is missing,
                            // which is caught below, so the sent message is then neither marked
                            // sent nor stored.
                            String incrCharmValue = data.getString("incrCharmValue");
                            DebugLog.error(TAG, "incrCharmValue=" + incrCharmValue);
                            // For text, the content comes back from the bundle built in
                            // sendTextMessage, since the input was cleared at send time.
                            if (2 == msg.arg1) {
                                // 更新界面中消息的状态
                                long sendTime = msg.getData().getLong("sendTime", 0);
                                String msgContent = msg.getData().getString("msgContent");

                                markMessageSent(sendTime, messageId, tips);

                                MessageInfo sendMessageInfo = new MessageInfo(messageId,
                                        2, userId, nickname, CommonData.getUserInfo(this).uid,
                                        1, msgContent, 0, sendTime);
                                // 把发送的信息存放到本地私信数据表中
                                MessageDao.getInstance(this).insertMessage(sendMessageInfo);
                            } else if (1 == msg.arg1) {

                                // For a gift the stored message has empty text and the gift id
                                // from the bundle.
                                long sendTime = msg.getData().getLong("sendTime", 0);
                                int giftId = msg.getData().getInt("giftId");

                                markMessageSent(sendTime, messageId, tips);

                                MessageInfo sendMessageInfo = new MessageInfo(messageId,
                                        1, userId, nickname, CommonData.getUserInfo(this).uid,
                                        1, "", giftId, sendTime);
                                MessageDao.getInstance(this).insertMessage(sendMessageInfo);
                            }

                            // The charm toast shows only when the increment is exactly "1" and the
                            // user's level is below 5.
                            if (incrCharmValue.equals("1") && CommonData.getUserInfo(this).level < 5) {
                                showToast(getResources().getString(R.string.ivp_charm_task_list) + incrCharmValue);
                            }

                        } else if (1005 == msg.what) { // 获取会话用户的个人信息
                            // optString returns an empty string for a missing key, so an absent
                            // nickname gives an empty title.
                            nickname = data.optString("userNickname");
                            setTitle(nickname);

                            String url = data.optString("userAvatarUrl");
                            followState = data.optInt("isFollowingUser");

                            if (overflowMenu != null) {
                                overflowMenu.setFollowState(followState);
                            }

                            // Only a changed avatar triggers the refresh and the database update,
                            // which writes the new avatar to the first history entry's person
                            // only.
                            if (url != null && !avatarUrl.equals(url)) {
                                // 更新头像
                                avatarUrl = url;
                                messageAdapter.setAvatarUrls(avatarUrl,
                                        CommonData.getUserInfo(this).avatarUrl);
                                messageAdapter.notifyDataSetChanged();

                                // 更新数据库中消息的个人信息
                                // 为了节约资源只更新对方的头像
                                if (null != historyMessages && (historyMessages.size() > 0)) {
                                    ((DBMessage) historyMessages.get(0)).getPerson().setAvatar(avatarUrl);
                                    MessageDao.getInstance(this).updatePerson(((DBMessage) historyMessages.get(0)).getPerson());
                                }
                            }
                        }
                        break;
                    default:
                        // Any non-200 code on a send reply marks the pending message failed; the
                        // toast text comes from data.tips, or from the top-level message when
                        // there is no data object.
                        if (2100 == msg.what) {
                            // 发送消息失败的处理
                            markMessageFailed(msg.getData().getLong("sendTime", 0));
                        }
                        // 提示错误信息
                        if (data != null) {
                            showToast(data.optString("tips"));
                        } else {
                            showToast(jsonObject.optString("message"));
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 重新显示界面时更新头像
     */

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.debug(TAG, "onResume");
        // The adapter is null until initViews has run; the user's own avatar is read again from
        // CommonData so a change elsewhere shows on return.
        if (messageAdapter != null) {
            DebugLog.debug(
                    TAG,
                    "url->"
                            + CommonData.getUserInfo(this).avatarUrl);
            messageAdapter.setAvatarUrls(avatarUrl,
                    CommonData.getUserInfo(this).avatarUrl);
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 监听主界面的点击事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the list on ACTION_DOWN closes the emotion panel and the keyboard; the event
        // result is taken from the activity's onTouchEvent.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (emotionShowing) {
                hideEmotionPanel();
            }

            hideInput();
        }

        return super.onTouchEvent(event);
    }
}
