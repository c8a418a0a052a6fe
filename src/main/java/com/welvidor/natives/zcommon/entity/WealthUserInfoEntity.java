/*
 * Holds one row of a wealth rank list and carries it through a Parcel inside WealthEntity's typed
 * array. The private Parcel constructor reads the eight fields in the same order writeToParcel
 * writes them: String, int, int, String, int, String, int, int. pubId, userId and vip have setters
 * but no getters here, yet they still travel in the parcel.
 */
package com.welvidor.natives.zcommon.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One user row of a wealth rank list. Parcelable because it travels inside WealthEntity.
 */
public class WealthUserInfoEntity implements Parcelable {

    private String imgUrl;
    private int level;
    /**
     * RankFragment treats 1 as live; any other value counts as not live.
     */
    private int live;
    private String nickname;
    private int pubId;
    /**
     * RankFragment only enters a room when this is non-empty and the user is live.
     */
    private String roomId;
    private int userId;
    private int vip;

    public WealthUserInfoEntity() {
    }

    /**
     * This order must match writeToParcel exactly; a mismatch silently shifts values between
     * fields, for example an int read where a String was written.
     */
    private WealthUserInfoEntity(Parcel source) {
        imgUrl = source.readString();
        level = source.readInt();
        live = source.readInt();
        nickname = source.readString();
        pubId = source.readInt();
        roomId = source.readString();
        userId = source.readInt();
        vip = source.readInt();
    }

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

    public String getRoomId() {
        return roomId;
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

    /**
     * WealthEntity uses this creator in createTypedArray to rebuild each non-null element.
     */
    public static final Parcelable.Creator<WealthUserInfoEntity> CREATOR = new Parcelable.Creator<WealthUserInfoEntity>() {
        @Override
        public WealthUserInfoEntity createFromParcel(Parcel source) {
            return new WealthUserInfoEntity(source);
        }
        @Override
        public WealthUserInfoEntity[] newArray(int size) {
            return new WealthUserInfoEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null element of the users array is never passed here, because writeTypedArray writes a
     * null marker for it instead, and that element comes back null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgUrl);
        dest.writeInt(level);
        dest.writeInt(live);
        dest.writeString(nickname);
        dest.writeInt(pubId);
        dest.writeString(roomId);
        dest.writeInt(userId);
        dest.writeInt(vip);
    }
}
