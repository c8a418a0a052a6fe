package com.welvidor.natives.zcommon.chatroom.entity;

import java.io.Serializable;

/**
 * 
* @description: 礼物接收人 (a user a gift can be sent to); userName is the text shown in the list
 */
public class GiftUserInfo implements Serializable {

    /**
     * Serializable without a serialVersionUID, so changing these fields changes the stream form.
     * All fields stay at 0 or null until set.
     */
    private int userId;
    private String userName;
    private String nickName;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
