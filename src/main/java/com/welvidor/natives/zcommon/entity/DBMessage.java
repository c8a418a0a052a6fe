/*
 * A mutable record that MessageDao.getMessages fills from one row. Its id is the message_id
 * column, sendState is set to 1, and the person receives the peer uid and the saved avatar.
 * showTime has no column in the message table, so it holds only what is set on the object.
 */
package com.welvidor.natives.zcommon.entity;

/**
 * One private message as kept in the local message table. msgType: 1 red heart, 2 text; fromTo:
 * 0 received, 1 sent; sendState: 0 sending, 1 sent, 2 failed.
 */
public class DBMessage {

    private long id;
    private long date;
    private int giftId;
    private String msg;
    private int msgType;
    private int fromTo;
    private boolean hasRead;
    private int ownerId;
    private int sendState;
    private String showTime;
    /**
     * Created with each message and never replaced, so getPerson does not return null and callers
     * fill it in place.
     */
    private Person person = new Person();

    /**
     * The peer of the conversation as saved with the message.
     */
    public static class Person {
        private int uid;
        private String avatar;

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }

    /**
     * id, hasRead and ownerId have setters but no getters here, so they can be written but not
     * read back through this class.
     */
    public void setId(long id) {
        this.id = id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getFromTo() {
        return fromTo;
    }

    public void setFromTo(int fromTo) {
        this.fromTo = fromTo;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public Person getPerson() {
        return person;
    }
}
