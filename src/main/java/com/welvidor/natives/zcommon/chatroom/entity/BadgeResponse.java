/*
 * Groups four badge records that Gson decodes from a JSON object keyed "100" to "103", giving each
 * numbered key a named field of type HonorBadgeResponseInfo.
 */
package com.welvidor.natives.zcommon.chatroom.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 勋章信息
 *
 */
public class BadgeResponse {

    /**
     * Gson matches the literal key "100" to this field, and the same holds for keys "101" to "103"
     * below. A missing key or a JSON null leaves the field null, so each getter may return null.
     */
    @SerializedName("100")
    private HonorBadgeResponseInfo guardInfo;
    @SerializedName("101")
    private HonorBadgeResponseInfo angelInfo;
    @SerializedName("102")
    private HonorBadgeResponseInfo loverInfo;
    @SerializedName("103")
    private HonorBadgeResponseInfo carInfo;

    public HonorBadgeResponseInfo getAngelInfo() {
        return angelInfo;
    }

    public HonorBadgeResponseInfo getCarInfo() {
        return carInfo;
    }

    public HonorBadgeResponseInfo getGuardInfo() {
        return guardInfo;
    }

    public HonorBadgeResponseInfo getLoverInfo() {
        return loverInfo;
    }

    public void setAngelInfo(HonorBadgeResponseInfo angelInfo) {
        this.angelInfo = angelInfo;
    }

    public void setCarInfo(HonorBadgeResponseInfo carInfo) {
        this.carInfo = carInfo;
    }

    public void setGuardInfo(HonorBadgeResponseInfo guardInfo) {
        this.guardInfo = guardInfo;
    }

    public void setLoverInfo(HonorBadgeResponseInfo loverInfo) {
        this.loverInfo = loverInfo;
    }

    @Override
    public String toString() {
        // Each slot is printed through HonorBadgeResponseInfo.toString, or as "null" when it is
        // unset.
        return "BadgeResponse{" +
                "guardInfo=" + guardInfo +
                ", angelInfo=" + angelInfo +
                ", loverInfo=" + loverInfo +
                ", carInfo=" + carInfo +
                '}';
    }
}
