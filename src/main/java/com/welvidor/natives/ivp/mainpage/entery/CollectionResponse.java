/*
 * Wraps a list of CollectionBean entries named collectScoreRank; the setter keeps the reference it
 * is given and the getter returns it, or null if it was never set.
 */
package com.welvidor.natives.ivp.mainpage.entery;

import java.util.List;

public class CollectionResponse {
    private List<CollectionBean> collectScoreRank;

    public List<CollectionBean> getCollectScoreRank() {
        return collectScoreRank;
    }

    public void setCollectScoreRank(List<CollectionBean> CollectScoreRank) {
        this.collectScoreRank = CollectScoreRank;
    }

    /**
     * The label printed here is collectionBeanList rather than the field name, so search log
     * output by that label.
     */
    @Override public String toString() {
        return "CollectionResponse{" +
                "collectionBeanList=" + collectScoreRank +
                '}';
    }
}
