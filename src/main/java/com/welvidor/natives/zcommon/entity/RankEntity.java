package com.welvidor.natives.zcommon.entity;

/**
 * One entry of the rank index page: its image and the rank code it opens.
 */
public class RankEntity {

    private String imgUrl;
    /**
     * Kept as text; this class neither parses nor checks it.
     */
    private String rankCode;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getRankCode() {
        return rankCode;
    }

    public void setRankCode(String rankCode) {
        this.rankCode = rankCode;
    }
}
