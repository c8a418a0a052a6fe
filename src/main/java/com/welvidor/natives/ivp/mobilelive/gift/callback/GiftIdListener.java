package com.welvidor.natives.ivp.mobilelive.gift.callback;

public interface GiftIdListener {
    /**
     * Reports the id of the newly selected gift; no range is enforced by the interface.
     */
    public void onGiftIdChanged(int giftId);
}
