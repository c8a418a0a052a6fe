package com.welvidor.natives.zcommon.pages;

/**
 * The hall page's hook, registered with the main screen (IvpMainActivity.setCallback): when the
 * signed-in user or the server zone changes, the main screen has the page reload its tabs.
 */
public class MainCallback {

    private final HallPage page;

    public MainCallback(HallPage page) {
        this.page = page;
    }

    /**
     * clearList is passed through unchanged; true asks the page to reload every list.
     */
    public void onUpdate(boolean clearList) {
        page.onUpdate(clearList);
    }
}
