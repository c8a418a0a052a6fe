/*
 * Holds a user's id, goodnum, nickname, avatar, level, rich and vip levels, badge id string and
 * car number, with get/set pairs and a toString that prints every field.
 */
package com.welvidor.natives.zcommon.entity;

public class UserDialogBean {
    private int userId;
    private int goodnum;
    private String nickName;
    private String avatar;
    private int level;
    private int richLevel;
    private int vipLevel;
    /**
     * badgeIds is a single string; this class neither splits nor validates it.
     */
    private String badgeIds;
    /**
     * car and the other int fields read 0 when unset, the same as an explicit 0.
     */
    private int car;

    public String getAvatar() {
        return avatar;
    }

    public String getBadgeIds() {
        return badgeIds;
    }

    public int getCar() {
        return car;
    }

    public int getGoodnum() {
        return goodnum;
    }

    public int getLevel() {
        return level;
    }

    public String getNickName() {
        return nickName;
    }

    public int getRichLevel() {
        return richLevel;
    }

    public int getUserId() {
        return userId;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBadgeIds(String badgeIds) {
        this.badgeIds = badgeIds;
    }

    public void setCar(int car) {
        this.car = car;
    }

    public void setGoodnum(int goodnum) {
        this.goodnum = goodnum;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setRichLevel(int richLevel) {
        this.richLevel = richLevel;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    @Override
    public String toString() {
        // Quotes the string fields and leaves numbers bare; a null string appears inside quotes,
        // e.g. nickName='null', so it cannot be told apart from the literal text null.
        return "UserDialogBean{" +
                "userId=" + userId +
                ", goodnum=" + goodnum +
                ", nickName='" + nickName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", level=" + level +
                ", richLevel=" + richLevel +
                ", vipLevel=" + vipLevel +
                ", badgeIds='" + badgeIds + '\'' +
                ", car=" + car +
                '}';
    }
}
