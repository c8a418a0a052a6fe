/*
 * Wraps a list of RankGiftBean entries named giftList. The reference is stored and returned as
 * given and is null until set, and toString shows each entry through its own toString.
 */
package com.welvidor.natives.ivp.mainpage.entery;

import java.util.List;

public class RankGiftResponse {
    private List<RankGiftBean> giftList;

    public List<RankGiftBean> getGiftList() {
        return giftList;
    }

    public void setGiftList(List<RankGiftBean> giftList) {
        this.giftList = giftList;
    }


    @Override
    public String toString() {
        return "RankGiftResponse{" +
                "giftList=" + giftList +
                '}';
    }
}
