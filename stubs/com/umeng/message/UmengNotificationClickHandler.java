/*
 * Stand-in for com.umeng.message.UmengNotificationClickHandler (Umeng push SDK 2.x, not served by
 * any registry): what happens when the user taps a push notification. The stand-in receives no
 * pushes, so these run only when a test calls them.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void handleMessage(Context context, UMessage msg) {
    }

    public void dismissNotification(Context context, UMessage msg) {
    }

    public void autoUpdate(Context context, UMessage msg) {
    }

    /**
     * Empty here, like every method of this class; the Umeng SDK's handlers open the app, link or
     * activity.
     */
    public void launchApp(Context context, UMessage msg) {
    }

    public void openUrl(Context context, UMessage msg) {
    }

    public void openActivity(Context context, UMessage msg) {
    }

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
