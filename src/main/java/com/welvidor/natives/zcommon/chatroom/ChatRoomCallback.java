/*
 * Hooks a chat room host supplies: RoomData.init passes a Message to onSendMsg; the others take
 * fast-gift settings, gift tracking data, and a free gift status listener.
 */
package com.welvidor.natives.zcommon.chatroom;

import android.os.Message;

import com.welvidor.natives.zcommon.entity.GiftTrackBean;

public interface ChatRoomCallback {
    void onSendMsg(Message message);

    void onSetFastGift(int slot, int gift, int count);

    void sendGiftTrack(GiftTrackBean giftTrackBean);

    void setFreeGiftStatusListener(FreeGiftStatusListener listener);

}
