/*
 * Part of the stand-in for the app's remote hosts (see StandInServer): one request as the handlers
 * read it. Fields come from the JSON body's "data" object (or the whole JSON body), a url-encoded
 * form body, the query string and the headers, looked up in that order.
 */
package com.welvidor.standin.server;

import com.sun.net.httpserver.Headers;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Req {
    final String method;
    final String host;
    final String path;
    final Map<String, String> query;
    final Map<String, String> form = new HashMap<String, String>();
    final Headers headers;
    final byte[] body;
    final JSONObject data;

    Req(String method, String host, String path, String rawQuery, Headers headers, byte[] body) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.query = parse(rawQuery);
        this.headers = headers;
        this.body = body;
        String text = new String(body, StandardCharsets.UTF_8).trim();
        JSONObject json = null;
        if (text.startsWith("{")) {
            json = Json.parse(text);
            if (json != null && json.optJSONObject("data") != null) {
                json = json.optJSONObject("data");
            }
        } else if (text.contains("=") && !String.valueOf(headers.getFirst("Content-Type"))
                .startsWith("multipart")) {
            form.putAll(parse(text));
        }
        data = json == null ? new JSONObject() : json;
    }

    /** The first non-empty value among the keys, or "". */
    String s(String... keys) {
        for (String k : keys) {
            String v = data.has(k) && !data.isNull(k) ? data.optString(k) : null;
            if (v == null || v.isEmpty()) {
                v = form.get(k);
            }
            if (v == null || v.isEmpty()) {
                v = query.get(k);
            }
            if (v == null || v.isEmpty()) {
                v = headers.getFirst(k);
            }
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return "";
    }

    /** Like s, but from the body only (not the query string or headers). */
    String d(String... keys) {
        for (String k : keys) {
            String v = data.has(k) && !data.isNull(k) ? data.optString(k) : form.get(k);
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return "";
    }

    /** The first value among the keys that reads as an integer, or def. */
    int i(int def, String... keys) {
        for (String k : keys) {
            try {
                String v = s(k);
                if (!v.isEmpty()) {
                    return (int) Double.parseDouble(v);
                }
            } catch (NumberFormatException e) {
                // try the next key
            }
        }
        return def;
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = StandInServer.decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : StandInServer.decode(pair.substring(eq + 1));
            if (!map.containsKey(k)) {
                map.put(k, v);
            }
        }
        return map;
    }
}
