/*
 * Pairs a message with a gift path; toString prints both, quoting the message but not the path.
 */
package com.welvidor.natives.zcommon.entity;

public class GiftTrackBean {
     private String message;
     private String giftPath;

    public String getGiftPath() {
        return giftPath;
    }

    public String getMessage() {
        return message;
    }

    public void setGiftPath(String giftPath) {
        this.giftPath = giftPath;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // A null field prints as the text null instead of throwing, because string concatenation
        // converts it.
        return "GiftTrackBean{" +
                "message='" + message + '\'' +
                ", giftPath=" + giftPath +
                '}';
    }
}
