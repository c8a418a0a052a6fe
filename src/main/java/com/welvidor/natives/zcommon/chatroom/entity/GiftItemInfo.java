/*
 * A plain serializable holder for one item of a gift package. The id comes from EntityInfo, and
 * the five fields here are set and read back without any check, so null strings or negative counts
 * pass through as given.
 */
package com.welvidor.natives.zcommon.chatroom.entity;

import com.welvidor.natives.zcommon.entity.EntityInfo;

/**
 * 
* @description: 包裹礼物子项 (one item of a gift package); the id is the stuff serial number
 */
public class GiftItemInfo extends EntityInfo {

    private String name;
    private int type;
    /**
     * Any int is stored here unchanged, including zero or a negative count.
     */
    private int num;
    private int packageType;
    private String fileName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getPackageType() {
        return packageType;
    }

    public void setPackageType(int packageType) {
        this.packageType = packageType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
