package com.welvidor.natives.zcommon.pages;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welvidor.natives.ivp.R;

/**
 * Closes the rank page's wait dialog when the rank index reply arrives, then shows the reply
 * (what 1) or the network error (what 0).
 */
public class RankHandler extends Handler {

    private final RankPage page;

    public RankHandler(RankPage page) {
        super(Looper.getMainLooper());
        this.page = page;
    }

    @Override
    public void handleMessage(Message msg) {
        // The wait dialog closes for both outcomes, before anything else is shown.
        page.release();
        if (msg.what == 1) {
            page.parseRankIndex((String) msg.obj, msg.what);
        } else {
            page.activity.showToast(R.string.toast_common_net_error);
        }
    }
}
