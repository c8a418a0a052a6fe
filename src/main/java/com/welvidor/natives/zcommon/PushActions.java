package com.welvidor.natives.zcommon;

import android.content.Context;

/**
 * Broadcast actions of the push registration, and the app's ids at the WeChat and QQ open
 * platforms.
 */
public class PushActions {

    /**
     * The app's WeChat id, as in WXEntryActivity and WXPayEntryActivity.
     */
    private static final String WECHAT_APP_ID = "WECHAT_APP_ID";
    /**
     * The app's QQ id, the QQ counterpart of the WeChat id.
     */
    private static final String QQ_APP_ID = "QQ_APP_ID";

    /**
     * Sent when the push service has registered the device or a user has logged in; the main
     * page then binds the push alias to the user.
     */
    public static String getRegisterAction(Context context) {
        // The package name prefix keeps the action apart from those of other apps on the device;
        // sender and receiver must both build it here.
        return context.getPackageName() + ".push.REGISTER";
    }

    /**
     * Sent when the user logs out; the main page then removes the push alias.
     */
    public static String getRemoveAliasAction(Context context) {
        // Built the same way as the register action, so senders and receivers must both use this
        // method.
        return context.getPackageName() + ".push.REMOVE_ALIAS";
    }

    public static String getWeChatAppId() {
        return WECHAT_APP_ID;
    }

    public static String getQqAppId() {
        return QQ_APP_ID;
    }
}
