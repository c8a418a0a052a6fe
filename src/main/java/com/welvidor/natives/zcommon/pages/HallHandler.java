package com.welvidor.natives.zcommon.pages;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The hall page's delayed work. 102: the new-user guide has moved the tabs to the fourth one
 * before the page listened to tab changes, so that tab is now told it is selected.
 */
public class HallHandler extends Handler {

    private final HallPage page;

    public HallHandler(HallPage page) {
        super(Looper.getMainLooper());
        this.page = page;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 102) {
            // Index 3 is the fourth tab; the page reacts as if the user had picked it.
            page.onPageSelected(3);
        }
    }
}
