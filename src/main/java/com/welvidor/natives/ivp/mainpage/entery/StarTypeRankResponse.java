/*
 * Wraps the combinedRanks list, whose elements are StarTypeSortBean objects with day, week and
 * month lists. A single ranked entry is reached through this response, then one list element, then
 * one of its three period lists.
 */
package com.welvidor.natives.ivp.mainpage.entery;

import java.util.List;

public class StarTypeRankResponse {
    private List<StarTypeSortBean> combinedRanks;

    /**
     * An explicit no-argument constructor; combinedRanks stays null until setCombinedRanks is
     * called.
     */
    public StarTypeRankResponse() {
    }

    public List<StarTypeSortBean> getCombinedRanks()
    {
        return combinedRanks;
    }

    public void setCombinedRanks(List<StarTypeSortBean> combinedRanks)
    {
        this.combinedRanks = combinedRanks;
    }

    @Override public String toString() {
        return "StarTypeRankResponse{" +
                "combinedRanks=" + combinedRanks +
                '}';
    }
}
