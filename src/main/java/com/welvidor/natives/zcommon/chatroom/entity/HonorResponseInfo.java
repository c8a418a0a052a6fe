/*
 * Bundles an honor response as Gson decodes it. It holds a list of activity badges, the host's
 * numbered badge slots, four fans ranking lists for hour, day, week and month, and four matching
 * int arrays of period data. Each SerializedName ties a JSON key to a field with a different name,
 * so renaming a Java field does not affect parsing, and a changed key needs only its annotation
 * edited. Nested objects decode into BadgeResponse, HonorBadgeResponseInfo and
 * FansRankResponseInfo through their own fields, and any key absent from the JSON leaves its field
 * null.
 */
package com.welvidor.natives.zcommon.chatroom.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

/**
 * 荣誉信息：徽章、榜单及榜单数据
 *
 */
public class HonorResponseInfo {

    /**
     * Gson builds an ArrayList for this List field. A JSON null or a missing key yields null
     * rather than an empty list, so callers check before iterating, and the same holds for the
     * rank lists.
     */
    @SerializedName("activityBadges")
    private List<HonorBadgeResponseInfo> honorBadgeInfoList;
    /**
     * The emceeBadges value must be a JSON object, whose keys "100" to "103" BadgeResponse maps to
     * its four slots.
     */
    @SerializedName("emceeBadges")
    private BadgeResponse badgeResponse;
    @SerializedName("hourRank")
    private List<FansRankResponseInfo> hourRankList;
    @SerializedName("dayRank")
    private List<FansRankResponseInfo> dayRankList;
    @SerializedName("monthRank")
    private List<FansRankResponseInfo> monthRankList;
    @SerializedName("weekRank")
    private List<FansRankResponseInfo> weekRankList;

    /**
     * Each element must be an integer within int range, or Gson fails the whole parse; this also
     * holds for the week, month and day arrays.
     */
    @SerializedName("hourData")
    private int[] hourDataList;
    @SerializedName("weekData")
    private int[] weekDataList;
    @SerializedName("monthData")
    private int[] monthDataList;
    @SerializedName("dayData")
    private int[] dayDataList;

    public BadgeResponse getBadgeResponse() {
        return badgeResponse;
    }

    public int[] getDayDataList() {
        return dayDataList;
    }

    public List<FansRankResponseInfo> getDayRankList() {
        return dayRankList;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter this response.
     */
    public List<HonorBadgeResponseInfo> getHonorBadgeInfoList() {
        return honorBadgeInfoList;
    }

    public int[] getHourDataList() {
        return hourDataList;
    }

    public List<FansRankResponseInfo> getHourRankList() {
        return hourRankList;
    }

    public int[] getMonthDataList() {
        return monthDataList;
    }

    public List<FansRankResponseInfo> getMonthRankList() {
        return monthRankList;
    }

    public int[] getWeekDataList() {
        return weekDataList;
    }

    public List<FansRankResponseInfo> getWeekRankList() {
        return weekRankList;
    }

    public void setBadgeResponse(BadgeResponse badgeResponse) {
        this.badgeResponse = badgeResponse;
    }

    public void setDayDataList(int[] dayDataList) {
        this.dayDataList = dayDataList;
    }

    public void setDayRankList(List<FansRankResponseInfo> dayRankList) {
        this.dayRankList = dayRankList;
    }

    public void setHonorBadgeInfoList(List<HonorBadgeResponseInfo> honorBadgeInfoList) {
        this.honorBadgeInfoList = honorBadgeInfoList;
    }

    public void setHourDataList(int[] hourDataList) {
        this.hourDataList = hourDataList;
    }

    public void setHourRankList(List<FansRankResponseInfo> hourRankList) {
        this.hourRankList = hourRankList;
    }

    public void setMonthDataList(int[] monthDataList) {
        this.monthDataList = monthDataList;
    }

    public void setMonthRankList(List<FansRankResponseInfo> monthRankList) {
        this.monthRankList = monthRankList;
    }

    public void setWeekDataList(int[] weekDataList) {
        this.weekDataList = weekDataList;
    }

    public void setWeekRankList(List<FansRankResponseInfo> weekRankList) {
        this.weekRankList = weekRankList;
    }

    @Override
    public String toString() {
        // Lists print through their elements' toString, and arrays through Arrays.toString, which
        // shows "null" for an unset array.
        return "HonorResponseInfo{" +
                "honorBadgeInfoList=" + honorBadgeInfoList +
                ", badgeResponse=" + badgeResponse +
                ", hourRankList=" + hourRankList +
                ", dayRankList=" + dayRankList +
                ", monthRankList=" + monthRankList +
                ", weekRankList=" + weekRankList +
                ", hourDataList=" + Arrays.toString(hourDataList) +
                ", weekDataList=" + Arrays.toString(weekDataList) +
                ", monthDataList=" + Arrays.toString(monthDataList) +
                ", dayDataList=" + Arrays.toString(dayDataList) +
                '}';
    }
}
