/*
 * Stand-in for com.umeng.message.tag.TagManager (Umeng push SDK 2.x, not served by any registry):
 * adds and deletes the push tags of this device. The stand-in keeps the tags in memory.
 */
package com.umeng.message.tag;

import com.umeng.message.b.ab;

import org.json.JSONException;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class TagManager {
    private final Set<String> tags = new LinkedHashSet<String>();

    public synchronized void add(String... tags) throws ab.b_2, JSONException {
        this.tags.addAll(Arrays.asList(tags));
    }

    public synchronized void delete(String... tags) throws ab.b_2, JSONException {
        this.tags.removeAll(Arrays.asList(tags));
    }
}
