package com.welvidor.natives.zcommon.entity;

import java.io.Serializable;

/**
 * One user's red hearts on a zone photo: who gave them and how many in total. Serializable so that
 * it can travel in PhotoCommentInfo's parcel.
 */
public class RedHeartInfo implements Serializable {

    private int uid;
    private String nickname;
    private String avatar;
    /**
     * The user's total hearts on the photo, and the only field that can change after construction.
     */
    private int count;

    public RedHeartInfo(int uid, String nickname, String avatar, int count) {
        this.uid = uid;
        this.nickname = nickname;
        this.avatar = avatar;
        this.count = count;
    }

    public int getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
