package com.welvidor.natives.zcommon.pages;

/**
 * A page of the old home screen, told by its screen when to refresh, show or let go of its
 * content. Each page overrides the calls it uses; the others do nothing.
 */
public interface RefreshablePage {

    /**
     * The signed-in user may have changed; clearList asks for every list to be reloaded.
     */
    default void onUpdate(boolean clearList) {
    }

    /**
     * Also run as the retry of the activity centre's no-network view.
     */
    default void onResume() {
    }

    default void onPause() {
    }

    default void setPageVisible(boolean visible) {
    }

    /**
     * Loads the page's content from the server.
     */
    default void loadData() {
    }

    /**
     * Lets go of what the page holds while hidden.
     */
    default void release() {
    }
}
