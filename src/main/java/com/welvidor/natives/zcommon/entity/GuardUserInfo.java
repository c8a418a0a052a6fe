/*
 * Plain mutable holder for one guard entry; every field is filled through its setter, and the uid,
 * nickname and avatar can be read back.
 */
package com.welvidor.natives.zcommon.entity;

/**
 * One guard of the room host: uid, nickname, avatar url and guard type.
 */
public class GuardUserInfo {

    private int uid;
    private String nickname;
    private String avatar;
    private int type;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * The type is stored as given; no range or value check is made here.
     */
    public void setType(int type) {
        this.type = type;
    }
}
