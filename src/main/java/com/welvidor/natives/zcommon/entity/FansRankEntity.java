/*
 * Carries one ranked fan entry (user id, image url, nickname, type, rank position, score, vip and
 * rich level) so it can travel inside an Android Parcel. writeToParcel flattens the fields and
 * CREATOR rebuilds a fresh object by reading them back in the identical order. The parcel holds no
 * field names, so the two sides must change together; a mismatch silently shifts values into the
 * wrong fields.
 */
package com.welvidor.natives.zcommon.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class FansRankEntity implements Parcelable{

    private String userId;
    private String imgUrl;
    private String nickname;
    private int type;
    private int rankIndex;
    /**
     * Score is a long, written with writeLong and read with readLong; switching either side to int
     * would misalign every value after it.
     */
    private long score;
    private int vip;
    private int richLevel;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRankIndex() {
        return rankIndex;
    }

    public void setRankIndex(int rankIndex) {
        this.rankIndex = rankIndex;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getRichLevel() {
        return richLevel;
    }

    public void setRichLevel(int richLevel) {
        this.richLevel = richLevel;
    }

    /**
     * Required by Parcelable: Android looks up this static field to unmarshal the type, calling
     * createFromParcel for one object and newArray when an array of them is read.
     */
    public static final Parcelable.Creator<FansRankEntity> CREATOR = new Parcelable.Creator<FansRankEntity>() {
        @Override
        public FansRankEntity createFromParcel(Parcel source) {
            // Assigns fields directly instead of through setters, reading userId, imgUrl,
            // nickname, vip, richLevel, score, type, rankIndex in turn.
            FansRankEntity entity = new FansRankEntity();
            entity.userId = source.readString();
            entity.imgUrl = source.readString();
            entity.nickname = source.readString();
            entity.vip = source.readInt();
            entity.richLevel = source.readInt();
            entity.score = source.readLong();
            entity.type = source.readInt();
            entity.rankIndex = source.readInt();
            return entity;
        }
        @Override
        public FansRankEntity[] newArray(int size) {
            return new FansRankEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * The values are written in this order: three strings, two ints, a long, then two ints. Any reader must
     * consume them in the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(imgUrl);
        dest.writeString(nickname);
        dest.writeInt(vip);
        dest.writeInt(richLevel);
        dest.writeLong(score);
        dest.writeInt(type);
        dest.writeInt(rankIndex);
    }
}
