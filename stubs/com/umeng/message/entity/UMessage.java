/*
 * Stand-in for com.umeng.message.entity.UMessage (Umeng push SDK 2.x, not served by any
 * registry): one push message; the app reads its custom key/value pairs in extra.
 */
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public Map<String, String> extra = new HashMap<String, String>();

    @Override
    public String toString() {
        return "UMessage{extra=" + extra + "}";
    }
}
