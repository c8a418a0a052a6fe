/*
 * Drives third-party sign-in through either the QQ SDK or WeChat, collecting an open id, a
 * nickname and, for QQ, an access token and expiry into authInfo before posting them to the server
 * in commitLogin. QQ login starts in startLogin, which runs loginWithQq; its result comes back
 * through onActivityResult to loginListener, which stores the token and calls fetchQqUserInfo.
 * WeChat login starts in startWxLogin; onResume picks up the authorization code from CommonData
 * and fetchWxUserInfo exchanges it. One loading dialog, created in onCreate, is shown when either
 * flow starts and dismissed on success, error or cancel, so onCreate must run before any login
 * call. Subclasses receive the server reply by overriding onLoginResponse.
 */
package com.welvidor.natives.zcommon;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.welvidor.natives.zcommon.ui.LoadingDialog;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * 登录抽象类
 *
 */

public abstract class ThirdPartLoginActivity extends AbsSupportActivity {

    /**
     * Every login path shows or dismisses this dialog, so it must already exist when startLogin or
     * startWxLogin is called.
     */
    private LoadingDialog loadingDialog;
    protected String openId = "";
    protected boolean wxLoginPending;
    /**
     * Server level passed to the login URL; 0 means unset and is replaced by
     * ProtocolUtils.serverLevel when a login starts, so a subclass may preset another value.
     */
    protected int loginPlatform;
    /**
     * Slots 0 to 3 hold access token, open id, expiry and nickname, in the order
     * buildThirdPartyLoginJson takes them; both flows write the same array, so the last flow to
     * write it decides what commitLogin sends.
     */
    String[] authInfo = new String[7];
    /**
     * Receives the QQ login result; getString throws if any of the three keys is absent, and the
     * catch then returns before openId is set or the nickname is requested.
     */
    IUiListener loginListener = new ThirdPartLoginListener() {
        @Override
        protected void onCompleteJson(JSONObject response) {
            DebugLog.debug("ThirdPartLoginSupportActivity", "doComplete");
            try {
                authInfo[0] = response.getString("access_token");
                authInfo[1] = response.getString("openid");
                authInfo[2] = response.getString("expires_in");

                if (!(TextUtils.isEmpty(authInfo[0]) || TextUtils.isEmpty(authInfo[1]) || TextUtils
                        .isEmpty(authInfo[2]))) {
                    // The Tencent instance is only created here if loginWithQq has not already set
                    // it, and the token is applied only when all three values are non-empty.
                    if (tencent == null) {
                        tencent = Tencent.createInstance(PushActions.getQqAppId(),
                                getApplicationContext());
                    }
                    tencent.setAccessToken(authInfo[0], authInfo[2]);
                    tencent.setOpenId(authInfo[1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Reached even when a value was empty; fetchQqUserInfo then checks the session and
            // dismisses the dialog if no valid token is in place.
            openId = authInfo[1];
            fetchQqUserInfo();
        }
    };

    Tencent tencent;
    private IWXAPI wxApi;

    /**
     * Clears any earlier code and raises the pending flag before sending, so onResume can tell a
     * fresh reply from a stale one.
     */
    private void sendWxAuthRequest() {
        String appId = PushActions.getWeChatAppId();

        wxLoginPending = true;
        CommonData.wxAuthCode = null;
        wxApi = WXAPIFactory.createWXAPI(this, appId, true);
        wxApi.registerApp(appId);

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";// 授权作用域
        req.state = "carjob_wx_login";// 请求状态标识
        wxApi.sendReq(req);

    }

    /**
     * Hook for subclasses, called with the raw server reply before the loading dialog is
     * dismissed; here the two strings are always empty and the default does nothing.
     */
    protected void onLoginResponse(JSONObject response, String loginResult,
                                   String userName) {
    }

    /**
     * Exchanges the WeChat code for an open id and nickname; this path has no access token, so
     * slot 0 is set empty and slot 2 to "0" before commitLogin is called with "3".
     */
    public void fetchWxUserInfo(String code) {
        String url = ProtocolUtils.getOpenUrl(2172);
        JSONObject json = ProtocolUtils.buildCodeAppJson(code);

        DebugLog.debug(
                "ThirdPartLoginSupportActivity",
                "do getWXUserInfo = " + json);

        RequestSender.getInstance(this).sendRequest(url, json.toString(),
                new RequestSender.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {

                        DebugLog.debug(
                                "ThirdPartLoginSupportActivity",
                                "getWXUserInfo result = " + response);

                        // On any code other than "200" the login stops and the loading dialog is
                        // dismissed.
                        if (response.optString("code").equals("200")) {
                            JSONObject dataJson = response.optJSONObject("data");

                            authInfo[0] = "";
                            authInfo[1] = dataJson.optString("openId");
                            authInfo[2] = "0";
                            authInfo[3] = dataJson.optString("nickname");
                            openId = authInfo[1];

                            commitLogin("3");
                        } else {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    protected void startLogin() {

        // A non-zero platform set earlier is kept.
        if (loginPlatform == 0) {
            loginPlatform = ProtocolUtils.serverLevel;
        }

        loadingDialog.show();
        loginWithQq();
    }

    public void commitLogin(String fromPlantForm) {

        // The device token is null if nothing is stored under DEV_TOKEN; it is handed to
        // buildThirdPartyLoginJson either way.
        String url = ProtocolUtils.getOpenUrl(
                1040, loginPlatform);
        SharedPreferences devSP = getSharedPreferences("DEV_TOKEN",
                MODE_PRIVATE);
        String device_token = devSP.getString("DEV_TOKEN", null);
        DebugLog.debug("ThirdPartLoginSupportActivity", "device_token: " + device_token);

        JSONObject json = ProtocolUtils.buildThirdPartyLoginJson(authInfo[0],
                authInfo[1], authInfo[2], authInfo[3], fromPlantForm,
                device_token);
        DebugLog.debug("ThirdPartLoginSupportActivity", "commitLogin: openid = " + authInfo[1]);

        RequestSender.getInstance(this).sendRequest(url, json.toString(),
                new RequestSender.ResponseCallback() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        // The subclass hook runs first, so it sees the reply while the dialog is
                        // still up.
                        onLoginResponse(response, "", "");
                        loadingDialog.dismiss();
                    }
                });
    }

    protected void startWxLogin() {

        if (loginPlatform == 0) {
            loginPlatform = ProtocolUtils.serverLevel;
        }

        loadingDialog.show();
        // 微信登录，直接获取授权
        sendWxAuthRequest();
    }

    /**
     * A new Tencent instance is made on each call, and a still-valid session is logged out first
     * so the login runs against a fresh session rather than the old one.
     */
    public void loginWithQq() {
        DebugLog.debug("ThirdPartLoginSupportActivity", "qqLogin");
        tencent = Tencent.createInstance(PushActions.getQqAppId(),
                getApplicationContext());

        if (!tencent.isSessionValid()) {
            tencent.login(this, "all", loginListener);
        } else {
            tencent.logout(this);
            tencent.login(this, "all", loginListener);
        }
    }

    public void fetchQqUserInfo() {

        // Overrides onComplete directly, so onCompleteJson is not used here; a reply without a
        // nickname key commits nothing.
        IUiListener requestListener = new ThirdPartLoginListener() {
            @Override
            public void onComplete(Object response) {
                DebugLog.debug("ThirdPartLoginSupportActivity", "doComplete:" + response);
                if (((JSONObject) response).has("nickname")) {
                    try {
                        authInfo[3] = ((JSONObject) response).getString("nickname");

                        // Passes "1" as the platform tag; the WeChat path passes "3".
                        commitLogin("1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // The nickname is only requested with a valid session; otherwise commitLogin is never
        // reached and the loading dialog is dismissed.
        if (tencent != null && tencent.isSessionValid()) {
            UserInfo info = new UserInfo(this, tencent.getQQToken());
            info.getUserInfo(requestListener);
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.debug(
                "ThirdPartLoginSupportActivity",
                "-->onActivityResult " + requestCode + " resultCode="
                        + resultCode);
        // Only these two request codes are forwarded to the SDK, which delivers the outcome to
        // loginListener; super still runs for every result.
        if (requestCode == 11101
                || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.applyDimWindow();
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If a code was stored in CommonData.wxAuthCode by the time the activity resumes it is
        // exchanged, otherwise the attempt counts as abandoned; the flag is cleared so later
        // resumes do nothing.
        if (wxLoginPending) {
            if (CommonData.wxAuthCode != null) {
                fetchWxUserInfo(CommonData.wxAuthCode);
            } else {
                loadingDialog.dismiss();
            }
            wxLoginPending = false;
        }
    }

    /**
     * Shared base for the QQ listeners: onComplete casts the reply to JSONObject and hands it to
     * onCompleteJson, a no-op unless overridden, while errors clear openId and both errors and
     * cancels dismiss the dialog.
     */
    private class ThirdPartLoginListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            onCompleteJson((JSONObject) response);
        }

        protected void onCompleteJson(JSONObject response) {
            return;
        }

        @Override
        public void onError(UiError e) {
            DebugLog.debug(
                    "ThirdPartLoginSupportActivity",
                    "" + "code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);
            openId = "";
            loadingDialog.dismiss();
        }

        @Override
        public void onCancel() {
            loadingDialog.dismiss();
        }
    }
}
