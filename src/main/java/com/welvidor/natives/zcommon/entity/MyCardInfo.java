/*
 * Holds one card entry as nine strings: avatar, nickname, subjecteId, subjecteName, add time,
 * template id, from type, target user and card id, each with a plain getter and setter.
 */
package com.welvidor.natives.zcommon.entity;

public class MyCardInfo {
    /**
     * Fields are package-private, so classes in the same package can read and write them without
     * the accessors.
     */
    String avatar;
    String nickname;
    String subjecteId;
    String subjecteName;
    /**
     * Every field, including ids and the add time, is a String, so numeric ids and times are never
     * parsed or compared here; a missing value reads null.
     */
    String addTime;
    String templateId;
    String fromType;
    String toUser;
    String cardId;
    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSubjecteId() {
        return subjecteId;
    }

    public String getSubjecteName() {
        return subjecteName;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getFromType() {
        return fromType;
    }

    public String getToUser() {
        return toUser;
    }

    public String getCardId() {
        return cardId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSubjecteId(String subjecteId) {
        this.subjecteId = subjecteId;
    }

    public void setSubjecteName(String subjecteName) {
        this.subjecteName = subjecteName;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }
}
