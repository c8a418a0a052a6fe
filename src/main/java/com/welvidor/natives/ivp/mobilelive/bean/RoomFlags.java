package com.welvidor.natives.ivp.mobilelive.bean;

/**
 * 聊天室标志
 */
public class RoomFlags {
    /**
     * Public fields with no checks.
     */
    public boolean isTwoTime;
    public boolean keyboardShown;

    /**
     * 次数 (how often the keyboard height grew, see IvpBaseLiveRoomActivity.initKeyboardListener)
     */
    public int count;
    public int keyboardHeight;
}
