/*
 * Holds one audience member's user id and avatar URL, filled through setters and read by the
 * audience list adapter.
 */
package com.welvidor.natives.ivp.mobilelive.bean;

/**
 * 观众类
 */
public class AudienceInfo2 {
    int userId;
    String avatarUrl;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setAvatarUrl(String url) {
        this.avatarUrl = url;
    }

    public int getUserId() {
        return userId;
    }
}
