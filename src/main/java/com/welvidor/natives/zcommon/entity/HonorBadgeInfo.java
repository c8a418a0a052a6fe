/*
 * Mutable description of one honor badge: text and two image urls, a start and end time kept as
 * strings, a progress value, several integer counters, a type, and three org.json arrays. Every
 * field is set and read directly with no parsing or checks, so any relation between the counters,
 * the arrays and the progress is left to the code that fills and reads the object.
 */
package com.welvidor.natives.zcommon.entity;

import org.json.JSONArray;

public class HonorBadgeInfo {

    private String badgeDesc;
    /**
     * badgeId and type are primitive ints, so an unset value reads 0.
     */
    private int badgeId;
    private String badgeImgGray;
    private String badgeImgLight;
    private String badgeName;
    private int carNum;
    private int chariotNum;
    /**
     * endTime and startTime are plain strings, so no ordering between them is checked here.
     */
    private String endTime;
    /**
     * The three JSONArray fields are stored by reference: the setter keeps the caller's array and
     * the getter hands back that same instance, so editing a returned array changes the badge too.
     */
    private JSONArray giftId;
    private JSONArray giftLimit;
    private JSONArray giftNum;
    private int kissNum;
    private int num;
    /**
     * process is a double with no clamping; whatever value is set is returned unchanged.
     */
    private double process;
    private int proposeNum;
    private int roseNum;
    private String startTime;
    private int type;

    public String getBadgeDesc() {
        return this.badgeDesc;
    }

    public int getBadgeId() {
        return this.badgeId;
    }

    public String getBadgeImgGray() {
        return this.badgeImgGray;
    }

    public String getBadgeImgLight() {
        return this.badgeImgLight;
    }

    public String getBadgeName() {
        return this.badgeName;
    }

    public int getCarNum() {
        return this.carNum;
    }

    public int getChariotNum() {
        return this.chariotNum;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public JSONArray getGiftId() {
        return this.giftId;
    }

    public JSONArray getGiftLimit() {
        return this.giftLimit;
    }

    public JSONArray getGiftNum() {
        return this.giftNum;
    }

    public int getKissNum() {
        return this.kissNum;
    }

    public int getNum() {
        return this.num;
    }

    public double getProcess() {
        return this.process;
    }

    public int getProposeNum() {
        return this.proposeNum;
    }

    public int getRoseNum() {
        return this.roseNum;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public int getType() {
        return this.type;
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
     * Passing null clears the array; getGiftId then returns null, so callers must check before
     * iterating.
     */
    public void setGiftId(JSONArray giftId) {
        this.giftId = giftId;
    }

    public void setGiftLimit(JSONArray giftLimit) {
        this.giftLimit = giftLimit;
    }

    public void setGiftNum(JSONArray giftNum) {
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
}
