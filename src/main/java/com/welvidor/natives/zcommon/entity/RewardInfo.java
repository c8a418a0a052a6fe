package com.welvidor.natives.zcommon.entity;

/**
 * One reward app whose APK is downloaded; the file name is the url's last part.
 */
public class RewardInfo {

    /**
     * Nothing in this class sets it, so a new instance returns null.
     */
    private String apkUrl;

    public String getApkUrl() {
        return apkUrl;
    }
}
