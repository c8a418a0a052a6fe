package com.welvidor.natives.zcommon.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.database.MessageDao;
import com.welvidor.natives.zcommon.entity.DBMessage;
import com.welvidor.natives.zcommon.entity.MessageInfo;

/**
 * Receives a new private message (action com.welvidor.natives.zcommon.receiver.MESSAGE) while the
 * conversation is open. Extras: "uid" the sender, "nickname", "messageId", "msgType" (1 red heart,
 * 2 text), "msg" the text, "giftId" the heart gift, "date" the send time in milliseconds. A
 * message from the peer of this conversation is saved and added at the bottom of the list;
 * messages from anyone else are left alone.
 */
public class MessageReceiver3 extends BroadcastReceiver {

    public static final String ACTION = "com.welvidor.natives.zcommon.receiver.MESSAGE";

    private final IvpMsgTalkActivity activity;

    public MessageReceiver3(IvpMsgTalkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sender is checked as well as the action, so only the open peer's messages go on. A
        // broadcast without "uid" reads as 0 and is dropped, unless userId is itself 0.
        if (!ACTION.equals(intent.getAction()) || intent.getIntExtra("uid", 0) != activity.userId) {
            return;
        }
        int ownerId = CommonData.getUserInfo(activity).uid;
        long messageId = intent.getLongExtra("messageId", 0);
        // A missing "msgType" is read as text (2), and a missing "date" as the time it was
        // received.
        int msgType = intent.getIntExtra("msgType", 2);
        String msg = intent.getStringExtra("msg");
        int giftId = intent.getIntExtra("giftId", 0);
        long date = intent.getLongExtra("date", System.currentTimeMillis());

        DBMessage message = new DBMessage();
        message.setId(messageId);
        message.setDate(date);
        message.setGiftId(giftId);
        // A missing text becomes "". The saved copy below is built from message.getMsg() after
        // this default, so the list and the database hold the same text.
        message.setMsg(msg == null ? "" : msg);
        message.setMsgType(msgType);
        // 0: received from the peer
        message.setFromTo(0);
        // Marked read because the conversation is on screen when the message arrives.
        message.setHasRead(true);
        message.setOwnerId(ownerId);
        message.setSendState(1);
        message.getPerson().setUid(activity.userId);

        MessageDao.getInstance(activity).insertMessage(new MessageInfo(messageId, msgType,
                activity.userId, intent.getStringExtra("nickname"), ownerId, 0, message.getMsg(),
                giftId, date));

        activity.messages.add(message);
        activity.messageAdapter.notifyDataSetChanged();
        activity.scrollToBottom();
    }
}
