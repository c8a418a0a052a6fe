package com.welvidor.natives.ivp.mobilelive.bean;

import java.util.LinkedList;

/**
 * Holds one received gift waiting to be shown: sender, receiver, count, duration and award values.
 */
public class WaitToShowGiftBean {
    public void setAwardList(LinkedList<Integer> awardList) {
        this.awardList = awardList;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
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
     * Starts as an empty list, so the getter never returns null unless setAwardList is given null.
     */
    private LinkedList<Integer> awardList = new LinkedList<Integer>();

    private int count;
    private String giftId;
    private String fromName;
    private int fromId;
    private String toName;
    private int toId;
    private int duration;

    public WaitToShowGiftBean() {
    }

    @Override
    public String toString() {
        // Both names and ids print in short keys; the duration prints under the key lianSongTime.
        return "WaitToShowGiftBean{" +
                "count=" + count +
                ", giftId='" + giftId + '\'' +
                ", fn='" + fromName + '\'' +
                ", fi=" + fromId +
                ", tn='" + toName + '\'' +
                ", ti=" + toId +
                ", lianSongTime=" + duration +
                ", awardList=" + awardList +
                '}';
    }
}
