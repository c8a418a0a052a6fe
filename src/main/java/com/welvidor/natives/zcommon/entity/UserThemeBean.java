package com.welvidor.natives.zcommon.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's recording theme, passed to the recordings screen in the "ubArray" Parcelable array.
 * It carries no fields of its own.
 */
public class UserThemeBean implements Parcelable {

    public static final Parcelable.Creator<UserThemeBean> CREATOR = new Parcelable.Creator<UserThemeBean>() {
        @Override
        public UserThemeBean createFromParcel(Parcel source) {
            // Reads nothing because writeToParcel writes nothing. A field added later must be
            // written and read on both sides in the same order.
            return new UserThemeBean();
        }
        @Override
        public UserThemeBean[] newArray(int size) {
            return new UserThemeBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
