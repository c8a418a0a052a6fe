/*
 * Stand-in for com.tencent.connect.UserInfo (QQ Connect SDK, not served by any registry): fetches
 * the profile of the signed-in QQ user. The stand-in answers at once (on the main thread) with the
 * profile of the stand-in account.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    /** Nickname of the stand-in QQ account. */
    public static final String STAND_IN_NICKNAME = "QQ stand-in user";

    public UserInfo(Context context, QQToken token) {
    }

    /**
     * This answers even when the token holds no valid session, while the SDK's request needs one.
     */
    public void getUserInfo(final IUiListener listener) {
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("msg", "");
            response.put("nickname", STAND_IN_NICKNAME);
            response.put("figureurl", "");
            response.put("figureurl_qq_1", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
