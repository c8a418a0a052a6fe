/*
 * Stores one user's profile data as a Serializable object with a no-argument constructor and plain
 * accessors, with no logic between fields. The fields are int levels and counts, long amounts and
 * scores, three booleans, five Strings, and two ArrayLists holding CarItem objects and badge ids.
 * The class is package-private, so only code in the profile package can name it. Default Java
 * serialization writes every non-transient field, including mobileNo, so the phone number goes
 * wherever a serialized copy goes.
 */
package com.welvidor.natives.ivp.mainpage.profile;

import java.io.Serializable;
import java.util.ArrayList;

class MainPageEntry implements Serializable {

    /**
     * Many fields have only a setter and no getter, for example charmLevel, nextCharmValue,
     * vipChargeAmt and the three flags other than following and authenticated. Values written into
     * those fields are never read through this class.
     */
    private int userId;
    private int vip;
    private int level;
    private int goodNum;
    private int charmLevel;
    private int followedNum;
    private int richLevel;
    private int followingNum;
    private int gender;

    /**
     * The amount, score and value fields are long, so they hold values beyond the int maximum of
     * 2147483647; for example, a virtualCurrency of 3000000000 is stored exactly.
     */
    private long nextCharmValue;
    private long virtualCurrency;
    private long nextLevelAmount;
    /**
     * Each pair of current and next values is set separately: levelAmount and nextLevelAmount,
     * levelScore and nextLevelScore, vipChargeAmt and nextVipChargeAmt. Nothing here checks that a
     * next value is larger or computes the gap between them.
     */
    private long levelScore;
    private long nextLevelScore;
    private long nextVipChargeAmt;
    private long vipChargeAmt;
    private long currCharmValue;
    private long levelAmount;

    /**
     * Booleans start as false, so an entry whose setters were never called reports not following
     * and not authenticated.
     */
    private boolean authenticated;
    private boolean following;
    private boolean live;

    private String nickname;
    private String mobileNo;
    private String avatarUrl;
    private String pnotice;
    private String uploadUrl;

    /**
     * Both lists are held by reference. setCars and setBadgeIds keep the caller's ArrayList and
     * the getters hand that same list back, so a change made on either side shows on the other.
     * Both are null until set.
     */
    private ArrayList<CarItem> cars;
    /**
     * The Integer elements may be null, and unboxing a null element to int throws
     * NullPointerException.
     */
    private ArrayList<Integer> badgeIds;

    /**
     * Runs only Object's constructor, so every int and long starts at 0, every boolean at false,
     * and every String and list at null.
     */
    public MainPageEntry() {
        super();
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }

    public void setVirtualCurrency(long virtualCurrency) {
        this.virtualCurrency = virtualCurrency;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setCars(ArrayList<CarItem> cars) {
        this.cars = cars;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public int getGoodNum() {
        return goodNum;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setLevelAmount(long levelAmount) {
        this.levelAmount = levelAmount;
    }

    public void setPnotice(String pnotice) {
        this.pnotice = pnotice;
    }

    public void setBadgeIds(ArrayList<Integer> badgeIds) {
        this.badgeIds = badgeIds;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNextLevelAmount(long nextLevelAmount) {
        this.nextLevelAmount = nextLevelAmount;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setRichLevel(int richLevel) {
        this.richLevel = richLevel;
    }

    public void setLevelScore(long levelScore) {
        this.levelScore = levelScore;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public int getUserId() {
        return userId;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setNextLevelScore(long nextLevelScore) {
        this.nextLevelScore = nextLevelScore;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setFollowingNum(int followingNum) {
        this.followingNum = followingNum;
    }

    public void setCurrCharmValue(long currCharmValue) {
        this.currCharmValue = currCharmValue;
    }

    public int getLevel() {
        return level;
    }

    public void setFollowedNum(int followedNum) {
        this.followedNum = followedNum;
    }

    public void setNextCharmValue(long nextCharmValue) {
        this.nextCharmValue = nextCharmValue;
    }

    public int getRichLevel() {
        return richLevel;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setVipChargeAmt(long vipChargeAmt) {
        this.vipChargeAmt = vipChargeAmt;
    }

    public int getVip() {
        return vip;
    }

    public void setCharmLevel(int charmLevel) {
        this.charmLevel = charmLevel;
    }

    public void setNextVipChargeAmt(long nextVipChargeAmt) {
        this.nextVipChargeAmt = nextVipChargeAmt;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getFollowingNum() {
        return followingNum;
    }

    public int getFollowedNum() {
        return followedNum;
    }

    /**
     * Returns a long; narrowing it to int in a caller wraps values above 2147483647, so 3000000000
     * becomes -1294967296.
     */
    public long getVirtualCurrency() {
        return virtualCurrency;
    }

    public int getGender() {
        return gender;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public long getLevelAmount() {
        return levelAmount;
    }

    public long getNextLevelAmount() {
        return nextLevelAmount;
    }

    public long getLevelScore() {
        return levelScore;
    }

    public long getNextLevelScore() {
        return nextLevelScore;
    }

    public long getVipChargeAmt() {
        return vipChargeAmt;
    }

    public long getNextVipChargeAmt() {
        return nextVipChargeAmt;
    }

    public ArrayList<CarItem> getCars() {
        return cars;
    }

    public ArrayList<Integer> getBadgeIds() {
        return badgeIds;
    }
}
