/*
 * Stand-in for com.umeng.message.IUmengRegisterCallback (Umeng push SDK 2.x, not served by any
 * registry): told the device token once registration is done.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onRegistered(String registrationId);
}
