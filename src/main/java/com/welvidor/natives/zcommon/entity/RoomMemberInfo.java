/*
 * Gson-mapped room member: annotations bind the server's JSON keys to differently named fields,
 * e.g. key userId fills id, nickName fills name and avatar fills avatarUrl. Accessors then expose
 * them under the field names.
 */
package com.welvidor.natives.zcommon.entity;

import com.google.gson.annotations.SerializedName;

public class RoomMemberInfo {
    /**
     * id is an int, so a JSON userId holding non-numeric text makes Gson fail with a parse error
     * instead of storing it.
     */
    @SerializedName("userId")
    private int id;
    @SerializedName("nickName")
    private String name;
    @SerializedName("avatar")
    private String avatarUrl;
    @SerializedName("level")
    private int level;
    /**
     * consume and seal carry no annotation, so they bind only to JSON keys with the same names.
     */
    private int consume;//贡献值
    @SerializedName("goodnum")
    private int goodNum;
    private int seal;
    @SerializedName("vipLevel")
    private int vip;//贵族 vip
    @SerializedName("richLevel")
    private int richLevel;
    /**
     * isHasAuthen is also unannotated; under Gson's default naming it maps from a key called
     * isHasAuthen, so a key called hasAuthen would leave it false.
     */
    private boolean isHasAuthen;

    public boolean getIsHasAuthen() {
        return isHasAuthen;
    }

    public int getConsume() {
        return consume;
    }

    public int getGoodNum() {
        return goodNum;
    }
    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }
    public String getAvatarUrl() {
        return avatarUrl;
    }
    public String getName() {
        return name;
    }
    public int getSeal() {
        return seal;
    }

    public int getRichLevel() {
        return richLevel;
    }



    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }


    public void setConsume(int consume) {
        this.consume = consume;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsHasAuthen(boolean isHasAuthen) {
        this.isHasAuthen = isHasAuthen;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRichLevel(int richLevel) {
        this.richLevel = richLevel;
    }

    public void setSeal(int seal) {
        this.seal = seal;
    }
}
