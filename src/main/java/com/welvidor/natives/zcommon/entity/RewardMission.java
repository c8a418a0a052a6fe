/*
 * Holds one download mission. The name, package and url are fixed at construction; only the status
 * can change, through setStatus.
 */
package com.welvidor.natives.zcommon.entity;

/**
 * One app-download reward mission. Status: 0 not downloaded, 1 downloaded, 2 installed.
 */
public class RewardMission {

    private String name;
    private String packageName;
    private String downloadUrl;
    private int status;

    public RewardMission(String name, String packageName, String downloadUrl, int status) {
        this.name = name;
        this.packageName = packageName;
        this.downloadUrl = downloadUrl;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Any int is stored; nothing here keeps the value within 0 to 2.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
