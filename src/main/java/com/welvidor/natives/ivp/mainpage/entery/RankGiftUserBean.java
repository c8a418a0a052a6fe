/*
 * Stores one user entry tied to a gift. It holds display data (avatar, phoneAvatar, nickName),
 * gift data (giftSn, giftName, giftNum) and the user's uid and level, all stored and returned
 * unchanged. Unlike the String score in RankGiftBean, the numbers here are ints, so unset values
 * read 0 rather than null. giftSn is a String in every class of this package that has one, so
 * entries can be matched across those classes with equals and no conversion. toString prints all
 * eight fields in declaration order.
 */
package com.welvidor.natives.ivp.mainpage.entery;

public class RankGiftUserBean {
    private String avatar;
    private String giftName;
    private int    giftNum;
    private String giftSn;
    private int    level;
    private String nickName;
    /**
     * Separate from avatar: setting one leaves the other unchanged, so code that shows an image
     * must choose which field to read.
     */
    private String phoneAvatar;
    private int    uid;

    public String getAvatar() {
        return avatar;
    }

    public String getGiftName() {
        return giftName;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public String getGiftSn() {
        return giftSn;
    }

    public int getLevel() {
        return level;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhoneAvatar() {
        return phoneAvatar;
    }

    public int getUid() {
        return uid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }

    public void setGiftSn(String giftSn) {
        this.giftSn = giftSn;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhoneAvatar(String phoneAvatar) {
        this.phoneAvatar = phoneAvatar;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }


    @Override public String toString() {
        return "RankGiftUserBean{" +
                "avatar='" + avatar + '\'' +
                ", giftName='" + giftName + '\'' +
                ", giftNum=" + giftNum +
                ", giftSn='" + giftSn + '\'' +
                ", level=" + level +
                ", nickName='" + nickName + '\'' +
                ", phoneAvatar='" + phoneAvatar + '\'' +
                ", uid=" + uid +
                '}';
    }
}
