package com.welvidor.natives.zcommon.chatroom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity2;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.helper.GiftDownloader;
import com.welvidor.natives.zcommon.chatroom.helper.TipDialogs;
import com.welvidor.natives.zcommon.chatroom.helper.WebScriptHelper;
import com.welvidor.natives.zcommon.chatroom.ui.CarEnterAnimation;
import com.welvidor.natives.zcommon.util.BadgeResources;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.util.UnicodeUtils;
import com.welvidor.natives.zcommon.util.VoidCallback;
import com.welvidor.natives.zcommon.entity.FileDownloadInfo;
import com.welvidor.natives.zcommon.entity.GiftTrackBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.libsdl.app.GiftThread;
import org.xutils.common.util.LogUtil;

public class RoomMessageHandler implements GiftThread.GiftPlayStack {

    public final int roomType = 1;
    private BaseActivity2 activity;
    private ViewGroup container;
    ViewGroup overlayLayout;
    public Vector<GiftThread> giftPlayStack = new Vector<GiftThread>();
    // 当前正在播放的gift动画
    public GiftThread currentGiftThread;
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                DebugLog.debug("handler", "receive msg : " + msg.what);
                switch (msg.what) {
                    case 1:
                        if (RoomLayoutInitActivity.mGLSurfaceView != null) RoomLayoutInitActivity.mGLSurfaceView.setVisibility(View.VISIBLE);
                        Runnable firstRunnable = null;
                        try {
                            firstRunnable = currentGiftThread = giftPlayStack.firstElement();
                        } catch (NoSuchElementException e) {
                        }
                        if (firstRunnable != null) new Thread(firstRunnable, "giftThread").start();
                        else DebugLog.error("gift", "==> no more gift to play...");
                        break;
                    default:
                        DebugLog.error("handler", "==> Not Supported msg !!!");
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    private FruitListener fruitListener;

    public interface FruitListener {
        public void OnFruitUpdate();
        public void OnFruitExchange();
    }

    private HashMap animationTags;
    private LinkedBlockingQueue<PendingGift> pendingGifts;
    private GiftDownloader giftDownloader;

    private boolean playing = true;
    private RoomData roomState;
    private ChatRoomCallback callback;

    private Toast toast = null;

    private int startX = 0;
    private int startY = 0;

    private Animation.AnimationListener floatInListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation arg0) {
            LinearLayout ll = (LinearLayout) container.findViewWithTag("" + arg0.hashCode());
            if (ll != null) ll.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {}

        @Override
        public void onAnimationEnd(Animation arg0) {
            int x = (Integer) animationTags.get(arg0.hashCode());
            TranslateAnimation ta = new TranslateAnimation(x, x, startY - 200, startY - 300);
            AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
            AnimationSet as = new AnimationSet(true);
            as.addAnimation(ta);
            as.addAnimation(aa);
            as.setDuration(1000);
            as.setAnimationListener(floatOutListener);
            LinearLayout ll = (LinearLayout) container.findViewWithTag("" + arg0.hashCode());
            if (ll != null) {
                ll.setTag("" + as.hashCode());
                ll.startAnimation(as);
            }
        }
    };

    private Animation.AnimationListener floatOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation arg0) {}

        @Override
        public void onAnimationRepeat(Animation arg0) {}

        @Override
        public void onAnimationEnd(Animation arg0) {
            final LinearLayout ll = (LinearLayout) container.findViewWithTag("" + arg0.hashCode());
            if (ll != null) {
                ll.setVisibility(View.GONE);
                // remove view
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        container.removeView(ll);
                    }
                });
            }
        }
    };

    public RoomMessageHandler(BaseActivity2 activity, ViewGroup container, RoomData roomState, ChatRoomCallback chatRoomCallback) {
        this.activity = activity;
        this.container = container;
        this.giftDownloader = new GiftDownloader(this.activity);
        this.roomState = roomState;
        this.callback = chatRoomCallback;
        downloadGifIfMissing(1106);
    }

    public RoomMessageHandler(BaseActivity2 activity, RoomData roomState, ChatRoomCallback chatRoomCallback) {
        this.activity = activity;
        this.giftDownloader = new GiftDownloader(this.activity);
        this.roomState = roomState;
        this.callback = chatRoomCallback;
    }

    private SpannableString buildSpannable(String msg, int fi) {
        return null;
    }

    private String formatUserName(int id, String ni) {
        return WebScriptHelper.buildPersonLink(UnicodeUtils.unescapeUnicode(ni), id);
    }

    private void sendMsg(int what, int arg1) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        callback.onSendMsg(msg);
    }

    private void sendMsgWithArg(int obj, int arg1, int arg2) {
        Message msg = new Message();
        msg.what = 1003;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        callback.onSendMsg(msg);
    }

    private void dispatchRoomMsg(int what, int act, int fi, String fn, int ti, String tn, String msg, JSONObject root) {
        switch (what) {
            case 1:
                if (act == 0) if (roomState.userId == ti) {}
                break;
            case 2:
                handleKickMsg(ti, tn, fi, fn);
                break;
            case 3:
                handleShutUpMsg(act, ti, tn, fn, fi);
                break;
            case 4:
                handleSpeechRestrict(act);
                break;
            case 5:
                handleAdminMsg(act, ti, tn);
                break;
            case 19:
                handleRedPacketMsg(act, ti, tn, msg);
                break;
            case 21: {
                String roomId = root.optString("roomId");
                if (roomId.length() > 1) {
                    String timeString = root.optString("timestamp");
                    String[] strs = msg.split("`#`");
                    String text = "";
                    if (!tn.equals("")) {
                        text = timeString + " " + activity.getString(R.string.imi_room_chat_say_to, UnicodeUtils.unescapeJava(fn), UnicodeUtils.unescapeJava(tn)) + strs[0];
                    } else {
                        text = timeString + " " + activity.getString(R.string.imi_room_chat_say, UnicodeUtils.unescapeJava(fn)) + strs[0];
                    }
                    String html = timeString + " ";
                    if (!tn.equals("")) {
                        html += activity.getString(R.string.imi_room_chat_say_to, formatUserName(fi, fn), formatUserName(ti, tn)) + strs[0];
                    } else {
                        html += activity.getString(R.string.imi_room_chat_say, formatUserName(fi, fn)) + strs[0];
                    }
                }
                break;
            }
            case 22:
                DebugLog.debug("RoomRecvMsg", "msg::" + msg + ">>>" + tn + ">>>" + fn + ">>>");
                handleNoopMsg(act, ti, tn, fi, fn, msg);
                break;
            case 26: {
                int sealId = Integer.parseInt(msg);
                if (ti == roomState.userId && act == 1) {
                    handleSealMsg(fi, fn, sealId);
                }
                DebugLog.debug("RoomRecvMsg", fn + "_sealId>>" + sealId);
                if (act == 1 && sealId > 0) {
                    sendMsgWithArg(fi, ti, sealId);
                    handleSealNotice(fi, fn, ti, tn, sealId);
                }
                break;
            }
            case 28: {
                String[] strs = msg.split("`#`");
                if (strs[0].equals("14")) {
                    TipDialogs.showResDialogDefaultCancel(activity, R.string.exit_act_message, R.string.positive_btn_text_known, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Message msg = new Message();
                            msg.what = 3;
                            callback.onSendMsg(msg);
                        }
                    });
                }
                break;
            }
            case 32:
                handleKickOffMsg(ti, tn, fi, fn);
                break;
            case 42:
                handlePhotoMsg(ti, tn, fi, fn, act, root);
                break;
            case 50:
                handleBroadcastMsg(root.optInt("type"), msg, root);
                break;
            default:
                break;
        }
    }

    private void handleNoopMsg(int act, int ti, String tn, int fi, String fn, String msg) {

    }

    private void handleRedPacketMsg(int act, int ti, String tn, String msg) {
        switch (act) {
            case 6:
                DebugLog.info("RoomRecvMsg", msg + "=>end");
                String giftImg = WebScriptHelper.buildGiftImg(ChatEmojiHelper.downloadGiftEmoji(activity, 1957));
                String id = WebScriptHelper.buildPersonLink(tn, ti);
                addChatMessage(activity.getString(R.string.hit_red_package, id, giftImg).toLowerCase());
                break;
            default:
                break;
        }
    }

    private void handleShutUpMsg(int act, int ti, String tn, final String fn, final int fi) {
        String html = "";
        if (act == 0) {
            if (roomState.userId == ti) {
                roomState.shutUp = true;
                roomState.shutUpTime = System.currentTimeMillis();
                activity.getSharedPreferences("shutupProfile", 0).edit().putLong(roomState.shutUpKey, roomState.shutUpTime).commit();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(activity.getString(R.string.imi_room_tip_my_shutup, UnicodeUtils.unescapeJava(fn)));
                    }
                });
            }
            html += activity.getString(R.string.imi_room_user_shutup, formatUserName(ti, tn), formatUserName(fi, fn));
        } else if (act == 1) {
            if (roomState.shutUp) {
                if (roomState.userId == ti) {
                    roomState.shutUp = false;
                    activity.getSharedPreferences("shutupProfile", 0).edit().remove(roomState.shutUpKey).commit();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, R.string.imi_room_tip_my_recovery_speech, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            html += activity.getString(R.string.imi_room_user_recovery_speech, formatUserName(ti, tn), formatUserName(fi, fn));
        }
        addMsgToList(html, 0, ti);
    }

    private void handleSealMsg(int fi, String fn, int sealId) {
        String id = "" + sealId;
        String html = activity.getString(R.string.imi_room_my_seal, formatUserName(roomState.userId, ""), formatUserName(fi, fn), WebScriptHelper.buildSealImg(id + ".png"));
        addPrivateMsg(html, 0, roomState.userId);
    }

    private UserGiftShowManager giftEffect;

    private int getGiftPrice2(int giftId) {
        int v = 0;
        if (CommonData.giftDisplayList != null) for (int i = 0; i < CommonData.giftDisplayList.size(); i++) {
            if (CommonData.giftDisplayList.get(i).getGiftId() == giftId) {
                return CommonData.giftDisplayList.get(i).getGiftPrice();
            }
        }
        return v;
    }

    private void showGiftEffect(final int fi, final String fn, final int gi, final int giCount, final int lianSongTime) {
        if (getGiftPrice2(gi) * giCount >= 40000 || lianSongTime > 0) activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (giftEffect == null) {
                    giftEffect = new UserGiftShowManager(activity);
                }
                giftEffect.showGift(fi, fn, gi, giCount, lianSongTime);
            }
        });
    }

    private void handleKickMsg(final int ti, final String tn, int fi, final String fn) {
        if (roomState.userId == ti) {
            String param = ProtocolUtils.buildToUserRoomJson(fi, ti, roomState.roomId).toString();
            DebugLog.debug("RoomRecvMsg", "getCheckKickUpStatusJSON:" + param);
            RequestSender.getInstance(activity).setUrl(ProtocolUtils.getOpenUrl(2205)).setBody(param).sendRequest(new RequestSender.ResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (response.optInt("code") == 200 && response.optJSONObject("data").optInt("result") == 1) {
                        showToast(activity.getString(R.string.imi_room_tip_my_kick_off, UnicodeUtils.unescapeJava(fn)));
                        if (activity != null) activity.finish();
                    }
                }
            });
        } else {
            String html = activity.getString(R.string.imi_room_user_kick_off, formatUserName(ti, tn), formatUserName(fi, fn));
            addMsgToList(html, 0, ti);
        }
    }

    private void handleSealNotice(int fi, String fn, int ti, String tn, int sealId) {
        String id = "" + sealId;
        String html = activity.getString(R.string.imi_room_user_seal, formatUserName(fi, fn), formatUserName(ti, tn), WebScriptHelper.buildSealImg(id + ".png"));
        addChatMessage(html);
        if (fi == roomState.userId) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    private void handlePhotoMsg(int ti, String tn, int fi, String fn, int act, JSONObject root) {
        if (act == 3) {
            try {
                int imgId = root.getInt("imgId");
                String msg = root.getString("msg");
                String html = "";
                html += formatUserName(ti, tn);
                html += "";
                html += WebScriptHelper.buildPhotoImg(imgId, TextUtils.htmlEncode(msg + ""));
                addChatMessage(html);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (ti == roomState.userId) {
                String html = "";
                html += activity.getString(R.string.imi_room_accept_photo, formatUserName(fi, fn), formatUserName(ti, tn));
                addPrivateMsg(html, fi, ti);
            }
        } else if (act == 1) {
            if (ti == roomState.userId) {
                String html = "";
                html += activity.getString(R.string.imi_room_reject_photo, formatUserName(fi, fn), formatUserName(ti, tn));
                addPrivateMsg(html, fi, ti);
            }
        }
    }

    private void handleGiftResult(int fi, String fn, int ti, String tn, String msg, int act, String levelUpStat) {
        if (levelUpStat.equals("0")) {
            String html = "";
            html += getRichLevelUpgradeMsg(Integer.parseInt(msg), ti, tn);
            addChatMessage(html);
            if (ti == roomState.userId) {
                addLocalMsg(getMyRichLevelMsg(Integer.parseInt(msg), ti, tn));
            }
        } else if (levelUpStat.equals("1")) {
            String html = "";
            html += getHostLevelUpgradeMsg(Integer.parseInt(msg), ti, tn);
            addChatMessage(html);
        } else {
            JSONObject temp = null;
            String alert = "";
            try {
                temp = new JSONObject(msg);
                alert = temp.optString("content");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!alert.equals("")) {
                String html = "";
                html += WebScriptHelper.buildRichLevelImg(alert);
                if (act == 0) addChatMessage(html);
                else addLocalMsg(html);
            }
        }
    }

    private void showGiftMsg(int fi, String fn, int lianSongTime, String giftNum, String gi, boolean isGiftPlayable) {
        if (isGiftFileExists(CommonData.pngDir, gi + ".png")) {
            showGiftEffect(fi, UnicodeUtils.unescapeJava(fn), Integer.parseInt(gi), Integer.parseInt(giftNum), lianSongTime);
        }
        DebugLog.debug("RoomRecvMsg", "giftId = " + gi + "|isDisplay = " + (isGiftPlayable ? "true" : "false"));
        if (TextUtils.isEmpty(gi) || !isGiftPlayable || roomState.roomId.equals("")) return;
        if (isGifGift(Integer.parseInt(gi)) || gi.equals("15009")) {
            if (isGiftFileExists(CommonData.swfDir, gi + "")) {
                int giftCount = Integer.parseInt(giftNum);
                for (int i = 0; i < giftCount; i++) enqueueGiftUrl(RoomMessageHandler.this, RoomLayoutInitActivity.mGLSurfaceView, null, gi + "", CommonData.swfDir);
            } else {
                DebugLog.debug("RoomRecvMsg", "downGift>>" + gi + "");
                giftDownloader.downloadGift(CommonData.swfDir, CommonData.swfUrl, gi + "");
            }
        } else {
            int num = Integer.parseInt(giftNum);
            if (num >= 50) {
                if (isGiftFileExists(CommonData.pngDir, gi + ".png")) enqueueGiftAnim(RoomMessageHandler.this, RoomLayoutInitActivity.mGLSurfaceView, null, num, gi + ".png", fi);
                else {
                    giftDownloader.downloadGift(CommonData.pngDir, CommonData.pngUrl, gi + ".png");
                }
                if (!isGiftFileExists(CommonData.gifDir, gi + ".gif")) {
                    giftDownloader.downloadGift(CommonData.gifDir, CommonData.gifUrl, gi + ".gif");
                }
            } else {
                if (isGiftFileExists(CommonData.gifDir, gi + ".gif")) {
                    int showCount = 0;
                    if (num > 0 && num < 50) {
                        if (roomState.userId == fi) {
                            showCount = num;
                        }
                        if (roomState.userId != fi) {
                            showCount = num >= 10 || !isLocalGift(Integer.parseInt(gi)) ? 1 : 1;
                        }
                    }
                    StringBuilder builder = new StringBuilder();
                    String requestStamp = ProtocolUtils.getRequestStamp();
                    for (int i = 0; i < showCount; i++) {
                        int mrand1 = (int) (Math.random() * ((CommonData.screenWidth * 0.75 - 100) / CommonData.density));
                        int mrand2 = (int) (Math.random() * ((CommonData.screenWidth - 90) / CommonData.density));
                        String top = mrand1 + "";
                        String left = mrand2 + "";
                        DebugLog.debug("RoomRecvMsg", "top>>" + top);
                        DebugLog.debug("RoomRecvMsg", "left>>" + left);
                        String html = WebScriptHelper.buildPositionedImg(CommonData.gifDir + gi + ".gif", gi + ".gif", requestStamp, top, left);
                        if (html.equals("")) {
                            DebugLog.error("RoomRecvMsg", "gifHtml.equals('')" + " 02");
                            return;
                        }
                        builder.append(html);
                    }
                    WebScriptHelper.appendAndScheduleClear(builder.toString(), activity, requestStamp, 4000);
                } else {
                    giftDownloader.downloadGift(CommonData.gifDir, CommonData.gifUrl, gi + ".gif");
                }
                if (!isGiftFileExists(CommonData.pngDir, gi + ".png")) {
                    giftDownloader.downloadGift(CommonData.pngDir, CommonData.pngUrl, gi + ".png");
                }
            }
        }
    }

    private void handleBroadcastMsg(int type, String msg, JSONObject root) {
        DebugLog.debug("RoomRecvMsg", "handBroadcast msg->" + root.toString());
        switch (type) {
            case 1:
                if (msg.contains("{}") || roomState.marqueeTop == null) break;
                showFloatingText(10000, msg);
                break;
            case 3: {
                int targetUserId = root.optInt("");
                if (targetUserId == -1 || targetUserId == roomState.userId) addLocalMsg(msg);
                break;
            }
            case 4:
                if (roomState.marqueeBottom != null) {
                    String mtype = root.optInt("mtype") + "";
                    if ((mtype.equals("0") || mtype.equals("1") || mtype.equals("3")) && !msg.equals("")) {
                        String html = "";
                        String fn = UnicodeUtils.unescapeJava(root.optString("from"));
                        html += fn + "";
                        html += msg;
                        roomState.marqueeBottom.setMarqueeText(ChatEmojiHelper.buildEmojiText(activity, html));
                        roomState.marqueeBottom.setTag(R.id.ivp_msg_mtype, root.optString("mtype"));
                        roomState.marqueeBottom.setTag(R.id.ivp_msg_mlink, root.optString("mlink"));
                        pushSpeakerMsg(root.optString("timestamp") + " " + UnicodeUtils.unescapeJava(root.optString("from")) + "" + ChatEmojiHelper.resolveEmojiText(msg));
                    }
                }
                break;
            case 5:
                playGift(root.optInt(""));
                break;
            case 6: {
                int act = root.optInt("act", -1);
                if (root.optInt("isgrab") == 1) {
                    if (act == 0) {
                        final String runwaySn = root.optString("runwaySn");
                        final Spanned runwayContent = Html.fromHtml(msg);
                        String[] info = runwaySn.split("-");
                        String type2 = info.length >= 2 ? info[1] : "";
                        final int des = Integer.valueOf(type2);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (roomState.runwayGiftView == null) {
                                    roomState.runwayGiftView = new RunwayGiftView(activity, RoomMessageHandler.this);
                                }
                                roomState.runwayGiftView.showRunwayGift(des, runwayContent, runwaySn);
                            }
                        });
                    } else if (act == 1) {
                        String toUname = root.optString("");
                        int toUid = root.optInt("");
                        int total = root.optInt("total");
                        addChatMessage(activity.getString(R.string.ivp_common_runway_gift_total_reward, WebScriptHelper.buildPersonLink(toUname, toUid), WebScriptHelper.buildNumberTag("" + total)));
                        if (toUid == roomState.userId) {
                            addLocalMsg(activity.getString(R.string.ivp_common_runway_gift_total_reward, "", WebScriptHelper.buildNumberTag("" + total)));
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void addMsgToList(String html, int fi, int ti) {
        DebugLog.debug("RoomRecvMsg", String.format("==> addMsgToList fi=%d, ti=%d", fi, ti));
        WebScriptHelper.appendSeedToWebView(roomState.publicMsgWebView, html, fi == roomState.hostId, activity);
        WebScriptHelper.appendSeedToWebView(roomState.msgShowingWebView, html, fi == roomState.hostId, activity);
        if (fi > 0 && fi == roomState.userId && ti > 0 || ti > 0 && ti == roomState.userId) {
            WebScriptHelper.appendSeedToWebView(roomState.privateMsgWebView, html, fi == roomState.hostId, activity);
            WebScriptHelper.appendSeedWithFlag(roomState.msgShowingWebView, html, fi == roomState.hostId, activity);
            if (ti == roomState.userId && roomState.privateMessageListener != null) roomState.privateMessageListener.onNewPrivateMessageReceived();
        }
    }

    private void handleChatMsg(String msg, int act, int fi, String fn, int fiLevel, int fv, int fa, int ti, String tn, int tiLevel, int tv, int ta) {
        DebugLog.info("RoomRecvMsg", "" + ti + "" + tn + "" + fi + "" + fn + ":msg = " + msg + ":act = " + act);
        String html = "";
        if (act == 0) {
            html += activity.getString(R.string.imi_room_chat_say, formatUserName(fi, fn));
        } else if (act <= 2) {
            html += activity.getString(R.string.imi_room_chat_say_to, formatUserName(fi, fn), formatUserName(ti, tn));
        } else return;
        if (act < 2) {
            html += formatMsg(fiLevel, fv, ChatEmojiHelper.resolveEmojiText(TextUtils.htmlEncode(msg)));
        } else if (act <= 2) {
            int giftNamePos = msg.lastIndexOf('|');
            String msgGiftName = msg.substring(0, giftNamePos);
            int giftIdPos = msgGiftName.lastIndexOf('|');
            String giftId = msgGiftName.substring(giftIdPos + 1);
            int giftId_int = 0;
            giftId_int = Integer.parseInt(giftId);
            msgGiftName = msg.substring(0, giftIdPos);
            String giftName = msg.substring(giftNamePos + 1);
            int index = msgGiftName.indexOf("");
            while (index >= 0) {
                if (index > 0) html += formatMsg(fiLevel, fv, TextUtils.htmlEncode(msgGiftName.subSequence(0, index).toString()));
                String gift_file_name = ChatEmojiHelper.downloadGiftEmoji(activity, giftId_int);
                if (gift_file_name == null) {
                    html += TextUtils.htmlEncode(giftName);
                } else {
                    html += WebScriptHelper.buildGiftImg(gift_file_name);
                }
                msgGiftName = msgGiftName.substring(index + 3);
                index = msgGiftName.indexOf("");
            }
            html += formatMsg(fiLevel, fv, TextUtils.htmlEncode(msgGiftName));
        }
        addMsgToList(html, fi, ti);
    }

    private void showPopupGift(final String msg, final String badgeIds, final int act, final String fn, final int fi) {
        String html = "";
        if (act == 1) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (container != null) {
                        enterAnimation = new CarEnterAnimation(activity, container, roomState);
                        enterAnimation.enterRoom(msg, badgeIds, fn, fi);
                    } else {
                        enterAnimation = new CarEnterAnimation(activity, roomState);
                        enterAnimation.enterRoom(msg, badgeIds, fn, fi);
                    }
                }
            });
        } else {
            if (fi <= 0) return;
            html += WebScriptHelper.buildPersonEnterLink(fn, fi);
            html += WebScriptHelper.buildInfoTag("");
        }
        addChatMessage(html + "");
    }

    private String lastGiftNum;

    private void handleGiftNoteMsg(String onlyKey, String giftRoomId, String info, int act, int fi, String fn, int ti, String tn, String giftNum, int lianSongTime) {
        DebugLog.debug("RoomRecvMsg", "==> doGiftNoteMsg");
        if (roomState.roomId.equals("") && giftRoomId.startsWith("*") && !giftRoomId.substring(1).equals(roomState.roomId)) return;
        lastGiftNum = giftNum;
        switch (act) {
            case 0: {
                String html = "";
                DebugLog.debug("RoomRecvMsg", "HostRoomId=" + roomState.roomId + "|GiftRoomId=" + giftRoomId);
                boolean isShow = true;
                if (giftRoomId.startsWith("*")) {
                    if (!giftRoomId.substring(1).equals(roomState.roomId)) isShow = false;
                    String[] gArr = info.split("\\|");
                    String recvName = UnicodeUtils.unescapeUnicode(fn);
                    if (recvName.length() > 7) recvName = recvName.substring(0, 5).concat("..");
                    String sendName = UnicodeUtils.unescapeUnicode(tn);
                    if (sendName.length() > 7) sendName = sendName.substring(0, 5).concat("..");
                    String msgString = activity.getString(R.string.web_room_gift_track_msg, recvName, sendName, gArr[1], UnicodeUtils.unescapeUnicode(gArr[2]));
                    String comboString = gArr[0];
                    int giftId = Integer.parseInt(comboString.substring(0, comboString.indexOf(".")));
                    String giftFileName = ChatEmojiHelper.downloadGiftEmoji(activity, giftId);
                    String giftImgPath = CommonData.pngDir + giftFileName;
                    GiftTrackBean giftTrackBean = new GiftTrackBean();
                    giftTrackBean.setGiftPath(giftImgPath);
                    giftTrackBean.setMessage(msgString);
                    callback.sendGiftTrack(giftTrackBean);
                }
                String[] giftInfo = info.split("\\|");
                if (giftInfo != null && giftInfo.length >= 4 && isShow) {
                    String giftNameText = giftInfo[2];
                    String giftCount = giftInfo[1];
                    String giftCombo = giftInfo[0];
                    int giftId = Integer.parseInt(giftCombo.substring(0, giftCombo.indexOf(".")));
                    if (giftId == 1957) {
                        if (pendingGifts == null) {
                            pendingGifts = new LinkedBlockingQueue<PendingGift>();
                        }
                        String[] contents = onlyKey.split("");
                        for (String content : contents) {
                            PendingGift pendingGift = new PendingGift();
                            pendingGift.onlyKey = content;
                            pendingGift.sendUserId = fi;
                            pendingGift.receiveUserId = ti;
                            pendingGifts.add(pendingGift);
                        }
                        if (queueHandler == null) {
                            queueHandler = new GiftQueueHandler(activity.getMainLooper());
                        }
                        synchronized (pendingGifts) {
                            if (queueIdle) {
                                queueIdle = false;
                                queueHandler.sendEmptyMessage(0);
                            }
                        }
                    }
                    String giftFile = ChatEmojiHelper.downloadGiftEmoji(activity, giftId);
                    String giftName = "";
                    if (giftFile == null) giftName = "";
                    else giftName = WebScriptHelper.buildGiftImg(giftFile);
                    html += activity.getString(R.string.imi_room_gift_to, formatUserName(fi, fn), formatUserName(ti, tn), WebScriptHelper.buildNumberTag(giftCount), WebScriptHelper.buildGiftNameTag(giftNameText), giftName);
                    addChatMessage(html);
                    boolean isGiftPlayable = isGiftPlayable(giftId);
                    showGiftMsg(fi, fn, lianSongTime, giftCount, String.valueOf(giftId), isGiftPlayable);
                }
                break;
            }
            case 1: {
                String html2 = "";
                if (!tn.equals("")) {
                    html2 += activity.getString(R.string.imi_room_chat_say_to, UnicodeUtils.unescapeJava(fn), UnicodeUtils.unescapeJava(tn));
                } else {
                    html2 += activity.getString(R.string.imi_room_chat_say, UnicodeUtils.unescapeJava(fn));
                }
                html2 += info.split("\\|")[0];
                if (roomState.marqueeTop != null) roomState.marqueeTop.setMarqueeText(ChatEmojiHelper.buildEmojiText(activity, html2));
                break;
            }
            case 2: {
                final String[] infoArr = info.split("\\|");
                if (fi == roomState.userId) {
                    int giftIdTag = Integer.parseInt(infoArr[1]);
                    String giftFile = ChatEmojiHelper.downloadGiftEmoji(activity, giftIdTag);
                    String giftTag = "";
                    if (giftFile == null) giftTag = activity.getString(R.string.imi_toolbar_gift_tip);
                    else giftTag = WebScriptHelper.buildGiftImg(giftFile);
                    String showHtml = "";
                    showHtml += activity.getString(R.string.imi_room_my_gift_award, giftTag, WebScriptHelper.buildNumberTag(infoArr[0]), WebScriptHelper.buildEmotionImg("gold.png"));
                    addChatMessage(showHtml);
                    addLocalMsg(showHtml);
                    if (Integer.valueOf(infoArr[0]) >= 10000) {
                        String extraHtml = "";
                        String goldImg = "<img src='" + R.drawable.ivp_common_icon_gold + "'/>";
                        extraHtml += activity.getString(R.string.imi_room_gift_top_prize, formatUserName(fi, fn), giftTag, infoArr[0], goldImg);
                        showFloatingText(Integer.valueOf(infoArr[0]), extraHtml);
                    } else if (container != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                scheduleGiftShow(infoArr[0]);
                            }
                        });
                    }
                } else {
                    boolean showTips = true;
                    if (infoArr.length >= 4) {
                        if (Integer.parseInt(infoArr[3]) != roomState.hostId) showTips = false;
                    }
                    if (showTips && Integer.parseInt(infoArr[0]) >= 500) {
                        int giftIdTag = Integer.parseInt(infoArr[1]);
                        String giftFile = ChatEmojiHelper.downloadGiftEmoji(activity, giftIdTag);
                        String giftTag = "";
                        if (giftFile == null) giftTag = activity.getString(R.string.imi_toolbar_gift_tip);
                        else giftTag = WebScriptHelper.buildGiftImg(giftFile);
                        String showHtml = "";
                        showHtml += activity.getString(R.string.imi_room_user_gift_award, formatUserName(fi, fn), giftTag, WebScriptHelper.buildNumberTag(infoArr[0]), WebScriptHelper.buildEmotionImg("gold.png"));
                        addChatMessage(showHtml);
                        if (Integer.parseInt(infoArr[0]) >= 10000) {
                            String extraHtml = "";
                            String goldImg = "<img src='" + R.drawable.ivp_common_icon_gold + "'/>";
                            extraHtml += activity.getString(R.string.imi_room_gift_top_prize, formatUserName(fi, fn), giftTag, infoArr[0], goldImg);
                            showFloatingText(Integer.valueOf(infoArr[0]), extraHtml);
                        }
                    }
                }
                break;
            }
            case 3: {
                String[] userArr = info.split(",");
                String showHtml = "";
                showHtml += activity.getString(R.string.imi_room_user_sunlight, formatUserName(fi, fn), "" + userArr.length, WebScriptHelper.buildNumberTag(giftNum), WebScriptHelper.buildEmotionImg("gold.png"));
                addChatMessage(showHtml);
                String strId = roomState.userId + "";
                for (int i = 0; i < userArr.length; i++) {
                    if (userArr[i].equals(strId)) {
                        if (!giftNum.equals("")) {
                            sendMsg(1016, Integer.parseInt(lastGiftNum));
                        }
                        break;
                    }
                }
                break;
            }
            case 10: {
                String eggMsg = info;
                DebugLog.debug("RoomRecvMsg", "10 msg>>" + eggMsg);
                String[] eggArr = eggMsg.split("\\|");
                int what = Integer.parseInt(eggArr[0]);
                if (what == 0) {
                    String showName = "";
                    if (fn == null || fn.equals("")) showName = formatUserName(0, eggArr[1]);
                    else showName = formatUserName(fi, fn);
                    String html3 = activity.getString(R.string.imi_room_eggs_prize_gold, showName, eggArr[2], WebScriptHelper.buildHitEggTag(activity.getString(R.string.imi_room_eggs_want_hit)));
                    addLocalMsg(html3);
                    showFloatingText(Integer.valueOf(eggArr[2]), html3);
                } else if (what == 1) {
                    String showName = "";
                    if (fn == null || fn.equals("")) showName = TextUtils.htmlEncode(eggArr[1]);
                    else showName = formatUserName(fi, fn);
                    int res = BadgeResources.getCarNameId(Integer.parseInt(eggArr[2]));
                    String carName = "";
                    if (res > 0) carName = activity.getString(res);
                    String html3 = activity.getString(R.string.imi_room_eggs_prize_car, showName, carName, WebScriptHelper.buildHitEggTag(activity.getString(R.string.imi_room_eggs_want_hit)));
                    addLocalMsg(html3);
                }
                break;
            }
            default:
                break;
        }
    }

    private void enqueueGiftAnim(GiftThread.GiftPlayStack giftPlayStack, GLSurfaceView gl, GLSurfaceView posGl, int size, String fileId, int uId) {
        if (container != null) {
            GiftThread t = new GiftThread(activity, gl, posGl, container, size, fileId, giftPlayStack);
            if (this.giftPlayStack.isEmpty()) {
                currentGiftThread = t;
                this.giftPlayStack.add(currentGiftThread);
                new Thread(currentGiftThread, "giftThread").start();
            } else this.giftPlayStack.add(t);
        }
    }

    private boolean isGiftFileExists(String fileDir, String fileId) {
        return fileExists(fileDir + fileId);
    }

    private SpannableString showLiveToast(String other, final int live) {
        if (live == 0) activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.imi_room_tip_live_end, Toast.LENGTH_SHORT).show();
            }
        });
        else activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.imi_room_tip_live_start, Toast.LENGTH_SHORT).show();
            }
        });
        return null;

    }

    private void downloadGifIfMissing(int giftId) {
        if (!isGiftFileExists(CommonData.gifDir, giftId + ".gif")) {
            giftDownloader.downloadGift(CommonData.gifDir, CommonData.gifUrl, giftId + ".gif");
        }
    }

    public void enqueueGiftUrl(GiftThread.GiftPlayStack giftPlayStack, GLSurfaceView gl, GLSurfaceView posGl, String fileId, final String fileDir) {
        GiftThread t = new GiftThread(activity, giftPlayStack, gl, posGl, 512, 512, fileId, fileDir);
        if (this.giftPlayStack.isEmpty()) {
            currentGiftThread = t;
            this.giftPlayStack.add(currentGiftThread);
            new Thread(currentGiftThread, "giftThread").start();
        } else this.giftPlayStack.add(t);
    }

    class PendingGift {
        String onlyKey;
        int sendUserId;
        int receiveUserId;
    }

    class GiftQueueHandler extends Handler {
        GiftQueueHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                PendingGift pendingGift;
                synchronized (pendingGifts) {
                    pendingGift = pendingGifts.poll();
                    // An empty queue leaves the handler idle until the next gift note starts it.
                    queueIdle = pendingGift == null;
                }
                if (pendingGift != null) {
                    showRedPacketDialog(pendingGift.onlyKey, pendingGift.sendUserId, pendingGift.receiveUserId);
                }
            }
        }
    }

    private GiftQueueHandler queueHandler;
    private boolean queueIdle = true;

    private void showFloatingText(final int money, final String html) {
        if (activity == null) return;
        if (overlayLayout == null) {
            overlayLayout = new FrameLayout(activity);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Window window = activity.getWindow();
                    window.addContentView(overlayLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }
            });
        }
        overlayLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                final int margin = (int) (80 * CommonData.density);
                final TextView textView = new TextView(activity);
                textView.setText(Html.fromHtml(html, new LocalImageGetter(), null));
                DebugLog.info("RoomRecvMsg", html);
                textView.setBackgroundResource(R.drawable.win_a_prize_bg);
                if (money > 1000) textView.setTextColor(0xFFFFFF00);
                else textView.setTextColor(0xFFFFFFFF);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(18);
                int left = (int) (20 * CommonData.density);
                int top = (int) (10 * CommonData.density);
                textView.setPadding(left, top, left, top);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                params.setMargins(left, -margin, left, 0);
                overlayLayout.addView(textView, params);
                if (Build.VERSION.SDK_INT >= 14) {
                    textView.setTranslationY(margin);
                    textView.setAlpha(0.0f);
                    textView.animate().translationY(0).alpha(1).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                }
                textView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= 14) {
                            textView.animate().alpha(0).translationY(-margin).setDuration(1000).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    overlayLayout.removeView(textView);
                                }
                            }).start();
                        } else {
                            overlayLayout.removeView(textView);
                        }
                    }
                }, 3000);
            }
        }, 500);
    }

    private void handleKickOffMsg(int ti, String tn, int fi, String fn) {
        if (roomState.userId == ti) {
            CommonData.clearUserInfo(activity);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.imi_room_tip_system_kick_off, Toast.LENGTH_SHORT).show();
                }
            });
            if (activity != null) activity.finish();
        }
    }

    public void addWhisperMsg(String msg, int act, int fi, String fn, int ti, String tn) {
        handleWhisperMsg(msg, act, fi, fn, 0, 0, 0, ti, tn, 0, 0, 0);
    }

    public String getRichLevelUpgradeMsg(int level, int id, String ni) {
        String html = "";
        String userName = formatUserName(id, ni);
        int nextLevel = level + 1;
        String fileName = "imi_a_richlevel_" + (nextLevel >= 0 && nextLevel < 10 ? "0" + nextLevel : "" + nextLevel) + ".png";
        String image = WebScriptHelper.buildRichLevelIcon(fileName);
        if (level < 10) html += activity.getString(R.string.imi_room_user_richlevel_upgrade_1, userName, image);
        else if (level < 15) html += activity.getString(R.string.imi_room_user_richlevel_upgrade_2, userName, image);
        else if (level < 22) html += activity.getString(R.string.imi_room_user_richlevel_upgrade_3, userName, image);
        else if (level < 27) html += activity.getString(R.string.imi_room_user_richlevel_upgrade_4, userName, userName, image);
        else html += activity.getString(R.string.imi_room_user_richlevel_upgrade_5, userName, image);
        return html;
    }

    public String getHostLevelUpgradeMsg(int level, int id, String ni) {
        String userName = formatUserName(id, ni);
        String levelTag = WebScriptHelper.buildNumberTag("" + level);
        if (level < 10) return activity.getString(R.string.imi_room_hostlevel_upgrade_1, userName, levelTag);
        else if (level < 19) return activity.getString(R.string.imi_room_hostlevel_upgrade_2, userName, levelTag);
        else return activity.getString(R.string.imi_room_hostlevel_upgrade_3, userName, levelTag);
    }

    private CarEnterAnimation enterAnimation;

    public void clearCallbacks() {
        if (messageHandler != null) messageHandler.removeCallbacksAndMessages(null);
        if (queueHandler != null) queueHandler.removeCallbacksAndMessages(null);
    }

    public void playGift(final int giftId) {
        if (fileExists(CommonData.swfDir + giftId + "")) enqueueGiftFront(RoomMessageHandler.this, RoomLayoutInitActivity.mGLSurfaceView, null, giftId + "", CommonData.swfDir.toString());
        else activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GiftDownloader downloader = new GiftDownloader(activity, new VoidCallback() {
                    @Override
                    public void perform() {
                        enqueueGiftFront(RoomMessageHandler.this, RoomLayoutInitActivity.mGLSurfaceView, null, giftId + "", CommonData.swfDir.toString());
                    }
                });
                FileDownloadInfo info = new FileDownloadInfo();
                info.setPath(CommonData.swfDir + giftId + "");
                info.setUrl(CommonData.swfUrl + giftId + "");
                info.setType(0);
                info.setState(0);
                downloader.downloads.add(info);
                downloader.downloadAll();
            }
        });
    }

    private void showRedPacketDialog(final String onlyKey, final int sendUserId, final int receiveUserId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Dialog_NoFrame);
                        View view = View.inflate(activity, R.layout.ivp_common_dlg_redpacket_dlg, null);
                        builder.setView(view);
                        final AlertDialog dialog = builder.show();
                        final Runnable closeThread = new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                            }
                        };
                        queueHandler.postDelayed(closeThread, 5000);
                        dialog.setCanceledOnTouchOutside(false);
                        ImageView robPacket = (ImageView) view.findViewById(R.id.rob_packet_iv);
                        ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        animation.setDuration(500);
                        animation.setInterpolator(new AccelerateInterpolator());
                        view.startAnimation(animation);
                        robPacket.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (roomState.userId <= 0) {
                                    activity.showLoginPromptDlg(2333);
                                } else {
                                    String url = ProtocolUtils.getOpenUrl(2195);
                                    String request = ProtocolUtils.buildRoomGiftJson(roomState.userId, roomState.roomId, onlyKey, sendUserId, receiveUserId);
                                    RequestSender.getInstance(activity).setShowLoading(true).sendRequest(url, request, new RequestSender.ResponseCallback() {
                                        @Override
                                        public void onSuccess(JSONObject object) {
                                            switch (object.optInt("code")) {
                                                case 200:
                                                    String str = activity.getString(R.string.rob_red_success, WebScriptHelper.buildNumberTag("1800"));
                                                    addChatMessage(str);
                                                    addLocalMsg(str);
                                                    break;
                                                case 501:
                                                case 502:
                                                    String str2 = activity.getString(R.string.rob_red_failed);
                                                    addChatMessage(str2);
                                                    addLocalMsg(str2);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                                }
                                dialog.dismiss();
                                queueHandler.removeCallbacks(closeThread);
                            }
                        });
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                queueHandler.sendEmptyMessage(0);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    public void setFruitListener(FruitListener listener) {
        this.fruitListener = listener;
    }

    public void handleServerMessages(String response) {
        DebugLog.debug("RoomRecvMsg", response + " ==>end");
        String[] main_json = response.split("\\$\\%\\^");
        if (main_json.length > 0) {
            for (int i = 0; i < main_json.length; i++) {
                try {
                    String json_item = main_json[i];
                    if (json_item.isEmpty()) continue;
                    if (json_item.equals("$%^")) continue;
                    JSONObject root = new JSONObject(json_item);
                    int what = root.getInt("code");
                    if (what == 34) {
                        DebugLog.error("RoomRecvMsg", root.toString());
                        String msgType = root.optString("msgType");
                        if (msgType.endsWith("collectRule")) {
                            int uid = root.getInt("uid");
                            int giftSn = root.getInt("giftSn");
                            if (roomState.userId == uid) {
                                handleCollectNotice(giftSn);
                            }
                        } else if (msgType.endsWith("")) {
                            int uid = root.getInt("uid");
                            int giftSn = root.getInt("giftSn");
                            DebugLog.debug("RoomRecvMsg", "" + giftSn);
                            if (roomState.userId == uid) {
                                handleCollectNotice(giftSn);
                            }
                        }
                    } else if (what > 0) {
                        String msg = URLDecoder.decode(root.optString("msg"));
                        int act = root.optInt("act");
                        String fn = root.optString("");
                        int fi = root.optInt("");
                        String tn = root.optString("");
                        int ti = root.optInt("");
                        dispatchRoomMsg(what, act, fi, fn, ti, tn, msg, root);
                    } else {
                        String pm_msg = URLDecoder.decode(root.optString("msg"));
                        String onlyKey = root.optString("onlyKey");
                        int act = root.optInt("act");
                        String fn = root.optString("");
                        int fi = root.optInt("");
                        switch (root.optInt("type")) {
                            case 0: {
                                String tn = root.getString("");
                                int ti = root.getInt("");
                                String info = root.getString("info");
                                handleGiftResult(fi, fn, ti, tn, pm_msg, act, info);
                                break;
                            }
                            case 1: {
                                String userBadgeIds = URLDecoder.decode(root.getString("userBadgeIds"));
                                showPopupGift(pm_msg, userBadgeIds, act, fn, fi);
                                break;
                            }
                            case 2: {
                                String tn = root.optString("");
                                int ti = root.optInt("");
                                int fiLevel = root.optInt("fiLevel");
                                int fa = root.optInt("fiAuth");
                                int fv = root.optInt("fiVip");
                                int tiLevel = root.optInt("tiLevel");
                                int ta = root.optInt("tiAuth");
                                int tv = root.optInt("tiVip");
                                handleChatMsg(pm_msg, act, fi, fn, fiLevel, fv, fa, ti, tn, tiLevel, tv, ta);
                                break;
                            }
                            case 3: {
                                int fiLevel = root.optInt("fiLevel");
                                int fa = root.optInt("fiAuth");
                                int fv = root.optInt("fiVip");
                                int tiLevel = root.optInt("tiLevel");
                                int ta = root.optInt("tiAuth");
                                int tv = root.optInt("tiVip");
                                String tn = root.getString("");
                                int ti = root.getInt("");
                                if (roomState.userId == fi || roomState.userId == ti) {
                                    handleWhisperMsg(pm_msg, act, fi, fn, fiLevel, fv, fa, ti, tn, tiLevel, tv, ta);
                                }
                                break;
                            }
                            case 4: {
                                String roomId = root.optString("roomId");
                                String tn = root.getString("");
                                int ti = root.getInt("");
                                String display_info = root.optString("info");
                                int lianSongTime = root.optInt("lianSongTime");
                                handleGiftNoteMsg(onlyKey, roomId, pm_msg, act, fi, fn, ti, tn, display_info, lianSongTime);
                                break;
                            }
                            case 5:
                                buildSpannable(pm_msg, act);
                                break;
                            case 6:
                                showLiveToast(pm_msg, act);
                                break;
                            case 7:
                                showDisconnectedToast(pm_msg, act);
                                break;
                            case 8:
                                handleNoticeMsg(pm_msg, act);
                                break;
                            case 9:
                                showNotice(pm_msg, act);
                                break;
                            case 10:
                                handleFruitPrize(UnicodeUtils.unescapeJava(root.getString("msg")), act);
                                break;
                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        } else DebugLog.error("RoomRecvMsg", "JsonArray length <= 0");
    }

    private void handleWhisperMsg(String msg, int act, int fi, String fn, int fiLevel, int fv, int fa, int ti, String tn, int tiLevel, int tv, int ta) {
        LogUtil.d("RoomRecvMsg1:msg = " + msg);

        String html = "";
        if (act == 0) {
            html += activity.getString(R.string.imi_room_chat_whisper_to, formatUserName(fi, fn), formatUserName(ti, tn));
            html += formatMsg(fiLevel, fv, ChatEmojiHelper.resolveEmojiText(TextUtils.htmlEncode(msg)));
            LogUtil.d("RoomRecvMsg1:html = " + html);
            addPrivateMsg(html, fi, ti);
        }
    }

    // Appends to the private-chat views only
    private void addPrivateMsg(String html, int fi, int ti) {
        DebugLog.debug("RoomRecvMsg", String.format("", fi, ti));
        WebScriptHelper.appendSeedToWebView(roomState.privateMsgWebView, html, fi == roomState.hostId, activity);
        WebScriptHelper.appendSeedWithFlag(roomState.msgShowingWebView, html, fi == roomState.hostId, activity);
        if (ti == roomState.userId && roomState.privateMessageListener != null) roomState.privateMessageListener.onNewPrivateMessageReceived();
    }

    private SpannableString showDisconnectedToast(String other, int xd) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.imi_room_tip_disconnected, Toast.LENGTH_SHORT).show();
            }
        });
        return null;

    }

    private boolean isGifGift(int giftId) {
        boolean flag = false;
        if (CommonData.giftDisplayList != null) {
            for (int i = 0; i < CommonData.giftDisplayList.size(); i++) {
                if (CommonData.giftDisplayList.get(i).getGiftId() == giftId && CommonData.giftDisplayList.get(i).getGiftGifType() == 1) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    private String formatMsg(int richLevel, int vipLevel, String msg) {
        return WebScriptHelper.wrapWithLevelStyle(richLevel, vipLevel, msg);
    }

    private void handleNoticeMsg(String msg, int act) {
        DebugLog.debug("RoomRecvMsg", "doRoomNoticeMsg msg = " + msg);
        String html = "";
        String display1 = "";
        String display2 = "";
        String other = "";
        int res = msg.indexOf("");
        String[] msgs = msg.split("");
        DebugLog.debug("RoomRecvMsg", "doRoomNoticeMsg len = " + msgs.length);
        if (msgs.length >= 4) {
            if (msgs.length == 4) {
                display1 = msgs[0];
                display2 = msgs[1];
                html = msgs[2];
                other = msgs[3];
            } else if (msgs.length == 2) {
                if (res != 0) {
                    display1 = msgs[0];
                    display2 = msgs[1];
                } else {
                    html = msgs[0];
                    other = msgs[1];
                }
            } else return;
            DebugLog.debug("RoomRecvMsg", "msg::" + msg + ">>>" + display1 + ">>>" + display2 + ">>>" + html + ">>>" + other);
            String notice = "";
            if ("".equals(display1)) {
                notice += WebScriptHelper.buildPersonEnterLink(roomState.hostNick, roomState.hostId) + WebScriptHelper.buildInfoTag("");
            } else {
                notice += WebScriptHelper.buildRichLevelImg(display1);
            }
            addChatMessage(notice);
            if (!html.equals("")) addLocalMsg("" + WebScriptHelper.buildRichLevelImg(html));
        }
    }

    private boolean isGiftPlayable(int giftId) {
        boolean flag = false;
        if (!CommonData.shieldGiftEffect || CommonData.getUserInfo(activity).level < 7) {
            if (giftId == 15009) {
                flag = true;
            } else if (giftId == 1957) {
                flag = false;
            } else {
                if (CommonData.giftDisplayList != null) {
                    for (int i = 0; i < CommonData.giftDisplayList.size(); i++) {
                        if (CommonData.giftDisplayList.get(i).getGiftId() == giftId) {
                            flag = true;
                            break;
                        }
                    }
                }
            }
        }
        return flag;
    }

    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    private void handleAdminMsg(int act, int ti, String tn) {
        String html = "";
        if (act == 0) {
            html += activity.getString(R.string.imi_room_cancel_admin, formatUserName(ti, tn));
            if (roomState.userId == ti) {}
        } else if (act == 1) {
            html += activity.getString(R.string.imi_room_set_admin, formatUserName(ti, tn));
            if (roomState.userId == ti) {}
        }
        addChatMessage(html);
    }

    public String getMyRichLevelMsg(int level, int id, String ni) {
        level++;
        String fileName = "imi_a_richlevel_" + (level >= 0 && level < 10 ? "0" + level : "" + level) + ".png";
        String image = WebScriptHelper.buildRichLevelIcon(fileName);
        String html = activity.getString(R.string.imi_room_my_richlevel_upgrade, image);
        return html;
    }

    private void addChatMessage(String html) {
        WebScriptHelper.appendSeedToWebView(roomState.publicMsgWebView, html, true, activity);
        WebScriptHelper.appendSeedToWebView(roomState.msgShowingWebView, html, true, activity);
    }

    public void addLocalMsg(String html) {
        DebugLog.debug("RoomRecvMsg", "");
        WebScriptHelper.appendSeedToWebView(roomState.privateMsgWebView, html, true, activity);
        WebScriptHelper.appendSeedWithFlag(roomState.msgShowingWebView, html, true, activity);
        roomState.privateMessageListener.onNewPrivateMessageReceived();
    }

    public void enqueueGiftFront(GiftThread.GiftPlayStack giftPlayStack, GLSurfaceView gl, GLSurfaceView posGl, String fileId, final String fileDir) {
        GiftThread t = new GiftThread(activity, giftPlayStack, gl, posGl, 512, 512, fileId, fileDir);
        if (this.giftPlayStack.isEmpty()) {
            currentGiftThread = t;
            this.giftPlayStack.add(currentGiftThread);
            new Thread(currentGiftThread, "giftThread").start();
        } else this.giftPlayStack.add(1, t);
    }

    private void showNotice(String msg, int act) {
        String html = "";
        html += activity.getString(R.string.imi_room_notice);
        html += msg.toString();
        addChatMessage(html);
    }

    private void pushSpeakerMsg(final String msg) {
        final String escaped = msg.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r").replace("%", "%25");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                roomState.msgShowingWebView.loadUrl("javascript:addGlobalSpeakerMsg('" + escaped + "')");
            }
        });
    }

    @Override
    public Vector<GiftThread> getGiftPlayStack() {
        return giftPlayStack;
    }

    @Override
    public void onGiftPlayOver() {
        Message message = new Message();
        message.what = 1;
        message.arg1 = 0;
        messageHandler.sendMessage(message);
    }

    private void handleFruitPrize(String msg, int act) {
        try {
            JSONObject root = new JSONObject(msg);
            int uid = root.getInt("userId");
            String uname = root.getString("nickname");
            String html = activity.getString(R.string.imi_fruit_user_prize, formatUserName(uid, uname));
            JSONArray gifts = root.getJSONArray("gifts");
            int maxGift = 0;
            for (int i = 0; i < gifts.length(); i++) {
                JSONObject gift = gifts.getJSONObject(i);
                int nums = gift.getInt("nums");
                int giftId = gift.getInt("giftId");
                if (giftId == 1503) maxGift = nums;
                String giftName = TextUtils.htmlEncode(gift.getString("giftName"));
                html += activity.getString(R.string.imi_fruit_prize_gift, nums, giftName);
            }
            html = html.substring(0, html.length() - 1) + "";
            if (maxGift >= 5) addChatMessage(html);
            if (uid == CommonData.getUserInfo(activity).uid) {
                String mine = activity.getString(R.string.imi_fruit_my_prize_head);
                for (int i = 0; i < gifts.length(); i++) {
                    JSONObject gift = gifts.getJSONObject(i);
                    int nums = gift.getInt("nums");
                    String giftName = TextUtils.htmlEncode(gift.getString("giftName"));
                    mine += activity.getString(R.string.imi_fruit_prize_gift, nums, giftName);
                }
                mine = mine.substring(0, mine.length() - 1) + activity.getString(R.string.imi_fruit_my_prize_tail);
                addLocalMsg(mine + WebScriptHelper.buildGiftBoxTag(activity.getString(R.string.imi_fruit_open_repertory)));
                if (CommonData.getUserInfo(activity).level >= 8 && CommonData.isExchangeMode(activity) && fruitListener != null) {
                    fruitListener.OnFruitExchange();
                } else if (fruitListener != null) {
                    fruitListener.OnFruitUpdate();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public class LocalImageGetter implements Html.ImageGetter {

        @Override
        public Drawable getDrawable(String source) {
            Drawable d = null;
            if (source.toLowerCase().contains("file:")) {
                InputStream is = null;
                try {
                    String fileString = source.replace("file:///android_asset/", "");
                    is = activity.getAssets().open(fileString);
                    d = Drawable.createFromStream(is, "gold.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (source.toLowerCase().contains("/")) {
                InputStream is = null;
                try {
                    is = new FileInputStream(new File(source));
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    d = new BitmapDrawable(activity.getResources(), bitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                d = activity.getResources().getDrawable(Integer.valueOf(source).intValue());
            }

            if (d != null) {
                int width = (int) (18 * CommonData.density);
                d.setBounds(0, 0, width, width);
            } else {
                DebugLog.error("RoomRecvMsg", "LocalImageGetter drawable is null");
            }

            return d;
        }
    }

    private boolean isLocalGift(int gi) {
        boolean flag = false;
        if (CommonData.giftDisplayList != null) {
            for (int i = 0; i < CommonData.giftDisplayList.size(); i++) {
                if (CommonData.giftDisplayList.get(i).getGiftId() == gi && CommonData.giftDisplayList.get(i).getGiftLocalType() == 1) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    private void handleCollectNotice(final int giftId) {
        String giftName = WebScriptHelper.buildGiftImg(ChatEmojiHelper.downloadEmoji(activity, giftId));
        String wenaAddress;
        if (CommonData.getDivideInfo(activity) < 2) {
            wenaAddress = activity.getString(R.string.imi_imifun_netaddress);
        } else {
            wenaAddress = activity.getString(R.string.imi_imifun_netaddress_2);
        }
        String showNOTICE = activity.getString(R.string.ivp_chatroom_show_collection_notice, giftName, wenaAddress);
        addLocalMsg(showNOTICE);
        if (!CommonData.shieldGiftEffect || CommonData.getUserInfo(activity).level < 7) {
            if (!roomState.roomId.equals("") && isGiftFileExists(CommonData.swfDir, giftId + "")) {
                enqueueGiftFront(RoomMessageHandler.this, RoomLayoutInitActivity.mGLSurfaceView, null, giftId + "", CommonData.swfDir.toString());
            } else {
                DebugLog.debug("RoomRecvMsg", "downGift>>" + giftId + "");
                giftDownloader.downloadGift(CommonData.swfDir, CommonData.swfUrl, giftId + "");
            }
        }
    }

    private boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    private void handleSpeechRestrict(int act) {
        String html = "";
        if (act == 1) {
            html += WebScriptHelper.buildRichLevelImg(activity.getString(R.string.imi_room_speech_restrict));
        } else if (act == 2) {
            html += WebScriptHelper.buildRichLevelImg(activity.getString(R.string.imi_room_speech_newbee_restrict));
        }
        addChatMessage(html);
    }

    private void showToast(String msg) {
        if (toast == null) toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
        else toast.setText(msg);
        toast.show();
    }

    private void showComboNumber(final String num) {
        LinearLayout ll = new LinearLayout(activity);
        ll.setLayoutParams(new LinearLayout.LayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)));
        LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) ll.getLayoutParams();
        rlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        ll.setLayoutParams(rlp);
        ImageView iv = new ImageView(activity);
        int comboNum = 0;
        comboNum = Integer.parseInt(num);
        if (comboNum >= 1000) iv.setImageResource(R.drawable.yellow_digit_plus);
        else iv.setImageResource(R.drawable.white_digit_plus);
        iv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll.addView(iv);
        for (int i = 0; i < num.length(); i++) {
            int d = Integer.parseInt(num.charAt(i) + "");
            iv = new ImageView(activity);
            if (comboNum >= 1000) iv.setImageResource(R.drawable.yellow_digit_level_list);
            else iv.setImageResource(R.drawable.white_digit_level_list);
            iv.setImageLevel(d);
            iv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ll.addView(iv);
        }
        final LinearLayout f_ll = ll;
        f_ll.setVisibility(View.GONE);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                container.addView(f_ll);
            }
        });
        startY = CommonData.screenWidth / 3;
        startX = CommonData.screenWidth - (int) (CommonData.density * 120);
        TranslateAnimation ta = new TranslateAnimation(startX, startX, startY, startY - 200);
        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
        AnimationSet as = new AnimationSet(true);
        as.addAnimation(ta);
        as.addAnimation(aa);
        as.setDuration(2000);
        as.setAnimationListener(floatInListener);
        f_ll.setTag("" + as.hashCode());
        if (animationTags == null) animationTags = new HashMap();
        animationTags.put(as.hashCode(), startX);
        f_ll.startAnimation(as);
    }

    public void scheduleGiftShow(final String num) {
        if (Integer.parseInt(num) > 0 && isNumeric(num)) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    showComboNumber(num);
                }
            }, 0);
        }
    }

}
