/*
 * Stores one entry of the rankThisWeek list in WeekResponse: a gift's image, name and serial plus
 * a list of ThisWeekTopUserBean entries. All four fields are stored and returned unchanged.
 */
package com.welvidor.natives.ivp.mainpage.entery;

import java.util.List;

public class ThisWeekBean {
    private String giftImag;
    private String giftName;
    private String giftSn;
    /**
     * The setter accepts a list of any length, including an empty list or null; nothing here trims
     * the list or checks its size.
     */
    private List<ThisWeekTopUserBean> top6;

    public String getGiftImag() {
        return giftImag;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getGiftSn() {
        return giftSn;
    }

    public List<ThisWeekTopUserBean> getTop6() {
        return top6;
    }

    public void setGiftImag(String giftImag) {
        this.giftImag = giftImag;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setGiftSn(String giftSn) {
        this.giftSn = giftSn;
    }

    public void setTop6(List<ThisWeekTopUserBean> top6) {
        this.top6 = top6;
    }

    @Override
    public String toString() {
        return "ThisWeekBean{" +
                "giftImag='" + giftImag + '\'' +
                ", giftName='" + giftName + '\'' +
                ", giftSn='" + giftSn + '\'' +
                ", top6=" + top6 +
                '}';
    }
}
