/*
 * Models one honor badge as Gson decodes it, used both for the numbered badge slots and for the
 * activity badge list. It holds the badge's id, name and description, lit and unlit image
 * addresses, a validity window as start and end strings, a progress value, several counters, and
 * three int arrays about exclusive gifts. No field carries a SerializedName annotation, so field
 * names double as JSON keys and renaming a field changes what Gson reads. Every accessor stores or
 * returns values exactly as given.
 */
package com.welvidor.natives.zcommon.chatroom.entity;

import java.util.Arrays;

/**
 * 徽章模型类
 *
 */
public class HonorBadgeResponseInfo {

    private int type;
    /**
     * A double, so fractional progress keeps its fraction; no range is enforced here.
     */
    private double process;// 进度
    private int num;
    private int carNum;
    private int chariotNum;
    private int roseNum;
    private int kissNum;
    private int proposeNum;
    /**
     * Start and end times stay strings exactly as received; nothing here parses or compares them.
     */
    private String endTime;
    private int badgeId;
    private String startTime;
    private String badgeName;
    private String badgeDesc;
    private String badgeImgGray;//勋章未点亮图片（地址）
    private String badgeImgLight;//勋章点亮图片（地址）
    /**
     * Nothing ties the lengths of giftNum, giftId and giftLimit together, so any code pairing them
     * by index must check each length itself.
     */
    private int[] giftNum;//贵族专属礼物个数
    private int[] giftId;//贵族专属礼物id
    /**
     * Values are kept as given; nothing here rejects numbers other than 0 or 1.
     */
    private int[] giftLimit;//是否可以送给 主播 0:否 1:是

    public String getBadgeDesc() {
        return badgeDesc;
    }

    public int getBadgeId() {
        return badgeId;
    }

    public String getBadgeImgGray() {
        return badgeImgGray;
    }

    public String getBadgeImgLight() {
        return badgeImgLight;
    }

    public String getBadgeName() {
        return badgeName;
    }

    public int getCarNum() {
        return carNum;
    }

    public int getChariotNum() {
        return chariotNum;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * Returns the array itself, not a copy, so writes into it change this badge; the same holds
     * for getGiftLimit and getGiftNum.
     */
    public int[] getGiftId() {
        return giftId;
    }

    public int[] getGiftLimit() {
        return giftLimit;
    }

    public int[] getGiftNum() {
        return giftNum;
    }

    public int getKissNum() {
        return kissNum;
    }

    public int getNum() {
        return num;
    }

    public double getProcess() {
        return process;
    }

    public int getProposeNum() {
        return proposeNum;
    }

    public int getRoseNum() {
        return roseNum;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getType() {
        return type;
    }

    public void setBadgeDesc(String badgeDesc) {
        this.badgeDesc = badgeDesc;
    }

    public void setBadgeId(int badgeId) {
        this.badgeId = badgeId;
    }

    public void setBadgeImgGray(String badgeImgGray) {
        this.badgeImgGray = badgeImgGray;
    }

    public void setBadgeImgLight(String badgeImgLight) {
        this.badgeImgLight = badgeImgLight;
    }

    public void setBadgeName(String badgeName) {
        this.badgeName = badgeName;
    }

    public void setCarNum(int carNum) {
        this.carNum = carNum;
    }

    public void setChariotNum(int chariotNum) {
        this.chariotNum = chariotNum;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Stores the caller's array reference, so later writes by the caller show through here; null
     * is accepted.
     */
    public void setGiftId(int[] giftId) {
        this.giftId = giftId;
    }

    public void setGiftLimit(int[] giftLimit) {
        this.giftLimit = giftLimit;
    }

    public void setGiftNum(int[] giftNum) {
        this.giftNum = giftNum;
    }

    public void setKissNum(int kissNum) {
        this.kissNum = kissNum;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setProcess(double process) {
        this.process = process;
    }

    public void setProposeNum(int proposeNum) {
        this.proposeNum = proposeNum;
    }

    public void setRoseNum(int roseNum) {
        this.roseNum = roseNum;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the array contents, or "null" for an unset array, where plain
        // concatenation would show only a type and hash.
        return "HonorBadgeResponseInfo{" +
                "type=" + type +
                ", process=" + process +
                ", num=" + num +
                ", proposeNum=" + proposeNum +
                ", kissNum=" + kissNum +
                ", roseNum=" + roseNum +
                ", chariotNum=" + chariotNum +
                ", carNum=" + carNum +
                ", badgeId=" + badgeId +
                ", badgeName='" + badgeName + '\'' +
                ", badgeDesc='" + badgeDesc + '\'' +
                ", badgeImgGray='" + badgeImgGray + '\'' +
                ", badgeImgLight='" + badgeImgLight + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", giftNum=" + Arrays.toString(giftNum) +
                ", giftId=" + Arrays.toString(giftId) +
                ", giftLimit=" + Arrays.toString(giftLimit) +
                '}';
    }
}
