package com.welvidor.natives.zcommon.msg;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on a page of emotions: moves are swallowed so the grid does not scroll itself and the
 * emotion panel pages sideways instead; taps reach the grid. Nothing of the screen is needed.
 */
public class EmotionTouchListener implements View.OnTouchListener {

    public EmotionTouchListener(IvpMsgTalkActivity activity) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the event. Only ACTION_MOVE returns true, so down and up still
        // reach the grid as taps.
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }
}
