/*
 * Receives the messages that gift classes send out, such as GiftSender.postMessage.
 */
package com.welvidor.natives.ivp.mobilelive.gift.callback;

import android.os.Message;

/**
 * 礼物类向外发送消息的监听
 * 
 */
public interface GiftMessageListener {
    void onGiftMessage(Message msg);
}
