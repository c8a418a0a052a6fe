package com.welvidor.natives.zcommon.msg;

import android.view.View;

/**
 * The action bar switch of who may send private messages: turns the limit on (request argument
 * 1) or off (2); the switch image and the stored values change when the server accepts it.
 */
public class SenderLimitClickListener implements View.OnClickListener {

    private final IvpMsgSenderRestrictActivity activity;

    public SenderLimitClickListener(IvpMsgSenderRestrictActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // msgLimit flips at once, before the server answers. 0 means off, so argument 1 turns the
        // limit on and 2 turns it off.
        if (activity.msgLimit == 0) {
            activity.msgLimit = 1;
            activity.updateLimit(1);
        } else {
            activity.msgLimit = 0;
            activity.updateLimit(2);
        }
    }
}
