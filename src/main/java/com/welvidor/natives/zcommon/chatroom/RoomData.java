/*
 * Holds one chat room session's state in public fields that other code reads and writes: host,
 * user, mute status, views and the last message. init fills the room fields from the launch
 * Bundle, sends a Message with what 1010 and arg1 1 to the callback, and then restores any mute
 * saved for this host. resetState clears part of that state for reuse. The class also keeps a room
 * guide flag in preferences and checks display names with isTooLong.
 */
package com.welvidor.natives.zcommon.chatroom;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.chatroom.helper.WebScriptHelper;
import com.welvidor.natives.zcommon.entity.RoomAudienceInfo;
import com.welvidor.natives.zcommon.entity.RoomUserInfo;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.widget.MarqueeTextView;

import java.util.Map;
import java.util.Set;

public class RoomData {
    public int hostId = 0;
    public String hostNick = "";
    public String roomId = "";
    public String userSecretKey = "";
    public int pendingCount;
    public boolean sendBlocked;
    public int userId = 0;
    public int readyCount = 0;
    public EditText inputField;
    public boolean shutUp = false;
    /**
     * Start time in milliseconds of the active mute, restored from preferences by
     * loadShutUpProfiles.
     */
    public Long shutUpTime = 0L;
    public java.lang.String shutUpKey = null;
    public boolean ready = false;
    public static final String[] quickAmounts = {"1", "5", "10", "50", "99", "100", "520", "999", "1314", "3344"};
    public long amount = 0L;
    public String privateNotice = "";
    public WebView publicMsgWebView;
    public WebView msgShowingWebView;
    public WebView privateMsgWebView = null;
    public PrivateMessageListener privateMessageListener = null;
    public int sentMsgCount = 0;
    public int retryCount = 0;
    public String lastSender = "";
    public String lastSenderName = "";
    public String lastMessage = "";
    public int lastType = 0;
    public boolean showBoxEnabled = false;
    public boolean isWhisper;
    public RunwayGiftView runwayGiftView;
    public RoomUserInfo chatUser;
    public RoomAudienceInfo audienceInfo;
    public MarqueeTextView marqueeTop;
    public MarqueeTextView marqueeBottom;
    public int hostLevel = 0;
    public String roomKey = "";
    public long virtualCurrency = 0L;
    public View rootLayout;
    public Activity ownerActivity;
    /**
     * Mute length in milliseconds: 300000 ms is five minutes, after which loadShutUpProfiles drops
     * a saved mute.
     */
    public static final Long shutUpDurationMs = 300000L;

    /**
     * Puts code and arg into a new Message's what and arg1 and hands it to the callback, which
     * must not be null.
     */
    private void sendMessage(int code, int arg, ChatRoomCallback callback) {
        Message msg = new Message();
        msg.what = code;
        msg.arg1 = arg;
        callback.onSendMsg(msg);
    }

    /**
     * Reads the shutupProfile preferences, which map a host ID string to a Long mute start time.
     * An entry started less than shutUpDurationMs ago sets shutUp and shutUpTime when its key is
     * this hostId. Expired entries, and entries stamped at or after the current time, are deleted.
     */
    private void loadShutUpProfiles(Context ctx) {
        shutUpKey = "" + hostId;

        SharedPreferences profiles = ctx.getSharedPreferences("shutupProfile", Context.MODE_PRIVATE);
        Map<String, ?> entries = profiles.getAll();
        Set<String> keys = entries.keySet();

        if (keys.size() > 0) {
            for (String key : keys) {
                Long currentTime = System.currentTimeMillis();
                Long savedTime = (Long) entries.get(key);
                // Example: a mute saved at 1000 is still active at 121000, since 120000 < 300000;
                // at 301000 the difference is exactly 300000, not less, so it expires. A stored
                // value that is not a Long makes the cast throw.
                boolean stillActive = currentTime > savedTime && (currentTime - savedTime) < shutUpDurationMs;
                if (stillActive) {
                    if (key.equals(shutUpKey)) {
                        shutUpTime = savedTime;
                        shutUp = true;
                    }
                } else {
                    profiles.edit().remove(key).commit();
                }
            }
        }
    }

    public String formatMessage(String text) {
        return text.replaceAll("", "").replaceAll("", "");
    }

    public RoomData() {

    }

    /**
     * Clears the room identity, mute, input and view fields. userId, roomKey, privateNotice, the
     * last-message fields and every counter except sentMsgCount keep their values.
     */
    public void resetState() {
        sentMsgCount = 0;
        hostId = 0;
        hostNick = "";
        roomId = "";
        shutUpKey = null;
        inputField = null;
        sendBlocked = false;
        shutUp = false;
        ready = false;
        amount = 0L;
        privateMsgWebView = null;
        publicMsgWebView = null;
        privateMessageListener = null;
        runwayGiftView = null;
    }

    /**
     * Reads roomId, hostId, hostNick, amount and privNotice from extras, falling back to the
     * default welcome text plus a gift image when the notice is missing or empty. Any exception,
     * including one from a null extras or callback, is logged and skips the rest of the try block.
     * loadShutUpProfiles still runs, using whatever hostId is current.
     */
    public void init(Context context, Bundle extras, ChatRoomCallback callback) {
        try {
            roomId = extras.getString("roomId");
            hostId = extras.getInt("hostId");
            hostNick = extras.getString("hostNick");
            amount = extras.getLong("amount");
            privateNotice = extras.getString("privNotice");

            if (privateNotice == null || privateNotice.isEmpty()) {
                privateNotice = context.getString(R.string.imi_room_default_welcome) +
                        WebScriptHelper.buildGiftImg("");
            }
            sendMessage(1010, 1, callback);
        } catch (Exception e) {
            DebugLog.error("RoomData", "==> init exception: " + e.toString());
        }
        // Runs after hostId is read so the mute key refers to this room's host.
        loadShutUpProfiles(context);
    }

    /**
     * Saves the flag with commit, which writes synchronously; isRoomGuideShown reads the same file
     * and key and returns false when the key is absent.
     */
    public void setRoomGuideShown(Context ctx, boolean shown) {
        SharedPreferences prefs = ctx.getSharedPreferences("videoModeSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("roomGuideKey", shown);
        editor.commit();
    }

    public boolean isRoomGuideShown(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("videoModeSetting", Context.MODE_PRIVATE);
        return prefs.getBoolean("roomGuideKey", false);
    }

    /**
     * Scans name once. A character found in the first checked string returns true at once;
     * otherwise matches against the second string and against pattern are counted separately. The
     * result is true when more than 6 listed or more than 7 pattern characters appear: letterCount
     * 8 alone gives true, while 7 alone gives false.
     */
    public boolean isTooLong(String name) {
        String pattern = "./\uff0e\u70b9\u3002"
                + "abcdefghijklmnopqrstuvwxyz" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
                + "\uff41\uff42\uff43\uff44\uff45\uff46\uff47\uff48\uff49\uff4a\uff4b\uff4c\uff4d" +
                "\uff4e\uff4f\uff50\uff51\uff52\uff53\uff54\uff55\uff56\uff57\uff58\uff59\uff5a" +
                "\uff21\uff22\uff23\uff24\uff25\uff26\uff27\uff28\uff29\uff2a\uff2b\uff2c\uff2d" +
                "\uff2e\uff2f\uff30\uff31\uff32\uff33\uff34\uff35\uff36\uff37\uff38\uff39\uff3a";

        boolean hasBlockedChar = false;
        int listedCount = 0;
        int letterCount = 0;

        for (int i = 0; i < name.length(); i++) {
            char current = name.charAt(i);
            if ("".indexOf(current) > -1) {
                hasBlockedChar = true;
                break;
            }
            if ("".indexOf(current) > -1) {
                listedCount++;
            } else if (pattern.indexOf(current) > -1) {
                letterCount++;
            }
        }

        return hasBlockedChar || listedCount > 6 || letterCount > 7;
    }
}
