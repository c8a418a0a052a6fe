/*
 * An immutable record of one photo comment: every field is set once by the constructor and read
 * through getters, with no setters. addTime is kept as the string it was given, with no parsing.
 */
package com.welvidor.natives.zcommon.entity;

import java.io.Serializable;

/**
 * One comment on a zone photo. Serializable so that it can travel in PhotoCommentInfo's parcel.
 */
public class CommentInfo implements Serializable {

    private int commentId;
    private int uid;
    private String avatar;
    private String nickname;
    private String toNickname;
    private String content;
    private String addTime;

    /**
     * The arguments are stored in the order given, with nothing checked, so any of the strings may
     * be null.
     */
    public CommentInfo(int commentId, int uid, String avatar, String nickname, String toNickname,
            String content, String addTime) {
        this.commentId = commentId;
        this.uid = uid;
        this.avatar = avatar;
        this.nickname = nickname;
        this.toNickname = toNickname;
        this.content = content;
        this.addTime = addTime;
    }

    /**
     * The commenter's user id.
     */
    public int getUid() {
        return uid;
    }

    public int getCommentId() {
        return commentId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getToNickname() {
        return toNickname;
    }

    public String getContent() {
        return content;
    }

    public String getAddTime() {
        return addTime;
    }
}
