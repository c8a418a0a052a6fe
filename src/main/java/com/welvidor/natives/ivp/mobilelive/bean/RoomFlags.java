package com.welvidor.natives.ivp.mobilelive.bean;

/**
 * 聊天室标志
 */
public class RoomFlags {
    /**
     * Public fields with no checks.
     */
    public boolean selected;
    public boolean enabled;

    /**
     * 索引
     */
    public int index;
    public int total;
}
