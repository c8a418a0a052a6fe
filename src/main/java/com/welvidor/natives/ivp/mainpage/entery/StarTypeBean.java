/*
 * Stores one entry of the day, week and month lists in StarTypeSortBean: eight fields written and
 * read through plain getters and setters with no checks. toString prints all eight in declaration
 * order and quotes imgUrl, nickname and roomId.
 */
package com.welvidor.natives.ivp.mainpage.entery;

/**
 * @see StarTypeSortBean
 */
public class StarTypeBean {
    private String imgUrl;
    private int level;
    /**
     * An int, not a boolean, and the class does not limit its range, so any int that is set comes
     * back unchanged.
     */
    private int live;
    private String nickname;
    private int pubId;
    /**
     * roomId is a String while userId and pubId are ints; all three are stored separately and
     * nothing here links them.
     */
    private String roomId;
    private int userId;
    /**
     * Like level, vip reads 0 when it was never set, and that cannot be told apart from an
     * explicit 0.
     */
    private int vip;

    public String getImgUrl() {
        return imgUrl;
    }

    public int getLevel() {
        return level;
    }

    public int getLive() {
        return live;
    }

    public String getNickname() {
        return nickname;
    }

    public int getPubId() {
        return pubId;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getUserId() {
        return userId;
    }

    public int getVip() {
        return vip;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLive(int live) {
        this.live = live;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPubId(int pubId) {
        this.pubId = pubId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    @Override public String toString() {
        return "StarTypeBean{" +
                "imgUrl='" + imgUrl + '\'' +
                ", level=" + level +
                ", live=" + live +
                ", nickname='" + nickname + '\'' +
                ", pubId=" + pubId +
                ", roomId='" + roomId + '\'' +
                ", userId=" + userId +
                ", vip=" + vip +
                '}';
    }
}
