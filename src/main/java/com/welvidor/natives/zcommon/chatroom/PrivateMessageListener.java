/*
 * Single callback with no arguments; RoomData holds one in privateMessageListener.
 */
package com.welvidor.natives.zcommon.chatroom;

public interface PrivateMessageListener {
    void onNewPrivateMessageReceived();
}
