/*
 * Callback a NormalGiftView fires when freed; GiftPlayManager returns it to its idle views.
 */
package com.welvidor.natives.ivp.mobilelive.gift.callback;

import com.welvidor.natives.ivp.mobilelive.ui.NormalGiftView;

/**
 * 礼物view被释放出来后的接口回调
 * 
 */
public interface GiftReleaseListener {
    public void onGiftViewReleased(NormalGiftView view);
}
