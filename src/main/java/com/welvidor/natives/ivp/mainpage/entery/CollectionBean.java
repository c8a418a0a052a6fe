/*
 * Stores one entry of the list in CollectionResponse. It has ten plain fields, and each setter
 * writes its field with no check or conversion while each getter reads it back. Ids, levels and
 * score are ints, so a field that was never set reads 0. The addTime, avatar and nickname fields
 * read null until set. toString prints every field in declaration order and quotes the three
 * strings.
 */
package com.welvidor.natives.ivp.mainpage.entery;

public class CollectionBean {
    /**
     * Kept as the raw String given to the setter; nothing here parses it or checks that it is a
     * time.
     */
    private String addTime;
    private int authentication;
    private String avatar;
    private int exchangeType;
    private int id;
    private int level;
    private String nickname;
    private int richlevel;
    /**
     * A plain int with no range check, so it cannot hold a value above 2147483647; a wider score
     * would need this type and its getter and setter changed together.
     */
    private int score;
    private int userId;

    public String getAddTime() {
        return addTime;
    }

    public int getAuthentication() {
        return authentication;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getExchangeType() {
        return exchangeType;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getNickname() {
        return nickname;
    }

    public int getRichlevel() {
        return richlevel;
    }

    public int getScore() {
        return score;
    }

    public int getUserId() {
        return userId;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setAuthentication(int authentication) {
        this.authentication = authentication;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setExchangeType(int exchangeType) {
        this.exchangeType = exchangeType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRichlevel(int richlevel) {
        this.richlevel = richlevel;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override public String toString() {
        return "CollectionBean{" +
                "addTime='" + addTime + '\'' +
                ", authentication=" + authentication +
                ", avatar='" + avatar + '\'' +
                ", exchangeType=" + exchangeType +
                ", id=" + id +
                ", level=" + level +
                ", nickname='" + nickname + '\'' +
                ", richlevel=" + richlevel +
                ", score=" + score +
                ", userId=" + userId +
                '}';
    }
}
