package com.welvidor.natives.zcommon.entity;

/**
 * The ad banner shown at the top of the host list: tip text, image url and the page it opens.
 */
public class BannerInfo {

    /**
     * A plain holder: every field stays null until set, and none is checked here.
     */
    private String title;
    private String imgUrl;
    private String webUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
