/*
 * Part of the stand-in for the app's remote hosts (see StandInServer): short builders around
 * org.json, whose put methods throw a checked exception.
 */
package com.welvidor.standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

final class Json {
    private Json() {
    }

    /** An object from key, value pairs. */
    static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static JSONObject put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v instanceof Collection ? new JSONArray((Collection<?>) v) : v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static JSONArray a(Collection<?> items) {
        return new JSONArray(items);
    }

    static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    static JSONObject at(JSONArray a, int i) {
        return a.optJSONObject(i);
    }

    /** The reply every open-API success shares: code "200" plus the given pairs. */
    static JSONObject ok(Object... kv) {
        JSONObject o = o(kv);
        put(o, "code", "200");
        if (!o.has("message")) {
            put(o, "message", "success");
        }
        return o;
    }

    /** A failure reply: the code (as a string) and its text under both message and msg. */
    static JSONObject fail(String code, String message) {
        return o("code", code, "message", message, "msg", message);
    }
}
