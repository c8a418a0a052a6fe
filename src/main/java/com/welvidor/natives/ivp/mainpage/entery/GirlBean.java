/*
 * Stores one entry of the emceeUsers list in GirlResponse and of the four lists in GirlUserBean,
 * as plain fields with getters and setters and no logic. The two fields nickName and nickname are
 * stored and read separately, so a value set through one accessor is not seen through the other.
 * Nothing in this class computes rankIndex or the show flag; they are ordinary writable fields.
 */
package com.welvidor.natives.ivp.mainpage.entery;

public class GirlBean {

    private String avatar;
    private int count;
    private String giftSn;
    private int level;
    private String nickName;
    private String nickname;
    private String phoneAvatar;
    private int uid;
    /**
     * The getter isShowGirlPic and the setter setShowGirlPic form the bean property showGirlPic,
     * but the field itself is named isShowGirlPic. Code that reads fields by name therefore sees a
     * different name from code that reads bean properties.
     */
    private boolean isShowGirlPic;

    private int giftNum;

    public int getGiftNum() {
        return giftNum;
    }

    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }

    private String giftTypeName;

    public String getGiftTypeName() {
        return giftTypeName;
    }

    public void setGiftTypeName(String giftTypeName) {
        this.giftTypeName = giftTypeName;
    }

    private int rankIndex;

    public int getRankIndex() {
        return rankIndex;
    }

    public void setRankIndex(int rankIndex) {
        this.rankIndex = rankIndex;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getCount() {
        return count;
    }

    public String getGiftSn() {
        return giftSn;
    }

    public int getLevel() {
        return level;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoneAvatar() {
        return phoneAvatar;
    }

    public int getUid() {
        return uid;
    }

    public boolean isShowGirlPic() {
        return isShowGirlPic;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setGiftSn(String giftSn) {
        this.giftSn = giftSn;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhoneAvatar(String phoneAvatar) {
        this.phoneAvatar = phoneAvatar;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setShowGirlPic(boolean showGirlPic) {
        isShowGirlPic = showGirlPic;
    }

    @Override
    public String toString() {
        // Prints seven fields and leaves out giftNum, giftTypeName, rankIndex, the show flag and
        // the nickName field. The label nickName shows the value of the lowercase nickname field.
        return "GirlBean{" +
                "avatar='" + avatar + '\'' +
                ", count='" + count + '\'' +
                ", giftSn='" + giftSn + '\'' +
                ", level=" + level +
                ", nickName='" + nickname + '\'' +
                ", phoneAvatar='" + phoneAvatar + '\'' +
                ", uid=" + uid +
                '}';
    }
}
