/*
 * Stores one entry of the giftList in RankGiftResponse: gift serial, gift name and score, all
 * Strings that are stored and returned unchanged.
 */
package com.welvidor.natives.ivp.mainpage.entery;

public class RankGiftBean {
    private String giftSn;
    /**
     * A String, so ranking by score needs parsing first; compared as text, "9" sorts after "10"
     * because '9' is greater than '1'.
     */
    private String score;
    private String giftName;

    public String getGiftName() {
        return giftName;
    }

    public String getGiftSn() {
        return giftSn;
    }

    public String getScore() {
        return score;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setGiftSn(String giftSn) {
        this.giftSn = giftSn;
    }

    public void setScore(String score) {
        this.score = score;
    }


    @Override
    public String toString() {
        return "RankGiftBean{" +
                "giftSn='" + giftSn + '\'' +
                ", score='" + score + '\'' +
                ", giftName='" + giftName + '\'' +
                '}';
    }
}
