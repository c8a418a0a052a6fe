/*
 * Stand-in for com.umeng.message.PushAgent (Umeng push SDK 2.x, not served by any registry): the
 * push client of the app. The stand-in talks to no push server: enable() makes a device token
 * locally (a random UUID) and hands it to the register callback on the main thread; aliases and
 * tags are kept in memory.
 */
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.b.ab;
import com.umeng.message.tag.TagManager;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;

    private final TagManager tagManager = new TagManager();
    private final Map<String, String> aliases = new HashMap<String, String>();
    private UmengNotificationClickHandler notificationClickHandler;
    private String resourcePackageName;
    private boolean debugMode;
    private boolean enabled;
    private volatile String registrationId;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setResourcePackageName(String packageName) {
        this.resourcePackageName = packageName;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.notificationClickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }

    public void enable(final IUmengRegisterCallback callback) {
        enabled = true;
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onRegistered(registrationId);
                }
            });
        }
    }

    /**
     * Empty here; the Umeng SDK's version records the app launch for its statistics.
     */
    public void onAppStart() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRegistered() {
        return registrationId != null;
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    public boolean addAlias(String alias, String type) throws ab.b_2, JSONException {
        synchronized (aliases) {
            aliases.put(type, alias);
        }
        return true;
    }

    public boolean removeAlias(String alias, String type) throws ab.b_2, JSONException {
        synchronized (aliases) {
            aliases.remove(type);
        }
        return true;
    }
}
