package com.welvidor.natives.ivp.mobilelive.bean;

import java.util.LinkedList;

/**
 * Holds one received gift waiting to be shown: sender, receiver, count, combo time and award values.
 */
public class WaitToShowGiftBean {
    public void setAwardList(LinkedList<Integer> awardList) {
        this.awardList = awardList;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setLianSongTime(int lianSongTime) {
        this.lianSongTime = lianSongTime;
    }

    public int getLianSongTime() {
        return lianSongTime;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public String getFromName() {
        return fromName;
    }

    public void setToId(int toId) {
        this.toId = toId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public int getFromId() {
        return fromId;
    }


    public void setCount(int count) {
        this.count = count;
    }

    public int getToId() {
        return toId;
    }

    public int getCount() {
        return count;
    }

    public String getGiftId() {
        return giftId;
    }

    public LinkedList<Integer> getAwardList() {
        return awardList;
    }

    /**
     * Identifies one combo run; no message fills it, so every gift reports 0 and combo entries of
     * the same sender and gift count as one run.
     */
    public int getComboId() {
        return comboId;
    }

    /**
     * Starts as an empty list, so the getter never returns null unless setAwardList is given null.
     */
    private LinkedList<Integer> awardList = new LinkedList<Integer>();

    private int count;
    private String giftId;
    private String fromName;
    private int fromId;
    private String toName;
    private int toId;
    private int lianSongTime;
    private int comboId;

    public WaitToShowGiftBean() {
    }

    @Override
    public String toString() {
        // Both names and ids print in short keys.
        return "WaitToShowGiftBean{" +
                "count=" + count +
                ", giftId='" + giftId + '\'' +
                ", fn='" + fromName + '\'' +
                ", fi=" + fromId +
                ", tn='" + toName + '\'' +
                ", ti=" + toId +
                ", lianSongTime=" + lianSongTime +
                ", awardList=" + awardList +
                '}';
    }
}
