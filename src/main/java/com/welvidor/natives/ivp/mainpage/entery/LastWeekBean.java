/*
 * Stores one entry of the rankLastWeek list in WeekResponse: ten fields that plain getters and
 * setters store and return unchanged. toString prints all ten in declaration order and quotes
 * every String field.
 */
package com.welvidor.natives.ivp.mainpage.entery;

public class LastWeekBean {
    private String avatar;
    private int emceeId;
    /**
     * Held as a String, not a number, so any sum or ordering by count needs parsing first.
     * Compared as text, "12" sorts after "100", because '2' is greater than '0' at the second
     * character.
     */
    private String giftCount;
    private String giftImg;
    private String giftName;
    private String giftSn;
    /**
     * An int, not a boolean, and the class does not limit it to 0 and 1; any int that is set comes
     * back unchanged.
     */
    private int isLive;
    private int level;
    private String nickname;
    /**
     * A String while emceeId is an int, so the two ids cannot be compared without a conversion.
     */
    private String roomId ;

    public String getAvatar() {
        return avatar;
    }

    public int getEmceeId() {
        return emceeId;
    }

    public String getGiftCount() {
        return giftCount;
    }

    public String getGiftImg() {
        return giftImg;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getGiftSn() {
        return giftSn;
    }

    public int getIsLive() {
        return isLive;
    }

    public int getLevel() {
        return level;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setEmceeId(int emceeId) {
        this.emceeId = emceeId;
    }

    public void setGiftCount(String giftCount) {
        this.giftCount = giftCount;
    }

    public void setGiftImg(String giftImg) {
        this.giftImg = giftImg;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setGiftSn(String giftSn) {
        this.giftSn = giftSn;
    }

    public void setIsLive(int isLive) {
        this.isLive = isLive;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }


    @Override
    public String toString() {
        return "LastWeekBean{" +
                "avatar='" + avatar + '\'' +
                ", emceeId=" + emceeId +
                ", giftCount='" + giftCount + '\'' +
                ", giftImg='" + giftImg + '\'' +
                ", giftName='" + giftName + '\'' +
                ", giftSn='" + giftSn + '\'' +
                ", isLive=" + isLive +
                ", level=" + level +
                ", nickname='" + nickname + '\'' +
                ", roomId='" + roomId + '\'' +
                '}';
    }
}
