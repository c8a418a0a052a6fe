/*
 * Stand-in for com.tencent.tauth.Tencent (QQ Connect SDK, not served by any registry): QQ sign-in
 * and share. The stand-in talks to no QQ app or server: login() completes at once (on the main
 * thread) for a stand-in account, with the fields the real answer has (openid, access_token,
 * expires_in); a share is answered as done.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    /** openid of the stand-in QQ account. */
    public static final String STAND_IN_OPENID = "00000000000000000000000000000001";

    private static Tencent instance;

    private final QQToken token;

    private Tencent(String appId) {
        this.token = new QQToken(appId);
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        if (instance == null || !instance.token.getAppId().equals(appId)) {
            instance = new Tencent(appId);
        }
        return instance;
    }

    /**
     * Always returns false and never calls the listener, whereas the QQ SDK hands a login or share
     * result it recognizes to the listener.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener listener) {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", STAND_IN_OPENID);
            response.put("access_token", UUID.randomUUID().toString().replace("-", ""));
            response.put("expires_in", 7776000);
            response.put("msg", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        complete(listener, response);
        return 0;
    }

    public void logout(Context context) {
        token.setAccessToken(null, "0");
        token.setOpenId(null);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    /**
     * Ignores the activity and params and reports success at once, where the QQ SDK passes the
     * share to the QQ app and reports its outcome.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        complete(listener, shareResponse());
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        complete(listener, shareResponse());
    }

    private static JSONObject shareResponse() {
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return response;
    }

    private static void complete(final IUiListener listener, final Object response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
