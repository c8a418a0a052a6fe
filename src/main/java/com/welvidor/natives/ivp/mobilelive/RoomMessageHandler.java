package com.welvidor.natives.ivp.mobilelive;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mobilelive.bean.WaitToShowGiftBean;
import com.welvidor.natives.ivp.mobilelive.gift.GiftPlayManager;
import com.welvidor.natives.ivp.mobilelive.ui.NormalGiftView;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.ChatEmojiHelper;
import com.welvidor.natives.zcommon.chatroom.helper.WebScriptHelper;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.util.UnicodeUtils;

import java.net.URLDecoder;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class RoomMessageHandler {
    private int hostId;// 主播ID
    private int myUid;// 当前用户ID
    private String roomId;// 当前room ID

    private Activity activity;
    private MessageListener listener;// 监听接口

    private LinkedList<NormalGiftView> giftViews;

    private GiftPlayManager giftQueue;

    public static final Long DEFAULT_TIMEOUT_MS = 1000 * 60 * 5L;//5mins

    public RoomMessageHandler(Activity activity, int myUid, int hostId, String roomId, MessageListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.hostId = hostId;
        this.myUid = myUid;
        this.roomId = roomId;
    }

    /**
     * 获取资源数据
     *
     * @param resId 资源id
     *
     * @return 字符串
     */
    private String getResString(int resId) {
        return activity.getString(resId);
    }

    /**
     * 构造一个带超链接的名字
     *
     * @param uid  所点击的用户id
     * @param name 用户昵称
     *
     * @return 带超链接的脚本
     */
    private String wrapUid(int uid, String name) {
        return "<uid uid='" + uid + "'>" + TextUtils.htmlEncode(name == null ? "" : name) + "</uid>";
    }

    private String getResFormat(int resId, Object... args) {
        return activity.getString(resId, args);
    }

    /**
     * 根据指令分派消息！！！
     */
    private void dispatchMessage(int msgType, int action, int fromId, String fromNick, int toId, String toNick, String msg, JSONObject messageBody) {
        switch (msgType) {
            case 2:
                handleKickOffNotice(toId, toNick, fromId, fromNick);
                break;
            case 3:
                handleShutUpNotice(action, toId, toNick, fromNick, fromId);
                break;
            case 32:
                handleSystemKickOff(toId);
                break;
        }
    }

    /**
     * 禁言消息处理
     * 0/禁言，1/恢复发言
     *
     * @param action   指令
     * @param toId     被禁言用户ID
     * @param toNick   被禁言用户名
     * @param fromNick 操作用户名
     * @param fromId   操作用户ID
     */
    private void handleShutUpNotice(int action, int toId, String toNick, final String fromNick, int fromId) {
        String messageBody = getResString(R.string.imi_live_room_system_hint);
        String key = String.valueOf(hostId);
        if (action == 0) {
            //禁言
            if (myUid == toId) {
                final Long nowTime = System.currentTimeMillis();
                SharedPreferences sp = activity.getSharedPreferences("ML_SHUT_UP", Context.MODE_PRIVATE);
                sp.edit().putLong(key, nowTime).commit();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, getResFormat(R.string.imi_room_tip_my_shutup, UnicodeUtils.unescapeJava(fromNick)), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            messageBody += getResFormat(R.string.imi_room_user_shutup, wrapUid(toId, toNick), wrapUid(fromId, fromNick));
        } else if (action == 1) {
            //恢复发言
            if (myUid == toId) {
                SharedPreferences sp = activity.getSharedPreferences("ML_SHUT_UP", Context.MODE_PRIVATE);
                sp.edit().remove(key).commit();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.imi_room_tip_my_recovery_speech, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            messageBody += getResFormat(R.string.imi_room_user_recovery_speech, wrapUid(toId, toNick), wrapUid(fromId, fromNick));
        }
        messageBody = blueFont(messageBody);
        listener.onSystemMessage(messageBody);
    }

    /**
     * 移除房间Ⅱ 不是踢人下线！！！
     *
     * @param toId     被踢用户ID
     * @param toNick   被踢用户名
     * @param fromId   操作用户ID
     * @param fromNick 操作用户名
     */
    private void handleKickOffNotice(int toId, String toNick, final int fromId, final String fromNick) {
        String messageBody = getResString(R.string.imi_live_room_system_hint);
        messageBody += getResFormat(R.string.imi_room_user_kick_off, wrapUid(toId, toNick), wrapUid(fromId, fromNick));
        messageBody = blueFont(messageBody);
        listener.onSystemMessage(messageBody);
        if (myUid == toId) {
            JSONObject getCheckKickUpStatusJson = ProtocolUtils.buildToUserRoomJson(fromId, toId, roomId);
            String content = getCheckKickUpStatusJson.toString();
            DebugLog.debug("MobDco", "getCheckKickUpStatusJSON:" + content);
            RequestSender.getInstance(activity).setUrl(ProtocolUtils.getOpenUrl(2205)).setBody(content).sendRequest(new RequestSender.ResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    int code = response.optInt("code");
                    if (code == 200) {
                        int isKickedOff = response.optJSONObject("data").optInt("result");
                        if (isKickedOff == 1) {
                            Toast.makeText(activity, getResFormat(R.string.imi_room_tip_my_kick_off, UnicodeUtils.unescapeJava(fromNick)), Toast.LENGTH_LONG).show();
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 系统通知：等级升级或自定义内容
     *
     * @param msgType  0--财富等级、1--主播等级、其他--JSON中的content
     * @param toId     用户ID
     * @param toNick   用户昵称
     * @param messages 解码后的数据
     */
    private void handleTypedMessage(int toId, String toNick, String messages, String msgType) {
        switch (msgType) {
            case "0": {
                int layer = Integer.parseInt(messages);
                messages = "";
                messages += buildRichLevelUpgradeMsg(layer, toId, toNick);
                break;
            }
            case "1": {
                int hostLayer = Integer.parseInt(messages);
                messages = "";
                messages += buildHostLevelUpgradeMsg(hostLayer, toId, toNick);
                break;
            }
            default: {
                JSONObject messageBody = null;
                try {
                    messageBody = new JSONObject(messages);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String resultString = "";
                if (messageBody != null) {
                    resultString = messageBody.optString("content");
                }
                if (resultString.equals(""))
                    return;
                messages = "";
                messages += resultString;
                break;
            }
        }
        messages = blueFont(getResString(R.string.imi_live_room_system_hint) + messages);
        listener.onSystemMessage(messages);
    }

    /**
     * 公屏消息处理
     *
     * @param messages 公屏消息
     * @param act      action
     * @param fi       发送人id
     * @param fn       发送人昵称
     * @param ti       接收人id
     * @param tn       接收人昵称
     */
    private void handlePublicMessage(String messages, int act, int fi, String fn, int ti, String tn) {
        DebugLog.info("MobDco", "doPubMsg ti = " + ti + ":tn = " + tn + ":fi = " + fi + ":fn = " + fn + ":msg = " + messages + ":act = " + act);
        if (act != 0 && act > 2)
            return;

        String result = redFont(String.format(Locale.getDefault(), "%1$s：", wrapUid(fi, fn)));// 消息头
        if (act < 2) {// 普通消息
            //判断点亮心的格式
            if (messages.contains(activity.getString(R.string.imi_live_room_light_heart_split))) { // 点亮信息
                result += TextUtils.htmlEncode(messages) + "/*" + fi;
            } else {
                result += TextUtils.htmlEncode(messages);
            }
        } else {// 大表情处理
            int lastIndex = messages.lastIndexOf('|');
            String optionStr = messages.substring(0, lastIndex);
            int firstIndex = optionStr.lastIndexOf('|');
            int emoID = Integer.parseInt(optionStr.substring(firstIndex + 1));
            String content = messages.substring(0, firstIndex);
            String word = messages.substring(lastIndex + 1);
            int index = content.indexOf("%U3");
            while (index >= 0) {
                if (index > 0) {
                    CharSequence temp = content.subSequence(0, index);
                    result += TextUtils.htmlEncode(temp.toString());
                }
                String gifPath = ChatEmojiHelper.downloadGiftEmoji(activity, emoID);

                if (gifPath == null) {
                    result = result + TextUtils.htmlEncode(word);
                } else {
                    String giftImg = WebScriptHelper.buildGiftImg(gifPath);
                    result += giftImg;
                }

                content = content.substring(index + 3);
                index = content.indexOf("%U3");
            }
            result += TextUtils.htmlEncode(content);
        }
        listener.onSystemMessage(result);
    }

    /**
     * 进出房间消息处理
     *
     * @param messages     消息
     * @param ubi          用户徽章
     * @param action       1/进入房间，其他/退出房间
     * @param userAlias    用户昵称
     * @param userIdentify 用户标识
     */
    private void handleEnterRoomNotice(String messages, String ubi, int action, String userAlias, int userIdentify) {
        String enterMessage = getResString(R.string.imi_live_room_system_hint) + wrapUid(userIdentify, userAlias);
        if (action == 1) {
            listener.onEnterRoom();
            enterMessage += WebScriptHelper.buildInfoTag(" 进入房间");
            enterMessage = blueFont(enterMessage);
            listener.onSystemMessage(enterMessage);
        } else {
            listener.onLeaveRoom();
        }
    }

    /**
     * 礼物消息处理
     *
     * @param onlyKey      消息ID
     * @param giftRoomId   房间ID
     * @param messages     消息
     * @param action       action:
     *                     0/送礼
     *                     2/中奖通知
     * @param ui           用户ID
     * @param us           用户昵称
     * @param ti           接受人ID
     * @param tn           接受人昵称
     * @param info         info
     * @param lianSongTime 连送时间
     */
    private void handleGiftNotice(String onlyKey, String giftRoomId, final String messages, int action, int ui, String us, int ti, String tn, String info, int lianSongTime) {
        DebugLog.debug("MobDco", "==> doGiftNoteMsg");
        if (roomId.equals("9002-5-7a6eebe372d7b89d118556ee2e46c0d3")
                && giftRoomId.startsWith("*")
                && !giftRoomId.substring(1).equals(roomId))
                return;
        String messageHeader = "";
        final String gift;
        switch (action) { // 礼物处理
            case 0: {// 发送礼物
                DebugLog.debug("MobDco", "HostRoomId=" + roomId + "|GiftRoomId=" + giftRoomId);
                boolean showIsSelf = giftRoomId.startsWith("*") && !giftRoomId.substring(1).equals(roomId);
                String[] giftMsgSplit = messages.split("\\|");
                if (giftMsgSplit.length >= 4) {
                    if (showIsSelf)
                        return;
                    String count = giftMsgSplit[1];
                    String giftName = giftMsgSplit[2];
                    String optionsString = giftMsgSplit[0];
                    int emoID = Integer.parseInt(optionsString.substring(0, optionsString.indexOf(".")));
                    String gifPath = ChatEmojiHelper.downloadGiftEmoji(activity, emoID);
                    if (gifPath == null) {
                        gift = "";
                    } else {
                        gift = WebScriptHelper.buildGiftImg(gifPath);
                    }
                    messageHeader = redFont(String.format(Locale.getDefault(), "%1$s：", wrapUid(ui, us)));// 消息头
                    messageHeader = messageHeader + getResFormat(R.string.imi_live_room_send_gift, count, giftName, gift);

                    boolean isSpecial = isGiftDisplayable(emoID);

                    if(giftQueue == null){
                        giftQueue = new GiftPlayManager(activity, giftViews);
                    }
                    WaitToShowGiftBean waitToShowGiftBean = new WaitToShowGiftBean();
                    waitToShowGiftBean.setCount(Integer.parseInt(count));
                    LogUtil.d("waitToShowGiftBean lianSongTime:" + lianSongTime);
                    waitToShowGiftBean.setLianSongTime(lianSongTime);
                    waitToShowGiftBean.setFromId(ui);
                    waitToShowGiftBean.setFromName(us);
                    waitToShowGiftBean.setToId(ti);
                    waitToShowGiftBean.setToName(tn);
                    waitToShowGiftBean.setGiftId(""+emoID);
                    giftQueue.showGift(waitToShowGiftBean,isSpecial);
                }
                break;
            }
            case 2:// 礼物中奖
                String[] giftMsgSplit = messages.split("\\|");
                int count = Integer.parseInt(giftMsgSplit[0]);
                if (giftQueue != null)
                    giftQueue.applyAward(Integer.parseInt(giftMsgSplit[1]), count);
                if (ui == myUid) {//自己中奖通知
                    int emoID2 = Integer.parseInt(giftMsgSplit[1]);
                    String gifPath2 = ChatEmojiHelper.downloadGiftEmoji(activity, emoID2);
                    String giftImg2;
                    if (gifPath2 == null) {
                        giftImg2 = getResString(R.string.imi_toolbar_gift_tip);
                    } else {
                        giftImg2 = WebScriptHelper.buildGiftImg(gifPath2);
                    }
                    messageHeader = getResString(R.string.imi_live_room_system_hint);
                    messageHeader = messageHeader + getResFormat(R.string.imi_room_my_gift_award, giftImg2, WebScriptHelper.buildNumberTag(giftMsgSplit[0]), WebScriptHelper.buildEmotionImg("gold.png"));
                    messageHeader = blueFont(messageHeader);
                    listener.onGiftAward(giftMsgSplit[1], giftMsgSplit[0]);
                } else {
                    if (giftMsgSplit.length >= 4) {
                        String currentRoomID = giftMsgSplit[3];// 房间id
                        if (Integer.parseInt(currentRoomID) != hostId)
                            break;
                    }
                    //倍数不小于500则推送消息
                    if (count >= 500) {
                        int emoID2 = Integer.parseInt(giftMsgSplit[1]);// 礼物id
                        String gifPath2 = ChatEmojiHelper.downloadGiftEmoji(activity, emoID2);
                        String giftImg2;
                        if (gifPath2 == null) {
                            giftImg2 = getResString(R.string.imi_toolbar_gift_tip);
                        } else {
                            giftImg2 = WebScriptHelper.buildGiftImg(gifPath2);
                        }
                        messageHeader = getResString(R.string.imi_live_room_system_hint);
                        messageHeader = messageHeader + getResFormat(R.string.imi_room_user_gift_award, wrapUid(ui, us), giftImg2, WebScriptHelper.buildNumberTag(giftMsgSplit[0]), WebScriptHelper.buildEmotionImg("gold.png"));
                        messageHeader = blueFont(messageHeader);
                    }
                }
                break;
        }
        listener.onSystemMessage(messageHeader);
    }

    private boolean isGiftDisplayable(int emoID) {
        boolean isSpecial = false;
        if (!CommonData.shieldGiftEffect || CommonData.getUserInfo(activity).level < 7) {
            if (emoID == 15009){
                isSpecial = true;
            }else if(emoID != 1957){
                if (CommonData.mobileGiftDisplayList != null) {
                    for (int i = 0; i < CommonData.mobileGiftDisplayList.size(); i++) {
                        if (CommonData.mobileGiftDisplayList.get(i).getGiftId() == emoID) {
                            isSpecial = true;
                            break;
                        }
                    }
                }
            }
            
        }
        return isSpecial;
    }
    
    private String blueFont(String message) {
        return "<font color='#33B5E5'>" + message + "</font>";
    }

    private String redFont(String message) {
        return "<font color='#fc5a58'>" + message + "</font>";
    }

    private void handleSystemKickOff(int userID) {
        if (myUid == userID) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.imi_room_tip_system_kick_off, Toast.LENGTH_SHORT).show();
                }
            });
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public GiftPlayManager getGiftQueue(){
        return giftQueue;
    }

    /**
     * 构造财富等级升级通知
     *
     * @param layer  财富等级
     * @param toId   用户id
     * @param toNick 用户名称
     */
    public String buildRichLevelUpgradeMsg(int layer, int toId, String toNick) {
        String result = "";
        String link = wrapUid(toId, toNick);

        // 图标编号从1开始
        int iconLevel = layer + 1;
        String img = "imi_a_richlevel_";
        if (iconLevel >= 0 && iconLevel < 10) {
            img += "0" + iconLevel + ".png";
        } else {
            img += iconLevel + ".png";
        }

        String richImg = WebScriptHelper.buildRichLevelIcon(img);

        if (layer < 10) {
            result = getResFormat(R.string.imi_room_user_richlevel_upgrade_1, link, richImg);
        } else if (layer < 15) {
            result = getResFormat(R.string.imi_room_user_richlevel_upgrade_2, link, richImg);
        } else if (layer < 22) {
            result = getResFormat(R.string.imi_room_user_richlevel_upgrade_3, link, richImg);
        } else if (layer < 27) {
            result = getResFormat(R.string.imi_room_user_richlevel_upgrade_4, link, link, richImg);
        } else {
            result = getResFormat(R.string.imi_room_user_richlevel_upgrade_5, link, richImg);
        }

        return result;
    }

    /**
     * Handle message
     *
     * @param messages 批量消息，以 $%^ 分隔，每条为一个JSON
     */
    public void handleMessageBatch(String messages) {
        try {
            //decodeUnicode 对乱码进行解码
            DebugLog.debug("MobDco", UnicodeUtils.unescapeJava(messages) + " ==>end");
            String[] messagesArray = messages.split("\\$\\%\\^");// 批量的消息
            if (messagesArray.length <= 0) {
                DebugLog.error("MobDco", "JsonArray length <= 0");
                return;
            }
            for (String message : messagesArray) {
                try {
                    // 解析每条消息
                    if (message.isEmpty() || message.equals("$%^"))
                        continue;// 无效的message
                    JSONObject messageBody = new JSONObject(message);
                    String msg = messageBody.optString("msg");
                    msg = URLDecoder.decode(msg);
                    int msgType = messageBody.getInt("code");
                    if (msgType > 0) {
                        String fromNick = messageBody.optString("fn");//fromNick
                        String toNick = messageBody.optString("tn");//toNick
                        int fi = messageBody.optInt("fi");
                        int ti = messageBody.optInt("ti");
                        int act = messageBody.optInt("act");
                        dispatchMessage(msgType, act, fi, fromNick, ti, toNick, msg, messageBody);
                    } else {
                        String onlyKey = messageBody.optString("onlyKey");
                        String fn = messageBody.optString("fn");
                        int fi = messageBody.optInt("fi");
                        int action = messageBody.optInt("act");
                        int msgType2 = messageBody.optInt("type");
                        switch (msgType2) {
                            case 0: {// 系统通知
                                String toNick = messageBody.getString("tn");
                                int toId = messageBody.getInt("ti");
                                String typeInfo = messageBody.getString("info");
                                if (action == 0) {
                                    handleTypedMessage(toId, toNick, msg, typeInfo);
                                }
                                break;
                            }
                            case 1:// 进出房间！！！
                                String userBadgeIds = URLDecoder.decode(messageBody.getString("userBadgeIds"));
                                handleEnterRoomNotice(msg, userBadgeIds, action, fn, fi);
                                break;
                            case 4:
                                String roomId = messageBody.optString("roomId");
                                String tn = messageBody.getString("tn");//toNick
                                int ti = messageBody.getInt("ti");
                                String info = messageBody.optString("info");
                                int lianSongTime = messageBody.optInt("lianSongTime");
                                handleGiftNotice(onlyKey, roomId, msg, action, fi, fn, ti, tn, info,lianSongTime);
                                break;
                            case 6:// 主播直播状态
                                String tips = null;
                                switch (action) {
                                    case 0:
                                        listener.onHostLiveEnd();
                                        break;
                                    case 3:
                                        tips = getResString(R.string.imi_live_room_system_hint)
                                                + getResString(R.string.imi_live_room_host_on_pause);
                                        break;
                                    case 4:
                                        tips = getResString(R.string.imi_live_room_system_hint)
                                                + getResString(R.string.imi_live_room_host_on_resume);
                                        break;
                                    case 5:
                                        tips = getResString(R.string.imi_live_room_system_hint)
                                                + getResString(R.string.imi_live_room_host_net_bad);
                                        break;
                                    case 7:
                                        tips = getResString(R.string.imi_live_room_system_hint)
                                                + getResString(R.string.imi_live_room_host_net_error);
                                        break;
                                }
                                if (tips != null) {
                                    tips = blueFont(tips);
                                    listener.onSystemMessage(tips);
                                }
                                break;
                            case 10:
                                UnicodeUtils.unescapeJava(messageBody.getString("msg"));
                                break;
                            case 2:
                                String tn2;
                                try {
                                    tn2 = messageBody.getString("tn");//toNick
                                } catch (Exception e) {
                                    tn2 = "";
                                }
                                handlePublicMessage(msg, action, fi, fn, messageBody.getInt("ti"), tn2);
                                break;
                            case 7:// 掉线
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, R.string.imi_room_tip_disconnected, Toast.LENGTH_SHORT).show();
                                    }
                                });
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException iae) {
                    iae.printStackTrace();
                }
            }
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        }
    }

    public void setGiftViews(LinkedList<NormalGiftView> giftViews) {
        this.giftViews = giftViews;
    }

    public interface MessageListener {


        void onEnterRoom();

        void onLeaveRoom();

        void onHostLiveEnd();

        void onSystemMessage(String message);

        void onGiftAward(String typeId, String useWelfare);
    }

    /**
     * 构造主播等级升级通知
     *
     * @param hostLayer 主播等级
     * @param toId      用户id
     * @param toNick    用户名称
     */
    public String buildHostLevelUpgradeMsg(int hostLayer, int toId, String toNick) {
        String result = "";
        String link = wrapUid(toId, toNick);
        String layer = WebScriptHelper.buildNumberTag("" + hostLayer);

        if (hostLayer < 10) {
            result = getResFormat(R.string.imi_room_hostlevel_upgrade_1, link, layer);
        } else if (hostLayer < 19) {
            result = getResFormat(R.string.imi_room_hostlevel_upgrade_2, link, layer);
        } else {
            result = getResFormat(R.string.imi_room_hostlevel_upgrade_3, link, layer);
        }

        return result;
    }
}
