/*
 * Serializable record of a host and their room: ids, zNickName, image and media urls, title, city,
 * audience count, type strings and flags, level and a comma-separated tag list. Apart from
 * isTagRuili, which scans the tag string for the entries "1" or "2", every method is a plain
 * accessor.
 */
package com.welvidor.natives.zcommon.entity;

import java.io.Serializable;

public class HostInfo implements Serializable {

    /**
     * Fixing the serial version keeps the stream id stable, so adding a field still lets older
     * serialized forms load instead of failing with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String uid;
    private String zNickName;
    private String imgUrl;
    private String roomId;
    private String pubId;
    private String mediaUrl;
    private String title;
    private String city;
    private int roomPeople;
    private String type;
    /**
     * isLive is a String here, unlike the int isLive in HostZoneInfo, so the two cannot be copied
     * directly.
     */
    private String isLive;
    private int roomType;
    private int level;
    private String tag;
    public String getCity() {
        return city;
    }
    public String getImgUrl() {
        return imgUrl;
    }
    public String getIsLive() {
        return isLive;
    }
    public int getLevel() {
        return level;
    }
    public String getMediaUrl() {
        return mediaUrl;
    }
    public String getPubId() {
        return pubId;
    }
    public String getRoomId() {
        return roomId;
    }
    public int getRoomPeople() {
        return roomPeople;
    }
    public int getRoomType() {
        return roomType;
    }
    public String getTitle() {
        return title;
    }
    public String getType() {
        return type;
    }
    public String getUid() {
        return uid;
    }
    public String getzNickName() {
        return zNickName;
    }
    public void setCity(String city) {
        this.city = city;
    }
    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
    public void setIsLive(String isLive) {
        this.isLive = isLive;
    }
    public void setLevel(int level) {
        this.level = level;
    }
    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }
    public void setPubId(String pubId) {
        this.pubId = pubId;
    }
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
    public void setRoomPeople(int roomPeople) {
        this.roomPeople = roomPeople;
    }
    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setType(String type) {
        this.type = type;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }
    public void setzNickName(String zNickName) {
        this.zNickName = zNickName;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    // True if the comma-separated tag list contains "1" or "2".
    public boolean isTagRuili(){
        // Starts false, so a null tag returns false without splitting.
        boolean isRuiLi = false;
        if (this.tag != null){
            // Example: tag "3,2" splits to ["3","2"] and the second entry sets the result to true;
            // "12" is one entry and does not match, and " 2" with a space does not match either
            // because entries are not trimmed.
            String[] tags = this.tag.split(",");
            for(int i = 0; i < (tags.length > 0 ? tags.length : 0); i++){
                // The loop does not stop on a match, and later entries cannot clear the flag once
                // set.
                if(tags[i].equals("1")||tags[i].equals("2")){
                    isRuiLi = true;
                }
            }
        }
        return isRuiLi;
    }
}
