/*
 * Callback that receives a gift ID, a count and a validity flag.
 */
package com.welvidor.natives.zcommon.chatroom;

public interface FreeGiftStatusListener {
    void onFreeGiftStatus(int giftId, int count, boolean isValid);
}
