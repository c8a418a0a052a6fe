package com.welvidor.natives.zcommon.entity;

/**
 * One file to fetch: where from, where to, its kind (0 animation or car, 1 badge) and its state
 * (0 pending, 1 done).
 */
public class FileDownloadInfo {

    /**
     * path is the local target and url is the source. state starts at 0, so a new item counts as
     * pending until set to 1.
     */
    private String path;
    private String url;
    private int type;
    private int state;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
