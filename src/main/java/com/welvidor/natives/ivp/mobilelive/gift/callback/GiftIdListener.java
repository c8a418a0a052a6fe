package com.welvidor.natives.ivp.mobilelive.gift.callback;

public interface GiftIdListener {
    /**
     * Reports the id of the user whose card is to be shown; no range is enforced by the interface.
     */
    public void showUserDialog(int userId);
}
