package com.welvidor.natives.ivp.mobilelive;

/**
 * 手机直播间信息
 * <p>
 * Filled from the launch intent (hostId, roomId, mediaUrl, title) and from the room info reply
 * (request 1004, see IvpBaseLiveRoomActivity.parseRoomInfo); amount is the viewer's balance and
 * is updated by GiftSender after each gift sent.
 */
public class LiveRoomInfo {

    /**
     * hostId is an int and roomId a String, matching the extras BaseActivity.enterChatroom puts
     * for a mobile live room.
     */
    public int hostId;
    public String roomId;
    public String mediaUrl;
    public String title;

    public String userMsg;
    public String verifyCode;
    public String nickName;
    public String zNickName;
    public String zLevel;
    public String messageFmsUrl;
    public String fmsUrl;
    public String pubUrl;
    public String hostAvatar;
    public String roomType;
    public String role;

    /** Balance of the viewer. */
    public long amount;
    public int level;
    public int richLevel;
    /** 1 = the host is live */
    public int isLive;
    public int vip;
    public int isAuthentication;
    public boolean isFollow;

    /** Gifts per send; the gift panel has no count chooser, so one at a time. */
    public int giftNum = 1;
    /** Count required for the host-only gift 15009 (GiftSender.checkSendConditions). */
    public int hostOnlyGiftNum;

    /** User card mode passed to UserInfoDialog.bindUserInfoWithMode (set in showUserDialog). */
    private int mode;
    /** Id of the user whose card is shown. */
    private int currentUserId;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(int currentUserId) {
        this.currentUserId = currentUserId;
    }
}
