/*
 * Groups three lists of StarTypeBean entries: one for the day, one for the week and one for the
 * month. Each list is stored by reference and returned as given, so a list changed through its
 * getter changes this object.
 */
package com.welvidor.natives.ivp.mainpage.entery;

import java.util.List;

public class StarTypeSortBean {

    private List<StarTypeBean> rankDayList;
    private List<StarTypeBean> rankMonthList;
    private List<StarTypeBean> rankWeekList;

    public List<StarTypeBean> getRankDayList() {
        return rankDayList;
    }

    public List<StarTypeBean> getRankMonthList() {
        return rankMonthList;
    }

    public List<StarTypeBean> getRankWeekList() {
        return rankWeekList;
    }

    public void setRankDayList(List<StarTypeBean> rankDayList) {
        this.rankDayList = rankDayList;
    }

    public void setRankMonthList(List<StarTypeBean> rankMonthList) {
        this.rankMonthList = rankMonthList;
    }

    public void setRankWeekList(List<StarTypeBean> rankWeekList) {
        this.rankWeekList = rankWeekList;
    }

    /**
     * Prints month, then week, then day, which is not the field order, so read log lines by their
     * labels.
     */
    @Override public String toString() {
        return "StarTypeSortBean{" +
                "rankMonthList=" + rankMonthList +
                ", rankWeekList=" + rankWeekList +
                ", rankDayList=" + rankDayList +
                '}';
    }
}
