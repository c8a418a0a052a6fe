/*
 * Carries two lists, rankLastWeek of LastWeekBean entries and rankThisWeek of ThisWeekBean
 * entries. Each is stored and returned by reference and is null until set.
 */
package com.welvidor.natives.ivp.mainpage.entery;

import java.util.List;

public class WeekResponse {
    private List<LastWeekBean> rankLastWeek;
    private List<ThisWeekBean> rankThisWeek;

    public List<LastWeekBean> getRankLastWeek() {
        return rankLastWeek;
    }

    public List<ThisWeekBean> getRankThisWeek() {
        return rankThisWeek;
    }

    public void setRankLastWeek(List<LastWeekBean> rankLastWeek) {
        this.rankLastWeek = rankLastWeek;
    }

    public void setRankThisWeek(List<ThisWeekBean> rankThisWeek) {
        this.rankThisWeek = rankThisWeek;
    }


    @Override
    public String toString() {
        // Prints rankThisWeek before rankLastWeek, the reverse of the field order.
        return "WeekResponse{" +
                "rankThisWeek=" + rankThisWeek +
                ", rankLastWeek=" + rankLastWeek +
                '}';
    }
}
