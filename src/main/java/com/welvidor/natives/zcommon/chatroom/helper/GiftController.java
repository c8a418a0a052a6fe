/*
 * Fetches gift configuration and the user's gift store from the server, checks and sends the
 * selected gift, uses props and opens treasure boxes for a chat room. Every request callback wraps
 * the server reply in a Message and sends it to the inner Handler. There, `what` (0 to 6) picks a
 * method that parses the JSON, updates CommonData or the RoomData, shows toasts and forwards
 * numbered events to the ChatRoomCallback. setReceiver and setSendGiftInfo must be called before
 * sendSelectedGift. sendSelectedGift then runs validateCurrentGift, handleSpecialGift,
 * checkSendConditions and sendGift in that order, and these steps share the selected-gift fields.
 * The static CommonData.storeGiftList is cleared and refilled whenever a gift-list response is
 * parsed.
 */
package com.welvidor.natives.zcommon.chatroom.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.ChatRoomCallback;
import com.welvidor.natives.zcommon.chatroom.RoomData;
import com.welvidor.natives.zcommon.chatroom.entity.GiftInfo;
import com.welvidor.natives.zcommon.chatroom.entity.GiftItemInfo;
import com.welvidor.natives.zcommon.chatroom.entity.GiftUserInfo;
import com.welvidor.natives.zcommon.chatroom.entity.SendGiftInfo;
import com.welvidor.natives.zcommon.chatroom.ui.GiftPackagePopup;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.ui.RollerNumDialog;
import com.welvidor.natives.zcommon.util.BadgeResources;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责礼物模块的请求、校验、发送
 * <p>
 * 请求各类礼物资源<br>
 * 管理各类礼物校验<br>
 * 管理礼物发送<br>
 */

public class GiftController {

    /**
     * Used for string resources, toasts, dialogs, CommonData preferences and the RequestSender
     * singleton.
     */
    private Context context;
    /**
     * Supplies userId, roomId, hostId and showBoxEnabled to requests and checks; its amount field
     * is overwritten from successful send and package responses.
     */
    private RoomData chatRoom;
    /**
     * Receives every outgoing event through onSendMsg, plus onSetFastGift from sendGift; it is
     * also handed to CommonData.notifyGiftsLoaded and to GiftPackagePopup.
     */
    private ChatRoomCallback listener;

    /**
     * Only stores the collaborators; nothing is requested until one of the request methods is
     * called.
     */
    public GiftController(Context context, RoomData room, ChatRoomCallback listener) {
        this.context = context;
        this.chatRoom = room;
        this.listener = listener;
    }

    /**
     * Builds a fresh Message with the event code the listener understands and hands it straight to
     * listener.onSendMsg, so delivery is synchronous on the calling thread and does not pass
     * through handler.
     */
    private void postEvent(int event, int arg1, Object obj) {
        Message msg = new Message();
        msg.what = event;
        msg.arg1 = arg1;
        msg.obj = obj;
        listener.onSendMsg(msg);
    }

    /**
     * Forwards a Bundle, typically the one that came with a server response, so the listener can
     * read the same sendGiftInfo entry.
     */
    private void postEventWithData(int event, Bundle b) {
        Message msg = new Message();
        msg.what = event;
        msg.setData(b);
        listener.onSendMsg(msg);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this controller,
     * so every parse, toast and dialog below runs on that thread. The request callbacks fix the
     * codes: 0 failure, 1 config, 2 store list, 3 send result, 4 package result, 5 prop use, 6
     * treasure award.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                /**
                 * 请求礼物资源失败 请求礼物列表失败
                 */
                case 0: {
                    // Every request's onFailure lands here. It still calls notifyGiftsLoaded, just
                    // as a config response does in its finally block.
                    showToast(context.getString(R.string.toast_common_net_error));
                    CommonData.notifyGiftsLoaded(context, listener);
                }
                break;
                case 1:
                    // The obj of codes 1 to 6 is always the response JSON text set by the
                    // callback.
                    handleGiftResourceResponse(msg.obj.toString());
                    break;
                case 2:
                    handleGiftListResponse(msg.obj.toString());
                    break;
                case 3:
                    // The whole Message is passed because the result handler also needs the Bundle
                    // that may carry sendGiftInfo.
                    handleSendGiftResult(msg);
                    break;
                case 4:
                    handleGiftPackagePutResult(msg.obj.toString());
                    break;
                case 5:
                    // arg1 carries the prop's gift id, set in usePropItem, and the handler needs
                    // it to choose the message.
                    handlePropsUseResult(msg);
                    break;
                case 6:
                    showAwardToast(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }

        /**
         * 使用道具
         */
        private void handlePropsUseResult(Message msg) {
            // The code arrives as a string and is converted with Integer.valueOf. Message.getData
            // returns an empty Bundle when none was set, so the event 1019 posted for a
            // usePropItem reply carries no sendGiftInfo.
            try {
                JSONObject json = new JSONObject(msg.obj.toString());
                switch (Integer.valueOf(json.getString("code"))) {
                    case 200:
                        // Only ids 8001 to 8004 get feedback on success. For example, arg1 8002
                        // with code 200 shows the toast and posts 1019, while arg1 1500 with code
                        // 200 does nothing.
                        if ((msg.arg1 >= 8001 && msg.arg1 <= 8004)) {
                            showToast(context.getString(R.string.ivp_common_godwealth_propsuse));
                            postEventWithData(1019, msg.getData());
                        }
                        break;
                    case 401:
                        showToast(context.getString(R.string.imi_const_tip_login_lose));
                        break;
                    case 2001:
                        // Code 2001 is likewise silent for ids outside 8001 to 8004.
                        if ((msg.arg1 >= 8001 && msg.arg1 <= 8004)) {
                            showToast(context.getString(R.string.ivp_common_godwealthcancel2));
                        }
                        break;
                    default:
                        // optString yields an empty string when the server sends no message field.
                        showToast(json.optString("message"));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 处理礼物资源配置结果
         */
        private void handleGiftResourceResponse(String response) {
            // The code is read as a string and parsed. The finally block calls notifyGiftsLoaded
            // whether the config was saved, rejected by code or failed to parse.
            try {
                JSONObject json = new JSONObject(response);
                switch (Integer.parseInt(json.getString("code"))) {
                    case 200:
                        parseGiftResourse(json);
                        break;
                    // These two codes show a fixed server-error text instead of the server's own
                    // message.
                    case 501:
                    case 701:
                        showToast(context.getString(R.string.imi_toast_common_server_error));
                        break;
                    default:
                        showToast(json.getString("message"));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                CommonData.notifyGiftsLoaded(context, listener);
            }
        }

        /**
         * 解析礼物资源配置，版本变化时才保存
         */
        private void parseGiftResourse(JSONObject json) throws JSONException {
            // Nothing is stored when the returned version equals the saved one, so an unchanged
            // config costs only the comparison.
            String ver = json.optString("version");
            if (!ver.equals(CommonData.getGiftVersion(context))) {
                // The version is saved only after the list has been parsed.
                String giftPicUrlPng = json.optString("pngFilepath");
                String giftPicUrlSwf = json.optString("swfFilePath");
                String giftPicUrlGif = json.optString("gifFilePath");
                // The three file paths and the display limit are saved before "data" is checked.
                // If "data" is absent, they update but the version does not, so the next
                // requestGiftConfig sends the old version again.
                CommonData.setPngFilePath(context, giftPicUrlPng);
                CommonData.setSwfFilePath(context, giftPicUrlSwf);
                CommonData.setGifFilePath(context, giftPicUrlGif);
                String swfLimit = json.optString("giftDisplayNum");
                // The display limit is stored as the raw string from giftDisplayNum, without
                // numeric parsing.
                CommonData.setSwfLimitNum(context, swfLimit);
                JSONObject jo = json.optJSONObject("data");
                if (jo != null) {
                    // giftList is read as text and parsed again. If that text is not a JSON array,
                    // the JSONException reaches handleGiftResourceResponse, and neither the list
                    // nor the version is saved.
                    JSONArray jArray = new JSONArray(jo.optString("giftList"));
                    // An empty giftList keeps the previously saved list, even though the version
                    // moves on.
                    if (jArray != null && jArray.length() != 0) {
                        CommonData.saveGiftList(context, jArray);
                    }
                    // The version is saved whether or not the list was replaced, as long as "data"
                    // existed.
                    CommonData.setGiftVersion(context, ver);
                }
            }
        }

        /**
         * 处理礼物仓库列表结果
         */
        private void handleGiftListResponse(String response) {
            // Unlike the config handler, the code is read with getInt, which in org.json also
            // accepts a numeric string.
            try {
                JSONObject json = new JSONObject(response);
                switch (json.getInt("code")) {
                    case 200:
                        parseGiftList(json);
                        break;
                    default:
                        showToast(json.getString("message"));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        /**
         * 解析背包
         */
        private void parseGiftList(JSONObject json) throws JSONException {
            // The list is created by requestGiftStore or requestGiftPackage. While it is null the
            // response is dropped and event 1009 is not posted.
            if (CommonData.storeGiftList == null) {
                return;
            }
            // "data" is fetched before the clear, so a reply without it leaves the old list
            // intact. A missing array further down throws after the clear and leaves the list
            // partly filled.
            JSONObject jsonData = json.getJSONObject("data");
            CommonData.storeGiftList.clear();

            // Treasure rows become entries with count 1 and category 6. giftId comes from the
            // row's treasureId field and treasureId from its id field; openTreasure later receives
            // that id value.
            JSONArray treasureJson = jsonData.getJSONArray("treasureList");
            for (int i = 0; i < treasureJson.length(); i++) {
                JSONObject obj = treasureJson.getJSONObject(i);
                GiftInfo info = new GiftInfo();
                info.setIsTreasure(true);
                info.setGiftId(obj.getInt("treasureId"));
                info.setStoreNum(1);
                info.setTreasureId(obj.getInt("id"));
                info.setGiftName(obj.getString("treasureName"));
                info.setGiftCategoryType(6);
                info.setPackageType(0);
                CommonData.storeGiftList.add(info);
            }

            // Package rows also get count 1 and category 6. useType is stored as the store type,
            // which handleSpecialGift later tests.
            JSONArray packageData = jsonData.getJSONArray("packageList");
            for (int i = 0; i < packageData.length(); i++) {
                JSONObject o = packageData.getJSONObject(i);
                GiftInfo pk = new GiftInfo();
                pk.setGiftId(o.getInt("packageId"));
                pk.setGiftName(o.getString("packageName"));
                pk.setStoreNum(1);
                pk.setStoreType(o.getInt("useType"));
                pk.setGiftCategoryType(6);
                pk.setVipLevel(o.optInt("vipLevel"));
                pk.setRichLevel(o.optInt("richLevel"));
                int packageType = o.getInt("packageType");
                pk.setPackageType(packageType);
                // Icon mapping: 1001, 1002 and 1003 map to the first three grade images, 2001 and
                // 2002 to the fourth and fifth, and any other positive type to giftPackage1.png.
                // Zero or negative gets an empty name. For example, 2001 gives gradLevel4.png and
                // 7 gives giftPackage1.png.
                if (packageType > 0) {
                    if (packageType == 1001) {
                        pk.setFileName("gradlevel1.png");
                    } else if (packageType == 1002) {
                        pk.setFileName("gradLevel2.png");
                    } else if (packageType == 1003) {
                        pk.setFileName("gradLevel3.png");
                    } else if (packageType == 2001) {
                        pk.setFileName("gradLevel4.png");
                    } else if (packageType == 2002) {
                        pk.setFileName("gradLevel5.png");
                    } else if (packageType == 1 || packageType == 2 || packageType == 3) {
                        pk.setFileName("giftPackage1.png");
                    } else {
                        pk.setFileName("giftPackage1.png");
                    }
                } else {
                    pk.setFileName("");
                }

                DebugLog.debug("GiftUtil", "packageType>>" + packageType + "||id>>" + pk.getGiftId() + "||fileName>>" + pk.getFileName());

                // A package without a "detail" array is skipped entirely by the continue, so it
                // never reaches storeGiftList.
                JSONArray packageJson = null;
                try {
                    packageJson = o.getJSONArray("detail");
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }

                ArrayList<GiftItemInfo> details = new ArrayList<>();
                // Each content item gets its own icon from its own packageType, using the same
                // table as its package.
                for (int j = 0; j < packageJson.length(); j++) {
                    JSONObject po = packageJson.getJSONObject(j);
                    GiftItemInfo giftInfo = new GiftItemInfo();
                    giftInfo.setId(po.getInt("stuffSn"));
                    giftInfo.setName(po.getString("stuffName"));
                    giftInfo.setType(po.getInt("stuffType"));
                    giftInfo.setNum(po.getInt("stuffNums"));
                    int pType = po.getInt("packageType");
                    giftInfo.setPackageType(pType);
                    if (pType > 0) {
                        if (pType == 1001) {
                            giftInfo.setFileName("gradlevel1.png");
                        } else if (pType == 1002) {
                            giftInfo.setFileName("gradLevel2.png");
                        } else if (pType == 1003) {
                            giftInfo.setFileName("gradLevel3.png");
                        } else if (pType == 2001) {
                            giftInfo.setFileName("gradLevel4.png");
                        } else if (pType == 2002) {
                            giftInfo.setFileName("gradLevel5.png");
                        } else if (pType == 1 || pType == 2 || pType == 3) {
                            giftInfo.setFileName("giftPackage1.png");
                        } else {
                            giftInfo.setFileName("giftPackage1.png");
                        }
                    } else {
                        giftInfo.setFileName("");
                    }
                    DebugLog.debug("GiftUtil", "pType" + pType + "||id>>" + giftInfo.getId() + "||fileName>>" + giftInfo.getFileName());
                    details.add(giftInfo);
                }
                pk.setItems(details);
                CommonData.storeGiftList.add(pk);
            }

            // Plain items keep their real stuffNums as the store count, unlike treasures and
            // packages, which are fixed at 1.
            JSONArray jArray = jsonData.getJSONArray("stuffList");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject o = jArray.getJSONObject(i);
                GiftInfo info = new GiftInfo();
                info.setGiftId(o.getInt("stuffSn"));
                info.setGiftName(o.getString("name"));
                info.setStoreNum(o.getInt("stuffNums"));
                info.setStoreType(o.getInt("useType"));
                info.setGiftCategoryType(6);
                info.setPackageType(0);
                info.setVipLevel(o.optInt("vipLevel"));
                info.setRichLevel(o.optInt("richLevel"));
                CommonData.storeGiftList.add(info);
            }
            // Event 1009 is posted only when all three arrays parsed; any JSONException above
            // skips it.
            postEvent(1009, 0, null);
        }

        // A successful package reply carries the full store list in "data", so it is parsed the
        // same way. optLong leaves amount at 0 if the reply has no amount, and then 1010 is
        // posted.
        private void handleGiftPackagePutResult(String response) {
            try {
                JSONObject json = new JSONObject(response);
                switch (json.getInt("code")) {
                    case 200:
                        parseGiftList(json);
                        showToast(context.getString(R.string.toast_giftpackage_put));
                        chatRoom.amount = json.optLong("amount");
                        postEvent(1010, 0, null);
                        break;
                    default:
                        showToast(json.getString("message"));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // On success, getLong requires an amount field; without it the JSONException skips event
        // 1010 and the follow-up events.
        private void handleSendGiftResult(Message msg) {
            try {
                JSONObject json = new JSONObject(msg.obj.toString());
                switch (Integer.valueOf(json.getString("code"))) {
                    case 200: {
                        chatRoom.amount = json.getLong("amount");
                        postEvent(1010, 0, null);

                        // Only sendGift (category 6 or gift 1921) and fastSendGift with from 1
                        // attach sendGiftInfo. For other sends getData returns an empty Bundle, so
                        // only 1010 is posted.
                        if (msg.getData().getSerializable("sendGiftInfo") != null) {
                            postEventWithData(1014, msg.getData());
                            int mSelectedGiftId = ((SendGiftInfo) (msg.getData().get("sendGiftInfo")))
                                    .getCurrentGift().getGiftId();
                            if ((mSelectedGiftId >= 8001 && mSelectedGiftId <= 8004)) {
                                // Gifts 8001 to 8004 additionally post 1019 with the same Bundle
                                // after 1014.
                                postEventWithData(1019, msg.getData());
                            }
                        }
                    }
                    break;
                    case 401:
                        showToast(context.getString(R.string.imi_const_tip_login_lose));
                        break;
                    case 2001:
                        if (msg.getData().getSerializable("sendGiftInfo") != null) {
                            int mSelectedGiftId = ((SendGiftInfo) (msg.getData().get("sendGiftInfo")))
                                    .getCurrentGift().getGiftId();
                            if ((mSelectedGiftId >= 8001 && mSelectedGiftId <= 8004)) {
                                showToast(context.getString(R.string.ivp_common_godwealthcancel));
                            }
                        }
                        break;
                    case 10062:
                        // Code 10062 hands the room id to the listener as event 1005.
                        postEvent(1005, 0, chatRoom.roomId);
                        break;
                    case 10064:
                        showToast(context.getString(R.string.imi_const_tip_sendgift_notself));
                        break;
                    default:
                        showToast(json.optString("message"));

                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // One Toast is built for all award entries. Each pass overwrites its text, so the text
        // shown is that of the last entry, while every image that loads is inserted at index 0 and
        // re-shows the toast.
        private void showAwardToast(String response) {
            JSONObject json;
            try {
                json = new JSONObject(response);
                JSONArray array = null;
                switch (json.getInt("code")) {
                    case 200:
                        JSONObject data = json.getJSONObject("data");
                        array = data.getJSONArray("list");
                        ArrayList<GiftInfo> crossGiftFgList = new ArrayList<>();
                        final Toast l = Toast.makeText(context, "", Toast.LENGTH_SHORT);
                        l.setGravity(Gravity.CENTER, 0, 0);
                        final LinearLayout ll = (LinearLayout) l.getView();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsob = array.getJSONObject(i);
                            int mSelectedGiftNum = jsob.getInt("stuffNums");
                            final int stuffType = jsob.getInt("stuffType");
                            String mGiftName = jsob.getString("stuffName");
                            final int mSelectedGiftId = jsob.getInt("stuffSn");
                            // The unit word for the count depends on stuffType, with 4 and 5 using
                            // their own words. The format string then reads as the count, the unit
                            // and the item name.
                            String onoffStr = "个";
                            if (stuffType == 4) {
                                onoffStr = "辆";
                            } else if (stuffType == 5) {
                                onoffStr = "枚";
                            }
                            l.setText(String.format("您获得了%d%s%s", mSelectedGiftNum, onoffStr, mGiftName));

                            // The image base URL is chosen by type and the id is appended. For
                            // example, stuffSn 12 of type 0 gives pngUrl plus "12.png", and type 4
                            // uses carPngUrl instead.
                            String urlStr = CommonData.pngUrl + mSelectedGiftId + ".png";
                            if (stuffType == 4) {
                                urlStr = CommonData.carPngUrl + mSelectedGiftId + ".png";
                            } else if (stuffType == 5) {
                                urlStr = CommonData.badgePngUrl + mSelectedGiftId + ".png";
                            }
                            DebugLog.debug("GiftUtil", "==> :" + urlStr);
                            final ImageView giftFg = new ImageView(context);

                            ImageLoader.bindWithCallback(giftFg, urlStr, new org.xutils.common.Callback.CommonCallback<Drawable>() {
                                @Override
                                public void onSuccess(Drawable arg0) {
                                    DebugLog.debug("GiftUtil", "==> displayImageFromUrl sucess!!!: ");
                                    // Size trace: the start is 100 by 66. Type 4 becomes 150 by
                                    // 105, type 5 changes only the width to 66 by 66, and any
                                    // other type changes only the height to 100 by 100.
                                    int w = 100;
                                    int h = 66;
                                    if (stuffType == 4) {
                                        w = 150;
                                        h = 105;
                                    } else if (stuffType == 5) {
                                        w = 66;
                                    } else {
                                        h = 100;
                                    }
                                    ll.addView(giftFg, 0, new LinearLayout.LayoutParams(w, h));
                                    l.show();

                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    DebugLog.debug("GiftUtil", "==> displayImageFromUrl onError!!!");
                                }

                                @Override
                                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                                    DebugLog.debug("GiftUtil", "==> displayImageFromUrl onCancelled!!!");
                                }

                                @Override
                                public void onFinished() {
                                    DebugLog.debug("GiftUtil", "==> displayImageFromUrl onFinished!!!");
                                }
                            });
                        }// for end
                        // The store list is requested again so it reflects the opened box. This
                        // happens right after the loop, without waiting for the images.
                        requestGiftStore();
                        break;
                    default:
                        showToast(json.getString("message"));
                        break;
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    ////************************************ 初始化 读取礼物资源/列表 *****************************************///

    /**
     * 读取礼物资源
     */
    public void requestGiftConfig() {
        // The saved gift version is sent so parseGiftResourse can skip storing when nothing
        // changed. Success goes to handler code 1 and failure to code 0.
        JSONObject json = ProtocolUtils.buildVersionJson(CommonData.getGiftVersion(context));
        String url = ProtocolUtils.getOpenUrl(1090);
        RequestSender.getInstance(context).sendRequest(url, json.toString(),
                new RequestSender.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String result = response.toString();
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        handler.sendMessage(msg);
                        // The reply is logged after it is queued, so logging does not delay
                        // parsing.
                        logLongResult(result);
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

    /**
     * 获取礼物仓库礼物
     */
    public void requestGiftStore() {
        // The list is created before the request because parseGiftList drops any reply that
        // arrives while it is null.
        if (CommonData.storeGiftList == null) {
            CommonData.storeGiftList = new ArrayList<GiftInfo>();
        }

        JSONObject json = ProtocolUtils.buildUidJson3(CommonData.getUserInfo(context).uid);
        String strUrlCurGiftPG = ProtocolUtils.getOpenUrl(1101);
        // Success goes to code 2, handled by handleGiftListResponse; failure goes to code 0.
        RequestSender.getInstance(context).sendRequest(strUrlCurGiftPG, json.toString(), new RequestSender.ResponseCallback() {

            @Override
            public int onFailure() {
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
                return -1;
            }

            @Override
            public void onSuccess(JSONObject response) {
                String result = response.toString();
                Message msg = new Message();
                msg.what = 2;
                msg.obj = result;
                handler.sendMessage(msg);
                DebugLog.debug("GiftUtil", "reqGiftStoreData->" + result);
            }

        });
    }

    /**
     * 请求背包
     */
    public void requestGiftPackage(int type) {
        // Same lazy list creation as requestGiftStore. The reply goes to code 4, which also
        // updates amount and toasts the package result.
        if (CommonData.storeGiftList == null) {
            CommonData.storeGiftList = new ArrayList<GiftInfo>();
        }
        JSONObject json = ProtocolUtils.buildPkgJson(CommonData.getUserInfo(context).uid, type);
        String strUrlCurGiftPG = ProtocolUtils.getOpenUrl(1102);
        // setShowLoading(true) is set on the shared RequestSender instance before this request.
        RequestSender.getInstance(context).setShowLoading(true).sendRequest(strUrlCurGiftPG, json.toString(),
                new RequestSender.ResponseCallback() {

                    @Override
                    public int onFailure() {
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                        return -1;
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        String result = response.toString();
                        Message msg = new Message();
                        msg.what = 4;
                        msg.obj = result;
                        handler.sendMessage(msg);
                        DebugLog.info("GiftUtil", "==> getGiftPackage Success:" + result);
                    }
                });
    }

    //*************************发送礼物流程  1.校验 2.校验 3.发送接口 3.通知其他模块 ************************//

    public void sendSelectedGift() {
        // A negative userId stops sending before any checks, with event 1004 and arg1 2333.
        if (chatRoom.userId < 0) {
            postEvent(1004, 2333, null);
            return;
        }
        // validateCurrentGift must run first because it fills the selected-gift fields that every
        // later step reads. Each step returns true to stop the flow.
        if (validateCurrentGift()) {
            return;
        }
        // Only backpack gifts (category 6) are checked for treasures, number packages, device-only
        // items and popups.
        if (selectedCategoryType == 6 && handleSpecialGift()) {
            return;
        }
        // The level checks run for every gift that got this far, whether from the shop or the
        // backpack.
        if (checkSendConditions()) {
            return;
        }
        sendGift();
    }

    /**
     * 确保有礼物实体才继续,如果是礼物背包的礼物,则校验数量 {@link GiftController#currentGift} {@link
     * GiftController#selectedGiftId} {@link GiftController#selectedCategoryType} {@link
     * GiftController#selectedUseType}
     *
     * @return 背包礼物数量为零时返回 true，否则返回 false
     */
    private boolean validateCurrentGift() {
        // Copies the chosen gift's id, category, use type, level requirements and package type
        // into fields. With no current gift, only id, category and use type become -1; the level
        // and package fields keep the previous selection's values.
        if (sendGiftInfo.getCurrentGift() != null) {
            currentGift = sendGiftInfo.getCurrentGift();

            selectedGiftId = currentGift.getGiftId();
            selectedCategoryType = currentGift.getGiftCategoryType();
            selectedUseType = currentGift.getStoreType();
            requiredVipLevel = currentGift.getVipLevel();
            requiredRichLevel = currentGift.getRichLevel();
            selectedPackageType = currentGift.getPackageType();
            // The zero-count stop applies only to backpack items; a shop gift with store count 0
            // passes.
            if (currentGift.getStoreNum() <= 0 && selectedCategoryType == 6) {
                showToast(context.getString(R.string.toast_gift_zero));
                return true;
            }
        } else {
            selectedGiftId = -1;
            selectedCategoryType = -1;
            selectedUseType = -1;
        }
        return false;
    }

    /**
     * 处理特殊礼物
     */
    private boolean handleSpecialGift() {
        // The branches are tried in order and the first match wins. Each matching branch only
        // opens a dialog, popup or treasure request and returns true. A backpack gift matching
        // none, such as use type 4 with id 4002, returns false and goes on to the level checks.
        boolean ifConsume = false;
        DebugLog.info("GiftUtil", "mSelectedGiftId: " + selectedGiftId);
        DebugLog.info("GiftUtil", "mSelectedPackageType: " + selectedPackageType);
        DebugLog.info("GiftUtil", "mSelectedUseType: " + selectedUseType);

        // Treasure entries come from parseGiftList's treasure rows, and the request uses the row
        // id stored as treasureId.
        if (currentGift.getIsTreasure()) {
            openTreasure(currentGift.getTreasureId());
            ifConsume = true;
        } else if (selectedPackageType == 11 || selectedPackageType == 12) {
            // 判断VIP等级
            if (CommonData.getUserInfo(context).vip < 5) {
                TipDialogs.showOkDialog(context, context.getString(R.string.imi_good_num_limit));
            } else {
                // Package types 11 and 12 open the number picker for users at VIP 5 or above;
                // below that only a notice appears.
                RollerNumDialog numDialog = new RollerNumDialog(context, R.style.GiftStarDialog, selectedGiftId);
                numDialog.show();
            }
            ifConsume = true;
        } else if (selectedUseType == 1 || selectedUseType == 6 || selectedUseType == 7) {
            // Use types 1, 6 and 7 only show a notice and are never sent.
            TipDialogs.showResDialogDefaultCancel(context, R.string.gift_computer_only, R.string.positive_btn_text_known, null);
            ifConsume = true;
        } else if (selectedUseType == 4 && selectedGiftId == 4001) { // 特殊物品
            TipDialogs.showResDialogDefaultCancel(context, R.string.seal_message, R.string.positive_btn_text_known,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming the dialog for item 4001 hands event 1 to the listener.
                            postEvent(1, 0, null);
                        }
                    });
            ifConsume = true;
        } else if (selectedUseType == 5 && selectedGiftId == 5001) {
            TipDialogs.showResDialogDefaultCancel(context, R.string.flyscreen_message, R.string.positive_btn_text_known,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.arg1 = 0;
                            // Confirming the dialog for item 5001 hands event 2 to the listener.
                            postEvent(2, 0, null);
                        }
                    });
            ifConsume = true;
        } else if (selectedUseType == 11) {
            if (currentGift == null) {
                return true;
            }
            // Use type 11 opens a popup listing the package's detail items, with the room and
            // listener passed on.
            GiftPackagePopup popup = new GiftPackagePopup(context, currentGift.getItems(), currentGift
                    .getGiftId(), currentGift.getPackageType(), chatRoom, listener);
            popup.show();
            ifConsume = true;
        }
        return ifConsume;
    }

    /**
     * 检查vip条件
     */
    private boolean checkSendConditions() {
        // Specific ids are checked before the generic levels. For example, gift 1520 with VIP 3
        // shows the VIP 5 dialog and stops. Gift 1524 with rich level 30 passes its own check and
        // still faces the generic requiredRichLevel and requiredVipLevel checks.
        boolean isConsume = false;
        /** 特殊礼物 start */
        if (selectedGiftId == 1524 && CommonData.getUserInfo(context).richLevel < 28) {
            TipDialogs.showResDialogDefaultCancel(context, R.string.gift_richlevel_28, R.string.positive_btn_text_known, null);
            isConsume = true;
        } else if ((selectedGiftId == 1612 || selectedGiftId == 1613)
                && CommonData.getUserInfo(context).richLevel < 27) {
            isConsume = true;
            TipDialogs.showResDialogDefaultCancel(context, R.string.gift_richlevel_27, R.string.positive_btn_text_known, null);
        }
        else if (selectedGiftId == 1520
                && CommonData.getUserInfo(context).vip < 5) {
            isConsume = true;
            TipDialogs.showResDialogDefaultCancel(context, R.string.gift_VIP_5, R.string.positive_btn_text_known, null);
        }
        else if (selectedGiftId == 1521
                && CommonData.getUserInfo(context).vip < 6) {
            isConsume = true;
            TipDialogs.showResDialogDefaultCancel(context, R.string.gift_VIP_6, R.string.positive_btn_text_known, null);
        }
        else if ((selectedGiftId == 1502 || selectedGiftId == 1957)
                && CommonData.getUserInfo(context).vip < 2) {
            isConsume = true;
            TipDialogs.showResDialogDefaultCancel(context, R.string.gift_VIP_2, R.string.positive_btn_text_known, null);
        }
        else if (CommonData.getUserInfo(context).richLevel < requiredRichLevel) {
            isConsume = true;
            // requiredRichLevel is used as an index into BadgeResources.rankTitles, so it must lie
            // inside that array.
            TipDialogs.showTextDialogDefaultCancel(context, context.getString(R.string.gift_richlevel_to) + BadgeResources.rankTitles[requiredRichLevel] + context.getString(R.string.gift_could_use), R.string.positive_btn_text_known, null);
        } else if (CommonData.getUserInfo(context).vip < requiredVipLevel) {
            isConsume = true;
            TipDialogs.showTextDialogDefaultCancel(context, context.getString(R.string.gift_vip_to) + requiredVipLevel + context.getString(R.string.gift_could_use), R.string.positive_btn_text_known, null);
        }
        else if (selectedGiftId == 15009 || (selectedGiftId >= 8001 && selectedGiftId <= 8004)) {
            if (selectedGiftId == 15009 && !chatRoom.showBoxEnabled) {
                isConsume = true;
                showToast(context.getString(R.string.imi_const_tip_sendgift_nouseshowbox));
            } else if (selectedGiftId == 15009 && receiver.getUserId() != chatRoom.hostId) {
                isConsume = true;
                showToast(context.getString(R.string.imi_const_tip_sendgift_onlyhost));
            } else {
                sendGiftInfo.setCurrentSelectedNum("1");
                postEvent(1021, 1, null);
                isConsume = false;
            }
        } else {
            isConsume = false;
        }
        return isConsume;
    }

    /**
     * 校验通过，正式发送礼物
     */
    private void sendGift() {
        // A receiver id of zero or below means no one is chosen; receiver must already be set, or
        // this call throws.
        if (receiver.getUserId() <= 0) {
            showToast(context.getString(R.string.imi_const_tip_choosegift));
            return;
        }
        if (selectedGiftId == -1) {
            showToast(context.getString(R.string.imi_const_tip_choosegiftFirst));
            return;
        }

        // The selected count is stored as text and must parse as an integer here.
        int numSend = Integer.parseInt(sendGiftInfo.getCurrentSelectedNum());
        giftFlag = 0;
        // giftFlag is 1 for backpack items and for gift 1921, and 0 otherwise. The same value goes
        // to onSetFastGift and into the request.
        if (selectedCategoryType == 6 || selectedGiftId == 1921) {
            giftFlag = 1;
        }
        /* 存为默认礼物 */
        listener.onSetFastGift(selectedGiftId, numSend, giftFlag);

        JSONObject json = ProtocolUtils.buildGiftSendJson(
                chatRoom.userId,
                chatRoom.roomId,
                selectedGiftId,
                receiver.getUserId(),
                1,
                numSend,
                1, giftFlag, 0, 1);
        DebugLog.error("GiftUtil", "==> realSendGift:" + json);
        String url = ProtocolUtils.getOpenUrl(1006);
        RequestSender.getInstance(context).sendRequest(url, json.toString(),
                new RequestSender.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String result = response.toString();
                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = result;
                        // These fields are read when the reply arrives, not when the request was
                        // built. The same test as giftFlag decides whether sendGiftInfo travels to
                        // handleSendGiftResult.
                        if (selectedCategoryType == 6 || selectedGiftId == 1921) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("sendGiftInfo", sendGiftInfo);
                            msg.setData(bundle);
                        }
                        handler.sendMessage(msg);
                        DebugLog.info("GiftUtil", "==> send gift Success:" + result);
                    }
                });
    }

    ///************************************* 礼物背包礼物效果 包 *****************************************///

    /**
     * 使用道具
     *
     * @param giftId     礼物id
     * @param giftNumber 礼物赠送数
     */
    public void usePropItem(final int giftId, int giftNumber) {
        // A prop is sent with receiver 0 and flag 1. The gift id goes into arg1 so
        // handlePropsUseResult can tell which prop was used.
        JSONObject json = ProtocolUtils.buildGiftSendJson(
                chatRoom.userId,
                chatRoom.roomId,
                giftId,
                0,
                1,
                giftNumber,
                1, 1, 0, 1);
        DebugLog.error("GiftUtil", "==> realSendGift:" + json);
        String url = ProtocolUtils.getOpenUrl(1006);
        RequestSender.getInstance(context).sendRequest(url, json.toString(),
                new RequestSender.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String result = response.toString();
                        Message msg = new Message();
                        msg.what = 5;
                        msg.obj = result;
                        msg.arg1 = giftId;
                        handler.sendMessage(msg);
                        DebugLog.info("GiftUtil", "==> propsUse Success:" + result);
                    }
                });
    }

    /**
     * 开宝箱
     */
    public void openTreasure(int stuffSn) {
        // The reply goes to code 6, where showAwardToast lists the rewards and refreshes the
        // store.
        JSONObject json = ProtocolUtils.buildRoomIdJson(chatRoom.userId, stuffSn, chatRoom.roomId);
        DebugLog.info("GiftUtil", "==> openTreasure:" + json);
        String url = ProtocolUtils.getOpenUrl(2190);
        RequestSender.getInstance(context).sendRequest(url, json.toString(),
                new RequestSender.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String result = response.toString();
                        DebugLog.info("GiftUtil", "==> openTreasure onSuccess: " + result);
                        Message msg = new Message();
                        msg.what = 6;
                        msg.obj = result;
                        handler.sendMessage(msg);
                        logLongResult(result);
                    }
                });
    }

    ///**************************************** 送礼专用 *********************************************///

    private Toast toast = null;

    /**
     * One Toast is reused, so a new message replaces the text of the one on screen instead of
     * queuing behind it.
     */
    private void showToast(String str) {
        if (toast == null) {
            toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
        } else {
            toast.setText(str);
        }
        toast.show();
    }

    private SendGiftInfo sendGiftInfo;
    private GiftInfo currentGift;

    /**
     * The selected-gift fields are filled by validateCurrentGift and read by the later send steps
     * and by the sendGift reply callback.
     */
    private int selectedGiftId;         // 服务端的id
    private int selectedCategoryType;
    private int selectedUseType;        // 特殊用法

    private int requiredVipLevel;
    private int requiredRichLevel;
    private int selectedPackageType;

    /**
     * Recomputed on each sendGift call: 1 for backpack gifts and gift 1921, 0 otherwise.
     */
    private int giftFlag = 0;
    /**
     * The receiver is read by checkSendConditions, sendGift and fastSendGift.
     */
    private GiftUserInfo receiver;

    public void setReceiver(GiftUserInfo receiver) {
        this.receiver = receiver;
    }

    public void setSendGiftInfo(SendGiftInfo sendGiftInfo) {
        this.sendGiftInfo = sendGiftInfo;
    }
    /*************************************** 其他 *********************************************///

    public void fastSendGift(final int giftId, final int giftNum, final int from, boolean continuous) {
        // A continuous send sets the two trailing request values to 1 and 3; a single send uses 0
        // and 1. The from value is passed as the send-source field.
        int pkgOnOff = 0;
        int liansongTime = 1;
        if (continuous) {
            pkgOnOff = 1;
            liansongTime = 3;
        }
        // With no receiver set, the quick send returns silently with no toast.
        if (receiver == null) {
            return;
        }
        JSONObject json = ProtocolUtils.buildGiftSendJson(
                chatRoom.userId,
                chatRoom.roomId,
                giftId,
                receiver.getUserId(),
                1,
                giftNum,
                1, from, pkgOnOff, liansongTime);
        DebugLog.error("GiftUtil", "==> fastSendGift:" + json);
        String url = ProtocolUtils.getOpenUrl(1006);
        RequestSender.getInstance(context).sendRequest(url, json.toString(),
                new RequestSender.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String result = response.toString();
                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = result;
                        // For from 1, a minimal SendGiftInfo carrying only the gift id, count,
                        // page index -1 and the liansong count when continuous is attached.
                        // handleSendGiftResult then posts 1014, and 1019 for ids 8001 to 8004, as
                        // it does for backpack sends.
                        if (from == 1) {
                            Bundle bundle = new Bundle();
                            SendGiftInfo info = new SendGiftInfo();
                            GiftInfo gift = new GiftInfo();
                            gift.setGiftId(giftId);
                            info.setCurrentGift(gift);
                            info.setCurrentSelectedNum("" + giftNum);
                            info.setPageIndex(-1);
                            if (continuous)
                                info.setLiansongTime(3);
                            bundle.putSerializable("sendGiftInfo", info);
                            msg.setData(bundle);
                        }
                        handler.sendMessage(msg);
                        DebugLog.info("GiftUtil", "==> fast send gift Success:" + result);
                    }
                });
    }

    /**
     * Splits the text into ten pieces of len/10 characters, with the remainder in the last piece.
     * For example, 105 characters give nine pieces of 10 and a last piece of 15; under 10
     * characters, the first nine are empty and the last holds everything.
     */
    private void logLongResult(String result) {// 分十段打印长结果
        int len = result.length();
        int tmp = len / 10;
        DebugLog.debug("GiftUtil", "result=" + result.substring(0, tmp));
        DebugLog.debug("GiftUtil", "result=" + result.substring(tmp, tmp * 2));
        DebugLog.debug("GiftUtil", "result=" + result.substring(tmp * 2, tmp * 3));
        DebugLog.debug("GiftUtil", "result=" + result.substring(tmp * 3, tmp * 4));
        DebugLog.debug("GiftUtil", "result=" + result.substring(tmp * 4, tmp * 5));
        DebugLog.debug("GiftUtil", "result=" + result.substring(tmp * 5, tmp * 6));
        DebugLog.debug("GiftUtil", "result=" + result.substring(tmp * 6, tmp * 7));
        DebugLog.debug("GiftUtil", "result=" + result.substring(tmp * 7, tmp * 8));
        DebugLog.debug("GiftUtil", "result=" + result.substring(tmp * 8, tmp * 9));
        DebugLog.debug("GiftUtil", "result=" + result.substring(tmp * 9, len));
    }

    /**
     * Exposes the same Handler so other code can post messages using codes 0 to 6.
     */
    public Handler getHandler() {
        return handler;
    }
}
