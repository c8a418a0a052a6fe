/*
 * Extends the room member record with a car number, a type and a badge id string; Gson fills the
 * inherited fields and these alike.
 */
package com.welvidor.natives.zcommon.entity;

import com.google.gson.annotations.SerializedName;

public class RoomAudienceInfo extends RoomMemberInfo {

    @SerializedName("car")
    private int car;

    /**
     * type has no SerializedName, so Gson matches it to a JSON key named exactly type.
     */
    private int type;

    @SerializedName("badgeIds")
    private String badgeIds;

    public String getBadgeIds() {
        return badgeIds;
    }

    public void setBadgeIds(String badgeIds) {
        this.badgeIds = badgeIds;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCar() {
        return car;
    }

    public void setCar(int car) {
        this.car = car;
    }


}
