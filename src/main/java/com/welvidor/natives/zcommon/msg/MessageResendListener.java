package com.welvidor.natives.zcommon.msg;

import com.welvidor.natives.zcommon.entity.DBMessage;

/**
 * Told when the user taps a message that failed to send, to send it again.
 */
public interface MessageResendListener {
    /**
     * data is the tapped message as held in the list, the one whose send failed.
     */
    void resendMessage(DBMessage data);
}
