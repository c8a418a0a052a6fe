package com.welvidor.natives.zcommon.entity;

/**
 * An app found on the device: either a downloaded APK (file name only) or an installed user app
 * (package name only).
 */
public class AppInfoItem {

    /**
     * Both fields may be null; nothing here enforces that exactly one of them is set.
     */
    private String fileName;
    private String packageName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
