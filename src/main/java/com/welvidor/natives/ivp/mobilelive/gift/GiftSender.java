/*
 * Loads the gift catalogue and sends gifts for the current room through RequestSender. Network
 * callbacks wrap each JSON response in a Message for the handler field, which processes it on the
 * looper of the thread that built the sender: what 1 for the catalogue, 2 for a send result, and 0
 * for a network error. Results meant for the room go out through postMessage to the
 * GiftMessageListener. Callers set the gift with setGiftInfo and the amount with setGiftNum before
 * calling checkAndSend or fastSendGift.
 */
package com.welvidor.natives.ivp.mobilelive.gift;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mobilelive.LiveRoomInfo;
import com.welvidor.natives.ivp.mobilelive.gift.callback.GiftMessageListener;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.entity.GiftInfo;
import com.welvidor.natives.zcommon.chatroom.helper.TipDialogs;
import com.welvidor.natives.zcommon.util.BadgeResources;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送礼物
 * 
 */
public class GiftSender {

    /** 上下文 */
    private Context context;
    /** 房间状态 */
    private LiveRoomInfo roomState;
    /** 当前礼物信息 */
    private GiftInfo giftInfo;
    /** 当前选择送的礼物个数 */
    private int giftNum;
    /** Toast提示用 */
    private Toast toast = null;
    /**
     * Receives every Message built by postMessage and postBundleMessage, and is passed to
     * refreshMobileLiveGifts after each catalogue response.
     */
    private GiftMessageListener messageListener;

    public GiftSender(Context context, LiveRoomInfo roomState, GiftMessageListener messageListener) {
        this.context = context;
        this.roomState = roomState;
        this.messageListener = messageListener;
    }

    /**
     * 处理接收的消息
     */
    private Handler handler = new Handler() {
        // The handler is created with new Handler() during field initialisation, so it binds to
        // the constructing thread's looper, and messages posted from network callbacks are handled
        // there; what values without a case are ignored.
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:// 礼物列表
                    checkGiftListVersionAndLoad(msg.obj.toString());
                    break;

                case 2: // 发送礼物
                    handleGiftResponse(msg);
                    break;

                case 0:// 网络连接错误
                    showToast(context.getString(R.string.toast_common_net_error));
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Parses the catalogue response: on code 200 with a changed version it stores the three file
     * paths, then saves the list when it is non-empty, and then the new version. A non-numeric
     * code throws NumberFormatException, which is not caught here. The finally block runs after
     * every outcome, including the return in the catch, so listeners are refreshed even when
     * nothing changed.
     */
    private void checkGiftListVersionAndLoad(String result) {
        try {
            JSONObject returninfo = new JSONObject(result);
            switch (Integer.parseInt(returninfo.getString("code"))) {
                case 200:// 更新成功
                    String version = returninfo.optString("version");

                    // The version is saved only after the list has been parsed.
                    if (!version.equals(CommonData.getMobileGiftVersion(context))) {

                        // The paths are stored even when data is missing, while the version is
                        // not, so the next load still sends the old version.
                        String pngFilePath = returninfo.optString("pngFilepath");
                        String swfFilePath = returninfo.optString("swfFilePath");
                        String gifFilePath = returninfo.optString("gifFilePath");
                        CommonData.setMobileLivePngFilePath(context, pngFilePath);
                        CommonData.setMobileLiveSwfFilePath(context, swfFilePath);
                        CommonData.setMobileLiveGifFilePath(context, gifFilePath);

                        JSONObject giftClass = returninfo.optJSONObject("data");
                        if (giftClass != null) {
                            // 礼物列表
                            JSONArray giftList = new JSONArray(giftClass.optString("giftList"));
                            if (giftList != null && giftList.length() != 0) {
                                CommonData.saveMobileLiveGiftList(context, giftList);
                            }
                            // This runs whenever data is present, even for an empty list, so the
                            // stored version moves on even when no list was saved.
                            CommonData.setMobileGiftVersion(context, version);
                        }
                    }
                    break;

                case 501:
                case 701:
                    showToast(context.getString(R.string.imi_toast_common_server_error));
                    break;

                default:
                    showToast(returninfo.getString("message"));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        } finally {
            // 通知礼物列表已加载
            CommonData.refreshMobileLiveGifts(context, messageListener);
        }
    }

    /**
     * Handles a send result. Code 200 stores the new balance and posts 2003 to the listener; if
     * amount is absent, getLong throws JSONException, which is caught, and nothing is posted. Code
     * 2001 is ignored, and any code without a case shows the server message.
     */
    private void handleGiftResponse(Message msg) {
        try {
            JSONObject returninfo = new JSONObject(msg.obj.toString());
            int code = Integer.parseInt(returninfo.getString("code"));
            switch (code) {
                case 200: // 送礼成功
                    // 更新用户余额
                    roomState.amount = returninfo.getLong("amount");

                    // 发送刷新余额通知
                    postMessage(2003, 0, null);
                    break;

                case 2001:
                    break;

                case 10062:
                    // Forwards the room id to the listener; the sender does not interpret code
                    // 10062 itself.
                    postMessage(2004, 0, roomState.roomId);

                    break;
                case 10064:
                    showToast(context.getString(R.string.imi_const_tip_sendgift_notself));
                    break;

                case 401:// 被顶号
                    showToast(context.getString(R.string.imi_const_tip_login_lose));
                    break;
                default:
                    showToast(returninfo.optString("message"));
                    break;
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Toast提示
     * 
     * @param msg
     */
    private void showToast(String msg) {

        // One Toast is reused, so a new message replaces the text on screen instead of queueing
        // another toast.
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * Logs result in ten parts, nine of length/10 characters and a last part taking the remainder:
     * for 95 characters that is nine parts of 9 and a last part of 14. Under 10 characters the
     * first nine are empty, and the last holds the whole string.
     */
    private void logResultChunks(String result) {
        String temp1 = result.substring(0, result.length() / 10);
        String temp2 = result.substring(result.length() / 10, (result.length() / 10) * 2);
        String temp3 = result.substring((result.length() / 10) * 2, (result.length() / 10) * 3);
        String temp4 = result.substring((result.length() / 10) * 3, (result.length() / 10) * 4);
        String temp5 = result.substring((result.length() / 10) * 4, (result.length() / 10) * 5);
        String temp6 = result.substring((result.length() / 10) * 5, (result.length() / 10) * 6);
        String temp7 = result.substring((result.length() / 10) * 6, (result.length() / 10) * 7);
        String temp8 = result.substring((result.length() / 10) * 7, (result.length() / 10) * 8);
        String temp9 = result.substring((result.length() / 10) * 8, (result.length() / 10) * 9);
        String temp10 = result.substring((result.length() / 10) * 9, result.length());
        DebugLog.debug("LiveRoomGiftUtil", "result=" + temp1);
        DebugLog.debug("LiveRoomGiftUtil", "result=" + temp2);
        DebugLog.debug("LiveRoomGiftUtil", "result=" + temp3);
        DebugLog.debug("LiveRoomGiftUtil", "result=" + temp4);
        DebugLog.debug("LiveRoomGiftUtil", "result=" + temp5);
        DebugLog.debug("LiveRoomGiftUtil", "result=" + temp6);
        DebugLog.debug("LiveRoomGiftUtil", "result=" + temp7);
        DebugLog.debug("LiveRoomGiftUtil", "result=" + temp8);
        DebugLog.debug("LiveRoomGiftUtil", "result=" + temp9);
        DebugLog.debug("LiveRoomGiftUtil", "result=" + temp10);

    }

    /**
     * 检查送礼的等级限制，不满足时给出提示
     * 
     * @return 不能送礼时为true
     */
    private boolean checkSendConditions() {
        // 检查等级
        int giftId = giftInfo.getGiftId();
        // Special ids are checked before the gift's own limits. The two rich-level branches show a
        // dialog and then reach the final return true, so they block sending just like the VIP
        // branches, which return at once.
        if (giftId == 1524 && CommonData.getUserInfo(context).richLevel < 28) {

            TipDialogs.showResDialogDefaultCancel(context, R.string.gift_richlevel_28, R.string.positive_btn_text_known,
                    null);
        } else if ((giftId == 1612 || giftId == 1613) && CommonData.getUserInfo(context).richLevel < 27) {
            TipDialogs.showResDialogDefaultCancel(context, R.string.gift_richlevel_27, R.string.positive_btn_text_known,
                    null);
        } else if (giftId == 1520 && CommonData.getUserInfo(context).vip < 5) {
            // VIP5以上可以使用
            TipDialogs.showResDialogDefaultCancel(context, R.string.gift_VIP_5, R.string.positive_btn_text_known, null);
            return true;
        } else if (giftId == 1521 && CommonData.getUserInfo(context).vip < 6) {
            // VIP6以上可以使用
            TipDialogs.showResDialogDefaultCancel(context, R.string.gift_VIP_6, R.string.positive_btn_text_known, null);
            return true;
        } else if ((giftId == 1502 || giftId == 1957) && CommonData.getUserInfo(context).vip < 2) {
            TipDialogs.showResDialogDefaultCancel(context, R.string.gift_VIP_2, R.string.positive_btn_text_known, null);
            return true;
        } else {
            // The gift's richLevel indexes BadgeResources.rankTitles, so it must lie within that
            // array; a user at rich level 10 choosing a gift that needs 12 sees the dialog, and
            // sending is blocked.
            int richLevel = giftInfo.getRichLevel();
            if (CommonData.getUserInfo(context).richLevel < richLevel) {
                TipDialogs.showTextDialogDefaultCancel(
                        context,
                        context.getString(R.string.gift_richlevel_to) + BadgeResources.rankTitles[richLevel]
                                + context.getString(R.string.gift_could_use), R.string.positive_btn_text_known, null);
            } else {
                int vipLevel = giftInfo.getVipLevel();
                if (CommonData.getUserInfo(context).vip < vipLevel) {
                    TipDialogs.showTextDialogDefaultCancel(context, context.getString(R.string.gift_vip_to) + vipLevel
                            + context.getString(R.string.gift_could_use), R.string.positive_btn_text_known, null);

                } else {
                    // 只能主播送的礼物
                    if (giftId == 15009) {
                        // Gift 15009 may be sent only in the amount roomState.hostOnlyGiftNum; any
                        // other giftNum shows a toast and blocks sending.
                        if (giftNum != roomState.hostOnlyGiftNum) {
                            showToast(context.getString(R.string.imi_const_tip_sendgift_onlyhost));
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /** 发送礼物 */
    private void sendGift() {

        // Both giftNum and the gift id must be positive; each failure shows its own toast and
        // sends nothing.
        if (giftNum <= 0) {
            showToast(context.getString(R.string.imi_const_tip_choosegift));
            return;
        }
        if (giftInfo.getGiftId() <= 0) {
            showToast(context.getString(R.string.imi_const_tip_choosegiftFirst));
            return;
        }

        // gifType is sent as 0 for gif type 1, and as 1 for every other type.
        int gifType = 1;
        if (giftInfo.getGiftGifType() == 1) {
            gifType = 0;
        }
        JSONObject requestjson = ProtocolUtils.buildGiftSendJson(CommonData.getCurrentUid(), roomState.roomId,
                giftInfo.getGiftId(), roomState.hostId, 1, giftNum, 1, 0, gifType, 1);
        String url = ProtocolUtils.getOpenUrl(1006);
        // Only onSuccess is overridden here; the result is posted as what 2, so handleGiftResponse
        // runs on the handler's thread.
        RequestSender.getInstance(context).sendRequest(url, requestjson.toString(), new RequestSender.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                String result = response.toString();
                Message msg2 = new Message();
                msg2.what = 2;
                msg2.obj = result;
                handler.sendMessage(msg2);

                DebugLog.info("LiveRoomGiftUtil", "==> send gift Success:" + result);
            }
        });
    }

    /** 加载礼物列表 */
    public void loadGiftList() {
        // Sends the stored version with the request, and the response goes through the handler as
        // what 1. A failure posts what 0, which shows the network error toast, before returning
        // the default onFailure value.
        JSONObject requestjson = ProtocolUtils.buildVersionJson(CommonData.getMobileGiftVersion(context));
        String url = ProtocolUtils.getOpenUrl(2192);

        RequestSender.getInstance(context).sendRequest(url, requestjson.toString(), new RequestSender.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                String result = response.toString();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
                logResultChunks(result);
            }

            @Override
            public int onFailure() {
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
                return super.onFailure();
            }
        });
    }

    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }

    public void setGiftInfo(GiftInfo giftInfo) {
        this.giftInfo = giftInfo;
    }

    /**
     * A negative current uid posts 1004 with arg1 2333 to the listener instead of sending;
     * otherwise checkSendConditions must return false for the request to go out.
     */
    public void checkAndSend() {
        if (CommonData.getCurrentUid() < 0) {
            postMessage(1004, 2333, null);
        } else if (!checkSendConditions()) {
            sendGift();
        }
    }

    /**
     * Sends without the checks of checkSendConditions and sendGift and always with gifType 1;
     * giftInfo must already be set, and a giftNum of zero or less does nothing.
     */
    public void fastSendGift() {
        if (giftNum > 0) {
            JSONObject requestjson = ProtocolUtils.buildGiftSendJson(CommonData.getCurrentUid(), roomState.roomId,
                    giftInfo.getGiftId(), roomState.hostId, 1, giftNum, 1, 0, 1, 1);
            String url = ProtocolUtils.getOpenUrl(1006);
            RequestSender.getInstance(context).sendRequest(url, requestjson.toString(),
                    new RequestSender.ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            String result = response.toString();
                            Message msg2 = new Message();
                            msg2.what = 2;
                            msg2.obj = result;
                            handler.sendMessage(msg2);
                            DebugLog.info("LiveRoomGiftUtil", "==> fast send gift Success:" + result);
                        }
                    });
        }
    }

    /**
     * Hands the message straight to the listener on the calling thread, not through handler.
     */
    public void postMessage(int what, int arg1, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.obj = obj;
        messageListener.onGiftMessage(msg);
    }

    /**
     * Works like postMessage but carries a Bundle as data, leaving arg1 at 0 and obj at null.
     */
    public void postBundleMessage(int what, Bundle b) {
        Message msg = new Message();
        msg.what = what;
        msg.setData(b);
        messageListener.onGiftMessage(msg);
    }

    public GiftInfo getGiftInfo() {
        return giftInfo;
    }
}
