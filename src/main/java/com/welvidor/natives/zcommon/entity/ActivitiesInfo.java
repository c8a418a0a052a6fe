/*
 * Mutable holder for one activity record: a name, a link, an icon reference, a numeric id and an
 * update time, each read and written through plain accessors with no checks.
 */
package com.welvidor.natives.zcommon.entity;

public class ActivitiesInfo {
    String activityName;
    String activityUrl;
    String icon;
    /**
     * Primitive int, so an object that was never given an id reports 0 rather than null.
     */
    int id;
    String updateTime;

    public String getActivityName() {
        return activityName;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
