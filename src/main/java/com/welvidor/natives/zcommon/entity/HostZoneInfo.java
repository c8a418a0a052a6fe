/*
 * Holds the numbers and links shown for a host's zone: focus, fan, voice and red-heart counts,
 * host id, background and portrait urls, room id, nickname, user type, follow state, level and
 * live state. All fields are ints or strings with get/set pairs and no logic between them.
 */
package com.welvidor.natives.zcommon.entity;

public class HostZoneInfo {

    /**
     * Unset int counters read 0 and unset strings read null, so a zone built from partial data
     * shows zeros rather than failing.
     */
    private int focusNum;
    private int fansNum;
    private int voiceNum;
    private int hostId;
    private String zoneBgUrl;
    private String roomId;
    private String nickName;
    private String protraitUrl;
    private int redHeartNum;
    private int userType;
    /**
     * followed and isLive are ints, not booleans; nothing here limits them to 0 or 1.
     */
    private int followed;//是否关注

    public int getFocusNum() {
        return focusNum;
    }

    public void setFocusNum(int focusNum) {
        this.focusNum = focusNum;
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public int getHostId() {
        return hostId;
    }

    public void setHostId(int hostId) {
        this.hostId = hostId;
    }

    public String getZoneBgUrl() {
        return zoneBgUrl;
    }

    public void setZoneBgUrl(String zoneBgUrl) {
        this.zoneBgUrl = zoneBgUrl;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * level and isLive sit in the middle of the class but are ordinary instance fields like the
     * rest; their position has no effect on behavior.
     */
    private int level;
    private int isLive;

    public String getProtraitUrl() {
        return protraitUrl;
    }

    public void setProtraitUrl(String protraitUrl) {
        this.protraitUrl = protraitUrl;
    }

    public int getRedHeartNum() {
        return redHeartNum;
    }

    public void setRedHeartNum(int redHeartNum) {
        this.redHeartNum = redHeartNum;
    }

    public int getVoiceNum() {
        return voiceNum;
    }

    public void setVoiceNum(int voiceNum) {
        this.voiceNum = voiceNum;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getFollowed() {
        return followed;
    }

    public void setFollowed(int followed) {
        this.followed = followed;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getIsLive() {
        return isLive;
    }

    public void setIsLive(int isLive) {
        this.isLive = isLive;
    }
}
