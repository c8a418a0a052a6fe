/*
 * Holds one private message as a fixed value: the constructor sets all nine fields and only
 * getters follow, so changing any field means building a new instance.
 */
package com.welvidor.natives.zcommon.entity;

/**
 * A private message to be stored in the local message table (see DBMessage for the codes).
 */
public class MessageInfo {

    private long messageId;
    private int msgType;
    private int peerUid;
    private String peerNick;
    private int ownerUid;
    private int fromTo;
    private String msg;
    private int giftId;
    private long date;

    /**
     * Arguments are positional, and six of them are ints, so swapping two of them still compiles
     * and silently stores the wrong value; keep callers in this exact order.
     */
    public MessageInfo(long messageId, int msgType, int peerUid, String peerNick, int ownerUid,
            int fromTo, String msg, int giftId, long date) {
        this.messageId = messageId;
        this.msgType = msgType;
        this.peerUid = peerUid;
        this.peerNick = peerNick;
        this.ownerUid = ownerUid;
        this.fromTo = fromTo;
        this.msg = msg;
        this.giftId = giftId;
        this.date = date;
    }

    public long getMessageId() {
        return messageId;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getPeerUid() {
        return peerUid;
    }

    public String getPeerNick() {
        return peerNick;
    }

    public int getOwnerUid() {
        return ownerUid;
    }

    public int getFromTo() {
        return fromTo;
    }

    public String getMsg() {
        return msg;
    }

    public int getGiftId() {
        return giftId;
    }

    public long getDate() {
        return date;
    }
}
