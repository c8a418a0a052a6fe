/*
 * Holds one user summary: numeric uid, nickname, avatar url, level, goodnum, follow and
 * authentication flags, rich level and vip, exposed through getters and setters with no
 * validation.
 */
package com.welvidor.natives.zcommon.entity;

public class FollowInfo {
   /**
    * uid is an int here, while some other entities in this package keep user ids as a String, so
    * moving an id between them needs conversion.
    */
   private int uid;
   private String nickName;
   private String imageUrl;  // 用户头像
   private int level;
   private int goodnum;
   /**
    * isFollowed and isAuthentication are stored as int, not boolean; the class never compares
    * them, so the meaning of each value is decided by callers.
    */
   private int isFollowed;
   private int isAuthentication;
   private int richLevel;
   private int vip;

    public int getGoodnum() {
        return goodnum;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getIsAuthentication() {
        return isAuthentication;
    }

    public int getIsFollowed() {
        return isFollowed;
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

    public int getUid() {
        return uid;
    }

    public int getVip() {
        return vip;
    }

    public void setGoodnum(int goodnum) {
        this.goodnum = goodnum;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsAuthentication(int isAuthentication) {
        this.isAuthentication = isAuthentication;
    }

    public void setIsFollowed(int isFollowed) {
        this.isFollowed = isFollowed;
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

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }
}
