package com.welvidor.natives.zcommon.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One wealth rank list (day, week or month) with its title. Parcelable so that it can be passed to
 * the rank fragment in its arguments ("wealthRank").
 */
public class WealthEntity implements Parcelable {

    private String title;
    /**
     * An entry that failed to parse is left null.
     */
    private WealthUserInfoEntity[] users;

    public WealthEntity() {
    }

    /**
     * Reads title first and then users, the same order writeToParcel uses. The two sides must
     * change together.
     */
    private WealthEntity(Parcel source) {
        title = source.readString();
        // A null array, or null entries in it, comes back as null, so RankFragment checks for
        // both.
        users = source.createTypedArray(WealthUserInfoEntity.CREATOR);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public WealthUserInfoEntity[] getUsers() {
        return users;
    }

    public void setUsers(WealthUserInfoEntity[] users) {
        this.users = users;
    }

    public static final Parcelable.Creator<WealthEntity> CREATOR = new Parcelable.Creator<WealthEntity>() {
        @Override
        public WealthEntity createFromParcel(Parcel source) {
            return new WealthEntity(source);
        }
        @Override
        public WealthEntity[] newArray(int size) {
            return new WealthEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeTypedArray(users, flags);
    }
}
